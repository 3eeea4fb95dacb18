/*
 * Static string helpers for null and emptiness tests, file name and extension splitting, account
 * and mail address forms, size and duration formatting, and placeholder templates. They also build
 * the cache keys and file names used by the image caches and downloads. The methods share no
 * mutable state; the constants hold size units and validation patterns.
 */
package net.daum.android.cloud.util;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.daum.android.cloud.constants.C;
import net.daum.android.cloud.model.FileBoxItemModel;
import net.daum.android.cloud.model.ImageFolderModel;
import net.daum.android.cloud.model.MetaModel;
import net.daum.android.cloud.model.content.MediaModel;

public class StringUtils {
	private static final long K = 1024;
	private static final long M = K * K;
	private static final long G = M * K;
	private static final long T = G * K;

	private static final String REGEX_EMAIL = "^[\\w\\-]+(\\.[\\w\\-]+)*@([A-Za-z0-9-]+\\.)+[A-Za-z]{2,4}$";
	private static final String REGEX_SPECIAL_CHAR = ".*[\\\\/:\"*?<>|]+.*";
	private static final String ZERO_BYTES = "0 Bytes";
	private static final String[] INVALID_FILENAME = {".", ".."};
	private static final String REGEX_RENAME_POSITIVE_RESPONSE = ".*\"code\":\"200\".*";

	public static boolean isNotNull(String str) {
		return !isNullStr(str);
	}

	public static boolean isTrue(String str) {
		return str != null && str.equals("Y");
	}

	/**
	 * Also treats the literal text "null" as empty, unlike isNull.
	 */
	public static boolean isNullStr(String str) {
		return str == null || str.equals("null") || str.equals("");
	}

	public static boolean isNull(String str) {
		return str == null || str.equals("");
	}

	/**
	 * Unparseable input, including null, returns 0, so a real 0 cannot be told apart from a
	 * failure.
	 */
	public static long parseLong(String str) {
		long rval = 0;
		try {
			rval = Long.parseLong(str);
		} catch (NumberFormatException numfe) {
		}

		return rval;
	}

	public static String unquote(String str) {
		if (str == null) {
			return str;
		}

		// && binds tighter than ||, so both ends must carry the same kind of quote. A lone " both
		// starts and ends with a quote but has length 1, giving "".
		if (str.startsWith("\"") && str.endsWith("\"") || str.startsWith("'") && str.endsWith("'")) {
			return str.length() < 2 ? "" : str.substring(1, str.length() - 1);
		}

		return str;
	}

	public static String makeURL(String domain, boolean isHTTPS) {
		return isHTTPS ? "https://" + domain : "http://" + domain;
	}

	public static String getFilename(String filename) {
		// Splits at the last dot, so "a.tar.gz" gives "a.tar" here and "gz" from getExtension. A
		// name with no dot is returned whole, with an empty extension.
		return filename.lastIndexOf(".") != -1 ? filename.substring(0, filename.lastIndexOf(".")) : filename;
	}

	public static String getExtension(String filename) {
		return filename.lastIndexOf(".") == -1 ? "" : filename.substring(filename.lastIndexOf(".") + 1);
	}

	public static String getUserID(String userid) {
		if (userid != null) {
			// The first character's numeric value is a prefix length: "3abcXYZ" gives 3, skips the
			// digit and three characters, and returns "XYZ". getNumericValue also maps letters,
			// 'a' to 10 for example. Only a character with no numeric value returns null.
			int cnt = Character.getNumericValue(userid.charAt(0));
			if (cnt != -1)
				return userid.substring(cnt + 1);
		}
		return null;
	}

	public static String getFullname(String filename, String extension) {
		return isNullStr(extension) ? filename : filename + "." + extension;
	}

	public static Spanned getTemplateMessage(Context context, int resourceId, String... values) {
		return getTemplateMessage(context.getResources().getString(resourceId), values);
	}

