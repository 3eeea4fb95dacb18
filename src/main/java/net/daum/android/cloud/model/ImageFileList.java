/*
 * Wraps one page of a file listing parsed from a JSON object: the "list" array becomes FileModel
 * entries and "totalCnt" becomes the total size. After parsing, callers edit entries in place with
 * remove and replace, which find an entry by id plus directory flag. The paging fields are stored
 * only for callers to read back.
 */
package net.daum.android.cloud.model;

import java.util.ArrayList;

import net.daum.android.cloud.dao.exception.InvalidResponseException;
import net.daum.android.cloud.util.Debug2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 사진(이미지) 파일 정보 wrapper
 */
public class ImageFileList {

    ArrayList<FileModel> files = new ArrayList<FileModel>();
    private int totalSize;
    private String list;
    private int toPage = 1;
    private int pageLength = 100;

    public ImageFileList() {
        super();
    }

    public void setFiles(ArrayList<FileModel> infos) {
        files.clear();
        addAllFiles(infos);
    }

    public void addAllFiles(ArrayList<FileModel> infos) {
        files.addAll(infos);
    }

    public void addFile(FileModel info) {
        files.add(info);
    }

    public ArrayList<FileModel> getFiles() {
        return files;
    }

    public FileModel getFile(int index) {
        return files.get(index);
    }

    public void setToPage(int toPage) {
        this.toPage = toPage;
    }

    public int getToPage() {
        return toPage;
    }

    public void setPageLength(int pageLength) {
        this.pageLength = pageLength;
    }

    public int getPageLength() {
        return pageLength;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public int getTotalSize() {
        return totalSize;
    }

    /**
     * Only the first match is removed, and the method returns at once so the loop never reads past
     * the shrunken list; null does nothing.
     */
    public void remove(MetaModel model) {
        if (model != null) {
            int len = files.size();
            MetaModel item;
            for (int i = 0; i < len; i++) {
                item = files.get(i);
                if (item.getId().equals(model.getId())
                        && item.isDir() == model.isDir()) {
                    files.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * The parameter shadows the field, so size and get here walk the argument while each single
     * replace searches the field. Returns true if any entry was swapped; unmatched files are not
     * added.
     */
    public boolean replace(ArrayList<FileModel> files) {
        boolean rtn = false;
        int len = files.size();
        for (int i = 0; i < len; i++) {
            if (replace(files.get(i))) {
                rtn = true;
            }
        }
        return rtn;
    }

    /**
     * Inserts the new object at the old one's index so list order is kept; null input is logged
     * and returns false.
     */
    public boolean replace(FileModel file) {
        boolean replaced = false;
        if (file != null) {
            int len = files.size();
            MetaModel item;
            for (int i = 0; i < len; i++) {
                item = files.get(i);
                if (item.getId().equals(file.getId())
                        && item.isDir() == file.isDir()) {
                    files.remove(i);
                    files.add(i, file);
                    return true;
                }
            }
        } else {
            Debug2.e("ERROR replace() is NULL");
        }
        return replaced;
    }

    /**
     * Malformed JSON surfaces as InvalidResponseException rather than JSONException.
     */
    public static ImageFileList createModel(String jsonStr) throws Exception {
        JSONObject object;
        try {
            object = new JSONObject(jsonStr);
        } catch (JSONException e) {
            throw new InvalidResponseException();
        }
        return createModel(object);
    }

    public static ImageFileList createModel(JSONObject object) {
        ImageFileList list = new ImageFileList();

        // A missing "list" key leaves the result with no files.
        JSONArray arr = object.optJSONArray("list");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                list.addFile(FileModel.createModel((JSONObject) arr.opt(i)));
            }
        }
        // optString gives an empty string for a missing "totalCnt", and Integer.parseInt then
        // throws NumberFormatException.
        list.setTotalSize(Integer.parseInt(object
                .optString("totalCnt")));
        return list;
    }
}
