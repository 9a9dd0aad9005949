/*
 * Shows one product's detail screen. It reads a product ID and a mode string ("integral", "cart"
 * or anything else) from the launching Intent, then fetches the product detail and its first
 * comments with two Volley JSON requests and fills the views from the Gson results. The mode
 * string picks the request URLs, which rows are hidden, whether favouriting is allowed and which
 * cart screen opens after adding. The quantity counter and the favourite toggle keep their state
 * in the fields count and collectIv's selected flag, which the click handler and refresh() read
 * and write. Every request is tagged with the activity so onDestroy can cancel those still
 * pending.
 */
package com.velralio.unitgroup.products.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.util.Constants;
import com.velralio.unitgroup.activity.LoginActivity;
import com.velralio.unitgroup.entity.Comments;
import com.velralio.unitgroup.entity.Good;
import com.velralio.unitgroup.entity.GoodDetail;
import com.velralio.unitgroup.entity.PhotoUrl;
import com.velralio.unitgroup.entity.pub.Msg;
import com.velralio.unitgroup.entity.pub.MsgList;
import com.velralio.unitgroup.home.activity.IntegralCartActivity;
import com.velralio.unitgroup.products.adapter.CommentsAdapter;
import com.velralio.unitgroup.util.PreferenceUtils;
import com.velralio.unitgroup.util.SpanBuilderText;
import com.velralio.unitgroup.util.StringUtil;
import com.velralio.unitgroup.util.ToastUtil;
import com.velralio.unitgroup.util.ToolImage;
import com.velralio.unitgroup.util.UserUtil;
import com.velralio.unitgroup.util.VolleyUtil;
import com.velralio.unitgroup.view.ImageCycleView;
import com.velralio.unitgroup.view.MyProgressDialog;
import com.velralio.unitgroup.view.TimeTextView;
import com.velralio.unitgroup.view.TitleBarStyle;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 商品详情页面
 */
public class ProductsDetailActivity extends Activity implements View.OnClickListener {
	private ImageCycleView imageCycleView;// 轮播图
	private TimeTextView limitedTv;// 限时购买时间
	private TextView comentsTv;// 查看全部评价按钮
	private RelativeLayout parameterRl;// 商品参数
	private RelativeLayout shoppingRl;// 加入购物车
	private ListView lv;// 评论
	private LinearLayout buy;// 购买商品
	private ImageView collectIv;// 收藏按钮
	private Button increaseBtn;// 添加商品数量
	private Button subtractBtn;// 减少商品数量
	private TextView nameTv;// 商品名称
	private TextView priceSumTv;// 商品总价
	private TextView integralTv;// 积分兑换
	private TextView costTv;// 商品消耗，包含积分
	private TextView oldPriceTv;// 原价
	private TextView stockTv;// 库存
	private TextView numTv;// 商品数量

	// 评论信息
	private TextView percentTv; //评论百分比
	private TextView commentsSumTv;// 评论人数
	private RelativeLayout commentsRl;//全部评论
	private View commentsLine;//商品评论分割线

	// 用户信息
	private int userid;

	private TextView saleTv;// 销量
	private TextView favoriteTv;// 收藏人数

	// 获取type，判断是普通商品还是积分商品
	private String type;
	private LinearLayout limitedLl;// 限时购买时间

	private RelativeLayout numRl;// 商品个数
	private View line;// 分割线

	private List<GoodDetail> list = new ArrayList<GoodDetail>();
	/**
	 * Filled by initAdv from the product's picture URLs; the same list feeds the carousel and is
	 * passed whole to AdvPhotoActivity when any image is tapped.
	 */
	private ArrayList<String> advImageUrl = new ArrayList<String>();
	/**
	 * Stays null until a detail response parses with success, which is why the quantity buttons
	 * check it before calling refresh().
	 */
	private GoodDetail goodDetail;
	private int goodid;// 商品ID
	private Good good;// 商品Bean对象
    private List<Comments> commentsList = new ArrayList<Comments>();
	private CommentsAdapter cAdapter;
	/**
	 * Starts at 1 and never drops below 1, because the subtract case only decrements when above 1;
	 * sent as goodnumber by addCart.
	 */
	private int count = 1;// 商品数量,初始值为1
	private ProgressDialog progress;
	// 工具
	private ToastUtil toastUtil;
	private ImageLoader imageLoader;
	private UserUtil u;

