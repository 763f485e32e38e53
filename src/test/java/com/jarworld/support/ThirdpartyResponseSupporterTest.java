/*
 * Feeds the engine's requests into GameActivity through sendMessage or handlePlatformRequest. It
 * reads the screens they start from the game's started-activity queue, and reads the engine's
 * replies from the log by response code through GameActivityTest.answer. Each test starts the
 * whole game; @After clears the static SDK config it received.
 */
package com.jarworld.support;

import static com.lordarix.sken.GameActivityTest.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.fenvarex.tgamesdk.api.TGameMain;
import com.fenvarex.tgamesdk.login.TGameLoginActivity;
import com.fenvarex.tgamesdk.payment.TGamePaymentActivity;
import com.lordarix.sken.GameActivity;
import com.lordarix.sken.GameActivityTest;
import com.lordarix.sken.Host;
import com.lordarix.sken.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each request, sent as the engine sends it, reaches the SDK, and its result reaches the engine. */
@RunWith(RobolectricTestRunner.class)
public class ThirdpartyResponseSupporterTest {
	private GameActivity game;

	@Before
	public void setUp() throws Exception {
		// startGame returns only once the server's config is in, so requests here never race it.
		game = GameActivityTest.startGame();
	}

	@After
	public void tearDown() {
		GameActivityTest.resetConfig();
	}

	private Intent nextScreen() throws InterruptedException {
		Host.waitFor("a screen", () -> shadowOf(game).peekNextStartedActivity() != null);
		// getNextStartedActivity removes the intent from the queue, so the next call waits for a
		// later screen.
		return shadowOf(game).getNextStartedActivity();
	}

	@Test
	public void loginAndLogoutAnswerTheEngine() throws Exception {
		game.sendMessage(0);
		TGameLoginActivity login = Robolectric.buildActivity(TGameLoginActivity.class, nextScreen()).setup().get();
		WebView page = login.findViewById(R.id.webview);
		Host.waitFor("the login page", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("action=vLogin"));
		// Clicking vLogin should answer response 10 with value=1 and the uid TGameMain now holds.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://twgmp/?action=vLogin");
		String login10 = answer(10);
		assertTrue(login10, login10.contains("value=1") && login10.contains("\"uid\":\"" + TGameMain.getUid() + "\""));
		game.sendMessage(1);
		// Message 1 is answered on response 20 with value=1.
		assertTrue(answer(20).contains("value=1"));
	}

	@Test
	public void rechargeOpensThePaymentScreenAndMissingDataFails() throws Exception {
		// Request 40 carries the payment fields as JSON, and the game starts the payment screen
		// with them.
		game.handlePlatformRequest(0, 40, "{\"productId\":\"gold_100\",\"buyNum\":1,\"realPrice\":0.99,"
				+ "\"productName\":\"100 gold\",\"extInfo\":\"x1\",\"notifyUrl\":\"http://127.0.0.1/n\"}");
		assertEquals(TGamePaymentActivity.class.getName(), nextScreen().getComponent().getClassName());
		game.sendMessage(2);
		// Message 2 is answered on response 40 with value=0 and leaves the queue of started
		// screens empty.
		assertTrue(answer(40).contains("value=0"));
		assertEquals(null, shadowOf(game).peekNextStartedActivity());
	}

	@Test
	public void gameInfoAndPause() throws Exception {
		// A new role id per run, so a value left by an earlier test cannot pass the check.
		String role = "role" + System.nanoTime();
		game.handlePlatformRequest(0, 220, "{\"roleId\":\"" + role + "\",\"serverId\":\"s1\"}");
		assertEquals(role, TGameMain.getRoleid());
		game.sendMessage(5);
		shadowOf(Looper.getMainLooper()).idle();
		// Message 5, even after the main looper has run, leaves the role id set by request 220.
		assertEquals(role, TGameMain.getRoleid());
		game.sendMessage(4);
		assertTrue(answer(325).contains("value=1"));
	}
}
