package com.cyrinia.VDMAndroid;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
