/*
 * Runs a Facebook SDK session login and turns it into a game account login. When the session
 * opens, it asks Graph for the user's profile, then for /me/ids_for_business. A background thread
 * then sends the user id, name and business-id JSON to the game's Facebook login endpoint. The
 * server's user id and token are stored in TGameMain, and the outcome goes to
 * TGameLoginActivity.rtnLoginResult. Static fields hold the session and this activity instance, so
 * callbacks and the worker thread can finish it. onActivityResult must pass Facebook's result to
 * the active session, because that is what fires the status callback.
 */
package com.fenvarex.tgamesdk.facebooklogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.fenvarex.tgamesdk.api.TGameMain;
import com.fenvarex.tgamesdk.login.TGameLoginActivity;
import com.fenvarex.tgamesdk.util.ContextConfigure;
import com.fenvarex.tgamesdk.util.TGameHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TGameFacebookLoginActivity extends Activity{
	
	/**
	 * Tag used only by the android Log calls in onSessionStateChange.
	 */
	private String TAG = "dana";
	/**
	 * Built with a null callback, so session state changes reach this class only through the
	 * callback field passed to openActiveSession.
	 */
	private UiLifecycleHelper uiHelper;
	
	/**
	 * Holds the session returned by the last openActiveSession call; onSaveInstanceState saves it
	 * when non-null.
	 */
	static Session session = null;
	
    /**
     * Dismissed in finish() whenever it has been set.
     */
    static WebDialog requestsDialog = null;
    /**
     * Assigned in onCreate before login starts; the worker thread and failure branches use it to
     * close this screen.
     */
    static TGameFacebookLoginActivity facebookLoginActivity;
    /**
     * Read once when the class is initialized, so it keeps the Bundle that
     * TGameMain.facebookBundle referred to at that moment; onSaveInstanceState reads
     * TGameMain.facebookBundle directly instead.
     */
    static Bundle bundleToSaveSession = TGameMain.facebookBundle;
    
    Response myResponse = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Window features must be requested before any content is added, hence before
    	// super.onCreate here.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	    uiHelper = new UiLifecycleHelper(this, null);
	    uiHelper.onCreate(savedInstanceState);
	    // Must be set before facebooklogin(), because that method passes facebookLoginActivity to
	    // openActiveSession.
	    facebookLoginActivity = this;
	    facebooklogin();
    }
    
    public static TGameFacebookLoginActivity getFacebookLoginActivity() {
        return facebookLoginActivity;
    }
	
	/**
	 * Only the CLOSED_LOGIN_FAILED case in the state chain acts; the others just log. The state
	 * argument then decides whether the profile request is sent.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		
		if(session.getState() == SessionState.CLOSED){
			TGameHelper.TLog("CLOSED");
		} else if (session.getState() == SessionState.CLOSED_LOGIN_FAILED) {
			TGameHelper.TLog("CLOSED_LOGIN_FAILED");
            TGameHelper.TLog("tgame facebook login activity is going to be finished!");
            TGameHelper.TLog("用户在授权时点击取消按钮，退出activity进入游戏");
            // This state arises when the user cancels or denies authorization, so failure is
            // reported with null id and token and the screen closes.
            TGameLoginActivity.rtnLoginResult(null, null, false);
            finish();
            TGameHelper.TLog("tgame facebook login activity is finished!");
		} else if (session.getState() == SessionState.CREATED) {
			TGameHelper.TLog("CREATED");
		} else if (session.getState() == SessionState.CREATED_TOKEN_LOADED) {
			TGameHelper.TLog("CREATED_TOKEN_LOADED");
		} else if (session.getState() == SessionState.OPENED) {
			TGameHelper.TLog("OPENED");
		} else if (session.getState() == SessionState.OPENED_TOKEN_UPDATED) {
			TGameHelper.TLog("OPENED_TOKEN_UPDATED");
		} else if (session.getState() == SessionState.OPENING) {
			TGameHelper.TLog("OPENING");
		}
	    
		// The logging chain above reads session.getState(), while this check uses the state passed
		// to the callback.
		if (state.isOpened()) {
	        Log.i(TAG, "Logged in...");
	        Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
          
	            @Override
	            public void onCompleted(GraphUser user, Response response) {
	            	
	            	TGameHelper.TLog("如果facebook 已经登录了，自动登录时会从这里返回数据吗？");
	            	List<String> permission = Session.getActiveSession().getPermissions();
	            	
	            	System.out.println(permission.size());
	            	// With zero granted permissions the session is closed and its token cleared,
	            	// but this callback still goes on to process the user below.
	            	if(permission.size() == 0){
	            		facebooklogout();
	            	}
	            	
	            	System.out.println(response+" tgame facebook user is -----"+user);
	            	for(Iterator<String> i = permission.iterator();i.hasNext();){
	            		String myi = i.next();
	            		System.out.println("the permissions are : "+ myi+"");
	            	}
	            	Session mysession = Session.getActiveSession();
	            	
	            	if(mysession != null && mysession.getState() == SessionState.OPENED){
	            		System.out.println("mysession.getState() is opened");
	            	}
	            	
	                // A null GraphUser means the profile fetch failed, so failure is reported and
	                // this activity finishes; the login activity stays open.
	                if (user != null) {
		                    // Second Graph call, made only after the profile arrives, because the
		                    // fbDetail value combines its response with user.getId().
		                    new Request(mysession, 
		                        "/me/ids_for_business",
		                        null, 
		                        HttpMethod.GET, 
		                        new Request.Callback() {
		                            public void onCompleted(Response response) {
		                            	
		                            	GraphObject myobj = response.getGraphObject();
		                            	
		                            	if(myobj != null){
		    								System.out.println("now the response is "+response);
		    								TGameHelper.TLog("now the response is "+response);
		    								// The helper builds the fbDetail string from this
		    								// response and the profile id; it is final so the
		    								// worker thread can capture it.
		    								final String resultJson = TGameHelper.getTheIDsOfTheUser(response,user.getId());
		    								
		    								if(resultJson != null && resultJson != "[]" && resultJson != ""){
		    									
		    									// The HTTP call runs on its own thread because
		    									// Android does not allow network I/O on the main
		    									// thread.
		    									new Thread(new Runnable() {
		    										
		    										public void run() {
		    									    	HttpURLConnection connection = null;
		    									    	InputStreamReader in = null;
		    									    	
		    									    	try {
	    									    			TGameHelper.TLog("fbdetail is "+resultJson);
		    									    		// Every value travels in the query string: appId,
		    									    		// userId, type=fbandroid, and the URL-encoded
		    									    		// nickname and fbDetail.
		    									    		StringBuffer urlstring = new StringBuffer();
		    									    		urlstring.append(ContextConfigure.TW_SDK_LOGIN_FB);
		    									    		urlstring.append("?appId=").append(TGameMain.getAppId());
		    									    		urlstring.append("&userId=").append(user.getId());
		    									    		urlstring.append("&type=").append("fbandroid");
		    									    		urlstring.append("&nickname=").append(URLEncoder.encode(user.getName(), "utf-8"));
		    									    		urlstring.append("&fbDetail=").append(URLEncoder.encode(resultJson, "utf-8"));
		    									    		
		    										    	// URLEncoder already turns spaces into '+', so this
		    										    	// replacement only affects unencoded values. For
		    										    	// example, the name "Ann Lee" becomes "Ann+Lee",
		    										    	// while a space inside appId would become %20.
		    										    	String urlwithouttrim = urlstring.toString().replace(" ", "%20");
		    										    	
		    									    		URL url = new URL(urlwithouttrim);
		    									    		
		    										    	connection = (HttpURLConnection) url.openConnection();
		    										    	
		    										    	connection.setDoInput(true);
		    										    	connection.setDoOutput(true);
		    										    	// The request is a POST with no body written. Device
		    										    	// id, current uid, app id and SDK version go in
		    										    	// headers.
		    										    	connection.setRequestMethod("POST");
		    										    	connection.setRequestProperty("Content-Type", "application/json");
		    									            // 设置请求字符集
		    									            connection.setRequestProperty("Charset", "utf-8");
		    									            // 语言代码字段名：Accept-Language
		    									            String lanCon = new StringBuilder(Locale.getDefault().getLanguage()).append("-").append(Locale.getDefault().getCountry()).toString();
		    									            connection.setRequestProperty("Accept-Language", lanCon);
		    									            connection.setRequestProperty("deviceId", TGameMain.getDeviceId_2());
		    									            // Sends the uid held before this login; TGameMain's
		    									            // uid is replaced below once the server answers.
		    									            connection.setRequestProperty("UID", TGameMain.getUid());
		    									            connection.setRequestProperty("appId", TGameMain.getAppId());
		    									            connection.setRequestProperty("version", "2.1.0");
		    										    	
		    										    	// A failure while opening the response stream
		    										    	// reports a failed login here. Execution then
		    										    	// reaches the reader below with a possibly null
		    										    	// stream, and any exception from that point on is
		    										    	// caught by the outer catch.
		    										    	try {
		    										    		in = new InputStreamReader(connection.getInputStream());
															} catch (Exception e2) {
																e2.printStackTrace();
																TGameLoginActivity.rtnLoginResult(null, null, false);
															}
		    										    	BufferedReader bufferedReader = new BufferedReader(in);
		    										    	StringBuffer strBuffer = new StringBuffer();
		    										    	String line = null;
		    										    	
		    										    	while ((line = bufferedReader.readLine()) != null) {
		    										    	       // A line separator is appended after each line, so a
		    										    	       // one-line JSON reply gains only trailing whitespace
		    										    	       // before parsing.
		    										    	       strBuffer.append(line).append(System.getProperty("line.separator"));
		    										    	}
		    										    	
		    										    	String result = strBuffer.toString();
		    										    	
		    										    	if (result != null) {
		    							                        TGameHelper.TLog(" Print By rob ---- getAppStatus :"+result);
		    							                        JSONObject jObj = TGameHelper.getDicFromJstr(result);
		    							                       
		    							                        if (jObj != null) {
		    							                        String code = TGameHelper.getStrFromJsonObjByKey("code",jObj);
		    							                        // The reply counts as success only when its code,
		    							                        // after trimming, equals "0". Its username, user_id
		    							                        // and access_token then replace the values stored in
		    							                        // TGameMain.
		    							                        if (code != null && "0".equals(code.trim())) {
		    							                            String username = TGameHelper.getStrFromJsonObjByKey("username",jObj);
		    							                            String user_id = TGameHelper.getStrFromJsonObjByKey("user_id",jObj);
		    							                            String access_token = TGameHelper.getStrFromJsonObjByKey("access_token",jObj);
		    							                            TGameHelper.TLog(" Print By rob ---- username:"+username+", userId:"+user_id);
		    							                      
		    							                            TGameMain.setUsername(username);
		    							                            TGameMain.setUid(user_id);
		    							                            TGameMain.setUToken(access_token);
		    							                            String userId = TGameHelper.getStrFromJsonObjByKey("user_id", jObj);
		    							                            String uToken = TGameHelper.getStrFromJsonObjByKey("access_token", jObj);
		    							                            TGameHelper.TLog(" Print By rob ---- username:"+TGameMain.getUsername()+", userId:"+TGameMain.getUid());
		    							                            
		    							                            JSONObject myjsonObj = new JSONObject();
		    							                            

		    										        		try {
		    										        			TGameHelper.TLog(" Print By rob ---- 将facebook 登录痕迹记录");
		    															// Records locally that the last login was a Facebook
		    															// login, stored as {"myloginType":"facebookLogin"}.
		    															myjsonObj.put("myloginType", "facebookLogin");
		    														} catch (JSONException e) {
		    															e.printStackTrace();
		    														}
		    							    							
		    										        		
		    										        		String jsonStr = myjsonObj.toString();
		    										        		TGameHelper.TLog(" Print By dana ---- jsonStr:"+jsonStr);
		    										        		TGameHelper.saveInfo2Local(jsonStr);
		    							                            
		    							                            // Reports the server-issued user id and token, not
		    							                            // the Facebook ones.
		    							                            TGameLoginActivity.rtnLoginResult(userId, uToken, true);
		    											        		TGameFacebookLoginActivity.this.finish();
		    							                        } else {
		    							                        	TGameLoginActivity.rtnLoginResult(null, null, false);
		    							                        }
		    							                        } else {
		    							                        	TGameLoginActivity.rtnLoginResult(null, null, false);
		    							                        }
		    										    	}
		    										    	

		    									    	} catch (Exception e) {
		    										       e.printStackTrace();
		    									       } finally {
		    										      	// The connection is disconnected and the reader
		    										      	// closed on every path, including after exceptions.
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
		    									       
									       // Runs after the try on every outcome. The active
									       // session is saved into bundleToSaveSession, and both
									       // this activity and the login activity are finished.
									       Session.saveSession(Session.getActiveSession(), bundleToSaveSession);
								       		
								       		//关闭sdk的activity
								            TGameHelper.TLog("tgame facebook login activity is going to be finished!");
								           	if(facebookLoginActivity !=null){
								           		facebookLoginActivity.finish();
								           	}
								            TGameHelper.TLog("tgame facebook login activity is finished!");
								            if(TGameLoginActivity.getActivity()!=null){
								            	TGameLoginActivity.getActivity().finish();
								            }
		    										}
		    						    	    }).start();
		    						    	    
		    								}
		                            		
		                            	}else{
		                            		// No graph object in the business-ids response:
		                            		// failure is reported and both SDK screens are closed.
		                            		TGameLoginActivity.rtnLoginResult(null, null, false);
		                            		//关闭sdk的activity
		            			            TGameHelper.TLog("tgame facebook login activity is going to be finished!");
		            			           	if(facebookLoginActivity !=null){
		            			           		facebookLoginActivity.finish();
		            			           	}
		            			            TGameHelper.TLog("tgame facebook login activity is finished!");
		            			            if(TGameLoginActivity.getActivity()!=null){
		            			            	TGameLoginActivity.getActivity().finish();
		            			            }
		                            		
		                            	}
		                            	
		                            }
		                        }).executeAsync();                    
	                } else {
	                	TGameLoginActivity.rtnLoginResult(null, null, false);
	                	finish();
	                }
	            }
	        });
	        request.executeAsync(); 
	    } else if (state.isClosed()) {
	    	
	        Log.i(TAG, "Logged out...");
	    } else {
	        Log.i(TAG, "not Logged out not Logged in...");
	    }
	}
	
	
	/**
	 * Every branch opens the active session with the login UI allowed and the same callback, and
	 * stores the result in the static session. Only a not-yet-opened existing session is given an
	 * explicit public_profile permission list.
	 */
	private void facebooklogin() {
		session = Session.getActiveSession();
		TGameHelper.TLog("facebook login is called now!");
		
		if (session != null) {
			if (session.isOpened()) {
				TGameHelper.TLog("session is opend facebook auto login");
				// Reopening an already open session lets the callback see an opened state, so the
				// profile request runs again without showing the login UI.
				session = Session.openActiveSession(facebookLoginActivity, true, callback);
				
			} else {
				TGameHelper.TLog("login 的时候  facebook state "+session.getState().toString());
				List<String> mypermission = new ArrayList<String>();
				mypermission.add("public_profile");
				if (mypermission != null) {
					TGameHelper.TLog("permission isn't null");
					session = Session.openActiveSession(facebookLoginActivity, true, mypermission,callback);
				} else {
					TGameHelper.TLog("permission is null");
					session = Session.openActiveSession(facebookLoginActivity, true, callback);
				}
				
			}
		} else {
			TGameHelper.TLog("session is null");
			// Here this is the same object as facebookLoginActivity, since onCreate assigned it
			// before calling this method.
			session = Session.openActiveSession(this, true, callback);
		}

	}
	
	/**
	 * @Description Facebook 注销功能
	 */
	public void facebooklogout() {

		// Closes the active session and clears its cached token. If there is no active session, a
		// temporary one is made solely to clear that cache. In both cases the active session ends
		// up null.
		TGameHelper.TLog(" Print By rob ---- facebook logout! ");
		Session sessionToClose = Session.getActiveSession();
		if (sessionToClose != null) {
			TGameHelper.TLog(" Print By rob ---- sessionToClose != null!");
			
			if (!sessionToClose.isClosed()) {
				TGameHelper.TLog(" Print By rob ---- closeAndClearTokenInformation!");
				
				// The callback is removed before closing so this close does not re-enter
				// onSessionStateChange.
				sessionToClose.removeCallback(callback);
				sessionToClose.closeAndClearTokenInformation();
				TGameHelper.TLog("getState"+Session.getActiveSession().getState());
	            // Clearing the active session makes the next facebooklogin() take its null-session
	            // branch and build a new session.
	            Session.setActiveSession(null);
			}
			TGameHelper.TLog(" Print By rob ---- reopen an active session!");
		} else {
			TGameHelper.TLog(" Print By rob ---- session = null!");
			// The temporary session is made active only long enough to clear the token cache, then
			// dropped.
			Session newSession = new Session(facebookLoginActivity);
			Session.setActiveSession(newSession);
			newSession.removeCallback(callback);
			newSession.closeAndClearTokenInformation();
			TGameHelper.TLog("getState"+Session.getActiveSession().getState());
            Session.setActiveSession(null);
		}
	}

	/**
	 * The single status callback used for opening sessions; facebooklogout removes it before
	 * closing a session.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session,SessionState state, Exception exception) {
        	System.out.println("status call back");
        	onSessionStateChange(session, state, exception);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result of Facebook's login screen to the active session, which completes the
        // open and triggers the status callback.
        Session.getActiveSession().onActivityResult(facebookLoginActivity, requestCode, resultCode, data);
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
        
        if(session != null){
        	// The session is saved into TGameMain's shared bundle, not into outState.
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
        super.finish();
        // The dialog is dismissed when the activity finishes so its window does not outlive the
        // activity.
        if(requestsDialog != null){
        	requestsDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // Releases the lifecycle helper together with the activity.
        uiHelper.onDestroy();
        
    }
}
