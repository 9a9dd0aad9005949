/*
 * Builds a themed dialog from a layout that must contain the title, message, OK and cancel views
 * with the ids used below, and fills in their text and click handlers.
 */
package com.velralio.unitgroup.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velralio.unitgroup.R;

public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme, int layoutRes, String title, String message,
			View.OnClickListener okListener) {
		super(context, theme);
		setContentView(layoutRes);
		((TextView) findViewById(R.id.custom_dialog_title_tv)).setText(title);
		((TextView) findViewById(R.id.custom_dialog_message_tv)).setText(message);
		((Button) findViewById(R.id.custom_dialog_ok_btn)).setOnClickListener(okListener);
		((Button) findViewById(R.id.custom_dialog_cancel_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only dismisses the dialog. The OK listener is set as given, so dismissing
				// on OK is up to the caller.
				dismiss();
			}
		});
	}
}
