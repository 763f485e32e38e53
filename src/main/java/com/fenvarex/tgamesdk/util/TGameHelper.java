package com.fenvarex.tgamesdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.facebook.Response;
import com.fenvarex.tgamesdk.api.TGameMain;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SDK公共方法: 日志, 本地数据, JSON解析, 网络请求, 错误页, 欢迎提示
 */
public class TGameHelper {
	private static final String PREFS_NAME		= "tgamesdk";
	private static final String PREFS_KEY_LOGIN	= "loginInfo";

	private static Context _context = null;

	/**
	 * Keeps the context that the other members use; TGameMain calls it before ContextConfigure is read.
	 */
	public static void init(Activity activity) {
		_context = activity;
	}

	/**
	 * The TGame server's base URL (ending in "/"), the app's string resource tgame_host.
	 */
	public static String getHost() {
		if (_context == null) {
			TLog(" Print By helper ---- getHost : init was not called");
			return null;
		}
		return _context.getString(ResourceUtil.getStringId(_context, "tgame_host"));
	}

	public static void TLog(String msg) {
		Log.d(ContextConfigure.TAG, msg);
	}

	// 本地保存的登录数据(JSON字符串), null when nothing was saved
	public static String getInfoFromLocal() {
		return getPrefs().getString(PREFS_KEY_LOGIN, null);
	}

	public static void saveInfo2Local(String json) {
		getPrefs().edit().putString(PREFS_KEY_LOGIN, json).commit();
	}

	private static SharedPreferences getPrefs() {
		return _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The JSONObject of the text, or null for empty or bad text.
	 */
	public static JSONObject getDicFromJstr(String jstr) {
		if (jstr == null || "".equals(jstr.trim()))
			return null;
		try {
			return new JSONObject(jstr);
		} catch (Exception e) {
			TLog(" Print By helper ---- getDicFromJstr : not JSON : " + jstr);
			return null;
		}
	}

	/**
	 * The value as a string (numbers too); null when obj is null or the key is absent or null.
	 */
	public static String getStrFromJsonObjByKey(String key, JSONObject obj) {
		if (obj == null || obj.isNull(key))
			return null;
		return String.valueOf(obj.opt(key));
	}

	/**
	 * The parameters after "http://twgmp/?" as a JSONObject, values URL-decoded; null when there are none.
	 */
	public static JSONObject getDicFromURL(String url) {
		if (url == null || url.length() <= ContextConfigure.TW_PROTOCOL_HEAD_LEN)
			return null;
		JSONObject jObj = new JSONObject();
		try {
			for (String pair : url.substring(ContextConfigure.TW_PROTOCOL_HEAD_LEN).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					jObj.put(URLDecoder.decode(pair.substring(0, eq), "utf-8"), URLDecoder.decode(pair.substring(eq + 1), "utf-8"));
			}
		} catch (Exception e) {
			TLog(" Print By helper ---- getDicFromURL : bad url : " + url);
			return null;
		}
		return jObj.length() == 0 ? null : jObj;
	}

	/**
	 * POSTs to the URL; the response body, or null on failure.
	 */
	public static String postUrl(String url) {
		return post(url, null);
	}

	/**
	 * POSTs the JSON to the URL; the response body, or null on failure.
	 */
	public static String postJSONWithReturn(JSONObject json, String url) {
		return post(url, json.toString());
	}

	/**
	 * POSTs the JSON to the URL off the caller's thread, without waiting.
	 */
	public static void postJSON(final JSONObject json, final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				TLog(" Print By helper ---- postJSON " + url + " : " + postJSONWithReturn(json, url));
			}
		}).start();
	}

	// One connection with the headers that every SDK request sends
	private static String post(String url, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("Charset", "utf-8");
			conn.setRequestProperty("Accept-Language", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
			conn.setRequestProperty("deviceId", TGameMain.getDeviceId_2());
			conn.setRequestProperty("UID", TGameMain.getUid());
			conn.setRequestProperty("appId", TGameMain.getAppId());
			conn.setRequestProperty("version", "2.1.0");
			OutputStream out = conn.getOutputStream();
			if (body != null)
				out.write(body.getBytes(StandardCharsets.UTF_8));
			out.close();
			InputStream in = conn.getInputStream();
			try {
				return IOUtils.toString(in, StandardCharsets.UTF_8);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			TLog(" Print By helper ---- post " + url + " failed : " + e);
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * Shows the raw resource tw_err_page in the web view, on its activity's UI thread.
	 */
	public static void showErrorPage(final WebView webView) {
		Context context = webView.getContext();
		final String html;
		try {
			InputStream in = context.getResources().openRawResource(ResourceUtil.getRawId(context, "tw_err_page"));
			html = IOUtils.toString(in, StandardCharsets.UTF_8);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		Activity activity = context instanceof Activity ? (Activity) context : TGameMain.getActivity();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
			}
		});
	}

	/**
	 * The welcome after a login: a short message naming the user on the game's screen.
	 */
	public static void sayHello(final String username) {
		final Activity activity = TGameMain.getActivity();
		TLog(" Print By helper ---- " + ContextConfigure.ACTION_TIP_TYPE_HELLO + " : " + username);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, "Welcome, " + username, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * The JSON array text of the user's ids in Facebook's /me/ids_for_business answer (its "data" list).
	 */
	public static String getTheIDsOfTheUser(Response response, String userId) {
		JSONArray ids = new JSONArray();
		try {
			JSONArray data = response.getGraphObject().getInnerJSONObject().getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				ids.put(data.getJSONObject(i).getString("id"));
			}
		} catch (Exception e) {
			TLog(" Print By helper ---- getTheIDsOfTheUser " + userId + " : bad response : " + e);
			return null;
		}
		TLog(" Print By helper ---- getTheIDsOfTheUser " + userId + " : " + ids);
		return ids.toString();
	}
}
