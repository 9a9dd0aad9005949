/*
 * Shows the signed-in user's shopping cart, lets the user tick items for buying or for editing,
 * and sends ticked items to checkout, favorites or deletion. onResume resets the page to buy mode,
 * empties the field list and calls getShoppingCart, which queues the list request and, on success,
 * fills list and a ShoppingAdapter. The tick flags live on the Good objects in list. Broadcasts
 * with actions "ShoppingAdapter" and "ShoppingAdapter2" make the receivers recompute the footer
 * with buySum or editSum. The title-bar button switches between buy and edit mode, stored in the
 * "edit" preference. Favorites and delete reload the cart after success, and checkout first
 * fetches the shipping fee.
 */
package com.velralio.unitgroup.products.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.util.Constants;
import com.velralio.unitgroup.activity.LoginActivity;
import com.velralio.unitgroup.entity.Good;
import com.velralio.unitgroup.entity.pub.MsgList;
import com.velralio.unitgroup.shopping.activity.ShoppingOrderActivity;
import com.velralio.unitgroup.shopping.adapter.ShoppingAdapter;
import com.velralio.unitgroup.util.PreferenceUtils;
import com.velralio.unitgroup.util.SpanBuilderText;
import com.velralio.unitgroup.util.StringUtil;
import com.velralio.unitgroup.util.ToastUtil;
import com.velralio.unitgroup.util.UserUtil;
import com.velralio.unitgroup.util.VolleyUtil;
import com.velralio.unitgroup.view.MyProgressDialog;
import com.velralio.unitgroup.view.TitleBarStyle;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ProductsCartActivity extends Activity implements View.OnClickListener {

	/**
	 * Id of the current user, read once in onCreate and used in the list and favorites request
	 * URLs.
	 */
	private int userid;
	private ListView lv;
	private ImageView allBuyIv, allEditIv;
	private LinearLayout allBuyLl, editLl;
	private RelativeLayout allEditRl, emptyRl, buyRl;
	private TextView priceTv, buyTv;

	/**
	 * Inverted flag for the select-all icon: true means not every item is ticked, so the next
	 * select-all click ticks them all. stateEdit works the same way in edit mode.
	 */
	private Boolean stateBuy = true;
	private Boolean stateEdit = true;
	private UserUtil u;
	private ToastUtil toastUtil;
	/**
	 * Comma-joined cart ids of the items ticked in edit mode, rebuilt on every favorites or delete
	 * click.
	 */
	private String deleteNum = "";
	/**
	 * Comma-joined cart ids of the items ticked for buying, appended to in getYunfei and sent to
	 * the order page.
	 */
	private String buyNum = "";

	private TextView tv;

	/**
	 * Running total and count used inside buySum; both are set back to 0 after each use so the
	 * next pass starts from zero.
	 */
	private double buySum;
	private int stateBuyAll = 0;
	private int stateEditAll = 0;
	/**
	 * Local copy of the "edit" preference: 0 is buy mode, 1 is edit mode.
	 */
	private int edit_b_e;
	/**
	 * Cart items shared with the adapter; their stateBuy and stateEdit flags hold the selection.
	 */
	private List<Good> list;
	private ShoppingAdapter sAdapter;
	private ProgressDialog progress;
	/**
	 * Items ticked for buying, collected in getYunfei and passed to the order page.
	 */
	private List<Good> list2;
	/**
	 * Shipping fee read from the fee response's "msg" field.
	 */
	private int yunfei;
	private TextView collectTv, deleteTv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_shoppingcart);
		progress = new MyProgressDialog(this);
		toastUtil = new ToastUtil(this);
		u = new UserUtil(this);
		userid = u.getUser().getUserid();

		initViews();

		setOnClicks();

		// 注册广播接收器
		IntentFilter intentFilter = new IntentFilter("ShoppingAdapter");
		// Both receivers recompute the footer when row ticks change; the first reads an "edit"
		// extra to choose between buySum and editSum.
		registerReceiver(broadcastReceiver, intentFilter);

		IntentFilter intentFilter2 = new IntentFilter("ShoppingAdapter2");
		registerReceiver(broadcastReceiver2, intentFilter2);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the pending Volley requests tagged with this activity; every request in this
		// class is tagged with setTag(this).
		VolleyUtil.getQueue(this).cancelAll(this);
	}

	// 计算购买结算商品数量以及总价格
	public void buySum() {
		// Sums price times quantity over the items ticked for buying. For example, ticked goods at
		// 12.5 × 2 and 3.0 × 1 give buySum 28.0 and stateBuyAll 2, shown as "结算(2)" and
		// "合计：￥28.0".
		for (int i = 0; i < list.size(); i++) {
			Good good = list.get(i);
			if (good.getStateBuy()) {
				buySum += good.getGoodprice() * good.getGoodnumber();
				stateBuyAll++;
			}
		}
		String change = "结算(" + stateBuyAll + ")";

		SpannableStringBuilder s = SpanBuilderText.change(this,
				R.color.white, change, Typeface.NORMAL, 27, 2, 0);
		buyTv.setText(s);

		// Forces stateBuy to true when some item is unticked and to false when all are. With 3
		// items and 2 ticked the flag becomes true, so a select-all click would tick all three.
		if (stateBuyAll < list.size()) {
			if (!stateBuy) {
				stateBuy = stateBuy ? false : true;
			}

			allBuyIv.setSelected(stateBuy);
		} else {
			if (stateBuy) {
				stateBuy = stateBuy ? false : true;
			}

			allBuyIv.setSelected(stateBuy);
		}

		priceTv.setText("合计：￥" + buySum);

		// Reset so the next call does not add to this total; onClick later parses the count back
		// out of buyTv rather than reading these fields.
		buySum = 0;
		stateBuyAll = 0;
	}

	// 计算编辑结算商品数量
	public void editSum() {
		// Counts the items ticked in edit mode and sets stateEdit and its icon the same way buySum
		// does for stateBuy; no price is computed here.
		for (int i = 0; i < list.size(); i++) {
			Good good = list.get(i);
			if (good.getStateEdit()) {
				stateEditAll++;
			}
		}

		if (stateEditAll < list.size()) {
			if (!stateEdit) {
				stateEdit = stateEdit ? false : true;
			}

			allEditIv.setSelected(stateEdit);
		} else {
			if (stateEdit) {
				stateEdit = stateEdit ? false : true;
			}

			allEditIv.setSelected(stateEdit);
		}

		stateEditAll = 0;
	}

	// 从Shoppingadapter中获得购买结算数量、总价格和编辑结算数量
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			// An "edit" extra of 0, or no extra at all, means a buy tick changed; any other value
			// means an edit tick changed.
			int editornot = intent.getIntExtra("edit", 0);
			if (editornot == 0) {
				buySum();
			} else {
				editSum();
			}

		}
	};

	// 收到广播时重新计算购买结算总价格
	BroadcastReceiver broadcastReceiver2 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			buySum();
		}
	};

	private void initViews() {
		lv = (ListView) findViewById(R.id.shoppingcart_lv);
		lv.setEmptyView(findViewById(R.id.empty));
		emptyRl = (RelativeLayout) findViewById(R.id.empty);

		allBuyIv = (ImageView) findViewById(R.id.shoppingcart_buy_all_iv);
		allEditIv = (ImageView) findViewById(R.id.shoppingcart_edit_all_iv);
		allBuyLl = (LinearLayout) findViewById(R.id.shoppingcart_buy_all_ll);
		allEditRl = (RelativeLayout) findViewById(R.id.shoppingcart_edit_all_rl);

		priceTv = (TextView) findViewById(R.id.shoppingcart_buy_price_tv);
		buyTv = (TextView) findViewById(R.id.shoppingcart_buy_sum_tv);

		tv = (TextView) findViewById(R.id.tv_titlebar_right);
		buyRl = (RelativeLayout) findViewById(R.id.shoppingcart_buy_rl);
		editLl = (LinearLayout) findViewById(R.id.shoppingcart_edit_ll);

		collectTv = (TextView) findViewById(R.id.shoppingcart_edit_attention);
		deleteTv = (TextView) findViewById(R.id.shoppingcart_edit_delete_tv);
	}

	private void setOnClicks() {
		allBuyLl.setOnClickListener(this);
		allEditRl.setOnClickListener(this);

		buyTv.setOnClickListener(this);
		tv.setOnClickListener(this);
		collectTv.setOnClickListener(this);
		deleteTv.setOnClickListener(this);

		// 购物车页面商品item监听，跳转到商品详情页
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent jumpToDetail = new Intent(ProductsCartActivity.this,
						ProductsDetailActivity.class);
				jumpToDetail.putExtra("type", "cart");
				// Opens the detail page for the tapped item, tagged with type "cart".
				jumpToDetail.putExtra("goodid", list.get(position).getGoodid());
				startActivity(jumpToDetail);
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 购物车页面全选
		case R.id.shoppingcart_buy_all_ll:
			// Before the cart has loaded there is no adapter, so the click is ignored.
			if (sAdapter == null) return;
			stateBuy = !stateBuy;
			allBuyIv.setSelected(stateBuy);

			// Each item gets the opposite of the new flag, so a flag of false ticks every item.
			// buySum then recounts and sets the flag and icon again from the items.
			for (int i = 0; i < list.size(); i++) {
				Good good = list.get(i);
				good.setStateBuy(!stateBuy);
			}

			buySum();
			sAdapter.notifyDataSetChanged();

			break;
		// 购物车页面结算进入订单页
		case R.id.shoppingcart_buy_sum_tv:
			// Takes the count out of the label written by buySum. Dropping the first 3 characters
			// and the closing parenthesis from "结算(2)" leaves "2".
			int buyCount = Integer.valueOf(buyTv.getText().toString()
					.substring(3, buyTv.getText().toString().length() - 1));// 获得结算商品数量

			if (buyCount <= 0) {
				toastUtil.showToast("您还未选择商品！");
			} else {
				// Checkout needs a signed-in user; otherwise the login page opens instead.
				if (u.checkUser()) {
					getYunfei();
				} else {
					Intent i = new Intent(this, LoginActivity.class);
					startActivity(i);
				}
			}

			break;
		case R.id.shoppingcart_edit_all_rl:
			stateEdit = !stateEdit;
			allEditIv.setSelected(stateEdit);

			// Same inverted scheme as select-all for buying, applied to the edit ticks.
			for (int i = 0; i < list.size(); i++) {
				Good good = list.get(i);
				good.setStateEdit(!stateEdit);

			}

			editSum();
			sAdapter.notifyDataSetChanged();

			break;
		case R.id.shoppingcart_edit_attention:

			deleteNum = "";
			// Builds a string such as "5,9," from the cart ids of ticked items; it stays empty
			// when nothing is ticked.
			for (int i = 0; i < list.size(); i++) {
				Good good = list.get(i);
				if (good.getStateEdit()) {
					deleteNum += good.getCartid() + ",";
				}
			}

			if (deleteNum == null || deleteNum.equals("")
					|| deleteNum.length() <= 0) {
				toastUtil.showToast("您还未选择商品！");
			} else {
				if (u.checkUser()) {
					// Drops the trailing comma, so "5,9," becomes "5,9".
					String sendDeleteNum = deleteNum.substring(0,
							deleteNum.length() - 1);
					addFavorites(sendDeleteNum);
				} else {
					Intent i = new Intent(this, LoginActivity.class);
					startActivity(i);
				}
			}
			break;
		case R.id.shoppingcart_edit_delete_tv:

			deleteNum = "";
			// Same id collection as the favorites branch, sent to the delete request instead.
			for (int i = 0; i < list.size(); i++) {
				Good good = list.get(i);
				if (good.getStateEdit()) {
					deleteNum += good.getCartid() + ",";
				}
			}

			if (deleteNum == null || deleteNum.equals("")
					|| deleteNum.length() <= 0) {
				toastUtil.showToast("您还未选择商品！");
			} else {
				if (u.checkUser()) {
					String sendDeleteNum = deleteNum.substring(0,
							deleteNum.length() - 1);
					deleteCart(sendDeleteNum);
				} else {
					Intent i = new Intent(this, LoginActivity.class);
					startActivity(i);
				}
			}
			break;
		case R.id.tv_titlebar_right:
			// With no items, the empty layout is shown and both bottom bars are hidden instead of
			// switching mode.
			if (list.size() == 0 || list == null) {
				emptyRl.setVisibility(View.VISIBLE);
				buyRl.setVisibility(View.GONE);
				editLl.setVisibility(View.GONE);
			} else {
				edit_b_e = PreferenceUtils.getPrefInt(this, "edit", 0);

				// Switches between buy mode (0: button "编辑", buy bar shown) and edit mode (1:
				// button "完成", edit bar shown), and stores the new mode in the "edit" preference.
				if (edit_b_e == 0) {
					tv.setText("完成");
					buyRl.setVisibility(View.GONE);
					editLl.setVisibility(View.VISIBLE);

					// 编辑状态：1表示状态为完成
					PreferenceUtils.setPrefInt(this, "edit", 1);

					edit_b_e = PreferenceUtils.getPrefInt(this, "edit",
							0);
				} else {
					tv.setText("编辑");
					buyRl.setVisibility(View.VISIBLE);
					editLl.setVisibility(View.GONE);

					// 编辑状态：0表示状态为编辑
					PreferenceUtils.setPrefInt(this, "edit", 0);
					edit_b_e = PreferenceUtils.getPrefInt(this, "edit",
							0);
				}
				// Redraws the rows after the mode change.
				sAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Fetches the shipping fee. The branch runs only when "success" reads as the string "true". It
	 * then opens the order page with the ticked items, their cart ids, the total and the fee, and
	 * finishes this activity. Any exception while reading the response leaves the page unchanged.
	 */
	private void getYunfei() {
		String yunfeiUrl = Constants.SHOPPINGCART_YUNFEI_URL;
		Log.i("test", "shoppingCartYunfeiUrl==" + yunfeiUrl);

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				StringUtil.preUrl(yunfeiUrl), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							Log.i("test", "JSONObject==" + response);
							if (Boolean.valueOf(response.getString("success"))) {
								// The fee arrives as a string in "msg" and must parse as an
								// integer.
								yunfei = Integer.valueOf(response
										.getString("msg"));
								list2 = new ArrayList<Good>();
								for (int i = 0; i < list.size(); i++) {
									Good good = list.get(i);
									if (good.getStateBuy()) {
										buyNum += good.getCartid() + ",";
										list2.add(good);
									}
								}

								Intent jumpToOrder = new Intent(
										ProductsCartActivity.this,
										ShoppingOrderActivity.class);
								// 购物车页进入
								jumpToOrder.putExtra("type", "buy");
								// The total is read back from priceTv: dropping the first 4
								// characters from "合计：￥28.0" leaves 28.0.
								jumpToOrder.putExtra("buySum", Double
										.valueOf(priceTv.getText().toString()
												.substring(
														4,
														priceTv.getText()
																.toString()
																.length())));
								// Drops the trailing comma from the collected cart ids, as in the
								// delete and favorites branches.
								jumpToOrder.putExtra("buyNum", buyNum
										.substring(0, buyNum.length() - 1));
								jumpToOrder.putExtra("list", (Serializable) list2);
								jumpToOrder.putExtra("yunfei", yunfei);
								startActivity(jumpToOrder);
								finish();
							}
						} catch (Exception e) {

						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						if (arg0 != null)
							toastUtil.showToast("运费获取失败,请查看网络是否畅通！");
						progress.dismiss();
					}

				});
		jsonObjectRequest.setTag(this);
		VolleyUtil.getQueue(this).add(jsonObjectRequest);
	}

	// 收藏接口
	private void addFavorites(String sendDeleteNum) {
		// Sends the comma-joined cart ids together with the user id. On success the local list is
		// replaced and the cart is loaded again, so the page shows the server's current cart.
		String addFavoritesUrl = Constants.SHOPPINGCART_ADDFAVORITES_URL + "&userid="
				+ userid + "&cartids=" + sendDeleteNum;
		Log.i("test", "shoppingCartAddFavoritesUrl==" + addFavoritesUrl);

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				StringUtil.preUrl(addFavoritesUrl), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							Log.i("test", "JSONObject==" + response);
							if (Boolean.valueOf(response.getString("success"))) {
								toastUtil.showToast("收藏成功！");
								// A fresh list is needed because initShoppingCart appends to list
								// rather than replacing it.
								list = new ArrayList<Good>();
								getShoppingCart();
							}
						} catch (Exception e) {

						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						if (arg0 != null)
							toastUtil.showToast("收藏失败,请查看网络是否畅通！");
					}

				});
		jsonObjectRequest.setTag(this);
		VolleyUtil.getQueue(this).add(jsonObjectRequest);
	}

	// 删除接口
	private void deleteCart(String sendDeleteNum) {
		// This URL carries only the cart ids, not the user id. A successful response reloads the
		// cart the same way as the favorites request.
		String deleteCartUrl = Constants.SHOPPINGCART_DELETE_URL + "&cartids="
				+ sendDeleteNum;
		Log.i("test", "shoppingCartDeleteUrl==" + deleteCartUrl);

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				StringUtil.preUrl(deleteCartUrl), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							Log.i("test", "JSONObject==" + response);
							if (Boolean.valueOf(response.getString("success"))) {
								toastUtil.showToast("移除成功！");
								list = new ArrayList<Good>();
								getShoppingCart();
							}
						} catch (Exception e) {

						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						if (arg0 != null)
							toastUtil.showToast("购物车移除失败,请查看网络是否畅通！");
					}

				});
		jsonObjectRequest.setTag(this);
		VolleyUtil.getQueue(this).add(jsonObjectRequest);
	}

	private void getShoppingCart() {
		progress.show();
		// Builds and queues the list request on a new thread that prepares its own Looper. The
		// progress dialog shown here is dismissed by the list request's callbacks.
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				initShoppingCart();
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();

	}

	private void initShoppingCart() {
		String getShoppingCarListUrl = Constants.SHOPPINGCART_LIST_URL + "&userid="
				+ userid;
		Log.i("test", "shoppingCarListUrl==" + getShoppingCarListUrl);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				StringUtil.preUrl(getShoppingCarListUrl), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The TypeToken keeps the generic MsgList<Good> type so that Gson builds
						// Good items.
						Type type = new TypeToken<MsgList<Good>>() {
						}.getType();

						Log.i("test", "shoppingCarListJSONObject=="
								+ response);

						// 空购物车列表
						List<Good> list2 = new ArrayList<Good>();

						Gson gson = new Gson();
						MsgList<Good> msgList = gson.fromJson(
								response.toString(), type);
						// 购物车列表展示
						try {
							if (msgList.isSuccess()) {
								for (Good good : msgList.getItems()) {
									// Every loaded item starts unticked in both modes.
									good.setStateBuy(false);
									good.setStateEdit(false);
									list.add(good);
								}

								sAdapter = new ShoppingAdapter(
										ProductsCartActivity.this, list, 0);
								lv.setAdapter(sAdapter);
								sAdapter.notifyDataSetChanged();
							} else {
								sAdapter = new ShoppingAdapter(
										ProductsCartActivity.this, list2, 0);
								lv.setAdapter(sAdapter);
								sAdapter.notifyDataSetChanged();
							}

							// An empty cart shows the empty layout and hides both bottom bars.
							if (list.size() == 0 || list == null) {
								emptyRl.setVisibility(View.VISIBLE);
								buyRl.setVisibility(View.GONE);
								editLl.setVisibility(View.GONE);
							} else {
								edit_b_e = PreferenceUtils.getPrefInt(
										ProductsCartActivity.this,
										"edit", 0);

								if (edit_b_e == 0) {
									tv.setText("编辑");
									buyRl.setVisibility(View.VISIBLE);
									editLl.setVisibility(View.GONE);
								} else {
									tv.setText("完成");
									buyRl.setVisibility(View.GONE);
									editLl.setVisibility(View.VISIBLE);
								}

								// Both select-all icons start selected with their flags true,
								// which under the inverted scheme means not everything is ticked.
								allBuyIv.setSelected(true);
								allEditIv.setSelected(true);
								stateBuy = true;
								stateEdit = true;

								// stateBuyAll and buySum are 0 here, so the footer starts at
								// "结算(0)" and "合计：￥0.0".
								String change = "结算(" + stateBuyAll + ")";

								SpannableStringBuilder s = SpanBuilderText
										.change(ProductsCartActivity.this,
												R.color.white,
												change, 0, 27, 2, 0);
								buyTv.setText(s);
								// 购物车页面默认值为0
								priceTv.setText("合计：￥" + buySum);

								buySum = 0;
								stateBuyAll = 0;
							}

							progress.dismiss();
						} catch (Exception e) {

						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						if (arg0 != null)
							toastUtil.showToast("商品列表获取失败,请查看网络是否畅通！");
						progress.dismiss();
					}

				});
		jsonObjectRequest.setTag(this);
		VolleyUtil.getQueue(this).add(jsonObjectRequest);
	}

	/**
	 * 初始化
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Stores buy mode (0) before the mode is read back below, so each return to this page
		// starts in buy mode.
		PreferenceUtils.setPrefInt(this, "edit", 0);
		TitleBarStyle.setStyle(this, View.GONE, "购物车", "编辑");

		edit_b_e = PreferenceUtils.getPrefInt(this, "edit", 0);

		if (edit_b_e == 0) {
			tv.setText("编辑");
			buyRl.setVisibility(View.VISIBLE);
			editLl.setVisibility(View.GONE);
		} else {
			tv.setText("完成");
			buyRl.setVisibility(View.GONE);
			editLl.setVisibility(View.VISIBLE);
		}

		allBuyIv.setSelected(true);
		allEditIv.setSelected(true);

		String change = "结算(" + stateBuyAll + ")";
		SpannableStringBuilder s = SpanBuilderText.change(this,
				R.color.white, change, Typeface.NORMAL, 27, 2, 0);
		buyTv.setText(s);
		// 购物车页面默认值为0
		priceTv.setText("合计：￥" + buySum);
		buySum = 0;
		stateBuyAll = 0;
		// The list is replaced and fetched again each time the page comes back to the front.
		list = new ArrayList<Good>();
		getShoppingCart();
	}
}
