/*
 * A folder entry from search results, the counterpart of SearchFileModel, with the same date
 * conversion. It has the same three ways in: JSON text, a JSONObject, or a Parcel through CREATOR.
 * Malformed JSON text is reported as InvalidResponseException rather than JSONException.
 */
package net.daum.android.cloud.model;

import android.os.Parcel;
import android.os.Parcelable;

import net.daum.android.cloud.dao.exception.InvalidResponseException;
import net.daum.android.cloud.util.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFolderModel extends FolderModel {

    public static final Parcelable.Creator<SearchFolderModel> CREATOR = new Parcelable.Creator<SearchFolderModel>() {
        @Override
        public SearchFolderModel createFromParcel(Parcel source) {
            return (SearchFolderModel)SearchFolderModel.createModel(source, new SearchFolderModel());
        }

        @Override
        public SearchFolderModel[] newArray(int size) {
            return new SearchFolderModel[size];
        }
    };

    public static FolderModel createModel(String modelStr) throws Exception {
        return createSearchFolderModel(modelStr);
    }

    public static FolderModel createModel(JSONObject jsonObject) {
        return createSearchFolderModel(jsonObject);
    }

    /**
     * The stored text in "yy.MM.dd HH:mm" form goes through DateUtils.convertToDate with the
     * target pattern "yyMMddHHmm". The result gets a leading "20" and trailing "00" seconds,
     * giving a yyyyMMddHHmmss-shaped value.
     */
    @Override
    public String getCreated() {
        return "20" + DateUtils.convertToDate("yy.MM.dd HH:mm", "yyMMddHHmm", created) + "00";
    }

    @Override
    public String getModified() {
        // getModified applies the same conversion to the modified field.
        return "20" + DateUtils.convertToDate("yy.MM.dd HH:mm", "yyMMddHHmm", modified) + "00";
    }

    public static SearchFolderModel createSearchFolderModel(String modelStr) throws Exception {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(modelStr);
        } catch (JSONException e) {
            throw new InvalidResponseException();
        }
        return createSearchFolderModel(jsonObject);
    }

    /**
     * Builds a new SearchFolderModel from an already parsed object, so unlike the String overload
     * it throws no checked exception.
     */
    public static SearchFolderModel createSearchFolderModel(JSONObject jsonObject) {
        SearchFolderModel fileModel = (SearchFolderModel) SearchFolderModel.createModel(jsonObject, new SearchFolderModel());
        return fileModel;
    }
}
