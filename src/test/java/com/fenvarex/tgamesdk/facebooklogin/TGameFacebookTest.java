package com.fenvarex.tgamesdk.facebooklogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.facebook.Session;
import com.fenvarex.tgamesdk.api.TGameMain;
import com.fenvarex.tgamesdk.invite.TGameInviteActivity;
import com.fenvarex.tgamesdk.login.TGameLoginActivity;
import com.fenvarex.tgamesdk.share.TGameShareActivity;
import com.fenvarex.tgamesdk.util.ContextConfigure;
import com.fenvarex.tgamesdk.util.TGameHelper;
import com.lordarix.sken.Host;
import com.lordarix.sken.R;
import com.lordarix.sken.Unreachable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Facebook login, invite and share through TGameMain as the game builds it, with the phone's Facebook account set per test. */
@RunWith(RobolectricTestRunner.class)
public class TGameFacebookTest {
	private final List<String> events = new CopyOnWriteArrayList<>();
	private Activity game;
	private TGameMain main;

	@Before
	public void start() throws Exception {
		Host.startServer();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		main = new TGameMain(game, "10001", new TGameLoginActivity.OnLoginListener() {
			public void onLoginFailed() {
				events.add("failed");
			}

			public void onLoginSuccessful(String uid, String token) {
				events.add("login " + uid);
			}
		}, null, v -> events.add("close " + v), new TGameShareActivity.OnShareListener() {
			public void onShareFailed() {
				events.add("share failed");
			}

			public void onShareSuccessful(String postId) {
				events.add("shared " + postId);
			}
		}, null);
	}

	/** The phone's Facebook account, and the session signed in with it, go with each test. */
	@After
	public void noAccount() {
		System.clearProperty("facebook.account.id");
		System.clearProperty("facebook.account.name");
		Session.setActiveSession(null);
		TGameMain.facebookBundle.clear();
	}

	private static void account(String name) {
		System.setProperty("facebook.account.id", "fb" + System.nanoTime());
		System.setProperty("facebook.account.name", name);
	}

