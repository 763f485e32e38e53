package com.fenvarex.tgamesdk.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.facebook.Session;
import com.fenvarex.tgamesdk.api.TGameMain;
import com.fenvarex.tgamesdk.facebooklogin.TGameFacebookLogin;
import com.fenvarex.tgamesdk.facebooklogin.TGameFacebookLoginActivity;
import com.fenvarex.tgamesdk.util.ContextConfigure;
import com.fenvarex.tgamesdk.util.ResourceUtil;
import com.fenvarex.tgamesdk.util.TGameHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JavaScript is turned on for the login page, so lint's JavaScript warning is suppressed for the
 * whole class.
 */
@SuppressLint("SetJavaScriptEnabled")
public class TGameLoginActivity extends Activity {

	private static final String TAG = "Tgamesdkloginfb"; 
	/**
	 * Static, so the background loader thread, both client callbacks and the JavaScript login call
	 * all reach the same view; each onCreate replaces it.
	 */
	private static WebView mWebView = null;
	/**
	 * Assigned after initGUI returns, so while initGUI runs it still holds the previous instance,
	 * or null on the first launch.
	 */
	static TGameLoginActivity loginActivity;
	static Session session = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The platform requires window features to be requested before any content is set, and
		// setContentView happens inside initGUI.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		initGUI();
		loginActivity = TGameLoginActivity.this;
		
	}
	
	/**
	 * Returns the most recently created instance, or null before the first onCreate.
	 */
	public static TGameLoginActivity getActivity(){
		return loginActivity;
	}

	@JavascriptInterface
	@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
	private void initGUI(){
		// Layout and view ids are looked up by name, so the layout must contain views named
		// "webview" and "progressBar2".
		setContentView(ResourceUtil.getLayoutId(TGameLoginActivity.this, "activity_tgame_login"));

		TGameHelper.TLog(" Print By jdoe ---- initGUI :findviewbyid start");
		mWebView = findViewById(ResourceUtil.getId(TGameLoginActivity.this,"webview"));
		TGameHelper.TLog(" Print By jdoe ---- initGUI :findviewbyid end");
		
		// Clearing the cache together with LOAD_NO_CACHE below makes each login page load come
		// from the network.
		mWebView.clearCache(true); 
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true); 
		webSettings.setBuiltInZoomControls(false);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);
		
		webSettings.setDatabaseEnabled(true);

		// 8 * 1024 gives an application cache limit of 8192 bytes.
		webSettings.setAppCacheMaxSize(8 * 1024);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		// The WebView does not store passwords or form input typed into the login page.
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		
		mWebView.requestFocus(View.FOCUS_UP);

		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setWebChromeClient(new MyWebChromeClient());
		
		// A usable saved record gets "platformType":"android" added and is sent whole as the
		// URL-encoded "data" query value. For example, a saved {"a":1} yields ?data= followed by
		// the encoded {"a":1,"platformType":"android"}, with keys in JSONObject's own order.
		String urlStr = ContextConfigure.TW_SDK_LOGIN_POST;
		String datasStr = TGameHelper.getInfoFromLocal();
		// Null, blank or unparsable local data leaves the plain login URL with no query string.
		if(datasStr!=null && !"".equals(datasStr.trim())){
			JSONObject jObj = TGameHelper.getDicFromJstr(datasStr);
			if(jObj!=null){
				try {
					jObj.put("platformType", "android");
					// If either call throws, the assignment never happens and urlStr stays without
					// the query.
					urlStr += "?data=" + URLEncoder.encode(jObj.toString(),"utf-8");
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}

		TGameHelper.TLog(" Print By jdoe ---- login url :" + urlStr);
		final String desUrl = urlStr;
		// Android forbids network calls on the main thread, so the page is fetched on a new
		// thread.
		new Thread(new Runnable() {	
			@Override
			public void run() {
				String html = TGameHelper.postUrl(desUrl);
				// A null, blank or literal "null" response in any letter case shows the error page
				// instead.
				if(html==null || "".equals(html.trim()) || "null".equals(html.trim().toLowerCase())){
					TGameHelper.showErrorPage(mWebView);
				}else{
					TGameHelper.TLog("the html code is "+html);
					// WebView may only be touched on the UI thread, so loading is posted there.
					webViewLoadData(html);

					TGameHelper.TLog(" Print By jdoe ---- mWebView.loadUrl : end");
				}
			}
		}).start();
	}

	private void webViewLoadData(final String dataStr) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mWebView.getSettings().setJavaScriptEnabled(true);
				mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
				// The helper's host is the base URL, so relative links and scripts in the fetched
				// HTML resolve against that server.
				mWebView.loadDataWithBaseURL(TGameHelper.getHost(),dataStr, "text/html", "utf-8", null);
			}
		});
	}
	
	/**
	 * 重写窗口关闭时的调用方法
	 */
	@Override
	public void finish(){
		// Every way out passes through here, including the "close" link and both successful
		// logins, so the close listener always gets the login-view code.
		super.finish();
		if(TGameMain.getOnViewCloseListener() != null){
			TGameMain.getOnViewCloseListener().onViewClose(ContextConfigure.TW_SDK_CLOSE_LOGIN_VIEW);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to the active Facebook session so a login started by the "fbLogin"
		// action can complete.
		Session.getActiveSession().onActivityResult(loginActivity, requestCode, resultCode, data);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private class MyWebChromeClient extends WebChromeClient {  
		private ProgressBar pb;
		private Animation animation;
		@Override
		public void onProgressChanged(WebView view, int newProgress){
			// The bar is looked up again on every progress callback.
			pb=findViewById(ResourceUtil.getId(TGameLoginActivity.this, "progressBar2"));
			pb.setMax(100);
			// Below 100 the bar is shown and updated; at 100 it is filled, plays the "animation"
			// resource and is hidden.
			if (newProgress < 100 ){
				if(pb.getVisibility() != View.VISIBLE){
					pb.setVisibility(View.VISIBLE);
				}
				pb.setProgress(newProgress);
			} else{
				pb.setProgress(100);
				animation = AnimationUtils.loadAnimation(TGameLoginActivity.this,ResourceUtil.getAnimId(TGameLoginActivity.this,"animation"));
				pb.startAnimation(animation);
				pb.setVisibility(View.INVISIBLE);
			}
			super.onProgressChanged(view, newProgress);
		} 
		
		/**
		 * Returning true stops the WebView from showing its own dialog. The page's alert() stays
		 * blocked until result.confirm() runs from the ok button. For that reason the dialog
		 * cannot be cancelled, which would leave the script waiting.
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, final String message, final JsResult result){ 
			TGameHelper.TLog(" Print By jdoe ---- onJsAlert : "+message);
			AlertDialog.Builder alertJs = new AlertDialog.Builder(loginActivity)
					.setTitle(ResourceUtil.getStringId(TGameLoginActivity.this, "sdk_name"))
					.setMessage(message)
					.setPositiveButton("ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) { 
							result.confirm();
						}
					});
			alertJs.setCancelable(false); 
			alertJs.create();
			alertJs.show();
			return true;
		}
	} 
	
	@SuppressLint("NewApi")
	private class MyWebViewClient extends WebViewClient {  
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url){
			TGameHelper.TLog(" Print By jdoe ---- shouldOverrideUrlLoading : "+url);
		
			if(url.startsWith("http://twgmp/?")){
				if(url.endsWith("close")){
					TGameLoginActivity.this.finish();
				}else{
					TGameHelper.TLog(" Print By jdoe ---- jiedaole !!!!!! buzou !!!!!!");
					// The query is parsed into JSON. A null result or a missing or blank action
					// still counts as handled, with nothing done.
					JSONObject jObj = TGameHelper.getDicFromURL(url);
					if (jObj != null) {
						String sAction = TGameHelper.getStrFromJsonObjByKey("action", jObj);
						if (sAction != null && !sAction.trim().equals("")) {
						
							// The "encode" step adds appId and platformType, removes action, and
							// records the username. It saves the JSON locally so the next launch
							// sends it as "data". It then hands the JSON back to the page's
							// login() function.
							if (sAction.equals("encode")) {
								TGameHelper.TLog(" Print By jdoe ---- action login success");
								try {
									jObj.put("appId", TGameMain.getAppId());
									// In org.json, putting null removes the key, so "action" is
									// not passed back to the page.
									jObj.put("action", null);
									jObj.put("platformType", "android");
									TGameMain.setUsername(TGameHelper.getStrFromJsonObjByKey("username", jObj));
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
								String jsonStr = jObj.toString();
								TGameHelper.TLog(" Print By jdoe ---- jsonStr:" + jsonStr);
								TGameHelper.saveInfo2Local(jsonStr);

								final String jsStr = "javascript:login(" + jsonStr + ")";
								TGameHelper.TLog(" Print By jdoe ---- jsStr:" + jsStr);

								// A javascript: URL runs the call inside the current page instead
								// of navigating away.
								mWebView.loadUrl(jsStr);
							}else if (sAction.equals("getToken")) {
								TGameHelper.TLog(" Print By jdoe ---- TW_SDK_ACTION_TYPE_TOKEN");
								
								// The "getToken" step stores the user id and token globally and
								// tags the saved local record with loginType "tgameLogin". It
								// reports success and closes the activity.
								TGameMain.setUid(TGameHelper.getStrFromJsonObjByKey("user_id", jObj));
								TGameMain.setUToken(TGameHelper.getStrFromJsonObjByKey("access_token", jObj));


								String datasStr = TGameHelper.getInfoFromLocal();
								JSONObject myObj = TGameHelper.getDicFromJstr(datasStr);
								try {
									myObj.put("myloginType", "tgameLogin");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								TGameHelper.saveInfo2Local(myObj.toString());
								
								String userId = TGameHelper.getStrFromJsonObjByKey("user_id", jObj);
								String uToken = TGameHelper.getStrFromJsonObjByKey("access_token", jObj);
								// This callback runs on the UI thread, so runOnUiThread calls the
								// login listener at once. The login listener therefore hears of
								// success before finish fires the close listener.
								rtnLoginResult(userId, uToken, true);
								TGameLoginActivity.this.finish();
			
							}else if(sAction.equals("fbLogin")){
								TGameHelper.TLog(" Print By jdoe ---- facebook login!");
								// The result comes back through onActivityResult and the Facebook
								// session.
								TGameFacebookLogin.doFacebookLogin();
								TGameHelper.TLog("com.facebook.Session.getActiveSession");
							}else if(sAction.equals("fbLogout")){
								TGameHelper.TLog(" Print By jdoe ---- facebook logout! ");
							// Logout is only attempted while a Facebook login activity instance
							// exists.
							if (TGameFacebookLoginActivity.getFacebookLoginActivity()!=null)
									TGameFacebookLoginActivity.getFacebookLoginActivity().facebooklogout();
							}else if(sAction.equals("vLogin")){
							     TGameHelper.TLog(" Print By jdoe ---- 游客登陆!");
								 // Read on the UI thread before the worker starts; the platform
								 // requires the phone-state permission for it.
								 final String DeviceID = getDeviceId()	;
								 TGameHelper.TLog(" Print By jdoe ---- 游客登陆! deviceid is "+ DeviceID);
							     new Thread(new Runnable() {	
										@Override
										public void run() {
												
												// The query values are not URL-encoded; only spaces
												// are replaced with %20 below, so a device id "ab 1"
												// is sent as "ab%201".
												StringBuffer urlSB = new StringBuffer();
												urlSB.append(ContextConfigure.TW_SDK_LOGIN_VLOGIN);
												urlSB.append("?appId=").append(TGameMain.getAppId());
												urlSB.append("&deviceId=").append(DeviceID);
												urlSB.append("&type=").append("guideandroid");
												TGameHelper.TLog(" Print By jdoe tourismurlstring is ---- "+urlSB.toString());
												String tourismurlwithouttrim =urlSB.toString().replace(" ", "%20");
												URL tourismUrl;
												HttpURLConnection tourismconnection = null;
												InputStreamReader tourismIn = null;
												try {
													tourismUrl = new URL(tourismurlwithouttrim);
												
													tourismconnection = (HttpURLConnection) tourismUrl.openConnection();
													tourismconnection.setDoInput(true);
													// No request body is written; all data travels in
													// the query string and the headers.
													tourismconnection.setDoOutput(true);
													tourismconnection.setRequestMethod("POST");
													tourismconnection.setRequestProperty("Content-Type", "application/json");
													tourismconnection.setRequestProperty("Charset", "utf-8");
													String lanCon = Locale.getDefault().getLanguage()+"-"+Locale.getDefault().getCountry();
													tourismconnection.setRequestProperty("Accept-Language", lanCon);
													tourismconnection.setRequestProperty("deviceId", TGameMain.getDeviceId_2());
													// UID carries whatever user id is currently stored,
													// possibly from an earlier login.
													tourismconnection.setRequestProperty("UID",TGameMain.getUid() );
													tourismconnection.setRequestProperty("appId", TGameMain.getAppId());
													tourismconnection.setRequestProperty("version", "2.1.0");
													try {
														// If the response cannot be opened, for example on
														// an HTTP error status, failure is reported and the
														// thread returns. The finally block still
														// disconnects.
														tourismIn = new InputStreamReader(tourismconnection.getInputStream());
													} catch (Exception e) {
														e.printStackTrace();
														rtnLoginResult(null, null, false);
														return;
													}
													BufferedReader tourismbufferedReader = new BufferedReader(tourismIn);
													StringBuffer tourismstrBuffer = new StringBuffer();
													String tourismline = null;
													// Lines are joined without separators, which keeps a
													// JSON body intact.
													while ((tourismline = tourismbufferedReader.readLine()) != null) {
														tourismstrBuffer.append(tourismline);
													}
													String tourismresult = tourismstrBuffer.toString();
													if (tourismresult != null) {
														TGameHelper.TLog (" Print By jdoe ---- getAppStatus : response received");
														JSONObject tourismjObj = TGameHelper.getDicFromJstr(tourismresult);
														if (tourismjObj != null) {
															// Only a code of "0" after trimming counts as
															// success; any other code, or a response that is not
															// JSON, reports failure.
															String code=TGameHelper.getStrFromJsonObjByKey("code", tourismjObj);
															if(code != null && "0".equals(code.trim())){
																String username=TGameHelper.getStrFromJsonObjByKey("username", tourismjObj);
																String user_id=TGameHelper.getStrFromJsonObjByKey("user_id", tourismjObj);
																String access_token=TGameHelper.getStrFromJsonObjByKey("access_token", tourismjObj);
																TGameMain.setUsername(username);
																TGameMain.setUid(user_id);
																TGameMain.setUToken(access_token);
																
																// The saved record is replaced by just the device id
																// and loginType "tourismLogin", dropping earlier
																// saved fields. The next login page request sends
																// this record.
																JSONObject myjsonObj = new JSONObject();
																try {
														        	myjsonObj.put("deviceId", DeviceID);
														        	myjsonObj.put("myloginType", "tourismLogin");
														        } catch (JSONException e) {
														        	e.printStackTrace();
														        } 
														        String jsonStr = myjsonObj.toString();
														        TGameHelper.TLog(" Print By asmith ---- jsonStr:" + jsonStr);
														        TGameHelper.saveInfo2Local(jsonStr);	
														        //获取到发送的令牌成功 将结果通过接口返回
																rtnLoginResult(user_id, access_token, true);
																// On this worker thread rtnLoginResult only posts
																// the listener call, so it can run after this
																// finish.
																TGameLoginActivity.loginActivity
																		.finish();
																return;
																
															}else{
																//返回失败结果	
																rtnLoginResult(null, null, false);
															}
												
														} else {
															rtnLoginResult(null, null, false);
														}
													
													}
													
												} catch (Exception e) {
													// Other errors, such as a bad URL or a read failure,
													// are printed only; the listener hears nothing in
													// that case.
													e.printStackTrace();
												}finally{
													  // Runs on every path, including the early returns,
													  // so the connection is always released.
													  if (tourismconnection != null) {
											            tourismconnection.disconnect();
											          }
											          if (tourismIn != null)
											            try {
											              tourismIn.close();
											            } catch (IOException e) {
											              e.printStackTrace();
											            }
												}
												
										}
						        }).start();
			
							}else{
								TGameHelper.TLog(" Print By jdoe ---- other output!");
							}
						}
					}
				}
				return true;
			}
			return false;
		}
			   public String getDeviceId(){
			    	TelephonyManager TelephonyMgr = (TelephonyManager)TGameLoginActivity.this.getSystemService(Context.TELEPHONY_SERVICE); 
					return TelephonyMgr.getDeviceId();
			    }
		/**
		 * Page start and finish are only logged; the base class keeps its default behaviour.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon){
			TGameHelper.TLog(" Print By jdoe ---- onPageStarted : "+url);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url){
			TGameHelper.TLog(" Print By jdoe ---- onPageFinished : "+url);
			super.onPageFinished(view, url);

		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
			TGameHelper.TLog(" Print By jdoe ---- onReceivedError : "+description+", failingUrl: "+failingUrl);
			super.onReceivedError(view, errorCode, description, failingUrl);
			String errorPageHtml = null;
			try {
				InputStream errorPage = getResources().openRawResource(ResourceUtil.getRawId(TGameMain.getActivity(), "tw_err_page"));
				errorPageHtml = IOUtils.toString(errorPage);
				errorPage.close();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			} 
			view.loadDataWithBaseURL(null, errorPageHtml, "text/html", "utf-8", null);
		}
	}

	/**
	 * Static so worker threads can call it; the listener call is posted to the game's activity.
	 * With no listener nothing is reported, but sayHello still runs on success. flag must not be
	 * null, since it is unboxed.
	 */
	public static void rtnLoginResult(final String uid,final String token,final Boolean flag) {
		TGameMain.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(TGameMain.getOnLoginListener() != null){
					if(flag){
						TGameMain.getOnLoginListener().onLoginSuccessful(uid, token);
					}else{
						TGameMain.getOnLoginListener().onLoginFailed();
					}
				}
			}
		});
		if(flag){
			// Runs on the calling thread with the globally stored username, not inside the posted
			// runnable.
			TGameHelper.sayHello(TGameMain.getUsername());
		}
	}
	
	/**
	 * Each login attempt ends in one of these two calls; the success call carries the user id and
	 * access token.
	 */
	public interface OnLoginListener{
		void onLoginFailed();

		void onLoginSuccessful(String uid, String token);
	}
}
