/*
 * Hosts a Cocos2d-x game in an Android activity, loading a native library and plugging the
 * Facebook, AppsFlyer, Chartboost and jarworld third-party SDKs into its lifecycle. Game-side
 * commands enter through sendMessage(int), which posts a Message whose what value handleMessage
 * turns into a platform request for handlePlatformRequest. That method opens a webview itself for
 * one request code and hands every other request to the shared ThirdpartySupporter. Answers from
 * the third-party side return through thirdpartyPlatformResponse to Cocos2dxHelper. The destory
 * and toBack paths end by terminating the process.
 */
package com.lordarix.sken;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.chartboost.sdk.Chartboost;
import com.facebook.AppEventsLogger;
import com.jarworld.support.ThirdpartyResponseSupporter;
import com.jarworld.thirdparty.join.ThirdpartyHandler;
import com.jarworld.thirdparty.join.ThirdpartyHelper;
import com.jarworld.thirdparty.join.ThirdpartySupporter;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHandler;
import org.cocos2dx.lib.Cocos2dxHelper;

public class GameActivity extends Cocos2dxActivity implements ThirdpartyHandler, ThirdpartyHelper
{
	/**
	 * handleMessage intercepts only these six what values and passes every other value to
	 * super.handleMessage, so a new code needs a case there and a case in sendMessage(int).
	 */
	public static final int HANDLER_PLATFORM_ACCOUNT_LOGIN		= 4;
	public static final int HANDLER_PLATFORM_ACCOUNT_LOGOUT	= 5;
	public static final int HANDLER_PLATFORM_PLATFORMRECHARGE	= 6;
	public static final int HANDLER_PLATFORM_EXIT				= 7;
	public static final int HANDLER_PLATFORM_PAUSE				= 8;
	public static final int HANDLER_INIT_PLATFORM_PARAM		= 9;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.printKeyHash();
		// The activity fills all three handler/helper roles, and the string array is read in the
		// order fb_id, rechargeType, app_id. The new object is not kept here; the lifecycle
		// methods reach a supporter through ThirdpartySupporter.getSupporter().
		new ThirdpartyResponseSupporter(this, this, this,
				new String[] { getContext().getResources().getString(R.string.fb_id), getContext().getResources().getString(R.string.rechargeType), getContext().getResources().getString(R.string.app_id) });
		AppEventsLogger.activateApp(getContext(), getContext().getResources().getString(R.string.fb_id));
		// The key is set before sendTracking, which reports with the application context rather
		// than the activity.
		AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_DEV_KEY");
		AppsFlyerLib.sendTracking(getApplicationContext());
		// Chartboost is started here, and each later lifecycle method forwards its callback to it.
		Chartboost.startWithAppId(this, CHARTBOOST_APP_ID, CHARTBOOST_APP_SIGNATURE);
		Chartboost.onCreate((Activity) getContext());
	}

	private static final String CHARTBOOST_APP_ID = "YOUR_CHARTBOOST_APP_ID";
	private static final String CHARTBOOST_APP_SIGNATURE = "YOUR_CHARTBOOST_APP_SIGNATURE";

	// Logs the SHA-1 hash of each signing certificate
	private void printKeyHash() {
		// Failures are only logged, so a missing package or digest never stops onCreate.
		try {
			// Without GET_SIGNATURES the signatures array is not filled in.
			PackageInfo packageInfo = getContext().getPackageManager()
					.getPackageInfo(getContext().getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : packageInfo.signatures) {
				// "SHA" is the JCA name for SHA-1, giving 20 bytes that Base64 turns into 28
				// characters, plus the newline that Base64.DEFAULT appends.
				MessageDigest messageDigest = MessageDigest
						.getInstance("SHA");
				messageDigest.update(signature.toByteArray());
				String keyHash = Base64.encodeToString(
						messageDigest.digest(), Base64.DEFAULT);
				Log.d("KeyHash:", keyHash);
				System.out.println("KeyHash===="
						+ keyHash);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.d("KeyHash:", e.toString());
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			Log.d("KeyHash:", e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Runs once when the class is initialized, so the native library is loaded before any
	 * instance's onCreate.
	 */
	static
	{
		System.loadLibrary("jt");
	}

	public Cocos2dxGLSurfaceView onCreateView()
	{
		LuaGLSurfaceView glSurfaceView = new LuaGLSurfaceView(this);
		// Arguments are red, green, blue, alpha, depth and stencil bits: RGB565 colour with no
		// alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}

	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	public void onStart()
	{
		super.onStart();
		Chartboost.onStart((Activity) getContext());
	}

	protected void onResume()
	{
		super.onResume();
		ThirdpartySupporter.getSupporter().resume();
		Chartboost.onResume((Activity) getContext());
	}

	protected void onPause()
	{
		super.onPause();
		Chartboost.onPause((Activity) getContext());
		// Pause runs in the reverse order of onResume: Chartboost first, then the supporter.
		ThirdpartySupporter.getSupporter().pause();
	}

	public void onStop()
	{
		super.onStop();
		Chartboost.onStop((Activity) getContext());
	}

	protected void onDestroy()
	{
		super.onDestroy();
		ThirdpartySupporter.getSupporter().destroy();
		Chartboost.onDestroy((Activity) getContext());
	}

	public void onBackPressed()
	{
		// Chartboost.onBackPressed returns true when it consumed the press, and only otherwise
		// does the default back handling run.
		if (!Chartboost.onBackPressed())
			super.onBackPressed();

	}

	public void toBack(boolean nonRoot)
	{
		super.toBack(nonRoot);
		// The response must go out before killProcess, since nothing in this process runs after
		// that call.
		Cocos2dxHelper.handlePlatformResponse(210, "", 0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void destory()
	{
		// The game-end request is issued before super.destory. An interrupted sleep is only
		// logged, and the method still ends in System.exit(0).
		handlePlatformRequest(0, ThirdpartyResponseSupporter.REQUEST_GAME_END, "");
		super.destory();
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).restartPackage(getPackageName());
		System.exit(0);
	}

	public void finish()
	{
		super.finish();
		// Because destory ends with System.exit(0), finish never returns to its caller.
		destory();
	}

	public void handleUncaughtException(Thread thread,
			Throwable throwable)
	{
		super.handleUncaughtException(thread, throwable);
	}

	public void handleOpenURL(String url)
	{
	}

	public void handlePlatformRequest(int platform, int request,
			String data) {
		// Request 192 is handled here by passing data to openWebview. Every other request,
		// including those built by handleMessage, goes to the supporter with platform and data
		// unchanged.
		switch (request) {
		case 192: {
			this.openWebview(data);
			break;
		}
		default:
			ThirdpartySupporter.getSupporter().handlePlatformRequest(platform,
					request, data);
		}
	}

	public void handleMessage(Message msg)
	{
		// Each intercepted code becomes a request with platform 0 and null data, and msg.obj is
		// not read.
		switch (msg.what) {
		case HANDLER_PLATFORM_ACCOUNT_LOGIN:
			handlePlatformRequest(0, ThirdpartyResponseSupporter.REQUEST_LOGIN, null);
			break;
		case HANDLER_PLATFORM_ACCOUNT_LOGOUT:
			handlePlatformRequest(0, ThirdpartyResponseSupporter.REQUEST_LOGOUT, null);
			break;
		case HANDLER_PLATFORM_PLATFORMRECHARGE:
			handlePlatformRequest(0, ThirdpartyResponseSupporter.REQUEST_RECHARGE, null);
			break;
		case HANDLER_PLATFORM_PAUSE:
			handlePlatformRequest(0, ThirdpartyResponseSupporter.REQUEST_PAUSE, null);
			break;
		case HANDLER_PLATFORM_EXIT:
			handlePlatformRequest(0, ThirdpartyResponseSupporter.REQUEST_EXIT, null);
			break;
		case HANDLER_INIT_PLATFORM_PARAM:
			handlePlatformRequest(0, ThirdpartyResponseSupporter.REQUEST_GAME_INFO,
					null);
			break;
		default:
			super.handleMessage(msg);
			break;
		}
	}

	public void showExitDialog()
	{
		showExitDialog("Notice", "Do you want to quit the game？", "Yes", "No");
	}

	public void thirdpartyPlatformResponse(int response, String pText,
			int value) {
		// Response code, text and value are passed through unchanged.
		Cocos2dxHelper.handlePlatformResponse(response, pText,
				value);
	}

	public String getApplicationName()
	{
		return Cocos2dxHelper.SystemInfoHelper.getApplicationName();
	}


	public String getDisplayMetrics()
	{
		return Cocos2dxHelper.SystemInfoHelper.getDisplayMetrics();
	}

	public String getIMEI()
	{
		return Cocos2dxHelper.SystemInfoHelper.getIMEI();
	}

	public String[] getVersion()
	{
		return Cocos2dxHelper.SystemInfoHelper.getVersion();
	}

	public void sendMessage(int messageCode)
	{
		Message message;
		// Codes 0 to 5 map in order to what values 4 to 9. For example, sendMessage(2) posts what
		// 6, which handleMessage turns into REQUEST_RECHARGE. Any other code posts nothing. The
		// empty AlertDialogMessage in obj is never read by the cases that handle these codes.
		switch (messageCode) {
		case 0:
			message = new Message();
			message.what = HANDLER_PLATFORM_ACCOUNT_LOGIN;
			message.obj = new Cocos2dxHandler.AlertDialogMessage("", "", "", "");
			sendMessage(message);
			break;
		case 1:
			message = new Message();
			message.what = HANDLER_PLATFORM_ACCOUNT_LOGOUT;
			message.obj = new Cocos2dxHandler.AlertDialogMessage("", "", "", "");
			sendMessage(message);
			break;
		case 2:
			message = new Message();
			message.what = HANDLER_PLATFORM_PLATFORMRECHARGE;
			message.obj = new Cocos2dxHandler.AlertDialogMessage("", "", "", "");
			sendMessage(message);
			break;
		case 3:
			message = new Message();
			message.what = HANDLER_PLATFORM_EXIT;
			message.obj = new Cocos2dxHandler.AlertDialogMessage("", "", "", "");
			sendMessage(message);
			break;
		case 4:
			message = new Message();
			message.what = HANDLER_PLATFORM_PAUSE;
			message.obj = new Cocos2dxHandler.AlertDialogMessage("", "", "", "");
			sendMessage(message);
			break;
		case 5:
			message = new Message();
			message.what = HANDLER_INIT_PLATFORM_PARAM;
			message.obj = new Cocos2dxHandler.AlertDialogMessage("", "", "", "");
			sendMessage(message);
		}
	}
}
