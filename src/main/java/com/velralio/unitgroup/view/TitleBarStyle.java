/*
 * Fills the app's custom title bar for an activity: a left back arrow or icon, optional left text,
 * a title, and optional right text or icon. Each public setter goes through apply or repeats its
 * steps. The setText and setIcon helpers hide a text view when its text is null or empty, and hide
 * the right icon when its resource is 0. The layout is installed into the window's custom title
 * area, so the activity's window must use that feature.
 */
package com.velralio.unitgroup.view;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.velralio.unitgroup.R;

public class TitleBarStyle {

	/**
	 * 左边返回键(View.VISIBLE/View.GONE)，标题，右边文字
	 */
	public static void setStyle(final Activity activity, int leftVisibility, String title, String rightText) {
		// Passing 0 as the icon hides the right icon, so only the text can appear on the right.
		apply(activity, leftVisibility, null, title, rightText, 0);
	}

	/**
	 * 左边返回键(View.VISIBLE/View.GONE)，标题，右边图标
	 */
	public static void setStyle(final Activity activity, int leftVisibility, String title, int rightIconRes) {
		// Null text hides the right text view, so only the icon is left.
		apply(activity, leftVisibility, null, title, null, rightIconRes);
	}

	/**
	 * 左边返回键(View.VISIBLE/View.GONE)，左边文字，标题，右边文字
	 */
	public static void setStyleWithBack(final Activity activity, int leftVisibility, String leftText, String title,
			String rightText) {
		apply(activity, leftVisibility, leftText, title, rightText, 0);
	}

	/**
	 * 左边图标和文字，标题，右边图标；点击事件由调用者设置
	 */
	public static void setStyleWithSearch(Activity activity, int leftIconRes, String leftText, String title,
			int rightIconRes) {
		activity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.layout_title_bar);
		ImageView leftIv = (ImageView) activity.findViewById(R.id.iv_titlebar_left);
		leftIv.setImageResource(leftIconRes);
		// Here the left icon is always shown and gets no listener that finishes the activity,
		// unlike in apply.
		leftIv.setVisibility(View.VISIBLE);
		setText(activity, R.id.tv_titlebar_left, leftText);
		((TextView) activity.findViewById(R.id.tv_titlebar_title)).setText(title);
		((TextView) activity.findViewById(R.id.tv_titlebar_right)).setVisibility(View.GONE);
		setIcon(activity, rightIconRes);
	}

	private static void apply(final Activity activity, int leftVisibility, String leftText, String title,
			String rightText, int rightIconRes) {
		activity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.layout_title_bar);
		ImageView leftIv = (ImageView) activity.findViewById(R.id.iv_titlebar_left);
		leftIv.setVisibility(leftVisibility);
		// Only a VISIBLE arrow gets a listener that finishes the activity.
		if (leftVisibility == View.VISIBLE) {
			leftIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.finish();
				}
			});
		}
		setText(activity, R.id.tv_titlebar_left, leftText);
		((TextView) activity.findViewById(R.id.tv_titlebar_title)).setText(title);
		setText(activity, R.id.tv_titlebar_right, rightText);
		setIcon(activity, rightIconRes);
	}

	private static void setText(Activity activity, int id, String text) {
		TextView tv = (TextView) activity.findViewById(id);
		if (text == null || text.length() == 0) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setText(text);
			tv.setVisibility(View.VISIBLE);
		}
	}

	private static void setIcon(Activity activity, int iconRes) {
		ImageView iv = (ImageView) activity.findViewById(R.id.iv_titlebar_right);
		// 0 is not a valid resource id, so it is used to mean no icon.
		if (iconRes == 0) {
			iv.setVisibility(View.GONE);
		} else {
			iv.setImageResource(iconRes);
			iv.setVisibility(View.VISIBLE);
		}
	}
}
