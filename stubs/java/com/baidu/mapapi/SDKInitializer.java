/* Stand-in for the Baidu map SDK (a device/map service that can't be had here): initialization has nothing to set up. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
