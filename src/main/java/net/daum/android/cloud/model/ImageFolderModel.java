/*
 * Album folder built from a server JSON object, adding to FolderModel the cover image id, the id
 * of the folder holding that image, and a dummy flag. writeToParcel appends these three values
 * after the parent fields, and CREATOR reads them back in that same order after
 * MetaModel.createModel restores the rest, so the two must change together.
 */
package net.daum.android.cloud.model;

import android.os.Parcel;
import android.os.Parcelable;

import net.daum.android.cloud.dao.exception.InvalidResponseException;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageFolderModel extends FolderModel implements Cloneable {
    public static final Parcelable.Creator<ImageFolderModel> CREATOR = new Parcelable.Creator<ImageFolderModel>() {
        @Override
        public ImageFolderModel createFromParcel(Parcel source) {

            // Reads follow the write order in writeToParcel: cover id, cover folder id, then the
            // dummy flag stored as an int where any non-zero value means true.
            ImageFolderModel model = (ImageFolderModel) MetaModel.createModel(source, new ImageFolderModel());
            model.setImageId(source.readString());
            model.setImageFolderId(source.readString());
            model.setDummy(source.readInt() != 0);
            return model;
        }

        @Override
        public ImageFolderModel[] newArray(int size) {
            return new ImageFolderModel[size];
        }
    };

    /**
     * 앨범 커버 이미지 id
     */
    private String imageId;

    /**
     * 앨범 커버 이미지가 들어있는 path 정보
     */
    private String imageFolderId;

    /**
     * Not read from JSON; only setDummy or an incoming parcel changes it from false.
     */
    private boolean isDummy = false;

    public static FolderModel createModel(String jsonStr) throws Exception {
        return ImageFolderModel.createImageFolderModel(jsonStr);
    }

    public static FolderModel createModel(JSONObject object) {
        return ImageFolderModel.createImageFolderModel(object);
    }

    public static ImageFolderModel createImageFolderModel(String jsonStr)
            throws Exception {
        JSONObject object;
        try {
            object = new JSONObject(jsonStr);
        } catch (JSONException e) {
            throw new InvalidResponseException();
        }
        return ImageFolderModel.createImageFolderModel(object);
    }

    /**
     * Missing keys give empty strings through optString; "imagefile" fills the cover image id and
     * "imagefolder" the cover folder id.
     */
    public static ImageFolderModel createImageFolderModel(JSONObject object) {
        ImageFolderModel model = new ImageFolderModel();
        model.setName(object.optString("name"));
        model.setId(object.optString("id"));
        model.setShareyn(object.optString("shareyn"));
        model.setParentId(object.optString("pfolderid"));
        model.setCreated(object.optString("created"));
        model.setModified(object.optString("modified"));
        model.setStarflag(object.optString("starflag"));
        model.setBytes(object.optString("bytes"));
        model.setImageId(object.optString("imagefile"));
        model.setImageFolderId(object.optString("imagefolder"));
        return model;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields are written first so CREATOR can restore them with MetaModel.createModel
        // before reading these three values.
        super.writeToParcel(dest, flags);
        dest.writeString(imageId);
        dest.writeString(imageFolderId);
        dest.writeInt(isDummy ? 1 : 0);
    }

    public void setDummy(boolean isDummy) {
        this.isDummy = isDummy;
    }

    public boolean isDummy() {
        return isDummy;
    }

    public String getImageId() {
        return imageId;
    }

    /**
     * 앨범 커버 이미지가 들어있는 path 정보
     */
    public String getImageFolderId() {
        return imageFolderId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    /**
     * 앨범 커버 이미지가 들어있는 path 정보
     */
    public void setImageFolderId(String imageFolderId) {
        this.imageFolderId = imageFolderId;
    }
}
