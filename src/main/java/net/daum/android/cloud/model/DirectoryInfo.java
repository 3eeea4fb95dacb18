/*
 * Models a directory listing: the folder's own metadata, the loaded entries, the server's total
 * entry count, and the paging, search and sort settings. Its createModel methods build a listing
 * from a JSON response or copy another listing. replace and remove edit the loaded entries in
 * place, matching each entry by id and by whether it is a folder.
 */
package net.daum.android.cloud.model;

import java.util.ArrayList;

import net.daum.android.cloud.dao.exception.InvalidResponseException;
import net.daum.android.cloud.util.Debug2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectoryInfo {
    /**
     * getFiles hands out this list itself, so callers that change it change this listing.
     */
    ArrayList<MetaModel> files = new ArrayList<MetaModel>();
    FolderModel dir = new FolderModel();
    private int totalSize;
    /**
     * Pages count from 1; AttachFromCloudListView raises this before a load-more request and
     * lowers it again if the request fails.
     */
    private int toPage = 1; // start from 1
    private int pageLength = 100;
    private String searchValue;
    private String sortKey = "modified";
    private int sortOrder = 0;
    
    public void setMetaInfo(FolderModel info) {
        dir = info;
    }
    
    /**
     * Because the list is cleared first, passing this object's own list empties it: the clear also
     * empties the argument.
     */
    public void setFiles(ArrayList<MetaModel> infos) {
        files.clear();
        addAllFiles(infos);
    }
    
    public void addAllFiles(ArrayList<MetaModel> infos) {
        files.addAll(infos);
    }
    
    public void addFile(MetaModel info) {
        files.add(info);
    }
    
    public FolderModel getMetaInfo() {
        return dir;
    }
    
    public ArrayList<MetaModel> getFiles() {
        return files;
    }
    
    public MetaModel getFile(int index) {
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
    
    public void setSearchValue(String searchValue) {
        this.searchValue = searchValue;
    }
    
    public String getSearchValue() {
        return searchValue;
    }
    
    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }
    
    public int getTotalSize() {
        return totalSize;
    }
    
    public void setSort(String sortKey) {
        this.sortKey = sortKey;
    }
    
    public String getSort() {
        return sortKey;
    }
    
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
    
    public int getSortOrder() {
        return sortOrder;
    }
    
    public void toggleSortOrder() {
        // XOR with 1 flips 0 to 1 and 1 to 0; for any other value only the lowest bit flips.
        sortOrder = sortOrder ^ 1;
    }
    
    public boolean replace(ArrayList<MetaModel> lists) {
        boolean rtn = false;
        int len = lists.size();
        for(int i=0; i<len; i++) {
            // Every entry is tried, so the result is true if at least one matched, not just the
            // last.
            if(replace(lists.get(i)))
                rtn = true;
        }
        return rtn;
    }
    
    public boolean replace(MetaModel target) {
        if(target != null) {
            int len = files.size();
            for(int i=0; i<len; i++) {
                MetaModel item = files.get(i);
                // Only the first match is swapped in, at the same index, so the list order is
                // kept.
                if(item.getId().equals(target.getId()) && item.isDir() == target.isDir()) {
                    files.remove(i);
                    files.add(i, target);
                    return true;
                }
            }
        } else {
            Debug2.e("ERROR replace() is NULL");
        }
        return false;
    }
    
    public void remove(MetaModel model) {
        // Removes only the first entry that matches by id and folder flag; a null model or no
        // match changes nothing.
        if(model != null) {
            int len = files.size();
            for(int i=0; i<len; i++) {
                MetaModel item = files.get(i);
                if(item.getId().equals(model.getId()) && item.isDir() == model.isDir()) {
                    files.remove(i);
                    break;
                }
            }
        }
    }
    
    public static DirectoryInfo createModel(DirectoryInfo info) {
        DirectoryInfo dirInfo = new DirectoryInfo();
        // setFiles copies the entries into the new object's own list, so the copy's list can
        // change on its own while the entries and folder metadata stay shared.
        dirInfo.setFiles(info.getFiles());
        dirInfo.setMetaInfo(info.getMetaInfo());
        dirInfo.setPageLength(info.getPageLength());
        dirInfo.setSearchValue(info.getSearchValue());
        dirInfo.setSort(info.getSort());
        dirInfo.setSortOrder(info.getSortOrder());
        dirInfo.setToPage(info.getToPage());
        dirInfo.setTotalSize(info.getTotalSize());
        return dirInfo;
    }
    
    public static DirectoryInfo createModel(JSONObject object) {
        DirectoryInfo dirInfo = new DirectoryInfo();
        dirInfo.setMetaInfo(FolderModel.createModel(object));
        
        JSONArray arr = object.optJSONArray("contents");
        if(arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                // Each array element must be a JSON object; an isDir value equal to the string
                // "true" makes a FolderModel, and any other value makes a FileModel.
                if(((JSONObject)arr.opt(i)).optString("isDir").equals("true")) {
                    dirInfo.addFile(FolderModel.createModel((JSONObject)arr.opt(i)));
                } else {
                    dirInfo.addFile(FileModel.createModel((JSONObject)arr.opt(i)));
                }
            }
        }
        
        // A missing countContents gives an empty string, which Integer.parseInt rejects with
        // NumberFormatException.
        dirInfo.setTotalSize(Integer.parseInt(object.optString("countContents")));
        return dirInfo;
    }
    
    public static DirectoryInfo createModel(String jsonStr) throws Exception {
        JSONObject object = null;
        try {
            object = new JSONObject(jsonStr);
        } catch(JSONException e) {
            throw new InvalidResponseException();
        }
        return createModel(object);
    }
}
