/*
 * Lets a logged-in user change their password. The three fields are checked for input, the MD5
 * hash of the typed old password is compared with the stored one, and the two new entries must
 * match before the update is sent. The request is built on a worker thread, queued on the shared
 * Volley queue and tagged with the activity so onDestroy cancels any still pending. On success
 * UserUtil.getUserInfo is called with the user's id.
 */
package com.velralio.unitgroup.mine.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.util.Constants;
import com.velralio.unitgroup.entity.User;
import com.velralio.unitgroup.util.Md5Util;
import com.velralio.unitgroup.util.StringUtil;
import com.velralio.unitgroup.util.ToastUtil;
import com.velralio.unitgroup.util.UserUtil;
import com.velralio.unitgroup.util.VolleyUtil;
import com.velralio.unitgroup.view.MyProgressDialog;
import com.velralio.unitgroup.view.TitleBarStyle;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * 修改密码
 */
public class ModifyPwdActivity extends Activity {
	// 旧密码
	private EditText oldEt;
	// 新密码
	private EditText newEt;
	// 再次输入新密码
	private EditText new2Et;
	// 确认按钮
	private Button okBtn;

	private String oldPwd, newPwd, new2Pwd;
	private String pwd;
	private User user;
	private UserUtil u;
	private ProgressDialog progress;
	private ToastUtil toastUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 打开扩展功能
		setContentView(R.layout.activity_mine_modify_pwd);
		TitleBarStyle.setStyle(this, View.VISIBLE, "修改密码", null);

		u = new UserUtil(ModifyPwdActivity.this);
		user = u.getUser();
		// Stored password from the saved User; the old-password check compares it with Md5Util.MD5
		// of the typed text, so it has to hold that same hash form.
		pwd = user.getUserpass();
		progress = new MyProgressDialog(ModifyPwdActivity.this);
		toastUtil = new ToastUtil(ModifyPwdActivity.this);

		initViews();
	}

	private void initViews() {
		oldEt = (EditText) findViewById(R.id.mine_modify_pwd_old_et);
		newEt = (EditText) findViewById(R.id.mine_modify_pwd_new_et);
		new2Et = (EditText) findViewById(R.id.mine_modify_pwd_new2_et);
		okBtn = (Button) findViewById(R.id.mine_modify_pwd_ok_btn);

		okBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				oldPwd = oldEt.getText().toString();
				newPwd = newEt.getText().toString();
				new2Pwd = new2Et.getText().toString();
				// Checks run in the order old, new, confirm, so only the first empty field is
				// reported.
				if (oldPwd == null || oldPwd.equals("")
						|| oldPwd.length() <= 0) {
					toastUtil.showToast("请输入旧密码！");
				} else if (newPwd == null || newPwd.equals("")
						|| newPwd.length() <= 0) {
					toastUtil.showToast("请输入新密码！");
				} else if (new2Pwd == null || new2Pwd.equals("")
						|| new2Pwd.length() <= 0) {
					toastUtil.showToast("请再次输入新密码！");
				} else {
					// 判断旧密码是否正确
					if (!Md5Util.MD5(oldPwd).equals(pwd)) {
						toastUtil.showToast("旧密码输入不正确！");
						oldEt.setText("");
					} else if (!newPwd.equals(new2Pwd)) {
						toastUtil.showToast("两次密码不一致！");
						new2Et.setText("");
					} else {
						postUpdatePwd();
					}
				}
			}
		});
	}

	private void postUpdatePwd() {
		progress.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// quitSafely is called before loop, so loop only drains messages already due and
				// then returns, letting the worker end.
				Looper.prepare();
				updateUserPwd();
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	private void updateUserPwd() {
		// Both passwords go into the URL as typed, URL-encoded rather than hashed, alongside the
		// user id.
		String url = Constants.USER_PWD_URL + "&userid="
				+ user.getUserid()
				+ "&oldpass="
				+ URLEncoder.encode(oldPwd)
				+ "&newpass="
				+ URLEncoder.encode(newPwd);
		Log.i("test", "userPwdUrl userid==" + user.getUserid());

		JsonObjectRequest request = new JsonObjectRequest(
				StringUtil.preUrl(url), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject arg0) {
						try {
							Log.i("test", "JSONObject==" + arg0);
							// Only a "success" value that Boolean.valueOf reads as true shows the
							// toast and calls getUserInfo; any other answer just closes the
							// dialog.
							if (Boolean.valueOf(arg0.getString("success")) == true) {
								toastUtil.showToast("密码修改成功！");

								u.getUserInfo(user.getUserid(), 0);
							}

							progress.dismiss();

						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						if (arg0 != null) {
							toastUtil.showToast("密码修改失败,请查看网络是否畅通！");
						}

						progress.dismiss();
					}
				});

		request.setTag(this);
		VolleyUtil.getQueue(this).add(request);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels requests tagged with this activity in updateUserPwd, so their callbacks are not
		// delivered after the screen is gone.
		VolleyUtil.getQueue(this).cancelAll(this);
	}

}
