/*
 * Parses a JSON response string into track tags taken from its nested "musicInfo" object. The
 * public createModel parses the text and hands the object to the private one, which copies each
 * tag and formats the duration. Malformed JSON or a missing "musicInfo" object gives null, so
 * callers must check for null.
 */
package net.daum.android.cloud.model;

import net.daum.android.cloud.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicInfo {

    private String duration;
    private String title;
    private String artist;
    private String album;
    private String albumArtist;
    private String trackNo;
    private String diskNo;
    private String year;
    
    /**
     * Catches JSONException and prints it rather than throwing, unlike the parsers here that raise
     * InvalidResponseException.
     */
    public static MusicInfo createModel(String modelStr) {
        try {
            JSONObject jsonObject = new JSONObject(modelStr);
            return createModel(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    private static MusicInfo createModel(JSONObject jsonObject) {
        // opt returns null when the key is absent, and the check below turns that into a null
        // result.
        JSONObject musicJson = (JSONObject) jsonObject.opt("musicInfo");
        if (musicJson == null) {
            return null;
        }
        
        MusicInfo musicInfo = new MusicInfo();
        musicInfo.setAlbum(musicJson.optString("album"));
        // The album artist comes from the "performer" key and the disc number from "discnumber".
        // Below, the track number comes from "tracknumber" and the year from "date".
        musicInfo.setAlbumArtist(musicJson.optString("performer"));
        musicInfo.setArtist(musicJson.optString("artist"));
        musicInfo.setDiskNo(musicJson.optString("discnumber"));
        // A missing "duration" gives "", and Float.valueOf("") throws NumberFormatException, which
        // is caught here and leaves the duration unset.
        String secodStr = musicJson.optString("duration");
        try {
            // A value such as "245.5" parses to a float that StringUtils.getDurationFromSeconds
            // formats; a non-numeric value leaves duration null.
            float seconds = Float.valueOf(secodStr);
            String duration = StringUtils.getDurationFromSeconds(seconds);
            musicInfo.setDuration(duration);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        musicInfo.setTitle(musicJson.optString("title"));
        musicInfo.setTrackNo(musicJson.optString("tracknumber"));
        musicInfo.setYear(musicJson.optString("date"));

        return musicInfo;
    }

    public String getDuration() {
        return duration;
    }
    public void setDuration(String duration) {
        this.duration = duration;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getArtist() {
        return artist;
    }
    public void setArtist(String artist) {
        this.artist = artist;
    }
    public String getAlbum() {
        return album;
    }
    public void setAlbum(String album) {
        this.album = album;
    }
    public String getAlbumArtist() {
        return albumArtist;
    }
    public void setAlbumArtist(String albumArtist) {
        this.albumArtist = albumArtist;
    }
    public String getTrackNo() {
        return trackNo;
    }
    public void setTrackNo(String trackNo) {
        this.trackNo = trackNo;
    }
    public String getDiskNo() {
        return diskNo;
    }
    public void setDiskNo(String diskNo) {
        this.diskNo = diskNo;
    }
    public String getYear() {
        return year;
    }
    public void setYear(String year) {
        this.year = year;
    }
}
