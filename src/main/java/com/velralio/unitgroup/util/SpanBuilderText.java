/*
 * Builds styled text by applying one TextAppearanceSpan, with a color, style and size, to part of
 * a string.
 */
package com.velralio.unitgroup.util;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;

public class SpanBuilderText {
	public static SpannableStringBuilder change(Activity activity, int color, String content, int style, int size, int start, int end){	
		int color1 = activity.getResources().getColor(color);
		ColorStateList colorStateList = ColorStateList.valueOf(color1);
		SpannableStringBuilder spanBuilder = new SpannableStringBuilder(content);
		// end counts characters back from the end of the string; for the 10-character string
		// "Price: 99$" with start 7 and end 1, the span covers "99".
		spanBuilder.setSpan(new TextAppearanceSpan(null, style, size, colorStateList,null), start, (spanBuilder.length() - end), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);	
		return spanBuilder;
	}
}
