/*
 * Collects a guest's name and phone number and returns them to the calling activity. onCreate sets
 * the custom title and layout, creates the helpers, then wires the confirm button. Its click
 * checks the two fields in order, then the phone format, and only on success returns both values
 * before finishing.
 */
package com.velralio.unitgroup.hotels.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.velralio.unitgroup.R;
import com.velralio.unitgroup.util.PhoneUtil;
import com.velralio.unitgroup.util.ToastUtil;
import com.velralio.unitgroup.view.TitleBarStyle;

public class HotelsCheckInActivity extends Activity implements OnClickListener{
	private ToastUtil toastUtil;
	private Button postBtn;
	private EditText nameTv,telTv;
	private PhoneUtil phoneUtil;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_hotel_checkin);	
		TitleBarStyle.setStyle(this, View.VISIBLE, "入住人信息", null);
		phoneUtil = new PhoneUtil(this);
		toastUtil = new ToastUtil(this);
		initViews();
		setOnClicks();
	}
	
	private void initViews(){
		nameTv = (EditText) findViewById(R.id.hotel_checkin_name_tv);		
		telTv = (EditText) findViewById(R.id.hotel_checkin_tel_tv);		
		postBtn = (Button) findViewById(R.id.hotel_checkin_ok_btn);	
	}
	
	private void setOnClicks(){
		postBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hotel_checkin_ok_btn:
			// Stops at the first empty field; break leaves the switch, so no result is set and the
			// screen stays open.
			if(nameTv.getText().toString().equals("")||nameTv.getText().toString()==null||nameTv.getText().toString().length()<=0){
				toastUtil.showToast("姓名不能为空！");
				break;
			}
			if(telTv.getText().toString().equals("")||telTv.getText().toString()==null||telTv.getText().toString().length()<=0){
				toastUtil.showToast("手机号不能为空！");
				break;
			}
			// If the phone check fails, nothing is returned and the screen stays open.
			if(phoneUtil.judgePhoneNums(telTv.getText().toString())){
				Intent intent = new Intent();
				intent.putExtra("name", nameTv.getText().toString());
				intent.putExtra("tel", telTv.getText().toString());
				// The caller receives result code 100 with the extras "name" and "tel".
				setResult(100, intent);
				this.finish();
			}
			break;

		default:
			break;
		}
	}

}
