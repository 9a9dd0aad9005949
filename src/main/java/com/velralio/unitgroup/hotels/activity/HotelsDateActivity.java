/*
 * Lets the user pick check-in and check-out dates and stores them as yyyy-MM-dd strings in the
 * "date" preferences. Each picker starts from the stored value, or from today and tomorrow when
 * none parses. On confirm, the two strings are compared; a check-out not later than check-in is
 * refused with a toast, otherwise both are saved and the screen closes.
 */
package com.velralio.unitgroup.hotels.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;

import com.velralio.unitgroup.R;
import com.velralio.unitgroup.util.ToastUtil;
import com.velralio.unitgroup.view.TitleBarStyle;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 入住、离店日期选择，结果写入"date"（dateIn、dateOut）
 */
public class HotelsDateActivity extends Activity implements OnClickListener {
	private DatePicker inDp, outDp;
	private Button okBtn;
	private SharedPreferences sp;
	private ToastUtil toastUtil;
	/**
	 * Zero-padded year-month-day text sorts in the same order as the dates, which the compareTo
	 * check in onClick relies on.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_hotel_date);
		TitleBarStyle.setStyle(this, View.VISIBLE, "选择日期", null);
		sp = getSharedPreferences("date", Context.MODE_PRIVATE);
		toastUtil = new ToastUtil(this);
		initViews();
	}

	private void initViews() {
		inDp = (DatePicker) findViewById(R.id.hotel_date_in_dp);
		outDp = (DatePicker) findViewById(R.id.hotel_date_out_dp);
		okBtn = (Button) findViewById(R.id.hotel_date_ok_btn);
		initDate(inDp, "dateIn", 0);
		initDate(outDp, "dateOut", 1);
		okBtn.setOnClickListener(this);
	}

	// 已选日期，没有则为今天（入住）、明天（离店）
	private void initDate(DatePicker dp, String key, int days) {
		Calendar c = Calendar.getInstance();
		// The offset is applied first so it serves as the fallback: a stored date replaces it
		// entirely, while a missing or unparsable value throws ParseException and leaves today
		// plus the offset.
		c.add(Calendar.DAY_OF_MONTH, days);
		try {
			c.setTime(format.parse(sp.getString(key, "")));
		} catch (ParseException e) {
		}
		// DatePicker months are 0-based, like Calendar.MONTH, so no adjustment is needed.
		dp.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH), null);
	}

	private String getDate(DatePicker dp) {
		Calendar c = Calendar.getInstance();
		// set overwrites only the date and keeps the current time of day, which format drops
		// anyway.
		c.set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth());
		return format.format(c.getTime());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hotel_date_ok_btn:
			String dateIn = getDate(inDp);
			String dateOut = getDate(outDp);
			// Equal dates are refused as well: the same day for both gives compareTo 0.
			if (dateOut.compareTo(dateIn) <= 0) {
				toastUtil.showToast("离店日期必须晚于入住日期！");
				break;
			}
			// commit writes synchronously, so both dates are stored before the activity finishes.
			sp.edit().putString("dateIn", dateIn).putString("dateOut", dateOut).commit();
			finish();
			break;
		}
	}
}
