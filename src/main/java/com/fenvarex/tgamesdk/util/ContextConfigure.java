/*
 * Holds the SDK's shared configuration as static fields: server endpoint URLs, request and
 * callback key names, action names, app status codes and close-view codes. The host is fetched
 * from TGameHelper.getHost() while the class loads. Each endpoint constant is then built by
 * GETURL, which joins that host with a relative API path. Static initializers run top to bottom,
 * so HOST_URL must stay declared above the endpoints that read it. The endpoint strings are final
 * and computed once, while HOST_URL, debug and the merchant fields are public and can be
 * reassigned at any time.
 */
package com.fenvarex.tgamesdk.util;

public class ContextConfigure {
	public static final String TAG							 			= "TGameSDK";
	/**
	 * Public, non-final and false by default, so any caller can switch it on at runtime, and the
	 * change is seen everywhere that reads the field.
	 */
	public static boolean debug 									= false;
	/**
	 * Evaluated once, when the class loads. Reassigning it later does not rebuild the final
	 * endpoint URLs below, which keep the host they saw at load time.
	 */
	public static String HOST_URL                                  	= TGameHelper.getHost();
	public static final String version								= "2.1.0";
	
	//tgame server interface define
	public static final String TW_SDK_LOGIN_POST						= GETURL(HOST_URL, "api/user/toLogin");
	public static final String TW_SDK_LOGIN_FB							= GETURL(HOST_URL, "api/user/fbLogin");
	public static final String TW_SDK_LOGIN_VLOGIN						= GETURL(HOST_URL, "api/user/vLogin");
	/**
	 * Ends in "userId=", so the caller appends only the id value. For example, id 42 gives the
	 * host followed by "api/user/getUserCenter?userId=42".
	 */
	public static final String TW_SDK_USERCENTER						= GETURL(HOST_URL, "api/user/getUserCenter?userId=");
	/**
	 * Ends with a bare "?", so the caller must append the whole query string itself. The same
	 * holds for the gift and feedback URLs below.
	 */
	public static final String TW_SDK_SHOWINVITE						= GETURL(HOST_URL, "api/user/facebookInvite?");
	public static final String TW_SDK_SHOWGIFT   						= GETURL(HOST_URL, "api/user/facebookGift?");
	public static final String TW_SDK_SHOWFEEDBACK						= GETURL(HOST_URL, "api/user/userFeedback?");
	public static final String TW_SDK_ACTIONACQUISITION					= GETURL(HOST_URL, "api/user/socialActionAcquisition");
	public static final String TW_SDK_DATAACQUISITION					= GETURL(HOST_URL, "api/user/userDataAcquisition");
	public static final String TW_SDK_AUTO_LOGIN						= GETURL(HOST_URL, "api/user/login");
	public static final String TW_SDK_GET_APP_STATUS					= GETURL(HOST_URL, "api/pay/getAppStatus");
	public static final String TW_SDK_PAY_IAP_URL						= GETURL(HOST_URL, "api/pay/verifyAppleOrder");
	public static final String TW_SDK_PAY_VIEW							= GETURL(HOST_URL, "api/pay/getConfirmPage");
	public static final String TW_SDK_PAY_IAB_URL						= GETURL(HOST_URL, "api/pay/verifyGoogleNew");
	public static final String TW_SDK_GET_THIRDPARTY_INFO				= GETURL(HOST_URL, "api/pay/getTPI");
	/**
	 * Not built from HOST_URL, so it stays fixed even if the host changes.
	 */
	public static final String TW_PROTOCOL_HEAD							= "http://twgmp/?";
	public static final int TW_PROTOCOL_HEAD_LEN						= 14;
	public static final String TW_PROTOCOL_END_REGISTER					= "register.jsp";
	
