/*
 * Image variant of FileModel, built from a server JSON object or restored from a Parcel, whose
 * icon lookup passes the entry's icon and extension to ImageUtils.
 */
package net.daum.android.cloud.model;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import net.daum.android.cloud.dao.exception.InvalidResponseException;
import net.daum.android.cloud.util.ImageUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageFileModel extends FileModel {

    /**
     * Restores by handing a fresh ImageFileModel to MetaModel.createModel and casting the result
     * back; this class reads no parcel fields of its own.
     */
    public static final Parcelable.Creator<ImageFileModel> CREATOR = new Parcelable.Creator<ImageFileModel>() {
        @Override
        public ImageFileModel createFromParcel(Parcel source) {

            return (ImageFileModel) MetaModel.createModel(source, new ImageFileModel());
        }

        @Override
        public ImageFileModel[] newArray(int size) {
            return new ImageFileModel[size];
        }
    };

    /**
     * Both createModel overloads delegate to createImageFileModel and return the result typed as
     * FileModel.
     */
    public static FileModel createModel(String jsonStr) throws Exception {
        return ImageFileModel.createImageFileModel(jsonStr);
    }

    public static FileModel createModel(JSONObject object) {
        return ImageFileModel.createImageFileModel(object);
    }

    @Override
    public int getIconDrawableId(Resources resource) {
        return ImageUtils.getIconResource(this.icon, this.extension, resource);
    }

    /**
     * Wraps a JSONException from parsing in InvalidResponseException.
     */
    public static ImageFileModel createImageFileModel(String jsonStr) throws Exception {
        JSONObject object;
        try {
            object = new JSONObject(jsonStr);
        } catch (JSONException e) {
            throw new InvalidResponseException();
        }
        return ImageFileModel.createImageFileModel(object);
    }

    /**
     * Every field is read with optString, so a missing key gives an empty string instead of an
     * exception; icon and extension are assigned straight to the inherited fields.
     */
    public static ImageFileModel createImageFileModel(JSONObject object) {
        ImageFileModel model = new ImageFileModel();
        model.setName(object.optString("name"));
        model.setId(object.optString("id"));
        model.setShareyn(object.optString("shareyn"));
        model.setParentId(object.optString("pfolderid"));
        model.setCreated(object.optString("created"));
        model.setModified(object.optString("modified"));
        model.setStarflag(object.optString("starflag"));
        model.setBytes(object.optString("bytes"));
        model.icon = object.optString("icon");
        model.extension = object.optString("extension");
        return model;
    }
}
