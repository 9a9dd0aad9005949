/*
 * Shows the user's favourite goods as rows with the favourite time, name, price and image. Each
 * row can open the product detail, add the good to the cart or remove it from favourites. Data
 * comes through the IDataAdapter callbacks: notifyDataChanged appends to the internal list or
 * replaces it on refresh, and getData returns that same list. Adding to the cart queues a Volley
 * request directly from the click and, on success, opens MainActivity and finishes the host
 * activity. Removing goes through postDatas, which runs deleteCollect on a new looper thread; on
 * success the entry is dropped and the list is redrawn, or a broadcast is sent when the list
 * becomes empty.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.util.Constants;
import com.velralio.unitgroup.activity.MainActivity;
import com.velralio.unitgroup.entity.Good;
import com.velralio.unitgroup.products.activity.ProductsDetailActivity;
import com.velralio.unitgroup.util.PreferenceUtils;
import com.velralio.unitgroup.util.StringUtil;
import com.velralio.unitgroup.util.ToastUtil;
import com.velralio.unitgroup.util.ToolImage;
import com.velralio.unitgroup.util.VolleyUtil;
import com.velralio.unitgroup.view.MyProgressDialog;
import com.shizhefei.mvc.IDataAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的收藏适配器
 */

public class MyFavoritesAdapter extends BaseAdapter implements IDataAdapter<List<Good>>{
	private Activity activity;
	/**
	 * The list is created here and never reassigned, so it is never null. getData exposes it
	 * directly, so changes made through the returned list show up in the rows.
	 */
	private List<Good> list = new ArrayList<Good>();
	private ProgressDialog progress;
	/**
	 * The loader is created once per adapter through ToolImage and reused for every row image.
	 */
	private ImageLoader imageLoader;
	private ToastUtil toastUtil;