	// merchant info
	public static String PAYPAL_CONFIG_CLIENT_ID						= "";
	/**
	 * These merchant fields start as empty strings and are not final. Code that reads them before
	 * something assigns them gets "" rather than null.
	 */
	public static String PAYPAL_CONFIG_SANDBOX_ID						= "";
	public static String PAYPAL_CONFIG_STATUS							= "";
	public static String GOOGLE_IAB_INFO								= "";
	public static String GOOGLE_IAB_KEY									= "";	
	
	
	//callback info
	public static final String TW_SDK_ACTION_TYPE_TOKEN					= "getToken";
	public static final String TW_SDK_ACTION_TYPE_USERLOGOUT			= "tgLogout";
	public static final String TW_SDK_ACTION_TYPE_NOTENOUGH				= "notEnough";
	public static final String TW_SDK_ACTION_TYPE_FBLOGIN				= "fbLogin";
	public static final String TW_SDK_ACTION_TYPE_FBLOGOUT				= "fbLogout";
	public static final String TW_SDK_ACTION_TYPE_SHOWINVITE			= "showInvite";
	public static final String TW_SDK_ACTION_TYPE_SHOWGIFT 				= "showGift";
	public static final String TW_SDK_ACTION_TYPE_SHOWFEEDBACK			= "showFeedback";
	public static final String TW_SDK_ACTION_TYPE_DOINVITE				= "doInvite";
	public static final String TW_SDK_ACTION_TYPE_GETGIFT				= "getGift";	
	public static final String TW_SDK_ACTION_TYPE_VLOGIN				= "vLogin";
	/**
	 * The value is "encode", not a login word, so comparisons against this constant match the
	 * literal "encode".
	 */
	public static final String TW_SDK_ACTION_TYPE_LOGIN					= "encode";
	public static final String TW_SDK_ACTION_TYPE_OPENURL				= "openUrl";
	public static final String TW_SDK_ACTION_TYPE_PAYPAL				= "paypal";
	public static final String TW_SDK_ACTION_TYPE_APPLE					= "apple";
	public static final String TW_SDK_ACTION_TYPE_IAB					= "googleIAB";
	public static final String TW_SDK_ACTION_TYPE_ONEPAY				= "onepay";
	public static final String TW_SDK_ACTION_TYPE_MOL					= "mol";
	public static final String TW_SDK_ACTION_TYPE_MIAO					= "miao";
	public static final String TW_SDK_ACTION_TYPE_ALIPAY				= "alipay";
	public static final String TW_SDK_ACTION_TYPE_MSMOLWALLET			= "msMOLWallet";
	public static final String TW_SDK_ACTION_TYPE_MSMOLPIN				= "msMOLPin";
	
	//action tip type
	public static String ACTION_TIP_TYPE_HELLO							= "hello";
	
