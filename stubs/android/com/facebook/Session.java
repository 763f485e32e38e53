// Stands in for Facebook's SDK: the sign-in session. The phone's Facebook account is a setting of
// the run, the system properties facebook.account.id and facebook.account.name; with no id set
// the phone has no account and every sign-in fails. Signing in takes the account's token from the
// phone; Graph requests need the phone's network.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Session {
	private static final String ACCOUNT_ID = "facebook.account.id";
	private static final String ACCOUNT_NAME = "facebook.account.name";
	private static final String SAVED = "com.facebook.Session.";

	private static Session activeSession;

	private final Context context;
	private SessionState state = SessionState.CREATED;
	private String accountId;
	private String accountName;
	private final List<String> permissions = new ArrayList<String>();
	private final List<String> askedPermissions = new ArrayList<String>();
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

	public Session(Context context) {
		this.context = context;
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	/** The phone has one active session: the one it replaces is closed. */
	public static void setActiveSession(Session session) {
		if (activeSession != null && activeSession != session && !activeSession.isClosed())
			activeSession.change(SessionState.CLOSED, null);
		activeSession = session;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		return openActiveSession(activity, allowLoginUI, Collections.<String>emptyList(), callback);
	}

	/** Signs in with the phone's account on the main thread; public_profile when nothing is asked. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions, StatusCallback callback) {
		final Session session = new Session(activity);
		setActiveSession(session);
		session.addCallback(callback);
		session.askedPermissions.addAll(permissions.isEmpty() ? Arrays.asList("public_profile") : permissions);
		session.state = SessionState.OPENING;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (session.state != SessionState.OPENING)
					return;
				session.accountId = System.getProperty(ACCOUNT_ID);
				if (session.accountId == null) {
					session.change(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("no Facebook account on this phone"));
					return;
				}
				session.accountName = System.getProperty(ACCOUNT_NAME, session.accountId);
				session.permissions.addAll(session.askedPermissions);
				session.change(SessionState.OPENED, null);
			}
		});
		return session;
	}

	/** Saves the session (its state, account and permissions) in the bundle. */
	public static void saveSession(Session session, Bundle bundle) {
		if (session == null || bundle == null || session.accountId == null)
			return;
		bundle.putString(SAVED + "state", session.state.name());
		bundle.putString(SAVED + "id", session.accountId);
		bundle.putString(SAVED + "name", session.accountName);
		bundle.putStringArrayList(SAVED + "permissions", new ArrayList<String>(session.permissions));
	}

	/** The session saved in the bundle, in the state it was saved in; null when none was saved. */
	public static Session restoreSession(Context context, Object tokenCache, StatusCallback callback, Bundle bundle) {
		if (bundle == null || bundle.getString(SAVED + "id") == null)
			return null;
		Session session = new Session(context);
		session.accountId = bundle.getString(SAVED + "id");
		session.accountName = bundle.getString(SAVED + "name");
		session.permissions.addAll(bundle.getStringArrayList(SAVED + "permissions"));
		session.state = SessionState.valueOf(bundle.getString(SAVED + "state"));
		session.addCallback(callback);
		return session;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(permissions);
	}

	void addCallback(StatusCallback callback) {
		if (callback != null && !callbacks.contains(callback))
			callbacks.add(callback);
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	public void closeAndClearTokenInformation() {
		accountId = null;
		accountName = null;
		permissions.clear();
		change(SessionState.CLOSED, null);
	}

	/** The stand-in signs in without a login screen, so no activity result is the session's. */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	/** Only an open session can ask for more permissions; they are granted. */
	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		if (!isOpened())
			throw new UnsupportedOperationException("Session: new permissions were asked for a session that is not open");
		permissions.addAll(request.permissions);
		change(SessionState.OPENED_TOKEN_UPDATED, null);
	}

	/** Whether the phone has a network connection, which Graph requests go through. */
	boolean hasNetwork() {
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	String getAccountId() {
		return accountId;
	}

	String getAccountName() {
		return accountName;
	}

	/** Sets the state at once; the callbacks hear of it on the main thread. */
	private void change(final SessionState newState, final Exception exception) {
		state = newState;
		for (final StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.call(Session.this, newState, exception);
				}
			});
		}
	}
}
