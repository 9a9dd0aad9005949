/*
 * Lets the user fill in a shipping address and sends it to the server, either as a new address or
 * as an edit of an existing one. The "addressEdit" extra is both the title and the mode switch:
 * only the exact text "编辑地址" preloads the Parcelable "address" extra through initDatas and later
 * sends addressid instead of userid. The area comes from AreaActivity through onActivityResult,
 * which also fills the combined region code. The confirm button checks the fields, then postDatas
 * runs postAddress on a new thread. A success response closes the page.
 */
package com.velralio.unitgroup.shopping.activity;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.util.Constants;
import com.velralio.unitgroup.entity.Address;
import com.velralio.unitgroup.mine.activity.AddressManageActivity;
import com.velralio.unitgroup.util.PhoneUtil;
import com.velralio.unitgroup.util.PreferenceUtils;
import com.velralio.unitgroup.util.StringUtil;
import com.velralio.unitgroup.util.ToastUtil;
import com.velralio.unitgroup.util.VolleyUtil;
import com.velralio.unitgroup.view.MyProgressDialog;
import com.velralio.unitgroup.view.TitleBarStyle;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 编辑收货地址页面//
 */
public class EditAddressActivity extends Activity implements
		android.view.View.OnClickListener {
	private EditText nameEt, telEt, addressEt;
	private ImageView defaultIv;
	private TextView areaTv;
	private Button postBtn;
	private LinearLayout areaLl;
	/**
	 * province, city and district hold display names, and code holds the three region codes joined
	 * into one string. initDatas or onActivityResult must fill all of them before postAddress
	 * runs.
	 */
	private String title, province, city, code, district, username, tel, area,
			address;
	private Address editAddress;
	/**
	 * type comes from the launching Intent. Only a nonzero value makes a successful save report
	 * result 100 to the caller.
	 */
	private int userid, addressid, type;
	/**
	 * Whether the address is sent as the default one. It starts false for a new address and is
	 * sent as isdefault 1 or 0.
	 */
	private boolean state = false;
	private ProgressDialog progress;
	private ToastUtil toastUtil;
	private PhoneUtil phoneUtil;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_shopping_address_edit);
		phoneUtil = new PhoneUtil(this);
		toastUtil = new ToastUtil(this);
		title = getIntent().getStringExtra("addressEdit");
		TitleBarStyle.setStyle(this, View.VISIBLE, title, null);
		type = getIntent().getIntExtra("type", 0);
		initViews();
		setOnClicks();
		// Any title other than the exact edit text leaves editAddress null and addressid 0, so the
		// page runs in add mode.
		if (title.equals("编辑地址")) {
			editAddress = getIntent().getParcelableExtra("address");
			initDatas();
		}
	}

	private void initViews() {
		progress = new MyProgressDialog(this);
		areaLl = (LinearLayout) findViewById(R.id.shopping_address_edit_area_ll);
		nameEt = (EditText) findViewById(R.id.shopping_address_edit_name_et);
		telEt = (EditText) findViewById(R.id.shopping_address_edit_tel_et);
		addressEt = (EditText) findViewById(R.id.shopping_address_edit_address_et);
		areaTv = (TextView) findViewById(R.id.shopping_address_edit_city_tv);
		defaultIv = (ImageView) findViewById(R.id.shopping_address_edit_address_choose_iv);
		postBtn = (Button) findViewById(R.id.shopping_address_edit_ok_btn);
	}

	private void setOnClicks() {
		areaLl.setOnClickListener(this);
		defaultIv.setOnClickListener(this);
		postBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 地区选择//
		case R.id.shopping_address_edit_area_ll:
			Intent intent = new Intent(this, AreaActivity.class);
			// The reply is handled in onActivityResult, which checks the result code 100 and not
			// this request code.
			startActivityForResult(intent, 100);
			break;
		// 是否默认//
		case R.id.shopping_address_edit_address_choose_iv:
			// Flips the flag, and the selected state of the icon shows it.
			state = state ? false : true;
			defaultIv.setSelected(state);
			break;
		case R.id.shopping_address_edit_ok_btn:
			// Name and address are URL-encoded here so they can be put straight into the query
			// string. tel is sent as typed, and encoding "" still gives "", so the empty checks
			// below still work.
			userid = PreferenceUtils.getPrefInt(this, "userId", 0);
			username = URLEncoder.encode(nameEt.getText().toString());
			tel = telEt.getText().toString();
			area = areaTv.getText().toString();
			address = URLEncoder.encode(addressEt.getText().toString());
			if (username != null && !username.equals("") && username.length() > 0) {
				if (tel != null && !tel.equals("") && tel.length() > 0) {
					// When judgePhoneNums rejects the number, this branch shows no toast of its
					// own and sends nothing.
					if (phoneUtil.judgePhoneNums(tel)) {
						if (area != null && !area.equals("") && area.length() > 0) {
							if (address != null && !address.equals("") && address.length() > 0) {
								postDatas();
							} else {
								toastUtil.showToast("地址不能为空！");
							}
						}else{
							toastUtil.showToast("城市不能为空！");
						}
					}
				} else {
					toastUtil.showToast("手机号不能为空！");
				}
			} else {
				toastUtil.showToast("联系人不能为空！");
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 返回结果处理//
		if (100 == resultCode) {
			// The extras are read without a null check, so a result of 100 has to carry data with
			// these keys.
			province = data.getExtras().getString("provinceName");
			city = data.getExtras().getString("cityName");
			district = data.getExtras().getString("districtName");
			areaTv.setText(province + city + district);
			code = data.getExtras().getString("code");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initDatas() {
		addressid = editAddress.getAddressid();
		nameEt.setText(editAddress.getUsername());
		telEt.setText(editAddress.getMobile());
		province = editAddress.getPovinceName();
		city = editAddress.getCityName();
		district = editAddress.getAreaName();
		// Joins the three numeric codes as text. For example, three 6-digit codes give an
		// 18-character string that postAddress splits again at 6 and 12.
		code = String.valueOf(editAddress.getPovince()) + editAddress.getCity() + editAddress.getArea();
		areaTv.setText(editAddress.getPovinceName()
				+ editAddress.getCityName() + editAddress.getAreaName());
		addressEt.setText(editAddress.getAddress());
		// Only 1 counts as default. Any other value leaves state false.
		if (editAddress.getIsdefault() == 1) {
			state = true;
			defaultIv.setSelected(true);
		}
	}

	private void postDatas() {
		progress.show();
		new Thread(new Runnable() {
			public void run() {
				// The worker thread gets a Looper. quitSafely before loop makes loop return once
				// any pending messages are handled, so the thread ends.
				Looper.prepare();
				postAddress();
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * Builds the GET URL from the fields set in onClick and initDatas or onActivityResult, then
	 * queues a Volley request tagged with this activity.
	 */
	private void postAddress() {
		int isdefault = 0;
		if (state) {
			isdefault = 1;
		}
		String url = null;
		// 编辑或添加地址//
		if (title.equals("编辑地址")) {
			// code.substring needs code to be at least 18 characters, or it throws. Its
			// 6-character slices become the povince, city and area parameters, and the names are
			// encoded separately.
			url = Constants.ADDRESS_EDIT_URL + "&addressid="
					+ addressid + "&username=" + username + "&mobile=" + tel
					+ "&povince=" + code.substring(0, 6) + "&city="
					+ code.substring(6, 12) + "&area="
					+ code.substring(12, 18) + "&povinceName="
					+ URLEncoder.encode(province) + "&cityName="
					+ URLEncoder.encode(city) + "&areaName="
					+ URLEncoder.encode(district) + "&address=" + address
					+ "&isdefault=" + isdefault;
			Log.i("test", "addressEditUrl==" + url);
		} else {
			// Add mode sends userid where edit mode sends addressid. All other parameters are the
			// same.
			url = Constants.ADDRESS_ADD_URL + "&userid="
					+ userid + "&username=" + username + "&mobile=" + tel
					+ "&povince=" + code.substring(0, 6) + "&city="
					+ code.substring(6, 12) + "&area="
					+ code.substring(12, 18) + "&povinceName="
					+ URLEncoder.encode(province) + "&cityName="
					+ URLEncoder.encode(city) + "&areaName="
					+ URLEncoder.encode(district) + "&address=" + address
					+ "&isdefault=" + isdefault;
			Log.i("test", "addressAddUrl==" + url);
		}
		JsonObjectRequest mJsonRequest = new JsonObjectRequest(
				StringUtil.preUrl(url), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							Log.i("test", "JSONObject==" + response);
							// The "success" field is read as a string and parsed, so only the text
							// "true" (in any case) counts as success. On failure the dialog is
							// dismissed with no message.
							if (Boolean.valueOf(response.getString("success"))) {
								if (type != 0) {
									Intent intent = new Intent(
											EditAddressActivity.this,
											AddressManageActivity.class);
									setResult(100, intent);
								}
								finish();
							}
							progress.dismiss();
						} catch (Exception e) {
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null) {
							toastUtil.showToast("地址信息失败,请查看网络是否畅通！");
						}
						progress.dismiss();
					}
				});
		// The tag lets onDestroy cancel this request through cancelAll(this).
		mJsonRequest.setTag(this);
		VolleyUtil.getQueue(this).add(mJsonRequest);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// 释放请求//
		VolleyUtil.getQueue(this).cancelAll(this);
	}
}
