/*
 * Holds the shared log tag and a constant debug flag, set off.
 */
package net.daum.mf.ex.login;

public class Logging {
    public static final String LOG_TAG = "SimpleLogin";
    public static final boolean DEBUG = false;
}
