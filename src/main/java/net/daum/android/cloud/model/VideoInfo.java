/*
 * Reads a video's size and duration strings from the "mediaInfo" object of a JSON response.
 * Malformed text raises InvalidResponseException. A missing "mediaInfo", "size" or "duration" key
 * makes the strict getters throw JSONException, which is printed and turned into a null result.
 */
package net.daum.android.cloud.model;

import net.daum.android.cloud.dao.exception.InvalidResponseException;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoInfo {
    public static final String UNKNOWN_INFO = "(표시할 수 없는 형식)";
    
    private String size;
    private String duration;
    
    public static VideoInfo createModel(String modelStr) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(modelStr);
        } catch (JSONException e) {
            throw new InvalidResponseException();
        }
        return createModel(jsonObject);
    }

    private static VideoInfo createModel(JSONObject jsonObject) {
        try {
            JSONObject mediaInfo = jsonObject.getJSONObject("mediaInfo");
            
            VideoInfo videoInfo = new VideoInfo();
            // getString throws for a missing key, so either both fields are set or no model is
            // returned.
            String size = mediaInfo.getString("size");
            String duration = mediaInfo.getString("duration");
            videoInfo.setSize(size);
            videoInfo.setDuration(duration);
            
            return videoInfo;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    public String getSize() {
        return size;
    }
    public void setSize(String size) {
        this.size = size;
    }
    public String getDuration() {
        return duration;
    }
    public void setDuration(String duration) {
        this.duration = duration;
    }
    
}
