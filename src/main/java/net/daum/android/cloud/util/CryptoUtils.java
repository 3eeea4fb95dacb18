package net.daum.android.cloud.util;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Derives the mail-send key ("no" request parameter) from the user part of the login cookie.
 */
public class CryptoUtils {

	/**
	 * The key is the MD5 digest of the UTF-8 seed as 32 lower-case hex digits, so one user always
	 * sends the same key.
	 */
	public static String generateKey(String seed) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(seed.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, hash));
		} catch (NoSuchAlgorithmException e) {
			// every Java platform has MD5
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			// every Java platform has UTF-8
			throw new IllegalStateException(e);
		}
	}
}
