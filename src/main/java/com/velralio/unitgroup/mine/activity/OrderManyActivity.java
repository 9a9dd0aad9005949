/*
 * Lets the user rate and review every good in an order, with optional photos, and posts one
 * comment per good. The order and title come from the Intent. OrderManyAdapter shows the goods and
 * holds each good's star, text and picked files, and PhotoUtil returns pictures through
 * onCaptureImage into the adapter. On submit, the click listener checks that every good has text.
 * Each good is then either commented on at once or has its photos uploaded first with
 * AsyncHttpClient, with the returned image URLs gathered in pic until all of that good's files are
 * done. The star, content and pic arrays are indexed like the order's goods list and are shared
 * between these callbacks.
 */
package com.velralio.unitgroup.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.util.Constants;
import com.velralio.unitgroup.entity.CommentsUrl;
import com.velralio.unitgroup.entity.Good;
import com.velralio.unitgroup.entity.Order;
import com.velralio.unitgroup.entity.pub.Msg;
import com.velralio.unitgroup.mine.adapter.OrderManyAdapter;
import com.velralio.unitgroup.util.PhotoUtil;
import com.velralio.unitgroup.util.StringUtil;
import com.velralio.unitgroup.util.ToastUtil;
import com.velralio.unitgroup.util.VolleyUtil;
import com.velralio.unitgroup.view.MyProgressDialog;
import com.velralio.unitgroup.view.TitleBarStyle;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 订单内多件商品的评价
 * 
 */
public class OrderManyActivity extends Activity implements PhotoUtil.CaptureImageAction {
	private String title;
	private ListView lv;
	private Button postBtn;
	private Order order;
	private OrderManyAdapter oAdapter;

	/**
	 * Public and static, so onActivityResult hands results to whichever PhotoUtil was last
	 * assigned here.
	 */
	public static PhotoUtil mPhotoUtils;
	private ToastUtil toastUtil;
	private MyProgressDialog progress;

	/**
	 * star, content and pic hold one slot per good, at the same index as order.getGooditems().
	 * They are filled on each submit and read later by postPic and postContent.
	 */
	private int[] star;

	private String[] content;

