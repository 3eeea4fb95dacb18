package net.daum.mf.gen;

/**
 * Meta information about mobile library such as version.
 */
public class MobileLibraryAndroidMeta {
    protected MobileLibraryAndroidMeta() {
    }

    /**
     * mobile library 의 버전. 주.부.수 (Major, Minor, Update) 의 3단 체계로 구성됨.
     *
     * @return 라이브러리 버전
     */
    public static String getVersion() {
        // Three parts: major.minor.update.
        return "1.2.7";
    }
}
