/*
 * Turns a search response into a DirectoryInfo listing. Each element of data.list becomes a
 * SearchFolderModel or a SearchFileModel and is added in response order, and data.totalCnt becomes
 * the total size.
 */
package net.daum.android.cloud.model;

import net.daum.android.cloud.dao.exception.InvalidResponseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchModel extends DirectoryInfo {

    public static DirectoryInfo createModel(String modelStr) throws Exception {
        return createSearchModel(modelStr);
    }

    public static DirectoryInfo createModel(JSONObject jsonObject) {
        return createSearchModel(jsonObject);
    }

    public static SearchModel createSearchModel(String modelStr) throws Exception {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(modelStr);
        } catch (JSONException e) {
            throw new InvalidResponseException();
        }
        return createSearchModel(jsonObject);
    }

    public static SearchModel createSearchModel(JSONObject jsonObject) {
        SearchModel dirInfo = new SearchModel();

        // Expects a "data" object and a numeric "totalCnt" string; without them the calls below
        // throw.
        JSONObject data = jsonObject.optJSONObject("data");
        JSONArray jsonArray = data.optJSONArray("list");

        if (jsonArray != null) {
            for (int index = 0; index < jsonArray.length(); index++) {
                // optString renders a boolean true as "true", so both a JSON boolean and the
                // string "true" select the folder model. Anything else, including a missing key,
                // counts as a file.
                if(((JSONObject) jsonArray.opt(index)).optString("isDir").equals("true")) {
                    dirInfo.addFile(SearchFolderModel.createSearchFolderModel((JSONObject) jsonArray.opt(index)));
                } else {
                    dirInfo.addFile(SearchFileModel.createSearchFileModel((JSONObject) jsonArray.opt(index)));
                }
            }
        }
        dirInfo.setTotalSize(Integer.parseInt(data.optString("totalCnt")));

        return dirInfo;
    }
}
