/*
 * Keeps a context so callers can show a short toast with one call per message.
 */
package com.velralio.unitgroup.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	private Context context;

	public ToastUtil(Context context) {
		this.context = context;
	}

	public void showToast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
