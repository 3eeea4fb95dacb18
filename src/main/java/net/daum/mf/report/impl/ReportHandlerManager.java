package net.daum.mf.report.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.Time;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.EnumMap;
import java.util.Map;

import net.daum.mf.report.impl.n.NativeCrashHandler;
import net.daum.mf.report.impl.n.NativeReportLibraryLoader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.CoreConnectionPNames;

/**
 * 응용프로그램의 오류를 Magpie에 보고하는데 있어 핵심 기능을 제공한다.
 */
public final class ReportHandlerManager {
    private static final Log log = LogFactory.getLog(ReportHandlerManager.class);

    private boolean _initialized = false;
    private Context _context;

    private NativeCrashHandler _nativeCrashHandler = null;
    private CrashReportDataFactory _crashReportDataFactory = null;
    private CrashReportFilePersister _fileManager = null;

    // Magpie 서버와의 약속된 URL
    private static final String REPORT_URL = "http://crash-report.example/opencounter/Open.do";
    public final static String CRASH_INFO_FILE_NAME = "crash_info.xml";

    private static final ReportHandlerManager _instance = new ReportHandlerManager();

    public static ReportHandlerManager getInstance() {
        return _instance;
    }

    /**
     * 리포트를 보내기위해 준비한다.
     * @param context   context
     */
    public void init(Context context) {
        if (_initialized) {
            log.error("ReportHandler has been already initialized...");
            return;
        }

        if (context == null) {
            return;
        }

        _context = context;

        Time appStartDate = new Time();
        appStartDate.setToNow();
        _crashReportDataFactory = new CrashReportDataFactory(_context, appStartDate);

        _fileManager = new CrashReportFilePersister(_context);

        _initialized = true;
    }

    /**
     * 발생하는 등록되지 않은 Java 예외를 전담하는 핸들러를 활성화시킨다.
     */
    public void enableJavaCrashHandler() {
        if (_initialized) {
            JavaCrashHandler.getInstance().init(_context);
        }
    }

    /**
     * C(Native) 예외를 전담하는 핸들러를 활성화 시킨다.
     */
    public void enableNativeCrashHandler() {
        if (_initialized) {
            NativeReportLibraryLoader.loadLibrary();
            if (NativeReportLibraryLoader.isLoaded()) {
                if (_nativeCrashHandler == null) {
                    _nativeCrashHandler = new NativeCrashHandler();
                    _nativeCrashHandler.registerHandler();
                }
            }
        }
    }

