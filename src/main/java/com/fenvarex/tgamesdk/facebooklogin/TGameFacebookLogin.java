/*
 * Opens the Facebook login screen by starting TGameFacebookLoginActivity, using whichever SDK
 * activity is currently available as the launching context.
 */
package com.fenvarex.tgamesdk.facebooklogin;

import android.content.Intent;

import com.fenvarex.tgamesdk.api.TGameMain;
import com.fenvarex.tgamesdk.login.TGameLoginActivity;
import com.fenvarex.tgamesdk.util.TGameHelper;

public class TGameFacebookLogin {
	/**
	 * 打开Facebook登录界面
	 */
	public static void doFacebookLogin() {
		TGameHelper.TLog(" Print By dana --- showFacebookLoginView");
	
		// The login activity is used as the host when it is alive; otherwise the game's main
		// activity launches the Facebook screen, so one of the two must be non-null.
		if(TGameLoginActivity.getActivity() != null){
			TGameHelper.TLog(" Print By dana --- TGameLoginActivity");
			Intent intent = new Intent(TGameLoginActivity.getActivity(),TGameFacebookLoginActivity.class);
			TGameLoginActivity.getActivity().startActivity(intent);
		}else {
			TGameHelper.TLog(" Print By dana --- TGameMain");
			Intent intent = new Intent(TGameMain.getActivity(),TGameFacebookLoginActivity.class);
	    	TGameMain.getActivity().startActivity(intent);
		}
	}
}
