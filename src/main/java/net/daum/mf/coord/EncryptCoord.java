/*
 * Turns coordinates into compact URL-safe text in two ways. encrypt writes the digits of each
 * double as an integer in a custom radix alphabet and URL-encodes the pair. encryptCoord XORs a
 * string's bytes with a repeating key and percent-encodes the result through encode, and decrypt
 * URL-decodes such text and applies the same XOR. All methods are static and share only constants.
 */
package net.daum.mf.coord;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EncryptCoord {
	private static final Log log = LogFactory.getLog(EncryptCoord.class);

	/**
	 * Digit alphabet for base(): the character at index d stands for digit value d, and the radix
	 * is the string's length.
	 */
	private static final String BASE_CODE = "0123456789acbdfeghijklmnopqrstuvwxyzABCDEFGHJKILMNOPQRSTUVWXYZ~!#$^&*_+|";
	/**
	 * Builds the digits from least significant upward by prepending num modulo the radix, then
	 * dividing; with the alphabet "0123456789", 305 gives "5", then "05", then "305". Zero or a
	 * negative num skips the loop and returns an empty string.
	 */
	private static String base(long num, String base) {
		int len = base.length();
		long dec = num;
		String ret = "";

		while(dec > 0){
		    ret = base.charAt((int)(dec % len)) + ret;
		    dec /= len;
		}

		return ret;
	}
	
	public static String encrypt(double x, double y) {

		log.debug(String.format("latitude = %.8f, longitude = %.8f", x, y));
		
		// Removing the point keeps every digit, so 37.5665 becomes "375665".
		String tx = String.valueOf(x).replace(".","");
		String ty = String.valueOf(y).replace(".","");

		// Cutting to 16 digits for x and 17 for y keeps the text within the 19 digits a long can
		// hold, so Long.valueOf below can parse it.
		if(tx.length() < 16) {
			tx = String.format("",tx).replace(' ', '0');
		} else if(tx.length() > 16) {
			tx = tx.substring(0,16);
		}

		if(ty.length() < 17) {
			ty = String.format("",ty).replace(' ', '0');
		} else if(ty.length() > 17) {
			ty = ty.substring(0,17); 
		}		
	
		log.debug(String.format("",tx,ty));
		
		// Each coordinate is converted separately, and the two results are concatenated with no
		// separator.
		String encryptX = base(Long.valueOf(tx), BASE_CODE);
		String encryptY = base(Long.valueOf(ty), BASE_CODE);

		log.debug(String.format("encryptX = %s, encryptY = %s", encryptX, encryptY));
		
		String urlEncodeCoord = "";

		try {
			urlEncodeCoord = URLEncoder.encode(encryptX+encryptY, "utf-8");
		} catch (UnsupportedEncodingException e) {
			log.error(null, e);
		}

		return urlEncodeCoord;
	}
	
	private static final String ENCRYPTION_KEY_1 = "";
	private static final byte[] ENCRYPTION_KEY_BYTES_1 = ENCRYPTION_KEY_1.getBytes();
	private static final int ENCRYPTION_KEY_BYTES_1_LEN = ENCRYPTION_KEY_BYTES_1.length;

	public static String encryptCoord(double x) {
		return encryptCoord(String.valueOf(x));
	}

	public static String encryptCoord(String in) {
		log.debug("encryptCoord(" + in + ")");

		byte[] encryptedBytes = in.getBytes();

		int len = encryptedBytes.length;

		byte[] result = new byte[len];

		for (int i = 0; i < len; i++) {
			// Byte i uses key byte i modulo the key length, so the key repeats over longer input;
			// decrypt applies the same XOR with the same key.
			result[i] = (byte) (encryptedBytes[i] ^ ENCRYPTION_KEY_BYTES_1[i % ENCRYPTION_KEY_BYTES_1_LEN]);
		}

		String urlEncodeCoord = encode(result);

		log.debug("decode :" + decrypt(urlEncodeCoord, ""));
		
		return urlEncodeCoord;
	}

	public static String decrypt(String encryptedString, String ect) {

		byte[] keyBytes = ENCRYPTION_KEY_BYTES_1;
		int keyBytesLen = ENCRYPTION_KEY_BYTES_1_LEN;

		if (ect.equals("1")) {
			keyBytes = ENCRYPTION_KEY_BYTES_1;
			keyBytesLen = ENCRYPTION_KEY_BYTES_1_LEN;
		}

		try {

			// Undoes the escaping done by encode, including '+' back to space, before the XOR is
			// applied.
			String urlDecodedEncryptedString = URLDecoder.decode(encryptedString, "UTF-8");

			byte[] encryptedBytes = urlDecodedEncryptedString.getBytes();

			int len = encryptedBytes.length;

			byte[] result = new byte[len];

			for (int i = 0; i < len; i++) {
				result[i] = (byte) (encryptedBytes[i] ^ keyBytes[i % keyBytesLen]);
			}

			return new String(result);

		} catch (UnsupportedEncodingException e) {
			log.error(null, e);
		}

		return null;
	}

	/**
	 * Encodes like URLEncoder: ASCII letters, digits and .-*_ stay as they are, space becomes '+',
	 * and any other character becomes %XX for each byte of its platform-default encoding, with
	 * upper-case hex taken from digits.
	 */
	public static String encode(byte[] data) {
		StringBuilder buf = new StringBuilder(data.length + 16);
		for (int i = 0; i < data.length; i++) {
			char ch = (char) data[i];
			if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || (".-*_".indexOf(ch) > -1)) {
				buf.append(ch);

			} else if (ch == ' ') {
				buf.append('+');

			} else {
				byte[] bytes = new String(new char[] { ch }).getBytes();
				for (int j = 0; j < bytes.length; j++) {
					buf.append('%');
					buf.append(digits.charAt((bytes[j] & 0xf0) >> 4));
					buf.append(digits.charAt(bytes[j] & 0xf));
				}
			}
		}

		return buf.toString();
	}

	private static final String digits = "0123456789ABCDEF";
}
