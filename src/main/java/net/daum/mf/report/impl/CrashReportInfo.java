package net.daum.mf.report.impl;

import java.util.EnumMap;

/**
 * Report Data들을 저장하는 ReportField 기반의 Map 객체이다.
 */
public class CrashReportInfo extends EnumMap<ReportField, String> {
    // 네트워크 종류
    public final static String NETWORK_TYPE_UNDEFINED = "No network activated";
    public final static String NETWORK_TYPE_MOBILE = "mobile";
    public final static String NETWORK_TYPE_WIFI = "wifi";
    // 안드로이드 Java 일반 에러
    public final static String AND_JAVA_GENERAL_ERROR = "AND_JAVA_GENERAL_ERROR";
    // 안드로이드 Web view 에러
    public final static String AND_JAVA_WEBVIEW_ERROR = "AND_JAVA_WEBVIEW_ERROR";
    // 안드로이드 OutOfMemoryError
    public final static String AND_JAVA_OUT_OF_MEMORY = "AND_JAVA_OUT_OF_MEMORY";
    // 안드로이드 NullPointerException
    public final static String AND_JAVA_NULL_POINTER_ACCESS = "AND_JAVA_NULL_POINTER_ACCESS";
    // 잘못된 메모리 엑세스 에러
    public final static String AND_JNI_BAD_MEMORY_ACCESS = "AND_JNI_BAD_MEMORY_ACCESS";
    // 일반적인 JNI 에러
    public final static String AND_JNI_GENERAL_ERROR = "AND_JNI_GENERAL_ERROR";

    /**
     * ReportInfo 객체의 초기화를 수행한다. EnumMap 구현을 사용하기 위해 Enum 타입을 넘겨준다.
     */
    public CrashReportInfo() {
        super(ReportField.class);
    }

    /**
     * EnumMap<ReportField, String>.get() 메서드와 동일하다.
     * @param enumField Report Field Enum 값
     * @return 지정된 Field의 값을 반환한다.
     */
    public String getProperty(ReportField enumField) {
        return super.get(enumField);
    }
}
