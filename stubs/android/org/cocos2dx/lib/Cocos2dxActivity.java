// Stand-in for the Cocos2d-x engine's activity: the engine is not rebuilt here, so this gives the
// game's activity only what it calls or overrides, doing the work on plain Android views.
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

public class Cocos2dxActivity extends Activity {
	private static final String TAG = Cocos2dxActivity.class.getSimpleName();
	private static Cocos2dxActivity sContext = null;
	private Cocos2dxHandler mHandler;
	private Cocos2dxGLSurfaceView mGLSurfaceView;

	public static Context getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		mHandler = new Cocos2dxHandler(this);
		mGLSurfaceView = onCreateView();
		setContentView(mGLSurfaceView);
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	public void sendMessage(Message msg) {
		mHandler.sendMessage(msg);
	}

	public void handleMessage(Message msg) {
		if (msg.obj instanceof Cocos2dxHandler.AlertDialogMessage) {
			Cocos2dxHandler.AlertDialogMessage dialogMessage = (Cocos2dxHandler.AlertDialogMessage) msg.obj;
			new AlertDialog.Builder(this).setTitle(dialogMessage.title).setMessage(dialogMessage.message)
					.setPositiveButton(dialogMessage.positive, null)
					.setNegativeButton(dialogMessage.negative, null).show();
		}
	}

	public void showExitDialog(String title, String message, String yes, String no) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton(yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						toBack(true);
					}
				})
				.setNegativeButton(no, null).show();
	}

	public void toBack(boolean nonRoot) {
		moveTaskToBack(nonRoot);
	}

	public void destory() {
		// With no renderer there is no GL thread to pause (GLSurfaceView.onPause would fail), so the
		// view is stopped by taking it off the screen, which releases its surface.
		if (mGLSurfaceView != null) {
			mGLSurfaceView.setVisibility(View.GONE);
		}
		Log.d(TAG, "engine stopped");
	}

	public void handleUncaughtException(Thread thread, Throwable throwable) {
		Log.e(TAG, "uncaught exception in thread " + thread.getName(), throwable);
	}

	public void openWebview(String data) {
		WebView webView = new WebView(this);
		webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
		addContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
