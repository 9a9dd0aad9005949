/*
 * Shows one entertainment venue's details and a short comment preview, looked up by the id in the
 * launching intent. onCreate reads the title and id, binds the views, and then starts two
 * independent JSON requests, each queued from a short-lived background thread. The detail response
 * fills the header, vouchers and rating summary, and it stores the venue for the dial action. The
 * comments response fills the preview list. Both requests share one progress dialog, and either
 * response handler can dismiss it.
 */
package com.velralio.unitgroup.entertainment.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.util.Constants;
import com.velralio.unitgroup.entertainment.adapter.VoucherAdapter;
import com.velralio.unitgroup.entity.Comments;
import com.velralio.unitgroup.entity.Entertainment;
import com.velralio.unitgroup.entity.Voucher;
import com.velralio.unitgroup.entity.pub.Msg;
import com.velralio.unitgroup.entity.pub.MsgList;
import com.velralio.unitgroup.products.activity.ProductsCommentsActivity;
import com.velralio.unitgroup.products.adapter.CommentsAdapter;
import com.velralio.unitgroup.util.StringUtil;
import com.velralio.unitgroup.util.ToastUtil;
import com.velralio.unitgroup.util.ToolImage;
import com.velralio.unitgroup.util.VolleyUtil;
import com.velralio.unitgroup.view.MyProgressDialog;
import com.velralio.unitgroup.view.TitleBarStyle;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/*
 * 娱乐详情
 */
