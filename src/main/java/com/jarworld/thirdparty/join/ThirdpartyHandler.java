package com.jarworld.thirdparty.join;

/** Answers the engine with a platform result. */
public interface ThirdpartyHandler {
	void thirdpartyPlatformResponse(int response, String pText, int value);
}