	//post key
	public static final String TW_SDK_SKEY_AUTO_LOGIN					= "isAutoLogin";
	public static final String TW_SDK_SKEY_REMEMBER_PASS				= "isRememberPass";
	public static final String TW_SDK_SKEY_LOGIN_TYPE 					= "myloginType";
	public static final String TW_SDK_SKEY_TGAME_LOGIN					= "tgameLogin";
	public static final String TW_SDK_SKEY_FACEBOOK_LOGIN 				= "facebookLogin";
	public static final String TW_SDK_SKEY_TOURISM_LOGIN 				= "tourismLogin";
	public static final String TW_SDK_SKEY_CLOSEVIEW					= "close";
	public static final String TW_SDK_SKEY_URLSTR    					= "urlStr";
	/**
	 * This key and TW_SDK_SKEY_DATA below share the value "data", so both name the same key.
	 */
	public static final String TW_SDK_CKEY_DATAS						= "data";
	public static final String TW_SDK_SKEY_ORDERID                      = "orderId";
	public static final String TW_SDK_SKEY_ACCESSTOKEN                  = "access_token";
	public static final String TW_SDK_SKEY_ACTION                       = "action";
	public static final String TW_SDK_SKEY_USERNAME                     = "username";
	public static final String TW_SDK_SKEY_PASSWORD                     = "password";
	public static final String TW_SDK_SKEY_DEVICEID                     = "deviceId";
	/**
	 * This value is snake-case "user_id", while TW_SDK_SKEY_UPAYID on the next line is "userId".
	 * They are different keys and cannot be swapped.
	 */
	public static final String TW_SDK_SKEY_USERID						= "user_id";
	public static final String TW_SDK_SKEY_UPAYID						= "userId";
	public static final String TW_SDK_SKEY_DATA                         = "data";
	public static final String TW_SDK_SKEY_MSGTITLE                     = "msgTitle";
	public static final String TW_SDK_SKEY_MSGBODY                      = "msgBody";
	public static final String TW_SDK_SKEY_BACKUP01                     = "backup01";
	public static final String TW_SDK_SKEY_BACKUP02                     = "backup02";
	public static final String TW_SDK_SKEY_APPID                        = "appId";
	public static final String TW_SDK_SKEY_ERRORMSG						= "errorMsg";
	public static final String TW_SDK_SKEY_CODE							= "code";
	public static final String TW_SDK_SKEY_PHONENUM						= "phoneNum";
	public static final String TW_SDK_SKEY_PRODUCTNUM					= "productNum";
	public static final String TW_SDK_SKEY_NOTIFYURL					= "notifyUrl";
	public static final String TW_SDK_SKEY_PAYTYPE						= "payType";
	public static final String TW_SDK_SKEY_PRODUCTID					= "productId";
	public static final String TW_SDK_SKEY_PRODUCTDESC					= "productDesc";
	public static final String TW_SDK_SKEY_CURRENCY						= "currency";
	public static final String TW_SDK_SKEY_EXTINFO						= "extInfo";
	public static final String TW_SDK_SKEY_ORDERMODE					= "orderMode";
	public static final String TW_SDK_SKEY_RECEIPT						= "receipt";
	public static final String TW_SDK_SKEY_DEALPRICE					= "dealPrice";
	public static final String TW_SDK_SKEY_PLATFORMTYPE					= "platformType";
	public static final String TW_SDK_SKEY_GIFTID						= "giftId";
	/**
	 * Unlike the key constants around them, these three CVALUE entries are values to send, not key
	 * names.
	 */
	public static final String TW_SDK_CVALUE_DATAS						= "android";
	public static final String TW_SDK_CVALUE_FBLOGIN					= "fbandroid";
	public static final String TW_SDK_CVALUE_GUIDE						= "guideandroid";
	/**
	 * Same text as TW_SDK_SKEY_DEVICEID, but this one is used as a header name rather than a body
	 * key.
	 */
	public static final String TW_SDK_POST_HEADER_DEVICEID              = "deviceId";
	/**
	 * These social-action keys repeat some values from the SKEY group, such as "action" and
	 * "appId". TW_SDK_SOCIALACTION_USERID uses "userId", not "user_id".
	 */
	public static final String TW_SDK_SOCIALACTION_ACTION				= "action";
	public static final String TW_SDK_SOCIALACTION_APPID				= "appId";
	public static final String TW_SDK_SOCIALACTION_USERID				= "userId";
	public static final String TW_SDK_SOCIALACTION_SERVERCODE			= "serverCode";
	public static final String TW_SDK_SOCIALACTION_SERVERNAME			= "serverName";
	public static final String TW_SDK_SOCIALACTION_ROLEID				= "roleId";
	public static final String TW_SDK_SOCIALACTION_ROLENAME				= "roleName";
	public static final String TW_SDK_SOCIALACTION_GAMENAME				= "gameName";
	public static final String TW_SDK_SOCIALACTION_GAMEVERSION			= "gameVersion";
	public static final String TW_SDK_SOCIALACTION_INVITEIDS			= "inviteIds";
	public static final String TW_SDK_SOCIALACTION_GIFTINFO				= "giftInfos";
	
	public static final String TW_SDK_SKEY_ICCPP						= "iccpp";
	public static final String TW_SDK_SKEY_KBAIPG						= "kbaipg";
	public static final String TW_SDK_SKEY_IBAIPG						= "ibaipg";
	public static final String TW_SDK_SKEY_ISCPP						= "iscpp";
	public static final String TW_SDK_SKEY_STCPP						= "stcpp";
	
	//TW SDK APP Status 
	public static final int TW_SDK_APP_STATUS_DOWN						= -1;
	/**
	 * The status codes skip 0. Down is -1, and test, audit and release run from 1 to 3, so a 0
	 * matches none of them.
	 */
	public static final int TW_SDK_APP_STATUS_TEST						= 1;
	public static final int TW_SDK_APP_STATUS_AUDIT						= 2;
	public static final int TW_SDK_APP_STATUS_RELEASE					= 3;

	//TW SDK Close View Type
	public static final int TW_SDK_CLOSE_LOGIN_VIEW						= 1;
    /**
     * The close-view codes run from 1 to 3, with no code for 0.
     */
    public static final int TW_SDK_CLOSE_PAY_VIEW						= 2;	
	public static final int TW_SDK_CLOSE_CENTER_VIEW 					= 3;
	
	/**
	 * Joins HOST and ApiURL with no separator. The API paths have no leading slash, so HOST must
	 * end in "/"; for example, a host H ending in "/" plus "api/pay/getTPI" gives H +
	 * "api/pay/getTPI". A null HOST is appended by StringBuilder as the text "null".
	 */
	public static String GETURL(String HOST, String ApiURL) {
		return new StringBuilder().append(HOST).append(ApiURL).toString();
	}
	
}
