/*
 * Logs, then starts TGameInviteActivity from the activity returned by TGameMain.getActivity().
 * That activity must be non-null, because it both builds the intent and launches it.
 */
package com.fenvarex.tgamesdk.invite;

import android.content.Intent;

import com.fenvarex.tgamesdk.api.TGameMain;
import com.fenvarex.tgamesdk.util.TGameHelper;

/**
 * 好友邀请入口类
 */
public class TGameInvite {
	/**
	 * 进入邀请界面<br>
	 */
	public static void doInvite(){
		TGameHelper.TLog(" Print By kwei --- showFacebookInviteView");
		Intent inviteTmp = new Intent(
				TGameMain.getActivity(), TGameInviteActivity.class);
		TGameMain.getActivity().startActivity(inviteTmp);
	}
	
}
