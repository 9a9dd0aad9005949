/*
 * Binds cart items to list rows and lets the user change quantities and tick items. Type 0 means a
 * cash cart priced in yuan; any other type means a points cart priced in 积分, with the cash price
 * struck through. The plus and minus buttons go through numRefresh, which changes the item's
 * goodnumber and calls updateCart to send the new quantity to the server behind a progress dialog.
 * The tick goes through imgRefresh, which flips either the buy or the edit flag depending on the
 * shared "edit" preference, then broadcasts "ShoppingAdapter".
 */
package com.velralio.unitgroup.shopping.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.util.Constants;
import com.velralio.unitgroup.entity.Good;
import com.velralio.unitgroup.util.PreferenceUtils;
import com.velralio.unitgroup.util.StringUtil;
import com.velralio.unitgroup.util.ToolImage;
import com.velralio.unitgroup.util.VolleyUtil;
import com.velralio.unitgroup.view.MyProgressDialog;

import java.util.List;

import org.json.JSONObject;

public class ShoppingAdapter extends BaseAdapter {
	private Activity activity;
	private List<Good> list;
	/**
	 * Holds the item being bound in getView; the click handlers read list.get(position) instead.
	 */
	private Good good;
	private ImageLoader imageLoader;
	private int type;
	/**
	 * Holder of the most recently bound row only; each getView call overwrites it.
	 */
	private ViewHolder viewholder;
	/**
	 * Quantity change shared by all rows. getView resets it to 0 on each bind, and the plus and
	 * minus buttons add or subtract 1 before numRefresh applies it.
	 */
	private int count = 0;
	private ProgressDialog progress;
	/**
	 * Cached "edit" preference. With 0, ticks select items to buy (stateBuy); with any other
	 * value, ticks select items to edit (stateEdit).
	 */
	private int edit_b_e;

	public ShoppingAdapter(Activity activity, List<Good> list,
			int type) {
		this.list = list;
		this.activity = activity;
		this.type = type;
		progress = new MyProgressDialog(activity);
		imageLoader = ToolImage.initImageLoader(activity);
	}

