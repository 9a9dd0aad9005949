/*
 * Keeps one Volley request queue, which all callers share while the application context stays the
 * same.
 */
package com.velralio.unitgroup.util;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleyUtil {

	private static RequestQueue queue;
	private static Context appContext;

	public static synchronized RequestQueue getQueue(Context context) {
		Context app = context.getApplicationContext();
		// A different application context stops the old queue and builds a new one bound to the
		// new context.
		if (queue == null || appContext != app) {
			if (queue != null) {
				queue.stop();
			}
			queue = Volley.newRequestQueue(app);
			appContext = app;
		}
		return queue;
	}
}
