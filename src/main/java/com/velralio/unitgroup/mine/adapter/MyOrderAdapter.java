/*
 * Binds a list of orders to the rows of an order list screen. The mode string passed at
 * construction picks which price is shown, which status text and buttons appear, and what those
 * buttons do. getView fills a recycled row through its ViewHolder and installs fresh click
 * listeners that capture the row's order and position. These listeners launch payment, evaluation
 * or detail screens, or show a confirmation dialog that reports back by local broadcast. The
 * second button cancels the order: postDatas starts a thread that queues a Volley request built by
 * deleteOrder, and a successful reply removes the row, while the paging layer pushes pages in
 * through notifyDataChanged.
 */
package com.velralio.unitgroup.mine.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.util.Constants;
import com.velralio.unitgroup.entity.Good;
import com.velralio.unitgroup.entity.Order;
import com.velralio.unitgroup.home.adapter.TimeLimitedBuyAdapter;
import com.velralio.unitgroup.mine.activity.EntertainmentOrderDetailActivity;
import com.velralio.unitgroup.mine.activity.EvaluationOrderActivity;
import com.velralio.unitgroup.mine.activity.OrderDetailActivity;
import com.velralio.unitgroup.mine.activity.OrderManyActivity;
import com.velralio.unitgroup.shopping.activity.OrderPayActivity;
import com.velralio.unitgroup.util.StringUtil;
import com.velralio.unitgroup.util.ToolImage;
import com.velralio.unitgroup.util.VolleyUtil;
import com.velralio.unitgroup.view.CustomDialog;
import com.velralio.unitgroup.view.HorizontalListView;
import com.velralio.unitgroup.view.MyProgressDialog;
import com.shizhefei.mvc.IDataAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts both as the ListView adapter and as the IDataAdapter that the paging helper pushes loaded
 * pages into, and the same list backs both roles.
 */
public class MyOrderAdapter extends BaseAdapter implements IDataAdapter<List<Order>>{
	private Activity activity;
	/**
	 * Backing rows; changed by notifyDataChanged and by a successful cancel, each time followed by
	 * notifyDataSetChanged.
	 */
	private List<Order> list = new ArrayList<Order>();
	/**
	 * Holds the goods of whichever multi-item row was bound last; each such row overwrites it
	 * before handing it to its own horizontal-list adapter, so it carries no per-row state.
	 */
	private List<Good> hlvGoodList = new ArrayList<Good>();
	private ProgressDialog progress;
	private ImageLoader imageLoader;
	/**
	 * Shared by all rows; each confirm-receipt tap replaces it, and the dialog's OK handler
	 * dismisses through this field, that is, the most recently created dialog.
	 */
	private CustomDialog dialog;
	/**
	 * Mode label compared with equals throughout, so it must not be null. "我的订单" and "积分订单" choose
	 * buttons per order status, while "待付款", "待收货" and "待评价" use fixed buttons for every row.
	 */
	private String type;

	/**
	 * Needs an Activity rather than a plain Context because rows start activities from it; the
	 * progress dialog and image loader are created once here and reused for all rows.
	 */
	public MyOrderAdapter(Activity activity, String type) {
		super();
		this.activity = activity;
		this.type = type;
		this.progress = new MyProgressDialog(activity);
		imageLoader = ToolImage.initImageLoader(activity);
	}