	public int getCount() {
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
		if (v == null) {
			v = LayoutInflater.from(activity).inflate(R.layout.item_shopping,
					null);
			viewholder = new ViewHolder();
			viewholder.iv = (ImageView) v.findViewById(R.id.item_shopping_iv);
			viewholder.iv_ok = (ImageView) v
					.findViewById(R.id.item_shopping_ok_iv);
			viewholder.increase = (Button) v
					.findViewById(R.id.item_shopping_increase_btn);
			viewholder.subtract = (Button) v
					.findViewById(R.id.item_shopping_subtract_btn);
			viewholder.name_tv = (TextView) v
					.findViewById(R.id.item_shopping_name_tv);
			viewholder.price_tv = (TextView) v
					.findViewById(R.id.item_shopping_price_tv);
			viewholder.oldPrice_tv = (TextView) v
					.findViewById(R.id.item_shopping_old_price_tv);
			viewholder.num = (TextView) v
					.findViewById(R.id.item_shopping_num_tv);
			v.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) v.getTag();
		}
		good = list.get(position);
		imageLoader.displayImage(good.getGoodpic(), viewholder.iv,
				ToolImage.getFadeOptions(R.drawable.ic_default_small,
						R.drawable.ic_default_small,
						R.drawable.ic_default_small));
		viewholder.name_tv.setText(good.getGoodname());
		// In the cash cart the tick reflects the flag for the current mode. For example, with
		// "edit" set to 1, an item whose stateEdit is true shows ic_selected even if stateBuy is
		// false.
		if(type == 0){
			viewholder.price_tv.setText("￥" + good.getGoodprice());
			edit_b_e = PreferenceUtils.getPrefInt(activity, "edit", 0);
			if(edit_b_e == 0){
				if(good.getStateBuy()){
					viewholder.iv_ok.setImageResource(R.drawable.ic_selected);
				}else{
					viewholder.iv_ok.setImageResource(R.drawable.ic_round);
				}
			}else{
				if(good.getStateEdit()){
					viewholder.iv_ok.setImageResource(R.drawable.ic_selected);
				}else{
					viewholder.iv_ok.setImageResource(R.drawable.ic_round);
				}
			}
			
			viewholder.iv_ok.setVisibility(View.VISIBLE);
		}else{
			// Points carts hide the tick, so items cannot be ticked from these rows.
			viewholder.price_tv.setText(good.getGoodintegral() + "积分");
			viewholder.price_tv.setTextColor(activity.getResources().getColor(R.color.black));//设置颜色
			viewholder.price_tv.getPaint().setFakeBoldText(true);
			viewholder.oldPrice_tv.setText("￥" + good.getGoodprice());//设置原价
			viewholder.oldPrice_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//设置中划线
			viewholder.oldPrice_tv.setVisibility(View.VISIBLE);
			viewholder.iv_ok.setVisibility(View.INVISIBLE);
		}
		viewholder.num
				.setText(String.valueOf(good.getGoodnumber()));
		count = 0;
		viewholder.increase.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				count = 1 + count;
				Log.i("test", position + "点击加" + count);
				numRefresh(position);
				// The broadcast goes out only for items ticked for buying, so receivers hear of
				// quantity changes to those items alone.
				if (list.get(position).getStateBuy()) {
					Intent intent = new Intent("ShoppingAdapter2");
					activity.sendBroadcast(intent);
				}
			}
		});
		viewholder.subtract.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				count = count - 1;
				Log.i("test", position + "点击减" + count);
				numRefresh(position);
				if (list.get(position).getStateBuy()) {
					Intent intent = new Intent("ShoppingAdapter2");
					activity.sendBroadcast(intent);
				}
			}
		});

		viewholder.iv_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// imgRefresh runs first because it re-reads the preference into edit_b_e, which
				// then decides the "edit" extra sent with the broadcast.
				imgRefresh(position);
				Intent intent = new Intent("ShoppingAdapter");
				if(edit_b_e == 0){
					intent.putExtra("edit", 0);
				}else{
					intent.putExtra("edit", 1);
				}
				
				activity.sendBroadcast(intent);
			}
		});
		return v;
	}

	/**
	 * 刷新数量
	 * 
	 */
	public void numRefresh(int position) {
		Good good = list.get(position);
		// The count is added to goodnumber and the new total is sent. From a quantity of 1, only a
		// positive count is applied. For example, pressing minus at 1 leaves the quantity at 1 and
		// sends no request, while pressing minus at 3 gives 2 and posts an update.
		if (good.getGoodnumber() == 1) {
			if (count > 0) {
				good.setGoodnumber(good.getGoodnumber() + count);
				progress.show();
				updateCart(position);
			}
		} else {
			good.setGoodnumber(good.getGoodnumber() + count);
			progress.show();
			updateCart(position);
		}
		Log.i("test", "--" + good.getGoodnumber());
		// Rows are refreshed even when nothing changed, and each rebind resets count to 0.
		notifyDataSetChanged();
	}

	/**
	 * 刷新选中
	 * 
	 */
	public void imgRefresh(int position) {
		Good good = list.get(position);
		// The mode is read fresh here, so a change to the "edit" preference since the last bind
		// takes effect on this click.
		edit_b_e = PreferenceUtils.getPrefInt(activity, "edit", 0);
		if(edit_b_e == 0){
			// Flips the flag: true becomes false and false becomes true.
			good.setStateBuy(!good.getStateBuy() ? true : false);
		}else{
			good.setStateEdit(!good.getStateEdit() ? true : false);
		}
		notifyDataSetChanged();
	}

	private void updateCart(final int position) {
		// Defaults to 0 when no userId preference is stored; only the points URL sends it.
		int userid = PreferenceUtils.getPrefInt(activity, "userId", 0);
		String shoppingCartUpdateUrl = "";
		if (type == 0) {
			
			// For the cash cart, the cart id, good id and the already changed goodnumber go in as
			// query parameters. For example, cartid 5, goodid 12 and goodnumber 3 append
			// &cartid=5&goodid=12&goodnumber=3.
			shoppingCartUpdateUrl = Constants.SHOPPINGCART_UPDATE_URL
					+ "&cartid="
					+ list.get(position).getCartid()
					+ "&goodid="
					+ list.get(position).getGoodid()
					+ "&goodnumber="
					+ list.get(position).getGoodnumber();
			Log.i("test", "shoppingCartUpdateUrl==" + shoppingCartUpdateUrl);
		} else {
			
			shoppingCartUpdateUrl = Constants.INTEGRALCART_UPDATE_URL
					+ "&cartid="
					+ list.get(position).getCartid()
					+ "&userid="
					+ userid
					+ "&goodid="
					+ list.get(position).getGoodid()
					+ "&goodnumber="
					+ list.get(position).getGoodnumber();
			Log.i("test", "shoppingCartUpdateUrl==" + shoppingCartUpdateUrl);
		}

		JsonObjectRequest request = new JsonObjectRequest(
				StringUtil.preUrl(shoppingCartUpdateUrl), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject arg0) {
						try {
							Log.i("test", "JSONObject==" + arg0);
							// Boolean.valueOf is true only for the text "true", ignoring case, so
							// any other success value shows the server's msg. The local quantity
							// was already changed and is not put back here.
							if (!Boolean.valueOf(arg0
									.getString("success"))) {
								Toast.makeText(activity, arg0.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
							progress.dismiss();
						} catch (Exception e) {
							progress.dismiss();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// The error path also dismisses the dialog, so both listeners close it.
						if (arg0 != null) {
							Toast.makeText(activity,
									"更新购物车失败,请查看网络是否畅通！",
									Toast.LENGTH_SHORT).show();
						}
						progress.dismiss();
					}
				});
		// Tagging with the adapter lets the Volley queue cancel this adapter's pending requests
		// together through cancelAll.
		request.setTag(this);
		VolleyUtil.getQueue(activity).add(request);
	}

	/**
	 * The buttons and the quantity view are private, but the enclosing adapter can still reach
	 * them.
	 */
	public class ViewHolder {
		public ImageView iv;
		public ImageView iv_ok;
		private Button increase;
		private Button subtract;
		public TextView name_tv;
		public TextView price_tv;
		public TextView oldPrice_tv;
		private TextView num;
	}
}
