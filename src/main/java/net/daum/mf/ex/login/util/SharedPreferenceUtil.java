/*
 * Returns a named SharedPreferences store, opened in multi-process mode on API level 11 and above
 * and in private mode on older platforms.
 */
package net.daum.mf.ex.login.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public final class SharedPreferenceUtil {

    /**
     * Evaluated once when the class loads, so each call picks the mode without reading the SDK
     * level again.
     */
    private static final boolean HAS_HONEYCOMB = Build.VERSION.SDK_INT >= 11;

    private SharedPreferenceUtil() {}

    /**
     * 하니콤 이상에서는 MODE_MULTI_PROCESS 적용된 SharedPreferences 가져옴
     */
    public static SharedPreferences getSharedPref(Context context, String name) {
        if (HAS_HONEYCOMB) {
            return context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
        } else {
            return context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }
    }
}
