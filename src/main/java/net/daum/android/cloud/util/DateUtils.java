/*
 * Converts between date strings and epoch milliseconds using SimpleDateFormat patterns, reads
 * modification times from several model types, and builds relative "time ago" labels. Parsing is
 * always done with a new formatter in the default locale and time zone. A parse failure never
 * throws out of these methods; it yields null, 0 or the input unchanged, depending on the method.
 */
package net.daum.android.cloud.util;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.daum.android.cloud.model.FileBoxItemModel;
import net.daum.android.cloud.model.ImageFolderModel;
import net.daum.android.cloud.model.MetaModel;
import net.daum.android.cloud.model.content.MediaModel;

public class DateUtils {
	public static final String FORMAT_YYDDMM = "yy.MM.dd";
	public static final String FORMAT_YYYYMMDDHHMMSS = "yyyyMMddHHmmss";
	public static final String FORMAT_YYMMDD_HHMM = "yy.MM.dd  HH:mm";
	public static final String FORMAT_YYYYMMDD_AAHHMM = "yyyy.MM.dd aa HH:mm";
	
	public static Date getDateFromString(final String dateString, String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		Date date = null;
		try {
			date = formatter.parse(dateString);
		} catch (ParseException e) {
		}
		return date;
	}
	
	/**
	 * Returns 0 for unparseable input, so callers cannot tell a failure from the epoch itself.
	 */
	public static long getTime(final String dateString, String format) {
		Date date = getDateFromString(dateString, format);
		if (date != null) {
			return date.getTime();
		} else {
			return 0;
		}
	}
	
	/**
	 * The Long is unboxed, so a null date throws NullPointerException.
	 */
	public static String convertToDate(Long date, String format) {
		SimpleDateFormat convertFormat = new SimpleDateFormat(format);
		return convertFormat.format(new Date(date));
	}
	
	public static String convertToDate(Long date) {
		return convertToDate(date, FORMAT_YYMMDD_HHMM);
	}
	
	/**
	 * A 14-digit yyyyMMddHHmmss string becomes the yy.MM.dd  HH:mm form; input that cannot be
	 * parsed comes back unchanged.
	 */
	public static String convertToDate(String fromFormat, String toFormat, String dateString) {
		SimpleDateFormat fromFormatter = new SimpleDateFormat(fromFormat);
		SimpleDateFormat toFormatter = new SimpleDateFormat(toFormat);
		
		String retStr = dateString;
		try {
			retStr = toFormatter.format(fromFormatter.parse(dateString));	
		} catch (ParseException e) {
		}
		return retStr;
	}

	public static String convertToDate(String date) {
		return (date == null ? null : convertToDate(FORMAT_YYYYMMDDHHMMSS, FORMAT_YYMMDD_HHMM, date));
	}
	
	public static String getCurrentDate() {
		SimpleDateFormat convertFormat = new SimpleDateFormat(FORMAT_YYYYMMDDHHMMSS);
		return convertFormat.format(new Date());
	}

	/**
	 * Types are tested in this order and the first match wins. Meta models parse their modified
	 * string, file-box items return stored milliseconds, and media models use the file's
	 * lastModified, which is 0 for a missing file.
	 */
	public static long getModifiedTimeFromModel(Object model) {
		if (model instanceof ImageFolderModel) {
			return 0;
		} else if (model instanceof MetaModel) {
			return getTime(((MetaModel)model).getModified(), FORMAT_YYYYMMDDHHMMSS);
		} else if (model instanceof FileBoxItemModel) {
			return ((FileBoxItemModel)model).getLastModified();
		} else if (model instanceof MediaModel) {
			return new File(((MediaModel)model).getPath()).lastModified();
		}
		
		return 0;
	}

	public static String getModifiedStringFromModel(Object model, String format) {
		if (model instanceof ImageFolderModel) {
			return "";
		} else if (model instanceof MetaModel) {
			// Returns the raw stored string and ignores format.
			return ((MetaModel)model).getModified();
		} else if (model instanceof FileBoxItemModel) {
			return DateUtils.convertToDate(((FileBoxItemModel)model).getLastModified(), format);
		} else if (model instanceof MediaModel) {
			return DateUtils.convertToDate(new File(((MediaModel)model).getPath()).lastModified(), format);
		}
		
		return "";

	}

	public static String getRecentTime(final String dateString) {

		// Unparseable input becomes epoch 0, which makes the gap far too large for either branch,
		// so the result is null.
		Date pastDate = new Date(getTime(dateString, FORMAT_YYYYMMDDHHMMSS));
		Date nowDate = new Date(System.currentTimeMillis());

		long gap = nowDate.getTime() - pastDate.getTime();
		String strResult = null;
		int minute = 0;
		int hour = 0;
		// "Yesterday" needs a gap of 24 to 48 hours and now falling on the calendar day after the past date.
		if (86400000 <= gap && gap < 86400000 * 2 && (nowDate.getDate() == new Date(pastDate.getTime() + 86400000).getDate())) {
			strResult = "어제";
		} else if (gap < 86400000 / 10) {
			hour = (int) (gap / 3600000);
			minute = (int) ((gap % (3600000)) / (60000));
			if (hour > 0) {
				strResult = hour + "시간 " + minute + "분전";
			} else if (minute > 0) {
				strResult = minute + "분전";
			} else {
				strResult = "방금전";
			}
		}
		return strResult;
	}
}
