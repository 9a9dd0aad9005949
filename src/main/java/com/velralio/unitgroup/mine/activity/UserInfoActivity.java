/*
 * Lets the signed-in user view and edit their profile: avatar, nickname, gender, birthday, mobile
 * and email, with a link to password change. onCreate loads the stored User through UserUtil,
 * builds the views and two bottom popups (photo source and gender), sends row clicks to onClick,
 * and fills the fields. Nickname, mobile and email are edited in UserInfoEditActivity and come
 * back through onActivityResult. Gender and birthday go through postDatas(int, String) to
 * updateUserInfo as a Volley request, where code 4 means a birthday update. A picked photo reaches
 * onCaptureImage and is uploaded by updateUserHead; the avatar is then downloaded again and the
 * user info fetched again.
 */
package com.velralio.unitgroup.mine.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.velralio.unitgroup.entity.HeadUrl;
import com.velralio.unitgroup.entity.User;
import com.velralio.unitgroup.entity.pub.Msg;
import com.velralio.unitgroup.util.ImageUtil;
import com.velralio.unitgroup.util.PhotoUtil;
import com.velralio.unitgroup.util.PreferenceUtils;
import com.velralio.unitgroup.util.StringUtil;
import com.velralio.unitgroup.util.ToastUtil;
import com.velralio.unitgroup.util.UserUtil;
import com.velralio.unitgroup.util.VolleyUtil;
import com.velralio.unitgroup.view.MyProgressDialog;
import com.velralio.unitgroup.view.TitleBarStyle;

import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Implementing CaptureImageAction lets PhotoUtil report the camera or gallery result back through
 * onCaptureImage.
 */
public class UserInfoActivity extends Activity implements View.OnClickListener, PhotoUtil.CaptureImageAction {
	private RelativeLayout headLayout;
	private ImageView headIv;
	private RelativeLayout nickNameLayout;
	private TextView nicknameTv;
	private RelativeLayout sexLayout;
	private TextView sexTv;
	private RelativeLayout birthdayLayout;
	private TextView birthdayTv;
	private RelativeLayout telLayout;
	private TextView telTv;
	private RelativeLayout emailLayout;
	private TextView emailTv;
	private RelativeLayout modifyPwdLayout;

	private View mPopView;
	private PopupWindow mPopupWindow;
	private TextView pop_cancel;
	private TextView pop_take;
	private TextView pop_photos;

	private View mPopView_sex;
	private PopupWindow mPopupWindow_sex;
	private TextView female;
	private TextView male;
	private TextView secret;
	private TextView sex_cancel;