	public MyFavoritesAdapter(Activity activity) {
		this.activity = activity;
		progress = new MyProgressDialog(activity);
		imageLoader = ToolImage.initImageLoader(activity);
		toastUtil = new ToastUtil(activity);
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
		// A row is inflated only without a recycled view. The ViewHolder tag then serves reused
		// rows without new lookups.
		if (view == null) {
			view =  LayoutInflater.from(activity).inflate(R.layout.item_mine_favorites, null);
			ViewHolder holder = new ViewHolder();
			holder.date_tv = (TextView) view.findViewById(R.id.item_mine_favorites_date_tv);
			holder.product_rl = (RelativeLayout) view.findViewById(R.id.item_mine_favorites_product_rl);
			holder.iv = (ImageView) view.findViewById(R.id.item_mine_favorites_iv);
			holder.name_tv = (TextView) view.findViewById(R.id.item_mine_favorites_name_tv);
			holder.price_tv = (TextView) view.findViewById(R.id.item_mine_favorites_price_tv);
			holder.action_tv = (TextView) view.findViewById(R.id.item_mine_favorites_action_tv);
			holder.action2_tv = (TextView) view.findViewById(R.id.item_mine_favorites_action2_tv);
			view.setTag(holder);
		}
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		Good good = list.get(position);
		// 给TextView设置文本值
		viewHolder.date_tv.setText("收藏时间："+good.getFavoritetime());
		viewHolder.name_tv.setText(good.getGoodname());
		viewHolder.price_tv.setText("价格：￥"+good.getGoodprice());
		// The same small default drawable is passed for all three image options.
		imageLoader.displayImage(good.getGoodpic(), viewHolder.iv,
				ToolImage.getFadeOptions(R.drawable.ic_default_small,
						R.drawable.ic_default_small, R.drawable.ic_default_small));
		viewHolder.product_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,ProductsDetailActivity.class);
				// ProductsDetailActivity receives the type string "favorutes" together with the
				// good id.
				intent.putExtra("type", "favorutes");
				intent.putExtra("goodid", list.get(position).getGoodid());
				activity.startActivity(intent);
			}
		});
		viewHolder.action_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addCart(position);
			}
		});
		viewHolder.action2_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				postDatas(position);
			}
		});
		
		return view;
	}

	public class ViewHolder {
		public RelativeLayout product_rl;
		public TextView date_tv,name_tv,price_tv,action_tv,action2_tv;
		public ImageView iv;
	}
	
	//添加购物车请求
	private void addCart(final int position) {
		// The user id comes from preferences, with 0 when none is stored. The quantity is fixed at
		// one.
		int userid = PreferenceUtils.getPrefInt(activity, "userId", 0);
		String url = Constants.SHOPPINGCART_ADD_URL
				+ "&userid=" + userid +"&goodid="+ list.get(position).getGoodid() + "&goodnumber=" + 1;
		Log.i("test", "shoppingCartAddUrl==" + url);
		JsonObjectRequest request = new JsonObjectRequest(StringUtil.preUrl(url),
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							Log.i("test", "JSONObject==" + response);
							if (Boolean.valueOf(response.getString("success"))) {
								toastUtil.showToast("加入购物车成功！");
								// 跳转到主页面并关闭当前页面
								Intent intent = new Intent(activity, MainActivity.class);
								// MainActivity gets index 1, and the host activity is then
								// finished and leaves the back stack.
								intent.putExtra("index", 1);
								activity.startActivity(intent);
								activity.finish();	
							}
							progress.dismiss();
						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null) {
							toastUtil.showToast("加入购物车失败,请查看网络是否畅通！");
						}
						progress.dismiss();
					}
				});
		 // 设置tag
		 request.setTag(this);
		 VolleyUtil.getQueue(activity).add(request);
	}
	
	/**
	 * 发起请求
	 */
	private void postDatas(final int position) {
		new Thread(new Runnable() {
			public void run() {
				// prepare runs before deleteCollect. quitSafely is called before loop, so loop
				// returns after due messages and the thread ends.
				Looper.prepare();
				deleteCollect(position);
				Looper.myLooper().quitSafely();
				Looper.loop();// 进入loop中的循环，查看消息队列
			}
		}).start();
	}
	
	private void deleteCollect(final int position) {
		// The user id is read the same way as in addCart, defaulting to 0.
		int userid = PreferenceUtils.getPrefInt(activity, "userId", 0);
		String url = Constants.USER_FAVORITES_CANCEL_URL
				 + "&userid=" + userid +"&goodid="+ list.get(position).getGoodid();
		Log.i("test", "favoriteCancelUrl==" + url);
		JsonObjectRequest request = new JsonObjectRequest(StringUtil.preUrl(url),
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							Log.i("test", "favoriteCancelJSONObject==" + response);
							if (Boolean.valueOf(response.getString("success"))) {
								// This is List.remove(int), so it removes by index. position was
								// captured when the row was bound, so it removes whatever entry is
								// at that index when the response arrives.
								list.remove(position);
								// When the last favourite is removed, notifyDataSetChanged is not
								// called. Instead the host activity sends a broadcast whose action
								// is the string "MyFavoritesAdapter", for whatever receiver is
								// registered for it.
								if (list.size() == 0) {
									Intent intent = new Intent("MyFavoritesAdapter");
									activity.sendBroadcast(intent);
								} else {
									notifyDataSetChanged();
								}
								toastUtil.showToast("取消成功");
							} 
							progress.dismiss();
						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null) {
							toastUtil.showToast("订单取消失败,请查看网络是否畅通！");
						}
						progress.dismiss();
					}
				});
		 // 设置tag
		 request.setTag(this);
		 VolleyUtil.getQueue(activity).add(request);
	}
	
	@Override
	public void notifyDataChanged(List<Good> data, boolean isRefresh) {
		// If isRefresh is true, the old contents are replaced. If false, data is appended, for
		// example as a further page. data must not be null, because ArrayList.addAll throws on
		// null.
		if (isRefresh) {
			list.clear();
		}
		list.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public List<Good> getData() {
		return list;
	}
}
