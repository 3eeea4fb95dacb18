/*
 * Holds the metadata of one file or folder entry: image details, share and star flags, and node
 * identity, kept as strings and booleans. Data comes in through createModel(JSONObject,
 * MetaModel), which copies each key into a caller-supplied instance and returns it. It also comes
 * in through createModel(Parcel, MetaModel), which reads back what writeToParcel wrote. The Parcel
 * reader and writer must keep the same field order, so a new field has to be added to both at the
 * same position. Derived checks such as isStarred, isDocumentFile and isRootShare test the raw
 * flag strings directly.
 */
package net.daum.android.cloud.model;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import net.daum.android.cloud.application.DaumCloudApplication;
import net.daum.android.cloud.util.StringUtils;

import org.json.JSONObject;

/**
 * A concrete subclass must implement getIconDrawableId. The fields are package-private, so classes
 * in this package can read them directly, as the search models do with created and modified.
 */
public abstract class MetaModel implements Parcelable {
    String resolution;  // 이미지 해상도
    String rotation;    // 이미지 회전값
    String longitude;  // 이미지-경도
    String latitude;  // 이미지-위도
    String taken;   // 이미지-촬영시각

    /**
     * Filled from the JSON key "cc" and carried as the last int in the Parcel.
     */
    private boolean cc;

    String fromService; // 원본서비스
    String fromDevice; // 원본디바이스

    String name; // 노드명
    /**
     * The size stays as the raw string; setBytes stores null in place of any value that
     * StringUtils.isNullStr flags.
     */
    String bytes;
    String id; // 고유식별자
    String path; // 노드경로

    String source; // 원본정보

    String status;
    String icon; // 미리보기용아이콘

    String parentId; // 부모 아이디
    String shareyn; // 공유정보. T / F
    String starflag; // Y / N

    String shareid;
    String extension;
    String hash;
    String mimetype;
    String shareRootYn;
    String created;
    String modified;
    String revision;
    String shareDaumid;
    /**
     * Kept as text; nothing in this class converts it to a number.
     */
    String countContents;
    /**
     * hasDir and isDir come from separate JSON keys; isImageFile and isDocumentFile test only
     * isDir.
     */
    boolean hasDir;
    boolean isDir;
    boolean isFlag;
    boolean isShared;
    boolean isDisable;

    public String getResolution() {
        return resolution;
    }

