package com.lordarix.sken;

import android.content.Context;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

// The game's own engine view.
public class LuaGLSurfaceView extends Cocos2dxGLSurfaceView
{
	public LuaGLSurfaceView(Context context)
	{
		super(context);
	}
}
