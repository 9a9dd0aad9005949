/*
 * Registers a new account. The code button asks the server for a verification code for the entered
 * phone number, and the register button submits the user name, password, nickname, phone number
 * and code. While a code is requested, a background thread counts the shared field i down once a
 * second. Each tick is posted to a Handler on the main thread, which updates the button label and
 * re-enables the button when counting ends. Registration runs only after all five fields are
 * non-empty, and a successful reply closes the activity. Every request carries the activity as its
 * tag, so onDestroy can cancel pending ones.
 */
package com.velralio.unitgroup.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.velralio.unitgroup.util.PhoneUtil;
import com.velralio.unitgroup.util.StringUtil;
import com.velralio.unitgroup.util.ToastUtil;
import com.velralio.unitgroup.util.VolleyUtil;
import com.velralio.unitgroup.view.TitleBarStyle;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 注册
 * 
 */
public class RegisterActivity extends Activity implements View.OnClickListener {
	/**
	 * The field values are copied here on each click; msg holds the server message from a
	 * successful code request.
	 */
	private String name, pwd, nickname, tel, verification, msg;
	private EditText nameEt, pwdEt, nicknameEt, telEt, verificationEt;
	private PhoneUtil phoneUtil;
	private ToastUtil toastUtil;
	private Button verificationBtn, registerBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_register);
		TitleBarStyle.setStyle(this, View.VISIBLE, "注册", null);
		phoneUtil = new PhoneUtil(this);
		toastUtil = new ToastUtil(this);

		initViews();
		setOnClicks();
	}

	private void initViews() {
		nameEt = (EditText) findViewById(R.id.register_name_et);
		pwdEt = (EditText) findViewById(R.id.register_pwd_et);
		nicknameEt = (EditText) findViewById(R.id.register_nickname_et);
		telEt = (EditText) findViewById(R.id.register_tel_et);
		verificationEt = (EditText) findViewById(R.id.register_verification_et);
		verificationBtn = (Button) findViewById(R.id.register_get_verification_btn);
		registerBtn = (Button) findViewById(R.id.register_go_btn);
	}

	private void setOnClicks() {
		verificationBtn.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
	}

	/**
	 * Countdown seconds, shared by the counting thread, which decrements it, and the handler,
	 * which displays it and sets it again at the end.
	 */
	private int i = 60;
	/**
	 * Built on the main thread with the activity, so its messages are handled where the button may
	 * be changed: what 1 refreshes the seconds shown, what 0 restores the original label and
	 * clickability.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				verificationBtn.setText("重新发送(" + i + ")");
			} else if (msg.what == 0) {
				verificationBtn.setText("获取验证码");
				verificationBtn.setClickable(true);
				// Counting restarts from 30 on later requests; only the first request counts down
				// from the initial 60.
				i = 30;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_get_verification_btn:
			tel = telEt.getText().toString();
			Log.i("test", "电话==" + tel);
			if (null == tel || tel.equals("") || tel.length() <= 0) {
				toastUtil.showToast("手机号不能为空！");
			} else if (phoneUtil.judgePhoneNums(tel)) {
				getVerification();

				// The button is made unclickable first, so repeated taps during the countdown
				// cannot send more code requests or start extra counting threads.
				verificationBtn.setClickable(false);
				verificationBtn.setText("重新发送(" + i + ")");

				new Thread(new Runnable() {
					@Override
					public void run() {
						// One message per second while i is above zero; for example, starting at
						// 60 the label shows 60 down to 1, and the final message 0 restores the
						// button.
						for (; i > 0; i--) {
							handler.sendEmptyMessage(1);
							if (i <= 0) {
								break;
							}
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						handler.sendEmptyMessage(0);
					}

				}).start();
			}

			break;

		case R.id.register_go_btn:
			name = nameEt.getText().toString();
			pwd = pwdEt.getText().toString();
			nickname = nicknameEt.getText().toString();
			tel = telEt.getText().toString();
			verification = verificationEt.getText().toString();
			// Fields are checked in screen order and the first empty one is reported; register is
			// called only when all five have text.
			if (null == name || name.equals("") || name.length() <= 0) {
				toastUtil.showToast("用户名不能为空！");
			} else if (null == pwd || pwd.equals("") || pwd.length() <= 0) {
				toastUtil.showToast("密码不能为空！");
			} else if (null == nickname || nickname.equals("")
					|| nickname.length() <= 0) {
				toastUtil.showToast("昵称不能为空！");
			} else if (null == tel || tel.equals("") || tel.length() <= 0) {
				toastUtil.showToast("手机号不能为空！");
			} else if (null == verification || verification.equals("")
					|| verification.length() <= 0) {
				toastUtil.showToast("验证码不能为空！");
			} else {
				register();
			}

			break;

		default:
			break;
		}

	}

	// 获得验证码
	private void getVerification() {
		String url = Constants.USER_REGISTER_VERIFICATION_URL + "&mobile="
				+ telEt.getText().toString();
		Log.i("test", "verificationUrl==" + url);
		JsonObjectRequest jsonRequest = new JsonObjectRequest(
				StringUtil.preUrl(url), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject arg0) {
						try {
							Log.i("test", "verificationJSONObject==" + arg0);

							// The success value is taken as text and parsed, so a JSON true and
							// the string "true" both count as success.
							if (Boolean.valueOf(arg0.getString("success"))) {
								msg = arg0.getString("msg");
								Log.i("test", "msg==" + msg);

							} else {

								toastUtil.showToast(arg0.getString("msg"));

							}

						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// Shown only when Volley supplies an error object; the countdown continues
						// either way.
						if (arg0 != null) {
							toastUtil.showToast("获取验证码失败,请查看网络是否畅通！");
						}
					}
				});

		jsonRequest.setTag(RegisterActivity.this);
		VolleyUtil.getQueue(RegisterActivity.this).add(jsonRequest);
	}

	// 注册
	private void register() {
		// User name, password, nickname and code are URL-encoded; for example, a nickname
		// containing a space is sent with a plus sign in its place.
		String url = Constants.USER_REGISTER_URL + "&username="
				+ URLEncoder.encode(name)
				+ "&userpass="
				+ URLEncoder.encode(pwd)
				+ "&mobile="
				+ tel
				+ "&nickname="
				+ URLEncoder.encode(nickname)
				+ "&code="
				+ URLEncoder.encode(verification);
		// Only the encoded password segment is masked before logging; the rest of the URL is
		// written out as built.
		Log.i("test", "registerUrl==" + url.replace("&userpass=" + URLEncoder.encode(pwd), "&userpass=***"));
		JsonObjectRequest jsonRequest = new JsonObjectRequest(
				StringUtil.preUrl(url), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject arg0) {
						try {
							Log.i("test", "registerJSONObject==" + arg0);

							// On success the activity finishes; on failure the server's msg is
							// appended to the failure toast and the form stays filled in.
							if (Boolean.valueOf(arg0.getString("success"))) {

								toastUtil.showToast("注册成功！");
								RegisterActivity.this.finish();

							} else {
								toastUtil.showToast("注册失败！"
										+ arg0.getString("msg"));
							}

						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						if (arg0 != null) {
							toastUtil.showToast("注册失败,请查看网络是否畅通！");
						}
					}
				});

		jsonRequest.setTag(RegisterActivity.this);
		VolleyUtil.getQueue(RegisterActivity.this).add(jsonRequest);
	}
	
	@Override
	protected void onDestroy() {		
		super.onDestroy();
		// Cancelling by this activity's tag stops pending code and register requests, so their
		// listeners do not run after the screen is destroyed.
		VolleyUtil.getQueue(RegisterActivity.this).cancelAll(RegisterActivity.this);
	}
}
