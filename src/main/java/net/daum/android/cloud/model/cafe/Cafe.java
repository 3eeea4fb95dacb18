/*
 * Holds one cafe record read from JSON, with every attribute kept as the raw string text of its
 * key. Flags such as isFavorite and isAdmin are included as text, so callers compare strings
 * rather than booleans. create fills the fields from a JSONObject, and the board list is attached
 * separately through setBoardList.
 */
package net.daum.android.cloud.model.cafe;

import org.json.JSONObject;

public class Cafe {

    private String grpCode;
    private String node;
    private String _new;
    private String svcCode;
    private String grpid;
    private String isFavorite;
    private String name;
    private String isAdmin;
    private String notice;
    private String _public;
    /**
     * Starts as an empty list, so getBoardList returns null only after setBoardList is given null;
     * create leaves this field untouched.
     */
    private CafeBoardList boardList = new CafeBoardList();

    public String getGrpCode() {
        return grpCode;
    }

    public void setGrpCode(String grpCode) {
        this.grpCode = grpCode;
    }

    public String getNode() {
        return node;
    }

    public void setNode(String node) {
        this.node = node;
    }

    public String get_new() {
        return _new;
    }

    public void set_new(String _new) {
        this._new = _new;
    }

    public String getSvcCode() {
        return svcCode;
    }

    public void setSvcCode(String svcCode) {
        this.svcCode = svcCode;
    }

    public String getGrpid() {
        return grpid;
    }

    public void setGrpid(String grpid) {
        this.grpid = grpid;
    }

    public String getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(String isFavorite) {
        this.isFavorite = isFavorite;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(String isAdmin) {
        this.isAdmin = isAdmin;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String get_public() {
        return _public;
    }

    public void set_public(String _public) {
        this._public = _public;
    }

    /**
     * optString turns a missing key into an empty string, so every field comes out non-null and no
     * key is required. The underscored keys "_new" and "_public" are read under exactly those
     * names.
     */
    public static Cafe create(JSONObject obj) {
        Cafe cafe = new Cafe();
        cafe.setGrpCode(obj.optString("grpCode"));
        cafe.setNode(obj.optString("node"));
        cafe.set_new(obj.optString("_new"));
        cafe.setSvcCode(obj.optString("svcCode"));
        cafe.setGrpid(obj.optString("grpid"));
        cafe.setIsFavorite(obj.optString("isFavorite"));
        cafe.setName(obj.optString("name"));
        cafe.setIsAdmin(obj.optString("isAdmin"));
        cafe.setNotice(obj.optString("notice"));
        cafe.set_public(obj.optString("_public"));
        return cafe;
    }

    public void setBoardList(CafeBoardList boardList) {
        this.boardList = boardList;
    }

    public CafeBoardList getBoardList() {
        return boardList;
    }

}
