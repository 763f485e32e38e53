// Stand-in for the AppsFlyer install-tracking service: logs what it is told.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {
	private static final String TAG = "AppsFlyerLib";
	private static String key;

	public static void setAppsFlyerKey(String devKey) {
		key = devKey;
		Log.d(TAG, "setAppsFlyerKey " + devKey);
	}

	public static void sendTracking(Context context) {
		Log.d(TAG, "sendTracking " + context.getPackageName() + " key " + key);
	}
}
