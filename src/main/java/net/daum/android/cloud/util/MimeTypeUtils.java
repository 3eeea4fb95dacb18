/*
 * Looks up a MIME type by exact, case-sensitive key; only "hwp" and "alz" are mapped, and any
 * other key returns null.
 */
package net.daum.android.cloud.util;

import java.util.HashMap;

public class MimeTypeUtils {

    private static final String HWP = "application/x-hwp";
    private static final String ALZ = "application/x-alz";

    private static final HashMap<String, String> MAP = new HashMap<String, String>();
    static {
        MAP.put("hwp", HWP);
        MAP.put("alz", ALZ);
    }

    public static String get(String key) {
        return MAP.get(key);
    }

}
