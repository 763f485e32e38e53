/*
 * Finds resource ids at run time from a type and a name rather than compiled constants, so SDK
 * code works inside whichever app hosts it; each public method fixes one resource type and hands
 * it to getResId.
 */
package com.fenvarex.tgamesdk.util;

import android.content.Context;

/**
 * 按名称查找应用资源的id(在context所属的包中)
 */
public class ResourceUtil {

	public static int getLayoutId(Context context, String name) {
		return getResId(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return getResId(context, name, "id");
	}

	public static int getAnimId(Context context, String name) {
		return getResId(context, name, "anim");
	}

	public static int getStringId(Context context, String name) {
		return getResId(context, name, "string");
	}

	public static int getRawId(Context context, String name) {
		return getResId(context, name, "raw");
	}

	// 0 when the package has no resource of that type and name
	private static int getResId(Context context, String name, String type) {
		// The package comes from the context, so a lookup such as getStringId(context,
		// "tgame_host"), which TGameHelper.getHost uses, finds the host app's own resource.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