	public static Spanned getTemplateMessage(String template, String... values) {
		String templateEXPR = "\\{#\\}";

		if (values != null) {
			for (int i = 0, len = values.length; i < len; i++) {
				if (values[i] == null)
					values[i] = "";

				// quoteReplacement keeps $ and backslash in a value literal, and null entries are
				// replaced by "" in the caller's array. Surplus values change nothing, and
				// unfilled placeholders stay as text.
				template = template.replaceFirst(templateEXPR, Matcher.quoteReplacement(values[i]));
			}
		}

		return Html.fromHtml(template);
	}

	public static boolean isValidEmail(String email) {
		Pattern REG_EMAIL = Pattern.compile(REGEX_EMAIL, Pattern.CASE_INSENSITIVE);
		// Input is trimmed before matching; the pattern needs a top-level part of two to four
		// letters.
		Matcher m = REG_EMAIL.matcher(email.trim());

		return m.matches();
	}

	public static boolean isValidFilename(String filename) {
		filename = filename.trim();
		if (isNull(filename))
			return false;
		for (int i = 0; i < INVALID_FILENAME.length; i++) {
			// After trimming, only the exact names "." and ".." are rejected; forbidden characters
			// are checked separately by containSpecialChar.
			if (INVALID_FILENAME[i].equals(filename))
				return false;
		}
		return true;
	}

	public static boolean isSameAccount(String user, String account) {
		// A bare id matches an account written with either fixed domain, while an id that already
		// contains @ must equal the account exactly.
		return getDaumEmail(user).equals(account) || getHanmailEmail(user).equals(account);
	}

	public static String getDaumEmail(String user) {
		return user.lastIndexOf('@') == -1 ? user + "@daum.net" : user;
	}

	public static String getHanmailEmail(String user) {
		return user.lastIndexOf('@') == -1 ? user + "@hanmail.net" : user;
	}

	public static String getDaumcorpEmail(String mail) {
		return mail.lastIndexOf('@') == -1 ? mail.substring(0, mail.lastIndexOf('.')) + "@corp.example"
				: mail.substring(0, mail.lastIndexOf('@')) + "@corp.example";
	}

	public static String getMailID(String user) {
		return user.lastIndexOf('@') != -1 ? user.substring(0, user.lastIndexOf('@')) : user;
	}
	
	public static String getDaumID(String user) {
		int index = user.lastIndexOf('@');
		return index != -1 ? user.substring(0, index) : user;
	}

	public static boolean isValidEmailList(String users) {
		boolean isValid = true;
		String[] email_list = users.split(",");

		// Each entry is trimmed by isValidEmail, and a single invalid entry fails the whole list.
		for (String email : email_list) {
			if (!isValidEmail(email)) {
				isValid = false;
				break;
			}
		}

		return isValid;
	}

	public static String makeMailAddresss(String users) {
		StringBuilder ret = new StringBuilder();
		String[] user_list = users.split(",");

		for (String user : user_list) {
			ret.append('<').append(user).append(">,");
		}

		// Drops the trailing comma, so "a,b" becomes "<a>,<b>".
		ret.deleteCharAt(ret.length() - 1);
		return ret.toString();
	}

	public static String getAbbrFilesize(String size) {
		if (size == null || size.equals("") || size.equals("null"))
			return null;

		String[] unit = new String[]{"Bytes", "KB", "MB", "GB", "TB"};
		// Non-numeric text throws NumberFormatException, and values below 1 return "0 Bytes".
		double doubleSize = Double.parseDouble(size);

		if (doubleSize < 1)
			return ZERO_BYTES;

		int idx = 0;
		// Divides while the value is strictly above 1024, so exactly 1024 stays "1024.0 Bytes" and
		// 1536 becomes "1.5 KB". Bytes print with Double's own formatting; other units get one
		// optional decimal.
		while (doubleSize > 1024) {
			doubleSize/=1024;
			idx++;
		}
		
		return idx == 0 ? doubleSize + " " + unit[idx] : new DecimalFormat(".#").format(doubleSize) + " " + unit[idx];
	}

	public static String getAbbrFilesize(long size) {
		return getAbbrFilesize(Long.toString(size));
	}

