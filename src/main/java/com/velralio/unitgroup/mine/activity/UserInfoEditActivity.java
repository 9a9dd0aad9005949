/*
 * Lets the user edit one profile field, chosen by the "title" extra, and sends the new value to
 * the server. onCreate reads the title and current value from the launching intent and the stored
 * user's id, then initViews fills the field, adjusts its input for the phone and email titles and
 * wires the OK button. A click checks the input, shows the progress dialog and calls postDatas,
 * which runs updateUserInfo on a new thread; that method builds a GET URL for the title and queues
 * a Volley request. On success the activity sets a per-field result code carrying the new value,
 * and the success and error paths both dismiss the dialog.
 */
package com.velralio.unitgroup.mine.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.util.Constants;
import com.velralio.unitgroup.entity.User;
import com.velralio.unitgroup.util.PhoneUtil;
import com.velralio.unitgroup.util.StringUtil;
import com.velralio.unitgroup.util.ToastUtil;
import com.velralio.unitgroup.util.UserUtil;
import com.velralio.unitgroup.util.VolleyUtil;
import com.velralio.unitgroup.view.MyProgressDialog;
import com.velralio.unitgroup.view.TitleBarStyle;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 用户信息修改页
 */

public class UserInfoEditActivity extends Activity {

	/**
	 * Read from the stored user in onCreate and appended to every update URL.
	 */
	private int userid;
	private User user;
	private Button okBtn;
	private EditText contentEt;
	/**
	 * The title picks the input handling, the endpoint and the result code. It is compared against
	 * three literal labels throughout, so it must match one of them exactly for a request to reach
	 * an endpoint.
	 */
	private String title, content;
	private ToastUtil toastUtil;
	private PhoneUtil phoneUtil;
	private ProgressDialog progress;
	private UserUtil userUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_mine_userinfo_edit);
		toastUtil = new ToastUtil(this);
		phoneUtil = new PhoneUtil(this);
		title = getIntent().getStringExtra("title");
		TitleBarStyle.setStyle(this, View.VISIBLE, title, null);
		content = getIntent().getStringExtra("content");
		userUtil = new UserUtil(this);
		user = userUtil.getUser();
    	userid = user.getUserid();
		initViews();
	}

	private void initViews() {
		progress = new MyProgressDialog(UserInfoEditActivity.this);
		contentEt = (EditText) findViewById(R.id.mine_userinfo_edit_et);
		okBtn = (Button) findViewById(R.id.mine_userinfo_edit_ok_btn);
		contentEt.setText(content);
		// The phone label gets a keypad-style raw input type and an 11-character cap, and the
		// email label gets the email text variation. Any other title keeps the layout's default
		// input.
		if (title.equals("手机号")) {
			contentEt.setRawInputType(Configuration.KEYBOARD_12KEY);
			contentEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					11) });
		} else if (title.equals("邮箱")) {
			contentEt.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty field only shows a toast naming the field, and nothing is sent.
				if (contentEt.getText().toString() == null
						|| contentEt.getText().toString().equals("")
						|| contentEt.getText().toString().length() <= 0) {
					toastUtil.showToast(title+ "不能为空！");
				} else {
					// A phone number must also pass judgePhoneNums. If that check returns false,
					// the dialog is not shown and no request is sent.
					if (title.equals("手机号")) {
						if (phoneUtil.judgePhoneNums(contentEt
								.getText().toString())) {
							progress.show();
							postDatas();
						}
					} else {
						progress.show();
						postDatas();
					}
				}
			}
		});
	}

	/**
	 * 发起请求
	 */
	private void postDatas() {
        new Thread(new Runnable() {
            public void run() {
                // prepare gives this thread a looper before updateUserInfo runs. quitSafely is
                // called before loop, so loop handles only messages already due and then returns,
                // which lets the thread end.
                Looper.prepare();
                updateUserInfo();
                Looper.myLooper().quitSafely();
                Looper.loop();// 进入loop中的循环，查看消息队列
            }
        }).start();
	}
	
	private void updateUserInfo() {
		String url = "";
		// The nickname and email are URL-encoded with the one-argument encode, which uses the
		// default charset. The phone is appended as typed, which initViews limits to 11
		// characters. For any other title, url stays empty.
		if (title.equals("昵称")) {
			url = Constants.USER_NICKNAME_URL + "&userid="+ userid+ "&nickname="
					+ URLEncoder.encode(contentEt.getText().toString());
			Log.i("test", "userNicknameUrl==" + url);
		} else if (title.equals("手机号")) {
			url = Constants.USER_TEL_URL + "&userid=" + userid + "&mobile="
					+ contentEt.getText().toString(); 
			Log.i("test", "userTelUrl==" + url);
		} else if (title.equals("邮箱")) {
			url = Constants.USER_EMAIL_URL + "&userid=" + userid	+ "&email=" + URLEncoder.encode(contentEt.getText().toString());
			Log.i("test", "userEmailUrl==" + url);
		} 
		JsonObjectRequest request = new JsonObjectRequest(StringUtil.preUrl(url),
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							Log.i("test", "JSONObject==" + response);
							// success arrives as a string and is parsed with Boolean.valueOf. Only
							// a case-insensitive "true" counts; any other value skips straight to
							// dismissing the dialog.
							if (Boolean.valueOf(response.getString("success"))) {
								Intent intent = new Intent(
										UserInfoEditActivity.this,
										UserInfoActivity.class);
								intent.putExtra("content", contentEt.getText()
										.toString());
								// Result codes 1, 2 and 3 tell the caller which field changed. The
								// activity is not finished here, so the user leaves it themselves.
								if(title.equals("昵称")){
									setResult(1, intent);
								}else if(title.equals("手机号")){
									setResult(2, intent);
								}else if(title.equals("邮箱")){
									setResult(3, intent);
								}
								userUtil.getUserInfo(userid, 0);
								toastUtil.showToast(title+ "修改成功！");
							} 
							progress.dismiss();
						} catch (Exception e) {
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
		 // 设置tag
		 request.setTag(this);
		 // Tagging with the activity lets onDestroy cancel this request.
		 VolleyUtil.getQueue(this).add(request);
	}
	
	@Override
	public void onDestroy() {
		// cancelAll with this activity as the tag drops any pending update, so its listeners do
		// not run once the activity is destroyed.
		super.onDestroy();
		// 取消请求
		VolleyUtil.getQueue(this).cancelAll(this);
	}
}
