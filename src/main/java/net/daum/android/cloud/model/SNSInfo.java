/*
 * Builds a map from service name to the user's nickname out of a JSON array of linked-account
 * results. The public factory turns a parse failure into InvalidResponseException. The private one
 * walks the array and keeps only entries whose status is 200 and that carry an "access_token"
 * object.
 */
package net.daum.android.cloud.model;

import java.util.HashMap;

import net.daum.android.cloud.dao.exception.InvalidResponseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SNSInfo {
    public final static String FACEBOOK = "facebook";
    public final static String TWITTER = "twitter";
    public final static String YOZM = "yozm";
    
    /**
     * Keyed by the "service_name" value; a later entry for the same service replaces an earlier
     * one.
     */
    private HashMap<String, String> accountInfo = new HashMap<String, String>();
    
    public static SNSInfo createSNSInfo(String jsonStr) throws Exception {
        JSONArray jsonObject;
        try {
            jsonObject = new JSONArray(jsonStr);
        } catch (JSONException e) {
            throw new InvalidResponseException();
        }
        return createSNSInfo(jsonObject);
    }

    private static SNSInfo createSNSInfo(JSONArray jsonObject) {
        SNSInfo snsInfo = new SNSInfo();
        
        int len = jsonObject.length();
        for (int i = 0; i < len; i++) {
            JSONObject obj = jsonObject.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            
            // optInt gives 0 when status is missing, so such entries are skipped as well.
            int statusCode = obj.optInt("status");
            if (statusCode != 200) {
                continue;
            }
            
            JSONObject accessTokenJsonObj = obj.optJSONObject("access_token");
            if (accessTokenJsonObj == null) {
                continue;
            }
            
            String nickname = accessTokenJsonObj.optString("user_nick_name");
            String servicename = accessTokenJsonObj.optString("service_name");
            snsInfo.add(servicename, nickname);
        }
        
        return snsInfo;
    }

    private void add(String servicename, String nickname) {
        accountInfo.put(servicename, nickname);
    }
    
    /**
     * Returns null for a service that had no successful entry.
     */
    public String getSNSAccount(String service) {
        return accountInfo.get(service);
    }
}
