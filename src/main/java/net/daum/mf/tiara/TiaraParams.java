package net.daum.mf.tiara;

/**
 * Tiara 페이지뷰 로그의 파라미터: 페이지 URL과 서비스명.
 * 서비스명이 비어 있으면 TiaraManager에 설정된 앱 이름을 사용한다.
 */
public class TiaraParams {

    /**
     * 앱 로그(LIVE, EXIT, DOWNLOAD, UPDATE 등)의 페이지 URL. 이벤트 로그와 같은 형식이다.
     */
    private static final String APP_PAGE_URL = "http://%s.m.app/";

    private String url;
    private String serviceName;

    /**
     * @param url 로그의 페이지 URL, null이면 빈 문자열
     * @param serviceName 서비스명, 비어 있으면 앱 이름 사용
     */
    public TiaraParams(String url, String serviceName) {
        this.url = (url == null) ? "" : url;
        this.serviceName = serviceName;
    }

    /**
     * 앱 이름으로 만든 앱 페이지 URL과 빈 서비스명을 가진 기본 파라미터.
     */
    public static TiaraParams getDefaultTiaraParams() {
        String appName = TiaraManager.getInstance().getAppName();
        return new TiaraParams(isEmptyString(appName) ? "" : String.format(APP_PAGE_URL, appName), null);
    }

    public static boolean isEmptyString(String str) {
        return str == null || str.length() == 0;
    }

    public String getUrl() {
        return url;
    }

    public String getServiceName() {
        return serviceName;
    }
}
