package com.norvivan.downloadvideoclips;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
