/*
 * Collects a feedback message, capped at 100 characters with a live counter, plus a contact
 * number, and submits them with a Volley request. The user id and name come from preferences and
 * are appended to the feedback URL along with the two fields, each URL-encoded. Any response whose
 * success field can be read closes the screen, with a toast only when it is true. A network error
 * shows a toast and keeps the screen open.
 */
package com.velralio.unitgroup.more.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.util.Constants;
import com.velralio.unitgroup.util.PreferenceUtils;
import com.velralio.unitgroup.util.StringUtil;
import com.velralio.unitgroup.util.ToastUtil;
import com.velralio.unitgroup.util.VolleyUtil;
import com.velralio.unitgroup.view.TitleBarStyle;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FeedbackActivity extends Activity implements OnClickListener {
	private EditText content;
	private TextView sum;
	private EditText tv;
	private Button postBtn;
	
	private ToastUtil toastUtil;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_more_opinion);
		TitleBarStyle.setStyle(this, View.VISIBLE, "意见反馈", null);
		
		toastUtil = new ToastUtil(this);
		initViews();
		setOnClicks();
	}
	
	private void initViews() {
		content = (EditText) findViewById(R.id.more_opinion_content);
		content.addTextChangedListener(textWatcher);
		sum = (TextView) findViewById(R.id.more_opinion_content_sum);
		tv = (EditText) findViewById(R.id.more_opinion_tv);
		postBtn = (Button) findViewById(R.id.more_opinion_post_btn);
	}
	
	private void setOnClicks() {
		postBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_opinion_post_btn:
			postFeedback();
			break;

		default:
			break;
		}
	}
	
	/*
	 * 意见反馈
	 */
	private void postFeedback() {
		// Defaults apply when nothing is stored: id 0 and an empty name.
		int userid = PreferenceUtils.getPrefInt(this, "userId", 0);
		String username = PreferenceUtils.getPrefString(this, "userName", "");
		// Free-text values are UTF-8 URL-encoded so spaces or ampersands cannot split the query;
		// "a b&c" becomes "a+b%26c". The integer id needs no encoding.
		String feedbackUrl = Constants.MORE_FEEDBACK_URL + "&userid="+userid+"&username="+encodeParam(username)+"&mobile="+encodeParam(tv.getText().toString())+"&msgcontent="+encodeParam(content.getText().toString());
		Log.i("test", "feedbackUrl=="+feedbackUrl);
		// A null request body makes this JsonObjectRequest a GET.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(StringUtil.preUrl(feedbackUrl), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					Log.i("test", "feedbackJSONObject=="+response);
					// Boolean.valueOf is true only for the text "true", in any case. A missing
					// success key throws inside the try, so neither the toast nor finish runs.
					boolean result = Boolean.valueOf(response.getString("success"));
					if(result){
						toastUtil.showToast("反馈成功！");
					}
					// Runs whether the result was true or false.
					finish();
				} catch (Exception e) {
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error != null) {
					toastUtil.showToast("意见反馈失败,请查看网络是否畅通！");
				}
			}
		});
		// Tagged with the activity so the queue can cancel its requests by this tag.
		jsonObjectRequest.setTag(this);
		VolleyUtil.getQueue(this).add(jsonObjectRequest);
	}
	
	/**
	 * UTF-8 is always supported, so the checked exception cannot occur in practice and is rethrown
	 * unchecked.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	
	// 最大输入数
	private TextWatcher textWatcher = new TextWatcher() {
		private int charMaxNum = 100;
		private CharSequence temp;
		private int editStart;
		private int editEnd;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// For example, 37 characters show "37/100".
			sum.setText(s.length() + "/" + charMaxNum);
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = content.getSelectionStart();
			editEnd = content.getSelectionEnd();
			// Over the limit, the character just before the cursor is removed; typing a 101st
			// character at the end with the cursor at 101 deletes the range 100 to 101.
			if (temp.length() > charMaxNum) {
				toastUtil.showToast("您输入的字数已经超过了限制！");
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				content.setText(s);
				content.setSelection(tempSelection);
			}
		}
	};
}
