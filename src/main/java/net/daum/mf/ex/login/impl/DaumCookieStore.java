/*
 * Persists the login cookie list per account in private SharedPreferences, encrypted with the
 * account id as key, next to an expiry time of write time plus the update period.
 * writeDaumCookieStore saves NativeManager's current cookies. syncLoginLocalCookies later decrypts
 * them, checks the stored expiry and pushes them back into LoginCookieUtils and NativeManager. Any
 * failed check wipes both entries through clearDaumCookieStore. setApplicationContext must run
 * before any other call, since every method that reads preferences uses the static context.
 */
package net.daum.mf.ex.login.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.daum.mf.account.AccountEncryptionUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class DaumCookieStore {

    private static final String PREF_LOGIN_ACCOUNTS = "net.daum.mf.ex.login.cookie";
    public static final long UPDATE_PERIOD = 5 * 60 * 60 * 1000L; // 5시간
    /**
     * Safety margin: a stored cookie set counts as usable only while more than this much time is
     * left before its stored expiry.
     */
    private static final long MIN_COOKIE_VALID_TIME = 30 * 60 * 1000L; // 30분
    private static final Log log = LogFactory.getLog(DaumCookieStore.class);
    private static Context _context;

    private DaumCookieStore() {
    }

    public static void setApplicationContext(Context context) {
        _context = context;
    }

    public static long getValidMinCookieTime() {
        return MIN_COOKIE_VALID_TIME;
    }

    /**
     * 로컬쿠키의 유효성을 검사하고 현재 로그인 사용자의 로컬쿠키가 저장되어 있으면 Valid Time을 리턴한다.
     * 유효성 검사 실패 시 0을 리턴한다.
     *
     * @return long
     */
    public static long getValidCookieTime(String daumId) {

        // Stays 0 when either entry is missing or decryption fails.
        long validCookieTime = 0L;
        SharedPreferences pref = _context.getSharedPreferences(PREF_LOGIN_ACCOUNTS, Context.MODE_PRIVATE);
        String expiredDateStr = pref.getString(daumId + ".expired_date", null);
        String savedLoginCookie = pref.getString(daumId + ".cookies", null);
        if (TextUtils.isEmpty(expiredDateStr) || TextUtils.isEmpty(savedLoginCookie)) {
            return validCookieTime;
        }

        // Decryption only proves the entry is readable; its content is not inspected here. A
        // stored value that can't be decrypted with this id is wiped.
        String decryptData = AccountEncryptionUtils.decryptAes(savedLoginCookie, daumId);
        if (decryptData == null) {
            clearDaumCookieStore(daumId);
            return validCookieTime;
        }

        // Long.valueOf throws NumberFormatException if the stored text isn't a number.
        long expiredDate = Long.valueOf(expiredDateStr).longValue();
        long currentDate = System.currentTimeMillis();
        // Time left minus the 30 minute margin, e.g. an expiry 2 hours ahead gives 7,200,000 -
        // 1,800,000 = 5,400,000 ms. Past or near expiries give zero or a negative value, which is
        // returned as is.
        validCookieTime = expiredDate - currentDate - getValidMinCookieTime();
        return validCookieTime;
    }

    public static long getLastLoginDate(String daumId) {
        log.info("getLastLoginDate");
        SharedPreferences pref = _context.getSharedPreferences(PREF_LOGIN_ACCOUNTS, Context.MODE_PRIVATE);
        String expiredDateStr = pref.getString(daumId + ".expired_date", null);
        if (expiredDateStr == null) {
            return 0L;
        }

        // Undoes the write-time offset: expiry was stored as write time plus the update period, so
        // this yields the time of the last write, as long as the period is unchanged.
        long lastLoginDate = Long.valueOf(expiredDateStr).longValue() - NativeManager.getUpdatePeriod();
        return lastLoginDate;
    }

    public static boolean syncLoginLocalCookies(String daumId) {
        log.info("syncLoginLocalCookies");
        SharedPreferences pref = _context.getSharedPreferences(PREF_LOGIN_ACCOUNTS, Context.MODE_PRIVATE);
        String expiredDateStr = pref.getString(daumId + ".expired_date", null);
        String savedLoginCookie = pref.getString(daumId + ".cookies", null);
        if (TextUtils.isEmpty(expiredDateStr) || TextUtils.isEmpty(savedLoginCookie)) {
            return false;
        }

        String decryptData = AccountEncryptionUtils.decryptAes(savedLoginCookie, daumId);
        if (decryptData == null) {
            clearDaumCookieStore(daumId);
            return false;
        }

        long expiredDate = Long.valueOf(expiredDateStr).longValue();
        long currentDate = System.currentTimeMillis();
        long validCookieTime = expiredDate - currentDate;
        long lastLoginDate = expiredDate - NativeManager.getUpdatePeriod();
        // Rejected when already expired, when 30 minutes or less remain, or when the derived write
        // time lies in the future, e.g. after the clock was set back; each rejection clears the
        // stored entries.
        if (expiredDate <= currentDate || validCookieTime <= MIN_COOKIE_VALID_TIME || lastLoginDate >= currentDate) {
            log.info("Expired local cookies");
            clearDaumCookieStore(daumId);
            return false;
        }

        // Entries were written with a backslash after each item, so "a\b\" splits into two items
        // because StringUtils.split drops the empty trailing token. Fewer than two items are
        // treated as invalid.
        String[] items = StringUtils.split(decryptData, "\\");
        if (items == null || items.length <= 1) {
            log.info("Invalid local cookies");
            clearDaumCookieStore(daumId);
            return false;
        } else {

            ArrayList<String> cookieList = new ArrayList<String>();
            for (String item : items)
                cookieList.add(item);

            // The derived write time is handed over along with the cookies.
            LoginCookieUtils.setLoginLocalCookies(cookieList, lastLoginDate);
            NativeManager.getInstance().setCookieList(cookieList);
            log.info("Success to sync Local cookies : ");
            return true;
        }
    }

    /**
     * 로컬쿠키를 만료시간과 함께 로그인 계정으로 저장한다.
     *
     */
    public static void writeDaumCookieStore(String daumId) {
        log.info("Write local cookies");

        // With no cookies in NativeManager, nothing is written and any older entry stays.
        List<String> cookieList = NativeManager.getInstance().getCookieList();
        if (cookieList == null) {
            return;
        }

        StringBuilder strBuf = new StringBuilder();
        Iterator<String> it = cookieList.iterator();
        while (it.hasNext()){
            strBuf.append(it.next());
            strBuf.append('\\');
        }
        // An encryption failure also leaves the old entries untouched.
        String encryptData = AccountEncryptionUtils.encryptAes(strBuf.toString(), daumId);
        if (encryptData == null) {
            return;
        }

        SharedPreferences pref = _context.getSharedPreferences(PREF_LOGIN_ACCOUNTS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        long currentDate = System.currentTimeMillis();
        // Expiry is write time plus the update period; getLastLoginDate and syncLoginLocalCookies
        // subtract the same period to get the write time back.
        edit.putString(daumId + ".expired_date", String.valueOf(currentDate + NativeManager.getUpdatePeriod()));
        edit.putString(daumId + ".cookies", encryptData);
        // commit writes synchronously, so a sync right after this sees the new values.
        edit.commit();
        return;
    }

    /**
     * SharedPreferenes에 저장되어 있던 현재 로그인 사용자의 로컬쿠키를 모두 클리어한다.
     */
    public static void clearDaumCookieStore(String daumId) {

        // With no id there is no key to remove.
        if (TextUtils.isEmpty(daumId)) {
            return;
        }

        SharedPreferences pref = _context.getSharedPreferences(PREF_LOGIN_ACCOUNTS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.remove(daumId + ".expired_date");
        edit.remove(daumId + ".cookies");
        edit.commit();
        log.info("Clear Local cookies");
    }


}
