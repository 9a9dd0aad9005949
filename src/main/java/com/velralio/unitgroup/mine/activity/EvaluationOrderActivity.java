/*
 * Collects a star rating, up to 100 characters of review text and up to three photos, then submits
 * a review for an order whose kind is picked by the "title" extra. Tapping a photo slot records
 * the slot in num and opens a bottom popup to take or pick a picture. PhotoUtil reports the
 * picture through onCaptureImage, which stores the cropped file in that slot of fileList. On
 * submit, filled slots are copied into fileList2 and each photo is uploaded on its own worker
 * thread, with the returned image URLs gathered in pic. Once every photo has a URL, or at once
 * when there are none, the review request is sent, and a successful review broadcasts the list
 * position and closes the screen.
 */
package com.velralio.unitgroup.mine.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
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
import com.velralio.unitgroup.entity.pub.Msg;
import com.velralio.unitgroup.util.PhotoUtil;
import com.velralio.unitgroup.util.PhotoUtil.CaptureImageAction;
import com.velralio.unitgroup.util.PreferenceUtils;
import com.velralio.unitgroup.util.StringUtil;
import com.velralio.unitgroup.util.ToastUtil;
import com.velralio.unitgroup.util.VolleyUtil;
import com.velralio.unitgroup.view.MyProgressDialog;
import com.velralio.unitgroup.view.TitleBarStyle;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 评论
 */
