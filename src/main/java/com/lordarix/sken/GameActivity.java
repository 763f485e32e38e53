package com.lordarix.sken;

import android.app.Activity;
import android.app.ActivityManager;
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
	public static final int HANDLER_PLATFORM_ACCOUNT_LOGIN		= 4;
	public static final int HANDLER_PLATFORM_ACCOUNT_LOGOUT	= 5;
	public static final int HANDLER_PLATFORM_PLATFORMRECHARGE	= 6;
	public static final int HANDLER_PLATFORM_EXIT				= 7;
	public static final int HANDLER_PLATFORM_PAUSE				= 8;
	public static final int HANDLER_INIT_PLATFORM_PARAM		= 9;

	protected void onCreate(Bundle paramBundle)
	{
		super.onCreate(paramBundle);
		this.printKeyHash();
		// Built after the base onCreate, so it exists before onResume fetches the supporter. The
		// string order is fb_id, rechargeType, then app_id.
		new ThirdpartyResponseSupporter(this, this, this,
				new String[] { getContext().getResources().getString(R.string.fb_id), getContext().getResources().getString(R.string.rechargeType), getContext().getResources().getString(R.string.app_id) });
		AppEventsLogger.activateApp(getContext(), getContext().getResources().getString(R.string.fb_id));
		AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_DEV_KEY");
		AppsFlyerLib.sendTracking(getApplicationContext());
		Chartboost.startWithAppId(this, chaetboost_APP_ID, appSignature);
		Chartboost.onCreate((Activity) getContext());
	}

	private static final String chaetboost_APP_ID = "YOUR_CHARTBOOST_APP_ID";
	private static final String appSignature = "YOUR_CHARTBOOST_APP_SIGNATURE";

	// Logs the SHA-1 hash of each signing certificate
	private void printKeyHash() {
		PackageInfo localPackageInfo = null;
		try {
			// Flag 64 is PackageManager.GET_SIGNATURES. Without it the signatures array is not
			// filled in.
			localPackageInfo = getContext().getPackageManager()
					.getPackageInfo(getContext().getPackageName(), 64);
			Signature[] signatures = localPackageInfo.signatures;
			int length = signatures.length;
			for (int i = 0; i < length; i++) {
				Signature localSignature = signatures[i];
				MessageDigest localMessageDigest = MessageDigest
						.getInstance("SHA");
				localMessageDigest.update(localSignature.toByteArray());
				String keyHash = Base64.encodeToString(
						localMessageDigest.digest(), 0);
				Log.d("KeyHash:", keyHash);
				System.out.println("KeyHash===="
						+ keyHash);
			}
		} catch (PackageManager.NameNotFoundException localNameNotFoundException) {
			Log.d("KeyHash:", localNameNotFoundException.toString());
			localNameNotFoundException.printStackTrace();
		} catch (NoSuchAlgorithmException localNoSuchAlgorithmException) {
			Log.d("KeyHash:", localNoSuchAlgorithmException.toString());
			localNoSuchAlgorithmException.printStackTrace();
		}
	}

	static
	{
		// Runs when the class loads, so the native library is in place before onCreate.
		System.loadLibrary("jt");
	}

	public Cocos2dxGLSurfaceView onCreateView()
	{
		LuaGLSurfaceView localLuaGLSurfaceView = new LuaGLSurfaceView(this);
		// Asks for 5/6/5 colour bits, no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
		localLuaGLSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return localLuaGLSurfaceView;
	}

	public void onConfigurationChanged(Configuration paramConfiguration)
	{
		super.onConfigurationChanged(paramConfiguration);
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
		// Chartboost gets the back press first, and the default back handling runs only when it
		// doesn't consume it.
		if (!Chartboost.onBackPressed())
			super.onBackPressed();

	}

	public void toBack(boolean nonRoot)
	{
		super.toBack(nonRoot);
		Cocos2dxHelper.handlePlatformResponse(210, "", 0);
		// Nothing after this line runs, so response 210 has to reach the engine before the process
		// is killed.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void destory()
	{
		// Request -200 is not 192, so it is forwarded to the third-party supporter, and this
		// happens before super.destory.
		handlePlatformRequest(0, -200, "");
		super.destory();
		try {
			// Waits 500 ms before ending the process. An interrupt cuts the wait short and is only
			// logged.
			Thread.sleep(500);
		} catch (InterruptedException localException1) {
			localException1.printStackTrace();
		} catch (Exception localException2) {
		}
		ActivityManager localActivityManager = (ActivityManager) getSystemService("activity");
		localActivityManager.restartPackage(getPackageName());
		// Exits with status 0 after restartPackage, whatever that call did.
		System.exit(0);
	}

	public void finish()
	{
		super.finish();
		// Calling destory after super.finish means finishing this activity always ends the whole
		// process.
		destory();
	}

	public void handleUncaughtException(Thread paramThread,
			Throwable paramThrowable)
	{
		super.handleUncaughtException(paramThread, paramThrowable);
	}

	public void handleOpenURL(String url)
	{
	}

	public void handlePlatformRequest(int platform, int request,
			String data) {
		// Only request 192 is handled here, opening a webview with data as its content. Every
		// other code goes to the third-party supporter unchanged.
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

	public void handleMessage(Message paramMessage)
	{
		// Maps each handler code to a platform request: 4 to 10, 5 to 20, 6 to 40, 8 to 325, 7 to
		// 326 and 9 to 220. Unknown codes go to the base handler.
		switch (paramMessage.what) {
		case HANDLER_PLATFORM_ACCOUNT_LOGIN:
			handlePlatformRequest(0, 10, null);
			break;
		case HANDLER_PLATFORM_ACCOUNT_LOGOUT:
			handlePlatformRequest(0, 20, null);
			break;
		case HANDLER_PLATFORM_PLATFORMRECHARGE:
			handlePlatformRequest(0, 40, null);
			break;
		case HANDLER_PLATFORM_PAUSE:
			handlePlatformRequest(0, 325, null);
			break;
		case HANDLER_PLATFORM_EXIT:
			handlePlatformRequest(0, 326, null);
			break;
		case HANDLER_INIT_PLATFORM_PARAM:
			handlePlatformRequest(0, 220,
					null);
			break;
		default:
			super.handleMessage(paramMessage);
			break;
		}
	}

	public void showExitDialog()
	{
		showExitDialog("Notice", "Do you want to quit the game？", "Yes", "No");
	}

	public void thirdpartyPlatformResponse(int response, String pText,
			int value) {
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
		Message localMessage;
		// Caller codes 0 to 5 become handler codes 4 to 9 in order. Any other code is silently
		// dropped.
		switch (messageCode) {
		case 0:
			localMessage = new Message();
			localMessage.what = HANDLER_PLATFORM_ACCOUNT_LOGIN;
			localMessage.obj = new Cocos2dxHandler.AlertDialogMessage("", "", "", "");
			sendMessage(localMessage);
			break;
		case 1:
			localMessage = new Message();
			localMessage.what = HANDLER_PLATFORM_ACCOUNT_LOGOUT;
			localMessage.obj = new Cocos2dxHandler.AlertDialogMessage("", "", "", "");
			sendMessage(localMessage);
			break;
		case 2:
			localMessage = new Message();
			localMessage.what = HANDLER_PLATFORM_PLATFORMRECHARGE;
			localMessage.obj = new Cocos2dxHandler.AlertDialogMessage("", "", "", "");
			sendMessage(localMessage);
			break;
		case 3:
			localMessage = new Message();
			localMessage.what = HANDLER_PLATFORM_EXIT;
			localMessage.obj = new Cocos2dxHandler.AlertDialogMessage("", "", "", "");
			sendMessage(localMessage);
			break;
		case 4:
			localMessage = new Message();
			localMessage.what = HANDLER_PLATFORM_PAUSE;
			localMessage.obj = new Cocos2dxHandler.AlertDialogMessage("", "", "", "");
			sendMessage(localMessage);
			break;
		case 5:
			localMessage = new Message();
			localMessage.what = HANDLER_INIT_PLATFORM_PARAM;
			localMessage.obj = new Cocos2dxHandler.AlertDialogMessage("", "", "", "");
			sendMessage(localMessage);
		}
	}
}
