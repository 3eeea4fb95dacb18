package net.daum.mf.report.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.format.Time;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;

import net.daum.mf.misc.AppVersion;
import net.daum.mf.report.MobileReportLibrary;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 크래시 발생 시점의 정보를 수집하여 CrashReportInfo 객체를 생성한다.
 */
public class CrashReportDataFactory {
    private final static Log log = LogFactory.getLog(CrashReportDataFactory.class);

    // the webview url
    private String _url = null;
    private String _serviceName = null;
    private String _debugMode = "no";

    // the activity's context
    private final Context _context;

    // 응용프로그램 시작 일자
    private final Time _appStartDate;

    public CrashReportDataFactory(Context context, Time appStartDate) {
        _context = context;
        _appStartDate = appStartDate;
    }

    /**
     * 서비스명을 설정한다.
     * @param serviceName 서비스명
     */
    public void setServiceName(String serviceName) {
        _serviceName = serviceName;
    }

    public String getServiceName() {
        return _serviceName;
    }

    /**
     * WebView의 URL을 등록한다. WebView에서 다른 페이지로 이동할 때마다 해당 메소드를 직접 호출해야 한다.
     * @param url   현재 WebView가 참조하고 있는 URL
     */
    public void setWebviewUrl(String url) {
        _url = url;
    }

    public String getWebviewUrl() {
        return _url;
    }

    public void setDebugEnabled(boolean enabled) {
        if (enabled) {
            _debugMode = "yes";
        }
        else {
            _debugMode = "no";
        }
    }

    /**
     * 치명적 오류가 발생한 시점에서의 정보를 추출하여 객체를 생성한다.
     * 해당 메소드에서는 오래 걸리는 작업을 수행하지 않고 객체만 생성할 뿐이다.
     * @param throwable 치명적 오류 발생 시 생성된 Throwable 객체
     * @return 수집된 크래시 정보
     */
    public CrashReportInfo createCrashData(Throwable throwable) {
        // ☆☆☆주의! 객체 생성 코드에서는 성능에 주의해야 한다.

        CrashReportInfo crashReportData = new CrashReportInfo();

        try {
            // Service: 보고에 사용할 서비스명
            // MA_REPORT_LIB_VERSION: 본 라이브러리의 버전
            // MA_PLATFORM: android
            // MA_DEBUG_ENABLED: 디버그 정보의 포함 여부 (yes/no)
            crashReportData.put(ReportField.SERVICE, _serviceName);
            crashReportData.put(ReportField.MA_REPORT_LIB_VERSION, MobileReportLibrary.getInstance().getVersion());
            crashReportData.put(ReportField.MA_PLATFORM, "android");

            if (throwable != null) {
                // AND_JAVA_*: 안드로이드 Java 코드의 에러
                // Key: AND_JAVA_* throwable 종류에 따른 에러 코드
                // Host: 현재 WebView URL의 Host
                // Referer: 현재 WebView의 Url
                // MA_DUMPSYS_MEMINFO: OutOfMemoryError가 아닌경우
                String errorType = getErrorType(throwable);
                crashReportData.put(ReportField.KEY, errorType);
                if (errorType.equals(CrashReportInfo.AND_JAVA_WEBVIEW_ERROR)) {
                    crashReportData.put(ReportField.HOST, getHost());
                    crashReportData.put(ReportField.REFERER, _url);
                }
                crashReportData.put(ReportField.MA_STACK_TRACE, getStackTrace(throwable));
                if (!(throwable instanceof OutOfMemoryError)) {
                    crashReportData.put(ReportField.MA_DUMPSYS_MEMINFO, ApplicationMemoryUsageUtil.getMemoryUsageData());
                }
            }
            else {
                // Throwable이 없으면 현재 위치의 stack trace를 기록한다.
                RuntimeException runtimeException = new RuntimeException();
                crashReportData.put(ReportField.MA_STACK_TRACE, getStackTrace(runtimeException));
            }

            crashReportData.put(ReportField.MA_DEBUG_ENABLED, _debugMode);

            // AppStartDate: 사용자가 app을 띄운 시간
            // MA_PACKAGE_NAME: 앱의 패키지명
            crashReportData.put(ReportField.MA_PACKAGE_NAME, _context.getPackageName());
            crashReportData.put(ReportField.MA_USER_APP_START_DATE, _appStartDate.format3339(false));

            // MA_PHONE_MODEL: 디바이스 모델명
            // MA_BRAND: 디바이스 브랜드
            // MA_SDK_VERSION: 4.0.4
            // MA_CPU_ABI: 모바일 CPU의 ABI 값 (eg. armeabi)
            // MA_DISPLAY: 안드로이드 디바이스 빌드에 대한 정보를 표시
            crashReportData.put(ReportField.MA_PHONE_MODEL, Build.MODEL);
            crashReportData.put(ReportField.MA_BRAND, Build.BRAND);
            crashReportData.put(ReportField.MA_SDK_VERSION, Build.VERSION.RELEASE);
            crashReportData.put(ReportField.MA_CPU_ABI, Build.CPU_ABI);
            // CPU_ABI2는 API 8 이상에서만 제공된다.
            if (Build.VERSION.SDK_INT >= 8) {
                crashReportData.put(ReportField.MA_CPU_ABI2, Build.CPU_ABI2);
            }
            crashReportData.put(ReportField.MA_DISPLAY, Build.DISPLAY);

            // 메모리 정보 (전체/현재 사용가능한)
            crashReportData.put(ReportField.MA_TOTAL_MEM_SIZE, Long.toString(InternalMemoryUsageUtil.getTotalMemorySize()));
            crashReportData.put(ReportField.MA_AVAILABLE_MEM_SIZE, Long.toString(InternalMemoryUsageUtil.getAvailableMemorySize()));

            // AppCrashDate: 에러 발생시점을 3339 형식으로 표시
            Time curDate = new Time();
            curDate.setToNow();
            crashReportData.put(ReportField.MA_USER_CRASH_DATE, curDate.format3339(false));

            crashReportData.put(ReportField.MA_INSTALLATION_ID, Installation.id(_context));

            // feature
            crashReportData.put(ReportField.MA_DEVICE_FEATURES, DeviceFeatureUtil.getAvailableFeatures(_context));

            // MA_ENVIRONMENT: Environment 클래스 메소드들의 결과
            crashReportData.put(ReportField.MA_ENVIRONMENT, MethodRetrieverUtil.getMethodAndResults(Environment.class));

            // MA_APP_VERSION_NAME: 앱 버전 이름
            String app_version_name = AppVersion.getVersion(_context);
            crashReportData.put(ReportField.MA_APP_VERSION_NAME, app_version_name == null ? "not set" : app_version_name);

            // MA_NETWORK: mobile/wifi/…
            crashReportData.put(ReportField.MA_NETWORK, getNetworkType());
        }
        catch(RuntimeException e) {
            log.debug("Error while retrieving crash data", e);
        }
        return crashReportData;
    }

