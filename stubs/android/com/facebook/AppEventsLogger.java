// Stand-in for Facebook's app-events analytics logger: logs what it is told.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
	private static final String TAG = "AppEventsLogger";

	public static void activateApp(Context context, String applicationId) {
		Log.d(TAG, "activateApp " + applicationId + " for " + context.getPackageName());
	}
}
