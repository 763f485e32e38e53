/*
 * Opens TGameUserCenterActivity from the game activity held by TGameMain.
 */
package com.fenvarex.tgamesdk.usercenter;

import android.content.Intent;

import com.fenvarex.tgamesdk.api.TGameMain;

public class TGameUserCenter {
	
	public static void showUserCenterView() {
		Intent intent = new Intent(TGameMain.getActivity(),TGameUserCenterActivity.class);
		TGameMain.getActivity().startActivity(intent);
	}

}