	private PhotoUtil photoUtil;
	/**
	 * Read once in onCreate; only userphoto is written back to it (after an upload), while edits
	 * shown in the text views leave it unchanged.
	 */
	private User user;
	private ProgressDialog progress;
	/**
	 * Cached from user at startup and put into every update URL and the avatar upload.
	 */
	private int userid;
	private UserUtil userUtil;
	private ToastUtil toastUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_mine_userinfo);
		TitleBarStyle.setStyle(this, View.VISIBLE, "个人信息", null);
		userUtil = new UserUtil(this);
		// getUser must return a User here, since the next line dereferences it.
		user = userUtil.getUser();
		userid = user.getUserid();
		// This activity is passed both as the context that starts camera or gallery intents and as
		// the callback for the chosen image.
		photoUtil = new PhotoUtil(this, this, null);
		toastUtil = new ToastUtil(this);
		initViews();
		initPops();
		initPopsSex();
		setOnClicks();
		Log.i("test", "生日=" + user.getBirthday());
		getUserHeadImage();
		nicknameTv.setText(user.getNickname());
		sexTv.setText(user.getGender());
		birthdayTv.setText(user.getBirthday());
		telTv.setText(user.getMobile());
		emailTv.setText(user.getEmail());
	}

	private void initViews() {
		progress = new MyProgressDialog(this);
		headLayout = (RelativeLayout) findViewById(R.id.mine_info_head_rl);
		nickNameLayout = (RelativeLayout) findViewById(R.id.mine_info_nickname_rl);
		sexLayout = (RelativeLayout) findViewById(R.id.mine_info_sex_rl);
		birthdayLayout = (RelativeLayout) findViewById(R.id.mine_info_birthday_rl);
		telLayout = (RelativeLayout) findViewById(R.id.mine_info_tel_rl);
		emailLayout = (RelativeLayout) findViewById(R.id.mine_info_email_rl);
		modifyPwdLayout = (RelativeLayout) findViewById(R.id.mine_info_modify_pwd_rl);
		headIv = (ImageView) findViewById(R.id.mine_info_head_iv);
		nicknameTv = (TextView) findViewById(R.id.mine_info_nick_tv);
		sexTv = (TextView) findViewById(R.id.mine_info_sex_tv);
		birthdayTv = (TextView) findViewById(R.id.mine_info_birthday_tv);
		telTv = (TextView) findViewById(R.id.mine_info_tel_tv);
		emailTv = (TextView) findViewById(R.id.mine_info_email_tv);
	}

	// 修改头像
	private void initPops() {
		mPopView = LayoutInflater.from(this).inflate(R.layout.layout_user_pop_photo, null);
		// The final true makes the popup focusable, so it takes touch and key focus while it is
		// shown.
		mPopupWindow = new PopupWindow(mPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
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
				photoUtil.takePhoto();
			}
		});
		pop_photos.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				photoUtil.selectPhoto();
			}
		});
	}

	// 修改性别
	private void initPopsSex() {
		mPopView_sex = LayoutInflater.from(this).inflate(R.layout.layout_user_pop_sex, null);
		mPopupWindow_sex = new PopupWindow(mPopView_sex, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		female = (TextView) mPopView_sex.findViewById(R.id.sex_pop_female);
		male = (TextView) mPopView_sex.findViewById(R.id.sex_pop_male);
		secret = (TextView) mPopView_sex.findViewById(R.id.sex_pop_secret);
		sex_cancel = (TextView) mPopView_sex.findViewById(R.id.sex_pop_cancel);
		// Gender codes are 2 for female, 1 for male and 0 for secret, the same mapping
		// updateUserInfo uses to set sexTv; the empty date is ignored for codes below 4.
		female.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				postDatas(2, "");
			}
		});
		male.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				postDatas(1, "");
			}
		});
		secret.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				postDatas(0, "");
			}
		});
		sex_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow_sex.dismiss();
			}
		});
	}

	private void setOnClicks() {
		headLayout.setOnClickListener(this);
		nickNameLayout.setOnClickListener(this);
		sexLayout.setOnClickListener(this);
		birthdayLayout.setOnClickListener(this);
		telLayout.setOnClickListener(this);
		emailLayout.setOnClickListener(this);
		modifyPwdLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_info_head_rl:
			// The popup gets a translucent dark backdrop and is anchored to the bottom of the
			// screen.
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#70000000")));
			mPopupWindow.showAtLocation(mPopView, Gravity.BOTTOM, 0, 0);
			mPopupWindow.setAnimationStyle(R.style.pop_anim);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setFocusable(true);
			mPopupWindow.update();
			mPopupWindow.showAsDropDown(mPopView);
			break;
		case R.id.mine_info_nickname_rl:
			Intent intent = new Intent(this, UserInfoEditActivity.class);
			intent.putExtra("title", "昵称");
			intent.putExtra("content", user.getNickname());
			// onActivityResult reads resultCode, not this request code, so the edit screen must
			// reply with 1, 2 or 3 for nickname, mobile and email.
			startActivityForResult(intent, 1);
			break;
		case R.id.mine_info_sex_rl:
			mPopupWindow_sex.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#70000000")));
			mPopupWindow_sex.showAtLocation(mPopView_sex, Gravity.BOTTOM, 0, 0);
			mPopupWindow_sex.setAnimationStyle(R.style.pop_anim);
			mPopupWindow_sex.setOutsideTouchable(true);
			mPopupWindow_sex.setFocusable(true);
			mPopupWindow_sex.update();
			mPopupWindow_sex.showAsDropDown(mPopView_sex);
			break;
		case R.id.mine_info_birthday_rl: {
			// The starting date comes from the "birthday" preference, not from user, and must look
			// like year-month-day with dashes; "1990-5-7" opens at 1990, month index 4 (Calendar
			// months start at 0), day 7.
			String birthday = PreferenceUtils.getPrefString(this, "birthday", "");
			int iYear;
			int iMonth;
			int iDay;
			if (birthday == null || birthday.equals("") || birthday.length() <= 0) {
				// With no stored birthday, the picker opens on today's date.
				final Calendar objTime = Calendar.getInstance();
				iYear = objTime.get(Calendar.YEAR);
				iMonth = objTime.get(Calendar.MONTH);
				iDay = objTime.get(Calendar.DAY_OF_MONTH);
			} else {
				String[] date = birthday.split("-");
				iYear = Integer.valueOf(date[0]);
				iMonth = Integer.valueOf(date[1]) - 1;
				iDay = Integer.valueOf(date[2]);
			}
			DatePickerDialog picker = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year, int mouth, int day) {
							// The month is shifted back to 1-based and nothing is zero-padded, so
							// 3 June 2001 is sent as "2001-6-3"; code 4 routes it to the birthday
							// URL.
							postDatas(4, year + "-" + (mouth + 1) + "-" + day);
						}
					}, iYear, iMonth, iDay);
			picker.show();
			break;
		}
		case R.id.mine_info_tel_rl:
			Intent intent1 = new Intent(this, UserInfoEditActivity.class);
			intent1.putExtra("title", "手机号");
			intent1.putExtra("content", user.getMobile());
			startActivityForResult(intent1, 2);
			break;
		case R.id.mine_info_email_rl:
			Intent intent2 = new Intent(this, UserInfoEditActivity.class);
			intent2.putExtra("title", "邮箱");
			intent2.putExtra("content", user.getEmail());
			startActivityForResult(intent2, 3);
			break;
		case R.id.mine_info_modify_pwd_rl:
			Intent intent3 = new Intent(this, ModifyPwdActivity.class);
			startActivity(intent3);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For result codes 1 to 3, data must carry a "content" extra, which becomes the new text
		// of the matching field.
		if (resultCode == 1) {
			nicknameTv.setText(data.getStringExtra("content"));
		} else if (resultCode == 2) {
			telTv.setText(data.getStringExtra("content"));
		} else if (resultCode == 3) {
			emailTv.setText(data.getStringExtra("content"));
		}
		// Every result is also passed to PhotoUtil, which handles its own camera and gallery
		// request codes.
		photoUtil.onActivityResult(requestCode, resultCode, data);
	}

	// 获取头像
	private void getUserHeadImage() {
		// The image is fetched off the main thread, and the rounded bitmap is set on the UI thread
		// through runOnUiThread; any failure, such as a malformed photo URL, is only printed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					final Bitmap bmp = BitmapFactory.decodeStream(new URL(user.getUserphoto()).openStream());
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							headIv.setImageBitmap(ImageUtil.toRoundBitmap(bmp));
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}


	// 更新性别或生日
	private void postDatas(final int sex, final String date) {
		// The dialog is shown on the calling UI thread before the worker starts, and the request
		// callbacks dismiss it.
		progress.show();
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				updateUserInfo(sex, date);
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	// 更新用户信息(性别 或 生日)
	private void updateUserInfo(final int sex, final String date) {
		String url;
		// Codes 0 to 2 update gender, and 4 updates birthday using date; date is appended to the
		// URL as it is.
		if (sex < 4) {
			url = Constants.USER_SEX_URL + "&userid=" + userid + "&gender=" + sex;
			Log.i("test", "userSexUrl==" + url);
		} else {
			url = Constants.USER_BIRTHDAY_URL + "&userid=" + userid + "&birthday=" + date;
			Log.i("test", "userBirthdayUrl==" + url);
		}
		JsonObjectRequest request = new JsonObjectRequest(StringUtil.preUrl(url), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					Log.i("test", "JSONObject==" + response);
					// Only a "success" value of "true", in any letter case, applies the change;
					// otherwise the popup and fields stay as they were and only the dialog is
					// closed.
					boolean flag = Boolean.valueOf(response.getString("success"));
					if (flag) {
						if (sex < 4) {
							// The gender popup closes only after a successful update, so after a
							// failure it stays open for another try.
							mPopupWindow_sex.dismiss();
							if (sex == 0) {
								sexTv.setText("保密");
							} else if (sex == 1) {
								sexTv.setText("男");
							} else if (sex == 2) {
								sexTv.setText("女");
							}
							toastUtil.showToast("性别修改成功！");
						} else {
							birthdayTv.setText(date);
							toastUtil.showToast("生日修改成功！");
						}
						// 从服务器获取用户信息
						userUtil.getUserInfo(userid,1);
					}
					progress.dismiss();
				} catch (Exception e) {
					// A missing "success" key or any other exception in this handler shows the
					// same network-failure toast.
					progress.dismiss();
					toastUtil.showToast("用户信息更新失败,请查看网络是否畅通！");
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error != null) {
					toastUtil.showToast("用户信息更新失败,请查看网络是否畅通！");
				}
				progress.dismiss();
			}
		});
		// Tagging with this activity lets onDestroy cancel the request through cancelAll(this).
		request.setTag(this);
		VolleyUtil.getQueue(this).add(request);
	}

	// 关闭activity时会自动调用
	@Override
	public void onDestroy() {
		super.onDestroy();
		VolleyUtil.getQueue(this).cancelAll(this);
	}

	// 拍照或选择照片后会自动回调并携带数据
	@Override
	public void onCaptureImage(Bitmap bmp) {
		// A null bitmap means no picture was chosen; otherwise the bitmap itself is not used,
		// because the upload reads photoUtil.cropFile.
		if (bmp == null) {
			toastUtil.showToast("请选择照片");
		} else {
			postDatas();
		}
	}

	private void postDatas() {
		// The dialog stays up until onSuccess or onFailure dismisses it.
		progress.show();
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				updateUserHead();
				Looper.loop();
			}
		}).start();
	}

	// 更新头像
	private void updateUserHead() {
		// The upload posts act=editphoto, the user id and the cropped file as the "photo" part.
		String url = Constants.MORE_URL + "api/appapi.aspx";
		RequestParams params = new RequestParams();
		params.add("act", "editphoto");
		params.add("userid", userid + "");
		// The existence check only logs; the file is added to the request either way, and a
		// FileNotFoundException is only printed.
		if (!photoUtil.cropFile.exists()) {
			System.out.println("文件不存在！");
		} else {
			System.out.println("文件存在！");
		}
		try {
			params.put("photo", photoUtil.cropFile);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		AsyncHttpClient httpclient = new AsyncHttpClient();
		httpclient.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				Log.i("test", content);
				Gson gson = new Gson();
				Type type = new TypeToken<Msg<HeadUrl>>() {
				}.getType();
				try {
					// The reply is parsed as Msg<HeadUrl>; on success the new photo URL is stored
					// in user and downloaded again. A parse error or missing items is ignored, but
					// the dialog is still dismissed.
					Msg<HeadUrl> msg = gson.fromJson(content, type);
					Log.i("test", msg.getItems() + "--" + msg.getMsg());
					if (msg.isSuccess()) {
						user.setUserphoto(msg.getItems().getUserphoto());
						getUserHeadImage();
						toastUtil.showToast("图片上传成功!");
						// 从服务器获取用户信息
						userUtil.getUserInfo(userid,1);
					}
				} catch (Exception e) {
				}
				progress.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
				progress.dismiss();
				toastUtil.showToast("图片上传失败，请查看网络连接！");
			}

			// The answer is handled on this worker's looper; once it is, the worker ends.
			@Override
			public void onFinish() {
				Looper.myLooper().quitSafely();
			}
		});
	}

}
