/*
 * Shows the user's points cart and lets them pick goods to check out or to delete, switching
 * between a buy bar and an edit bar. Every onResume forces buy mode, empties the list and reloads
 * the cart from the server, and the response handler rebuilds the adapter and the totals. The
 * "edit" preference is the shared mode flag: the title button writes it, and both the broadcast
 * receiver and onResume read it. buySum and editSum turn the per-good selection flags into the
 * checkout count, the point total and the state of the select-all icons. Checkout later reads that
 * count and total back out of the text that buySum wrote.
 */
package com.velralio.unitgroup.home.activity;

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
import com.velralio.unitgroup.products.activity.ProductsDetailActivity;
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

/**
 * 积分购物车
 */
public class IntegralCartActivity extends Activity implements View.OnClickListener {

	private LinearLayout buyLl;
	private RelativeLayout editRl;
	private ImageView allEditIv;// 全选图片
	private ImageView allBuyIv;// 全选图片
	private TextView priceTv; // 总和
	private TextView buyTv; // 去结算
	private TextView deleteTv; // 删除
	private TextView tv; // title_ringht
	private ListView lv; // 购物车
	private LinearLayout allBuyLl;
	private RelativeLayout allEditLayout;
	private ShoppingAdapter sAdapter;
	/**
	 * Copy of the "edit" preference: 0 means the buy bar is shown and 1 means the edit bar is
	 * shown.
	 */
	private int edit_b_e;
	private List<Good> list,list2;
	/**
	 * True while at least one good is unselected in that mode; the select-all icons show this
	 * value, and a select-all click flips it and gives every good its negation.
	 */
	private Boolean stateBuy = true,stateEdit=true;
	private String deleteNum = "", buyNum = "";
	/**
	 * Scratch accumulator that buySum fills and then sets back to 0, so it must be zero when
	 * buySum starts or the totals would add up twice.
	 */
	private int buySum;
	/**
	 * Counters filled by buySum and editSum and set back to 0 at the end of each call.
	 */
	private int stateBuyAll = 0,stateEditAll = 0;	
	private ProgressDialog progress;
	private ToastUtil toastUtil;
	private int userid;
	private UserUtil u;
	/**
	 * For either action registered in onCreate, recomputes the summary for whichever mode the
	 * "edit" preference currently holds.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() { 

		// 当broadcast被onreceive到时
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			edit_b_e = PreferenceUtils.getPrefInt(getApplicationContext(), "edit", 0);
			if(edit_b_e == 0){
				buySum();
			}else{
				editSum();
			}
		}

	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call
		// must stay first.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_integralcart);
		TitleBarStyle.setStyle(IntegralCartActivity.this, View.GONE, "积分购物车", "编辑");
		progress = new MyProgressDialog(this);
		toastUtil = new ToastUtil(this);
		u = new UserUtil(this);
		// Read once here and put into every list and delete URL.
		userid = u.getUser().getUserid();
		
		initViews();
		setOnClicks();

		IntentFilter filter = new IntentFilter("ShoppingAdapter");
		filter.addAction("ShoppingAdapter2");
		// Registered on the application context, so onDestroy must unregister on that same
		// context.
		getApplicationContext().registerReceiver(broadcastReceiver, filter);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		getApplicationContext().unregisterReceiver(broadcastReceiver);
		// Cancels every request tagged with this activity, which matches the setTag(this) calls in
		// deleteCart and initIntegralCart.
		VolleyUtil.getQueue(this).cancelAll(this);
	}
	// 购买时总和值
	public void buySum(){
		for (int i = 0; i < list.size(); i++) {
			Good good = list.get(i);
			if (good.getStateBuy()) {
				buySum += good.getGoodintegral()*good.getGoodnumber();
				stateBuyAll++;
			}
		}
		SpannableStringBuilder spanBuilder = SpanBuilderText.change(this, R.color.white, "去结算(" + stateBuyAll + ")", Typeface.NORMAL, 27, 3, 0);
		buyTv.setText(spanBuilder);
		// With fewer than all goods marked, stateBuy becomes true; with all marked it becomes
		// false. An empty list counts as all marked (0 == 0), so the result is false.
		if (stateBuyAll < list.size()) {
			if (!stateBuy) {
				stateBuy = !stateBuy;
			}
			allBuyIv.setSelected(stateBuy);
		} else {
			if (stateBuy) {
				stateBuy = stateBuy ? false : true;
			}
			allBuyIv.setSelected(stateBuy);
		}

		// onClick parses this exact text back into a number, so its prefix and suffix must not
		// change.
		priceTv.setText("合计："+buySum+"积分");
		buySum = 0;
		stateBuyAll = 0;
	}
	//编辑时总和值
	public void editSum(){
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
	//初始化布局
	private void initViews() {
		lv = (ListView) findViewById(R.id.integralcart_lv);
		lv.setEmptyView(this.findViewById(R.id.empty));
		allBuyIv = (ImageView) findViewById(R.id.integralcart_buy_all_iv);
		allEditIv = (ImageView) findViewById(R.id.integralcart_edit_all_iv);
		allBuyLl = (LinearLayout) findViewById(R.id.integralcart_buy_all_ll);
		allEditLayout = (RelativeLayout) findViewById(R.id.integralcart_edit_all_ll);
		priceTv = (TextView) findViewById(R.id.integralcart_buy_price_tv);
		buyTv = (TextView) findViewById(R.id.integralcart_buy_sum_tv);
		// stateBuyAll is still 0 here, so the button starts as "去结算(0)" and checkout sees a count
		// of 0.
		SpannableStringBuilder spanBuilder = SpanBuilderText.change(this, R.color.white, "去结算(" + stateBuyAll + ")", Typeface.NORMAL, 27, 3, 0);
		buyTv.setText(spanBuilder);

		tv = (TextView) findViewById(R.id.tv_titlebar_right);
		buyLl = (LinearLayout) findViewById(R.id.integralcart_buy_ll);
		editRl = (RelativeLayout) findViewById(R.id.integralcart_edit_rl);
		deleteTv = (TextView) findViewById(R.id.integralcart_edit_delete_tv);
		// 0显示购买界面，1显示编辑界面
		edit_b_e = PreferenceUtils.getPrefInt(IntegralCartActivity.this, "edit", 0);
		if (edit_b_e == 0) {
			tv.setText("编辑");
			buyLl.setVisibility(View.VISIBLE);
			editRl.setVisibility(View.GONE);
		} else {
			tv.setText("完成");
			buyLl.setVisibility(View.GONE);
			editRl.setVisibility(View.VISIBLE);
		}
	}
	// 点击事件
	private void setOnClicks() {
		allBuyLl.setOnClickListener(this);
		allEditLayout.setOnClickListener(this);;
		buyTv.setOnClickListener(this);
		tv.setOnClickListener(this);
		deleteTv.setOnClickListener(this);
		
		// Opens the point-goods detail for the tapped row, indexing the same list the adapter
		// displays.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(getApplicationContext(),ProductsDetailActivity.class);
				intent.putExtra("type", "integral");
				intent.putExtra("goodid", list.get(position).getGoodid());
				startActivity(intent);
			}
		});
	}
	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.integralcart_buy_all_ll:
			// The adapter exists only after the first cart response arrives, so select-all does
			// nothing before then.
			if (sAdapter == null) return;
			stateBuy = !stateBuy;
			allBuyIv.setSelected(stateBuy);
			// 设置商品是否被选中
			for (int i = 0; i < list.size(); i++) {
				Good good = list.get(i);
				// Each good gets the negation of the new flag. Flipping stateBuy from true to
				// false therefore marks every good.
				good.setStateBuy(!stateBuy);
			}
			buySum();
			sAdapter.notifyDataSetChanged();
			break;
		case R.id.integralcart_buy_sum_tv:
			// Takes the count out of the button text: "去结算(" is 4 characters and ")" is the last
			// one, so "去结算(3)" gives 3.
			int buynum = Integer.valueOf(buyTv.getText().toString().substring(4,buyTv.getText().toString().length()-1));
			if(buynum>0){
				if(u.checkUser()){
					Intent intent = new Intent(getApplicationContext(), ShoppingOrderActivity.class);
					intent.putExtra("type", "integral");
					// Takes the total out of the price label by dropping the 3-character "合计：" and
					// the 2-character "积分", so "合计：250积分" gives 250.
					intent.putExtra("buySum", Integer.valueOf(priceTv.getText().toString().substring(3,priceTv.getText().toString().length()-2)));
					// The whole list is passed, unmarked goods included, each still carrying its
					// stateBuy flag.
					intent.putExtra("list", (Serializable) list);
					startActivity(intent);
				}else{
					Intent intent = new Intent(this,LoginActivity.class); 
	            	startActivity(intent);
				}
			}else{
				toastUtil.showToast("您还未选择商品！");
			}
			break;
		case R.id.integralcart_edit_all_ll:
			if (sAdapter == null) return;
			stateEdit = !stateEdit;
			allEditIv.setSelected(stateEdit);
			for (int i = 0; i < list.size(); i++) {
				Good good = list.get(i);
				good.setStateEdit(!stateEdit);
			}
			editSum();
			sAdapter.notifyDataSetChanged();
			break;
		case R.id.integralcart_edit_delete_tv:
			deleteNum = "";
			for (int i = 0; i < list.size(); i++) {
				Good good = list.get(i);
				if (good.getStateEdit()) {
					// Builds a comma-joined list of cart ids. Ids 12 and 15 give "12,15,", and the
					// trailing comma is cut before the request, which sends "12,15".
					deleteNum += good.getCartid()+",";
				}
			}
			// deleteNum is set to "" just above, so this test only checks that at least one good
			// was marked.
			if(deleteNum!=null&&!deleteNum.equals("")&&deleteNum.length()>0){
				if(u.checkUser()){
					deleteCart(deleteNum.substring(0, deleteNum.length()-1));
				}else{
					Intent intent = new Intent(this,LoginActivity.class); 
	            	startActivity(intent);
				}
			}else{
				toastUtil.showToast("您还未选择商品！");
			}
			break;
		case R.id.tv_titlebar_right:
			// 点击后切换界面，0显示购买界面，1显示编辑界面
			edit_b_e = PreferenceUtils.getPrefInt(getApplicationContext(), "edit", 0);
			if (edit_b_e == 0) {
				tv.setText("完成");
				buyLl.setVisibility(View.GONE);
				editRl.setVisibility(View.VISIBLE);
				// Writing the preference is what makes later broadcasts recompute the edit-mode
				// summary instead of the buy-mode one.
				PreferenceUtils.setPrefInt(getApplicationContext(), "edit", 1);
				edit_b_e = PreferenceUtils.getPrefInt(getApplicationContext(), "edit", 0);
			} else {
				tv.setText("编辑");
				buyLl.setVisibility(View.VISIBLE);
				editRl.setVisibility(View.GONE);
				PreferenceUtils.setPrefInt(getApplicationContext(), "edit", 0);
				edit_b_e = PreferenceUtils.getPrefInt(getApplicationContext(), "edit", 0);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Sends the comma-joined cart ids and the user id to the delete endpoint. On success it
	 * empties the list and reloads the cart; otherwise it shows the server's message.
	 */
	private void deleteCart(String cartids){
		String deleteUrl = Constants.INTEGRALCART_DELETE_URL + "&cartid="+cartids+"&userid="+userid;
		Log.i("test","integralCartDeleteUrl=="+deleteUrl);
		JsonObjectRequest jr = new JsonObjectRequest(StringUtil.preUrl(deleteUrl),null,new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try{
					Log.i("test","integralCartDeleteJSONObject=="+response);
					// The "success" field is read as a string, and Boolean.valueOf is true only
					// for "true", ignoring case.
					Boolean isSuccess = Boolean.valueOf(response.getString("success"));
					if (isSuccess) {
						toastUtil.showToast("移除成功");
						list = new ArrayList<Good>();
						progress.show();
						getIntegralCart();
					}else{
						toastUtil.showToast(response.getString("msg"));
					}
				}catch(Exception e){
				}
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if(error!=null){
					toastUtil.showToast("移除失败,请查看网络是否畅通！");
				}
			}
		});
		jr.setTag(this);
		VolleyUtil.getQueue(this).add(jr);
	}
	/**
	 * Runs initIntegralCart on a new thread that has a Looper. Calling quitSafely before loop lets
	 * loop return instead of holding the thread forever.
	 */
	private void getIntegralCart() {
		new Thread(new Runnable(){
			@Override
			public void run(){
				Looper.prepare(); //相当一个消息循环
				initIntegralCart();
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}
	
	/**
	 * 商品列表
	 */
	private void initIntegralCart(){
		// Fetches the user's cart and rebuilds the adapter from the result. Both branches then
		// refresh the totals and close the progress dialog.
		String cartlistUrl = Constants.INTEGRALCART_LIST_URL + "&userid="+userid;
		Log.i("test","integralCarListUrl=="+cartlistUrl);
		JsonObjectRequest jr = new JsonObjectRequest(StringUtil.preUrl(cartlistUrl),null,new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Type type = new TypeToken<MsgList<Good>>(){}.getType();
				Log.i("test","integralCarListJSONObject=="+response);
				Gson gson = new Gson();
				MsgList<Good> msg = gson.fromJson(response.toString(), type);
				try{
					if(msg.isSuccess()){
						list = msg.getItems();
						// Clears every flag so a fresh list starts with nothing marked; buySum
						// then shows "去结算(0)" and "合计：0积分".
						for (Good good : list) {
							good.setStateBuy(false);
							good.setStateEdit(false);
						}
						Log.i("test","result22=="+list.size());
						sAdapter = new ShoppingAdapter(IntegralCartActivity.this,list,1);
						lv.setAdapter(sAdapter);
						sAdapter.notifyDataSetChanged();
					}else{
						// On failure the adapter wraps the current list, which onResume and
						// deleteCart set to a new empty list before reloading, so the empty view
						// shows.
						sAdapter = new ShoppingAdapter(IntegralCartActivity.this,list,1);
						lv.setAdapter(sAdapter);
						sAdapter.notifyDataSetChanged();
					}
					buySum();
					progress.dismiss();
				}catch(Exception e){
				}
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if(error!=null){
					toastUtil.showToast("商品列表获取失败,请查看网络是否畅通！");
				}
				progress.dismiss();
			}
		});
		jr.setTag(this);
		VolleyUtil.getQueue(this).add(jr);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Forces buy mode on every resume, including a return from checkout or login.
		PreferenceUtils.setPrefInt(IntegralCartActivity.this, "edit", 0);
		edit_b_e = PreferenceUtils.getPrefInt(IntegralCartActivity.this, "edit", 0);
		if (edit_b_e == 0) {
			tv.setText("编辑");
			buyLl.setVisibility(View.VISIBLE);
			editRl.setVisibility(View.GONE);
		} else {
			tv.setText("完成");
			buyLl.setVisibility(View.GONE);
			editRl.setVisibility(View.VISIBLE);
		}
		allBuyIv.setSelected(true);
		allEditIv.setSelected(true);
		// Starts from an empty list, so the old rows are dropped before the reload finishes.
		list = new ArrayList<Good>();
		progress.show();
		getIntegralCart();	
	}
}
