/*
 * Encrypts and decrypts account passwords with AES, using key strings from AccountEncryptKeyData
 * and storing ciphertext as hex text. Encryption uses the second master key. Decryption tries the
 * second master key, then the first master key, then the key from getNullMasterKey, and keeps the
 * first result that is not null. Each key string becomes a 128-bit AES key through a SHA1PRNG
 * generator seeded with the string's bytes, so decryption depends on the same string giving the
 * same key bytes each time. Failures are logged and come back as null instead of being thrown.
 */
package net.daum.mf.account;

import android.content.Context;
import android.text.TextUtils;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Account encrypt utils
 * 
 */
public final class AccountEncryptionUtils {

    private final static Log log = LogFactory.getLog(AccountEncryptionUtils.class);

    private AccountEncryptionUtils() {

    }

    /**
     * 암호화(encryptAes)해야할 password를 받아서 암호화된 password를 return한다.
     * 
     * @param context
     * @param password
     *            plain password
     * @return encrypted password
     */
    public static String getEncryptedData(Context context, String password) {
        String encryptedData = null;
        // A null or empty password skips encryption, and the method returns null.
        if (TextUtils.isEmpty(password) == false) {
            String masterKey2 = AccountEncryptKeyData.getMasterKey2(context);
            encryptedData = encryptAes(password, masterKey2);
        }
        return encryptedData;
    }

    /**
     * 복호화(decryptAes)해야할 password를 받아서 복호화된 password를 return한다.
     * 
     * @param context
     * @param encryptedData
     * @return plain password
     */
    public static String getDecryptedData(Context context, String encryptedData) {
        String decryptedData = null;
        if (TextUtils.isEmpty(encryptedData) == false) {
            String decryptKey = AccountEncryptKeyData.getMasterKey2(context);
            decryptedData = decryptAes(encryptedData, decryptKey);
            // A null result means that key failed, because decryptAes returns null whenever
            // decryption throws, for example on a padding error.
            if (decryptedData == null) {
                // masterKey2로 실패하면 masterKey, 그 다음 null키 순서로 복호화를 시도한다.
                decryptKey = AccountEncryptKeyData.getMasterKey(context);
                decryptedData = decryptAes(encryptedData, decryptKey);
                if (decryptedData == null) {
                    decryptKey = AccountEncryptKeyData.getNullMasterKey();
                    decryptedData = decryptAes(encryptedData, decryptKey);
                }
            }
            // All three keys failed, so the caller gets null.
            if (decryptedData == null) {
                log.error("can`t decrypt password.");
            }
        }
        return decryptedData;
    }

    /**
     * Seeds a SHA1PRNG from the "Crypto" provider with the key bytes and lets KeyGenerator draw a
     * 128-bit AES key from it. If the algorithm or provider is missing, it returns an empty array,
     * and the SecretKeySpec constructor then throws IllegalArgumentException, which the callers
     * catch and turn into null.
     */
    private static byte[] getRawKey(byte[] seed) {
        try {
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
            sr.setSeed(seed);
            kgen.init(128, sr);
            SecretKey skey = kgen.generateKey();
            return skey.getEncoded();

        } catch (NoSuchAlgorithmException e) {
            log.error(null, e);
        } catch (NoSuchProviderException e) {
            log.error(null, e);
        }

        return new byte[0];
    }

    /**
     * 주어진 문자열(clear)에 대해 key를 사용해서 encrypt.
     * 
     * @param clear
     *            clear text
     * @param key
     *            encryption key
     * @return encrypt된 문자열
     */
    public static String encryptAes(String clear, String key) {
        String encrypted = null;
        try {
            // getBytes uses the platform default charset, so both sides must encode the same way.
            // A null key or null clear text throws NullPointerException, which the catch below
            // turns into a null result.
            SecretKeySpec skeySpec = new SecretKeySpec(getRawKey(key.getBytes()), "AES");

            // The plain "AES" transformation uses the provider's default mode and padding, and
            // decryptAes requests the same transformation so the two stay compatible.
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            // Cipher bytes are turned into hex text, and decryptAes reverses this with
            // hexToByteArray.
            encrypted = AccountEncryptKeyData.byteArrayToHex(cipher.doFinal(clear.getBytes()));
        } catch (Exception e) {
            log.error(null, e);
        }

        return encrypted;
    }

    /**
     * 주어진 encrypt된 문자열(encrypted)에 대해 key를 사용해서 decrypt.
     * 
     * @param encrypted
     *            encrypt text
     * @param key
     *            encryption key
     * @return decrypt된 문자열
     */
    public static String decryptAes(String encrypted, String key) {

        String clear = null;
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(getRawKey(key.getBytes()), "AES");

            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            // The decrypted bytes become a String in the default charset, matching the getBytes
            // call in encryptAes.
            clear = new String(cipher.doFinal(AccountEncryptKeyData.hexToByteArray(encrypted)));

        } catch (BadPaddingException e) {
            // A padding failure, the usual sign of a wrong key, is only logged, and clear stays
            // null so getDecryptedData can try its next key.
            log.error(null, e);
        } catch (Exception e) {
            log.error(null, e);
        }

        return clear;
    }

}
