/*
 * Loads the native reporting library at most once per process by trying a primary library name and
 * then a fallback name, and records success in a static flag that isLoaded exposes.
 */
package net.daum.mf.report.impl.n;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Native 리포트에 사용되는 라이브러리 로딩을 처리하는 유틸성 클래스
 */
public class NativeReportLibraryLoader {
    private static String libName = "MobileReportLibrary";
    private static String preLoadLibname = "DaumMobileReportLibrary";
    private static Log log = LogFactory.getLog(NativeReportLibraryLoader.class);
    /**
     * Set only after a successful System.loadLibrary; it stays false if both names fail, so a
     * later loadLibrary call tries again.
     */
    private static boolean isLoaded = false;

    public static boolean isLoaded() {
        return isLoaded;
    }

    /**
     * Native로 구현된 라이브러리를 로딩한다.
     */
    public static void loadLibrary() {
        if (!isLoaded) {
            try {
                System.loadLibrary(libName);
                isLoaded = true;
            } catch (UnsatisfiedLinkError e) {
                log.debug("Can`t load " + libName + ".so file", e);
                // The fallback is tried only when the primary name cannot be linked; a second
                // failure is logged at debug level and swallowed.
                try {
                    System.loadLibrary(preLoadLibname);
                    isLoaded = true;
                } catch (UnsatisfiedLinkError ex) {
                    log.debug("Can`t load " + preLoadLibname + ".so file", ex);
                }
            }
        }
    }
}
