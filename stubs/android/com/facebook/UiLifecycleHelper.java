// Stands in for Facebook's SDK: the helper that follows a screen's life for the active session.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
	private final Activity activity;
	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	/** A screen rebuilt from saved state gets its saved session back when none is active. */
	public void onCreate(Bundle savedInstanceState) {
		if (Session.getActiveSession() == null) {
			Session session = Session.restoreSession(activity, null, callback, savedInstanceState);
			if (session != null)
				Session.setActiveSession(session);
		}
	}

	/** While the screen is in front, its callback hears the active session. */
	public void onResume() {
		if (Session.getActiveSession() != null)
			Session.getActiveSession().addCallback(callback);
	}

	public void onPause() {
		if (Session.getActiveSession() != null)
			Session.getActiveSession().removeCallback(callback);
	}

	public void onSaveInstanceState(Bundle outState) {
		Session.saveSession(Session.getActiveSession(), outState);
	}

	/** Results go to the active session; the stand-in starts no native dialogs, so dialogCallback is never called. */
	public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback dialogCallback) {
		if (Session.getActiveSession() != null)
			Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);
	}

	/** Nothing of the screen's outlives it in the stand-in. */
	public void onDestroy() {
	}
}
