package com.fenvarex.tgamesdk.payment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;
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
import android.widget.Toast;

import com.paypal.android.sdk.payments.PayPalAuthorization;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalFuturePaymentActivity;
import com.paypal.android.sdk.payments.PayPalItem;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalPaymentDetails;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.fenvarex.tgamesdk.IAButil.IabHelper;
import com.fenvarex.tgamesdk.IAButil.IabResult;
import com.fenvarex.tgamesdk.IAButil.Inventory;
import com.fenvarex.tgamesdk.IAButil.Purchase;
import com.fenvarex.tgamesdk.IAButil.SkuDetails;
import com.fenvarex.tgamesdk.api.TGameMain;
import com.fenvarex.tgamesdk.util.ContextConfigure;
import com.fenvarex.tgamesdk.util.ResourceUtil;
import com.fenvarex.tgamesdk.util.TGameHelper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint warning is suppressed at class level because initGUI and webViewLoadData turn
 * JavaScript on for the payment page.
 */
@SuppressLint("SetJavaScriptEnabled")
public class TGamePaymentActivity  extends Activity {
	
	/**
	 * Created only in IABOnStart, which runs only when GOOGLE_IAB_INFO is not empty. Otherwise it
	 * stays null, and onActivityResult checks for that before handing results to it.
	 */
	private IabHelper mHelper;
	/**
	 * Static reference to the most recent instance, assigned in onCreate. Dialogs, IabHelper and
	 * the worker thread in sendReqToGameServ use it as their context and to finish the screen.
	 */
	public static Activity _activity = null;
	/**
	 * Static so that worker threads and the nested client classes reach the same view. It is
	 * replaced each time initGUI runs.
	 */
	private static WebView mWebView = null;
	
	/**
	 * Callback shape for payment results. Failure carries no detail; success gets the server's
	 * "data" string and the extInfo taken from the pay info or payload.
	 */
	public static interface OnPaymentListener {
		public void onPaymentFailed();
		public void onPaymentSuccessful(String data,String extInfo);
	}
	
	/**
	 * Static and rebuilt in onCreate from PAYPAL_CONFIG_STATUS. If no branch matches, it keeps
	 * whatever an earlier instance set, or null on the first run.
	 */
	private static PayPalConfiguration config = null;
	
	/**
	 * PayPal request codes that onActivityResult tells apart. They differ from RC_REQUEST (10001),
	 * which IabHelper handles.
	 */
	private static final int REQUEST_CODE_PAYMENT = 1;
	private static final int REQUEST_CODE_FUTURE_PAYMENT = 2;
	
	/**
	 * The purchase that awaits consumption. It is set before each server report and cleared only
	 * when consumption succeeds.
	 */
	private Purchase buy_item ;
	
	/**
	 * Product ids parsed from GOOGLE_IAB_INFO. It stays null until putItemList runs with non-empty
	 * info.
	 */
	private ArrayList<String> sku_list;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView in initGUI, because the window feature cannot be
		// requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		this.initGUI();

		_activity = this;

		// The three checks are independent, but at most one can match because the status equals a
		// single string. A matching status with a blank id, such as "sandbox" with an empty
		// sandbox id, leaves config unchanged. The service is still started in that case.
		if(ContextConfigure.PAYPAL_CONFIG_STATUS != null
				&&!"".equals(ContextConfigure.PAYPAL_CONFIG_STATUS)){
			TGameHelper.TLog(" Print By tgdev ---- paypal status :" + ContextConfigure.PAYPAL_CONFIG_STATUS);
			if("noNetwork".equals(ContextConfigure.PAYPAL_CONFIG_STATUS)){
				config = new PayPalConfiguration()
						.environment("mock")
						.clientId("NO NET WORK")
						.merchantName("TGame Store");
			}
			if("sandbox".equals(ContextConfigure.PAYPAL_CONFIG_STATUS)&&ContextConfigure.PAYPAL_CONFIG_SANDBOX_ID != null
					&&!"".equals(ContextConfigure.PAYPAL_CONFIG_SANDBOX_ID.trim())){
				TGameHelper.TLog(" Print By tgdev ---- paypal status :" + ContextConfigure.PAYPAL_CONFIG_SANDBOX_ID);
				config = new PayPalConfiguration()
						.environment("sandbox")
						.clientId(ContextConfigure.PAYPAL_CONFIG_SANDBOX_ID)
						.merchantName("TGame Store");
			}
			if("production".equals(ContextConfigure.PAYPAL_CONFIG_STATUS)&&ContextConfigure.PAYPAL_CONFIG_CLIENT_ID != null
					&&!"".equals(ContextConfigure.PAYPAL_CONFIG_CLIENT_ID.trim())){
				TGameHelper.TLog(" Print By tgdev ---- paypal status :" + ContextConfigure.PAYPAL_CONFIG_CLIENT_ID);
				config = new PayPalConfiguration()
						.environment("live")
						.clientId(ContextConfigure.PAYPAL_CONFIG_CLIENT_ID)
						.merchantName("TGame Store");
			}
			
			// The PayPal service is started from the host game's activity context, not this
			// screen, so it is not tied to this activity.
			Intent intent = new Intent(TGameMain.getActivity(), PayPalService.class);

			intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
			TGameMain.getActivity().startService(intent);
		}
		
