// Stand-in for the Chartboost ad service: logs what it is told; no ad is ever shown.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public class Chartboost {
	private static final String TAG = "Chartboost";

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		Log.d(TAG, "startWithAppId " + appId + " in " + activity.getLocalClassName());
	}

	public static void onCreate(Activity activity) {
		log("onCreate", activity);
	}

	public static void onStart(Activity activity) {
		log("onStart", activity);
	}

	public static void onResume(Activity activity) {
		log("onResume", activity);
	}

	public static void onPause(Activity activity) {
		log("onPause", activity);
	}

	public static void onStop(Activity activity) {
		log("onStop", activity);
	}

	public static void onDestroy(Activity activity) {
		log("onDestroy", activity);
	}

	/** No ad is on screen, so no ad takes the back key. */
	public static boolean onBackPressed() {
		Log.d(TAG, "onBackPressed: no ad");
		return false;
	}

	private static void log(String event, Activity activity) {
		Log.d(TAG, event + " " + activity.getLocalClassName());
	}
}