	private String[] pic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.activity_mine_order_many);

		// 获取上一页传来的标题和订单信息类
		title = getIntent().getStringExtra("title");
		TitleBarStyle.setStyle(OrderManyActivity.this, View.VISIBLE, title, null);// 初始化title栏

		// Must be non-null with its goods list set, because initViews and the submit handler read
		// it without checks.
		order = (Order) getIntent().getSerializableExtra("order");

		// This activity is the capture callback, so chosen images come back through
		// onCaptureImage.
		mPhotoUtils = new PhotoUtil(OrderManyActivity.this, this, null);
		
		progress = new MyProgressDialog(OrderManyActivity.this);
		
		toastUtil = new ToastUtil(this);

		initViews();

	}

	private void initViews() {
		postBtn = (Button) findViewById(R.id.mine_order_many_ok_btn);

		lv = (ListView) findViewById(R.id.mine_order_many_lv);
		oAdapter = new OrderManyAdapter(OrderManyActivity.this, order
				.getGooditems());
		lv.setAdapter(oAdapter);

		postBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progress.show();
				
				// 取出评价，有空的则提示并返回
				int s = 0;
				// The arrays are rebuilt on every press, so a second press starts from fresh
				// values.
				star = new int[order.getGooditems().size()];
				content = new String[order.getGooditems().size()];

				for (int i = 0; i < order.getGooditems().size(); i++) {
					// 每件商品的评分和内容由适配器存入商品，不在屏幕上的行也有
					Good good = oAdapter.getList().get(i);

					// 赋值
					star[i] = good.getStar();
					// Stops at the first good with no text. For example, with three goods where
					// the second is empty, the toast names "第2件", the dialog closes and nothing is
					// posted.
					if (good.getContent() == null
							|| good.getContent().equals("")
							|| good.getContent().length() == 0) {
						toastUtil.showToast("第" + (i + 1) + "件商品评价内容不能为空！");
						progress.dismiss();
						return;
					}
					content[i] = good.getContent();
					s++;
				}

				// 如果评价全部填写
				if (s == order.getGooditems().size()) {
					pic = new String[order.getGooditems().size()];
					for (int i = 0; i < order.getGooditems().size(); i++) {
						// Each slot starts empty so that postPic can append "url," pieces to it.
						pic[i] = "";
						// 判断有没有照片
						if (oAdapter.getList().get(i).getFile() == null
								|| oAdapter.getList().get(i).getFile().size() == 0) {
							// Goods without photos are commented on right away with an empty
							// picture list.
							postComments(i, "");
						} else {
							Log.i("test", "=======" + oAdapter.getList().get(i).getFile().size());
							for (int j = 0; j < OrderManyAdapter.list.get(i)
									.getFile().size(); j++) {
								// Starts one upload per file. Each upload's callback appends its
								// URL to pic[i].
								postPic(i, OrderManyAdapter.list.get(i).getFile().get(j));
							}
						}
					}

				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded to the shared PhotoUtil.
		mPhotoUtils.onActivityResult(requestCode, resultCode, data);
	}

	/*******************************************************************************
	 * photoutils实现接口
	 ****************************************************************************/
	public interface CaptureImageAction2 {
		public void onCaptureImage2(Bitmap bmp);
	}

	CaptureImageAction2 captureImageAction2;

	@Override
	public void onCaptureImage(Bitmap bmp) {
		if (bmp == null) {
			toastUtil.showToast("请选择照片");
		} else {
			// Passes the bitmap to the adapter, which decides which good it belongs to.
			oAdapter.onCaptureImage2(bmp);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void postPic(final int i, final File file) {
		String url = Constants.MORE_URL + "api/appapi.aspx";
		
		RequestParams param = new RequestParams();

		// act and dir are sent as form fields, and the file goes under "photo".
		param.add("act", "uploadimg");
		param.add("dir", "pj");
		

		if (!file.exists()) {
			System.out.println("文件不存在！");
		} else {
			System.out.println("文件存在！");
		}
		// A FileNotFoundException is only printed, and the request is still sent.
		try {
			param.put("photo", file);// 上传文件用的是put方法，需要注意
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

		AsyncHttpClient httpclient = new AsyncHttpClient();

		httpclient.post(url, param, new AsyncHttpResponseHandler() {

			// 请求成功,返回截取数据成功
			@Override
			public void onSuccess(String content) {
				Log.i("test", content);
				Gson gson = new Gson();
				// 带泛型的Msg，解析返回的图片地址
				Type type = new TypeToken<Msg<CommentsUrl>>() {
				}.getType();

				try {
					Msg<CommentsUrl> msg = gson.fromJson(content, type);

					if (msg.isSuccess()) {
						// URLs accumulate with a trailing comma, for example "a.jpg,b.jpg,".
						pic[i] += msg.getItems().getImageurl() + ",";
						Log.i("test", i+"--"+pic[i]);
						// 如果相等，则表示图片链接都取到=图片总数，可以调用评论接口
						if (pic[i].split(",").length == oAdapter.getList().get(i)
								.getFile().size()) {
							Log.i("test", "上传完成="+pic[i]);
							postComments(i, pic[i].substring(0,pic[i].length() - 1));
						}
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2,
					String arg3) {
				// A failed upload closes the dialog and shows a toast. Uploads already started are
				// not stopped.
				progress.dismiss();
				Toast.makeText(getApplicationContext(), "图片上传失败，请查看网络连接！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 开始提交评论
	 */
	private void postComments(final int i, final String pic) {
		// Uses the same thread pattern as the order detail screen: prepare a looper, queue the
		// request, then quit so the thread ends.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				postContent(i, pic);
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();

	}

	/**
	 * 分开提交评论内容
	 */
	private void postContent(final int i, String pic) {
		// The title picks the points-goods comment URL or the normal one. Only the text is
		// URL-encoded. The star, good id and picture list are inserted unencoded.
		String url = (title.equals("积分商品评价") ? Constants.INTEGRAL_ORDER_COMMENT_URL : Constants.USER_ORDER_COMMENT_URL) + "&orderno=" + order.getOrderno()
				+ "&point=" + star[i] + "&goodid="
				+ order.getGooditems().get(i).getGoodid() + "&commentpic="
				+ pic + "&commentcontent=" + URLEncoder.encode(content[i]);

		Log.i("test", "goodOrderCommentUrl==" + url);
		JsonObjectRequest goodOrderCommentJSONObjectRequest = new JsonObjectRequest(
				StringUtil.preUrl(url), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							Log.i("test", "goodOrderCommentJSONObject=="
									+ response);
							Boolean success = Boolean.valueOf(response
									.getString("success"));
							// 请求获取数据成功
							if (success) {
								toastUtil.showToast("评价成功！");
								OrderManyActivity.this.finish();
							}

							progress.dismiss();
						} catch (Exception e1) {
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						if (arg0 != null) {
							toastUtil.showToast("评价失败,请查看网络是否畅通！");
						}
						// The dialog is closed whether or not an error object was passed.
						progress.dismiss();
					}
				});
		goodOrderCommentJSONObjectRequest.setTag(this);
		VolleyUtil.getQueue(this).add(goodOrderCommentJSONObjectRequest);
	}

}