	public static String getCacheFilename(String key) {
		// The result is the cache directory path, the key, '#', and the key's hashCode.
		return C.PATH_CACHE + key + "#" + key.hashCode();
	}

	public static String getDownloadFilename(MetaModel item) {
		return item.getFullname() + "#" + item.getParentId() + "_" + item.getId() + "_" + item.getId().hashCode();
	}

	public static String getCacheBasename(String filename) {
		return filename + "#" + filename.hashCode();
	}
	
	public static String getDurationFromSeconds(float duration) {
		// second holds whole minutes and mili the leftover seconds. For example, 125.7 gives 2 and
		// 5.7, printed "02:05". 3725 gives 62 minutes, which switches to the hour form,
		// "01:02:05".
		int second = ((int)duration) / 60;
		float mili = duration % 60;

		if (second < 60) {
			return String.format("%02d:%02d", second, (int) mili);
		} else {
			int hour = second / 60;
			second %= 60;
			return String.format("%02d:%02d:%02d", hour, second, (int) mili);			
		}
	}
	
	public static boolean isSame(String one, String two) {
		if (one == null && two == null)
			return true;
		
		if (one == null || two == null)
			return false;
		
		return one.equals(two);
	}
	
	public static boolean containSpecialChar(String filename) {
		// Matches if any of \ / : " * ? < > | appears anywhere in the name.
		return filename.matches(REGEX_SPECIAL_CHAR);
	}
	
	public static boolean endWith(String src, String piece){
		// The last occurrence must end exactly at the string's end: ("a.txt", "txt") gives index
		// 2, and 2 + 3 = 5, so the result is true.
		int index = src.lastIndexOf(piece);
		
		return (index != -1 && index + piece.length() == src.length());
	}
	
	public static boolean isPositiveResponse(String result) {
		// The whole response must contain a "code":"200" pair written without spaces.
		return result.matches(REGEX_RENAME_POSITIVE_RESPONSE);
	}

	public static String makeLargeImageCacheKey(Object object) {
		String key = "";
		// Type checks run in this order, so an object matching several kinds takes the first
		// branch; any other type falls back to its hashCode.
		if (object instanceof ImageFolderModel) {
			ImageFolderModel imageFolder = (ImageFolderModel) object;
			key = imageFolder.getImageFolderId() + "#" + imageFolder.getImageId();
		} else if (object instanceof MetaModel) {
			MetaModel model = (MetaModel) object;
			key = model.getParentId() + "#" + model.getId();
		} else if (object instanceof FileBoxItemModel) {
			FileBoxItemModel fileBox = (FileBoxItemModel) object;
			key = fileBox.getPath();
		} else if (object instanceof MediaModel) {
			key = ((MediaModel) object).getPath();
		} else {
			key = String.valueOf(object.hashCode());
		}

		// For example, parent p and id f give "p#f" followed by the hash of "p#f" and "#L".
		return key + key.hashCode() + "#L";
	}
	
	public static String makeSmallImageCacheKey(Object object) {
		String key = "";
		if (object instanceof ImageFolderModel) {
			ImageFolderModel imageFolder = (ImageFolderModel) object;
			key = imageFolder.getImageFolderId() + "#" + imageFolder.getImageId();
		} else if (object instanceof MetaModel) {
			MetaModel model = (MetaModel) object;
			key = model.getParentId() + "#" + model.getId();
		} else if (object instanceof FileBoxItemModel) {
			FileBoxItemModel fileBox = (FileBoxItemModel) object;
			key = fileBox.getPath();
		} else if (object instanceof MediaModel) {
			// Media is keyed by path here, as in the large key, so two files with the same
			// name in different folders get separate small-image keys.
			key = ((MediaModel) object).getPath() ;
		} else {
			key = String.valueOf(object.hashCode());
		}

		// Same base as makeLargeImageCacheKey but ending in #S, so the small and large keys for
		// one item always differ.
		return key + key.hashCode() + "#S";
	}
}