	/**
	 * 轮播图监听事件
	 */
	private ImageCycleView.ImageCycleViewListener advCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
		@Override
		public void onImageClick(int position, View imageView) {
			// The tapped position is not passed on, so the photo screen receives only the full URL
			// list.
			Intent intent = new Intent(ProductsDetailActivity.this, AdvPhotoActivity.class);
			intent.putExtra("imageUrlList", advImageUrl);
			startActivity(intent);
		}

		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			// The same default drawable is given for all three image arguments.
			imageLoader.displayImage(imageURL, imageView, ToolImage.getFadeOptions(R.drawable.ic_default_big, R.drawable.ic_default_big, R.drawable.ic_default_big));// 显示图片
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so these two
		// calls cannot swap.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_product_detail);
		toastUtil = new ToastUtil(this);
		progress = new MyProgressDialog(this);
		imageLoader = ToolImage.initImageLoader(this);
		u = new UserUtil(this);
		// This user ID is used only in the detail URL; favorite() and addCart() read the "userId"
		// preference instead.
		userid = u.getUser().getUserid();

		// The Intent must carry a "type" extra, since it is dereferenced with equals here and in
		// later methods; a missing extra throws NullPointerException.
		type = getIntent().getStringExtra("type");
		if (type.equals("integral")) {
			TitleBarStyle.setStyle(ProductsDetailActivity.this, View.VISIBLE, "积分商品详情", "");
		} else {
			TitleBarStyle.setStyle(ProductsDetailActivity.this, View.VISIBLE, "商品详情", R.drawable.ic_share_xh);
		}
		// 获取传递过来的ID
		goodid = getIntent().getIntExtra("goodid", 0);
		good = (Good) getIntent().getSerializableExtra("good");

