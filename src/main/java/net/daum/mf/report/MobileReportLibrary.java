package net.daum.mf.report;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import net.daum.mf.common.PermissionUtils;
import net.daum.mf.report.gen.MobileReportLibraryAndroidMeta;
import net.daum.mf.report.impl.CrashReportDataFactory;
import net.daum.mf.report.impl.ReportHandlerManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Magpie에 에러정보를 보고하는 라이브러리이다.
 */
public final class MobileReportLibrary {
    private final static Log log = LogFactory.getLog(MobileReportLibrary.class);

    private static final MobileReportLibrary _instance = new MobileReportLibrary();

    public static MobileReportLibrary getInstance() {
        return _instance;
    }

    private Application _app;
    private boolean _initialized = false;

    /**
     * 라이브러리 버전을 반환한다.
     * @return  String  라이브러리 버전
     */
    public String getVersion() {
        return MobileReportLibraryAndroidMeta.getVersion();
    }

    /**
     * 라이브러리를 초기화한다. 이미 초기화된 경우에는 아무 작업도 하지 않는다.
     * @param app               모바일 응용프로그램 Application 객체
     * @param serviceName        보고에 사용할 서비스명
     * @param params    Report Library parameter
     * @throws IllegalArgumentException 각 인자가 설정되지 않았을 때 발생하는 예외
     */
    public void initializeLibrary(Application app, String serviceName, ReportParams params) throws IllegalArgumentException {
        if (_initialized) {
            log.info("Already initialized the library");
            return;
        }
        else if (app == null) {
            throw new IllegalArgumentException("Application is required");
        }
        else if (TextUtils.isEmpty(serviceName)) {
            throw new IllegalArgumentException("The service name for reporting is required");
        }

        // 필수 permission 체크
        Context context = app.getApplicationContext();
        if (!PermissionUtils.checkMandatoryPermission(context, Manifest.permission.INTERNET)) {
            return;
        }
        if (!PermissionUtils.checkMandatoryPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            return;
        }

        try {
            _app = app;
            ReportHandlerManager manager = ReportHandlerManager.getInstance();
            ReportHandlerManager.getInstance().init(_app.getApplicationContext());
            CrashReportDataFactory crashInfoFactory = manager.getCrashReportDataFactory();
            crashInfoFactory.setServiceName(serviceName);

            ReportParams libraryParams = params;
            if (libraryParams == null) {
                libraryParams = new ReportParams();
            }

            ReportHandlerManager.getInstance().enableJavaCrashHandler();
            if (libraryParams != null && libraryParams.getUseJNICrashReport()) {
                ReportHandlerManager.getInstance().enableNativeCrashHandler();
            }

            log.info("[MobileReportLibrary] Version : " + getVersion());

            _initialized = true;
        }
        catch (Throwable e) {
            log.error(null, e);
        }
    }

    /**
     * 라이브러리를 종료한다. 현재는 아무 작업도 하지 않는다.
     */
    public void finalizeLibrary() {
    }

    /**
     * 라이브러리가 초기화 되었는지를 검사한다.
     * @return 라이브러리가 초기화됐으면 true 아니면 false
     */
    public boolean isInitialized() {
        return _initialized;
    }

    /**
     * 디버그 정보를 포함할 것인지 설정한다.
     * @param enable    디버그 정보를 포함할 것인지의 여부 (true: 포함, false: 미포함)
     */
    public void setDebugEnabled(boolean enable) {
        if (_initialized == false) {
            log.info("Initialize the library first");
            return;
        }

        CrashReportDataFactory crashInfoFactory = ReportHandlerManager.getInstance().getCrashReportDataFactory();
        crashInfoFactory.setDebugEnabled(enable);
    }

    /**
     * 현재 WebView가 가진 Url을 전달하면, WebView 오류 보고 시 해당 URL 정보도 함께 전송한다.
     * WebView에서 다른 페이지로 이동할 때마다 해당 함수를 직접 호출해야 한다.
     * @param url 현재 WebView에서 참조하는 URL
     */
    public void setCurrentWebViewUrl(String url) {
        if (_initialized == false) {
            log.info("Initialize the library first");
            return;
        }

        try {
            CrashReportDataFactory crashInfoFactory = ReportHandlerManager.getInstance().getCrashReportDataFactory();
            crashInfoFactory.setWebviewUrl(url);
        }
        catch (Throwable e) {
            log.error(null, e);
        }
    }

    /**
     * 보고되지 못하고 저장된 리포트가 있으면 보고한다.
     */
    public void sendPendingCrashReport() {
        if (_initialized == false) {
            log.info("Initialize the library first");
            return;
        }

        try {
            ReportHandlerManager.getInstance().sendCrashReportIfCrashedBefore(null);
        }
        catch (Throwable e) {
            log.error(null, e);
        }
    }
}
