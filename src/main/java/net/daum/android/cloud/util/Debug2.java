package net.daum.android.cloud.util;

import android.util.Log;

import net.daum.android.cloud.BuildConfig;

/**
 * The app's logcat wrapper. Logs only while BuildConfig.DEBUG is set and never throws, so a bad
 * format string or a failing logger cannot break the caller.
 */
public class Debug2 {
	private static final String TAG = "DaumCloud";

	public static void d(String fmt, Object... args) {
		if (!BuildConfig.DEBUG) {
			return;
		}
		try {
			Log.d(TAG, format(fmt, args));
		} catch (Throwable t) {
			// logging must never break the caller
		}
	}

	public static void e(String fmt, Object... args) {
		if (!BuildConfig.DEBUG) {
			return;
		}
		try {
			Log.e(TAG, format(fmt, args));
		} catch (Throwable t) {
			// logging must never break the caller
		}
	}

	public static void e(String msg, Throwable tr) {
		if (!BuildConfig.DEBUG) {
			return;
		}
		try {
			Log.e(TAG, String.valueOf(msg), tr);
		} catch (Throwable t) {
			// logging must never break the caller
		}
	}

	/**
	 * Logs the call stack of the caller.
	 */
	public static void dump() {
		if (!BuildConfig.DEBUG) {
			return;
		}
		try {
			StackTraceElement[] trace = Thread.currentThread().getStackTrace();
			StringBuilder sb = new StringBuilder("dump");
			// 0 is getStackTrace, 1 is dump itself
			for (int i = 2; i < trace.length; i++) {
				sb.append("\n\tat ").append(trace[i]);
			}
			Log.d(TAG, sb.toString());
		} catch (Throwable t) {
			// logging must never break the caller
		}
	}

	/**
	 * A plain message is logged as it is, so a '%' in it needs no escaping; a format that does not
	 * fit its arguments is logged unformatted.
	 */
	private static String format(String fmt, Object... args) {
		if (args == null || args.length == 0) {
			return String.valueOf(fmt);
		}
		try {
			return String.format(fmt, args);
		} catch (RuntimeException e) {
			return fmt + " " + java.util.Arrays.toString(args);
		}
	}
}
