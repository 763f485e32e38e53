// Stand-in for the Cocos2d-x engine's helper: handlePlatformResponse is the engine receiving a
// result, logged under one tag; SystemInfoHelper reads the running activity.
package org.cocos2dx.lib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

public class Cocos2dxHelper {
	public static final String TAG = Cocos2dxHelper.class.getSimpleName();

	public static void handlePlatformResponse(int response, String text, int value) {
		// In this stub the response is only written to the log; nothing is handed on to the game's
		// native code.
		Log.i(TAG, "handlePlatformResponse response=" + response + " value=" + value + " text=" + text);
	}

	public static class SystemInfoHelper {
		public static String getApplicationName() {
			Context context = Cocos2dxActivity.getContext();
			return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
		}

		public static String getDisplayMetrics() {
			DisplayMetrics metrics = Cocos2dxActivity.getContext().getResources().getDisplayMetrics();
			return metrics.widthPixels + "x" + metrics.heightPixels + "@" + metrics.densityDpi;
		}

		public static String getIMEI() {
			TelephonyManager tm = (TelephonyManager) Cocos2dxActivity.getContext().getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getDeviceId();
		}

		public static String[] getVersion() {
			Context context = Cocos2dxActivity.getContext();
			try {
				PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				return new String[] { info.versionName, String.valueOf(info.versionCode) };
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(TAG, "no package info", e);
				return null;
			}
		}
	}
}
