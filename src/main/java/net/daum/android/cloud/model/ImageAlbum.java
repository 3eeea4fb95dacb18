/*
 * Holds one album listing: the folder being shown, its subfolders and its image files, with
 * folders and files kept in two separate lists. createModel parses a JSON array from the server,
 * sorts entries of type "D" into folders and the rest into files, and tags every entry with the
 * given parent id. Callers read the combined list through getList and update entries in place
 * through the remove and replace methods, which match by id plus directory flag. The paging fields
 * are only stored for callers to read back.
 */
package net.daum.android.cloud.model;

import java.util.ArrayList;

import net.daum.android.cloud.dao.exception.InvalidResponseException;
import net.daum.android.cloud.util.Debug2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 앨범 정보 wrapper
 */
public class ImageAlbum {

    /**
     * Returned live by getImageFiles, so changes made through that reference change the album
     * itself.
     */
    ArrayList<ImageFileModel> imageFiles = new ArrayList<ImageFileModel>();

    ArrayList<ImageFolderModel> imageFolders = new ArrayList<ImageFolderModel>();

    /**
     * 현재 위치한 폴더(앨범)
     */
    ImageFolderModel dir = new ImageFolderModel();

    private int totalSize;

    /**
     * Paging starts at page 1 with 100 entries per page; only the getters read these values.
     */
    private int toPage = 1;

    private int pageLength = 100;

    public ImageAlbum() {
    }

    public ImageAlbum(String folderid) {
        this();
        dir.setId(folderid);
    }

    /**
     * Objects of any other type, including null, are ignored without error.
     */
    public void add(Object item) {
        if (item instanceof ImageFileModel) {
            imageFiles.add((ImageFileModel)item);
        } else if (item instanceof ImageFolderModel) {
            imageFolders.add((ImageFolderModel)item);
        }
    }

    public void setImageFiles(ArrayList<ImageFileModel> lists) {
        imageFiles.clear();
        imageFiles.addAll(lists);
    }

    public void addAllImageFiles(ArrayList<ImageFileModel> lists) {
        imageFiles.addAll(lists);
    }

    public void addImageFile(ImageFileModel item) {
        imageFiles.add(item);
    }

    public ArrayList<ImageFileModel> getImageFiles() {
        return imageFiles;
    }

    public ImageFileModel getImageFile(int index) {
        return imageFiles.get(index);
    }

    public void setImageFolders(ArrayList<ImageFolderModel> lists) {
        imageFolders.clear();
        imageFolders.addAll(lists);
    }

    public void addAllImageFolders(ArrayList<ImageFolderModel> lists) {
        imageFolders.addAll(lists);
    }

    public void addImageFolder(ImageFolderModel item) {
        imageFolders.add(item);
    }

    public ArrayList<ImageFolderModel> getImageFolders() {
        return imageFolders;
    }

    public ImageFolderModel getImageFolders(int index) {
        return imageFolders.get(index);
    }

    /**
     * Builds a new list on each call with folders before files; the elements are the same objects
     * the album holds.
     */
    public ArrayList<MetaModel> getList() {
        ArrayList<MetaModel> list = new ArrayList<MetaModel>();
        list.addAll(imageFolders);
        list.addAll(imageFiles);
        return list;
    }

    public ImageFolderModel getCurrentFolder() {
        return dir;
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
     * Removes only the first file whose id and directory flag both match, and returns at once so
     * the loop never reads past the shortened list; a null model does nothing.
     */
    public void removeImageFile(MetaModel model) {
        if (model != null) {
            int len = imageFiles.size();
            MetaModel item;
            for (int i = 0; i < len; i++) {
                item = imageFiles.get(i);
                if (item.getId().equals(model.getId())
                        && item.isDir() == model.isDir()) {
                    imageFiles.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * Returns true if at least one given file replaced an existing entry; files with no match are
     * not added.
     */
    public boolean replaceImageFiles(ArrayList<ImageFileModel> files) {
        boolean rtn = false;
        int len = files.size();
        for (int i = 0; i < len; i++) {
            if (replaceImageFile(files.get(i))) {
                rtn = true;
            }
        }
        return rtn;
    }

    /**
     * Puts the new object at the old one's index so order is kept: replacing the entry at index 2
     * leaves the new file at index 2. Null input is logged and yields false.
     */
    public boolean replaceImageFile(ImageFileModel file) {
        boolean replaced = false;
        if (file != null) {
            int len = imageFiles.size();
            MetaModel item;
            for (int i = 0; i < len; i++) {
                item = imageFiles.get(i);
                if (item.getId().equals(file.getId())
                        && item.isDir() == file.isDir()) {
                    imageFiles.remove(i);
                    imageFiles.add(i, file);
                    return true;
                }
            }
        } else {
            Debug2.e("ERROR replace() is NULL");
        }
        return replaced;
    }

    /**
     * A JSONException is rethrown as InvalidResponseException, so callers handle one error type
     * for a malformed response.
     */
    public static ImageAlbum createModel(String jsonStr, String parentID) throws Exception {
        JSONArray array;
        try {
            array = new JSONArray(jsonStr);
        } catch (JSONException e) {
            throw new InvalidResponseException();
        }

        return createModel(array, parentID);
    }

    /**
     * Each element is cast to JSONObject, so each must be an object. A "type" of "D" makes a
     * folder; any other value, or none, makes a file. The parentID set here overrides the
     * pfolderid read from the entry, and a null array yields an empty album.
     */
    public static ImageAlbum createModel(JSONArray arr, String parentID) {
        ImageAlbum list = new ImageAlbum();
        list.getCurrentFolder().setId(parentID);
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                if ("D".equals(((JSONObject)arr.opt(i)).optString("type"))) {
                    ImageFolderModel item = ImageFolderModel.createImageFolderModel((JSONObject)arr.opt(i));
                    item.setParentId(parentID);
                    list.addImageFolder(item);
                } else {
                    ImageFileModel item = ImageFileModel.createImageFileModel((JSONObject)arr.opt(i));
                    item.setParentId(parentID);
                    list.addImageFile(item);
                }
            }
        }
        return list;
    }

    public void setCurrentFolder(ImageFolderModel folder) {
        dir = folder;
    }
}
