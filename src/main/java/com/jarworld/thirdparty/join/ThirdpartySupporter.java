package com.jarworld.thirdparty.join;

/**
 * The game's join to a third-party platform. The supporter built last is the one the game
 * reaches through getSupporter().
 */
public abstract class ThirdpartySupporter {
	private static ThirdpartySupporter supporter = null;

	protected ThirdpartySupporter() {
		supporter = this;
	}

	public static ThirdpartySupporter getSupporter() {
		return supporter;
	}

	public abstract void handlePlatformRequest(int platform, int request, String data);

	public abstract void resume();

	public abstract void pause();

	public abstract void destroy();
}
