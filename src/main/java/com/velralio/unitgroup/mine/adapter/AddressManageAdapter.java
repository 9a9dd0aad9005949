/*
 * Binds a caller-supplied list of addresses to rows that show name, phone, address and a marker on
 * the default address, each row with edit and delete icons. The edit icon opens
 * EditAddressActivity with that row's address. The delete icon shows a progress dialog and calls
 * postDatas, which runs deleteAddress on a new looper thread to queue a Volley GET for the address
 * id. On success the entry is removed from the shared list and the list is redrawn; a network
 * error shows a toast, and both paths dismiss the dialog.
 */
package com.velralio.unitgroup.mine.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.util.Constants;
import com.velralio.unitgroup.entity.Address;
import com.velralio.unitgroup.shopping.activity.EditAddressActivity;
import com.velralio.unitgroup.util.StringUtil;
import com.velralio.unitgroup.util.VolleyUtil;
import com.velralio.unitgroup.view.MyProgressDialog;

import java.util.List;

import org.json.JSONObject;

/**
 * 地址管理适配器
 */

public class AddressManageAdapter extends BaseAdapter {
	private Activity activity;
	/**
	 * The list is held by reference, not copied, so removals in defRefresh and deleteAddress also
	 * change the caller's list. It may be null, which getCount reports as zero rows.
	 */
	private List<Address> list;
	/**
	 * A single dialog is shared by every row's delete action.
	 */
	private ProgressDialog progress;
	
	public AddressManageAdapter(Activity activity, List<Address> list) {
		this.list = list;
		this.activity = activity;
		progress = new MyProgressDialog(activity);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A row is inflated only when no recycled view is offered. The ViewHolder stored as the
		// view's tag avoids repeating the findViewById lookups when a row is reused.
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(
					R.layout.item_mine_address, null);
			ViewHolder holder = new ViewHolder();
			holder.def_iv = (ImageView) view.findViewById(R.id.item_mine_address_default_iv);
			holder.name_tv = (TextView) view.findViewById(R.id.item_mine_address_name_tv);
			holder.tel_tv = (TextView) view.findViewById(R.id.item_mine_address_tel_tv);
			holder.address_tv = (TextView) view.findViewById(R.id.item_mine_address_address_tv);
			holder.modify_iv = (ImageView) view.findViewById(R.id.item_mine_address_modify_iv);
			holder.del_iv = (ImageView) view.findViewById(R.id.item_mine_address_del_iv);
			view.setTag(holder);
		} 
		// Every text, visibility and listener below is set again on each call, because a recycled
		// row still carries the previous item's values and handlers.
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		Address address = list.get(position);
		// 给TextView设置文本值
		viewHolder.name_tv.setText(address.getUsername());
		viewHolder.tel_tv.setText(address.getMobile());
		viewHolder.address_tv.setText(address.getAddress());
		// Only isdefault equal to 1 shows the marker. INVISIBLE, unlike GONE, keeps the marker's
		// space, so rows line up either way.
		if (address.getIsdefault() == 1) {
			viewHolder.def_iv.setVisibility(View.VISIBLE);
		}else{
			viewHolder.def_iv.setVisibility(View.INVISIBLE);
		}
		viewHolder.modify_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,EditAddressActivity.class);
				intent.putExtra("addressEdit", "编辑地址");
				intent.putExtra("address", list.get(position));
				// The label, the Address object and type 1 are passed as extras for
				// EditAddressActivity to read.
				intent.putExtra("type", 1);
				activity.startActivity(intent);
			}
		});
		viewHolder.del_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				progress.show();
				postDatas(position);
			}
		});
		
		return view;
	}
	
	public class ViewHolder {
		public ImageView def_iv,modify_iv,del_iv;
		public TextView name_tv,tel_tv,address_tv;
	}
	
	/**
	 * getItem returns Object, so this calls List.remove(Object). That removes the first entry
	 * equal to the item at position, not the entry at that index.
	 */
	public void defRefresh(int position) {
		list.remove(getItem(position));
		notifyDataSetChanged();
	}
	
	/**
	 * 发起请求
	 */
	private void postDatas(final int position) {
		new Thread(new Runnable() {
			public void run() {
				// Same looper pattern as elsewhere: quitSafely before loop makes loop return once
				// due messages are handled, so the thread ends.
				Looper.prepare();
				deleteAddress(position);
				Looper.myLooper().quitSafely();
				Looper.loop();// 进入loop中的循环，查看消息队列
			}
		}).start();
	}
	
	private void deleteAddress(final int position) {
		// position was captured when the row was bound and is read both here and in onResponse. In
		// each case it refers to whatever entry sits at that index at that moment.
		String url = Constants.ADDRESS_DELETE_URL
				 + "&addressid=" + list.get(position).getAddressid();
		Log.i("test", "addressDeleteUrl==" + url);
		JsonObjectRequest request = new JsonObjectRequest(StringUtil.preUrl(url),
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							Log.i("test", "JSONObject==" + response);
							// Only a case-insensitive "true" in the success string removes the
							// row. Other values just dismiss the dialog.
							if (Boolean.valueOf(response.getString("success"))) {
								list.remove(getItem(position));
								notifyDataSetChanged();
							} 
							progress.dismiss();
						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null) {
							Toast.makeText(activity, "地址删除失败,请查看网络是否畅通！",
									Toast.LENGTH_SHORT).show();
						}
						progress.dismiss();
					}
				});
		 // 设置tag
		 request.setTag(this);
		 VolleyUtil.getQueue(activity).add(request);
	}
}