public class EntertainmentDetailActivity extends Activity implements View.OnClickListener{
	private ImageView iv;
	private TextView nameTv,starTv,addressTv,voucherTv,percentTv,numTv;
	private RatingBar starRb;
	private RelativeLayout addressRl,comentsRl;
	private LinearLayout telLl;
	private ListView voucherLv,commentsLv;
	/**
	 * Replaced by the list from the detail response; the initial empty list only holds until then.
	 */
	private List<Voucher> voucherList = new ArrayList<Voucher>();
	private List<Comments> commentsList = new ArrayList<Comments>();
	private String title;
	/**
	 * Sent to both endpoints and to the full comments screen.
	 */
	private int entertainmentid;
	private VoucherAdapter vAdapter;
	private CommentsAdapter cAdapter;
	/**
	 * Null until a successful detail response arrives; the dial branch reads the phone number from
	 * it.
	 */
	private Entertainment entertainment;
	/**
	 * One Gson instance parses both responses.
	 */
	private Gson gson = new Gson();
	private ImageLoader imageLoader;
	private ProgressDialog progress;
	private ToastUtil toastUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A window feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_entertainment_detail);
		
		title = getIntent().getStringExtra("title");
		TitleBarStyle.setStyle(EntertainmentDetailActivity.this,View.VISIBLE,title,"");
		// Falls back to 0 when the intent has no id, so both requests then ask for id 0.
		entertainmentid = getIntent().getIntExtra("entertainmentid", 0);
		progress = new MyProgressDialog(EntertainmentDetailActivity.this);
		imageLoader = ToolImage.initImageLoader(EntertainmentDetailActivity.this);
		toastUtil = new ToastUtil(EntertainmentDetailActivity.this);
		// Views must be bound before listeners are attached and before any response handler writes
		// to them.
		initViews();
		setOnClicks();
		// The two fetches are independent, so their responses may arrive in either order.
		getEntertainmentDetail();
		getComments();
	}
	
	public void title_right(View v){
		
	}

	
	private void initViews(){
		iv = (ImageView) findViewById(R.id.entertainment_detail_iv);
		nameTv = (TextView) findViewById(R.id.entertainment_detail_name_tv);
		starRb = (RatingBar) findViewById(R.id.entertainment_detail_stars_rb);
		starTv = (TextView) findViewById(R.id.entertainment_detail_stars_tv);
		addressTv = (TextView) findViewById(R.id.entertainment_detail_address_tv);
		addressRl = (RelativeLayout) findViewById(R.id.entertainment_detail_address_rl);
		voucherTv = (TextView) findViewById(R.id.entertainment_detail_vouchers_num_tv);
		voucherLv = (ListView) findViewById(R.id.entertainment_detail_vouchers_lv);
		comentsRl = (RelativeLayout) findViewById(R.id.entertainment_detail_comments_rl);
		percentTv = (TextView) findViewById(R.id.entertainment_detail_comments_percent_tv);
		numTv = (TextView) findViewById(R.id.entertainment_detail_comments_num_tv);
		commentsLv = (ListView) findViewById(R.id.entertainment_detail_comments_lv);
		telLl = (LinearLayout) findViewById(R.id.entertainment_detail_tel_ll);
	}
	
	private void setOnClicks(){
		iv.setOnClickListener(this);
		addressRl.setOnClickListener(this);
		comentsRl.setOnClickListener(this);
		telLl.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.entertainment_detail_tel_ll:
			// ACTION_DIAL only opens the dialer with the number filled in. The number comes from
			// the detail response; until it has arrived the tap does nothing.
			if (entertainment == null) return;
			Uri uri = Uri.parse("tel:" + entertainment.getTel()); 
			Intent phoneIntent = new Intent(Intent.ACTION_DIAL, uri); 
			startActivity(phoneIntent); 
			break;

		case R.id.entertainment_detail_comments_rl:
			// Passes this venue's id under the key goodid, together with the type entertainment.
			Intent commentsIntent = new Intent(EntertainmentDetailActivity.this,ProductsCommentsActivity.class);
			commentsIntent.putExtra("title", "娱乐评价");
			commentsIntent.putExtra("type", "entertainment");
			commentsIntent.putExtra("goodid", entertainmentid);
			startActivity(commentsIntent);
			break;
		default:
			break;
		}
		
	}
	
	// 获取娱乐详情
	private void getEntertainmentDetail(){
		// The dialog is shared with getComments, so whichever handler runs first dismisses it.
		progress.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// 设置该线程为消息循环
				Looper.prepare();
				// Looper.prepare gives this thread a message queue; this call only builds the
				// request and adds it to the Volley queue.
				initEntertainmentDetail();
				// Calling quitSafely before loop makes loop handle only messages already due and
				// then return, so the thread ends instead of blocking forever.
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}
	
	// 初始化娱乐详情
	private void initEntertainmentDetail(){
		// For id 12 this appends &entertainmentid=12; the leading & assumes the base URL already
		// carries a query string.
		String url = Constants.ENTERTAINMENT_DETAIL_URL + "&entertainmentid=" + entertainmentid;
		Log.i("test", "entertainmentDetailUrl==" + url);
		JsonObjectRequest objectRequest = new JsonObjectRequest(StringUtil.preUrl(url), null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// The TypeToken keeps the generic argument, so Gson builds an Entertainment inside
				// Msg rather than a raw map.
				Type entertainmentType = new TypeToken<Msg<Entertainment>>(){}.getType();
				Log.i("test", "entertainmentDetailJSONObject==" + response);
				Msg<Entertainment> msg = gson.fromJson(response.toString(), entertainmentType);
				try {
					// On an unsuccessful reply the views keep their layout defaults and only the
					// dialog is closed.
					if(msg.isSuccess()){
						entertainment = msg.getItems();
						imageLoader.displayImage(entertainment.getPic(), iv, ToolImage.getFadeOptions(R.drawable.ic_default_big, R.drawable.ic_default_big, R.drawable.ic_default_big));
						nameTv.setText(entertainment.getEntertainmentname());
						// The same rank feeds both the stars and the text, e.g. a rank of 4 fills
						// four stars and shows 4.
						starRb.setRating(entertainment.getRank());
						starTv.setText(entertainment.getRank()+"");
						addressTv.setText(entertainment.getAddress());
						
						voucherList = entertainment.getVoucher();
						// The voucher heading shows only for a non-null, non-empty list, yet the
						// adapter below is still created for an empty or null one.
						if(voucherList!=null && voucherList.size()>0){
							voucherTv.setVisibility(View.VISIBLE);
						}else{
							voucherTv.setVisibility(View.GONE);
						}
						vAdapter = new VoucherAdapter(EntertainmentDetailActivity.this,voucherList,entertainment);
						voucherLv.setAdapter(vAdapter);
						vAdapter.notifyDataSetChanged();
						
						// For example, haoping 95 displays 95%, and zongping 120 displays 120人评论.
						percentTv.setText(entertainment.getHaoping()+"%");
						numTv.setText(entertainment.getZongping()+"人评论");
						
					}
					progress.dismiss();
				} catch (Exception e) {
				}
				
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// The toast is shown only for a non-null error, but the dialog is dismissed in
				// every case.
				if(error != null){
					toastUtil.showToast("娱乐详情获取失败,请查看网络是否畅通！");
				}
				progress.dismiss();
			}
		});
		// Tagging with this activity lets a single cancelAll(tag) on the queue cancel both
		// requests together.
		objectRequest.setTag(this);
		VolleyUtil.getQueue(this).add(objectRequest);
	}
	
	// 获取娱乐评价
	private void getComments(){
		progress.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// 设置该线程为消息循环
				Looper.prepare();
				// Same short-lived looper thread as in getEntertainmentDetail; it only enqueues
				// the comments request.
				initComments();
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}
	
	// 初始化娱乐评价
	private void initComments(){
		// Requests rows 1 to 3 with an empty type value, so only a short preview is shown here.
		String url = Constants.ENTERTAINMENT_COMMENTS_URL + "&entertainmentid=" + entertainmentid + "&type=&startRow=1&endRow=3";
		Log.i("test", "entertainmentCommentsUrl==" + url);
		JsonObjectRequest objectRequest = new JsonObjectRequest(StringUtil.preUrl(url), null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Type entertainmentCommentsType = new TypeToken<MsgList<Comments>>(){}.getType();
				Log.i("test", "entertainmentCommentsJSONObject==" + response);
				// Gson fills a MsgList whose items are Comments objects.
				MsgList<Comments> objectList = gson.fromJson(response.toString(), entertainmentCommentsType);
				try {
					if(objectList.isSuccess()){
						commentsList = objectList.getItems();
						// A new adapter is built on each successful response rather than updating
						// the previous one.
						cAdapter = new CommentsAdapter(EntertainmentDetailActivity.this,commentsList,"商品");
						commentsLv.setAdapter(cAdapter);
						cAdapter.notifyDataSetChanged();
					}
					// Closes the shared dialog even if the detail request is still pending.
					progress.dismiss();
				} catch (Exception e) {
				}
				
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if(error != null){
					toastUtil.showToast("娱乐评价获取失败,请查看网络是否畅通！");
				}
				progress.dismiss();
			}
		});
		// Shares the tag with the detail request, so both can be cancelled together.
		objectRequest.setTag(this);
		VolleyUtil.getQueue(this).add(objectRequest);
	}
	
}
