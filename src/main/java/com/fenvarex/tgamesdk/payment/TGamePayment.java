/*
 * Builds a purchase description from the caller's arguments and the session values held by
 * TGameMain, then asks the server for the app's status before showing any payment screen.
 * doPayment stores the JSON string in the static payInfo and the id in productId, where the static
 * getters expose them to other classes. It then starts a background thread that POSTs to the
 * app-status URL. When the reply carries code "0", its data is parsed as an int and passed to
 * choosePay. choosePay opens TGamePaymentActivity for the test or release status.
 */
package com.fenvarex.tgamesdk.payment;

import android.content.Intent;

import com.fenvarex.tgamesdk.api.TGameMain;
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

public class TGamePayment {
	
	/**
	 * Holds the JSON built by the most recent doPayment call. It is empty until the first call and
	 * is overwritten by each later one.
	 */
	private static String payInfo = "";
	private static String orderId = "";
	private static String productId = "";
	
	private static void choosePay(int appStatus){
		//在对应的appStatus中调用支付
		TGameHelper.TLog(" Pirnt By devone ---- choosePay :"+appStatus);
		// Test and release status both open the same payment view. Any other status value, or no
		// status at all, opens nothing.
		switch (appStatus) {
		case ContextConfigure.TW_SDK_APP_STATUS_TEST:
			showPaymentView();
			break;
		
		case ContextConfigure.TW_SDK_APP_STATUS_RELEASE:
			showPaymentView();
			break;
			
		default:
			
			break;
		}
	}
	
	public static void doPayment(String productId, int buyNum, double realPrice,
			String productName, String extInfo, String notifyUrl)  {
		JSONObject jObj = new JSONObject(  );
		try  {
			jObj.put("appId", TGameMain.getAppId());
			jObj.put("productId", productId);
			jObj.put("productNum", String.valueOf(buyNum));
			jObj.put("productDesc", productName);
			jObj.put("dealPrice", realPrice);
			jObj.put("extInfo", extInfo);
			jObj.put("notifyUrl", notifyUrl);
			jObj.put("userId", TGameMain.getUid());
			// orderMode carries the debug flag, so the server can tell debug orders from real
			// ones.
			jObj.put("orderMode", TGameMain.getIsDebug());
			jObj.put("username", TGameMain.getUsername());
			
			TGamePayment.productId = productId;
			setPayInfo(jObj.toString());
			TGameHelper.TLog(" Print By devone ---- PayInfo :"+getPayInfo());
		}
		catch( JSONException e1 )  {
			e1.printStackTrace();
		}
		// The status request runs on its own thread because Android does not allow network I/O on
		// the main thread.
		new Thread( new Runnable()  {
			@Override
			public void run()  {
				HttpURLConnection conn = null;
				InputStreamReader in = null;
				try  {
					URL mUrl = null;
					try{
						mUrl = new URL( ContextConfigure.TW_SDK_GET_APP_STATUS + "?appId=" + TGameMain.getAppId() );
					}catch (Exception e){
						e.printStackTrace();
						// A malformed status URL ends the thread quietly, and no payment view is
						// shown.
						return;
					}
					
					conn = (HttpURLConnection) mUrl.openConnection(  );
					//需要输入
					conn.setDoInput( true );
					//需要输出
					conn.setDoOutput( true );
					//设置请求方式（GET/POST）
					conn.setRequestMethod( "POST" );
					conn.setRequestProperty( "Content-Type", "application/json" );
					//设置接收数据编码格式
					conn.setRequestProperty( "Charset",  "utf-8" );
					// Gives a tag such as "en-US": the language code, a dash, then the country
					// code.
					String lanCon = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
					conn.setRequestProperty( "Accept-Language", lanCon );
					conn.setRequestProperty( "deviceId", TGameMain.getDeviceId_2() );
					conn.setRequestProperty( "UID", TGameMain.getUid() );
					conn.setRequestProperty( "appId", TGameMain.getAppId() );
					conn.setRequestProperty( "version", "2.1.0" );
					in = new InputStreamReader( conn.getInputStream(  ) );

					BufferedReader reader = new BufferedReader( in );
					StringBuffer strBuffer = new StringBuffer(  );
					String line = null;
					while( ( line = reader.readLine(  ) ) != null )  {
						// Each line read gets the platform line separator added after it, so a
						// one-line reply still ends with a separator before JSON parsing.
						strBuffer.append( line ).append( System.getProperty( "line.separator" ) );
					}
					String result = strBuffer.toString(  );
					if(result != null){
						TGameHelper.TLog(" Print By devone ---- getAppStatus :"+result );
						JSONObject jObj = TGameHelper.getDicFromJstr( result );
						if( jObj != null )  {
							final String code = TGameHelper.getStrFromJsonObjByKey( "code", jObj );
							// Only code "0" goes on; trim() lets " 0 " match as well.
							if( code != null && "0".equals( code.trim() ) ) {
								String data = TGameHelper.getStrFromJsonObjByKey( "data", jObj );
								if(data != null){
									// A non-numeric data value makes parseInt throw, and the catch
									// below logs it, so no payment view opens.
									choosePay(Integer.parseInt( data ));
								}
							}
						}
					}
				}
				catch( Exception e )  {
					e.printStackTrace(  );
				}
				finally {
					if( conn != null )
						conn.disconnect(  );
					if( in != null )
						try  {
							in.close(  );
						}
					catch( IOException e )  {
						e.printStackTrace(  );
					}
				}
			}
		} ).start(  );
	}
	
	private static void showPaymentView() {
		TGameHelper.TLog(" Print By devone --- showPaymentView");
		Intent intent = new Intent(TGameMain.getActivity(), TGamePaymentActivity.class);
		TGameMain.getActivity().startActivity(intent);
	}
	
	

	public static String getPayInfo() {
		return payInfo;
	}


	public static void setPayInfo(String payInfo) {
		TGamePayment.payInfo = payInfo;
	}


	public static String getOrderId() {
		return orderId;
	}


	public static void setOrderId(String orderId) {
		TGamePayment.orderId = orderId;
	}


	public static String getProductId() {
		return productId;
	}


	public static void setProductId(String productId) {
		TGamePayment.productId = productId;
	}


}
