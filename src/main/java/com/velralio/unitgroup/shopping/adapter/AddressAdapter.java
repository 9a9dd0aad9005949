/*
 * Supplies rows for a list of shipping addresses. Each row shows the recipient name, phone and
 * address, a tick when the address is the default, and an edit icon that opens EditAddressActivity
 * for that address. Rows are recycled through a ViewHolder kept as the view tag.
 */
package com.velralio.unitgroup.shopping.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velralio.unitgroup.R;
import com.velralio.unitgroup.entity.Address;
import com.velralio.unitgroup.shopping.activity.EditAddressActivity;

import java.util.List;

public class AddressAdapter extends BaseAdapter {
	private Activity activity;
	private List<Address> list;

	public AddressAdapter(Activity activity, List<Address> list) {
		this.list = list;
		this.activity = activity;
	}

	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of failing.
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView,
			ViewGroup parent) {
		View v = convertView;
		ViewHolder viewholder = null;
		// A row is inflated only when no recycled view is offered; the holder caches the child
		// views so later binds skip findViewById.
		if (v == null) {
			v = LayoutInflater.from(activity).inflate(
					R.layout.item_shopping_address, null);
			viewholder = new ViewHolder();
			viewholder.selected_iv = (ImageView) v.findViewById(R.id.item_shopping_address_tick_iv);
			viewholder.name_tv = (TextView) v.findViewById(R.id.item_shopping_address_name_tv);
			viewholder.tel_tv = (TextView) v.findViewById(R.id.item_shopping_address_tel_tv);
			viewholder.address_tv = (TextView) v.findViewById(R.id.item_shopping_address_address_tv);
			viewholder.edit_iv = (ImageView) v.findViewById(R.id.item_shopping_address_verification_iv);
			v.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) v.getTag();
		}
		Address address = list.get(position);
		// Only an isdefault of exactly 1 shows the tick. INVISIBLE rather than GONE keeps the
		// tick's space, so the text does not shift from row to row.
		if(address.getIsdefault() == 1){
			viewholder.selected_iv.setVisibility(View.VISIBLE);
		}else{
			viewholder.selected_iv.setVisibility(View.INVISIBLE);
		}
		
		viewholder.name_tv.setText(address.getUsername());
		viewholder.tel_tv.setText(address.getMobile());
		viewholder.address_tv.setText(address.getAddress());
		// The listener is set again on every bind, so a recycled row opens the address at its
		// current position. The address is read from the list when clicked and sent with a title
		// string and type 0.
		viewholder.edit_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, EditAddressActivity.class);
				intent.putExtra("addressEdit", "编辑地址");
				intent.putExtra("address", list.get(position));
				intent.putExtra("type", 0);
				activity.startActivity(intent);
			}
		});
		return v;
	}

	public class ViewHolder {
		public ImageView selected_iv;
		public TextView name_tv;
		public TextView tel_tv;
		public TextView address_tv;
		public ImageView  edit_iv;
	}
}
