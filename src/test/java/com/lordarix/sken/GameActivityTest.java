/*
 * Tests GameActivity's start-up and its handling of engine requests, and holds helpers that other
 * test classes reuse. startGame starts the server, signs the application, builds the activity and
 * waits for the SDK's config. resetConfig empties the static config fields afterwards. answer
 * finds what the engine was sent by scanning the Cocos2dx log tag.
 */
package com.lordarix.sken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fenvarex.tgamesdk.api.TGameMain;
import com.fenvarex.tgamesdk.util.ContextConfigure;
import com.jarworld.support.ThirdpartyResponseSupporter;
import com.jarworld.thirdparty.join.ThirdpartySupporter;

import java.security.Permission;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	private GameActivity game;

	/**
	 * Starts the game as Android does, and waits for the SDK's third-party config (its last field
	 * is the PayPal status). ContextConfigure is first touched after the SDK's init, as in the game.
	 */
	public static GameActivity startGame() throws Exception {
		Host.startServer();
		Host.sign(RuntimeEnvironment.getApplication());
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		// The poll calls isEmpty, so resetConfig sets these fields to "" and never to null.
		Host.waitFor("the TPI config", () -> !ContextConfigure.PAYPAL_CONFIG_STATUS.isEmpty());
		return game;
	}

	public static void resetConfig() {
		ContextConfigure.GOOGLE_IAB_KEY = ContextConfigure.GOOGLE_IAB_INFO = "";
		ContextConfigure.PAYPAL_CONFIG_CLIENT_ID = ContextConfigure.PAYPAL_CONFIG_SANDBOX_ID = ContextConfigure.PAYPAL_CONFIG_STATUS = "";
	}

	/** Waits for the engine to receive response code, and gives what it received. */
	public static String answer(int response) throws InterruptedException {
		// One-element holder, since the polling lambda cannot assign a local variable.
		String[] got = new String[1];
		Host.waitFor("response " + response, () -> {
			// The whole log is scanned on each poll. The trailing space keeps response=2 from
			// matching response=20, and when several lines match, the last one wins.
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxHelper.TAG))
				if (item.msg.contains("response=" + response + " "))
					got[0] = item.msg;
			return got[0] != null;
		});
		return got[0];
	}

	@Before
	public void setUp() throws Exception {
		game = startGame();
	}

	@After
	public void tearDown() {
		resetConfig();
	}

	@Test
	public void startBuildsTheSupporterTheEngineViewAndTheSdk() {
		// A KeyHash: log line shows that start-up reached the point where it logs the key hash.
		assertFalse(ShadowLog.getLogsForTag("KeyHash:").isEmpty());
		assertTrue(ThirdpartySupporter.getSupporter() instanceof ThirdpartyResponseSupporter);
		assertEquals("10001", TGameMain.getAppId());
		ViewGroup content = game.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof LuaGLSurfaceView);
		// These are the values the server sends for app 10001, set before startGame returned.
		assertEquals("gold_100--gold_500", ContextConfigure.GOOGLE_IAB_INFO);
		assertEquals("sandbox", ContextConfigure.PAYPAL_CONFIG_STATUS);
		assertFalse(ContextConfigure.PAYPAL_CONFIG_CLIENT_ID.isEmpty());
	}

	@Test
	public void request192ShowsItsContent() {
		game.handlePlatformRequest(0, 192, "<p>Event tonight</p>");
		ViewGroup content = game.findViewById(android.R.id.content);
		// The page for request 192 is the last child added to the content view.
		WebView page = (WebView) content.getChildAt(content.getChildCount() - 1);
		assertEquals("<p>Event tonight</p>", shadowOf(page).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void exitDialogYesGoesToBackAndAnswers210() throws Exception {
		game.sendMessage(3);
		// Running the main looper lets the exit dialog posted by message 3 show before its button
		// is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(answer(210).contains("value=0"));
	}

	@Test
	public void backKeyWithNoAdFinishesAndEndsTheProcess() {
		SecurityManager before = System.getSecurityManager();
		// checkPermission does nothing, so restoring the previous manager and other checks are
		// allowed; only checkExit is trapped.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new ExitTrapped(status);
			}
		});
		try {
			// Robolectric's back handling only marks the activity finishing; the game's own finish,
			// which the platform's back handling calls, is played after it.
			game.onBackPressed();
			assertTrue(game.isFinishing());
			// finish should end the process. ExitTrapped carries the status out of it, and
			// AssertionError, which the catch does not take, fails the test if finish returns.
			game.finish();
			throw new AssertionError("the process did not end");
		} catch (ExitTrapped exit) {
			assertEquals(0, exit.status);
		} finally {
			// Restoring the previous manager lets later tests and the runner exit normally.
			System.setSecurityManager(before);
		}
		// Leaving also sends request -200 through the supporter, which logs it.
		assertTrue(ShadowLog.getLogsForTag("ThirdpartyResponseSupporter").stream()
				.anyMatch(item -> item.msg.contains("request -200")));
	}

	/**
	 * Extends SecurityException, the exception checkExit is declared to throw, so it can carry the
	 * exit status up to the test's catch.
	 */
	private static class ExitTrapped extends SecurityException {
		final int status;

		ExitTrapped(int status) {
			this.status = status;
		}
	}
}
