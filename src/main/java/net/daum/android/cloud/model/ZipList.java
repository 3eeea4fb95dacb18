/*
 * Turns a JSON response into a list of file entries, each split into a directory prefix and a bare
 * name. The public createModel parses the text and throws InvalidResponseException on malformed
 * JSON. It then hands the object to the private overload, which reads the "filelist" array and
 * calls addFile with each element's "filename" value.
 */
package net.daum.android.cloud.model;

import java.util.ArrayList;

import net.daum.android.cloud.dao.exception.InvalidResponseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZipList {

    private ArrayList<File> files = null;

    public ZipList() {
        files = new ArrayList<File>();
    }

    public ArrayList<File> getFiles() {
        return files;
    }

    public static ZipList createModel(String jsonStr) {
        JSONObject obj;
        try {
            obj = new JSONObject(jsonStr);
        } catch (JSONException e) {
            throw new InvalidResponseException();
        }
        return createModel(obj);
    }

    private static ZipList createModel(JSONObject obj) {
        ZipList zipList = new ZipList();

        // A missing or non-array "filelist" is only logged, so the result is an empty list rather
        // than an error.
        JSONArray filelist = null;
        try {
            filelist = obj.getJSONArray("filelist");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (filelist != null) {
            int len = filelist.length();

            for (int i = 0; i < len; i++) {
                // A broken element is logged and skipped while the loop goes on, so it drops only
                // that one file.
                try {
                    String fileName = filelist.getJSONObject(i).getString("filename");
                    zipList.addFile(fileName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return zipList;
        } else {
            return zipList;
        }
    }

    private void addFile(String fullPath) {
        files.add(new File(fullPath));
    }

    /**
     * Inner, non-static class, so each instance belongs to a ZipList; addFile creates it through
     * the enclosing instance.
     */
    public class File {
        private String path;
        private String fileName;

        public File(String fullPath) {
            int lastIndexOfSlash = fullPath.lastIndexOf('/');
            boolean found = (lastIndexOfSlash != -1);

            // Splits after the last slash and keeps the slash in the path: "a/b/c.zip" gives path
            // "a/b/" and name "c.zip", while "c.zip" gives path "" and the whole string as name.
            if (found) {
                this.path = fullPath.substring(0, lastIndexOfSlash + 1);
                this.fileName = fullPath.substring(lastIndexOfSlash + 1);
            } else {
                this.path = "";
                this.fileName = fullPath;
            }
        }

        public String getPath() {
            return this.path;
        }

        public String getFileName() {
            return this.fileName;
        }
    }

}