	public int getCount() {
		return list == null ? 0:list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * Row ids are positions, so ids shift when a cancelled order is removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rebinds every view and listener on each call because rows are recycled; the listeners
	 * capture this binding's final order and position, replacing those of the item previously
	 * shown.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		// Inflating with a null parent means the root layout params from the XML are not applied;
		// the holder caches the child lookups so recycled rows skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_mine_order, null);
			viewholder = new ViewHolder();
			viewholder.date_tv = (TextView) convertView.findViewById(R.id.item_mine_order_date_tv);
			viewholder.order_tv = (TextView) convertView.findViewById(R.id.item_mine_order_tv);
			viewholder.order_hlv = (HorizontalListView) convertView.findViewById(R.id.item_mine_order_hlv);
			viewholder.order_single_rl = (RelativeLayout) convertView.findViewById(R.id.item_mine_order_single_rl);
			viewholder.order_single_iv = (ImageView) convertView.findViewById(R.id.item_mine_order_single_iv);
			viewholder.order_single_name_tv = (TextView) convertView.findViewById(R.id.item_mine_order_single_name_tv);
			viewholder.price_tv = (TextView) convertView.findViewById(R.id.item_mine_order_price_tv);
			viewholder.action_tv = (TextView) convertView.findViewById(R.id.item_mine_order_action_tv);
			viewholder.action2_tv = (TextView) convertView.findViewById(R.id.item_mine_order_action2_tv);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		final Order order = list.get(position);
		viewholder.date_tv.setText("下单时间："+order.getOrdertime());
		// Points orders show payintegral, and every other mode shows the total price, e.g. "积分："
		// plus the points value versus "价格：￥" plus the price.
		if (type.equals("积分订单")) {
			viewholder.price_tv.setText("积分："+order.getPayintegral());
		}else {
			viewholder.price_tv.setText("价格：￥"+order.getTotalprice());
		}
		// Orders without goods are entertainment or hotel bookings shown in the single-item row;
		// an entertainment name that is null or empty selects the hotel branch.
		if (order.getGooditems() == null) {
			if(order.getEntertainmentname()!=null&&!order.getEntertainmentname().equals("")&&order.getEntertainmentname().length()>0){
				viewholder.order_hlv.setVisibility(View.GONE);
				viewholder.order_single_rl.setVisibility(View.VISIBLE);
				viewholder.order_single_name_tv.setText(order.getEntertainmentname());
				imageLoader.displayImage(order.getEntertainmentpic(), viewholder.order_single_iv,
						ToolImage.getFadeOptions(R.drawable.ic_default_small, R.drawable.ic_default_small,
								R.drawable.ic_default_small));
			}else{
				viewholder.order_hlv.setVisibility(View.GONE);
				viewholder.order_single_rl.setVisibility(View.VISIBLE);
				// Joins the hotel name and room name with no separator; a null part is rendered as
				// the text "null" by string concatenation.
				viewholder.order_single_name_tv.setText(order.getHotelname()+order.getRoomname());
				imageLoader.displayImage(order.getRoompic(), viewholder.order_single_iv,
						ToolImage.getFadeOptions(R.drawable.ic_default_small, R.drawable.ic_default_small,
								R.drawable.ic_default_small));
			}
		} else if (order.getGooditems().size() == 1) {
			// Exactly one good uses the single row with that good's name and picture; two or more
			// goods, or an empty list, fall through to the horizontal list.
			viewholder.order_hlv.setVisibility(View.GONE);
			viewholder.order_single_rl.setVisibility(View.VISIBLE);
			viewholder.order_single_name_tv.setText(order.getGooditems().get(0).getGoodname());
			imageLoader.displayImage(order.getGooditems().get(0).getGoodpic(), viewholder.order_single_iv,
					ToolImage.getFadeOptions(R.drawable.ic_default_small, R.drawable.ic_default_small,
							R.drawable.ic_default_small));
		}else {
			// Each multi-item row gets a new TimeLimitedBuyAdapter over that order's goods with 1
			// as its third argument; the shared field only passes the list along.
			hlvGoodList = order.getGooditems();
			viewholder.order_hlv.setVisibility(View.VISIBLE);
			viewholder.order_single_rl.setVisibility(View.GONE);
			viewholder.order_hlv.setAdapter(new TimeLimitedBuyAdapter(activity, hlvGoodList,1));
		}

		// Fixed modes set only the texts named in each branch, so any view not touched here keeps
		// what the inflated layout or the previously bound row left in the reused holder.
		if (type.equals("待付款")) {
			viewholder.action2_tv.setVisibility(View.VISIBLE);
			viewholder.action2_tv.setText("取消订单");
		} else if (type.equals("待收货")) {
			viewholder.order_tv.setText("等待收货");
			viewholder.action_tv.setText("确认收货");
		} else if (type.equals("待评价")) {
			viewholder.order_tv.setText("已收货");
			viewholder.action_tv.setText("立即评价");
		} else if (type.equals("我的订单") || type.equals("积分订单")) {
			// Status chain for the combined lists. Each branch sets both buttons' visibility, so
			// recycled rows are reset, and a status matched by none leaves the row as last bound.
			// "交易关闭" is shown as "交易取消".
			if (order.getOrderstatus().equals("待付款")) {
				viewholder.order_tv.setText("等待付款");
				viewholder.action_tv.setVisibility(View.VISIBLE);
				viewholder.action_tv.setText("去支付");
				viewholder.action2_tv.setVisibility(View.VISIBLE);
				viewholder.action2_tv.setText("取消订单");
			}else if (order.getOrderstatus().equals("待收货")) {
				Log.i("test", position+"--"+type+"--"+order.getOrderstatus());
				viewholder.order_tv.setText("等待收货");
				viewholder.action_tv.setText("确认收货");
				viewholder.action_tv.setVisibility(View.VISIBLE);
				viewholder.action2_tv.setVisibility(View.GONE);
			}else if (order.getOrderstatus().equals("待评价")) {
				viewholder.order_tv.setText("等待评价");
				viewholder.action_tv.setText("立即评价");
				viewholder.action_tv.setVisibility(View.VISIBLE);
				viewholder.action2_tv.setVisibility(View.GONE);
			}else if (order.getOrderstatus().equals("待配送")) {
				viewholder.order_tv.setText("等待配送");
				viewholder.action_tv.setVisibility(View.GONE);
				viewholder.action2_tv.setVisibility(View.GONE);
			}else if (order.getOrderstatus().equals("待确认")) {
				viewholder.order_tv.setText("等待确认");
				viewholder.action_tv.setVisibility(View.GONE);
				viewholder.action2_tv.setVisibility(View.GONE);
			}else if (order.getOrderstatus().equals("交易成功")) {
				Log.i("test", position+"--"+type+"--"+order.getOrderstatus());
				viewholder.order_tv.setText("交易成功");
				viewholder.action_tv.setVisibility(View.GONE);
				viewholder.action2_tv.setVisibility(View.GONE);
			}else if (order.getOrderstatus().equals("交易关闭")) {
				viewholder.order_tv.setText("交易取消");
				viewholder.action_tv.setVisibility(View.GONE);
				viewholder.action2_tv.setVisibility(View.GONE);
			}
		}
		// Checks the mode first and then, for the combined lists, the order status, mirroring the
		// labels chosen above so the click matches the visible button text.
		viewholder.action_tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (type.equals("待评价")) {
					// Any count other than one, including zero, goes to OrderManyActivity with the
					// whole order as an extra; putExtra accepting it means Order is Serializable
					// or Parcelable.
					if(order.getGooditems().size() == 1){
						Intent intent = new Intent(activity, EvaluationOrderActivity.class);
						intent.putExtra("title", "商品评价");
						intent.putExtra("orderno", order.getOrderno());
						intent.putExtra("goodid", order.getGooditems().get(0).getGoodid());
						intent.putExtra("position", position);
						activity.startActivity(intent);
					}else{
						Intent intent = new Intent(activity, OrderManyActivity.class);
						intent.putExtra("title", "商品评价");
						intent.putExtra("order", order);
						intent.putExtra("position", position);
						activity.startActivity(intent);
					}
				} else if (type.equals("待付款")) {
					Intent intent = new Intent(activity, OrderPayActivity.class);
					intent.putExtra("type", "buy");
					// Passes the total price as a Double under "cost", with "buy" as the type and
					// the order number identifying what to pay.
					intent.putExtra("cost", Double.valueOf(order.getTotalprice()));
					intent.putExtra("orderno", order.getOrderno());
					activity.startActivity(intent);
				} else if (type.equals("待收货")) {
					// The dialog does not change the order itself. Its OK button sends
					// "CustomDialog_Un" with the position and order number over
					// LocalBroadcastManager, so a receiver in the hosting screen carries out the
					// confirmation.
					dialog = new CustomDialog(activity, R.style.dialog_style, R.layout.layout_custom_dialog, "收货提示",
							"您确认货物已收到吗？", new View.OnClickListener() {
								public void onClick(View v) {
									Intent intent = new Intent("CustomDialog_Un");
									intent.putExtra("position", position);
                                    intent.putExtra("orderno", order.getOrderno());
									LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
									dialog.dismiss();
								}
							});
					dialog.show();
				} else if (type.equals("关注的商品")) {
					Toast.makeText(activity, "成功加入购物车", Toast.LENGTH_SHORT).show();
				} else if (type.equals("我的订单") || type.equals("积分订单")) {
					// Same payment launch as in the "待付款" mode, reached here through the order
					// status rather than the list mode.
					if (order.getOrderstatus().equals("待付款")) {
						Intent intent = new Intent(activity, OrderPayActivity.class);
						intent.putExtra("type", "buy");
						intent.putExtra("cost", Double.valueOf(order.getTotalprice()));
						intent.putExtra("orderno", order.getOrderno());
						activity.startActivity(intent);
					}else if (order.getOrderstatus().equals("待收货")) {
						dialog = new CustomDialog(activity, R.style.dialog_style, R.layout.layout_custom_dialog, "收货提示",
								"您确认货物已收到吗？", new View.OnClickListener() {
									public void onClick(View v) {
										// The 积分订单 list (UnOrderActivity) listens for "CustomDialog_Un".
										Intent intent = new Intent(type.equals("积分订单") ? "CustomDialog_Un" : "CustomDialog_My");
										intent.putExtra("position", position);
										intent.putExtra("orderno", order.getOrderno());
										LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
										dialog.dismiss();
									}
								});
						dialog.show();
					}else if (order.getOrderstatus().equals("待评价")) {
						// Null goods means an entertainment or hotel booking, and a null hotel
						// name is taken as entertainment. The entity id goes under "goodid", so
						// one evaluation screen serves all three kinds.
						if(order.getGooditems() == null){
							Intent intent = null;
							if(order.getHotelname() == null){
								intent = new Intent(activity, EvaluationOrderActivity.class);
								intent.putExtra("title", "娱乐评价");
								intent.putExtra("orderno", order.getOrderno());
								intent.putExtra("goodid", order.getEntertainmentid());
								intent.putExtra("position", position);
							}else {
								intent = new Intent(activity, EvaluationOrderActivity.class);
								intent.putExtra("title", "酒店评价");
								intent.putExtra("orderno", order.getOrderno());
								intent.putExtra("goodid", order.getHotelid());
								intent.putExtra("position", position);
							}
							activity.startActivity(intent);
						}else if(order.getGooditems().size() == 1){
							Intent intent = new Intent(activity, EvaluationOrderActivity.class);
							if (type.equals("我的订单")) {
								intent.putExtra("title", "商品评价");
							}else {
								intent.putExtra("title", "积分商品评价");
							}
							intent.putExtra("orderno", order.getOrderno());
							intent.putExtra("goodid", order.getGooditems().get(0).getGoodid());
							intent.putExtra("position", position);
							activity.startActivity(intent);
						}else if(order.getGooditems().size() > 1){
							Intent intent = new Intent(activity, OrderManyActivity.class);
							if (type.equals("我的订单")) {
								intent.putExtra("title", "商品评价");
							}else {
								intent.putExtra("title", "积分商品评价");
							}
							intent.putExtra("order", order);
							activity.startActivity(intent);
						}
					}
				}else if (type.equals("酒店订单")) {
					// hotel orders have no action here
				}
			}
		});
		
		// Cancels the tapped row's order through postDatas, which does the work off the main
		// thread.
		viewholder.action2_tv.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				postDatas(position);
			}
		});
		// Picks the detail screen with the same test as the binding above: a non-empty
		// entertainment name opens the entertainment detail, other orders without goods open the
		// hotel detail, and any goods list opens the physical-goods detail.
		viewholder.order_single_rl.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = null;
				if (order.getGooditems() == null) {
					if(order.getEntertainmentname()!=null&&!order.getEntertainmentname().equals("")&&order.getEntertainmentname().length()>0){
						intent = new Intent(activity, EntertainmentOrderDetailActivity.class);
						intent.putExtra("type", "娱乐订单");
					}else{
						intent = new Intent(activity, OrderDetailActivity.class);
						intent.putExtra("type", "酒店订单");
					}
				} else{
					intent = new Intent(activity, OrderDetailActivity.class);
					intent.putExtra("type", "实物订单");
				}
				intent.putExtra("orderno", order.getOrderno());
				activity.startActivity(intent);
			}
		});
		// Returning true consumes every touch, so the view's own onTouchEvent never runs and
		// lifting a finger anywhere on the list opens the order detail.
		viewholder.order_hlv.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					Intent intent = new Intent(activity, OrderDetailActivity.class);
					intent.putExtra("type", "实物订单");
					intent.putExtra("orderno", order.getOrderno());
					activity.startActivity(intent);
				}
				return true;
			}
		});
		return convertView;
	}

	/**
	 * Child views looked up once per inflated row and stored as that row's tag.
	 */
	public class ViewHolder {
		public TextView order_tv;
		public TextView date_tv;
		public HorizontalListView order_hlv;
		public LinearLayout order_many_ll;
		public RelativeLayout order_single_rl;
		public ImageView order_single_iv;
		public TextView order_single_name_tv;
		public TextView price_tv;
		public TextView action_tv;
		public TextView action2_tv;
	}

	// Cancels the order on a background thread that runs its own Looper
	private void postDatas(final int position) {
		// Creates a new thread for each tap; the request is only queued here, and Volley delivers
		// its callbacks, by default on the main thread.
		new Thread(new Runnable() {
			public void run() {
				// prepare gives this thread a Looper. loop returns once that looper has quit, which
				// it is told to do once the request is queued.
				Looper.prepare();
				deleteOrder(position);
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * Builds the cancel URL from the order at the given position at call time; for modes other
	 * than "我的订单", "待付款" and "积分订单" the url stays null. The request body is null, so Volley sends
	 * it as a GET.
	 */
	private void deleteOrder(final int position) {
		String url = null;
		if (type.equals("我的订单") || type.equals("待付款") || type.equals("积分订单")) {
			url = Constants.USER_ORDER_CANCEL_URL + "&orderno=" + list.get(position).getOrderno();
			Log.i("test", "orderCancelUrl=="+url);
		}
		JsonObjectRequest request = new JsonObjectRequest(StringUtil.preUrl(url), null, new Response.Listener<JSONObject>() {

			public void onResponse(JSONObject response) {
				try {
					Log.i("test", "JSONObject=="+response);
						// Reads "success" as a string and parses it with Boolean.valueOf, so only
						// "true" in any letter case counts; values such as "1" are treated as
						// failure with no message.
						if (Boolean.valueOf(response.getString("success"))) {
							// Removes by object equality the order currently at the captured
							// index, and notifyDataSetChanged rebinds the rows so later positions
							// move up by one.
							list.remove(getItem(position));
							notifyDataSetChanged();
							Toast.makeText(activity, "取消成功", Toast.LENGTH_SHORT).show();
						} 
					progress.dismiss();
				} catch (Exception e) {
				}
			}
		}, new Response.ErrorListener() {
			// Any Volley error, such as a timeout or an error status, shows the network toast and
			// leaves the list unchanged.
			public void onErrorResponse(VolleyError error) {
				if (error != null) {
					Toast.makeText(activity, "订单取消失败,请查看网络是否畅通！", Toast.LENGTH_SHORT).show();
				}
				progress.dismiss();
			}
		});
		// Tagging with the adapter lets the queue drop all of this adapter's pending requests with
		// cancelAll(this).
		request.setTag(this);
		VolleyUtil.getQueue(activity).add(request);
	}
	/**
	 * On refresh the new page replaces the rows; otherwise it is appended, e.g. two loaded pages
	 * of 10 orders give 20 rows until the next refresh.
	 */
	@Override
	public void notifyDataChanged(List<Order> data, boolean isRefresh) {
		if (isRefresh) {
			list.clear();
		}
		// data must be non-null, since addAll throws NullPointerException on null.
		list.addAll(data);
		notifyDataSetChanged();
	}
	/**
	 * Returns the live backing list rather than a copy, so changes made by the caller show up in
	 * the adapter.
	 */
	@Override
	public List<Order> getData() {
		return list;
	}
}
