/*
 * Holds the share settings of one folder: its authority, host and skv values and the list of
 * fellows it is shared with, parsed from the "data" object of a JSON response. The list is created
 * once in the constructor and only ever cleared and refilled, so it is never null, and references
 * obtained from getFellowList see later changes. The lookup methods walk that list in order.
 */
package net.daum.android.cloud.model;

import java.util.ArrayList;
import java.util.Iterator;

import net.daum.android.cloud.dao.exception.InvalidResponseException;
import net.daum.android.cloud.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareFolderModel {
    String skv;
    String authority;
    ArrayList<FellowModel> fellowList;
    String host;

    // 생성자에서 fellowList 생성
    public ShareFolderModel() {
        super();
        fellowList = new ArrayList<FellowModel>();
    }
    
    /**
     * Malformed text becomes InvalidResponseException; a response without "data" yields null
     * rather than an exception.
     */
    public static ShareFolderModel createModel(String modelStr) throws Exception {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(modelStr);
        } catch (JSONException e) {
            throw new InvalidResponseException();
        }
        return createModel(jsonObject);
    }
    
    public static ShareFolderModel createModel(JSONObject jsonObject) {

        ShareFolderModel shareFolderModel = new ShareFolderModel();

        JSONObject result = jsonObject.optJSONObject("data");
        if (result == null) {
            return null;
        }

        shareFolderModel.setAuthority(result.optString("authority"));
        shareFolderModel.setHost(result.optString("host"));
        shareFolderModel.setSkv(result.optString("skv"));

        JSONArray array = result.optJSONArray("fellow");
        if (array != null) {
            for (int index = 0; index < array.length(); index++) {
                // Each array element is cast to JSONObject and handed to FellowModel.createModel,
                // and the results are kept in array order.
                FellowModel fellow = FellowModel.createModel((JSONObject) array.opt(index));
                shareFolderModel.addFellow(fellow);
            }
        }

        return shareFolderModel;
    }

    private void addFellow(FellowModel fellow) {
        fellowList.add(fellow);
    }
    public String getAuthority() {
        return authority;
    }
    public String getHost() {
        return host;
    }
    public String getSkv() {
        return skv;
    }
    /**
     * Returns the live internal list, not a copy, so a caller's edits change this model.
     */
    public ArrayList<FellowModel> getFellowList() {
        return fellowList;
    }

    /**
     * Builds a new list of invitee addresses in fellow order, one per fellow, so its size always
     * matches getFellowList.
     */
    public ArrayList<String> getFellowEmailList() {
        ArrayList<String> shareFellowEmailList = new ArrayList<String>();
        Iterator<FellowModel> iterator = fellowList.iterator();
        while (iterator.hasNext()) {
            FellowModel fellowModel = iterator.next();
            shareFellowEmailList.add(fellowModel.getInviteeMail());
        }       
        return shareFellowEmailList;
    }
    
    /**
     * Returns the first fellow whose fromDaumId StringUtils.isNullStr flags, or null if every
     * fellow has one or the list is empty.
     */
    public FellowModel getHostFellow() {
        Iterator<FellowModel> iterator = fellowList.iterator();
        while (iterator.hasNext()) {
            FellowModel holdFellowModel = iterator.next();
            String fromDaumId = holdFellowModel.getFromDaumId();
            if (StringUtils.isNullStr(fromDaumId)) {
                return holdFellowModel;
            }
        }

        return null;
    }
    

    /**
     * An exact, case-sensitive match on invitee addresses; a null argument gives false.
     */
    public boolean contains(String shareMail) {
        
        if (shareMail == null) {
            return false;
        }
        
        Iterator<FellowModel> iterator = fellowList.iterator();
        while (iterator.hasNext()) {
            FellowModel fellowModel = iterator.next();
            String email = fellowModel.getInviteeMail();
            if (shareMail.equals(email)) {
                return true;
            }
        }      
        
        return false;
    }
    
    public void setAuthority(String authority) {
        this.authority = authority;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setSkv(String skv) {
        this.skv = skv;
    }

    /**
     * Copies the entries into the existing list, so later changes to newList are not seen here.
     * newList must not be null.
     */
    public void setFellowList(ArrayList<FellowModel> newList) {
        this.fellowList.clear();
        this.fellowList.addAll(newList);
    }
    
}
