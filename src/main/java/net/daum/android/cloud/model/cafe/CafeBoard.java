/*
 * Models one board of a cafe as read from JSON, with typed fields: flags as booleans, the upload
 * limit as a long, and identifiers and permissions as strings. create builds an instance from a
 * JSONObject through the setters. isAlbumBoard classifies the board by its boardType text.
 */
package net.daum.android.cloud.model.cafe;

import org.json.JSONObject;

public class CafeBoard {
    /*
     * boardType values that mark an image album board
     * */
    private static final String BOARD_TYPE_IMAGE_ALBUM1 = "2";
    private static final String BOARD_TYPE_IMAGE_ALBUM2 = "5";

    private boolean searchOpen;
    private String boardType;
    private boolean hasNewChild;
    /**
     * Filled by optLong, so a missing or non-numeric value becomes 0.
     */
    private long limitUploadSize;
    private boolean guestReply;
    private String fldid;
    private String userid;
    private boolean display;
    private boolean useTexticon;
    private String readPerm;
    private boolean anonymous;
    private String shrtcmtwPerm;
    private String name;

    public boolean isSearchOpen() {
        return searchOpen;
    }

    public void setSearchOpen(boolean searchOpen) {
        this.searchOpen = searchOpen;
    }

    public String getBoardType() {
        return boardType;
    }

    public void setBoardType(String boardType) {
        this.boardType = boardType;
    }

    public boolean isHasNewChild() {
        return hasNewChild;
    }

    public void setHasNewChild(boolean hasNewChild) {
        this.hasNewChild = hasNewChild;
    }

    public long getLimitUploadSize() {
        return limitUploadSize;
    }

    public void setLimitUploadSize(long limitUploadSize) {
        this.limitUploadSize = limitUploadSize;
    }

    public boolean isGuestReply() {
        return guestReply;
    }

    public void setGuestReply(boolean guestReply) {
        this.guestReply = guestReply;
    }

    public String getFldid() {
        return fldid;
    }

    public void setFldid(String fldid) {
        this.fldid = fldid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public boolean isDisplay() {
        return display;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }

    public boolean isUseTexticon() {
        return useTexticon;
    }

    public void setUseTexticon(boolean useTexticon) {
        this.useTexticon = useTexticon;
    }

    public String getReadPerm() {
        return readPerm;
    }

    public void setReadPerm(String readPerm) {
        this.readPerm = readPerm;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public String getShrtcmtwPerm() {
        return shrtcmtwPerm;
    }

    public void setShrtcmtwPerm(String shrtcmtwPerm) {
        this.shrtcmtwPerm = shrtcmtwPerm;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The constants are compared against the field rather than the reverse, so a null boardType
     * just yields false. After create, a missing key leaves an empty string, which is also false.
     * For example, "2" and "5" are album boards and "1" is not.
     */
    public boolean isAlbumBoard() {
        return BOARD_TYPE_IMAGE_ALBUM1.equals(boardType) || BOARD_TYPE_IMAGE_ALBUM2.equals(boardType);
    }

    /**
     * Each opt call tolerates a missing key: booleans default to false, the long to 0 and strings
     * to an empty string. A sparse object therefore still gives a complete board, and nothing here
     * throws JSONException.
     */
    public static CafeBoard create(JSONObject obj) {
        CafeBoard board = new CafeBoard();
        board.setSearchOpen(obj.optBoolean("searchOpen"));
        board.setBoardType(obj.optString("boardType"));
        board.setHasNewChild(obj.optBoolean("hasNewChild"));
        board.setLimitUploadSize(obj.optLong("limitUploadSize"));
        board.setGuestReply(obj.optBoolean("guestReply"));
        board.setFldid(obj.optString("fldid"));
        board.setUserid(obj.optString("userid"));
        board.setDisplay(obj.optBoolean("display"));
        board.setUseTexticon(obj.optBoolean("useTexticon"));
        board.setReadPerm(obj.optString("readPerm"));
        board.setAnonymous(obj.optBoolean("anonymous"));
        board.setShrtcmtwPerm(obj.optString("shrtcmtwPerm"));
        board.setName(obj.optString("name"));
        return board;
    }
}
