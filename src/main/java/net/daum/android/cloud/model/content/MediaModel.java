package net.daum.android.cloud.model.content;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * One local media file picked from MediaStore or from a path, or one bucket (folder) entry of the
 * media browser, whose size then holds its item count. The date is milliseconds as decimal text.
 */
public class MediaModel implements Parcelable {
    private long _id;
    private String path;
    private String name;
    private long size;
    private String date;
    private String bucketName;
    private int type;
    private Bitmap thumbnail;

    public MediaModel() {
    }

    public MediaModel(String path) {
        this(new File(path));
    }

    /**
     * Fills path, name, size and date from the file; a missing file leaves them unset, so callers
     * can test getPath() for null.
     */
    public MediaModel(File file) {
        if (file != null && file.exists()) {
            path = file.getAbsolutePath();
            name = file.getName();
            size = file.length();
            date = String.valueOf(file.lastModified());
        }
    }

    /**
     * Must read in the same order writeToParcel writes.
     */
    private MediaModel(Parcel src) {
        _id = src.readLong();
        path = src.readString();
        name = src.readString();
        size = src.readLong();
        date = src.readString();
        bucketName = src.readString();
        type = src.readInt();
        thumbnail = src.readParcelable(Bitmap.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(_id);
        dest.writeString(path);
        dest.writeString(name);
        dest.writeLong(size);
        dest.writeString(date);
        dest.writeString(bucketName);
        dest.writeInt(type);
        dest.writeParcelable(thumbnail, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** A bucket entry has only a path (its cover image); it is named by that file. */
    public String getName() {
        if (name == null && path != null) {
            return new File(path).getName();
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public String toString() {
        return "MediaModel [_id=" + _id + ", path=" + path + ", name=" + name + ", size=" + size + ", date=" + date
                + ", bucketName=" + bucketName + ", type=" + type + "]";
    }

    public static final Parcelable.Creator<MediaModel> CREATOR = new Parcelable.Creator<MediaModel>() {
        public MediaModel createFromParcel(Parcel source) {
            return new MediaModel(source);
        }

        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };
}
