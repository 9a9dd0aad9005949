/*
 * Progress dialog preset with the app's loading message.
 */
package com.velralio.unitgroup.view;

import android.app.ProgressDialog;
import android.content.Context;

public class MyProgressDialog extends ProgressDialog {

	public MyProgressDialog(Context context) {
		super(context);
		setMessage("加载中...");
	}
}
