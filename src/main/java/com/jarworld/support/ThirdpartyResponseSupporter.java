package com.jarworld.support;

import android.app.Activity;
import android.util.Log;

import com.fenvarex.tgamesdk.api.TGameMain;
import com.fenvarex.tgamesdk.login.TGameLoginActivity;
import com.fenvarex.tgamesdk.payment.TGamePaymentActivity;
import com.fenvarex.tgamesdk.usercenter.TGameUserCenterActivity;
import com.jarworld.thirdparty.join.ThirdpartyHandler;
import com.jarworld.thirdparty.join.ThirdpartyHelper;
import com.jarworld.thirdparty.join.ThirdpartySupporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Joins the game to the TGame SDK: creates TGameMain, turns the engine's requests into SDK calls
 * and answers the engine with each result under the request's own code (value 1 success, 0
 * failure, text a JSON object of the result).
 */
public class ThirdpartyResponseSupporter extends ThirdpartySupporter {
	private static final String TAG = "ThirdpartyResponseSupporter";
	public static final int REQUEST_LOGIN = 10;
	public static final int REQUEST_LOGOUT = 20;
	public static final int REQUEST_RECHARGE = 40;
	public static final int REQUEST_GAME_INFO = 220;
	public static final int REQUEST_PAUSE = 325;
	public static final int REQUEST_EXIT = 326;
	public static final int REQUEST_GAME_END = -200;

	private final ThirdpartyHandler handler;
	private final ThirdpartyHelper helper;
	private final TGameMain tgame;

	/** params: fb_id, rechargeType, app_id. */
	public ThirdpartyResponseSupporter(Activity activity, ThirdpartyHandler handler, ThirdpartyHelper helper, String[] params) {
		this.handler = handler;
		this.helper = helper;
		Log.d(TAG, "fb_id " + params[0] + " rechargeType " + params[1] + " app_id " + params[2]);
		tgame = new TGameMain(activity, params[2], new TGameLoginActivity.OnLoginListener() {
			@Override
			public void onLoginSuccessful(String uid, String token) {
				answer(REQUEST_LOGIN, 1, "uid", uid, "token", token);
			}

			@Override
			public void onLoginFailed() {
				answer(REQUEST_LOGIN, 0);
			}
		}, new TGamePaymentActivity.OnPaymentListener() {
			@Override
			public void onPaymentSuccessful(String data, String extInfo) {
				answer(REQUEST_RECHARGE, 1, "data", data, "extInfo", extInfo);
			}

			@Override
			public void onPaymentFailed() {
				answer(REQUEST_RECHARGE, 0);
			}
		}, null, null, new TGameUserCenterActivity.OnLogoutListener() {
			@Override
			public void onLogout() {
				answer(REQUEST_LOGOUT, 1);
			}
		});
	}

	@Override
	public void handlePlatformRequest(int platform, int request, String data) {
		Log.d(TAG, "handlePlatformRequest platform " + platform + " request " + request + " data " + data);
		switch (request) {
		case REQUEST_LOGIN:
			tgame.doLogin();
			break;
		case REQUEST_LOGOUT:
			tgame.doLogout();
			break;
		case REQUEST_RECHARGE:
			try {
				JSONObject pay = new JSONObject(data == null ? "" : data);
				tgame.doPayment(pay.getString("productId"), pay.getInt("buyNum"), pay.getDouble("realPrice"),
						pay.getString("productName"), pay.getString("extInfo"), pay.getString("notifyUrl"));
			} catch (JSONException e) {
				Log.e(TAG, "recharge data missing or bad: " + data, e);
				answer(REQUEST_RECHARGE, 0);
			}
			break;
		case REQUEST_GAME_INFO:
			try {
				// Null data passes nulls, so the SDK reports its last known values again.
				JSONObject info = new JSONObject(data == null ? "{}" : data);
				tgame.initGameInfo(info.optString("roleId", null), info.optString("roleName", null),
						info.optString("serverId", null), info.optString("serverName", null),
						info.optString("gameVersion", null));
			} catch (JSONException e) {
				Log.e(TAG, "game info data bad: " + data, e);
			}
			break;
		case REQUEST_PAUSE:
			// The SDK has no pause screen, so the pause is over at once.
			answer(REQUEST_PAUSE, 1);
			break;
		case REQUEST_EXIT:
			helper.showExitDialog();
			break;
		case REQUEST_GAME_END:
			break;
		default:
			Log.w(TAG, "unknown request " + request);
		}
	}

	// The SDK has nothing to call when the game resumes, pauses or is destroyed.
	@Override
	public void resume() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void destroy() {
	}

	/** Answers the engine; keysAndValues are the result's fields as key, value pairs. */
	private void answer(int request, int value, String... keysAndValues) {
		JSONObject result = new JSONObject();
		try {
			for (int i = 0; i < keysAndValues.length; i += 2)
				result.put(keysAndValues[i], keysAndValues[i + 1]);
		} catch (JSONException e) {
			Log.e(TAG, "result not written", e);
		}
		handler.thirdpartyPlatformResponse(request, result.toString(), value);
	}
}