		// Runs after _activity is assigned, because IABOnStart passes _activity into IabHelper.
		this.putItemList();

		
        mReceiver = new MyServiceReceiver();  
        // Catches the "sent" broadcasts from the PendingIntent built in sendMsg. The action string
        // must match SMS_SEND_ACTION there, and onDestroy unregisters the receiver.
        this.registerReceiver(mReceiver, new IntentFilter(SMS_SEND_ACTION));
	}
	
	
	
	protected void onDestroy() {   
        super.onDestroy();   
        if (mReceiver != null) {   
        	TGamePaymentActivity.this.unregisterReceiver(mReceiver);   
        }   
    }  
	
	// Reports the result of the SMS sent by the "onepay" flow
    public class MyServiceReceiver extends BroadcastReceiver {
		   /**
		    * getResultCode is the code the SMS stack attaches to the sent PendingIntent. Each sent
		    * part fires it once. RESULT_OK shows the success toast and closes the screen; any
		    * other code only shows the failure toast, so the page stays open for a retry.
		    */
		   @Override  
	        public void onReceive(Context context, Intent intent) {   
	       try {
	       switch (getResultCode())   
	        {   
	        case Activity.RESULT_OK:   
	            Toast.makeText(TGamePaymentActivity.this, "短信发送成功", Toast.LENGTH_SHORT).show();   
	            TGamePaymentActivity.this.finish();
	            break;   
	        default:   
	            Toast.makeText(TGamePaymentActivity.this, "短信发送失败", Toast.LENGTH_SHORT).show();   
	            break;   
         }   
	       } catch (Exception e) {
	    	   e.getStackTrace();
	       }
        }  
		  
	}

    /**
     * Shared action name for the IntentFilter in onCreate and the Intent in sendMsg.
     */
    private String SMS_SEND_ACTION = "SMS_SEND_ACTION"; 
    private MyServiceReceiver mReceiver = null;  

	/**
	 * Splits GOOGLE_IAB_INFO on "--" into sku_list, then starts billing setup. For example,
	 * "coin_100--coin_500" gives ["coin_100","coin_500"]. An empty string skips everything, so
	 * mHelper stays null and payFlag stays false. A null value passes the first check, leaves the
	 * list empty, and setup still starts.
	 */
	public void putItemList(){
		if(!"".equals(ContextConfigure.GOOGLE_IAB_INFO)){
			String itemIdList = ContextConfigure.GOOGLE_IAB_INFO;
			
			sku_list = new ArrayList<String>();
			
			if (itemIdList != null && itemIdList.length() > 0) {
				
				String[] skuTmp = itemIdList.split("--");
				
				for (int i=0;i<skuTmp.length;i++) {
					TGameHelper.TLog(" Print By tgdev ---- java putItemList " + skuTmp[i]);
					sku_list.add(skuTmp[i]);
				}
				
			}
			this.IABOnStart();
		}
	}

	/**
	 * Creates the helper with the key from GOOGLE_IAB_KEY and starts its asynchronous setup. The
	 * outcome arrives in mOnIabSetupFinishedListener.
	 */
	private void IABOnStart(){
		String base64EncodedPublicKey = ContextConfigure.GOOGLE_IAB_KEY;
		
		// Create the helper, passing it our context and the public key to verify signatures with
		TGameHelper.TLog("Creating IAB helper.");
		mHelper = new IabHelper(_activity, base64EncodedPublicKey);
		
		// enable debug logging (for a production application, you should set this to false).
		mHelper.enableDebugLogging(true);
		
		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		TGameHelper.TLog("Starting setup.");
		mHelper.startSetup(mOnIabSetupFinishedListener);
	}
	
	// Set once in-app billing is ready; cleared while a purchase flow is running
	private boolean payFlag = false;
	// Callback for when the in-app billing setup is finished
	IabHelper.OnIabSetupFinishedListener mOnIabSetupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {
		// On success, payFlag becomes true and an inventory query runs for sku_list; the true
		// argument also asks for product details. On failure, payFlag stays false, so clickBuy
		// shows the initialization-failed dialog instead of buying.
		public void onIabSetupFinished(IabResult result) {
			TGameHelper.TLog("Setup finished.");
			
			if (!result.isSuccess()) {
				// Oh noes, there was a problem.
				TGameHelper.TLog("Problem setting up in-app billing: " + result);
				payFlag = false;
				return;
			}
			else
			{
				TGameHelper.TLog("Setup successful. Querying inventory.");
				payFlag = true;
				//检查商品更新
				mHelper.queryInventoryAsync(true,sku_list,mQueryInventoryFinishedListener);
			}
		}
	};
	
	
	// Listener that's called when we finish querying the items and subscriptions we 
	// query product information and knows which items we already own)
	IabHelper.QueryInventoryFinishedListener mQueryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
		// Checks every configured product for an owned purchase whose payload passes
		// verifyDeveloperPayload and that has both a sku and an order id. Each such purchase is
		// reported again through sendReqToGameServ, which consumes it once the server answers code
		// "0".
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			TGameHelper.TLog("Query inventory finished.");
			
			if (result.isFailure()) {
				TGameHelper.TLog("Failed to query inventory: " + result);
				return;
			}
			else{
				TGameHelper.TLog("Query inventory was successful.");
				
				for(int i=0;i<TGamePaymentActivity.this.sku_list.size();i++){
					
					// Product details are only printed; nothing below uses them.
					SkuDetails skuDetails = inventory.getSkuDetails(TGamePaymentActivity.this.sku_list.get(i));
					
					if(skuDetails != null){
						System.out.println("skuDetails my:" + skuDetails);
					}
					
					Purchase gasPurchase = inventory.getPurchase(TGamePaymentActivity.this.sku_list.get(i));
					
					// an owned item that was never consumed: report it to the game server again
					if(gasPurchase != null && verifyDeveloperPayload(gasPurchase)){
						System.out.println(" have not consume item" + i);
						Purchase  p = inventory.getPurchase(TGamePaymentActivity.this.sku_list.get(i));
						if(p.getSku() != null && p.getOrderId() != null){
							// Assigned before the request because the worker thread in
							// sendReqToGameServ reads buy_item when the reply arrives to decide
							// what to consume.
							TGamePaymentActivity.this.buy_item = p;
							System.out.println(" have not consume item -- " + p.getSku() + " ---- " + p.getOrderId());
							String payLoad = p.getDeveloperPayload();
							String payOrder = p.getOrderId();
							TGamePaymentActivity.this.sendReqToGameServ(payOrder,payLoad,p.getOriginalJson(),p.getSignature());
						}
					}
				}
				
				TGameHelper.TLog("Initial inventory query finished; enabling main UI.");
			}
		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mOnIabPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// A failed result or a payload that fails verifyDeveloperPayload only logs and returns;
		// the payment listener is not called. A valid purchase with a sku and order id is stored
		// in buy_item and reported to the game server.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			TGameHelper.TLog("Purchase finished: " + result + ", purchase: " + purchase);
			
			if (result.isFailure()) {
				TGameHelper.TLog("Error purchasing: " + result);
				return;
			}
			else if (!verifyDeveloperPayload(purchase)) {
				TGameHelper.TLog("Error purchasing. Authenticity verification failed.");
				return;
			}
			else{
				TGameHelper.TLog("Purchase successful.");
				if(purchase.getSku() != null && purchase.getOrderId() != null){
					TGamePaymentActivity.this.buy_item = purchase;
					String payLoad = purchase.getDeveloperPayload();
					String payOrder = purchase.getOrderId();
					TGamePaymentActivity.this.sendReqToGameServ(payOrder,payLoad,purchase.getOriginalJson(),purchase.getSignature());
				}
			}
		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mOnConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// Success clears buy_item. Failure leaves it set, so the purchase stays owned and the next
		// inventory query reports it again.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			TGameHelper.TLog("Consumption finished. Purchase: " + purchase + ", result: " + result);

			if (result.isSuccess()) {
				TGameHelper.TLog("Consumption successful. Provisioning.");
				TGamePaymentActivity.this.buy_item = null;
			}
			else {
				TGameHelper.TLog("Error while consuming: " + result);
			}
			TGameHelper.TLog("End consumption flow.");
		}
	};
	
	/**
	 * Needs both GOOGLE_IAB_INFO and GOOGLE_IAB_KEY to be non-empty. It copies eight keys from the
	 * current pay info into a JSON payload that travels with the purchase; verifyDeveloperPayload
	 * and sendReqToGameServ later read it back. The flow starts only when payFlag is set, and the
	 * flag is cleared at launch so a second click before completion gets the dialog.
	 */
	public void clickBuy(String itemId){
		TGameHelper.TLog(	"Buy item button clicked.");

		if(!"".equals(ContextConfigure.GOOGLE_IAB_INFO)&&!"".equals(ContextConfigure.GOOGLE_IAB_KEY)){
			JSONObject payInfoJObj = TGameHelper.getDicFromJstr(TGamePayment.getPayInfo());
			JSONObject payloadJObj = new JSONObject();
			try {
				payloadJObj.put("orderId", TGameHelper.getStrFromJsonObjByKey("orderId", payInfoJObj));
				payloadJObj.put("appId", TGameHelper.getStrFromJsonObjByKey("appId", payInfoJObj));
				payloadJObj.put("userId", TGameHelper.getStrFromJsonObjByKey("userId", payInfoJObj));
				payloadJObj.put("payType", TGameHelper.getStrFromJsonObjByKey("payType", payInfoJObj));
				payloadJObj.put("dealPrice", TGameHelper.getStrFromJsonObjByKey("dealPrice", payInfoJObj));
				payloadJObj.put("productNum", TGameHelper.getStrFromJsonObjByKey("productNum", payInfoJObj));
				payloadJObj.put("productId", TGameHelper.getStrFromJsonObjByKey("productId", payInfoJObj));
				payloadJObj.put("extInfo", TGameHelper.getStrFromJsonObjByKey("extInfo", payInfoJObj));
			} catch (JSONException e) {
				e.printStackTrace(); 
			}
			// For example, this produces {"orderId":"A1","appId":"7","userId":"u1",...}. It is the
			// text later returned by getDeveloperPayload.
			String payload = payloadJObj.toString();
			if(payFlag){
				mHelper.launchPurchaseFlow(_activity,itemId,RC_REQUEST,mOnIabPurchaseFinishedListener,payload);
				// Set true again only in sendReqToGameServ after the server confirms with code
				// "0".
				payFlag = false;
			}else{
				// Posted with runOnUiThread so the dialog is built on the UI thread whichever
				// thread calls clickBuy.
				_activity.runOnUiThread(new Runnable() {
					public void run() {
						AlertDialog.Builder bld = new AlertDialog.Builder(_activity);
						bld.setMessage("支付初始化失败，暂时不能完成支付!");
						bld.setNeutralButton("OK", new DialogInterface.OnClickListener() {
		                	public void onClick(DialogInterface dialog, int which) {
		                	}
		            	});
						TGameHelper.TLog("Showing alert dialog: " + "支付初始化失败，暂时不能完成支付!");
		            	bld.create().show();
					}
				});
			}
		}else{
			_activity.runOnUiThread(new Runnable() {
				public void run() {
					AlertDialog.Builder bld = new AlertDialog.Builder(_activity);
					bld.setMessage("Error : No configuration Google Play IAB parameters.");
					bld.setNeutralButton("OK", new DialogInterface.OnClickListener() {
	                	public void onClick(DialogInterface dialog, int which) {
	                	}
	            	});
					TGameHelper.TLog("Showing alert dialog: " + "Error : No configuration Google Play IAB parameters.");
	            	bld.create().show();
				}
			});
		}
	}
	
	/**
	 * Runs on a new thread because it does network I/O. It POSTs the purchase payload plus
	 * "receipt" (the order id), "backup01" (the original purchase JSON) and "backup02" (its
	 * signature) to TW_SDK_PAY_IAB_URL. On code "0" it consumes buy_item, notifies the listener,
	 * re-enables payFlag and closes the screen.
	 */
	private void sendReqToGameServ(final String payOrder,final String payLoad,String dataStr,String signStr){
		TGameHelper.TLog(" Print By tgdev ---- sendReqToGameServ:" + payOrder + ", payload:" + payLoad);
		Thread httpThread = new Thread(new Runnable(){
			@Override
			public void run(){
				HttpURLConnection httpsUrlCon = null;
				InputStreamReader inR = null; 
				try{ 
					TGameHelper.TLog(" Print By tgdev ---- sendReqToGameServ:" + payOrder + ", payload:" + payLoad);
					JSONObject toSerJsonObj = TGameHelper.getDicFromJstr(payLoad);
					toSerJsonObj.put("receipt", payOrder);
					toSerJsonObj.put("backup01", dataStr);
					toSerJsonObj.put("backup02", signStr);
					URL url = new URL(ContextConfigure.TW_SDK_PAY_IAB_URL); 
					//建立与指定网络地址的连接 
					httpsUrlCon  = (HttpURLConnection) url.openConnection();
					//设置是否从HttpURLConnection读入。默认情况下是true； 
					httpsUrlCon.setDoInput(true);
					//设置是否往HttpURLConnection输出 
					httpsUrlCon.setDoOutput(true);
					//请求方式
					httpsUrlCon.setRequestMethod("POST");
					httpsUrlCon.setRequestProperty( "Content-Type", "application/json; charset=utf-8");
					httpsUrlCon.setRequestProperty("Charset", "utf-8");// 设置编码;
					// For example, an English US locale gives "en-US". A locale with no country
					// gives "en-".
					String lanCon = Locale.getDefault().getLanguage() + "-" +  Locale.getDefault().getCountry();
					httpsUrlCon.setRequestProperty("Accept-Language", lanCon);
					httpsUrlCon.setRequestProperty("deviceId", TGameMain.getDeviceId_2());
					httpsUrlCon.setRequestProperty("UID", TGameMain.getUid());
					httpsUrlCon.setRequestProperty("appId", TGameMain.getAppId());
					httpsUrlCon.setRequestProperty("version", "2.1.0");
					
					DataOutputStream dop = new DataOutputStream(httpsUrlCon.getOutputStream());
					// The JSON text is URL-encoded before it is written, so the body is
					// percent-encoded. For example, {"a":1} is sent as %7B%22a%22%3A1%7D.
					dop.writeBytes( URLEncoder.encode( toSerJsonObj.toString(), "utf-8"));
					dop.flush();
					dop.close();
					
					inR = new InputStreamReader( httpsUrlCon.getInputStream() );
					BufferedReader bufR = new BufferedReader(inR);
					String line = "";
					StringBuffer strBuffer = new StringBuffer();
					// Each line read is followed by the platform line separator, so the text
					// handed to getDicFromJstr ends with a separator.
					while ((line = bufR.readLine()) != null){
						strBuffer.append(line).append(System.getProperty("line.separator"));
					}
					String result = strBuffer.toString();
					if(result != null){
						TGameHelper.TLog(" Print By tgdev ---- verifyGoogleOrder :" + result);
						JSONObject jObj = TGameHelper.getDicFromJstr(result);
						String rtnCode = TGameHelper.getStrFromJsonObjByKey("code", jObj);
						// Only a trimmed code of exactly "0" counts as success, so " 0 " passes.
						// Any other or missing code leaves the screen open without a listener
						// call, and payFlag keeps its current value.
						if(rtnCode != null&&!"".equals(rtnCode.trim())&&"0".equals(rtnCode.trim())){
							//pay success
							if(TGamePaymentActivity.this.buy_item !=null ){
								TGameHelper.TLog("succPay4GetItem ------ " + TGamePaymentActivity.this.buy_item.getSku());
								// Consumption is posted to the UI thread. buy_item is read again
								// inside the Runnable, at the moment it runs.
								_activity.runOnUiThread(new Runnable() {
									public void run() {
										TGameHelper.TLog("mOnConsumeFinishedListener jinleme ????? ------ " 
												+ TGamePaymentActivity.this.buy_item.getSku());
										mHelper.consumeAsync(TGamePaymentActivity.this.buy_item, mOnConsumeFinishedListener);
									}
								});
							}
							if(TGameMain.getOnPaymentListener() != null){
								try {
									String payInfo="";
									// extInfo comes from this purchase's own payload, not the
									// current pay info. A purchase re-reported from the inventory
									// query therefore returns the extInfo it was bought with.
									if(payLoad!=null&&!"".equals(payLoad)){
										JSONObject payInfoObj = new JSONObject(payLoad);
										payInfo = TGameHelper.getStrFromJsonObjByKey("extInfo", payInfoObj);
									}
									TGameHelper.TLog(" Print By tgdev ---- pay succ step 4");
									TGameMain.getOnPaymentListener().onPaymentSuccessful(TGameHelper.getStrFromJsonObjByKey("data", jObj),payInfo);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							TGamePaymentActivity.this.payFlag = true;
							// Called from the worker thread through the static reference. The
							// overridden finish then notifies the view-close listener on that same
							// thread.
							TGamePaymentActivity._activity.finish();
						}
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}finally{
					if(httpsUrlCon!=null){
						httpsUrlCon.disconnect();
					}
					if(inR!=null){
						try {
							inR.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		httpThread.start();
	}
	
	// (arbitrary) request code for the purchase flow
	final int RC_REQUEST = 10001; 
	
	/** Verifies the developer payload of a purchase. */
	private boolean verifyDeveloperPayload(Purchase p) {
		// Returns true only when the payload parses to JSON with a non-blank appId equal to
		// TGameMain.getAppId() and a non-blank userId; userId only needs to be present. For
		// example, {"appId":"7","userId":"u1"} with app id "7" passes, appId "8" fails, and an
		// empty or null payload fails.
		System.out.println("p.getDeveloperPayload(): " + p.getDeveloperPayload());
		if(p.getDeveloperPayload() != null && !"".equals(p.getDeveloperPayload())){
			JSONObject jObj = TGameHelper.getDicFromJstr(p.getDeveloperPayload());
			String tAppId = TGameHelper.getStrFromJsonObjByKey("appId", jObj);
			String tUserId = TGameHelper.getStrFromJsonObjByKey("userId", jObj);
			
			TGameHelper.TLog(" Print By tgdev ---- verifyDeveloperPayload ---- ");
			TGameHelper.TLog(" Print By tgdev ---- tAppId: ---- " + tAppId);
			TGameHelper.TLog(" Print By tgdev ---- appId: ---- " + TGameMain.getAppId());
			TGameHelper.TLog(" Print By tgdev ---- tUserId: ---- " + tUserId);
			TGameHelper.TLog(" Print By tgdev ---- userId: ---- " + TGameMain.getUid());
			TGameHelper.TLog(" Print By tgdev ---- verifyDeveloperPayload ---- ");
			
			if(tAppId != null&& !"".equals(tAppId.trim())&&
					tUserId != null &&!"".equals(tUserId.trim()) &&
					tAppId.equals(TGameMain.getAppId())){
				return true;
			}
		}
		return false;
	}
		
	@JavascriptInterface
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initGUI() {
		
		// The layout, view and animation ids are looked up by name through ResourceUtil at run
		// time, so those resource names must exist in the host app.
		setContentView(ResourceUtil.getLayoutId(TGamePaymentActivity.this, "activity_tgame_payment"));
		
		mWebView = findViewById(ResourceUtil.getId(TGamePaymentActivity.this, "webview"));
		// Clearing the cache here and using LOAD_NO_CACHE below means every opening fetches the
		// page fresh.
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
        // 8 * 1024 = 8192 bytes for the application cache.
        webSettings.setAppCacheMaxSize(8 * 1024);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
		
		mWebView.requestFocus(View.FOCUS_UP);

		// The custom clients intercept "twgmp" links, show load progress, and turn JavaScript
		// alerts into native dialogs.
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setWebChromeClient(new MyWebChromeClient());

		StringBuffer urlStr = new StringBuffer();
		// The URL ends with a bare "?" and gets no parameters; the pay data travels in the POST
		// body.
		urlStr.append(ContextConfigure.TW_SDK_PAY_VIEW).append("?");
		JSONObject payInfoObj = null;
		try {
			payInfoObj = new JSONObject(TGamePayment.getPayInfo());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If the pay info is not valid JSON, payInfoObj stays null and nothing is loaded, leaving
		// the web view empty.
		if(payInfoObj!=null){
			final JSONObject myPayInfoObj = payInfoObj;
			TGameHelper.TLog(" Print By tgdev ---- TW_SDK_PAY_VIEW:" + urlStr.toString());
			final String desUrl = urlStr.toString();
			// fetch the payment page off the UI thread, then show it in the web view
			Thread loadHtmlT = new Thread(new Runnable() {
				@Override
				public void run() {
					// Blocking network call, hence the separate thread. A null reply shows the
					// helper's error page instead.
					String html =  TGameHelper.postJSONWithReturn(myPayInfoObj, desUrl);
					if(html != null ){
						TGameHelper.TLog("the html load code is " + html);
						TGamePaymentActivity.this.webViewLoadData(html);
						TGameHelper.TLog(" Print By tgdev load ---- mWebView.loadUrl : end");
					}else{
						TGameHelper.showErrorPage(mWebView);
					}
				}
			});
			loadHtmlT.start();
			
		}
    }
	
	/**
	 * Asks the user to confirm; Cancel does nothing. On Ok, the body is split into SMS-sized parts
	 * and each part is sent to phoneNum with the same sent PendingIntent, whose broadcasts
	 * MyServiceReceiver handles.
	 */
	private void sendMsg(String phoneNum,String msgBody){
		AlertDialog.Builder showMsgConfirm = new AlertDialog.Builder(_activity);
		showMsgConfirm.setTitle("One Pay");
		showMsgConfirm.setMessage("Bạn đang nhắn tin để mua đạo cụ,  tiêu hao sẽ bị trừ vào tiền cước điện thoại của bạn, bạn chắc chắn muốn tiếp tục?");
		
		final String finalPhoneNum = phoneNum; 
		final String finalMsgBody = msgBody;
		
		showMsgConfirm.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	 Intent itSend = new Intent(SMS_SEND_ACTION);     
                 // The request code is the current time in milliseconds cast to int, which keeps
                 // only the low 32 bits. FLAG_UPDATE_CURRENT refreshes an existing matching
                 // PendingIntent instead of failing.
                 PendingIntent pi = PendingIntent.getBroadcast(TGamePaymentActivity.this.getApplicationContext(),  
                     (int) System.currentTimeMillis(), itSend,   
                     PendingIntent.FLAG_UPDATE_CURRENT);    
                 
                 final SmsManager smsManager = SmsManager.getDefault();  
                 // divideMessage splits by the SMS length limits. For example, 200 plain GSM
                 // characters exceed the 160 allowed in one message and become two parts of at
                 // most 153 each.
                 List<String> divideContents = smsManager.divideMessage(finalMsgBody);   
                 for(String text:divideContents){   
                     smsManager.sendTextMessage(finalPhoneNum, null, text, pi, null); 
                 }   
            }
        });
		showMsgConfirm.setNegativeButton("Cancle", null);
		showMsgConfirm.create();
        showMsgConfirm.show();
	}
	
	private class MyWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
			TGameHelper.TLog(" Print By tgdev ---- shouldOverrideUrlLoading : " + url);
			boolean havePara = false;
			if(url.startsWith("http://twgmp/?"))
				havePara = true;
			if(havePara){
				TGameHelper.TLog(" Print By tgdev ---- jiedaole !!!!!! buzou !!!!!!");
				if(url.endsWith("close")){
					TGamePaymentActivity.this.finish();
					return true;
				}
				JSONObject jObj = TGameHelper.getDicFromURL(url);
				if(jObj == null)
					return true;
				String sAction = TGameHelper.getStrFromJsonObjByKey("action", jObj);
				if(sAction != null && !sAction.trim().equals("")){					
					// Re-POSTs the stored pay info, URL-encoded, to TW_SDK_PAY_VIEW on a new
					// thread and replaces the page with the reply.
					if(sAction.equals("notEnough")){
						Thread httpThread = new Thread(new Runnable(){
							@Override
							public void run(){
								HttpURLConnection httpsUrlCon = null;
								InputStreamReader inR = null;
								try{
									URL url = new URL(ContextConfigure.TW_SDK_PAY_VIEW ); 
									//建立与指定网络地址的连接 
									httpsUrlCon  = (HttpURLConnection) url.openConnection();
									//设置是否从HttpURLConnection读入。默认情况下是true； 
									httpsUrlCon.setDoInput(true);
									//设置是否往HttpURLConnection输出 
									httpsUrlCon.setDoOutput(true);
									//请求方式
									httpsUrlCon.setRequestMethod("POST");
									httpsUrlCon.setRequestProperty( "Content-Type", "application/json; charset=utf-8");
									httpsUrlCon.setRequestProperty("Charset", "utf-8");// 设置编码;
									String lanCon = Locale.getDefault().getLanguage() + "-" +  Locale.getDefault().getCountry();
									httpsUrlCon.setRequestProperty("Accept-Language", lanCon);
									httpsUrlCon.setRequestProperty("deviceId", TGameMain.getDeviceId_2());
									httpsUrlCon.setRequestProperty("UID", TGameMain.getUid());
									httpsUrlCon.setRequestProperty("appId", TGameMain.getAppId());
									httpsUrlCon.setRequestProperty("version", "2.1.0");
									
									DataOutputStream dop = new DataOutputStream(httpsUrlCon.getOutputStream());
									dop.writeBytes( URLEncoder.encode( TGamePayment.getPayInfo(), "utf-8"));
									dop.flush();
									dop.close();
									
									inR = new InputStreamReader( httpsUrlCon.getInputStream() );
									BufferedReader bufR = new BufferedReader(inR);
									String line = "";
									StringBuffer strBuffer = new StringBuffer();
									while ((line = bufR.readLine()) != null){
										strBuffer.append(line).append(System.getProperty("line.separator"));
									}
									String result = strBuffer.toString();
									if(result != null){
										TGamePaymentActivity.this.webViewLoadData(result);
									}
									else{
										TGameHelper.showErrorPage(TGamePaymentActivity.mWebView);
									}
								}catch(Exception ex){
									ex.printStackTrace();
								}finally{
									if(httpsUrlCon!=null){
										httpsUrlCon.disconnect();
									}
									if(inR!=null){
										try {
											inR.close();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}
							}
						});
						httpThread.start();
					}
					else if(sAction.equals("miao")||sAction.equals("mol")||sAction.equals("alipay")){
						TGameHelper.TLog(" Print By tgdev ---- pay succ step 1");
						String rtnCode = TGameHelper.getStrFromJsonObjByKey("code", jObj);
						if(rtnCode != null&&!"".equals(rtnCode.trim())){
							TGameHelper.TLog(" Print By tgdev ---- pay succ step 2");
							if("0".equals(rtnCode)){
								TGameHelper.TLog(" Print By tgdev ---- pay succ step 3");
								if(TGameMain.getOnPaymentListener() != null){
									try {
										JSONObject payInfoObj = new JSONObject(TGamePayment.getPayInfo());
										TGameHelper.TLog(" Print By tgdev ---- pay succ step 4");
										TGameMain.getOnPaymentListener().onPaymentSuccessful(TGameHelper.getStrFromJsonObjByKey("data", jObj),TGameHelper.getStrFromJsonObjByKey("extInfo", payInfoObj));
										// The screen closes here only when a payment listener is
										// registered.
										TGamePaymentActivity.this.finish();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}else{
								if(TGameMain.getOnPaymentListener() != null){
									TGameMain.getOnPaymentListener().onPaymentFailed();
								}
							}
						}
					}
					else if(sAction.equals("paypal")){
						// Only the production client id is checked. When it is empty, a dialog
						// explains and the PayPal flow does not start.
						if("".equals(ContextConfigure.PAYPAL_CONFIG_CLIENT_ID)){
							_activity.runOnUiThread(new Runnable() {
								public void run() {
									AlertDialog.Builder bld = new AlertDialog.Builder(_activity);
									bld.setMessage("Error : No configuration Paypal parameters.");
									bld.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					                	public void onClick(DialogInterface dialog, int which) {
					                	}
									});
									TGameHelper.TLog("Showing alert dialog: " + "Error : No configuration Paypal parameters.");
					            	bld.create().show();
								}
							});
							return true;
						}
						
						TGameHelper.TLog(" Print By tgdev ---- paypal :" + jObj.toString());
						
						final String currency = TGameHelper.getStrFromJsonObjByKey("currency", jObj);
						final String dealPrice = TGameHelper.getStrFromJsonObjByKey("dealPrice", jObj);
						final String productDesc = TGameHelper.getStrFromJsonObjByKey("productDesc", jObj);
						String tgOrderId = TGameHelper.getStrFromJsonObjByKey("orderId", jObj);
						
						// Stored so onActivityResult can report this order id to the listener
						// after PayPal confirms.
						TGamePayment.setOrderId(tgOrderId);

						// One item with quantity 1 priced at dealPrice, using the game order id as
						// its sku. dealPrice must be a decimal string such as "4.99"; new
						// BigDecimal rejects anything else with NumberFormatException.
						final PayPalItem[] items =
								{ new PayPalItem(productDesc,1, new BigDecimal(dealPrice), currency, tgOrderId),
									
								};

						BigDecimal subtotal = PayPalItem.getItemTotal(items);

						BigDecimal shipping = new BigDecimal("0.00");

						BigDecimal tax = new BigDecimal("0.00");

						PayPalPaymentDetails paymentDetails = new PayPalPaymentDetails(shipping, subtotal, tax);

						// Shipping and tax are zero, so the amount equals the subtotal. For
						// example, dealPrice "4.99" gives subtotal 4.99 and amount 4.99.
						BigDecimal amount = subtotal.add(shipping).add(tax);
						PayPalPayment payment = new PayPalPayment(amount, currency, productDesc, PayPalPayment.PAYMENT_INTENT_SALE);
						PayPalPayment thingToBuy = payment.items(items).paymentDetails(paymentDetails);
						
						Intent intent = new Intent(TGamePaymentActivity.this, PaymentActivity.class);
						intent.putExtra(PaymentActivity.EXTRA_PAYMENT, thingToBuy);

						startActivityForResult(intent, REQUEST_CODE_PAYMENT);
					}
					
					else if(sAction.equals("googleIAB")){
						// The link's parameters replace the stored pay info before clickBuy, which
						// builds the purchase payload from it.
						TGamePayment.setPayInfo(jObj.toString());

						clickBuy(TGamePayment.getProductId());
					}
					else if(sAction.equals("onepay")){
						String phoneNum = TGameHelper.getStrFromJsonObjByKey("phoneNum", jObj);
						String msgBody = TGameHelper.getStrFromJsonObjByKey("msgBody", jObj);
						TGamePaymentActivity.this.sendMsg(phoneNum, msgBody);
					}
					else{
						TGameHelper.TLog(" Print By tgdev ---- other output!");
					}
				}
				// Every intercepted URL returns true, including blank and unknown actions, so the
				// web view never navigates to the "twgmp" address.
				return true;
			}else
					return false;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			TGameHelper.TLog(" Print By tgdev ---- onPageStarted : " + url);
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			TGameHelper.TLog(" Print By tgdev ---- onPageFinished : " + url);
			super.onPageFinished(view, url);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Replaces the failed page with the raw resource "tw_err_page". If the resource cannot
			// be found or read, the method returns and the web view's own error page stays.
			TGameHelper.TLog(" Print By tgdev ---- onReceivedError : " + description + ", failingUrl: " + failingUrl);
			super.onReceivedError(view, errorCode, description, failingUrl);
			 InputStream errorPage;
			 String errorPageHtml;
			try {
				errorPage = TGamePaymentActivity.this.getResources().openRawResource(ResourceUtil.getRawId(TGameMain.getActivity(),"tw_err_page"));
				errorPageHtml = IOUtils.toString(errorPage);
				errorPage.close();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			view.loadDataWithBaseURL(null, errorPageHtml,"text/html", "utf-8", null);
		}
	}
	
	private class MyWebChromeClient extends WebChromeClient{
		
		private ProgressBar pb;
		private Animation animation;
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			pb = findViewById(ResourceUtil.getId(TGamePaymentActivity.this, "progressBar2") );
			pb.setMax(100);
			if(newProgress < 100){
				if(pb.getVisibility() != View.VISIBLE)
					pb.setVisibility(View.VISIBLE);
				pb.setProgress(newProgress);
			}else{
				pb.setProgress(100);
				animation = AnimationUtils.loadAnimation(TGamePaymentActivity.this, ResourceUtil.getAnimId(TGamePaymentActivity.this, "animation"));
				pb.startAnimation(animation);
				pb.setVisibility(View.INVISIBLE);
			}
			super.onProgressChanged(view, newProgress);
		}
		
		@Override
		public boolean onJsAlert(WebView view, String url, String message,final JsResult result) {
			
			TGameHelper.TLog(" Print By tgdev ---- onJsAlert : " + message);
			AlertDialog.Builder alertJs = new AlertDialog.Builder(_activity).setTitle(ResourceUtil.getStringId(TGamePaymentActivity.this, "sdk_name"))
				    .setMessage(message)
				    .setPositiveButton("ok",
				    new DialogInterface.OnClickListener() {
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
	
	/**
	 * Called from worker threads in initGUI and the "notEnough" route, so the load is posted to
	 * the UI thread where the web view must be used. The base URL from getHost lets relative links
	 * on the page resolve against that host.
	 */
	private void webViewLoadData(final String dataStr){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mWebView.getSettings().setJavaScriptEnabled(true);
				mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
				mWebView.loadDataWithBaseURL(TGameHelper.getHost(), dataStr, "text/html", "utf-8", null);
			}
		});
	} 
	
	/**
	 * Starts PayPal's future-payment flow. The result comes back in onActivityResult under
	 * REQUEST_CODE_FUTURE_PAYMENT.
	 */
	public void onFuturePaymentPressed(View pressed) {
		Intent intent = new Intent(this, PayPalFuturePaymentActivity.class);
		startActivityForResult(intent, REQUEST_CODE_FUTURE_PAYMENT);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		TGameHelper.TLog(" Print by tgdev ---- onActivityResult");
		TGameHelper.TLog( "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		
		// Pass on the activity result to the helper for handling
		if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled by in-app billing, so pass it on
			super.onActivityResult(requestCode, resultCode, data);
		}
		else {
			TGameHelper.TLog("onActivityResult handled by IABUtil.");
		}
		
		if (requestCode == REQUEST_CODE_PAYMENT) {
			if (resultCode == Activity.RESULT_OK) {
				// Reached only on RESULT_OK, where the data intent is expected to carry the
				// confirmation.
				PaymentConfirmation confirm =
					data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
				if (confirm != null) {
					try {
						TGameHelper.TLog(" Print By tgdev ---- success" + confirm.toJSONObject().toString(4));
						
						TGameHelper.TLog(" Print By tgdev ---- success" + confirm.getPayment().toJSONObject()
								.toString(4));
						
						Toast.makeText(
							TGameMain.getActivity(),
							"PaymentConfirmation info received from PayPal", Toast.LENGTH_LONG)
							.show();
						
						if(TGameMain.getOnPaymentListener() != null){
							try {
								JSONObject payInfoObj = new JSONObject(TGamePayment.getPayInfo());
								TGameHelper.TLog(" Print By tgdev ---- pay succ step 4");
								TGameMain.getOnPaymentListener().onPaymentSuccessful(TGamePayment.getOrderId(),TGameHelper.getStrFromJsonObjByKey("extInfo", payInfoObj));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						this.finish();
						
					} catch (JSONException e) {
						TGameHelper.TLog( "an extremely unlikely failure occurred: " + e);
					}
				}
			}
			else if (resultCode == Activity.RESULT_CANCELED) {
				TGameHelper.TLog( "The user canceled.");
			}
			else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
				TGameHelper.TLog( "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
			}
		}
		else if (requestCode == REQUEST_CODE_FUTURE_PAYMENT) {
			// A successful authorization is logged, passed to sendAuthorizationToServer, and
			// acknowledged with a toast; the screen stays open.
			if (resultCode == Activity.RESULT_OK) {
				PayPalAuthorization auth =
					data.getParcelableExtra(PayPalFuturePaymentActivity.EXTRA_RESULT_AUTHORIZATION);
				if (auth != null) {
					try {
						Log.i("FuturePaymentExample", auth.toJSONObject().toString(4));

						String authorization_code = auth.getAuthorizationCode();
						Log.i("FuturePaymentExample", authorization_code);

						sendAuthorizationToServer(auth);
						Toast.makeText(
							TGameMain.getActivity(),
							"Future Payment code received from PayPal", Toast.LENGTH_LONG)
							.show();

					} catch (JSONException e) {
						Log.e("FuturePaymentExample", "an extremely unlikely failure occurred: ", e);
					}
				}
			}
			else if (resultCode == Activity.RESULT_CANCELED) {
				Log.i("FuturePaymentExample", "The user canceled.");
			}
			else if (resultCode == PayPalFuturePaymentActivity.RESULT_EXTRAS_INVALID) {
				Log.i("FuturePaymentExample", "Probably the attempt to previously start the PayPalService had an invalid PayPalConfiguration. Please see the docs.");
			}
		}
	}

	private void sendAuthorizationToServer(PayPalAuthorization authorization) {

	}

	/**
	 * Only shows a toast.
	 */
	public void onFuturePaymentPurchasePressed(View pressed) {
		Toast.makeText(
			TGameMain.getActivity(),
			"App Correlation ID received from SDK", Toast.LENGTH_LONG)
			.show();
		
	}

	@Override
	public void finish() {
		super.finish();
		
		if(TGameMain.getOnViewCloseListener()!=null){
			TGameMain.getOnViewCloseListener().onViewClose(ContextConfigure.TW_SDK_CLOSE_PAY_VIEW);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
