/*
 * Shows a Facebook requests dialog and, when requests are sent, reports the recipient ids to a
 * collection server. onCreate calls sendRequestDialog, which uses the active session, else one
 * restored from TGameMain.facebookBundle, else a newly opened one. An open session gets the dialog
 * at once. Otherwise callback passes later state changes to onSessionStateChange, which builds the
 * same dialog when the session opens. Both dialog listeners show a toast, start a thread that
 * posts the report for sent requests, and finish the screen, so the static session and
 * requestsDialog are shared by all these paths.
 */
package com.fenvarex.tgamesdk.invite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.fenvarex.tgamesdk.api.TGameMain;
import com.fenvarex.tgamesdk.util.ContextConfigure;
import com.fenvarex.tgamesdk.util.TGameHelper;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen with no title bar that sends Facebook app requests. It finishes itself once the request
 * dialog completes, whatever the outcome, or once its session closes without opening.
 */
public class TGameInviteActivity extends Activity {

	/**
	 * Receives every lifecycle call this screen gets. It is built with a null status callback, so
	 * session changes reach this screen only through the callback field.
	 */
	private UiLifecycleHelper uiHelper;
	/**
	 * Static, so the session and dialog outlive this instance until onDestroy releases them.
	 * finish() dismisses whichever dialog was stored last.
	 */
	static Session session = null;
	/**
	 * Dialog parameters shared by both dialog builders; onCreate fills in the message before
	 * anything reads it.
	 */
	Bundle params = new Bundle();
	static WebDialog requestsDialog = null;
	private TGameInviteActivity inviteActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title bar has to be removed before any content is set, so this runs first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// The message must be in params before sendRequestDialog runs, because that method may
		// build the dialog straight away.
		params.putString("message", "welcome");
		uiHelper = new UiLifecycleHelper(TGameInviteActivity.this, null);
		uiHelper.onCreate(savedInstanceState);
		inviteActivity = TGameInviteActivity.this;
		// Either shows the dialog now or starts opening a session, in which case the dialog
		// appears later from onSessionStateChange.
		sendRequestDialog();
	}

	/**
	 * Passed to restoreSession and openActiveSession so their state changes land in
	 * onSessionStateChange; onDestroy detaches it from the session.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			TGameHelper.TLog(" Print By kw --- status call back invite activity ");
			onSessionStateChange(session, state, exception);
		}
	};

	/**
	 * Three cases: an opened session gets the requests dialog, a closed session may end the
	 * screen, and any other state, such as one still opening, is only logged while the next
	 * callback is awaited.
	 */
	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		if (state.isOpened()) {
			TGameHelper.TLog(" Print By kw --- Logged in ");
			TGameHelper.TLog(" Print By kw --- invite request is opened ");
			// Stored in the static field so that finish() can dismiss it.
			requestsDialog = (new WebDialog.RequestsDialogBuilder(
					TGameInviteActivity.this, session, params))
					.setOnCompleteListener(new WebDialog.OnCompleteListener() {

						@Override
						public void onComplete(Bundle values,
								FacebookException error) {
							// A cancelled dialog and any other error each show a toast; neither
							// sends a report, and the screen still finishes below.
							if (error != null) {
								if (error instanceof FacebookOperationCanceledException) {
									Toast.makeText(getApplicationContext(),
											"Request cancelled",
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getApplicationContext(),
											"Network Error ",
											Toast.LENGTH_SHORT).show();
								}
							} else {
								// A missing "request" id means nothing was sent, which is treated
								// like a cancel.
								final String requestId = values
										.getString("request");
								if (requestId != null) {
									// Final so that the background thread can read it. For values
									// {request=5, to[0]=11, to[1]=22}, "request" contains no "to",
									// so the result is "11,22".
									final StringBuffer sbIds = new StringBuffer();
									Set<String> keys = values.keySet();
									for (String key : keys) {
										// Every key whose name contains "to" adds its value, in
										// key-set order, the ids separated by commas.
										if (key.contains("to")) {
											String idStr = values
													.getString(key);
											if (sbIds.length() > 0)
												sbIds.append(",");
											sbIds.append(idStr);
										}
									}
									Toast.makeText(getApplicationContext(),
											"Request sent", Toast.LENGTH_SHORT)
											.show();
									// 发送成功后，
									// 调用数据采集的接口将邀请的好友id
									// 发送给服务器
									new Thread(new Runnable() {
										@Override
										public void run() {
											// Runs off the main thread because Android forbids
											// network calls there. If a put fails, the exception
											// is printed and the partly filled object is still
											// posted.
											JSONObject dataOBJ_actionInvite = new JSONObject();
											try {
												dataOBJ_actionInvite.put(
														"userId",
														TGameMain.getUid());
												dataOBJ_actionInvite.put(
														"appId",
														TGameMain.getAppId());
												dataOBJ_actionInvite.put(
														"serverCode",
														TGameMain.getServerid());
												dataOBJ_actionInvite.put(
														"inviteIds",
														sbIds.toString());
												dataOBJ_actionInvite.put(
														"action", "fbInvite");
											} catch (JSONException e) {
												e.printStackTrace();
											}
											HttpURLConnection connectionData = null;
											InputStreamReader in = null;
											try {
												StringBuffer urlstring = new StringBuffer();
												urlstring
														.append(ContextConfigure.TW_SDK_ACTIONACQUISITION);
												// Only spaces in the configured address are escaped;
												// for example, "a b" becomes "a%20b".
												String urlwithouttrim = urlstring
														.toString().replace(
																" ", "%20");

												URL myurl = new URL(
														urlwithouttrim);
												connectionData = (HttpURLConnection) myurl
														.openConnection();
												connectionData
														.setDoInput(true);
												connectionData
														.setDoOutput(true);
												connectionData
														.setRequestMethod("POST");
												connectionData
														.setRequestProperty(
																"Content-Type",
																"application/json");
												connectionData
														.setRequestProperty(
																"Charset",
																"utf-8");
												// For example, language "en" and country "US" give
												// "en-US". An empty country leaves "en-".
												String lanCon = Locale
														.getDefault()
														.getLanguage()
														+ "-"
														+ Locale.getDefault()
																.getCountry();
												connectionData
														.setRequestProperty(
																"Accept-Language",
																lanCon);
												connectionData
														.setRequestProperty(
																"deviceId",
																TGameMain
																		.getDeviceId_2());
												connectionData
														.setRequestProperty(
																"UID",
																TGameMain
																		.getUid());
												connectionData
														.setRequestProperty(
																"appId",
																TGameMain
																		.getAppId());
												connectionData
														.setRequestProperty(
																"version",
																"2.1.0");

												DataOutputStream dop = new DataOutputStream(
														connectionData
																.getOutputStream());
												// The body is the JSON text after URL encoding, for
												// example {"a":1} becomes %7B%22a%22%3A1%7D. That
												// output is plain ASCII, so writeBytes, which keeps
												// only the low byte of each char, loses nothing.
												dop.writeBytes(URLEncoder
														.encode(dataOBJ_actionInvite
																.toString(),
																"utf-8"));
												dop.flush();
												dop.close();
												connectionData.getResponseCode();
											} catch (Exception e) {
												// Reading the response code sends the report; any failure
												// is only printed and the invite is not reported.
												e.printStackTrace();
											} finally {
												// Runs after both success and failure, so the
												// connection is released either way.
												if (connectionData != null) {
													connectionData
															.disconnect();
												}
												if (in != null) {
													try {
														in.close();
													} catch (IOException e) {
														e.printStackTrace();
													}
												}
											}

										}
									}).start();

								} else {
									Toast.makeText(getApplicationContext(),
											"Request cancelled",
											Toast.LENGTH_SHORT).show();
								}
							}
							// Every outcome reaches this line, and finish() also dismisses the
							// dialog.
							TGameInviteActivity.this.finish();
						}

					}).build();
			requestsDialog.show();
		} else if (state.isClosed()) {
			TGameHelper.TLog(" Print By kw --- Logged out ");
			// A session replaced by a newer one closes too; only the screen's own one ends it.
			if (session == TGameInviteActivity.session) {
				finish();
			}
		} else {
			// An opening session ends up here, and the screen waits for the next callback.
			TGameHelper.TLog(" Print By kw --- not Logged out not Logged in.. ");
		}
	}

	/**
	 * Tries three sources in order, storing each result in the static session: the active session,
	 * a session restored from TGameMain.facebookBundle (which onSaveInstanceState writes), and
	 * finally a newly opened session.
	 */
	private void sendRequestDialog() { 
		session = Session.getActiveSession();
		TGameHelper.TLog("invite 时 session的状态是："
				+ (session != null ? session.getState() : null));
		if (session == null) {
			TGameHelper.TLog("从facebook login 获得 session 对象!");
			// session 为空时，尝试从保存的 Bundle 中恢复 session
			session = Session.restoreSession(TGameInviteActivity.this, null,
					callback, TGameMain.facebookBundle);
		}
		if (session == null) {
			TGameHelper.TLog("邀请时 session is not active!");
			// true lets the login UI appear; publish permission can only be asked for on a session
			// that is already open, never on one still opening.
			session = Session.openActiveSession(TGameInviteActivity.this, true,
					callback);
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
					TGameInviteActivity.this, Arrays.asList("publish_actions"));
			if (session.isOpened())
				session.requestNewPublishPermissions(newPermissionsRequest);
		}
		// An already open session gets the dialog here directly. Any other state falls to the else
		// branch, which reopens the session, and the dialog then comes from onSessionStateChange.
		if (session.isOpened()) {
			TGameHelper.TLog(" Print By kw --- invite request is opened ");
			// Builds the same dialog and listener as onSessionStateChange, with the same toasts,
			// report thread and finish.
			requestsDialog = (new WebDialog.RequestsDialogBuilder(
					TGameInviteActivity.this, session, params))
					.setOnCompleteListener(new WebDialog.OnCompleteListener() {

						@Override
						public void onComplete(Bundle values,
								FacebookException error) {
							if (error != null) {
								if (error instanceof FacebookOperationCanceledException) {
									Toast.makeText(getApplicationContext(),
											"Request cancelled",
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getApplicationContext(),
											"Network Error ",
											Toast.LENGTH_SHORT).show();
								}
							} else {
								// Prints the raw result bundle to standard output before the ids
								// are read.
								System.out.println("kwei" + values);
								final String requestId = values
										.getString("request");
								if (requestId != null) {
									// Built exactly as in onSessionStateChange, for example
									// {request=5, to[0]=11} gives "11".
									final StringBuffer sbIds = new StringBuffer();
									Set<String> keys = values.keySet();
									for (String key : keys) {
										if (key.contains("to")) {
											String idStr = values
													.getString(key);
											if (sbIds.length() > 0)
												sbIds.append(",");
											sbIds.append(idStr);
										}
									}
									Toast.makeText(getApplicationContext(),
											"Request sent", Toast.LENGTH_SHORT)
											.show();
									// 发送成功后，
									// 调用数据采集的接口将邀请的好友id
									// 发送给服务器
									new Thread(new Runnable() {
										@Override
										public void run() {
											// The same report as in onSessionStateChange: user,
											// app, server code, the comma-separated ids and the
											// action name, posted to
											// ContextConfigure.TW_SDK_ACTIONACQUISITION.
											JSONObject dataOBJ_actionInvite = new JSONObject();

											try {
												dataOBJ_actionInvite.put(
														"userId",
														TGameMain.getUid());
												dataOBJ_actionInvite.put(
														"appId",
														TGameMain.getAppId());
												dataOBJ_actionInvite.put(
														"serverCode",
														TGameMain.getServerid());
												dataOBJ_actionInvite.put(
														"inviteIds",
														sbIds.toString());
												dataOBJ_actionInvite.put(
														"action", "fbInvite");
											} catch (JSONException e) {
												e.printStackTrace();
											}
											HttpURLConnection connectionData = null;

											InputStreamReader in = null;
											try {
												StringBuffer urlstring = new StringBuffer();
												urlstring
														.append(ContextConfigure.TW_SDK_ACTIONACQUISITION);
												String urlwithouttrim = urlstring
														.toString().replace(
																" ", "%20");

												URL myurl = new URL(
														urlwithouttrim);
												connectionData = (HttpURLConnection) myurl
														.openConnection();
												connectionData
														.setDoInput(true);
												connectionData
														.setDoOutput(true);
												connectionData
														.setRequestMethod("POST");
												connectionData
														.setRequestProperty(
																"Content-Type",
																"application/json");
												connectionData
														.setRequestProperty(
																"Charset",
																"utf-8");
												String lanCon = Locale
														.getDefault()
														.getLanguage()
														+ "-"
														+ Locale.getDefault()
																.getCountry();
												connectionData
														.setRequestProperty(
																"Accept-Language",
																lanCon);
												connectionData
														.setRequestProperty(
																"deviceId",
																TGameMain
																		.getDeviceId_2());
												connectionData
														.setRequestProperty(
																"UID",
																TGameMain
																		.getUid());
												connectionData
														.setRequestProperty(
																"appId",
																TGameMain
																		.getAppId());
												connectionData
														.setRequestProperty(
																"version",
																"2.1.0");

												DataOutputStream dop = new DataOutputStream(
														connectionData
																.getOutputStream());
												dop.writeBytes(URLEncoder
														.encode(dataOBJ_actionInvite
																.toString(),
																"utf-8"));
												dop.flush();
												dop.close();
												// Any failure from here back to the URL is printed
												// in the catch below, and the invite then goes
												// unreported.
												connectionData.getResponseCode();
											} catch (Exception e) {
												e.printStackTrace();
											} finally {
												if (connectionData != null) {
													connectionData
															.disconnect();
												}
												if (in != null) {
													try {
														in.close();
													} catch (IOException e) {
														e.printStackTrace();
													}
												}
											}

										}
									}).start();
								} else {
									Toast.makeText(getApplicationContext(),
											"Request cancelled",
											Toast.LENGTH_SHORT).show();
								}
							}
							TGameInviteActivity.this.finish();
						}
					}).build();
			requestsDialog.show();

		} else {
			// The session exists but is not open, so it is reopened with the public_profile read
			// permission and login UI allowed. Once it opens, callback triggers the dialog.
			TGameHelper.TLog("login 的时候  facebook state "
					+ session.getState().toString());
			List<String> mypermission = new ArrayList<String>();
			mypermission.add("public_profile");
			if (mypermission != null) {
				session = Session.openActiveSession(TGameInviteActivity.this,
						true, mypermission, callback);
			} else {
				session = Session.openActiveSession(TGameInviteActivity.this,
						true, callback);
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the login activity's result to the helper so the Facebook session can finish
		// opening. The dialog callback here only logs the outcome.
		uiHelper.onActivityResult(requestCode, resultCode, data,
				new FacebookDialog.Callback() {
					@Override
					public void onError(FacebookDialog.PendingCall pendingCall,
							Exception error, Bundle data) {
						Log.e("Activity",
								String.format("Error: %s", error.toString()));
					}

					@Override
					public void onComplete(
							FacebookDialog.PendingCall pendingCall, Bundle data) {
						Log.i("Activity", "Success!");
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		uiHelper.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
		// Writes the session into TGameMain.facebookBundle, so a later sendRequestDialog can
		// restore it when no session is active.
		if (session != null) {
			Session.saveSession(session, TGameMain.facebookBundle);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void finish() {
		// Both dialog listeners call this, so the dialog is dismissed whichever way the request
		// ends.
		super.finish();
		if (requestsDialog != null) {
			requestsDialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the static fields after the helper is torn down, so the next screen starts with
		// no session or dialog from this one.
		uiHelper.onDestroy();
		// The static session and dialog would otherwise keep this finished screen alive.
		if (session != null)
			session.removeCallback(callback);
		session = null;
		requestsDialog = null;
	}
}
