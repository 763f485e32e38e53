package com.lordarix.sken;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
