package net.daum.mf.tiara;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.daum.mf.MobileLibrary;
import net.daum.mf.common.PermissionUtils;
import net.daum.mf.common.net.impl.Cookie;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 티아라 로그 관련 매니저 클래스
 */
public class TiaraManager {

    /**
     * 인텐트에 이 값이 true이면 재개 시 LIVE 로그를 보내지 않음.
     */
    public static final String IGNORE_TIARA_KEY = "ignoreTiara";

    /**
     * 전면에 있는 상태
     */
    public static final int TASK_STATE_FOREGROUND = 0;
    /**
     * 백그라운드 상태
     */
    public static final int TASK_STATE_BACKGROUND = 1;

    private static final Log log = LogFactory.getLog(TiaraManager.class);
    /**
     * Eagerly created singleton; all state below lives for the process and is shared by every
     * activity that reports through it.
     */
    private static final TiaraManager instance = new TiaraManager();

    private Context context;
    private String packageName;
    private String versionName;
    private String appName;
    /**
     * Only gates the debug toasts; it is never set to true by the code shown, so toasts stay off
     * unless a caller changes this file.
     */
    private boolean DEBUG_ENABLE = false;
    private boolean initialized = false;
    private boolean initEventTrack = false;
    /**
     * Starts as foreground so the first resume after init does not send a second LIVE on top of
     * the initial DOWNLOAD/UPDATE/LIVE log.
     */
    private int currentTaskState = TASK_STATE_FOREGROUND;
    private String savedDeviceId;
    private TiaraEventTrackHandler analysticsEventHandler;
    private BroadcastReceiver systemDialogReceiver;
    private Map<String, String> parameterMap;

    /**
     * @return TiaraManager
     */
    public static TiaraManager getInstance() {
        return instance;

    }

    /**
     * EventTrack init
     * 
     * @param context an activity context
     * @param appName the application name
     */
    public void initializeEventTrack(Context context, final String appName) {
        // One-shot guard: repeat calls are ignored until uninitializeTiara clears the flag, so the
        // handler is created only once per init cycle.
        if (!initEventTrack) {
            initEventTrack = true;

            PermissionUtils.checkMandatoryPermission(context, "android.permission.INTERNET");
            PermissionUtils.checkMandatoryPermission(context, "android.permission.GET_TASKS");
            PermissionUtils.checkMandatoryPermission(context, "android.permission.ACCESS_WIFI_STATE");

            // EventTrack 초기화
            analysticsEventHandler = new TiaraEventTrackHandler();
            analysticsEventHandler.init();

            // Keeps the application context, not the passed activity, so the singleton does not
            // hold an activity alive past its lifetime.
            this.context = context.getApplicationContext();
            this.appName = appName;
            try {
                // Package lookup failures are only logged, leaving packageName and versionName
                // null; later URL building and the foreground check then see null.
                createCookieSyncManagerIfNeeded(this.context);

                PackageManager pm = context.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                packageName = pi.packageName;
                versionName = pi.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                log.error(null, e);
            } catch (Exception e) {
                log.error(null, e);
            }
        }
    }

