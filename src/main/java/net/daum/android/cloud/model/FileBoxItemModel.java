/*
 * Describes one local file by path, name, size and modification time, read once from a
 * java.io.File, and carries it between Android components as a Parcelable. The thumbnail bitmap
 * lives only in memory: writeToParcel leaves it out and the Parcel constructor sets it to null.
 */
package net.daum.android.cloud.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class FileBoxItemModel implements Parcelable {
	private String path;
	private String name;
	private Long size;
	private Long lastModified;
	private Bitmap thumbnail;

	/**
	 * 파일의 이름만 입력받는다.
	 * @param fileName
	 */
	public FileBoxItemModel(String fileName) {
		// Resolves the bare name under a fixed directory, e.g. "a.txt" becomes
		// "/sdcard/DaumCloud/a.txt"; this matches the default folder path of
		// FileBoxDirectoryModel.
		this(new File("/sdcard/DaumCloud/"+fileName));
	}
	
	public FileBoxItemModel(File file) {
		// A null File leaves every field null, and writeToParcel would then fail when unboxing
		// size.
		if (file != null) {
			path = file.getAbsolutePath();
			name = file.getName();
			size = file.length();
			lastModified = file.lastModified();
			thumbnail = null;
		}
	}

	public FileBoxItemModel(Parcel src) {
		// 받는게 필요할때
		if(src != null) {
			// Read order matches writeToParcel: path, name, size, lastModified.
			path = src.readString();
			name = src.readString();
			size = src.readLong();
			lastModified = src.readLong();
			thumbnail = null;
		}
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(path);
		dest.writeString(name);
		// size and lastModified are unboxed to long here, so both must be non-null before
		// parceling.
		dest.writeLong(size);
		dest.writeLong(lastModified);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getPath() {
		return path;
	}

	public String getName() {
		return name;
	}

	public Long getSize() {
		return size;
	}

	public Long getLastModified() {
		return lastModified;
	}

	public Bitmap getThumbnail() {
		return thumbnail;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public void setLastModified(Long lastModified) {
		this.lastModified = lastModified;
	}

	public void setThumbnail(Bitmap thumbnail) {
		this.thumbnail = thumbnail;
	}


	public static final Parcelable.Creator<FileBoxItemModel> CREATOR = new Parcelable.Creator<FileBoxItemModel>() {
		public FileBoxItemModel createFromParcel(Parcel source) {
			return new FileBoxItemModel(source);
		}

		public FileBoxItemModel[] newArray(int size) {
			return new FileBoxItemModel[size];
		}
	};
}
