/*
 * Shows a product's comments in a swipe-to-refresh list, with radio buttons that filter by rating
 * and a separate count request that writes totals onto those buttons. onCreate reads title, type
 * and goodid from the intent, sets up the views, starts the count fetch on a helper thread and
 * loads the first list. The type extra picks which URL family both fetches use. The shared order
 * field adds the rating filter to the list URL. Each filter click builds a new data source and
 * refreshes the same adapter.
 */
package com.velralio.unitgroup.products.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.util.Constants;
import com.velralio.unitgroup.entity.Comments;
import com.velralio.unitgroup.entity.CommentsCount;
import com.velralio.unitgroup.entity.pub.MsgList;
import com.velralio.unitgroup.products.adapter.CommentsAdapter;
import com.velralio.unitgroup.util.DataSource;
import com.velralio.unitgroup.util.StringUtil;
import com.velralio.unitgroup.util.VolleyUtil;
import com.velralio.unitgroup.view.MyProgressDialog;
import com.velralio.unitgroup.view.TitleBarStyle;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCSwipeRefreshHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ProductsCommentsActivity extends Activity implements View.OnClickListener{
	
	private ListView lv;
	private SwipeRefreshLayout swipeRefreshLayout;
	private MVCHelper<List<Comments>> listViewHelper;
	private DataSource<Comments> dataSource;
	private List<Comments> list = new ArrayList<Comments>();
	private CommentsAdapter cAdapter;
	private CommentsCount commentsCount;
	private String title,type;
	/**
	 * Holds whichever id the type needs: goods, hotel or entertainment. It is 0 when the intent
	 * lacks the extra.
	 */
	private int goodid;
	private ProgressDialog progress;
	private RadioButton allRb,goodRb,mediumRb,badRb;
	/**
	 * An empty value means all ratings. onClick sets it before each reload, and the URLs send it
	 * as the type query parameter.
	 */
	private String order = ""; //order=haoping/zhongping/chaping
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_product_comments);
		
		title = getIntent().getStringExtra("title");
		type = getIntent().getStringExtra("type");
		goodid = getIntent().getIntExtra("goodid", 0);
		TitleBarStyle.setStyle(this, View.VISIBLE, title,null);
		
		initViews();
		setOnClicks();
		// initViews must run first, because getCount uses the progress dialog and the radio
		// buttons, and getDatas uses the helper and the adapter.
		getCount();
		getDatas(0);
	}
	
	private void initViews(){
		progress = new MyProgressDialog(this);
		lv = (ListView) findViewById(R.id.product_comments_lv);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.product_comments_swipeRefreshLayout);
		listViewHelper = new MVCSwipeRefreshHelper<List<Comments>>(swipeRefreshLayout);
		cAdapter = new CommentsAdapter(this);
		allRb = (RadioButton) findViewById(R.id.product_comments_all_rb);
		goodRb = (RadioButton) findViewById(R.id.product_comments_good_rb);
		mediumRb = (RadioButton) findViewById(R.id.product_comments_medium_rb);
		badRb = (RadioButton) findViewById(R.id.product_comments_bad_rb);
	}
	
	private void setOnClicks(){
		allRb.setOnClickListener(this);
		goodRb.setOnClickListener(this);
		mediumRb.setOnClickListener(this);
		badRb.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each button sets order and then reloads in mode 1. For example, tapping the good button
		// makes the goods list URL end in "&type=haoping&goodid=" plus the id.
		switch (v.getId()) {
		case R.id.product_comments_all_rb:
			order = "";
			getDatas(1);
			break;
		case R.id.product_comments_good_rb:
			order = "haoping";
			getDatas(1);
			break;
		case R.id.product_comments_medium_rb:
			order = "zhongping";
			getDatas(1);
			break;
		case R.id.product_comments_bad_rb:
			order = "chaping";
			getDatas(1);
			break;
		default:
			break;
		}
		
	}
	
	private void getCount() {
		// Dismissed only in the response or error listener below, once the count request finishes.
		progress.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Looper.prepare must come before Looper.loop on this new thread; the looper quits
				// once the request is queued, so loop() returns and the thread ends.
				Looper.prepare();
				initDatas();
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}
	
	private void initDatas() {
		// The goods count URL leaves out order. The integral, hotel and entertainment count URLs
		// include it, but order is still "" here because this runs only from onCreate.
		final String integralCommentsCountUrl = Constants.INTEGRAL_COMMENTS_COUNT_URL + "&type="+order+"&goodid="+goodid;
		final String goodCommentsCountUrl = Constants.GOOD_COMMENTS_COUNT_URL + "&goodid="+goodid;
        String countUrl = "";
        // Any type other than the three named ones falls back to the goods count URL.
        if (type.equals("integral")) {
            countUrl = integralCommentsCountUrl;
            Log.i("test","integralCommentsCountUrl=="+integralCommentsCountUrl);
		}else if (type.equals("hotel")) {
            countUrl = Constants.HOTEL_COMMENTS_COUNT_URL + "&type="+order+"&hotelid="+goodid;
            Log.i("test","hotelCommentsCountUrl=="+countUrl);
        } else if (type.equals("entertainment")) {
			countUrl = Constants.ENTERTAINMENT_COMMENTS_COUNT_URL + "&type="+order+"&entertainmentid="+goodid;
			Log.i("test","entertainmentCommentsCountUrl=="+countUrl);
		} else {
			countUrl = goodCommentsCountUrl;
			Log.i("test","goodCommentsCountUrl=="+countUrl);
		}
		JsonObjectRequest mVolleyRequest = new JsonObjectRequest(StringUtil.preUrl(countUrl), null,new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Type type = new TypeToken<CommentsCount>() {}.getType();
				try {
					Log.i("test","JSONObject=="+response);
					Gson gson = new Gson();
					// success is read as a string, and Boolean.valueOf treats only "true" (any
					// letter case) as true. Any other value leaves the button labels unchanged but
					// still dismisses the dialog.
					if (Boolean.valueOf(response.getString("success"))) {
						String result = response.getString("items");
						Log.i("test","result=="+result);
						commentsCount = gson.fromJson(result,type);
						// Each label is the rating word plus its count in brackets. For example, a
						// haoping count of 12 gives "好评(12)".
						goodRb.setText("好评("+commentsCount.getHaoping()+")");
						mediumRb.setText("中评("+commentsCount.getZhongping()+")");
						badRb.setText("差评("+commentsCount.getChaping()+")");
					}
					progress.dismiss();
				} catch (Exception e) {
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (error != null) {
					Toast.makeText(getApplicationContext(),"商品详情获取失败,请查看网络是否畅通！", Toast.LENGTH_SHORT).show();
				}
				progress.dismiss();
			}
		});
		// The tag marks every request from this activity in the shared queue, so they can be found
		// by this tag.
		mVolleyRequest.setTag(this);
		VolleyUtil.getQueue(this).add(mVolleyRequest);
	}
	
	private void getDatas(int mode) {
		Type typeToken = new TypeToken<MsgList<Comments>>(){}.getType();
		final String integralCommentsUrl = Constants.INTEGRAL_COMMENTS_URL + "&type="+order+"&goodid="+goodid;
		final String goodCommentsUrl = Constants.GOOD_COMMENTS_URL + "&type="+order+"&goodid="+goodid;
		String commentUrl = "";
        if (type.equals("integral")) {
			commentUrl = integralCommentsUrl;
		}else if(type.equals("hotel")) {
            commentUrl = Constants.HOTEL_COMMENTS_URL + "&type=" + order + "&hotelid=" + goodid;
		} else if(type.equals("entertainment")){
			commentUrl = Constants.ENTERTAINMENT_COMMENTS_URL + "&type=" + order + "&entertainmentid=" + goodid;
		}else{
            commentUrl = goodCommentsUrl;
        }
		// A new source is built on each call, so the helper pages through the URL for the current
		// type and filter.
		dataSource = new DataSource<Comments>(this, typeToken, commentUrl);
		listViewHelper.setDataSource(dataSource);
		// Mode 0 is the first load and attaches the adapter. Filter reloads first clear the
		// existing rows with an empty list, so comments from the previous filter do not stay on
		// screen while the new ones arrive.
		if(mode == 0){			
			listViewHelper.setAdapter(cAdapter);
		}else{
			cAdapter.notifyDataChanged(new ArrayList<Comments>(), true);
		}
		listViewHelper.refresh();
		// list points at the adapter's own data after the refresh starts.
		list = cAdapter.getData();
	}
}