	/** Builds the screen that the activity started. */
	private static <T extends Activity> T screen(Activity from, Class<T> type) throws Exception {
		Host.waitFor(type.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The login page, once shown, with its fbLogin link clicked: answers the Facebook login screen. */
	private TGameLoginActivity fbLoginFromThePage() throws Exception {
		main.doLogin();
		TGameLoginActivity page = screen(game, TGameLoginActivity.class);
		WebView web = page.findViewById(R.id.webview);
		Host.waitFor("the login page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		String link = "http://twgmp/?action=fbLogin";
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(link));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
		return page;
	}

	/** Clicks button1 (Send, Share) or button2 (Cancel) of the Facebook dialog, once the screen shows it. */
	private static void click(int button) throws Exception {
		Host.waitFor("the dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** fbLogin signs in with the account, logs in on the server under its whole name, saves facebookLogin and closes both screens. */
	@Test
	public void facebookLoginFromTheLoginPage() throws Exception {
		account("Ann & Zoë Lee");
		TGameLoginActivity page = fbLoginFromThePage();
		TGameFacebookLoginActivity fb = screen(page, TGameFacebookLoginActivity.class);
		Host.waitFor("the login result", () -> events.size() == 2);
		assertTrue(events.remove("close 1"));
		assertTrue(events.get(0), events.get(0).matches("login \\d+"));
		assertEquals("Ann & Zoë Lee", TGameMain.getUsername());
		assertEquals("facebookLogin", new JSONObject(TGameHelper.getInfoFromLocal()).getString("myloginType"));
		assertTrue(fb.isFinishing() && page.isFinishing());
	}

	/**
	 * The Facebook login's failures each report a failed login and close the Facebook screen: a phone without an account (back on the login page),
	 * a phone without a network for the Graph requests (back on the login page), and a TGame server out of reach.
	 */
	@Test
	public void failedFacebookLoginsAreReported() throws Exception {
		TGameLoginActivity page = fbLoginFromThePage();
		TGameFacebookLoginActivity fb = screen(page, TGameFacebookLoginActivity.class);
		Host.waitFor("the screen to close", fb::isFinishing);
		assertFalse(page.isFinishing());
		assertEquals(List.of("failed"), events);

		account("Di");
		ConnectivityManager phone = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = phone.getActiveNetworkInfo();
		shadowOf(phone).setActiveNetworkInfo(null);
		page = fbLoginFromThePage();
		fb = screen(page, TGameFacebookLoginActivity.class);
		Host.waitFor("the screen to close", fb::isFinishing);
		shadowOf(phone).setActiveNetworkInfo(network);
		assertFalse(page.isFinishing());
		assertEquals(List.of("failed", "failed"), events);

		TGameLoginActivity lastPage = fbLoginFromThePage();
		Unreachable.server(() -> {
			TGameFacebookLoginActivity lastFb = screen(lastPage, TGameFacebookLoginActivity.class);
			Host.waitFor("the screen to close", () -> lastFb.isFinishing() && events.size() == 4);
		});
		assertTrue(lastPage.isFinishing() && events.remove("close 1"));
		assertEquals(List.of("failed", "failed", "failed"), events);
	}

	/** Invites from the game: sends the ids in the request dialog, or cancels it for null; the screen closes. */
	private void invite(String ids) throws Exception {
		main.facebookInvite(null, null, null, null, null);
		TGameInviteActivity invite = screen(game, TGameInviteActivity.class);
		Host.waitFor("the dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		((EditText) ShadowDialog.getLatestDialog().findViewById(android.R.id.edit)).setText(ids);
		click(ids == null ? android.R.id.button2 : android.R.id.button1);
		assertTrue(invite.isFinishing());
	}

	/**
	 * Each id sent in the request dialog is reported for the user, from the sign-in that the first invite makes and from the
	 * session already open at the second; Cancel reports nothing. Each closes the screen.
	 */
	@Test
	public void inviteReportsTheSentIds() throws Exception {
		account("Bo");
		String uid = "u" + System.nanoTime();
		TGameMain.setUid(uid);
		String invitations = ContextConfigure.TW_SDK_SHOWINVITE + "userId=" + uid + "&appId=10001";
		invite("111, 222");
		assertEquals("Request sent", ShadowToast.getTextOfLatestToast());
		Host.waitFor("the first report", () -> TGameHelper.postUrl(invitations).split("<li>").length - 1 == 2);
		assertTrue(TGameHelper.postUrl(invitations).contains("<li>111</li>"));

		invite("333, 444");
		Host.waitFor("the second report", () -> TGameHelper.postUrl(invitations).split("<li>").length - 1 == 4);
		assertTrue(TGameHelper.postUrl(invitations).contains("<li>444</li>"));
		invite(null);
		assertEquals("Request cancelled", ShadowToast.getTextOfLatestToast());
		assertEquals(4, TGameHelper.postUrl(invitations).split("<li>").length - 1);
	}

	private TGameShareActivity share() throws Exception {
		main.facebookShare("Title", "Caption", "Description", "http://127.0.0.1/", "http://127.0.0.1/p.png");
		return screen(game, TGameShareActivity.class);
	}

	/** Share reports the post to the listener; Cancel, or a phone without an account, reports failure. Each closes the screen. */
	@Test
	public void shareReportsThePostOrTheFailure() throws Exception {
		TGameShareActivity share = share();
		Host.waitFor("the failed sign-in", share::isFinishing);

		account("Cy");
		share = share();
		click(android.R.id.button1);
		assertTrue(share.isFinishing());
		share = share();
		click(android.R.id.button2);
		assertTrue(share.isFinishing());
		assertEquals(3, events.size());
		assertEquals("share failed", events.get(0));
		assertTrue(events.get(1), events.get(1).matches("shared \\d+"));
		assertEquals("share failed", events.get(2));
	}
}
