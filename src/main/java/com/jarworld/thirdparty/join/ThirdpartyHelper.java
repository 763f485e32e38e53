package com.jarworld.thirdparty.join;

/** What the game's activity does for the supporter. */
public interface ThirdpartyHelper {
	void showExitDialog();
}
