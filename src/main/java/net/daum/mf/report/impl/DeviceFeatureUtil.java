package net.daum.mf.report.impl;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;

/**
 * 기기가 지원하는 시스템 기능 목록을 구한다.
 */
public final class DeviceFeatureUtil {

    private DeviceFeatureUtil() {
    }

    /**
     * @return 기능 이름을 한 줄에 하나씩, 이름이 없는 항목은 "glEsVersion = x.y"로 나열한 문자열
     */
    public static String getAvailableFeatures(Context context) {
        StringBuilder result = new StringBuilder();
        PackageManager pm = context.getPackageManager();
        FeatureInfo[] features = pm.getSystemAvailableFeatures();
        if (features != null) {
            for (FeatureInfo feature : features) {
                if (feature.name != null) {
                    result.append(feature.name);
                } else {
                    result.append("glEsVersion = ").append(feature.getGlEsVersion());
                }
                result.append('\n');
            }
        }
        return result.toString();
    }
}
