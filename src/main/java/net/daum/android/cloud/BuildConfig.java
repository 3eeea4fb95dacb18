package net.daum.android.cloud;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
