/*
 * Decides how a player is signed in from a JSON record kept in local storage, and clears that
 * record's login type on logout. doLogin reads the stored myloginType and sends the player to the
 * login screen, the Facebook flow, a token-based auto login or a guest check by device id. The
 * last two post to a server on a new thread and report through TGameLoginActivity.rtnLoginResult.
 * An empty myloginType, written by logout or by a failed auto login, sends the next doLogin to the
 * login screen, and a successful login writes the session values into TGameMain.
 */
package com.fenvarex.tgamesdk.login;

import android.content.Intent;

import com.fenvarex.tgamesdk.api.TGameMain;
import com.fenvarex.tgamesdk.facebooklogin.TGameFacebookLogin;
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

public class TGameLogin {
	/**
	 * 登陆接口
	 */
	public static void doLogin(){		
		// The stored record is a JSON string; null or whitespace-only means nothing has been saved
		// yet.
		String datasStr = TGameHelper.getInfoFromLocal();
		//本地无数据时，首次登录,显示登录界面
		if(datasStr==null || "".equals(datasStr.trim())){
			TGameHelper.TLog(" Print By devA --- 本地数据为空");
			showLoginView();
			return;
		}
		JSONObject jObj = TGameHelper.getDicFromJstr(datasStr);
		// The literal text "null" is treated like a missing value, alongside null and empty.
		String loginType = TGameHelper.getStrFromJsonObjByKey("myloginType", jObj);
		//将登录类型为空时，首次登录,显示登录界面
		if(loginType==null || "".equals(loginType) || "null".equals(loginType)){
			TGameHelper.TLog("Print By devA ---- 首次登录");
			showLoginView();
			return;
		}

		TGameHelper.TLog("Print By devA ---- doLogin function " + loginType);		
		// Matching is exact and case-sensitive, so any other value falls to the final else and
		// shows the login screen.
		if(loginType.equals("facebookLogin")){//如果facebook 刚登录过
			TGameHelper.TLog("Print By devA ---- 如果facebook 刚登录过");
			TGameFacebookLogin.doFacebookLogin();			
		}else if(loginType.equals("tgameLogin")){//如果tgame 刚登录过
			TGameHelper.TLog("Print By devA ---- 如果tgame 刚登录过");
			autoLogin(datasStr);
		}else if(loginType.equals("tourismLogin")){
			//游客登陆
			TGameHelper.TLog(" Print By devA ---- 游客登陆!");	
			// The guest id comes from the stored record, not from TGameMain, and is final so the
			// worker thread can read it.
			final String DeviceID = TGameHelper.getStrFromJsonObjByKey("deviceId", jObj);
			TGameHelper.TLog(" Print By devA ---- 游客登陆! deviceid is "+DeviceID);
			//游客登陆校验接口					
			new Thread(new Runnable() {			
				@Override
				public void run() {
					HttpURLConnection tourismconnection = null;
					InputStreamReader tourismIn = null;
					try {
						//游客登陆校验接口
						URL tourismUrl;
						try {
							StringBuffer urlSB = new StringBuffer();
							// Parameters travel in the query string, e.g.
							// ...?appId=A&deviceId=D&type=guideandroid; no request body is
							// written.
							urlSB.append(ContextConfigure.TW_SDK_LOGIN_VLOGIN);
							urlSB.append("?").append("appId").append("=").append(TGameMain.getAppId());
							urlSB.append("&").append("deviceId").append("=").append(DeviceID);
							urlSB.append("&").append("type").append("=").append("guideandroid");	
							TGameHelper.TLog(" Print By devB tourismurlstring is ---- "+urlSB.toString());
							
							// Only spaces are escaped, so a device id "ab c" becomes "ab%20c";
							// other characters are left as they are.
							String tourismurlwithouttrim = (urlSB.toString()).replace(" ", "%20");
						     
							tourismUrl = new URL(tourismurlwithouttrim);
							tourismconnection = (HttpURLConnection) tourismUrl.openConnection();
							tourismconnection.setDoInput(true);
							tourismconnection.setDoOutput(true);
							tourismconnection.setRequestMethod("POST");
							tourismconnection.setRequestProperty("Content-Type","application/json");
							tourismconnection.setRequestProperty("Charset", "utf-8");
							// Built as language-country, e.g. "en-US" for an English locale in the
							// United States.
							String lanCon = Locale.getDefault().getLanguage()+"-"+Locale.getDefault().getCountry();
							tourismconnection.setRequestProperty("Accept-Language",lanCon);
							tourismconnection.setRequestProperty("deviceId",TGameMain.getDeviceId_2());
							tourismconnection.setRequestProperty("UID", TGameMain.getUid());
							tourismconnection.setRequestProperty("appId", TGameMain.getAppId());
							tourismconnection.setRequestProperty("version","2.1.0");	
				        } catch (Exception e) {
				        	e.printStackTrace();
				        	return;
				        }
							try {
								// getInputStream sends the request; a connection error or an HTTP
								// error status lands in this catch and is reported as a failed
								// login.
								tourismIn = new InputStreamReader(tourismconnection.getInputStream());
							} catch (Exception e) {
								e.printStackTrace();
								TGameLoginActivity.rtnLoginResult(null, null, false);
								return;
							}
							BufferedReader tourismbufferedReader = new BufferedReader(tourismIn);
							StringBuffer tourismstrBuffer = new StringBuffer();
							String tourismline = "";
							while ((tourismline = tourismbufferedReader.readLine()) != null) {
								tourismstrBuffer.append(tourismline);
							}
							String tourismresult = tourismstrBuffer.toString();
							if (tourismresult != null) {
								TGameHelper.TLog(" Print By devB ---- getAppStatus");
								JSONObject tourismjObj = TGameHelper.getDicFromJstr(tourismresult);
								if(null != tourismjObj){
									String code = TGameHelper.getStrFromJsonObjByKey("code", tourismjObj);
									// Only the code "0", after trimming, counts as success; any
									// other code, a missing one or an unparsable body reports
									// failure.
									if(code!=null && "0".equals(code.trim())){
										String username = TGameHelper.getStrFromJsonObjByKey("username", tourismjObj);
										String user_id = TGameHelper.getStrFromJsonObjByKey("user_id", tourismjObj);
										String access_token = TGameHelper.getStrFromJsonObjByKey("access_token", tourismjObj);
										 TGameMain.setUsername(username);//登录成功, 设置用户名
								         TGameMain.setUid(user_id);
								         TGameMain.setUToken(access_token);
								         //返回登录结果
										TGameLoginActivity.rtnLoginResult(user_id, access_token, true);
										 //登陆成功，保持登陆数据
										JSONObject myjsonObj = new JSONObject();
										try {
											myjsonObj.put("deviceId",DeviceID);//用deviceid 来标记
											myjsonObj.put("myloginType","tourismLogin");
										} catch (JSONException e) {
											e.printStackTrace();
										}
										String jsonStr = myjsonObj.toString();
										TGameHelper.TLog(" Print By devC 自动登录 ---- jsonStr:" + jsonStr);
										TGameHelper.saveInfo2Local(jsonStr);
									}else{
										TGameLoginActivity.rtnLoginResult(null, null, false);
									}
								}else{
									TGameLoginActivity.rtnLoginResult(null, null, false);
								}
							}
					} catch (Exception e) {
						e.printStackTrace();
					} finally{
						// Disconnect and close run on every exit path of the worker, including the
						// early returns above.
						if(tourismconnection!=null){
							tourismconnection.disconnect();
						}
						if(tourismIn!=null){
							try {
								tourismIn.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}			
				}
			}).start();
			
		}
		else{//其他登录类型, 显示登录界面
			TGameHelper.TLog("Print By devA ---- 首次登录");
			showLoginView();
		}
	}
	/**
	 * Posts the stored record to the auto-login endpoint and reports the outcome; datasStr is kept
	 * so the failure path can reparse a copy that still has its original fields.
	 */
	private static void autoLogin(final String datasStr) {
		TGameHelper.TLog(" Print By devB --- autoLogin");
		final JSONObject jObj = TGameHelper.getDicFromJstr(datasStr);
		
		//先将本地数据中 myloginType 字段置空
		try {
			// This blanked copy becomes the request body; the stored record itself is not changed
			// here.
			jObj.put("myloginType", "");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		//把用户名放入tgame sdk内部
		String uname = TGameHelper.getStrFromJsonObjByKey("username", jObj);
		// The username is set before the network call, so it stays in TGameMain even if the login
		// then fails.
		if(uname!=null && !"".equals(uname.trim())){
			 TGameMain.setUsername(uname);
		}		
		
		new Thread(new Runnable() {			
			
			/**
			 * app登陆校验接口
			 * 登录请求
			 */
			
			@Override
			public void run() {
				HttpURLConnection connection = null;
				InputStreamReader in = null;
				try {
					URL url;
					try {
						url = new URL(ContextConfigure.TW_SDK_AUTO_LOGIN);
						
					} catch (Exception e) {
			        	e.printStackTrace();
			        	return;
			        }
					
					try {
			        
			        connection = (HttpURLConnection) url.openConnection();
					
					connection.setDoInput(true);
					connection.setDoOutput(true);
					connection.setRequestMethod("POST");
					connection.setRequestProperty("Content-Type","application/json");
					connection.setRequestProperty("Charset", "utf-8");
					String lanCon = Locale.getDefault().getLanguage()+"-"+Locale.getDefault().getCountry();
					connection.setRequestProperty("Accept-Language",lanCon);
					connection.setRequestProperty("deviceId", TGameMain.getDeviceId_2());
					connection.setRequestProperty("UID", TGameMain.getUid());
					connection.setRequestProperty("appId", TGameMain.getAppId());
					connection.setRequestProperty("version", "2.1.0");

					// The body is the stored record with myloginType blank, turned to bytes with
					// the platform default charset.
					connection.getOutputStream().write(jObj.toString().getBytes());
					
					
					in = new InputStreamReader(connection.getInputStream());
					BufferedReader bufferedReader = new BufferedReader(in);
					StringBuffer strBuffer = new StringBuffer();
					String line = null;
					while ((line = bufferedReader.readLine()) != null) {
						strBuffer.append(line).append(
								System.getProperty("line.separator"));
					}
				
					String result = strBuffer.toString();
					TGameHelper.TLog(" Print By devB ---- autoLogin");
					// This jObj shadows the outer one and holds the server response from here on.
					JSONObject jObj = TGameHelper.getDicFromJstr(result);
					String code = TGameHelper.getStrFromJsonObjByKey("code", jObj);
					// If the response has no code, trim throws a NullPointerException, which the
					// catch below turns into a failure result.
					if("0".equals(code.trim())){
						//登陆成功
						String userId = TGameHelper.getStrFromJsonObjByKey("user_id", jObj);
						String uToken = TGameHelper.getStrFromJsonObjByKey("access_token", jObj);
						 //返回登录结果
						TGameLoginActivity.rtnLoginResult(userId, uToken, true);
						TGameMain.setUid(userId);//登录成功, 设置用户id
						TGameMain.setUToken(uToken);
					}else{
						//返回登录失败结果
						TGameLoginActivity.rtnLoginResult(null, null, false);
						
						//登陆失败，重置登陆数据，再次进入登陆验证
						JSONObject jObjToChange = TGameHelper.getDicFromJstr(datasStr);
						// A fresh parse of datasStr is used because jObj now names the response.
						jObjToChange.put("myloginType", "");//重置myloginType
						//把数据存入本地
						TGameHelper.saveInfo2Local(jObjToChange.toString());					
						// Once the blank type is saved, this call reads it back and opens the
						// login screen, so a failed auto login leads straight to manual login.
						TGameLogin.doLogin();
					}
					TGameHelper.TLog(" Print By devB ---- result");
					
					} catch (Exception e) {
						e.printStackTrace();
						//无法连接或返回无code字段, 返回登录失败结果
						TGameLoginActivity.rtnLoginResult(null, null, false);
					}
				} finally {
					if (connection != null) {
						connection.disconnect();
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
		
	}

	/**
	 * 注销接口
	 */
	public static void doLogout(){
		
		// With no stored or parsable record, logout returns without telling the listener or
		// closing the user center.
		String datasStr = TGameHelper.getInfoFromLocal();
		TGameHelper.TLog("tgame logout 时!");
		if(datasStr==null || "".equals(datasStr.trim())){
			return;
		}
		JSONObject jObj = TGameHelper.getDicFromJstr(datasStr);
		if(jObj==null){
			return;
		}
		
		try {
			// Blanking myloginType instead of deleting the record keeps the other saved fields,
			// while the next doLogin shows the login screen.
			jObj.put("myloginType", "");
			TGameHelper.saveInfo2Local(jObj.toString());
			
			// The listener runs only after the record is saved, and its getter's result is used
			// directly, so a listener must be registered before logout.
			TGameMain.getOnLogoutListener().onLogout();
			// Closes the user center screen only when TGameUserCenterActivity reports one.
			if(TGameUserCenterActivity.getActivity() != null){
				TGameHelper.TLog("tgame user activity is exist!");
				TGameUserCenterActivity.getActivity().finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private static void showLoginView(){
		TGameHelper.TLog(" Print By devB --- showLoginView");
		// TGameMain's activity serves as the context and must be set before any path reaches here.
		Intent intent = new Intent(TGameMain.getActivity(), TGameLoginActivity.class);  
		TGameMain.getActivity().startActivity(intent);
	}
}