    /**
     * Magpie에 에러 보고를 수행한다. 반드시 UIThread에서 벗어난 별도의 스레드에서 수행되어야 한다.
     * @param crashInfo 보고할 CrashReportInfo 객체
     */
    private static void sendCrashReportAsync(CrashReportInfo crashInfo) {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            httpClient.getParams()
                    .setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 3000)
                    .setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 3000);

            HttpPost httppost = new HttpPost(REPORT_URL);

            // ☆☆☆주의 User-Agent에는 한글을 사용하면 안된다.
            httppost.setHeader("User-Agent", "Android");
            httppost.setHeader("Accept",
                    "text/html,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,*/*;q=0.5");
            httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");

            String params = getParamsAsString(crashInfo);
            // ☆☆☆ 처리가능한 한글 문자열 인코딩을 적용하였다. (UTF-8)
            httppost.setEntity(new StringEntity(params, "UTF-8"));

            // 현재 WebView의 URL을 설정한다.
            if (crashInfo.getProperty(ReportField.REFERER) != null) {
                httppost.setHeader(new BasicHeader("REFERER", crashInfo.getProperty(ReportField.REFERER)));
            }

            // HttpResponse 객체를 호출하면서 실질적으로 HTTP Request를 날린다
            HttpResponse httpResponse = httpClient.execute(httppost);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                log.info("Successfully completed sending crash report");
            }
            else {
                // 실패할 경우, 다음 실행시 보고 될수 있게 XML로 덤프를 뜬다.
                getInstance().saveCrashInfo(crashInfo);
            }
        }
        catch (UnsupportedEncodingException e) {
            log.debug("Unsupported encoding format found", e);
        }
        catch (IOException e) {
            log.error("Failed to send crash report");
            getInstance().saveCrashInfo(crashInfo);
        }
        finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * 파라미터로 넘어온 정보 혹은 임시저장된 정보를 읽어 Magpie에 보고한다.
     * @param crashInfo 전달할 크래시 정보, null 로 넘어오는 경우 임시저장소에서 읽어온다.
     */
    public void sendCrashReportIfCrashedBefore(CrashReportInfo crashInfo) {
        // WIFI나 MOBILE 연결이 되어있는지 체크한다.
        ConnectivityManager connectionManager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
        if (networkInfo == null || networkInfo.isConnected() == false) {
            log.error("Network info is not available");
            if (crashInfo != null) {
                saveCrashInfo(crashInfo);
            }
            return;
        }

        CrashReportInfo copiedCrashInfo = crashInfo;

        if (crashInfo == null) {
            copiedCrashInfo = _fileManager.load(CRASH_INFO_FILE_NAME);
            if (copiedCrashInfo == null) {
                log.info("There's no crash info");
                return;
            }

            // 저장된 정보를 불러왔다면, 정보를 초기화한다.
            _fileManager.clear(CRASH_INFO_FILE_NAME);
        }

        // 서비스가 설정되어있지 않으면 스킵한다.
        final String serviceName = (String) copiedCrashInfo.getProperty(ReportField.SERVICE);
        if (serviceName == null) {
            log.info("The service name for crash reporting should be given");
            return;
        }

        // 별도의 스레드에서 보고를 시도한다.
        log.info("Sending the crash report");

        final CrashReportInfo info = copiedCrashInfo;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                sendCrashReportAsync(info);
            }
        }, "CrashReportSender");
        thread.start();
    }

    /**
     * 임시 저장된 크래시 정보를 삭제한다.
     */
    public void clearCrashInfo() {
        _fileManager.clear(CRASH_INFO_FILE_NAME);
    }

    /**
     * 크래시 정보를 다음 실행 시 보고할 수 있도록 파일에 저장한다.
     * @param crashReportInfo 보고할 ReportInfo 객체
     */
    public void saveCrashInfo(CrashReportInfo crashReportInfo) {
        // 전송할 CrashReportInfo에 서비스가 설정되어있지 않으면 스킵한다.
        if (crashReportInfo.get(ReportField.SERVICE) == null) {
            return;
        }

        _fileManager.store(crashReportInfo, CRASH_INFO_FILE_NAME);
    }

    /**
     * @return 크래시 정보를 생성하는 CrashReportDataFactory 객체
     */
    public CrashReportDataFactory getCrashReportDataFactory() {
        return _crashReportDataFactory;
    }

    /**
     * Key value pair 형태로 되어있는 리포트데이터를 URL encoded string으로 추출한다.
     * @param parameters    CrashReportInfo 객체
     * @return  요청 본문으로 전송할 URL 인코딩된 문자열
     * @throws UnsupportedEncodingException 잘못된 문자열 인코딩이 제공된 경우
     */
    private static String getParamsAsString(EnumMap<ReportField, String> parameters) throws UnsupportedEncodingException {
        StringBuilder dataBfr = new StringBuilder();
        for (Map.Entry<ReportField, String> entry : parameters.entrySet()) {
            if (entry.getKey() == ReportField.REFERER) // referer는 Http header에 들어간다.
                continue;
            if (dataBfr.length() != 0) {
                dataBfr.append('&');
            }

            // key값은 모두 소문자로 변환해서 붙인다
            String key = entry.getKey().toString().toLowerCase();

            Object preliminaryValue = entry.getValue();
            Object value = (preliminaryValue == null) ? "" : preliminaryValue;
            dataBfr.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value.toString(), "UTF-8"));
        }
        return dataBfr.toString();
    }
}
