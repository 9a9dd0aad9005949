/*
 * Loads a user's profile from the server with Volley, turns the "items" JSON into a User with
 * Gson, and caches each field in preferences. getUser rebuilds a User from those cached values,
 * with 0 or "" for any that are missing. clearUser resets the cached values, and checkUser treats
 * the user as logged in only when the cached id, name, password and mobile are all filled. The
 * Activity passed in supplies the context for preferences, toasts and the request queue.
 */
package com.velralio.unitgroup.util;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velralio.unitgroup.entity.User;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class UserUtil {
	private Activity activity;
	/**
	 * Holds the last profile parsed from the server; saveUserInfo reads it and checkUser replaces
	 * it with the cached copy.
	 */
	private User user;
	public UserUtil(Activity activity) {
		this.activity = activity;
	}
	/**
	 * type 0 closes the activity after a successful fetch; any other value leaves it open.
	 */
	public void getUserInfo(int user_id, final int type) {
		String _url = Constants.USER_INFO_URL + "&userid=" + user_id;
		Log.i("test", "userInfoUrl==" + _url);
		_url = StringUtil.preUrl(_url);
		JsonObjectRequest request = new JsonObjectRequest(_url, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						Type _type = new TypeToken<User>() {
						}.getType();
						try {
							Gson _gson = new Gson();
							// The flag is read as a string: Boolean.valueOf gives true only for
							// "true" in any letter case, so "1" counts as failure, and a missing
							// key throws and ends up in the empty catch.
							boolean success = Boolean.valueOf(jsonObject.getString("success"));

							if (success) {
								String result = jsonObject.getString("items");
								user = _gson.fromJson(result, _type);			
								// finish() does not stop this method, so the profile is still
								// cached after the activity is asked to close.
								if(type == 0){
									activity.finish();
								}
								saveUserInfo();
							}
						} catch (Exception e) {
							
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if(volleyError != null){
							// Shown for any Volley error, whether from the network or from the
							// server.
							Toast.makeText(activity, "用户信息获取失败,请查看网络是否畅通！", Toast.LENGTH_SHORT).show();
						}
					}
				});

		// Tagging with this instance lets the queue find the request later, for example through
		// cancelAll.
		request.setTag(this);
		VolleyUtil.getQueue(activity).add(request);
	}
	/**
	 * Writes every field of user under its key; it must only run after user has been set from a
	 * successful response.
	 */
	private void saveUserInfo() {
		PreferenceUtils.setPrefInt(activity, PreferenceConstants.USERID, user.getUserid());
		PreferenceUtils.setPrefString(activity, PreferenceConstants.USERPHOTO, user.getUserphoto());
		PreferenceUtils.setPrefString(activity, PreferenceConstants.USERNAME, user.getUsername());
		PreferenceUtils.setPrefString(activity, PreferenceConstants.USERPASS, user.getUserpass());	
		PreferenceUtils.setPrefString(activity, PreferenceConstants.NICKNAME, user.getNickname());
		PreferenceUtils.setPrefString(activity, PreferenceConstants.GENDER, user.getGender());
		PreferenceUtils.setPrefString(activity, PreferenceConstants.BIRTHDAY, user.getBirthday());
		PreferenceUtils.setPrefString(activity, PreferenceConstants.EMAIL, user.getEmail());
		PreferenceUtils.setPrefString(activity, PreferenceConstants.MOBILE, user.getMobile());
		PreferenceUtils.setPrefInt(activity, PreferenceConstants.BALANCE, user.getBalance());
		PreferenceUtils.setPrefInt(activity, PreferenceConstants.USERPOINT, user.getUserpoint());
		PreferenceUtils.setPrefInt(activity, PreferenceConstants.SIGNCOUNT, user.getSigncount());
		PreferenceUtils.setPrefInt(activity, PreferenceConstants.GRAB, user.getGrab());
		PreferenceUtils.setPrefString(activity, PreferenceConstants.GRABBILI, user.getGrabbili());
		getUser();
	}
	public User getUser() {
		int userid = PreferenceUtils.getPrefInt(activity, PreferenceConstants.USERID, 0);
		String userphoto = PreferenceUtils.getPrefString(activity, PreferenceConstants.USERPHOTO, "");
		String username = PreferenceUtils.getPrefString(activity, PreferenceConstants.USERNAME, "");
		String userpass = PreferenceUtils.getPrefString(activity, PreferenceConstants.USERPASS, "");
		String nickname = PreferenceUtils.getPrefString(activity, PreferenceConstants.NICKNAME, "");
		String gender = PreferenceUtils.getPrefString(activity, PreferenceConstants.GENDER, "");
		String birthday = PreferenceUtils.getPrefString(activity, PreferenceConstants.BIRTHDAY, "");
		String email = PreferenceUtils.getPrefString(activity, PreferenceConstants.EMAIL, "");
		String mobile = PreferenceUtils.getPrefString(activity, PreferenceConstants.MOBILE, "");
		int userpoint = PreferenceUtils.getPrefInt(activity, PreferenceConstants.USERPOINT, 0);
		int balance = PreferenceUtils.getPrefInt(activity, PreferenceConstants.BALANCE, 0);
		int signcount = PreferenceUtils.getPrefInt(activity, PreferenceConstants.SIGNCOUNT, 0);
		int grab = PreferenceUtils.getPrefInt(activity, PreferenceConstants.GRAB, 0);
		String grabbili = PreferenceUtils.getPrefString(activity, PreferenceConstants.GRABBILI, "");
		
		// The arguments follow the User constructor's parameter order, not the order of the reads
		// above: mobile comes before email, and balance before userpoint.
		return new User(userid, username, userpass, nickname, gender, birthday, mobile, email, userphoto, balance, userpoint, signcount, grab, grabbili);
	}
	/**
	 * Sets the id back to 0, so checkUser returns false afterwards; it also empties the HISTORY
	 * entry.
	 */
	public void clearUser(){
		PreferenceUtils.setPrefInt(activity, PreferenceConstants.USERID, 0);
		PreferenceUtils.setPrefString(activity, PreferenceConstants.USERPHOTO, "");
		PreferenceUtils.setPrefString(activity, PreferenceConstants.USERNAME, "");
		PreferenceUtils.setPrefString(activity, PreferenceConstants.USERPASS, "");	
		PreferenceUtils.setPrefString(activity, PreferenceConstants.NICKNAME, "");
		PreferenceUtils.setPrefString(activity, PreferenceConstants.GENDER, "");
		PreferenceUtils.setPrefString(activity, PreferenceConstants.BIRTHDAY, "");
		PreferenceUtils.setPrefString(activity, PreferenceConstants.EMAIL, "");
		PreferenceUtils.setPrefString(activity, PreferenceConstants.MOBILE, "");
		PreferenceUtils.setPrefInt(activity, PreferenceConstants.USERPOINT, 0);
		PreferenceUtils.setPrefInt(activity, PreferenceConstants.SIGNCOUNT, 0);
		PreferenceUtils.setPrefInt(activity, PreferenceConstants.GRAB, 0);
		PreferenceUtils.setPrefString(activity, PreferenceConstants.GRABBILI, "");
		PreferenceUtils.setPrefString(activity, PreferenceConstants.HISTORY, "");
	}

	public boolean checkUser(){
		user = getUser();
		// Example: cached id 5, name "amy", password "" and mobile "138" gives false, because
		// every one of the four checks must pass.
		if (user.getUserid() > 0 && !user.getUsername().equals("") && !user.getUserpass().equals("") && !user.getMobile().equals("")) {
			return true;
		}
		return false;
	}
}
