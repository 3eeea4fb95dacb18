/*
 * Carries a URL and a flag for showing the title bar's left button through a Parcel. writeToParcel
 * and the Parcel constructor use the same order, URL then flag byte, and the boolean is stored as
 * a byte: 1 for true, 0 for false.
 */
package net.daum.mf.ex.login.ui;

import android.os.Parcel;
import android.os.Parcelable;

public class BrowserActivityOptions implements Parcelable {

	String _url;
	/**
	 * Held as a byte because the Parcel stores it with writeByte; any nonzero value reads back as
	 * true.
	 */
	byte _isVisibleLeftButtonOnTitle;
	

	public BrowserActivityOptions() {
	}

	public BrowserActivityOptions(Parcel in) {
		_url = in.readString();
		_isVisibleLeftButtonOnTitle = in.readByte();
	}

    public String getUrl() {
		return _url;
	}
	public void setUrl(String url) {
		this._url = url;
	}
	
	public boolean isVisibleLeftButtonOnTitle() {
		return _isVisibleLeftButtonOnTitle != 0;
	}
	public void setVisibleLeftButtonOnTitle(boolean isVisibleLeftButtonOnTitle) {
		if(!isVisibleLeftButtonOnTitle) {
			_isVisibleLeftButtonOnTitle = 0;
		} else {
			_isVisibleLeftButtonOnTitle = 1;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(_url);
		dest.writeByte(_isVisibleLeftButtonOnTitle);
	}

	public static final Parcelable.Creator<BrowserActivityOptions> CREATOR = new Parcelable.Creator<BrowserActivityOptions>() {
		@Override
		public BrowserActivityOptions createFromParcel(Parcel in) {
			return new BrowserActivityOptions(in);
		}

		@Override
		public BrowserActivityOptions[] newArray(int size) {
			return new BrowserActivityOptions[size];
		}
	};
}
