/*
 * Returns a fixed version string reported with each crash.
 */
package net.daum.mf.report.gen;

public class MobileReportLibraryAndroidMeta {
    public static String getVersion() {
        return "1.3.0";
    }
}
