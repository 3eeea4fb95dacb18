/*
 * Holds an account's identity and storage quota as strings, built from a JSON response by the
 * static getAccountInfo parsers. The string form parses the text and hands the result to the
 * JSONObject form. That form copies the top-level fields and the nested quota fields. Neither
 * parser sets server, so it stays null unless setServer is called.
 */
package net.daum.android.cloud.model;

import net.daum.android.cloud.dao.exception.InvalidResponseException;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfo{	
    
    private String rootId;
    private String userId;
    private String userName;
    private String server;
    private String quotaUsed;
    private String quotaRecycleBin;
    private String quota;
    private String diskId;
    
    public static AccountInfo getAccountInfo(String jsonStr) throws Exception {
        JSONObject object = null;
        try {
            // Malformed JSON is reported as InvalidResponseException instead of JSONException.
            object = new JSONObject(jsonStr);
        } catch(JSONException e) {
            throw new InvalidResponseException();
        }
        return getAccountInfo(object);
    }
    
    public static AccountInfo getAccountInfo(JSONObject object) {
        AccountInfo info = new AccountInfo();
        // optString yields an empty string for a missing key, so absent fields become "" rather
        // than null.
        info.setRootId(object.optString("rootId"));
        info.setUserId(object.optString("userId"));
        info.setUserName(object.optString("userName"));
        info.setDiskId(object.optString("diskId"));
        
        // optJSONObject yields null when quota_info is absent, and the next line would then throw
        // NullPointerException, so the response must include it.
        JSONObject quota = object.optJSONObject("quota_info");
        info.setQuotaUsed(quota.optString("used"));
        info.setQuotaRecycleBin(quota.optString("recycleBin"));
        info.setQuota(quota.optString("quota"));
        return info;
    }

    public String getRootId() {
        return rootId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getServer() {
        return server;
    }

    public String getQuotaUsed() {
        return quotaUsed;
    }

    public String getQuotaRecycleBin() {
        return quotaRecycleBin;
    }

    public String getQuota() {
        return quota;
    }

    public String getDiskId() {
        return diskId;
    }

    public void setRootId(String rootId) {
        this.rootId = rootId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setQuotaUsed(String quotaUsed) {
        this.quotaUsed = quotaUsed;
    }

    public void setQuotaRecycleBin(String quotaRecycleBin) {
        this.quotaRecycleBin = quotaRecycleBin;
    }

    public void setQuota(String quota) {
        this.quota = quota;
    }

    public void setDiskId(String diskId) {
        this.diskId = diskId;
    }
}
