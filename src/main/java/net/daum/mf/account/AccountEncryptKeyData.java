package net.daum.mf.account;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 * AccountEncryptionUtils가 쓰는 AES 키 시드와 hex 변환.
 * <p>
 * 원래 라이브러리의 키 값은 다른 계정 앱들과 공유하는 제작사의 비밀이라 여기에는 없다.
 * 대신 설치마다 한 번 난수로 키를 만들어 앱 전용 SharedPreferences에 보관한다. 따라서 이
 * 설치에서 암호화한 값만 복호화할 수 있고, 다른 앱이나 이전 라이브러리가 제작사 키로 암호화한
 * 값은 복호화에 실패한다(AccountEncryptionUtils가 null로 처리한다).
 */
public final class AccountEncryptKeyData {

    private static final String PREFERENCES_NAME = "net.daum.mf.account";
    private static final String KEY_MASTER_KEY = "master_key";

    /**
     * 128비트 난수를 hex로 적은 시드.
     */
    private static final int MASTER_KEY_BYTES = 16;

    private AccountEncryptKeyData() {
    }

    /**
     * 현재 키: 이 설치의 키. 처음 부를 때 만들어 저장한다.
     */
    public static synchronized String getMasterKey2(Context context) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        String masterKey = preferences.getString(KEY_MASTER_KEY, null);
        if (masterKey == null) {
            byte[] seed = new byte[MASTER_KEY_BYTES];
            new SecureRandom().nextBytes(seed);
            masterKey = byteArrayToHex(seed);
            preferences.edit().putString(KEY_MASTER_KEY, masterKey).commit();
        }
        return masterKey;
    }

    /**
     * 이전 키: 이 설치는 처음부터 설치별 키 하나만 썼으므로 현재 키와 같다.
     */
    public static String getMasterKey(Context context) {
        return getMasterKey2(context);
    }

    /**
     * 마지막 대안: 마스터 키 없이 암호화된 값을 위한 빈 시드.
     */
    public static String getNullMasterKey() {
        return "";
    }

    /**
     * 소문자 hex 문자열로 바꾼다.
     */
    public static String byteArrayToHex(byte[] bytes) {
        return new String(Hex.encodeHex(bytes));
    }

    /**
     * 대소문자 hex 문자열을 모두 받는다.
     * 
     * @throws DecoderException 길이가 홀수이거나 hex가 아닌 문자가 있는 경우
     */
    public static byte[] hexToByteArray(String hex) throws DecoderException {
        return Hex.decodeHex(hex.toCharArray());
    }
}