		// initViews must run first, because setOnClicks and both response handlers use the view
		// fields it assigns; the two fetches then run in parallel.
		initViews();
		setOnClicks();
		getDatas();
		getComments();
	}

		//分享文字
	public void title_right(View v){
		// Opens the system share chooser with a fixed plain-text subject and body; nothing about
		// the current product is included.
		Intent intent=new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
		intent.putExtra(Intent.EXTRA_TEXT, "I have successfully share my message through my app");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	// 收藏商品
	private void favorite() {
		String favoriteUrl;
		// Falls back to 0 when the preference was never stored.
		int userid = PreferenceUtils.getPrefInt(ProductsDetailActivity.this, "userId", 0);
		// The icon's selected state decides the request: selected means already a favourite, so
		// the cancel URL is used, otherwise the add URL.
		if (collectIv.isSelected()) {
			favoriteUrl = Constants.USER_FAVORITES_CANCEL_URL + "&goodid=" + goodid + "&userid=" + userid;
		} else {
			favoriteUrl = Constants.GOOD_COLLECT_URL + "&goodid=" + goodid + "&userid=" + userid;
		}
		favoriteUrl = StringUtil.preUrl(favoriteUrl);
		JsonObjectRequest request = new JsonObjectRequest(favoriteUrl, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				try {
					Log.i("test", "JSONObject==" + jsonObject);
					// Only a "success" string that Boolean.valueOf reads as true flips the icon;
					// any other value, or a missing key caught below, leaves it unchanged with no
					// message.
					if (Boolean.valueOf(jsonObject.getString("success"))) {
						// Flips the state that chose the URL, so a success on the cancel URL
						// deselects and a success on the add URL selects.
						if (collectIv.isSelected()) {
							collectIv.setSelected(false);
							toastUtil.showToast("取消收藏！");
						} else {
							collectIv.setSelected(true);
							toastUtil.showToast("收藏成功！");
						}
					}
				} catch (Exception e) {

				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				if (volleyError != null) {
					// The error text is picked by the still unchanged selection state, matching
					// the action that failed.
					if (collectIv.isSelected()) {
						toastUtil.showToast("商品取消失败,请查看网络是否畅通！");
					} else {
						toastUtil.showToast("商品收藏失败,请查看网络是否畅通！");
					}
				}
			}
		});
		// Tagging with the activity lets onDestroy cancel this request.
		request.setTag(this);
		VolleyUtil.getQueue(this).add(request);
	}

	private void initViews() {
		imageCycleView = (ImageCycleView) findViewById(R.id.adv_cycle_view);
		limitedLl = (LinearLayout) findViewById(R.id.product_detail_limited_ll);
		limitedTv = (TimeTextView) findViewById(R.id.product_detail_limited_tv);
		numRl = (RelativeLayout) findViewById(R.id.product_detail_num_rl);
		line = (View) findViewById(R.id.product_detail_num_line);
		comentsTv = (TextView) findViewById(R.id.product_detail_comments_all_tv);
		parameterRl = (RelativeLayout) findViewById(R.id.product_detail_parameter_rl);
		shoppingRl = (RelativeLayout) findViewById(R.id.product_detail_shopping_rl);
		lv = (ListView) findViewById(R.id.product_detail_comments_lv);
		buy = (LinearLayout) findViewById(R.id.product_detail_buy_ll);
		priceSumTv = (TextView) findViewById(R.id.product_detail_price_sum_tv);
		integralTv = (TextView) findViewById(R.id.product_detail_integral_tv);
		collectIv = (ImageView) findViewById(R.id.product_detail_collect_iv);
		saleTv = (TextView) findViewById(R.id.product_detail_sale_tv);
		favoriteTv = (TextView) findViewById(R.id.product_detail_favorite_tv);
		increaseBtn = (Button) findViewById(R.id.product_detail_num_increase_btn);
		subtractBtn = (Button) findViewById(R.id.product_detail_num_subtract_btn);
		numTv = (TextView) findViewById(R.id.product_detail_num_tv);
		nameTv = (TextView) findViewById(R.id.product_detail_name_tv);
		costTv = (TextView) findViewById(R.id.product_detail_cost_tv);
		oldPriceTv = (TextView) findViewById(R.id.product_detail_old_price_tv);
		stockTv = (TextView) findViewById(R.id.product_detail_stock_tv);

		percentTv = (TextView) findViewById(R.id.product_detail_comments_percent_tv);
		commentsSumTv = (TextView) findViewById(R.id.product_detail_comments_sum_tv);
		commentsLine = (View) findViewById(R.id.product_detail_comments_all_line);
		commentsRl = (RelativeLayout) findViewById(R.id.product_detail_comments_all_rl);



		// 积分ll的出现
		if (type.equals("integral")) {
			// In integral mode the buy row is hidden and the points button takes its place, which
			// also calls addCart; in cart mode the quantity row, its divider, the buy row and the
			// points button are all hidden; any other mode keeps the layout defaults.
			buy.setVisibility(View.GONE);
			integralTv.setVisibility(View.VISIBLE);
		} else if (type.equals("cart")) {
			numRl.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
			buy.setVisibility(View.GONE);
			integralTv.setVisibility(View.GONE);
		}
		// Strikes through the original price text.
		oldPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
	}

	private void setOnClicks() {
		comentsTv.setOnClickListener(this);
		parameterRl.setOnClickListener(this);
		shoppingRl.setOnClickListener(this);
		integralTv.setOnClickListener(this);
		collectIv.setOnClickListener(this);
		increaseBtn.setOnClickListener(this);
		subtractBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.product_detail_collect_iv:
			// 积分商品不能收藏
			if (!type.equals("integral")) {
				// Without a logged-in user the login screen opens instead of sending a request.
				if (u.checkUser()) {
					favorite();
				}else{
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
				}
			}
			break;
		case R.id.product_detail_shopping_rl:
			addCart();
			break;
		case R.id.product_detail_integral_tv:
			addCart();
			break;
		case R.id.product_detail_num_subtract_btn:
			// Both quantity buttons do nothing until the detail has loaded, because refresh()
			// multiplies the loaded unit price.
			if (goodDetail == null) return;
			if (count > 1) {
				count--;
			}
			refresh();
			break;
		case R.id.product_detail_num_increase_btn:
			if (goodDetail == null) return;
			count++;
			refresh();
			break;
		// 商品参数
		case R.id.product_detail_parameter_rl:
			Intent intent = new Intent(this, ProductsParameterActivity.class);
			intent.putExtra("type", type);
			intent.putExtra("goodid", goodid);
			startActivity(intent);
			break;
		case R.id.product_detail_comments_all_tv:
			Intent intent1 = new Intent(this, ProductsCommentsActivity.class);
			// The comments screen's title depends on the mode; both modes pass the same type and
			// goodid extras.
			if (type.equals("integral")) {
				intent1.putExtra("title", "积分商品评价");
			}else{
				intent1.putExtra("title", "商品评价");
			}
			intent1.putExtra("type", type);
			intent1.putExtra("goodid", goodid);
			startActivity(intent1);
			break;

		default:
			break;
		}
	}

	/**
	 * 加入购物车
	 */
	private void addCart() {

		String cartAddUrl = "";
		// Same preference lookup as favorite(), defaulting to 0.
		int userid = PreferenceUtils.getPrefInt(ProductsDetailActivity.this, "userId", 0);
		// 添加积分商品
		if (type.equals("integral")) {
			// The current count is sent as the quantity, so the amount chosen with the plus and
			// minus buttons is what gets added.
			cartAddUrl = Constants.INTEGRALCART_ADD_URL + "&userid=" + userid + "&goodid=" + goodid + "&goodnumber=" + count;
			Log.i("test", "integralCartAddUrl==" + cartAddUrl);
		} else {
			cartAddUrl = Constants.SHOPPINGCART_ADD_URL + "&userid=" + userid + "&goodid=" + goodid + "&goodnumber=" + count;
			Log.i("test", "shoppingCartAddUrl==" + cartAddUrl);
		}
		cartAddUrl = StringUtil.preUrl(cartAddUrl);
		JsonObjectRequest request = new JsonObjectRequest(cartAddUrl, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				try {
					Log.i("test", "JSONObject==" + jsonObject);
					// On success the user is taken straight to the cart that matches the mode;
					// otherwise the server's "msg" field is shown as a toast.
					if (Boolean.valueOf(jsonObject.getString("success"))) {
						toastUtil.showToast("加入购物车成功！");
						// 跳转到对应的购物车
						Intent intent;
						if (type.equals("integral")) {
							intent = new Intent(getApplicationContext(), IntegralCartActivity.class);
						} else {
							intent = new Intent(getApplicationContext(), ProductsCartActivity.class);
						}
						startActivity(intent);
					} else {
						Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {

				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				if (volleyError != null) {
					toastUtil.showToast("加入购物车失败,请查看网络是否畅通！");
				}
			}
		});
		request.setTag(this);
		VolleyUtil.getQueue(this).add(request);
	}

	/**
	 * 刷新商品数量和总价
	 */
	public void refresh() {
		// Disables the minus button at count 1 and enables it from 2, matching the floor kept in
		// onClick.
		if (count < 2) {
			subtractBtn.setClickable(false);
		} else {
				subtractBtn.setClickable(true);
		}
		// 改变商品数量和实际花费数量
		numTv.setText(count + "");
		// Total is unit price times count; for example a unit price of 20 with count 3 displays a
		// total of 60. The unit price is used in every mode.
		priceSumTv.setText("价格：￥" + goodDetail.getGoodprice() * count);
	}

	/**
	 * 获取商品详情
	 */
	private void getDatas() {
        // getDatas and getComments both show this one dialog, so whichever response handler runs
        // first hides it.
        progress.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A Looper is prepared on the worker thread and quitSafely is requested before
				// loop(), so loop() returns after messages already due and the thread ends.
				Looper.prepare();
				initDatas();
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	private void initDatas() {
		String goodDetailUrl = "";
		// The integral detail URL carries only goodid; the normal one also passes the user ID.
		if (type.equals("integral")) {
			goodDetailUrl = Constants.INTEGRAL_DETAIL_URL + "&goodid=" + goodid;
		} else {
			goodDetailUrl = Constants.GOOD_DETAIL_URL + "&goodid=" + goodid + "&userid=" + userid;
		}
		Log.i("test", "goodDetailUrl==" + goodDetailUrl);
		goodDetailUrl = StringUtil.preUrl(goodDetailUrl);
		JsonObjectRequest request = new JsonObjectRequest(goodDetailUrl, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				// 手动解析数据
				Type goodDetailType = new TypeToken<Msg<GoodDetail>>() {
				}.getType();
				Log.i("test", "goodDetailJSONObject==" + jsonObject);
				Gson gson = new Gson();
				try {
					// Parses the whole response into a Msg wrapper whose items field holds a
					// single GoodDetail.
					Msg<GoodDetail> msg = gson.fromJson(jsonObject.toString(), goodDetailType);
					// When success is false nothing on screen changes, but the dialog below is
					// still dismissed.
					if (msg.isSuccess()) {
						goodDetail = msg.getItems();
						list.add(goodDetail);
						initAdv();

						nameTv.setText(goodDetail.getGoodname());// 商品名称
						// 商品金额
						if (type.equals("integral")) {
							// Integral products show a points cost and hide the favourite count;
							// other products show price, initial total and favourite count.
							costTv.setText("积分：" + goodDetail.getGoodintegral()); // 积分名字
							// 收藏人数
							favoriteTv.setVisibility(View.GONE);
						} else {
							costTv.setText("￥" + goodDetail.getGoodprice()); // 商品金额
							priceSumTv.setText("价格：￥" + goodDetail.getGoodprice());
							// The span arguments 0 and 3 match the length of the label "收藏："; the
							// good-rating line below uses 0 and 4 for the four-character label
							// "好评度：".
							SpannableStringBuilder style = SpanBuilderText.change(ProductsDetailActivity.this, R.color.deep_orange, "收藏：" + goodDetail.getFavoritecount() + "人", Typeface.NORMAL, 0, 3, 0);
							favoriteTv.setText(style);
							favoriteTv.setVisibility(View.VISIBLE);
						}
						oldPriceTv.setText("原价：" + goodDetail.getOriginalprice() + "元 "); // 原价名字
						stockTv.setText("库存：" + goodDetail.getStock()); // 库存
						// 销量
						SpannableStringBuilder style = SpanBuilderText.change(ProductsDetailActivity.this, R.color.deep_orange, "销量：" + goodDetail.getSalecount() + "件", Typeface.NORMAL, 0, 3, 0);
						SpannableStringBuilder style1 = SpanBuilderText.change(ProductsDetailActivity.this, R.color.deep_orange, "好评度：" + goodDetail.getHaoping() + "%", Typeface.NORMAL, 0, 4, 0);
						saleTv.setText(style);
						percentTv.setText(style1);
						commentsSumTv.setText(goodDetail.getZongping() + "人评论");

						// The "all comments" row and its divider show only when the total comment
						// count is above zero.
						if (goodDetail.getZongping()>0){
							commentsLine.setVisibility(View.VISIBLE);
							commentsRl.setVisibility(View.VISIBLE);
						}else{
							commentsLine.setVisibility(View.GONE);
							commentsRl.setVisibility(View.GONE);
						}

						// 收藏判断
						if (goodDetail.getIsfavorite().equals("是")) { // 如果收藏为“是”则变成选中状态
							collectIv.setSelected(true);
						} else {
							collectIv.setSelected(false);
						}
						// 限时抢购设置
						if (goodDetail.getIslimitbuy().equals("是")) {
							limitedLl.setVisibility(View.VISIBLE);
							// effecttime must hold at least four colon-separated parts; for
							// example "1:02:03:04" gives "1", "02", "03" and "04" to setTime.
							// Fewer parts throw and end in the failure toast.
							limitedTv.setTime(goodDetail.getEffecttime().split(":")[0], goodDetail.getEffecttime().split(":")[1], goodDetail.getEffecttime().split(":")[2], goodDetail.getEffecttime().split(":")[3]);
						} else {
							limitedLl.setVisibility(View.GONE);
						}
					}
                    progress.dismiss();
				} catch (Exception e) {
					// Any parse or view error after the response lands here and is reported with
					// the same network message as a request error.
					progress.dismiss();
					toastUtil.showToast("商品详情获取失败,请查看网络是否畅通！");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				if (volleyError != null) {
					toastUtil.showToast("商品详情获取失败,请查看网络是否畅通！");
				}
                progress.dismiss();
			}
		});
		request.setTag(this);
		VolleyUtil.getQueue(this).add(request);
	}


	/**
	 * 评论获取
	 */
	private void getComments() {
        progress.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				initComments();
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	private void initComments() {
		String commentsUrl = "";
		if (type.equals("integral")) {
			// Requests only rows 1 through 3, so at most the first few comments appear on this
			// screen.
			commentsUrl = Constants.INTEGRAL_COMMENTS_URL + "&goodid=" + goodid + "&type=&startRow=1&endRow=3";
			Log.i("test", "integralCommentsUrl==" + commentsUrl);
		} else {
			commentsUrl = Constants.GOOD_COMMENTS_URL + "&goodid=" + goodid + "&type=&startRow=1&endRow=3";
			Log.i("test", "goodCommentsUrl==" + commentsUrl);
		}
		commentsUrl = StringUtil.preUrl(commentsUrl);
		JsonObjectRequest request = new JsonObjectRequest(commentsUrl, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				// 手动解析数据
				Type type = new TypeToken<MsgList<Comments>>() {
				}.getType();
				Log.i("test", "goodCommentsJSONObject==" + jsonObject);
				Gson gson = new Gson();
				try {
					// The local Type named type shadows the mode field inside this callback.
					MsgList<Comments> msgList = gson.fromJson(jsonObject.toString(), type);
					if (msgList.isSuccess()) {
						// Each success replaces the list and builds a fresh adapter rather than
						// updating the old one.
						commentsList = msgList.getItems();

						cAdapter = new CommentsAdapter(ProductsDetailActivity.this, commentsList, "商品");
						lv.setAdapter(cAdapter);
						cAdapter.notifyDataSetChanged();
					}
                    progress.dismiss();
				} catch (Exception e) {
					// Parse failures here close the dialog without any message.
					progress.dismiss();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				if (volleyError != null) {
					toastUtil.showToast("商品评价获取失败,请查看网络是否畅通！");
				}
                progress.dismiss();
			}
		});
		request.setTag(this);
		VolleyUtil.getQueue(this).add(request);
	}

	private void initAdv() {
		// A null picture list throws in the caller's try block and ends in the failure toast.
		for (PhotoUrl purl : goodDetail.getGoodpic()) {
			advImageUrl.add(purl.getUrl());
		}
		imageCycleView.setImageResources(advImageUrl, advCycleViewListener);
		imageCycleView.setBroadcastTimeIntevel(10000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels every request tagged with this activity, so their callbacks do not run against a
		// destroyed screen.
		VolleyUtil.getQueue(this).cancelAll(this);
	}

}
