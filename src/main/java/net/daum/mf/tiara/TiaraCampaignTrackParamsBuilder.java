/*
 * Builds the click-tracking URL for an app install campaign. Callers fill te2, te3, param and ruid
 * through chained setters or parse them all from an install referrer with
 * resolveRefererParameters, then call build. build needs TiaraManager event tracking to be
 * initialized and returns an empty string when it is not, when required values are missing, or
 * when anything fails. The rest of the query comes from TiaraManager's app name, version and
 * device id, the OS version and the device model.
 */
package net.daum.mf.tiara;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.daum.mf.MobileLibrary;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 앱 설치 캠페인 트래킹 로그 URL을 생성하는 클래스
 */
public class TiaraCampaignTrackParamsBuilder {
    private static final String TIARA_COMPAIGN_URL = "http://click.tiara.daum.net/queen/touch";
    private static final Log log = LogFactory.getLog(TiaraCampaignTrackParamsBuilder.class);

    /**
     * te1 and te4 start with defaults, but resolveRefererParameters overwrites them, possibly with
     * null; build restores te4 when it is empty but not te1.
     */
    private String te1 = "campaign";
    private String te2;
    private String te3;
    private String te4 = "install";
    private String param;
    private String ruid;
    private String appName;
    
    /**
     * Returns the fixed literal rather than the te1 field, so a te1 parsed from a referer is not
     * visible here even though build sends it.
     */
    public String getTe1() {
        return "campaign";
    }


    public String getTe2() {
        return te2;
    }

    public TiaraCampaignTrackParamsBuilder setTe2(String te2) {
        this.te2 = te2;
        return this;
    }

    public String getTe3() {
        return te3;
    }

    public TiaraCampaignTrackParamsBuilder setTe3(String te3) {
        this.te3 = te3;
        return this;
    }

    public String getParam() {
        return param;
    }

    public TiaraCampaignTrackParamsBuilder setParam(String param) {
        this.param = param;
        return this;
    }

    public String getRuid() {
        return ruid;
    }

    public TiaraCampaignTrackParamsBuilder setRuid(String ruid) {
        this.ruid = ruid;
        return this;
    }
    
    public String getAppName() {
        return appName;
    }

    /**
     * Unlike the other setters this returns nothing, so it cannot be chained.
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void resolveRefererParameters(String referer) {
        if (!TiaraParams.isEmptyString(referer)) {
            try {
                Uri uriData = Uri.parse(referer.startsWith("http://") ? referer : "http://www.daum.net/?" + referer);
                te1 = uriData.getQueryParameter("te1");
                te2 = uriData.getQueryParameter("te2");
                te3 = uriData.getQueryParameter("te3");
                te4 = uriData.getQueryParameter("te4");

                param = uriData.getQueryParameter("param");
                ruid = uriData.getQueryParameter("ruid");
            } catch (UnsupportedOperationException e) {
                log.error(null, e);
            } catch (NullPointerException e) {
                log.error(null, e);
            }

        }
    }

    /**
     * 캠페인 트래킹 전송에 사용하는 url을 생성한다
     */
    public String build() {
        String result = "";
        TiaraManager mgr = TiaraManager.getInstance();
        // Without initialization nothing is built and the empty result is returned after a
        // warning.
        if (!mgr.isInitEventTrack()) {
            log.warn("You must call initializeEventTrack method before using event tracking library");
        } else {
            try {
                // te1, te2 and te3 must each have a trimmed length of at least two, otherwise the
                // result stays empty.
                if (!isEmptyRequiredParameter()) {
                    Context context = mgr.getApplicationContext();
                    StringBuilder builder = new StringBuilder(TIARA_COMPAIGN_URL);
                    
                    // url
                    if (TiaraParams.isEmptyString(appName)) {
                        appName = mgr.getAppName().toLowerCase();
                    }
                    builder.append("?url=").append(URLEncoder.encode(String.format("http://%s.m.app/", appName), "utf-8"));
                    
                    // te
                    builder.append("&te1=").append(URLEncoder.encode(te1, "utf-8"));
                    builder.append("&te2=").append(URLEncoder.encode(te2, "utf-8"));
                    builder.append("&te3=").append(URLEncoder.encode(te3, "utf-8"));
                    // te4 may have been set to null by the referer parse, so the default is
                    // restored here and kept in the field.
                    if (TiaraParams.isEmptyString(te4)) {
                        te4 = "install";
                    }
                    builder.append("&te4=").append(URLEncoder.encode(te4, "utf-8"));

                    // ruid is sent under the te5 key and only when present.
                    if (!TiaraParams.isEmptyString(ruid)) {
                        builder.append("&te5=").append(URLEncoder.encode(ruid, "utf-8"));
                    }

                    if (!TiaraParams.isEmptyString(param)) {
                        // param is wrapped in a one-key JSON object, so abc becomes
                        // {"param":"abc"} before URL encoding.
                        JSONObject json = new JSONObject();
                        json.put("param", param);
                        builder.append("&param_ex=").append(URLEncoder.encode(json.toString(), "utf-8"));
                    }

                    // param1 : deviceId
                    builder.append("&param1=").append(mgr.getDeviceId(context));

                    // param2 : OS, OS version
                    builder.append("&param2=").append(URLEncoder.encode("Android|" + Build.VERSION.RELEASE, "utf-8"));

                    // param3 : event
                    builder.append("&param3=").append("EVENT");

                    // param4 : App name, app version
                    builder.append("&param4=").append(
                            URLEncoder.encode(mgr.getAppName() + "|" + mgr.getAppVersionName(), "utf-8"));

                    // param5 : device model
                    builder.append("&param5=").append(URLEncoder.encode(Build.MODEL, "utf-8"));

                    // version
                    builder.append("&version=").append(
                            URLEncoder.encode(MobileLibrary.getInstance().getVersion(), "utf-8"));

                    result = builder.toString();
                }
            } catch (UnsupportedEncodingException e) {
                log.error("Failed to build campaign tiara url", e);
            } catch (JSONException e) {
                log.error(null, e);
            } catch (NullPointerException e) {
                log.error("Failed to build campaign tiara url", e);
            } catch (Exception e) {
                log.error("Failed to build campaign tiara url", e);
            }
        }
        return result;
    }

    private boolean isEmptyRequiredParameter() {
        return TextUtils.isEmpty(te1) || TextUtils.getTrimmedLength(te1) < 2 || TextUtils.isEmpty(te2)
                || TextUtils.getTrimmedLength(te2) < 2 || TextUtils.isEmpty(te3) || TextUtils.getTrimmedLength(te3) < 2;
    }
}
