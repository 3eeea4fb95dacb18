package net.daum.mf.report.impl;

/**
 * Magpie로 전송될 Report의 필드들을 정의한 enum이다.
 * 전송 시 각 필드 이름은 소문자로 변환되어 파라미터 키로 사용된다.
 */
public enum ReportField {
    // 서비스 이름
    SERVICE,
    // 에러 종류
    KEY,
    // WebView의 호스트 이름
    HOST,
    // WebView URL
    REFERER,
    // 사용하지 않음
    EXTRA,
    // 본 MobileReportLibrary의 버전 정보
    MA_REPORT_LIB_VERSION,
    // 플랫폼 (android)
    MA_PLATFORM,
    // 네트워크 정보 ("mobile"/"wifi" 등)
    MA_NETWORK,
    // 앱의 버전 이름
    MA_APP_VERSION_NAME,
    // Android 패키지 이름
    MA_PACKAGE_NAME,
    // 디바이스 모델명
    MA_PHONE_MODEL,
    // 디바이스 브랜드 정보
    MA_BRAND,
    // 디바이스의 ABI (armeabi)
    MA_CPU_ABI,
    // Android 2.2 이상 버전에서의 CPU_ABI2 값
    MA_CPU_ABI2,
    // 디바이스 빌드 정보
    MA_DISPLAY,
    // 디바이스 안드로이드 버전
    MA_SDK_VERSION,
    // 디바이스 전체 메모리
    MA_TOTAL_MEM_SIZE,
    // 디바이스 현재 가용 메모리
    MA_AVAILABLE_MEM_SIZE,
    // crash 발생시 stack trace
    MA_STACK_TRACE,
    // App을 실행한 시간(3339 시간 포맷)
    MA_USER_APP_START_DATE,
    // crash 발생 시간 (crash한 시간을 3339 시간 포맷으로 저장)
    MA_USER_CRASH_DATE,
    // 앱의 메모리 사용 정보
    MA_DUMPSYS_MEMINFO,
    // 설치 ID
    MA_INSTALLATION_ID,
    // feature
    MA_DEVICE_FEATURES,
    // environment
    MA_ENVIRONMENT,
    // debug mode yes/no
    MA_DEBUG_ENABLED,
}
