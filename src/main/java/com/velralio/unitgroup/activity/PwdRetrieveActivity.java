/*
 * Runs the password-reset flow by phone. One button asks the server to send a verification code;
 * the other sends the phone number, the code and a new password. Asking for a code disables the
 * code button and starts a background thread that counts the shared field i down once a second.
 * Each tick posts a message to a Handler, which rewrites the button label and re-enables the
 * button at the end. The reset request first checks that all four fields are filled and that both
 * password entries match, and findPwd finishes the activity when the server reports success.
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
 * 密码找回
 * 
 */
public class PwdRetrieveActivity extends Activity implements View.OnClickListener {

	private ToastUtil toastUtil;
	/**
	 * msg keeps the server message from a successful code request; the other strings are read from
	 * the fields on each click.
	 */
	private String tel, verification, pwd, pwdAgain, msg;
	private PhoneUtil phoneUtil;
	private EditText telEt, verificationEt, pwdEt, pwdAgainEt;
	private Button verificationBtn, okBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_pwd_retrieve);
		TitleBarStyle.setStyle(this, View.VISIBLE, "忘记密码", null);
		phoneUtil = new PhoneUtil(this);
		toastUtil = new ToastUtil(this);

		initViews();
		setOnClicks();
	}

	private void initViews() {
		telEt = (EditText) findViewById(R.id.pwd_retrieve_tel_et);
		verificationEt = (EditText) findViewById(R.id.pwd_retrieve_verification_et);
		pwdEt = (EditText) findViewById(R.id.pwd_retrieve_pwd_et);
		pwdAgainEt = (EditText) findViewById(R.id.pwd_retrieve_pwd_again_et);
		verificationBtn = (Button) findViewById(R.id.pwd_retrieve_get_verification_btn);
		okBtn = (Button) findViewById(R.id.pwd_retrieve_go_btn);
	}

	private void setOnClicks() {
		verificationBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
	}

	/**
	 * Seconds left on the resend countdown. The counting thread decrements it, and the handler
	 * shows it and sets it again once counting ends.
	 */
	private int i = 60;
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch the button. A message with what 1 shows the remaining seconds; what 0 restores
	 * the label and makes the button clickable again.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				verificationBtn.setText("重新发送(" + i + ")");
			} else if (msg.what == 0) {
				verificationBtn.setText("获取验证码");
				verificationBtn.setClickable(true);
				// After a countdown ends the counter is set to 30, so the first countdown starts
				// from 60 and every later one starts from 30.
				i = 30;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pwd_retrieve_get_verification_btn:
			tel = telEt.getText().toString();
			Log.i("test", "电话==" + tel);
			if (null == tel || tel.equals("") || tel.length() <= 0) {
				toastUtil.showToast("手机号不能为空！");
			} else if (phoneUtil.judgePhoneNums(tel)) {
				getVerification();

				// The button is disabled before counting begins, so another tap cannot start a
				// second request and a second counting thread while one is still running.
				verificationBtn.setClickable(false);
				verificationBtn.setText("重新发送(" + i + ")");

				new Thread(new Runnable() {
					@Override
					public void run() {
						// Posts one tick per second while i is positive. Starting from 60, the
						// label reads 60, 59 … 1 over about a minute, and then message 0 resets
						// the button.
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

		case R.id.pwd_retrieve_go_btn:
			pwd = pwdEt.getText().toString();
			pwdAgain = pwdAgainEt.getText().toString();
			tel = telEt.getText().toString();
			verification = verificationEt.getText().toString();
			if (null == tel || tel.equals("") || tel.length() <= 0) {
				toastUtil.showToast("手机号不能为空！");
			} else if (null == verification || verification.equals("")
					|| verification.length() <= 0) {
				toastUtil.showToast("验证码不能为空！");
			} else if (null == pwd || pwd.equals("") || pwd.length() <= 0) {
				toastUtil.showToast("密码不能为空！");
			} else if (null == pwdAgain || pwdAgain.equals("")
					|| pwdAgain.length() <= 0) {
				toastUtil.showToast("请再次输入密码！");
			} else if (!pwd.equals(pwdAgain)) {
				toastUtil.showToast("两次密码输入不一致！");
			} else {
				findPwd();
			}

			break;

		default:
			break;
		}
	}

	// 获得验证码
	private void getVerification() {
		String url = Constants.USER_PWD_VERIFICATION_URL + "&mobile="
				+ telEt.getText().toString();
		Log.i("test", "verificationUrl==" + url);
		JsonObjectRequest jsonRequest = new JsonObjectRequest(
				StringUtil.preUrl(url), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject arg0) {
						try {
							Log.i("test", "verificationJSONObject==" + arg0);

							// success is read as a string and parsed, so a JSON true or the text
							// "true" in any case counts as success, and anything else counts as
							// failure.
							if (Boolean.valueOf(arg0.getString("success"))) {
								msg = arg0.getString("msg");
								Log.i("test", "msg==" + msg);

							} else {

								// On failure the server's msg is shown, but the countdown already
								// started keeps running.
								toastUtil.showToast(arg0.getString("msg"));

							}

						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {

					}
				});

		jsonRequest.setTag(PwdRetrieveActivity.this);
		VolleyUtil.getQueue(PwdRetrieveActivity.this).add(jsonRequest);
	}

	// 找回密码
	private void findPwd() {
		// The new password and the code are URL-encoded so that reserved characters survive in the
		// query string.
		String url = Constants.USER_PWD_NEW_URL + "&mobile="
				+ tel + "&newpass=" + URLEncoder.encode(pwd)
				+ "&code=" + URLEncoder.encode(verification);
		// The encoded new password is replaced with *** so that it does not reach the log.
		Log.i("test", "pwdUrl==" + url.replace("&newpass=" + URLEncoder.encode(pwd), "&newpass=***"));
		JsonObjectRequest jsonRequest = new JsonObjectRequest(
				StringUtil.preUrl(url), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject arg0) {
						try {
							Log.i("test", "pwdJSONObject==" + arg0);

							if (Boolean.valueOf(arg0.getString("success"))) {

								toastUtil.showToast("修改成功！");
								// The screen closes only once the server accepts the new password;
								// on failure the user stays here with the fields intact.
								PwdRetrieveActivity.this.finish();

							} else {
								toastUtil.showToast("修改失败！"
										+ arg0.getString("msg"));
							}

						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						if (arg0 != null) {
							toastUtil.showToast("密码找回失败,请查看网络是否畅通！");
						}
					}
				});

		// The tag ties the request to this activity, so cancelAll in onDestroy removes it if it is
		// still pending.
		jsonRequest.setTag(this);
		VolleyUtil.getQueue(this).add(jsonRequest);
	}
	
	
	@Override
	protected void onDestroy() {		
		super.onDestroy();
		VolleyUtil.getQueue(PwdRetrieveActivity.this).cancelAll(PwdRetrieveActivity.this);
	}

}
