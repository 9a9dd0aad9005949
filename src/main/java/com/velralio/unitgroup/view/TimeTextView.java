/*
 * Counts down from a day, hour, minute and second value, showing the new value once a second
 * through the view's own message queue until it reaches zero.
 */
package com.velralio.unitgroup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 倒计时文本：天、时、分、秒
 */
public class TimeTextView extends TextView {

	private long seconds;

	private Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (seconds > 0) {
				seconds--;
			}
			show();
			if (seconds > 0) {
				postDelayed(this, 1000);
			}
		}
	};

	public TimeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTime(String day, String hour, String minute, String second) {
		// Cancels any running countdown, so two ticks never run at once.
		removeCallbacks(tick);
		// Example: 1 day, 2 h, 3 min and 4 s give ((1*24+2)*60+3)*60+4 = 93784 seconds, which
		// show() splits back into 1天02时03分04秒. Non-numeric input throws NumberFormatException.
		seconds = ((Long.parseLong(day.trim()) * 24 + Long.parseLong(hour.trim())) * 60 + Long.parseLong(minute.trim())) * 60
				+ Long.parseLong(second.trim());
		show();
		if (seconds > 0) {
			postDelayed(tick, 1000);
		}
	}

	private void show() {
		long day = seconds / 86400;
		long hour = seconds % 86400 / 3600;
		long minute = seconds % 3600 / 60;
		long second = seconds % 60;
		setText(String.format("%d天%02d时%02d分%02d秒", day, hour, minute, second));
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		removeCallbacks(tick);
	}
}
