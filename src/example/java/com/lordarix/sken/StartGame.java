package com.lordarix.sken;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start example: does the host's part, starts the game as Android does and asks for login as
 * the engine does when a game starts, then prints what the game and the engine logged and which
 * screen opened.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	@Test
	public void start() throws Exception {
		Host.startServer();
		Host.sign(RuntimeEnvironment.getApplication());
		GameActivity game = Robolectric.buildActivity(GameActivity.class).create().start().resume().get();
		game.sendMessage(0);
		Host.waitFor("a screen to open", () -> shadowOf(game).peekNextStartedActivity() != null);
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			System.out.println(item.tag + ": " + item.msg);
		Intent screen = shadowOf(game).getNextStartedActivity();
		System.out.println("Screen opened: " + screen.getComponent().getClassName());
	}
}