    public String getRotation() {
        return rotation;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getTaken() {
        return taken;
    }

    public String getFromService() {
        return fromService;
    }

    public String getFromDevice() {
        return fromDevice;
    }

    public String getName() {
        return name;
    }

    public String getBytes() {
        return bytes;
    }

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getSource() {
        return source;
    }

    public String getStatus() {
        return status;
    }

    public String getIcon() {
        return icon;
    }

    public String getParentId() {
        return parentId;
    }

    public String getShareyn() {
        return shareyn;
    }

    /**
     * True only for the exact string "T"; null or any other value gives false.
     */
    public boolean isShareBy() {
        return !StringUtils.isNullStr(shareyn) && shareyn.equals("T");
    }

    /**
     * Works like isShareBy but for "F". A missing shareyn makes both methods false, so one is not
     * simply the negation of the other.
     */
    public boolean isSharer() {
        return !StringUtils.isNullStr(shareyn) && shareyn.equals("F");
    }

    /**
     * A "Y" in shareRootYn decides it at once. Otherwise the entry counts as a root share when
     * parentId equals the root id of the account info held by the application, and it is false
     * when no account info is loaded.
     */
    public boolean isRootShare() {
        boolean result = "Y".equals(shareRootYn);
        if (result) return result;

        // Reads shared application state, so the answer depends on the account loaded at call time
        // and not only on this object.
        AccountInfo accountInfo = DaumCloudApplication.getInstance().getAccountInfo();
        if (accountInfo != null && getParentId() != null
                && getParentId().equals(accountInfo.getRootId())) {
            return true;
        }

        return false;
    }

    public String getStarflag() {
        return starflag;
    }

    public String getShareid() {
        return shareid;
    }

    public String getExtension() {
        return extension;
    }

    public String getHash() {
        return hash;
    }

    public String getMimetype() {
        return mimetype;
    }

    public String getShareRootYn() {
        return shareRootYn;
    }

    public String getCreated() {
        return created;
    }

    public String getModified() {
        return modified;
    }

    public String getRevision() {
        return revision;
    }

    public String getShareDaumid() {
        return shareDaumid;
    }

    public String getCountContents() {
        return countContents;
    }

    /**
     * StringUtils.isTrue decides which flag strings count. setStarflag(boolean) writes "Y" or "N".
     */
    public boolean isStarred() {
        return StringUtils.isTrue(starflag);
    }

    public boolean isHasDir() {
        return hasDir;
    }

    public boolean isDir() {
        return isDir;
    }

    public boolean isFlag() {
        return isFlag;
    }

    public boolean isShared() {
        return isShared;
    }

    /**
     * Example: name "report" with extension "pdf" gives "report.pdf". If StringUtils.isNullStr
     * flags the extension, only the name is returned. The name itself is not checked, so a null
     * name with extension "pdf" gives "null.pdf".
     */
    public String getFullname() {
        return StringUtils.isNullStr(extension) ? name : (name + "." + extension);
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setRotation(String rotation) {
        this.rotation = rotation;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setTaken(String taken) {
        this.taken = taken;
    }

    public void setFromService(String fromService) {
        this.fromService = fromService;
    }

    public void setFromDevice(String fromDevice) {
        this.fromDevice = fromDevice;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBytes(String bytes) {
        // bytes가 null인 경우가 있음.
        this.bytes = StringUtils.isNullStr(bytes) ? null : bytes;
    }

    public void setId(String id) {
        // id가 null인 경우가 있음.
        this.id = StringUtils.isNullStr(id) ? null : id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setParentId(String parentId) {
        // parentId가 null인 경우가 있음
        this.parentId = StringUtils.isNullStr(parentId) ? null : parentId;
    }

    public void setShareyn(String shareyn) {
        this.shareyn = shareyn;
    }

    public void setStarflag(String starflag) {
        this.starflag = starflag;
    }

    /**
     * Stores the flag in the same "Y"/"N" string form as the string overload, so it passes through
     * writeToParcel and isStarred like any other value.
     */
    public void setStarflag(boolean starflag) {
        if(starflag) {
            this.starflag = "Y";
        } else {
            this.starflag = "N";
        }
    }

    public void setShareid(String shareid) {
        this.shareid = shareid;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setMimetype(String mimetype) {
        this.mimetype = mimetype;
    }

    public void setShareRootYn(String shareRootYn) {
        this.shareRootYn = shareRootYn;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }

    public void setShareDaumid(String shareDaumid) {
        this.shareDaumid = shareDaumid;
    }

    public void setCountContents(String countContents) {
        this.countContents = countContents;
    }

    public void setHasDir(boolean hasDir) {
        this.hasDir = hasDir;
    }

    public void setDir(boolean isDir) {
        this.isDir = isDir;
    }

    public void setFlag(boolean isFlag) {
        this.isFlag = isFlag;
    }

    public void setShared(boolean isShared) {
        this.isShared = isShared;
    }

    /**
     * The icon must be exactly "I" and the entry must not be a folder; case matters, so "i" gives
     * false.
     */
    public boolean isImageFile() {
        return !isDir && "I".equals(icon);
    }

    public boolean isDocumentFile() {
        // A null icon on a non-folder gives false; optString in createModel gives "" instead of
        // null.
        return !isDir && getIcon() != null && getIcon().startsWith("D");
    }

    /**
     * Each subclass maps its own state to a drawable resource id, resolved against the given
     * Resources.
     */
    public abstract int getIconDrawableId(Resources res);

    public void setDisable(boolean isDisable) {
        this.isDisable = isDisable;
    }

    public boolean isDisable() {
        return isDisable;
    }

    public boolean isCc() {
        return cc;
    }

    public void setCc(boolean cc) {
        this.cc = cc;
    }

    /**
     * Zero, because the Parcel carries only strings and ints and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(resolution);
        out.writeString(rotation);
        out.writeString(longitude);
        out.writeString(latitude);
        out.writeString(taken);
        out.writeString(fromService);
        out.writeString(fromDevice);
        out.writeString(name);
        out.writeString(bytes);
        out.writeString(id);
        out.writeString(path);
        out.writeString(source);
        out.writeString(status);
        out.writeString(icon);
        out.writeString(parentId);
        out.writeString(shareyn);
        out.writeString(starflag);

        out.writeString(shareid);
        out.writeString(extension);
        out.writeString(hash);
        out.writeString(mimetype);
        out.writeString(shareRootYn);
        out.writeString(created);
        out.writeString(modified);
        out.writeString(revision);
        out.writeString(shareDaumid);
        out.writeString(countContents);
        out.writeInt(hasDir ? 1 : 0);
        out.writeInt(isDir ? 1 : 0);
        out.writeInt(isFlag ? 1 : 0);
        out.writeInt(isShared ? 1 : 0);
        out.writeInt(isDisable ? 1 : 0);
        out.writeInt(cc ? 1 : 0);
    }

    /**
     * Fills the given instance in place and returns that same object, so a caller passes a fresh
     * subclass instance and casts the result. A missing key becomes an empty string through
     * optString and false through optBoolean. The exceptions are bytes, id and parentId, whose
     * setters may replace the value with null via StringUtils.isNullStr.
     */
    public static MetaModel createModel(JSONObject obj, MetaModel metaModel) {
        metaModel.setResolution(obj.optString("resolution"));
        metaModel.setRotation(obj.optString("rotation"));
        metaModel.setLongitude(obj.optString("longitude"));
        metaModel.setLatitude(obj.optString("latitude"));
        metaModel.setTaken(obj.optString("taken"));
        metaModel.setFromService(obj.optString("fromService"));
        metaModel.setFromDevice(obj.optString("fromDevice"));
        metaModel.setName(obj.optString("name"));
        metaModel.setBytes(obj.optString("bytes"));
        metaModel.setId(obj.optString("id"));
        metaModel.setPath(obj.optString("path"));
        metaModel.setSource(obj.optString("source"));
        metaModel.setStatus(obj.optString("status"));
        metaModel.setIcon(obj.optString("icon"));

        metaModel.setParentId(obj.optString("parentId"));
        metaModel.setShareyn(obj.optString("shareyn"));
        metaModel.setStarflag(obj.optString("starflag"));
        metaModel.setShareid(obj.optString("shareid"));
        metaModel.setExtension(obj.optString("extension"));
        metaModel.setHash(obj.optString("hash"));
        metaModel.setMimetype(obj.optString("mimetype"));
        metaModel.setShareRootYn(obj.optString("shareRootYn"));
        metaModel.setCreated(obj.optString("created"));
        metaModel.setModified(obj.optString("modified"));
        metaModel.setRevision(obj.optString("revision"));
        metaModel.setShareDaumid(obj.optString("shareDaumid"));
        metaModel.setCountContents(obj.optString("countContents"));
        metaModel.setHasDir(obj.optBoolean("hasDir"));
        metaModel.setDir(obj.optBoolean("isDir"));
        metaModel.setFlag(obj.optBoolean("isFlag"));
        metaModel.setShared(obj.optBoolean("isShared"));
        // The JSON key here is "disable", unlike the other flags, whose keys match their
        // is-prefixed names.
        metaModel.setDisable(obj.optBoolean("disable"));
        metaModel.setCc(obj.optBoolean("cc"));

        return metaModel;
    }

    /**
     * Reads 27 strings and then six ints, treating only 1 as true. The setters run here too, so
     * bytes, id and parentId get the same StringUtils.isNullStr handling as JSON input.
     */
    public static MetaModel createModel(Parcel parcel, MetaModel metaModel) {
        metaModel.setResolution(parcel.readString());
        metaModel.setRotation(parcel.readString());
        metaModel.setLongitude(parcel.readString());
        metaModel.setLatitude(parcel.readString());
        metaModel.setTaken(parcel.readString());
        metaModel.setFromService(parcel.readString());
        metaModel.setFromDevice(parcel.readString());
        metaModel.setName(parcel.readString());
        metaModel.setBytes(parcel.readString());
        metaModel.setId(parcel.readString());
        metaModel.setPath(parcel.readString());
        metaModel.setSource(parcel.readString());
        metaModel.setStatus(parcel.readString());
        metaModel.setIcon(parcel.readString());
        metaModel.setParentId(parcel.readString());
        metaModel.setShareyn(parcel.readString());
        metaModel.setStarflag(parcel.readString());

        metaModel.setShareid(parcel.readString());
        metaModel.setExtension(parcel.readString());
        metaModel.setHash(parcel.readString());

        metaModel.setMimetype(parcel.readString());
        metaModel.setShareRootYn(parcel.readString());
        metaModel.setCreated(parcel.readString());

        metaModel.setModified(parcel.readString());
        metaModel.setRevision(parcel.readString());

        metaModel.setShareDaumid(parcel.readString());
        metaModel.setCountContents(parcel.readString());

        metaModel.setHasDir(parcel.readInt() == 1);
        metaModel.setDir(parcel.readInt() == 1);
        metaModel.setFlag(parcel.readInt() == 1);
        metaModel.setShared(parcel.readInt() == 1);
        metaModel.setDisable(parcel.readInt() == 1);
        metaModel.setCc(parcel.readInt() == 1);

        return metaModel;
    }

    // id, parentId로 비교함
    public static boolean isSame(MetaModel model, MetaModel compareModel) {
        // Two nulls count as the same entry; exactly one null does not.
        if(model == null && compareModel == null) {
            return true;
        }

        if(model == null || compareModel == null) {
            return false;
        }

        // StringUtils.isSame decides how null ids and parent ids compare.
        return StringUtils.isSame(model.getId(), compareModel.getId()) &&
                StringUtils.isSame(model.getParentId(), compareModel.getParentId());
    }
}