public class EvaluationOrderActivity extends Activity implements
		OnClickListener, CaptureImageAction {
	// 评分星级
	private RatingBar starsRb;
	// 评论内容
	private EditText contentEt;
	// 内容总数
	private TextView sumTv;
	// 照片
	private ImageView iv1, iv2, iv3;
	private Button okBtn;

	private String title;
	private int userid;
	private String username;
	private String orderno;
	private int goodid;
	/**
	 * Position of the order in the caller's list, sent back as the "position" extra of the success
	 * broadcast.
	 */
	private int position;
	private ProgressDialog progress;
	private ToastUtil toastUtil;

	private PhotoUtil mPhotoUtils;
	// 照片
	private List<File> fileList = new ArrayList<File>();
	/**
	 * Filled photo slots copied at submit time; its size is the number of image URLs postPic waits
	 * for before posting the review.
	 */
	private List<File> fileList2 = new ArrayList<File>();
	// 拍照弹窗
	private PopupWindow mPopupWindow;
	private View mPopView;
	private TextView pop_cancel, pop_take, pop_photos;
	private Bitmap bitmap;
	/**
	 * Image URLs returned by the uploads, each followed by a comma, reset to empty on every
	 * submit.
	 */
	private String pic = "";
	/**
	 * One-based photo slot (1 to 3) that the next captured image fills; onCaptureImage writes to
	 * index num - 1.
	 */
	private int num = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 打开扩展功能
		setContentView(R.layout.activity_mine_order_evaluation);

		title = getIntent().getStringExtra("title");
		TitleBarStyle.setStyle(EvaluationOrderActivity.this, View.VISIBLE, title, null);

		userid = PreferenceUtils.getPrefInt(this, "userId", 0);
		username = PreferenceUtils.getPrefString(this, "userName", "");
		orderno = getIntent().getStringExtra("orderno");
		goodid = getIntent().getIntExtra("goodid", 0);
		position = getIntent().getIntExtra("position", 0);
		mPhotoUtils = new PhotoUtil(this, EvaluationOrderActivity.this,
				null);
		progress = new MyProgressDialog(EvaluationOrderActivity.this);
		toastUtil = new ToastUtil(EvaluationOrderActivity.this);

		// Three placeholders with an empty path give fileList fixed indexes 0 to 2, so
		// onCaptureImage can replace a slot by index; the submit filter skips them because their
		// path length is zero.
		fileList.add(new File(""));
		fileList.add(new File(""));
		fileList.add(new File(""));

		initViews();
		initPops();
		setOnClicks();
	}

	private void initViews() {
		starsRb = (RatingBar) findViewById(R.id.evaluation_comment_stars_rb);
		contentEt = (EditText) findViewById(R.id.evaluation_comment_content_et);
		contentEt.addTextChangedListener(textWatcher);
		sumTv = (TextView) findViewById(R.id.evaluation_comment_content_sum_tv);
		iv1 = (ImageView) findViewById(R.id.evaluation_comment_iv1);
		iv2 = (ImageView) findViewById(R.id.evaluation_comment_iv2);
		iv3 = (ImageView) findViewById(R.id.evaluation_comment_iv3);
		okBtn = (Button) findViewById(R.id.evaluation_comment_ok_btn);
	}

	private void initPops() {
		// 拍照弹窗
		mPopView = LayoutInflater.from(EvaluationOrderActivity.this).inflate(
				R.layout.layout_user_pop_photo, null);
		mPopupWindow = new PopupWindow(mPopView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);

		pop_cancel = (TextView) mPopView.findViewById(R.id.photo_pop_cancel);
		pop_take = (TextView) mPopView.findViewById(R.id.photo_pop_take);
		pop_photos = (TextView) mPopView.findViewById(R.id.photo_pop_photos);

		pop_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		pop_take.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				mPhotoUtils.takePhoto();
			}
		});

		pop_photos.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				mPhotoUtils.selectPhoto();
			}
		});
	}

	private void setOnClicks() {
		iv1.setOnClickListener(this);
		iv2.setOnClickListener(this);
		iv3.setOnClickListener(this);
		okBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.evaluation_comment_iv1:
			num = 1;
			popShowAtLocation();
			break;
		case R.id.evaluation_comment_iv2:
			num = 2;
			popShowAtLocation();
			break;
		case R.id.evaluation_comment_iv3:
			num = 3;
			popShowAtLocation();
			break;
		case R.id.evaluation_comment_ok_btn:
			if (contentEt.getText().toString().equals("")
					|| contentEt.getText().toString() == null
					|| contentEt.getText().toString().length() <= 0) {
				toastUtil.showToast("评价内容不能为空！");
			} else {
				// 重新提交时从头收集照片和图片地址
				fileList2.clear();
				pic = "";
				// Keeps only slots holding a real path; for example, photos in slots 1 and 3 give
				// fileList2 two files, so two uploads start and the review waits for two URLs.
				for (int i = 0; i < fileList.size(); i++) {
					if (!fileList.get(i).equals("")
							&& fileList.get(i).toString().length() > 0
							&& fileList.get(i) != null) {
						fileList2.add(fileList.get(i));
					}
				}
				// 没有照片时直接提交评价
				if (fileList2.isEmpty()) {
					postComments("");
				}
				for (int i = 0; i < fileList2.size(); i++) {
					postCommentPic(i);
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 图片裁剪
		mPhotoUtils.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 对弹出框设置状态的改变
	 */
	public void popShowAtLocation() {
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#70000000")));// 设置背景色
		mPopupWindow.showAtLocation(mPopView, Gravity.BOTTOM, 0, 0);// 对弹出框设置位置
		mPopupWindow.setAnimationStyle(R.style.pop_anim);// 设置弹窗的动画效果
		mPopupWindow.setOutsideTouchable(true);// 点击外部可关闭
		mPopupWindow.setFocusable(true);// 设置可获取焦点
		mPopupWindow.update();// 刷新窗体
		mPopupWindow.showAsDropDown(mPopView);// 显示效果
	}

	private void postComments(final String pic) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The thread gets its own Looper; quitSafely runs before loop, so loop only drains
				// messages already due and then returns, letting the thread end.
				Looper.prepare();
				postContent(pic);
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	private void postContent(String pic) {
		String url;
		// The title extra picks the endpoint and the id parameter name: goods and points reviews
		// send goodid, hotel reviews hotelid, entertainment reviews entertainmentid; any title
		// other than the three matched ones falls to the points endpoint.
		if (title.equals("商品评价")) {
			// The star rating is truncated to a whole number, so 3.5 stars is sent as 3; pic is
			// appended as given, either a comma-separated URL list or empty.
			url = Constants.USER_ORDER_COMMENT_URL + "&orderno="
					+ orderno
					+ "&point="
					+ (int) starsRb.getRating()
					+ "&goodid="
					+ goodid + "&commentpic=" + pic + "&commentcontent=" + URLEncoder.encode(contentEt.getText().toString());
			Log.i("test","goodOrderCommentUrl=="+url);
		} else if (title.equals("酒店评价")) {
			url = Constants.USER_HOTEL_ORDER_COMMENT_URL + "&orderno="
					+ orderno
					+ "&userid="
					+ userid
					+ "&username="
					+ username
					+ "&point="
					+ (int) starsRb.getRating()
					+ "&hotelid="
					+ goodid
					+ "&commentpic=" + pic + "&commentcontent=" + URLEncoder.encode(contentEt.getText().toString());
			Log.i("test","hotelOrderCommentUrl=="+url);
		} else if (title.equals("娱乐评价")) {
			url = Constants.USER_ENTERTAINMENt_ORDER_COMMENT_URL + "&orderno="
					+ orderno
					+ "&userid="
					+ userid
					+ "&username="
					+ username
					+ "&point="
					+ (int) starsRb.getRating()
					+ "&entertainmentid="
					+ goodid
					+ "&commentpic=" + pic + "&commentcontent=" + URLEncoder.encode(contentEt.getText().toString());
			Log.i("test","entertainmentOrderCommentUrl=="+url);
		} else {
			// 积分
			url = Constants.INTEGRAL_ORDER_COMMENT_URL + "&orderno="
					+ orderno
					+ "&userid="
					+ userid
					+ "&username="
					+ URLEncoder.encode(username)
					+ "&point="
					+ (int) starsRb.getRating()
					+ "&goodid="
					+ goodid
					+ "&commentpic=" + pic + "&commentcontent=" + URLEncoder.encode(contentEt.getText().toString());
			Log.i("test","integralOrderCommentUrl=="+url);
		}

		JsonObjectRequest request = new JsonObjectRequest(
				StringUtil.preUrl(url), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject arg0) {
						try {
							Log.i("test","goodOrderCommentJSONObject=="+arg0);
							// The "success" field is read as a string and only a value
							// Boolean.valueOf reads as true counts; any other answer just
							// dismisses the progress dialog and the screen stays open.
							if (Boolean.valueOf(arg0.getString("success")) == true) {

								// 发送广播
								Intent intent = new Intent(
										"EvaluationOrderActivity");
								intent.putExtra("position", position);
								sendBroadcast(intent);

								finish();

								toastUtil.showToast("评价成功！");
								finish();
							}

							progress.dismiss();

						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						if (arg0 != null) {
							toastUtil.showToast("评价失败,请查看网络是否畅通！");
						}

						progress.dismiss();
					}
				});

		// Tagging the request with the activity lets the Volley queue cancel it by that tag.
		request.setTag(this);
		VolleyUtil.getQueue(this).add(request);
	}

	private void postCommentPic(final int i) {
		// The dialog is shown once per photo; the upload failure handler or the review response
		// handlers dismiss it.
		progress.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Looper.prepare gives this worker the Looper the upload client posts its
				// callbacks to; loop blocks until onFinish quits it.
				Looper.prepare();
				postPic(i);
				Looper.loop();
			}
		}).start();
	}

	private void postPic(final int i) {
		// Sends the file at fileList index i as the multipart "photo" part with act=uploadimg and
		// dir=pj; a missing file only prints a message, and a FileNotFoundException is printed
		// while the post is still sent.
		String url = Constants.MORE_URL + "api/appapi.aspx";
		RequestParams params = new RequestParams();
		params.add("act", "uploadimg");
		params.add("dir", "pj");

		if (!fileList.get(i).exists()) {
			System.out.println("文件不存在！");
		} else {
			System.out.println("文件存在！");
		}
		try {
			params.put("photo", fileList.get(i));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		AsyncHttpClient httpclient = new AsyncHttpClient();
		httpclient.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				Log.i("test", content);
				Gson gson = new Gson();
				Type type = new TypeToken<Msg<CommentsUrl>>() {
				}.getType();
				try {
					Msg<CommentsUrl> msg = gson.fromJson(content, type);
					Log.i("test",
							String.valueOf(msg.getItems()) + "--" + msg.getMsg());
					if (msg.isSuccess()) {
						// Each successful upload appends its URL and a comma; with two photos,
						// after the second reply pic is "a.jpg,b.jpg,", split gives 2, equal to
						// fileList2.size(), and the review is posted as "a.jpg,b.jpg". URL order
						// follows the order the replies arrive in.
						pic += msg.getItems().getImageurl() + ",";
						Log.i("test", i + "--" + pic);
						if (pic.split(",").length == fileList2.size()) {
							Log.i("test", "上传完成=" + pic);
							postComments(pic.substring(0, pic.length() - 1));
						}
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String content) {
				// A failed upload only dismisses the dialog and shows a toast; pic keeps the URLs
				// already received and the review is not posted.
				progress.dismiss();
				Toast.makeText(getApplicationContext(), "图片上传失败，请查看网络连接！",
						Toast.LENGTH_SHORT).show();
			}

			// The answer is handled on this worker's looper; once it is, the worker ends.
			@Override
			public void onFinish() {
				Looper.myLooper().quitSafely();
			}
		});
	}

	// 照片监听
	@Override
	public void onCaptureImage(Bitmap bmp) {
		bitmap = bmp;
		if (bmp == null) {
			toastUtil.showToast("请选择照片");
		} else {
			// Replaces the placeholder or earlier photo at slot num - 1 with the cropped file from
			// PhotoUtil, keeping fileList at three entries; for num 2 this swaps index 1.
			fileList.remove(num - 1);
			fileList.add(num - 1, mPhotoUtils.cropFile);

			if (num == 1) {
				iv1.setImageBitmap(bmp);
				iv1.setBackgroundResource(R.drawable.gray_round_rect_photo);

				// Filling a slot reveals the next one, so photos are added in order; slot 3
				// reveals nothing further.
				iv2.setVisibility(View.VISIBLE);
			} else if (num == 2) {
				iv2.setImageBitmap(bmp);
				iv2.setBackgroundResource(R.drawable.gray_round_rect_photo);

				iv3.setVisibility(View.VISIBLE);
			} else {
				iv3.setImageBitmap(bmp);
				iv3.setBackgroundResource(R.drawable.gray_round_rect_photo);
			}

			Log.i("test", "图片数量=" + fileList.size());
		}
	}

	/**
	 * Caps the review at 100 characters and keeps the counter label in step with the text.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		private final int charMaxNum = 100;
		private CharSequence temp;
		private int editStart;
		private int editEnd;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// temp keeps the text reference passed before the change; afterTextChanged compares
			// its length with charMaxNum.
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The counter shows the current length over 100, for example "37/100".
			sumTv.setText(s.length() + "/100");
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = contentEt.getSelectionStart();
			editEnd = contentEt.getSelectionEnd();
			// Over the cap, the range from one before the selection start to the selection end is
			// deleted, which with a plain cursor removes the character just typed, and then the
			// text and cursor are set again.
			if (temp.length() > charMaxNum) {
				toastUtil.showToast("您输入的字数已经超过了限制！");
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				contentEt.setText(s);
				contentEt.setSelection(tempSelection);
			}
		}
	};

}
