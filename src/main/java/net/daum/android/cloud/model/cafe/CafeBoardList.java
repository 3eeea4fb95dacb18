package net.daum.android.cloud.model.cafe;

import java.util.ArrayList;

import net.daum.android.cloud.dao.exception.InvalidResponseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The writable boards of one cafe, parsed from {"boards":[{board}, ...]}.
 */
public class CafeBoardList {

    private ArrayList<CafeBoard> list = new ArrayList<CafeBoard>();

    /**
     * The board names, in the order the server sent the boards.
     */
    public String[] getCafeNameList() {
        String[] names = new String[list.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = list.get(i).getName();
        }
        return names;
    }

    /**
     * Malformed JSON is reported as InvalidResponseException; a missing "boards" array gives an
     * empty list.
     */
    public static CafeBoardList create(String json) {
        CafeBoardList boardList = new CafeBoardList();
        try {
            JSONArray boards = new JSONObject(json).optJSONArray("boards");
            if (boards != null) {
                for (int i = 0; i < boards.length(); i++) {
                    boardList.list.add(CafeBoard.create(boards.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            throw new InvalidResponseException();
        }
        return boardList;
    }
}
