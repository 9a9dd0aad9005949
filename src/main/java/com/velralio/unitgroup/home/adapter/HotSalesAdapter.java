/*
 * Lists hot-selling goods with image, name and price, and lets a tap on the buy label add one unit
 * of that good to the shopping cart. A tap shows the shared progress dialog, then a new thread
 * builds a cart URL from the stored user id and the good id and queues a Volley request. The
 * response callbacks dismiss the dialog, and on success the code opens the main screen with index
 * 1 and finishes the current activity. One progress dialog and one image loader, made in the
 * constructor, serve every row.
 */
package com.velralio.unitgroup.home.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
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
import com.velralio.unitgroup.activity.MainActivity;
import com.velralio.unitgroup.entity.Good;
import com.velralio.unitgroup.util.PreferenceUtils;
import com.velralio.unitgroup.util.StringUtil;
import com.velralio.unitgroup.util.ToolImage;
import com.velralio.unitgroup.util.VolleyUtil;
import com.velralio.unitgroup.view.MyProgressDialog;

import java.util.List;

import org.json.JSONObject;

public class HotSalesAdapter extends BaseAdapter {
	private Activity activity;
	/**
	 * One dialog shared by all rows, shown on tap and dismissed by the request callbacks.
	 */
	private ProgressDialog progress;
	private List<Good> list;
	private ImageLoader imageLoader;

	public HotSalesAdapter(Activity activity, List<Good> list) {
		this.list = list;
		this.activity = activity;
		progress = new MyProgressDialog(activity);
		imageLoader = ToolImage.initImageLoader(activity);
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
					R.layout.item_home_hot_sale, null);
			viewholder = new ViewHolder();
			viewholder.iv = (ImageView) view.findViewById(R.id.hot_product_iv);
			viewholder.name_tv = (TextView) view
					.findViewById(R.id.hot_product_name_tv);
			viewholder.price_tv = (TextView) view
					.findViewById(R.id.hot_product_price_tv);
			viewholder.buy_tv = (TextView) view
			.findViewById(R.id.hot_product_buy_tv);
			view.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) view.getTag();
		}
		Good good = list.get(position);
		// The same default drawable is passed for all three option slots.
		imageLoader.displayImage(good.getGoodpic(),
				viewholder.iv, ToolImage.getFadeOptions(R.drawable.ic_default_small,
								R.drawable.ic_default_small,R.drawable.ic_default_small));
		viewholder.name_tv.setText(good.getGoodname());
		// The price text is the currency sign followed by the raw value, so 12.5 becomes ￥12.5.
		viewholder.price_tv.setText("￥"+good.getGoodprice());
		// A new listener on each bind captures the current position, so a recycled view adds the
		// good shown now and not the one from its earlier row.
		viewholder.buy_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				progress.show();
				getDatas(position);
			}
		});

		return view;
	}

	private void getDatas(final int position) {

		// The cart request is built on a new thread, which prepares a Looper before calling
		// addCart.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				addCart(position);
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	private void addCart(int position) {
		
		// When no user id is stored the default 0 is used, and the request is still sent with
		// userid=0.
		int userid = PreferenceUtils.getPrefInt(activity, "userId", 0);
		// The query is appended straight to the configured base URL: user 7 and good 42 give
		// ...&userid=7&goodid=42&goodnumber=1, and preUrl is applied before the request is made.
		String shoppingCartAddUrl = Constants.SHOPPINGCART_ADD_URL
				+ "&userid="+userid+"&goodid="+list.get(position).getGoodid()+"&goodnumber=1";

		Log.i("test", "shoppingCartAddUrl==" + shoppingCartAddUrl);
		JsonObjectRequest req = new JsonObjectRequest(
				StringUtil.preUrl(shoppingCartAddUrl), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						try {
							Log.i("test", "JSONObject==" + response);
							// Boolean.valueOf is true only for "true" in any letter case, so both
							// a JSON true and the string "true" count as success; any other value
							// shows the server's msg text.
							if (Boolean.valueOf(response.getString("success"))) {
								Toast.makeText(activity, "加入购物车成功！",
										Toast.LENGTH_SHORT).show();
								
								Intent intent = new Intent(activity, MainActivity.class);
								intent.putExtra("index", 1);
								activity.startActivity(intent);
								// Finishing after opening MainActivity with index 1 takes this
								// screen off the back stack.
								activity.finish();
							} else {
								Toast.makeText(activity,
										response.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
							// Reached after either outcome of a response that was read without
							// error.
							progress.dismiss();
						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// The toast appears only when an error object is passed, but the dialog is
						// dismissed in both cases.
						if (arg0 != null) {

							Toast.makeText(activity,
									"加入购物车失败,请查看网络是否畅通！",
									Toast.LENGTH_SHORT).show();
						}
						
						progress.dismiss();

					}

				});
		// Tagging with the adapter instance groups these requests under one tag in the queue.
		req.setTag(this);
		VolleyUtil.getQueue(activity).add(req);
	}

	public class ViewHolder {
		private ImageView iv;
		private TextView name_tv;
		private TextView price_tv;
		public TextView buy_tv;
	}
}
