package com.fenvarex.tgamesdk;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
