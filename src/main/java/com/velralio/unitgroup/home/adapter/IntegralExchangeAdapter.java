/*
 * Adapter for the points-exchange list, fed page by page through the IDataAdapter contract:
 * notifyDataChanged either replaces or appends to the backing list and then asks the view to
 * redraw. Each row shows image, name, points cost, struck-through original price and how many
 * people have exchanged it. Tapping the exchange label checks login through UserUtil. A logged-in
 * user gets a Volley request adding one unit to the points cart, and on success the points cart
 * screen opens. Anyone else is sent to the login screen.
 */
package com.velralio.unitgroup.home.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.util.Constants;
import com.velralio.unitgroup.activity.LoginActivity;
import com.velralio.unitgroup.entity.Good;
import com.velralio.unitgroup.home.activity.IntegralCartActivity;
import com.velralio.unitgroup.util.StringUtil;
import com.velralio.unitgroup.util.ToolImage;
import com.velralio.unitgroup.util.UserUtil;
import com.velralio.unitgroup.util.VolleyUtil;
import com.shizhefei.mvc.IDataAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class IntegralExchangeAdapter extends BaseAdapter implements IDataAdapter<List<Good>> {
	private Activity activity;
	/**
	 * Starts empty and is never reassigned, so getData hands out the same list the adapter draws
	 * from.
	 */
	private List<Good> list = new ArrayList<Good>();
	private ImageLoader imageLoader;
	private UserUtil u;

	public IntegralExchangeAdapter(Activity activity) {
		this.activity = activity;
		imageLoader = ToolImage.initImageLoader(activity);
		// One UserUtil per adapter supplies both the login check and the user id used in the cart
		// URL.
		u = new UserUtil(activity);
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
		ViewHolder // 声明ViewHolder对象
		viewholder = null;
		View view = convertView;
		if (view == null) {
			// 给listview中的每个item加载布局文件，并实例化里面的控件
			view = LayoutInflater.from(activity).inflate(
					R.layout.item_integral_exchange, null);
			viewholder = new ViewHolder();
			viewholder.iv = (ImageView) view
					.findViewById(R.id.item_integral_exchange_iv);
			viewholder.name_tv = (TextView) view
					.findViewById(R.id.item_integral_exchange_name_tv);
			viewholder.integral_tv = (TextView) view
					.findViewById(R.id.item_integral_exchange_integer_tv);
			viewholder.oldPrice_tv = (TextView) view
					.findViewById(R.id.item_integral_exchange_old_price_tv);
			viewholder.num_tv = (TextView) view
					.findViewById(R.id.item_integral_exchange_num_tv);
			viewholder.buy_tv = (TextView) view
					.findViewById(R.id.item_integral_exchange_buy_tv);
			view.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) view.getTag();
		}
		Good good = list.get(position);
		imageLoader.displayImage(good.getGoodpic(), viewholder.iv,
				ToolImage.getFadeOptions(R.drawable.ic_launcher,
						R.drawable.ic_launcher, R.drawable.ic_launcher));
		viewholder.name_tv.setText(good.getGoodname());
		// The points cost is the number followed by the points label, so 300 shows as "300" plus
		// that suffix.
		viewholder.integral_tv.setText(good.getGoodintegral() + "积分");
		viewholder.oldPrice_tv.setText("原价：" + good.getGoodprice()+"元");
		// Setting the strike-through flag on every bind keeps the original price struck through on
		// recycled rows as well.
		viewholder.oldPrice_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		// The exchange count sits between a fixed prefix and suffix, so 25 shows as the prefix,
		// 25, then the suffix.
		viewholder.num_tv.setText("已兑换" + good.getSalecount() + "人");
		viewholder.buy_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Login is checked at tap time, not bind time, so a user who logs in later can
				// exchange without the list being rebuilt.
				if (u.checkUser()) {
					addCart(position);
				} else {
					Intent intent = new Intent(activity, LoginActivity.class);
					activity.startActivity(intent);

				}

			}
		});

		return view;
	}

	private void addCart(int position) {

		// getUser is reached only after checkUser passed on the tap that led here, so the user id
		// comes from the logged-in user and not from preferences.
		String integralCartAddUrl = Constants.INTEGRALCART_ADD_URL
				+ "&userid=" + u.getUser().getUserid()
				+ "&goodid=" + list.get(position).getGoodid() + "&goodnumber=1";

		Log.i("test", "integralCartAddUrl==" + integralCartAddUrl);
		JsonObjectRequest req = new JsonObjectRequest(
				StringUtil.preUrl(integralCartAddUrl), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						try {
							Log.i("test", "JSONObject==" + response);
							// Boolean.valueOf is true only for "true" in any letter case; any
							// other value shows the server's msg text.
							if (Boolean.valueOf(response.getString("success"))) {
								Toast.makeText(activity, "加入购物车成功！",
										Toast.LENGTH_SHORT).show();

								Intent intent = new Intent(activity,
										IntegralCartActivity.class);
								// On success the points cart opens on top of this screen, and this
								// activity stays on the back stack.
								activity.startActivity(intent);
							} else {
								Toast.makeText(activity,
										response.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// This flow has no progress dialog, so a failure only shows a toast, and
						// only when an error object is passed.
						if (arg0 != null) {

							Toast.makeText(activity, "加入购物车失败,请查看网络是否畅通！",
									Toast.LENGTH_SHORT).show();
						}

					}

				});
		// Tagging with the adapter instance groups these requests under one tag in the queue.
		req.setTag(this);
		VolleyUtil.getQueue(activity).add(req);
	}

	public class ViewHolder {
		public TextView buy_tv;
		public ImageView iv;
		public TextView name_tv;
		public TextView integral_tv;
		public TextView oldPrice_tv;
		public TextView num_tv;
	}

	@Override
	public void notifyDataChanged(List<Good> data, boolean isRefresh) {
		// With isRefresh true the new page replaces every row: 10 rows followed by a refresh of 5
		// leave 5. With false the 5 are appended, giving 15.
		if (isRefresh) {
			list.clear();
		}
		list.addAll(data);
		// Redraws the list after each change so getCount and getView see the new contents.
		notifyDataSetChanged();
	};

	@Override
	public List<Good> getData() {
		
		// Returns the live list, not a copy, so any change made through it shows up in this
		// adapter.
		return list;
	}
	
}
