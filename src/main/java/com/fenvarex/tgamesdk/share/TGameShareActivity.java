package com.fenvarex.tgamesdk.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.WebDialog;
import com.fenvarex.tgamesdk.api.TGameMain;
import com.fenvarex.tgamesdk.util.TGameHelper;

/**
 * Screen with no title bar that shares a post through Facebook's feed dialog. It reports the
 * outcome to the game's OnShareListener and finishes itself.
 */
public class TGameShareActivity extends Activity {

	private UiLifecycleHelper uiHelper;
	private WebDialog feedDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		uiHelper = new UiLifecycleHelper(TGameShareActivity.this, null);
		uiHelper.onCreate(savedInstanceState);

		// An open session shows the dialog right away; otherwise it is shown once callback hears
		// that the session opened.
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			sendFeedDialog(session);
		} else {
			TGameHelper.TLog(" Print By dana ---- share session is not active!");
			Session.openActiveSession(TGameShareActivity.this, true, callback);
		}
	}

	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			TGameHelper.TLog(" Print By dana ---- status call back share activity : " + state);
			if (state.isOpened()) {
				sendFeedDialog(session);
			} else if (state.isClosed()) {
				rtnShareResult(null);
			}
		}
	};

	/**
	 * The five values given to doShare are the dialog's parameters.
	 */
	private void sendFeedDialog(Session session) {
		feedDialog = (new WebDialog.FeedDialogBuilder(TGameShareActivity.this, session, getIntent().getExtras()))
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {
					@Override
					public void onComplete(Bundle values, FacebookException error) {
						rtnShareResult(error == null ? values.getString("post_id") : null);
					}
				}).build();
		feedDialog.show();
	}

	/**
	 * A post id reports success; none, a cancel or an error reports failure. The screen closes
	 * either way.
	 */
	private void rtnShareResult(String postId) {
		TGameHelper.TLog(" Print By dana ---- share result post_id : " + postId);
		if (TGameMain.getOnShareListener() != null) {
			if (postId != null) {
				TGameMain.getOnShareListener().onShareSuccessful(postId);
			} else {
				TGameMain.getOnShareListener().onShareFailed();
			}
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		uiHelper.onActivityResult(requestCode, resultCode, data, null);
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
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void finish() {
		super.finish();
		if (feedDialog != null) {
			feedDialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	public interface OnShareListener {
		void onShareFailed();

		void onShareSuccessful(String postId);
	}
}
