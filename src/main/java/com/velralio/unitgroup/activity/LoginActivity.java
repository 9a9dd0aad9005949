/*
 * Collects a user name and password, checks that both are filled, and sends them to the login URL
 * as a Volley JSON request. The register button and the forget-password text only open their own
 * screens. A progress dialog is shown before the request and dismissed in both the success
 * listener and the error listener. On a successful reply the JSON is mapped to a Msg wrapping a
 * User, and that user's id is handed to UserUtil. Each request is tagged with the activity so that
 * onDestroy can cancel whatever is still queued.
 */
package com.velralio.unitgroup.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.util.Constants;
import com.velralio.unitgroup.entity.User;
import com.velralio.unitgroup.entity.pub.Msg;
import com.velralio.unitgroup.util.StringUtil;
import com.velralio.unitgroup.util.ToastUtil;
import com.velralio.unitgroup.util.UserUtil;
import com.velralio.unitgroup.util.VolleyUtil;
import com.velralio.unitgroup.view.MyProgressDialog;
import com.velralio.unitgroup.view.TitleBarStyle;

import java.lang.reflect.Type;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 登录
 * 
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	private EditText nameEt, pwdEt;
	private ToastUtil toast;
	private Button loginBtn, registerBtn;
	private TextView forgetTv;
	/**
	 * Filled from the text fields on each login click and read afterwards by inLogin, which builds
	 * the URL from them.
	 */
	private String name, pwd;
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_login);
		TitleBarStyle.setStyle(this, View.VISIBLE, "登录", null);
		progress = new MyProgressDialog(this);
		toast = new ToastUtil(this);

		initViews();
		setOnClicks();
	}

	private void initViews() {
		nameEt = (EditText) findViewById(R.id.login_name_et);
		pwdEt = (EditText) findViewById(R.id.login_pwd_et);
		loginBtn = (Button) findViewById(R.id.login_go_btn);
		registerBtn = (Button) findViewById(R.id.login_register_btn);
		forgetTv = (TextView) findViewById(R.id.login_pwd_forget);
	}

	private void setOnClicks() {
		loginBtn.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		forgetTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.login_go_btn :
			name = nameEt.getText().toString();
			pwd = pwdEt.getText().toString();
			// Checks run in order, so an empty name is reported before the password is looked at;
			// toLogin starts only when both fields have text.
			if (null==name || name.equals("") || name.length()<=0) {
				toast.showToast("用户名不能为空！");
			} else if (null==pwd || pwd.equals("") || pwd.length()<=0) {
				toast.showToast("密码不能为空！");
			} else {
				toLogin();
			}
			
			break;
		case R.id.login_register_btn:
			intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
			
		case R.id.login_pwd_forget:
			intent = new Intent(this, PwdRetrieveActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}

	}
	
	private void toLogin() {
		// The dialog stays up until one of the Volley listeners in inLogin dismisses it.
		progress.show();
		// inLogin runs on a new thread that prepares a Looper for itself; that thread only builds
		// the request and adds it to the Volley queue.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				inLogin();
				Looper.myLooper().quitSafely();
				Looper.loop();
				
			}
		}).start();
	}
	
	
	// 登录
	private void inLogin() {
		// Name and password are URL-encoded, so reserved characters do not break the query; for
		// example a password "a&b" is sent as "a%26b".
		String url = Constants.USER_LOGIN_URL + "&username="
				+ URLEncoder.encode(name) + "&userpass=" + URLEncoder.encode(pwd)
				;
		// The encoded password segment is replaced with *** before logging, so the log line does
		// not carry it.
		Log.i("test", "loginUrl==" + url.replace("&userpass=" + URLEncoder.encode(pwd), "&userpass=***"));
		JsonObjectRequest jsonRequest = new JsonObjectRequest(
				StringUtil.preUrl(url), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject arg0) {
						// A TypeToken is used because Msg is generic; with a plain Msg.class the
						// User type argument would be lost and items would not be built as a User.
						Type type = new TypeToken<Msg<User>>() {
						}.getType();
						Gson gson = new Gson();
						Msg<User> msg = gson.fromJson(arg0.toString(), type);
						try {
							Log.i("test", "loginJSONObject==" + arg0);

							if (msg.isSuccess()) {
								User user = msg.getItems();								
								UserUtil u = new UserUtil(LoginActivity.this);
								// Passes the returned user id, with 0 as the second argument, to
								// UserUtil.getUserInfo.
								u.getUserInfo(user.getUserid(), 0);
								
								toast.showToast("登录成功！");
								

							} else {

								// On failure the server's msg text is shown as it was received.
								toast.showToast(msg.getMsg());

							}
							progress.dismiss();
						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						if (arg0 != null) {
							toast.showToast("登录失败,请查看网络是否畅通！");
						}
						progress.dismiss();
					}
				});

		// Tagging by activity lets onDestroy cancel this request, so its listeners do not run
		// after the screen is gone.
		jsonRequest.setTag(LoginActivity.this);
		VolleyUtil.getQueue(LoginActivity.this).add(jsonRequest);
	}
	
	
	@Override
	protected void onDestroy() {		
		super.onDestroy();
		VolleyUtil.getQueue(LoginActivity.this).cancelAll(LoginActivity.this);
	}

}
