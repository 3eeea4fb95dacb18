/*
 * Holds a login account as an id plus a type code, made Parcelable so it can travel in Intents and
 * Bundles. Of the type codes, 1 and 2 count as auto-login and 2 alone as the simple-login account.
 */
package net.daum.mf.ex.login.impl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 일반 Android Account와 구별되는 다음 간편인증계정
 *
 */
public class LoginAccount implements Parcelable {

    public int accountType;
    public String daumId;

    public LoginAccount() {
    }

    /**
     * Reads fields in the same order writeToParcel(Parcel) writes them, id first and then type.
     * Changing one order without the other mixes the fields up.
     */
    public LoginAccount(Parcel in) {
        this.daumId = in.readString();
        this.accountType = in.readInt();
    }

    // 1: 자동로그인, 2: 간편로그인
    public boolean isAutoLogin() {
        return accountType == 1 || accountType == 2;
    }

    public boolean isSimpleAccount() {
        return accountType == 2;
    }

    public void writeToParcel(Parcel out) {
        out.writeString(daumId);
        out.writeInt(accountType);
    }

    public static final Parcelable.Creator<LoginAccount> CREATOR = new Parcelable.Creator<LoginAccount>() {
        public LoginAccount createFromParcel(Parcel in) {
            return new LoginAccount(in);
        }

        public LoginAccount[] newArray(int size) {
            return new LoginAccount[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags are ignored, so both overloads write the same data.
        writeToParcel(dest);
    }
}
