/*
 * Holds the SDK's session and configuration in static fields and forwards game calls to the login,
 * share, invite, payment and user-center modules. Constructing an instance runs initializeApp,
 * which stores the activity, app ID and listeners, initializes TGameHelper with the activity,
 * reads the device ID and starts a background request that fills payment settings in
 * ContextConfigure. Because every field is static, each new instance replaces the state of the
 * previous one, and the static getters act as the shared store. initGameInfo records role and
 * server details and posts them as JSON; most other public methods log and delegate.
 */
package com.fenvarex.tgamesdk.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.fenvarex.tgamesdk.invite.TGameInvite;
import com.fenvarex.tgamesdk.login.TGameLogin;
import com.fenvarex.tgamesdk.login.TGameLoginActivity;
import com.fenvarex.tgamesdk.payment.TGamePayment;
import com.fenvarex.tgamesdk.payment.TGamePaymentActivity;
import com.fenvarex.tgamesdk.share.TGameShare;
import com.fenvarex.tgamesdk.share.TGameShareActivity;
import com.fenvarex.tgamesdk.usercenter.TGameUserCenter;
import com.fenvarex.tgamesdk.usercenter.TGameUserCenterActivity;
import com.fenvarex.tgamesdk.util.ContextConfigure;
import com.fenvarex.tgamesdk.util.TGameHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class TGameMain extends Activity{
	/**
	 * All fields below are static, so every instance shares them. _activity must be set before
	 * getTheDeviceId runs, because that method reaches the telephony service through it.
	 */
	private static Activity _activity     =null;
	private static String _appId      	  = null;
	private static String _deviceId		  = null;
	/**
	 * _uid, _uToken and _username change only through their public setters, so they stay null
	 * until those run; getTPI and initGameInfo send whatever value they hold at that moment.
	 */
	private static String _uid			  = null;
	private static String _uToken		  = null;
	private static String _username		  = null;
	private static String _rolename 	  = null;
	private static String _roleid   	  = null;
	private static String _servername   = null;
	private static String _serverid     = null;
	private static String _gamename		  = null;
	private static String _gameversion  = null;
	private static boolean _isDebug 	  = false;
	
	private static String	_inviteInfo	  = null;
	
	/**
	 * Listeners are kept statically and exposed through static getters; a null listener is stored
	 * as given, with no check.
	 */
	private static TGameLoginActivity.OnLoginListener 			    onLoginListener 	     = null;

	private static TGameShareActivity.OnShareListener 	        onShareListener 	 = null;
	
	private static TGamePaymentActivity.OnPaymentListener      	   onPaymentListener    = null;
	private static OnViewCloseListener    	   onViewCloseListener  = null;
	private static TGameUserCenterActivity.OnLogoutListener      	   onLogoutListener     = null;
	private static TGameUserCenterActivity.OnInviteAwardListener  	   onInviteAwardListener     = null;
	
	public static  Bundle facebookBundle = new Bundle();
	
	/**
	 * Every argument goes straight into initializeApp unchecked; a null activity throws a
	 * NullPointerException in getTheDeviceId at the latest.
	 */
	public TGameMain(Activity activity, String appId, TGameLoginActivity.OnLoginListener loginListener, TGamePaymentActivity.OnPaymentListener paymentListener, OnViewCloseListener viewCloseListener, TGameShareActivity.OnShareListener shareListener, TGameUserCenterActivity.OnLogoutListener logout) {
		initializeApp(activity, appId, loginListener, paymentListener, viewCloseListener, shareListener, logout);
	}
	
	/**
	 * Each argument replaces its stored value only when it is non-null; a null leaves the earlier
	 * value in place and is just logged. The JSON then reads every value back through the getters,
	 * so a call with roleId null after an earlier call with roleId "r1" still posts "r1".
	 */
	public void initGameInfo(String roleId, String roleName, String serverId, String serverName, String gameVersion) {
		//#DataAcquisition# -- Begin
		TGameHelper.TLog("sam init game info");
		
		if(roleId != null) {
			_roleid = roleId;
		}else {
			TGameHelper.TLog("roleId you sent is null");
		}

		if(roleName != null) {
			_rolename = roleName;
		}else {
			TGameHelper.TLog("roleName you sent is null");
		}
		
		if(serverId != null) {
		    TGameHelper.TLog("serverId is " + serverId);
	    	_serverid = serverId;
		}else {
			TGameHelper.TLog("serverId you sent is null");
		}
		
		if(serverName != null) {
			_servername = serverName;
		}else {
			TGameHelper.TLog("serverName you sent is null");
		}
		
		if(gameVersion != null) {
			_gameversion = gameVersion;
		}else {
			TGameHelper.TLog("gameVersion you sent is null");
		}
	
		// Android's JSONObject.put removes a key when given null, so fields still null, such as
		// userId before setUid is called, are left out of the posted object rather than sent as
		// null.
		JSONObject gameinfoObject = new JSONObject();
		try {
			gameinfoObject.put("userId", getUid());
			gameinfoObject.put("appId", getAppId());
			gameinfoObject.put("roleId", getRoleid());
			gameinfoObject.put("roleName", getRolename());
			gameinfoObject.put("serverCode", getServerid());
			gameinfoObject.put("serverName", getServername());
			gameinfoObject.put("gameVersion", getGameversion());
	
			// Only JSONException is caught here; the post itself is delegated to TGameHelper with
			// the data-acquisition endpoint from ContextConfigure.
			TGameHelper.postJSON(gameinfoObject, ContextConfigure.TW_SDK_DATAACQUISITION);
		} catch(JSONException e) {
			e.printStackTrace();
		}
		//#DataAcquisition# -- End
	}
	
	/**
	 * Stores both values with no other effect; the listener is the same field that
	 * setOnInviteListener writes, so whichever call runs last wins.
	 */
	public void initInviteAwardInfo(String datas, TGameUserCenterActivity.OnInviteAwardListener myOnInviteAwardListener) {
		onInviteAwardListener = myOnInviteAwardListener;
		_inviteInfo  = datas;
	}
	
	public void doLogin() {
		TGameHelper.TLog(" Print By alex ---- doLogin");
		TGameLogin.doLogin();
	}

	public void doLogout() {
		TGameHelper.TLog(" Print By alex ---- doLogout");
		TGameLogin.doLogout();
	}

	// Facebook分享
	public void facebookShare(String title, String caption, String description, String link, String picture) {
		TGameHelper.TLog(" Print By alex ---- doShare");
		TGameShare.doShare(title, caption, description, link, picture);
	}

	public void facebookInvite(String title, String caption, String description, String link, String picture) {
		TGameHelper.TLog(" Print By alex ---- doShare");
		
		// Facebook邀请好友
		TGameInvite.doInvite();
	}
	
	/**
	 * Arguments are logged and passed through unchanged; no check on buyNum or realPrice happens
	 * here, so a zero or negative amount reaches TGamePayment as given.
	 */
	public void doPayment(String productId, int buyNum, double realPrice, String productName, String extInfo, String notifyUrl) {
		TGameHelper.TLog(" Print By alex ---- doPayment ------------");
		TGameHelper.TLog(" Print By alex ---- productId --- " + productId);
		TGameHelper.TLog(" Print By alex ---- buyNum    --- " + buyNum);
		TGameHelper.TLog(" Print By alex ---- realPrice --- " + realPrice);
		TGameHelper.TLog(" Print By alex ---- productName - " + productName);
		TGameHelper.TLog(" Print By alex ---- extInfo   --- " + extInfo);
		TGameHelper.TLog(" Print By alex ---- notifyUrl --- " + notifyUrl);
		
		TGamePayment.doPayment(productId, buyNum, realPrice, productName, extInfo, notifyUrl);
	}

	public void showCenter() {
		TGameHelper.TLog(" Print By alex ---- showCenter");
		TGameUserCenter.showUserCenterView();
	}

	/**
	 * Forwards to the static setIsDebug, so the flag is global rather than per instance.
	 */
	@Deprecated
	public void setDebugMode(boolean isDebug) {
		setIsDebug(isDebug);
	}

	/**
	 * Order matters: the activity is stored before TGameHelper.init and getTheDeviceId, which
	 * reads it back through getActivity, and the device ID is stored before getTPI starts, since
	 * the request sends it as a header.
	 */
	private void initializeApp(Activity activity, String appId, TGameLoginActivity.OnLoginListener loginListener, TGamePaymentActivity.OnPaymentListener paymentListener, OnViewCloseListener viewCloseListener, TGameShareActivity.OnShareListener shareListener, TGameUserCenterActivity.OnLogoutListener logout) {
		System.out.println("Print By TigerGame ---- Version : 2.1.0");
		
		setActivity(activity);
		setAppId(appId);
		setOnLoginListener(loginListener);
		setOnPaymentListener(paymentListener);
		setOnViewCloseListener(viewCloseListener);
		setOnShareListener(shareListener);
		setOnLogoutListener(logout);
		
		TGameHelper.init(activity);
		
		TGameHelper.TLog(" Print By alex ---- initializeApp -- appId:" + appId);
		
		String deviceId = getTheDeviceId();
		setDeviceId(deviceId);
		
		// getTPI returns at once; the settings it fetches land in ContextConfigure only after the
		// network call completes, and nothing signals when that happens.
		getTPI();
	}
	
	// 获取google play和paypal的配置
	private void getTPI() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				InputStreamReader in = null;
				try {
					// The app ID goes into the query string and again as a header; it is appended
					// as is, without URL encoding.
					URL urlpost = new URL(ContextConfigure.TW_SDK_GET_THIRDPARTY_INFO + "?appId=" + getAppId());
					conn = (HttpURLConnection) urlpost.openConnection();
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/json");
					conn.setRequestProperty("Charset", "utf-8");
					// The header combines the default locale's language and country, for example
					// "en-US"; a locale with no country gives "en-".
					String lanCon = Locale.getDefault().getLanguage() + "-"
							+ Locale.getDefault().getCountry();
					conn.setRequestProperty("Accept-Language", lanCon);
					conn.setRequestProperty("deviceId", getDeviceId_2());
					conn.setRequestProperty("UID", getUid());
					conn.setRequestProperty("appId", getAppId());
					conn.setRequestProperty("version", "2.1.0");
					in = new InputStreamReader(conn.getInputStream());
					BufferedReader bufferedReader = new BufferedReader(in);
					StringBuffer strBuffer = new StringBuffer();
					String line = null;
					// Each line read gets the system line separator appended, so the buffered text
					// ends with a separator even for a one-line reply; getDicFromJstr receives
					// that whole text.
					while ((line = bufferedReader.readLine()) != null) {
						strBuffer.append(line).append(
								System.getProperty("line.separator"));
					}
					String thirdpartyInfo = strBuffer.toString();
					if (thirdpartyInfo != null) {
						TGameHelper.TLog(" Print By alex ---- thirdpartyInfo :" + thirdpartyInfo);
						
						JSONObject jObj = TGameHelper
								.getDicFromJstr(thirdpartyInfo);
						if (jObj != null) {
							String code = TGameHelper.getStrFromJsonObjByKey(
									"code", jObj);
							// Settings are applied only when the response's code field trims to
							// exactly "200"; any other code, a missing code or unparsable JSON
							// leaves every ContextConfigure value unchanged.
							if(code != null && "200".equals(code.trim())){
								// Google IAB Key
								String google_play_iab_key = TGameHelper
										.getStrFromJsonObjByKey("kbaipg",jObj);
								// Each of the five settings is written only if its value is
								// non-empty after trimming, and the trimmed form is stored; a
								// blank value keeps what ContextConfigure held before, so one
								// reply can update some settings and not others.
								if(google_play_iab_key != null && !"".equals(google_play_iab_key.trim()))
									ContextConfigure.GOOGLE_IAB_KEY = google_play_iab_key.trim();
								
								// Google IAB Items
								String google_play_iab_items = TGameHelper
										.getStrFromJsonObjByKey("ibaipg", jObj);
								if(google_play_iab_items != null && !"".equals(google_play_iab_items.trim()))
									ContextConfigure.GOOGLE_IAB_INFO = google_play_iab_items.trim();
								
								// Paypal CLIENT ID
								String paypal_config_client_id = TGameHelper
										.getStrFromJsonObjByKey("iccpp", jObj);
								if(paypal_config_client_id != null && !"".equals(paypal_config_client_id.trim()))
									ContextConfigure.PAYPAL_CONFIG_CLIENT_ID = paypal_config_client_id.trim();
								
								// Paypal SANDBOX ID
								String paypal_config_sandbox_id = TGameHelper
										.getStrFromJsonObjByKey("iscpp", jObj);
								if(paypal_config_sandbox_id != null && !"".equals(paypal_config_sandbox_id.trim()))
									ContextConfigure.PAYPAL_CONFIG_SANDBOX_ID = paypal_config_sandbox_id.trim();
								
								// Paypal CONFIG STATUS
								String paypal_config_status = TGameHelper
										.getStrFromJsonObjByKey("stcpp", jObj);
								if(paypal_config_status != null && !"".equals(paypal_config_status.trim()))
									ContextConfigure.PAYPAL_CONFIG_STATUS = paypal_config_status.trim();
							}
						}
					}
				} catch (Exception e) {
					// Any failure, including a network error or an HTTP error status that makes
					// getInputStream throw, is printed and swallowed, leaving the configuration as
					// it was.
					e.printStackTrace();
				} finally {
					// The connection is disconnected and the reader closed on every path; a
					// failure while closing the reader is printed and ignored.
					if (conn != null)
						conn.disconnect();
					if (in != null)
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				}

			}
		}).start();
	}

	/**
	 * Reads the device ID from TelephonyManager and prefixes it with "="; Java string
	 * concatenation turns a null ID into "=null", so the result is never null. Without the
	 * phone-state permission the platform call throws SecurityException, which is not caught here
	 * and aborts initializeApp.
	 */
	private String getTheDeviceId() {
		TelephonyManager tm = (TelephonyManager) this.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		//Returns the unique device ID, for example, the IMEI for GSM and the MEID or ESN for CDMA phones.
		//Return null if device ID is not available.
		String temp = "=" + tm.getDeviceId();

		TGameHelper.TLog("device id is " + temp);
		return temp;
	}

	public static Activity getActivity() {
		return _activity;
	}

	public static void setActivity(Activity activity) {
		_activity = activity;
	}

	public static String getAppId() {
		return _appId;
	}

	public static void setAppId(String appId) {
		_appId = appId;
	}

	/**
	 * Returns the "="-prefixed value built by getTheDeviceId, which getTPI sends as its deviceId
	 * header.
	 */
	public static String getDeviceId_2() {
		return _deviceId;
	}

	public static void setDeviceId(String deviceId) {
		_deviceId = deviceId;
	}

	/**
	 * Null until setUid is called; initGameInfo and getTPI both read it at the moment they build
	 * their requests.
	 */
	public static String getUid() {
		return _uid;
	}

	public static void setUid(String uid) {
		_uid = uid;
	}

	public static String getUToken() {
		return _uToken;
	}

	public static void setUToken(String token) {
		_uToken = token;
	}

	public static String getUsername() {
		return _username;
	}

	public static void setUsername(String username) {
		_username = username;
	}
	
	public static String getRolename() {
		return _rolename;
	}


	public static String getRoleid() {
		return _roleid;
	}

	public static String getServerid() {
		return _serverid;
	}

	
	public static String getServername() {
		return _servername;
	}

	
	public static String getGamename() {
		return _gamename;
	}

	
	public static String getGameversion() {
		return _gameversion;
	}

	/**
	 * Unlike initGameInfo, these setters accept null and post nothing; they only overwrite the
	 * shared value.
	 */
	public static void setRolename(String _rolename) {
		TGameMain._rolename = _rolename;
	}

	public static void setRoleid(String _roleid) {
		TGameMain._roleid = _roleid;
	}

	public static void setServername(String _servername) {
		TGameMain._servername = _servername;
	}

	public static void setServerid(String _serverid) {
		TGameMain._serverid = _serverid;
	}

	public static void setGamename(String _gamename) {
		TGameMain._gamename = _gamename;
	}

	public static void setGameversion(String _gameversion) {
		TGameMain._gameversion = _gameversion;
	}
	
	/**
	 * Holds the raw string given to initInviteAwardInfo or setInviteInfo; nothing here parses it.
	 */
	public static String getInviteInfo() {
		return _inviteInfo;
	}

	public static void setInviteInfo(String _inviteInfo) {
		TGameMain._inviteInfo = _inviteInfo;
	}

	public static TGameLoginActivity.OnLoginListener getOnLoginListener() {
		return onLoginListener;
	}

	public static TGameShareActivity.OnShareListener getOnShareListener() {
		return onShareListener;
	}

	public static void setOnShareListener(TGameShareActivity.OnShareListener onshareListener) {
		TGameMain.onShareListener = onshareListener;
	}

	public static TGameUserCenterActivity.OnLogoutListener getOnLogoutListener() {
		return onLogoutListener;
	}
	
	public static void setOnLogoutListener(TGameUserCenterActivity.OnLogoutListener onlogoutListener) {
		TGameMain.onLogoutListener = onlogoutListener;
	}
	public static TGameUserCenterActivity.OnInviteAwardListener getOnInviteAwardListener() {
		return onInviteAwardListener;
	}
	
	/**
	 * Writes the same field as initInviteAwardInfo even though the names differ;
	 * getOnInviteAwardListener returns it.
	 */
	public static void setOnInviteListener(
			TGameUserCenterActivity.OnInviteAwardListener oninviteAwardListener) {
		TGameMain.onInviteAwardListener = oninviteAwardListener;
	}

	public static void setOnLoginListener(TGameLoginActivity.OnLoginListener onLoginListener) {
		TGameMain.onLoginListener = onLoginListener;
	}

	public static TGamePaymentActivity.OnPaymentListener getOnPaymentListener() {
		return onPaymentListener;
	}

	public static void setOnPaymentListener(TGamePaymentActivity.OnPaymentListener onPaymentListener) {
		TGameMain.onPaymentListener = onPaymentListener;
	}

	public static OnViewCloseListener getOnViewCloseListener() {
		return onViewCloseListener;
	}

	public static void setOnViewCloseListener(OnViewCloseListener onViewCloseListener) {
		TGameMain.onViewCloseListener = onViewCloseListener;
	}
	
	/**
	 * Shared debug flag; this class only stores it, and setDebugMode is the instance route to the
	 * same value.
	 */
	public static boolean getIsDebug() {
		return _isDebug;
	}
	
	public static void setIsDebug(boolean isDebug) {
		TGameMain._isDebug = isDebug;
	}

	/**
	 * Registered through the constructor and read back with getOnViewCloseListener; this class
	 * never invokes it itself.
	 */
	public interface OnViewCloseListener {
		/**
		 * Called when a TGame view is closed.
		 */
		public void onViewClose(Integer v);
	}
}
