/*
 * A file entry from search results, whose created and modified times are stored in a different
 * text format from other listings. It can be built from JSON text, where a parse failure is raised
 * as InvalidResponseException, or from a JSONObject, or from a Parcel through CREATOR. Each path
 * fills a new SearchFileModel through the shared createModel helpers.
 */
package net.daum.android.cloud.model;

import android.os.Parcel;
import android.os.Parcelable;

import net.daum.android.cloud.dao.exception.InvalidResponseException;
import net.daum.android.cloud.util.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFileModel extends FileModel {

    public static final Parcelable.Creator<SearchFileModel> CREATOR = new Parcelable.Creator<SearchFileModel>() {
        @Override
        public SearchFileModel createFromParcel(Parcel source) {
            return (SearchFileModel)SearchFileModel.createModel(source, new SearchFileModel());
        }

        @Override
        public SearchFileModel[] newArray(int size) {
            return new SearchFileModel[size];
        }
    };

    public static FileModel createModel(String modelStr) throws Exception {
        return createSearchFileModel(modelStr);
    }

    public static FileModel createModel(JSONObject jsonObject) {
        return createSearchFileModel(jsonObject);
    }
    
    /**
     * Passes the stored text and the patterns "yy.MM.dd HH:mm" and "yyMMddHHmm" to
     * DateUtils.convertToDate, then wraps the result in "20" and "00". A ten-digit yyMMddHHmm
     * result thus becomes a fourteen-digit yyyyMMddHHmmss string with a fixed 20xx century and
     * zero seconds.
     */
    @Override
    public String getCreated() {
        return "20" + DateUtils.convertToDate("yy.MM.dd HH:mm", "yyMMddHHmm", created) + "00";
    }

    @Override
    public String getModified() {
        return "20" + DateUtils.convertToDate("yy.MM.dd HH:mm", "yyMMddHHmm", modified) + "00";
    }

    public static SearchFileModel createSearchFileModel(String modelStr) throws Exception {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(modelStr);
        } catch (JSONException e) {
            throw new InvalidResponseException();
        }
        return createSearchFileModel(jsonObject);
    }
    
    public static SearchFileModel createSearchFileModel(JSONObject jsonObject) {
        SearchFileModel fileModel = (SearchFileModel) SearchFileModel.createModel(jsonObject, new SearchFileModel());
        return fileModel;
    }

}
