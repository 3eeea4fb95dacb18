/*
 * Carries the options for the login form screen: the activity class to open, whether the title
 * bar's left button is shown, and a description text. It is a Parcelable, so it can be passed
 * between Android components.
 */
package net.daum.mf.ex.login;

import android.os.Parcel;
import android.os.Parcelable;

import net.daum.mf.ex.login.ui.LoginActivity;

public class LoginFormOptions implements Parcelable {
    private Class<?> _loginActivityClass = LoginActivity.class;
    /**
     * A boolean stored as a byte (0x00 for false, 0x01 for true) so it can be written with
     * Parcel.writeByte. Any non-zero byte read back counts as true.
     */
    private byte _isVisibleLeftButtonOnTitle = 0x00;
    private String _loginDescription = "";

    public LoginFormOptions() {

    }

    public boolean isVisibleLeftButtonOnTitle() {
        return (_isVisibleLeftButtonOnTitle != 0x00);
    }

    public void setVisibleLeftButtonOnTitle(boolean isVisibleLeftButtonOnTitle) {
        if (isVisibleLeftButtonOnTitle == false) {
            _isVisibleLeftButtonOnTitle = 0x00;
        } else {
            _isVisibleLeftButtonOnTitle = 0x01;
        }
    }

    public String getLoginDescription() {
        return _loginDescription;
    }

    public void setLoginDescription(String loginDescription) {
        this._loginDescription = loginDescription;
    }

    public Class<?> getLoginActivityClass() {
        return _loginActivityClass;
    }

    public void setLoginActivityClass(Class<?> LoginActivityClass) {
        this._loginActivityClass = LoginActivityClass;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the flag and the description are written, in this order, and the Parcel constructor
        // reads them back in the same order. The activity class is not written, so an instance
        // rebuilt from a parcel holds LoginActivity.class.
        dest.writeByte(_isVisibleLeftButtonOnTitle);
        dest.writeString(_loginDescription);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public LoginFormOptions createFromParcel(Parcel in) {
            return new LoginFormOptions(in);
        }

        public LoginFormOptions[] newArray(int size) {
            return new LoginFormOptions[size];
        }
    };

    public LoginFormOptions(Parcel in) {
        _isVisibleLeftButtonOnTitle = in.readByte();
        _loginDescription = in.readString();
    }

}