    /**
     * Tiara init
     * 
     * @param context an activity context
     * @param appName the application name
     * @param sendinitialTiara 초기 티아라 로그(DOWNLOAD/UPDATE/LIVE) 전송 여부
     */
    public void initializeTiara(Context context, final String appName, boolean sendinitialTiara) {
        // Runs the event-track init first because that sets context and versionName, which the
        // version comparison below reads.
        if (!initialized) {
            // EventTrack init!
            initializeEventTrack(context, appName);

            // Set before the initial log is sent, so a failure below still leaves the manager
            // marked initialized and the initial log is not retried.
            initialized = true;

            if (sendinitialTiara) {
                try {
                    boolean isUpdate = false;
                    final SharedPreferences preference = context.getSharedPreferences("net.daum.android.tiara", Context.MODE_PRIVATE);
                    String liveType = null;
                    // 다운로드 구분을 위해 각 appName별로 프리퍼런스 저장
                    if (preference.contains(appName)) {
                        String oldVer = preference.getString(appName, "0.0");
                        log.info(String.format("Old version = %s / New version = %s", oldVer, versionName));
                        // versionName is null if the package lookup failed; this call then throws
                        // and the outer catch skips the initial log and receiver registration.
                        if (!versionName.equals(oldVer)) {
                            log.info("######## Send tiara UPDATE log.");
                            liveType = "UPDATE";
                            isUpdate = true;

                            if (DEBUG_ENABLE) {
                                Toast.makeText(context, "UPDATE LOG", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            log.info("######## Send tiara LIVE log.");
                            liveType = "LIVE";

                            if (DEBUG_ENABLE) {
                                Toast.makeText(context, "LIVE LOG", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        log.info("######## Send tiara DOWNLOAD log.");
                        liveType = "DOWNLOAD";
                        isUpdate = true;

                        if (DEBUG_ENABLE) {
                            Toast.makeText(context, "DOWNLOAD LOG", Toast.LENGTH_SHORT).show();
                        }
                    }

                    // 업데이트 때 버전 정보 갱신
                    if (isUpdate) {
                        // The stored version is written off the main thread because commit() is
                        // synchronous disk I/O; it is written only for DOWNLOAD or UPDATE, since
                        // LIVE means it already matches.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                SharedPreferences.Editor editor = preference.edit();
                                editor.putString(appName, versionName);
                                editor.commit();
                            }
                        }).start();
                    }

                    // SystemDialog's Close receiver
                    registerSystemDialogReceiver();

                    // 첫 진입시 판별된 타입의 로그를 날린다.
                    execute(liveType, TiaraParams.getDefaultTiaraParams());
                } catch (Exception e) {
                    log.error(null, e);
                }
            }
        }
    }

    /**
     * Tiara uninit
     * 
     * @param context an activity context
     */
    public void uninitializeTiara(Context context) {
        // Tears down the handler and clears both flags so a later initializeTiara redoes the full
        // setup; the system dialog receiver stays registered.
        if (analysticsEventHandler != null) {
            analysticsEventHandler.destroyEventHandler();
        }

        initialized = false;

        initEventTrack = false;
    }

    /**
     * 초기화 여부를 반환
     * 
     * @return true if already initalized
     */
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * EventTrack 초기화 여부를 반환
     * 
     * @return true if already initalized
     */
    public boolean isInitEventTrack() {
        return initEventTrack;
    }

    /**
     * 앱이 전면에 올수 있는 액티비티의 onResume에서 호출
     * 
     * @param context an activity context
     * @param intent current Intent
     */
    public void onTiaraResume(Context context, Intent intent) {
        if (initialized) {
            if (intent != null) {
                // A true extra suppresses this resume's LIVE log by marking foreground first; it
                // is reset to false so a later resume with the same intent logs normally.
                if (intent.getBooleanExtra(IGNORE_TIARA_KEY, false)) {
                    this.currentTaskState = TiaraManager.TASK_STATE_FOREGROUND;
                    intent.putExtra(IGNORE_TIARA_KEY, false);
                }
            }

            // LIVE is sent only on a background-to-foreground transition, so ordinary activity
            // switches inside the app send nothing.
            if (this.currentTaskState != TiaraManager.TASK_STATE_FOREGROUND) {
                this.currentTaskState = TiaraManager.TASK_STATE_FOREGROUND;
                log.info("Send tiara LIVE log.");
                execute("LIVE", TiaraParams.getDefaultTiaraParams());

                if (DEBUG_ENABLE) {
                    Toast.makeText(context, "LIVE LOG", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 앱이 전면에 올수 있는 액티비티의 onStop에서 호출
     * 
     * @param context an activity context
     */
    public void onTiaraStop(Context context) {
        if (initialized) {
            // 티아라 로그를 위해 현재 앱이 전면인지 백그라운드 인지 검사.
            checkRunningTaskInfo(context);
        }
    }

    /**
     * 앱의 메인 액티비티의 onDestroy에서 호출
     * 
     * @param context an activity context
     * @param isMain 해당 액티비티가 메인 액티비티 인지 여부(인자값의 여부에 따라 티아라 로그 상태를 TASK_STATE_BACKGROUND로 변경)
     */
    public void onTiaraDestroy(Context context, boolean isMain) {
        if (initialized) {
            if (isMain) {
                // Only marks the state; no EXIT is sent here, but the next resume will now send
                // LIVE.
                getInstance().setCurrentTaskState(TiaraManager.TASK_STATE_BACKGROUND);

                if (DEBUG_ENABLE) {
                    Toast.makeText(context, "BACKGROUND", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 현재의 티아라 로그 상태를 반환
     * 
     * @return TASK_STATE_FOREGROUND 혹은 TASK_STATE_BACKGROUND
     */
    public int getCurrentTaskState() {
        return currentTaskState;
    }

    /**
     * 현재의 태스크 상태를 설정
     * 
     * @param currentTaskState TiaraManager.TASK_STATE_FOREGROUND or TiaraManager.TASK_STATE_BACKGROUND
     */
    public void setCurrentTaskState(int currentTaskState) {
        this.currentTaskState = currentTaskState;

        if (currentTaskState == TiaraManager.TASK_STATE_FOREGROUND) {
            log.info("TASK_TATE_FOREGROUND");
        } else if (currentTaskState == TiaraManager.TASK_STATE_BACKGROUND) {
            log.info("TASK_TATE_BACKGROUND");
        }
    }

    /**
     * 현재 Running 중인 Tasks를 체크. 최상위 task가 현재 앱이면 전면 상태!
     * 
     * @param context an activity context
     */
    public void checkRunningTaskInfo(Context context) {

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Only the first entry is used. An empty or null result is treated as leaving the app, and
        // EXIT is sent once on the transition.
        List<ActivityManager.RunningTaskInfo> taskInfos = activityManager.getRunningTasks(5);
        if (taskInfos == null || taskInfos.size() <= 0) {
            if (this.currentTaskState != TiaraManager.TASK_STATE_BACKGROUND) {
                this.currentTaskState = TiaraManager.TASK_STATE_BACKGROUND;
                log.info("Current task status is background.");
                if (DEBUG_ENABLE) {
                    Toast.makeText(context, "BACKGROUND", Toast.LENGTH_SHORT).show();
                }

                execute("EXIT", TiaraParams.getDefaultTiaraParams());
            }

            return;
        }

        ActivityManager.RunningTaskInfo topTask = taskInfos.get(0);
        ComponentName cn = topTask.topActivity;
        String packageName = null;
        if (cn != null) {
            packageName = cn.getPackageName();
        }

        // Compared with the package found at init; if that lookup failed this.packageName is null
        // and the app is always seen as background.
        if (packageName != null && packageName.equals(this.packageName)) {
            log.info("Current task status is foreground.");
            if (this.currentTaskState == TiaraManager.TASK_STATE_BACKGROUND) {
                this.currentTaskState = TiaraManager.TASK_STATE_FOREGROUND;
                log.info("Send tiara LIVE log.");
                execute("LIVE", TiaraParams.getDefaultTiaraParams());
                if (DEBUG_ENABLE) {
                    Toast.makeText(context, "BACKGROUND->FOREGROUND (LIVE LOG)", Toast.LENGTH_SHORT).show();
                }
            }

        } else {
            // EXIT is sent only when leaving foreground, so repeated stops while in background
            // send nothing extra.
            if (this.currentTaskState != TiaraManager.TASK_STATE_BACKGROUND) {
                this.currentTaskState = TiaraManager.TASK_STATE_BACKGROUND;
                log.info("Current task status is background.");
                if (DEBUG_ENABLE) {
                    Toast.makeText(context, "BACKGROUND", Toast.LENGTH_SHORT).show();
                }

                execute("EXIT", TiaraParams.getDefaultTiaraParams());
            }
        }
    }

    /**
     * SystemDialog의 close 이벤트를 받기 위한 리시버
     */
    private void registerSystemDialogReceiver() {
        if (systemDialogReceiver != null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_USER_PRESENT);

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // ACTION_USER_PRESENT is in the filter but has no branch, so it only wakes the
                // receiver. On close-dialogs, EXIT is sent without changing currentTaskState.
                if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    if (currentTaskState != TiaraManager.TASK_STATE_BACKGROUND) {
                        log.info("close system dialogs");
                        // TODO 처리 상황에 따라서는 키를 안날리고, ScreenOn 키만 날려야 할 수도 있음
                        execute("EXIT", TiaraParams.getDefaultTiaraParams());
                    }
                }
            }
        };
        // Registered on the application context and never unregistered; it is registered only
        // once per process.
        context.registerReceiver(receiver, filter);
        systemDialogReceiver = receiver;
    }

    /**
     * 보내는 로그 url에 들어 있는 appName을 반환.
     * 
     * @return 티아라 로그에 사용하는 appName
     */
    public String getAppName() {
        return appName;
    }

    /**
     * 티아라 로그에 오류가 있는 경우, appName을 조정.
     * 
     * @param appName 티아라 로그에 사용할 appName
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * 티아라 다운로드 로그 전송.
     * 
     */
    public void sendDownload() {
        execute("DOWNLOAD", TiaraParams.getDefaultTiaraParams());
    }

    /**
     * 티아라 업데이트 로그 전송.
     * 
     */
    public void sendUpdate() {
        execute("UPDATE", TiaraParams.getDefaultTiaraParams());
    }

    /**
     * 티아라 라이브 로그 전송.
     * 
     */
    public void sendLive() {
        execute("LIVE", TiaraParams.getDefaultTiaraParams());
    }

    /**
     * 티아라 커스텀 로그 전송.
     * 빌트인 로그를 사용할 수 없는 경우, 직접 입력할 수 있는 기능.
     * 
     * @param logType 로그 타입
     * @param params 로그 파라미터
     */
    public void sendCustom(String logType, TiaraParams params) {
        execute(logType, params);
    }

    /**
     * 티아라를 위해 웹에서 요청해 받은 쿠키 정보를 반환 (로그 처리 지원용!).
     * 
     * @return 쿠키 문자열 배열
     */
    public String[] getTiaraCookies() {
        SharedPreferences preference = context.getSharedPreferences("net.daum.android.tiara", Context.MODE_PRIVATE);
        final String key = String.format("%sWebTransferCookies", getAppName());
        String cookieStr = preference.getString(key, "");
        // The regex "\\\\" matches one backslash, so cookies are stored backslash-separated; an
        // empty or missing value gives a one-element array holding "".
        return cookieStr.split("\\\\");
    }

    /**
     * 티아라를 위해 웹에서 요청해 받은 쿠키 정보를 웹에서 사용할 수 있도록 쿠키 매니저에 세팅.
     *
     * @see #getTiaraCookies
     */
    public void setTiaraCookies() {
        String[] cookies = getTiaraCookies();

        if (cookies != null) {
            CookieManager cookieManager = CookieManager.getInstance();
            for (int i = 0; i < cookies.length; i++) {
                Cookie parseCookie = Cookie.parseCookie(cookies[i]);
                if (parseCookie != null && !TextUtils.isEmpty(parseCookie.getDomain())) {
                    String domain = parseCookie.getDomain();
                    if (domain.startsWith(".")) {
                        domain = domain.substring(1);
                    }
                    if (parseCookie.isSecure()) {
                        domain = "https://" + domain;
                    }
                    cookieManager.setCookie(domain, cookies[i]);
                }
            }
        }
    }

    /**
     * 실제 로그를 전송.
     * 
     * @param logType 로그 타입
     * @param params 로그 파라미터
     */
    private void execute(String logType, TiaraParams params) {
        if (null != analysticsEventHandler) {
            // addFirstTrackEvent is used here while trackEvent uses addTrackEvent, keeping
            // lifecycle logs apart from ordinary event tracking; with no handler the log is
            // silently dropped.
            analysticsEventHandler.addFirstTrackEvent(new TiaraEventTrackRunnable(buildTiaraUrl(logType, params)));
        }
    }

    /**
     * 로그를 전송할 Tiara URL 생성.
     * url, param1~param5, version, 추가 파라미터 순서.
     * 
     * @param logType 로그 타입(CUSTOMIZE 로그 지정 가능)
     * @return 생성된 URL
     */
    private String buildTiaraUrl(String logType, TiaraParams params) {
        StringBuilder urlBuilder = new StringBuilder();
        try {
            String url = params.getUrl();
            // An empty service name in params falls back to the appName given at init or via
            // setAppName.
            String serviceName = (TextUtils.isEmpty(params.getServiceName()) ? appName : params.getServiceName());
            urlBuilder.append(String.format("http://track.tiara.daum.net/queen/footsteps?url=%s",
                    URLEncoder.encode(url, "utf-8")));// required!
            urlBuilder.append("&param1=");
            urlBuilder.append(getDeviceId(context));// required!
            urlBuilder.append("&param2=");
            urlBuilder.append(URLEncoder.encode("Android" + "|" + Build.VERSION.RELEASE, "utf-8"));// required!
            urlBuilder.append("&param3=");
            // logType is appended without URL encoding, so custom types must already be URL-safe.
            urlBuilder.append(logType);// required!
            urlBuilder.append("&param4=");
            urlBuilder.append(URLEncoder.encode((serviceName + "|" + versionName), "utf-8"));// required!
            urlBuilder.append("&param5=");
            urlBuilder.append(URLEncoder.encode(Build.MODEL, "utf-8"));// required!
            urlBuilder.append("&version=");
            urlBuilder.append(URLEncoder.encode(MobileLibrary.getInstance().getVersion(), "utf-8"));// required!

            if (parameterMap != null && !parameterMap.isEmpty()) {
                Iterator<String> itr = parameterMap.keySet().iterator();
                while (itr.hasNext()) {
                    String name = itr.next();
                    String value = parameterMap.get(name);
                    urlBuilder.append('&');
                    // Names go in raw; values were already URL-encoded in addParameter, so they
                    // must not be encoded again here.
                    urlBuilder.append(name);
                    urlBuilder.append('=');
                    urlBuilder.append(value);
                }
            }
        } catch (UnsupportedEncodingException e) {
            // utf-8은 현재 android에서 충분히 지원하는 Standard Charset이다.
            log.error("Failed to build url", e);
        } catch (NullPointerException e) {
            log.error("Failed to build url", e);
        }

        return urlBuilder.toString();
    }

    /**
     * 디바이스의 ID를 반환.
     * 
     * @return MO+full_hash<br>
     *         ex)MO57255A0B02574E08917331ECD18C44DA
     */
    public String getDeviceId(Context context) {
        // The ID is looked up in this order: memory cache, then preferences, then derived from the
        // Wi-Fi MAC. Once stored, it stays the same even if the MAC changes.
        if (!TextUtils.isEmpty(savedDeviceId)) {
            return savedDeviceId;
        }

        SharedPreferences preference = context.getSharedPreferences("net.daum.android.tiara", Context.MODE_PRIVATE);
        String deviceId = preference.getString("tiara.param1", null);

        if (!TextUtils.isEmpty(deviceId)) {
            savedDeviceId = deviceId;
            return deviceId;
        }

        try {
            String mac = getMacAddress(context);
            if (TextUtils.isEmpty(mac)) {
                // Without a MAC, "0" is returned and nothing is saved or cached, so the next call
                // tries again.
                return "0";
            }

            String md5Input = String.format("%s%s", mac, "tiara");

            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Uses md5Input.length() as the byte count, which matches getBytes() only for
            // single-byte characters, as a hex MAC is.
            digest.update(md5Input.getBytes(), 0, md5Input.length());
            // Zero-padded uppercase hex of 32 digits with "MO" in front, for 34 characters in all,
            // e.g. MO57255A0B02574E08917331ECD18C44DA.
            deviceId = String.format("%s%032X", "MO", new BigInteger(1, digest.digest()));
        } catch (NoSuchAlgorithmException e) {
            log.error(null, e);
        }

        if (!TextUtils.isEmpty(deviceId)) {
            // 생성한 기기 ID 저장
            SharedPreferences.Editor editor = preference.edit();
            editor.putString("tiara.param1", deviceId);
            editor.commit();
        } else {
            deviceId = "0";
        }

        return deviceId;
    }

    /**
     * 맥 주소를 반환.
     * 
     * @return MAC 주소<br>
     *         ex)00184415E608
     * @see #getDeviceId
     */
    private String getMacAddress(Context context) {
        String macAddress = null;
        try {
            WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInf = wifiMan.getConnectionInfo();
            macAddress = wifiInf == null ? null : wifiInf.getMacAddress();
        } catch (NullPointerException e) {
            log.error(null, e);
        }

        return macAddress;
    }

    /**
     * 실제 전송할 로그 URL에 들어갈 파라미터를 추가.
     * <br/>
     * 중복 키에 대해서는 마지막 추가된 값을 덮어쓰기하여 마지막 추가한 파라미터만 로그에 전송.
     *
     * NOTE : 값의 URL 인코딩은 TiaraManager에서 처리한다.
     * @param name 로그의 파라미터 이름
     * @param value 로그의 파라미터 값
     * @return 추가 성공 여부
     */
    public boolean addParameter(String name, String value) {
        // Empty names or values are rejected rather than stored, so every stored pair produces
        // "&name=value" with a value present.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
            try {
                if (null == parameterMap) {
                    parameterMap = new HashMap<String, String>();
                }
                parameterMap.put(name, URLEncoder.encode(value, "utf-8"));
                return true;

            } catch (UnsupportedOperationException e) {
                log.error("Failed to add Prameter", e);
            } catch (ClassCastException e) {
                log.error("Failed to add Prameter", e);
            } catch (IllegalArgumentException e) {
                log.error("Failed to add Prameter", e);
            } catch (NullPointerException e) {
                log.error("Failed to add Prameter", e);
            } catch (UnsupportedEncodingException e) {
                // UTF-8이 모바일에서 지원 안된다? 있을 수 없는 일이지만 만약의 사태에 대비.
                log.error("Failed to encode url", e);
            }
        } else {
            log.info("The prameter name or value is empty");
        }
        return false;
    }

    /**
     * 로그의 파라미터를 삭제.
     *
     * @param name 로그의 파라미터 이름
     * @return 삭제 성공 여부
     */
    public boolean removeParameter(String name) {
        if (TextUtils.isEmpty(name)) {
            log.info("The prameter name is empty");
            return false;
        }

        if (null == parameterMap) {
            return false;
        }

        // Returns false both for a missing key and when no parameter was ever added.
        if (parameterMap.containsKey(name) == false) {
            return false;
        }

        try {
            parameterMap.remove(name);
            return true;
        } catch (UnsupportedOperationException e) {
            log.error("Failed to remove Prameter", e);
        }

        return false;
    }

    /**
     * 내부 컨택스트를 반환
     * @return app context
     */
    public Context getApplicationContext() {
        return context;
    }

    /**
     * 내부 AppVersionName을 반환
     * @return app version name
     */
    public String getAppVersionName() {
        return versionName;
    }

    /**
     * EvenTrack url을 추가하기 위한 실제 함수
     * @param trackParamsBuilder 트랙 url을 만들기 위한 builder
     */
    public void trackEvent(TiaraEventTrackParamsBuilder trackParamsBuilder) {
        if (null != analysticsEventHandler && trackParamsBuilder != null) {
            try {
                String url = trackParamsBuilder.build();
                analysticsEventHandler.addTrackEvent(new TiaraEventTrackRunnable(url));
            } catch (IllegalArgumentException e) {
                log.error(null, e);
            }
        }
    }

    /**
     * app to app referreer를 처리하기 위한 url
     */
    public void trackAppToAppEvent() {
        if (null != analysticsEventHandler) {
            try {
                // Built with no URL encoding; getAppName() is placed into the url value as it
                // stands.
                String url = "http://tiara.daum.net/tiara.front/front/click/" +
                        String.format("?%s=%s", "referer", "http://dummy.daum.net/mapp/") +
                        String.format("&%s=%s", "url", String.format("t__nil_logo=%s", getAppName()));

                analysticsEventHandler.addTrackEvent(new TiaraEventTrackRunnable(url));
            } catch (Exception e) {
                log.error("tiara app tp app url error", e);
            }
        }
    }

    /**
     * 매체,캠페인 별 다운로드 수를 확인하기 위한 로그
     * referer 값 중 campaign 와 referrer 에 특정 값이 있으면 tiara url 생성해서 전송
     */
    public void trackCompaignEvent(TiaraCampaignTrackParamsBuilder builder) {
        if (null != analysticsEventHandler && builder != null) {
            try {
                String url = builder.build();
                // An empty build result means the referrer had no campaign data, and nothing is
                // queued.
                if (!TiaraParams.isEmptyString(url)) {
                    TiaraEventTrackRunnable eventRunnable = new TiaraEventTrackRunnable(url);
                    eventRunnable.setRuid(builder.getRuid());
                    analysticsEventHandler.addTrackEvent(eventRunnable);
                }
            } catch (IllegalArgumentException e) {
                log.error(null, e);
            }
        }
    }

    /**
     * 매체,캠페인 별 다운로드 수를 확인하기 위한 로그
     * referer 값 중 campaign 와 referrer 에 특정 값이 있으면 tiara url 생성해서 전송
     */
    public void trackCompaignEvent(String referer) {
        if (null != analysticsEventHandler && referer != null) {
            try {
                TiaraCampaignTrackParamsBuilder builder = new TiaraCampaignTrackParamsBuilder();
                builder.resolveRefererParameters(referer);

                String url = builder.build();

                if (!TiaraParams.isEmptyString(url)) {
                    TiaraEventTrackRunnable eventRunnable = new TiaraEventTrackRunnable(url);
                    eventRunnable.setRuid(builder.getRuid());
                    analysticsEventHandler.addTrackEvent(eventRunnable);
                }
            } catch (IllegalArgumentException e) {
                log.error(null, e);
            }
        }
    }

    private void createCookieSyncManagerIfNeeded(Context context) {
        try {
            // getInstance throws IllegalStateException before createInstance has run; any failure
            // falls through to creating the instance.
            CookieSyncManager.getInstance();
        } catch (IllegalStateException e) {
            log.info("CookieSyncManager is not created, so we call createInstance here");
            CookieSyncManager.createInstance(context);
        } catch (Exception e) {
            log.info("CookieSyncManager is not created, so we call createInstance here");
            CookieSyncManager.createInstance(context);
        }
    }
}
