package com.fenvarex.tgamesdk.share;

import android.content.Intent;

import com.fenvarex.tgamesdk.api.TGameMain;
import com.fenvarex.tgamesdk.util.TGameHelper;

/**
 * Facebook分享入口类
 */
public class TGameShare {
	/**
	 * 进入分享界面<br>
	 * Only launches the share screen, which handles login, the feed dialog and the result on its
	 * own.
	 */
	public static void doShare(String title, String caption, String description, String link, String picture) {
		TGameHelper.TLog(" Print By dana --- showFacebookShareView");
		Intent shareTmp = new Intent(TGameMain.getActivity(), TGameShareActivity.class);
		shareTmp.putExtra("name", title);
		shareTmp.putExtra("caption", caption);
		shareTmp.putExtra("description", description);
		shareTmp.putExtra("link", link);
		shareTmp.putExtra("picture", picture);
		TGameMain.getActivity().startActivity(shareTmp);
	}
}
