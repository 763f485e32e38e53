package com.fenvarex.tgamesdk.usercenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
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

import com.fenvarex.tgamesdk.api.TGameMain;
import com.fenvarex.tgamesdk.invite.TGameInvite;
import com.fenvarex.tgamesdk.login.TGameLogin;
import com.fenvarex.tgamesdk.util.ContextConfigure;
import com.fenvarex.tgamesdk.util.ResourceUtil;
import com.fenvarex.tgamesdk.util.TGameHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class TGameUserCenterActivity extends Activity{
	
	/**
	 * Points to the live instance. onCreate sets it and onDestroy clears it, and getActivity
	 * returns null before that set or after that clear.
	 */
	private static TGameUserCenterActivity _act;
	private WebView mWebView ;
	public void onCreate(Bundle savedInstanceState){
		// Must run before super.onCreate and setContentView, because window features cannot change
		// once content is installed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
        super.onCreate(savedInstanceState);  
        initGUI();
        _act = this;
	}  
	
	public static TGameUserCenterActivity getActivity(){
		return _act;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The identity check stops an old instance being destroyed late from clearing the field
		// for a newer one.
		if (_act == this) {
			_act = null;
		}
	}
	
	@JavascriptInterface
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi", "JavascriptInterface" })
	public void initGUI(){
		setContentView(ResourceUtil.getLayoutId(this, "activity_tgame_usercenter"));
		//加载webview
		mWebView = findViewById(ResourceUtil.getId(this, "webview"));
		
		// Together with LOAD_NO_CACHE below, this keeps resources loaded by the page from coming
		// out of the WebView cache.
		mWebView.clearCache(true);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled( true );
        //开启DOM storage 特性缓存数据型的html5 应用
        webSettings.setDomStorageEnabled( true );
        //不显示webview缩放按钮
        webSettings.setBuiltInZoomControls( false );
        //设置可访问本地文件
        webSettings.setAllowFileAccess( true );
        //应用可以有缓存
        webSettings.setAppCacheEnabled( true );
        //设置数据库存储模式
        webSettings.setDatabaseEnabled( true );
        //设置缓存最大值
        webSettings.setAppCacheMaxSize( 8 * 1024 );
        //设置页面渲染的优先级
        webSettings.setRenderPriority( WebSettings.RenderPriority.HIGH );
        webSettings.setCacheMode( WebSettings.LOAD_NO_CACHE );
        webSettings.setDefaultTextEncodingName( "utf-8" );
        webSettings.setLoadsImagesAutomatically( true );
        //支持多窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically( true );
        webSettings.setSavePassword( false );
        webSettings.setSaveFormData( false );
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //禁止保存密码
        webSettings.setSavePassword( false );
        webSettings.setSaveFormData( false );

        mWebView.requestFocus( View.FOCUS_UP );
        mWebView.setWebViewClient( new MyWebViewClient(  ) );
        mWebView.setWebChromeClient(new MyWebChromeClient());
        webSettings.setJavaScriptEnabled( true );
        // The uid is appended to the base with no separator, so any needed "?" or path part must
        // already be in the constant.
        String urlStr = ContextConfigure.TW_SDK_USERCENTER+TGameMain.getUid();
        TGameHelper.TLog(" Print By devone ---- center url :"+urlStr);
        final String desUrl = urlStr;
        new Thread(new Runnable() {
			@Override
			public void run() {
				// A null result from postUrl counts as a failure and shows the error page instead
				// of the content.
				String html = TGameHelper.postUrl(desUrl);
				if(html != null){
					TGameHelper.TLog("the html load code is "+html);
					webViewLoadData(html);
					TGameHelper.TLog(" Print By devone load ---- mWebView.loadUrl : end");
				}
				else {
					TGameHelper.showErrorPage(mWebView);
				}
			}
		}).start();
	}
	
	/**
	 * WebView may only be touched on the UI thread, so the fetch threads pass the HTML here to be
	 * loaded there.
	 */
	private void webViewLoadData(final String dataStr){
		runOnUiThread(new Runnable(){
			@Override  
			public void run() {
				TGameHelper.TLog("the html code is 1");
				mWebView.getSettings().setJavaScriptEnabled(true);
				TGameHelper.TLog("the html code is 2");
				mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
				TGameHelper.TLog("the html code is 3");
				// Using the SDK host as the base lets relative links and scripts in the fetched
				// HTML resolve against that host.
				mWebView.loadDataWithBaseURL(TGameHelper.getHost(), dataStr, "text/html", "utf-8", null);
				TGameHelper.TLog("the html code is 4");
			}  
        });
	}
	
	/**
	 * Repeats initGUI's WebView setup without inflating the layout again, then fetches and loads
	 * the given URL. It is used by the showGift, showInvite and showFeedback actions.
	 */
	private void LoadUrl(String url){
        //加载webview
        mWebView = findViewById(ResourceUtil.getId(this, "webview"));

        mWebView.clearCache(true);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled( true );
        //开启DOM storage 特性缓存数据型的html5 应用
        webSettings.setDomStorageEnabled( true );
        //不显示webview缩放按钮
        webSettings.setBuiltInZoomControls( false );
        //设置可访问本地文件
        webSettings.setAllowFileAccess( true );
        //应用可以有缓存
        webSettings.setAppCacheEnabled( true );
        //设置数据库存储模式
        webSettings.setDatabaseEnabled( true );
        //设置缓存最大值
        webSettings.setAppCacheMaxSize( 8 * 1024 );
        //设置页面渲染的优先级
        webSettings.setRenderPriority( WebSettings.RenderPriority.HIGH );
        webSettings.setCacheMode( WebSettings.LOAD_NO_CACHE );
        webSettings.setDefaultTextEncodingName( "utf-8" );
        webSettings.setLoadsImagesAutomatically( true );
        //支持多窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically( true );
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        mWebView.requestFocus( View.FOCUS_UP );
        mWebView.setWebViewClient( new MyWebViewClient(  ) );
        mWebView.setWebChromeClient(new MyWebChromeClient());
        webSettings.setJavaScriptEnabled( true );
        TGameHelper.TLog(" Print By devone ---- load center url :"+url);
        final String desUrl = url;
        new Thread(new Runnable() {
			@Override
			public void run() {
				String html = TGameHelper.postUrl(desUrl);
				if(html != null){
					TGameHelper.TLog("the html load code is "+html);
					webViewLoadData(html);
					TGameHelper.TLog(" Print By devone load ---- mWebView.loadUrl : end");
				}
				else {
					TGameHelper.showErrorPage(mWebView);
				}
			}
		}).start();
	}
	
	@Override
	public void finish() {
		// Every close path, whether the "close" command, the getGift outcomes or the system back
		// action, goes through here, so the game's close listener hears about it each time.
		super.finish();
		if(TGameMain.getOnViewCloseListener() != null){
			TGameMain.getOnViewCloseListener().onViewClose(ContextConfigure.TW_SDK_CLOSE_CENTER_VIEW);
		}
	}

	/**
	 * Lets the game receive the gift id granted when the page reports a successful getGift.
	 */
	public interface OnInviteAwardListener{
        /**
         * 通知游戏,邀请获得的物品
         * @param giftId
         */
        void onInviteGiftIs(String giftId);
    }
    
    public interface OnLogoutListener{
        /**
         * logout
         */
        void onLogout();
    }
    
    private class MyWebViewClient extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {//点击后的回调
			// Returning true means the URL was handled here and the WebView must not load it.
			// Returning false lets the WebView navigate normally.
			boolean mFlag = false;
			TGameHelper.TLog(" Print By devone ---- shouldOverrideUrlLoading : "+url);
			
			if(url.startsWith("http://twgmp/?")){
				mFlag = true;
				if(url.endsWith("close")){
					finish();
				} else if(url.endsWith("reload")){
					initGUI();
				} else {
					TGameHelper.TLog(" Print By devone ---- jiedaole !!!!!! buzou !!!!!!");
					JSONObject jObj = TGameHelper.getDicFromURL(url);   
					// If the URL cannot be parsed, mFlag stays true, so the navigation is dropped
					// with no action. The same happens for a non-empty action name that none of
					// the branches below matches.
					if(null != jObj){   
						final String sAction = TGameHelper.getStrFromJsonObjByKey( "action", jObj );  
						TGameHelper.TLog("Print By devone ---- action is "+sAction);
						if(sAction != null && !sAction.trim().equals("")) {
							if( sAction.equals("doInvite") ) {
								// 调用邀请接口
				               	TGameHelper.TLog("Print By devone ---- action doinvite success");
				               	TGameInvite.doInvite();
							}else if(sAction.equals("showGift")){
				               	// 显示礼包信息，将必要信息传递给webview
								TGameHelper.TLog(" Print By devone ---- action showgift success");
								// The parameters are appended straight after the base, so the
								// constant supplies any separator the URL needs.
								String urlStr = ContextConfigure.TW_SDK_SHOWGIFT;
				        	    StringBuilder urlBuilder = new StringBuilder();
				        	    urlBuilder.append("userId=" + TGameMain.getUid());
				        	    urlBuilder.append("&appId=" + TGameMain.getAppId());
			        	        // serverCode is encoded with Uri.encode, while userId and appId go
			        	        // in raw.
			        	        urlBuilder.append("&serverCode=" + Uri.encode(TGameMain.getServerid()));
			        	        try {
			        	        	TGameHelper.TLog("invite info is"+TGameMain.getInviteInfo());
			        	        	// URLEncoder does form encoding, so spaces become '+'. If
			        	        	// encoding throws, the giftInfos parameter is simply left out.
			        	        	urlBuilder.append("&giftInfos=" + URLEncoder.encode(TGameMain.getInviteInfo(), "utf-8"));
								} catch (UnsupportedEncodingException e1) {
									e1.printStackTrace();
								}
			        	        urlStr += urlBuilder.toString();
			        	        LoadUrl(urlStr);
							}else if(sAction.equals("getGift")){
				               	//授予游戏礼包
								final String code = TGameHelper.getStrFromJsonObjByKey( "code", jObj );
								if( null != code )  {
				               		if ("0".equals(code.trim())){
				               			TGameHelper.TLog(" Print By devone ---- action getgift success");
						               	final String giftid = TGameHelper.getStrFromJsonObjByKey( "giftId", jObj );
						               	TGameHelper.TLog(" Print By devone ---- action getgift is "+giftid);
						               	if(TGameMain.getOnInviteAwardListener() != null){
						               		TGameMain.getOnInviteAwardListener().onInviteGiftIs( giftid );
						               	}
						               	finish();
				               		}else if ("201".equals(code.trim())){
				               			
				               			// The dialog is built on the game's activity because this
				               			// activity is already finishing and could not host it.
				               			finish();
				               			//好友数不足
				               			TGameMain.getActivity().runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												AlertDialog.Builder bld = new AlertDialog.Builder(TGameMain.getActivity());  
							            		bld.setMessage("Error : The number of friends you invite is't enough!");  
							            		bld.setNeutralButton("OK", new DialogInterface.OnClickListener() {
							            			// The OK button only dismisses the dialog.
							            			public void onClick(DialogInterface dialog, int which) {
							            			}
							            		});  
							            		TGameHelper.TLog("Showing alert dialog: " + "Error : The number of friends you invite is't enough!");
							            		bld.create().show();  
											}
										});
				               			
				               		}else if ("202".equals(code.trim())){
				               			finish();
				               			//已领过
				               			TGameMain.getActivity().runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												AlertDialog.Builder bld = new AlertDialog.Builder(TGameMain.getActivity());  
							            		bld.setMessage("Error : You'v received the awards.");  
							            		bld.setNeutralButton("OK", new DialogInterface.OnClickListener() {
							            			public void onClick(DialogInterface dialog, int which) {
							            			}
							            		});  
							            		TGameHelper.TLog("Showing alert dialog: " + "Error : You'v received the awards.");
							            		bld.create().show();  
											}
										});
				               			
				               		}
								}
							}else if(sAction.equals("showInvite")){
				               	//显示邀请界面
								TGameHelper.TLog(" Print By devone ---- action showinvite success");
								// Built the same way as showGift but without giftInfos: e.g. base
								// + "userId=7&appId=3&serverCode=s1".
								String urlStr = ContextConfigure.TW_SDK_SHOWINVITE;
				        	    String params = "userId=" + TGameMain.getUid();
			        	        params += "&appId=" + TGameMain.getAppId();
			        	        TGameHelper.TLog(" Print By devone ----\u3000serverid "+TGameMain.getServerid());
			        	        params += "&serverCode=" + Uri.encode(TGameMain.getServerid());
			        	        urlStr += params;
			        	        LoadUrl(urlStr);
							}else if(sAction.equals("showFeedback")){
				               	//显示反馈界面
								TGameHelper.TLog(" Print By devone ---- action showfeedback success");
								String urlStr = ContextConfigure.TW_SDK_SHOWFEEDBACK;
				        	    String params = "userId=" + TGameMain.getUid();
			        	        params += "&appId=" + TGameMain.getAppId();
			        	        // Every session value after userId and appId is passed through
			        	        // Uri.encode, so names containing spaces or '&' cannot break the
			        	        // query.
			        	        params += "&serverCode=" + Uri.encode(TGameMain.getServerid());
			        	        params += "&serverName=" + Uri.encode(TGameMain.getServername());
			        	        params += "&roleId=" + Uri.encode(TGameMain.getRoleid());
			        	        params += "&roleName=" + Uri.encode(TGameMain.getRolename());
			        	        params += "&gameName=" + Uri.encode(TGameMain.getGamename());
			        	        params += "&gameVersion=" + Uri.encode(TGameMain.getGameversion());
			        	        urlStr += params;
			        	        LoadUrl(urlStr);
							}else if(sAction.equals("tgLogout")){
								TGameHelper.TLog("Print By devtwo ---- sdk logout callback");
				               	TGameLogin.doLogout();
							}else if( sAction.equals("openUrl") ) {
								// The page supplies the target in its urlStr field, and openURL
								// hands it to whatever external app handles the link.
								String sUrl = TGameHelper.getStrFromJsonObjByKey("urlStr", jObj);
	               				openURL( sUrl );
							}
						} else {
							mFlag = false;
						}
					}
				}
			}else{
				mFlag = false;
			}
			
			return mFlag;
		}
		/**
        * 打开第三方浏览器
        * @param url
        */
       public void openURL(String url) {
           // With no app able to handle the link, Android's startActivity throws
           // ActivityNotFoundException.
           Intent intent = new Intent();
           intent.setAction(Intent.ACTION_VIEW);
           Uri contentUrl = Uri.parse(url);
           intent.setData(contentUrl);
           startActivity(intent);
       }
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			 TGameHelper.TLog(" Print By devone ---- onPageStarted usercenter : "+url);
			 super.onPageStarted(view, url, favicon);  
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {//网页加载完成时的回调
			TGameHelper.TLog(" Print By devone ---- onPageFinished usercenter : "+url);			
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			TGameHelper.TLog(" Print By devone ---- onReceivedError : "+description+", failingUrl: "+failingUrl);
			
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any load error replaces the page with the SDK error page.
			TGameHelper.showErrorPage(mWebView);
		}
		
    }
    
    private class MyWebChromeClient extends WebChromeClient{
	
		private ProgressBar pb;
		private Animation animation;
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The bar is looked up again on each progress callback. Below 100 it is shown and
			// updated; at 100 the exit animation plays and the bar is hidden.
			pb = findViewById(ResourceUtil.getId(TGameUserCenterActivity.this, "progressBar2"));
			pb.setMax(100);
			if (newProgress < 100){
				if (pb.getVisibility() != View.VISIBLE){
					pb.setVisibility(View.VISIBLE);
				}
				pb.setProgress(newProgress);
			}else{
				pb.setProgress(100); 
				animation = AnimationUtils.loadAnimation(TGameUserCenterActivity.this, ResourceUtil.getAnimId(TGameUserCenterActivity.this, "animation"));
				pb.startAnimation(animation);				
				pb.setVisibility(View.INVISIBLE);
			}
			super.onProgressChanged(view, newProgress);
		}
		
		@Override  
	    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {  
			TGameHelper.TLog(" Print By devone ---- onJsAlert : "+message );
	    	// The dialog uses _act as its context, which onCreate sets.
	    	AlertDialog.Builder alertJs = new AlertDialog.Builder(_act)
	    									.setTitle(ResourceUtil.getStringId(TGameUserCenterActivity.this, "sdk_name"))
	    									.setMessage(message)
	    									.setPositiveButton("ok", new DialogInterface.OnClickListener()
	    									{
	    										public void onClick(DialogInterface dialog, int which)
	    										{
	    											result.confirm();
	    										}
	    									}
	    								);
	    	alertJs.setCancelable(false);
	    	alertJs.create();
	    	alertJs.show(); 
	    	return true; 
	    } 
    }


}