    /**
     * 현재 연결된 네트워크 종류를 구분하는 문자열을 반환한다.
     * @return "mobile", "wifi", "No network activated" 또는 네트워크 정보를 얻지 못한 이유
     */
    private String getNetworkType() {
        if (_context == null) {
            return "Context was not given";
        }

        ConnectivityManager connectionManager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectionManager == null) {
            return "Couldn't get the connection manager";
        }

        NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
        if (networkInfo == null || networkInfo.isConnected() == false) {
            return CrashReportInfo.NETWORK_TYPE_UNDEFINED;
        }

        if (networkInfo.getTypeName().equals("MOBILE")) {
            return CrashReportInfo.NETWORK_TYPE_MOBILE;
        }

        return CrashReportInfo.NETWORK_TYPE_WIFI;
    }

    /**
     * 현재 WebView가 가진 URL에서 Host를 추출한다.
     * URL이 설정되지 않은 경우 빈 값을, 올바르지 않은 URL인 경우 null을 반환한다.
     */
    private String getHost() {
        if (_url == null) {
            return "";
        }

        String host = null;
        try{
            URL url = new URL(_url);
            host = url.getHost();
        } catch (MalformedURLException e) {
            log.debug("Not a valid url");
        }
        return host;
    }

    /**
     * 발생한 오류의 종류를 추출한다.
     * @param t 발생한 Throwable 객체
     * @return 에러 종류 문자열
     */
    private String getErrorType(Throwable t) {
        String errorType = null;

        // 본 오류가 Web에서 발생한 에러인지 아닌지를 구분하여 별도의 에러형식으로 보고한다.
        if (_url != null) {
            // StackTrace 정보를 보고 Webkit에서 발생한 에러라고 추정되면 안드로이드 웹뷰 에러로 설정한다.
            StackTraceElement[] arrayStackTrace = t.getStackTrace();
            for (StackTraceElement stackTraceElement : arrayStackTrace) {
                if (stackTraceElement.getClassName().toLowerCase().contains("webkit") ||
                    stackTraceElement.getClassName().toLowerCase().contains("webview")) {
                    errorType = CrashReportInfo.AND_JAVA_WEBVIEW_ERROR;
                    break;
                }
            }
        }

        if (errorType == null) {
            if (t instanceof NullPointerException) {
                errorType = CrashReportInfo.AND_JAVA_NULL_POINTER_ACCESS;
            }
            else if (t instanceof OutOfMemoryError) {
                errorType = CrashReportInfo.AND_JAVA_OUT_OF_MEMORY;
            }
            else {
                errorType = CrashReportInfo.AND_JAVA_GENERAL_ERROR;
            }
        }

        return errorType;
    }

    /**
     * 파라미터로 넘어온 Throwable 객체와 그 원인들의 StackTrace를 추출한다.
     * @param throwable stack trace를 추출할 Throwable 객체
     * @return Throwable 객체의 stacktrace 정보
     */
    private static String getStackTrace(Throwable throwable) {
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        Throwable cause = throwable;
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        String stacktraceAsString = result.toString();
        printWriter.close();

        return stacktraceAsString;
    }
}
