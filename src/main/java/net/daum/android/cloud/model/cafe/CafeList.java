package net.daum.android.cloud.model.cafe;

import java.util.ArrayList;

import net.daum.android.cloud.dao.exception.InvalidResponseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's cafes, parsed from {"cafes":[{cafe}, ...]}. getCafeNameList is index-aligned with
 * getList, so a picked name position selects the same cafe.
 */
public class CafeList {

    private ArrayList<Cafe> list = new ArrayList<Cafe>();

    public ArrayList<Cafe> getList() {
        return list;
    }

    public String[] getCafeNameList() {
        String[] names = new String[list.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = list.get(i).getName();
        }
        return names;
    }

    /**
     * Malformed JSON is reported as InvalidResponseException; a missing "cafes" array gives an
     * empty list.
     */
    public static CafeList create(String json) {
        CafeList cafeList = new CafeList();
        try {
            JSONArray cafes = new JSONObject(json).optJSONArray("cafes");
            if (cafes != null) {
                for (int i = 0; i < cafes.length(); i++) {
                    cafeList.list.add(Cafe.create(cafes.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            throw new InvalidResponseException();
        }
        return cafeList;
    }
}
