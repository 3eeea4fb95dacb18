/*
 * Computes decode sampling options and scaled bitmaps for fixed quality levels, picks drawable
 * icon IDs by name pattern, and copies or logs EXIF tags. The Options path expects a bounds-only
 * decode first. The get*Size methods then read outWidth and outHeight, set inSampleSize and turn
 * inJustDecodeBounds off, so the same Options can drive the real decode. The Bitmap path resizes a
 * bitmap that is already decoded. Icon lookups build resource names from a format string and fall
 * back to generic "etc" drawables when getIdentifier returns 0.
 */
package net.daum.android.cloud.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;

import net.daum.android.cloud.R;

public class ImageUtils {
	/**
	 * Quality levels accepted by getSizeByQuality and getBitmapByQuality; QUALITY_ORIGINAL has no
	 * size bound there, so both return null for it.
	 */
	public final static int QUALITY_LOW = 0;
	public final static int QUALITY_MID = 1;
	public final static int QUALITY_HIGH = 2;
	public final static int QUALITY_ORIGINAL = 3;

	/**
	 * Shared by getLowQualitySize and getLowQualityBitmap; the other levels write their bounds
	 * inline.
	 */
	private static final int QUALITY_LOW_WIDTH = 400;
	private static final int QUALITY_LOW_HEIGHT = 300;

	/**
	 * Decodes only the header, so no pixel memory is allocated; the array is {width, height}, and
	 * BitmapFactory leaves -1 in these fields when the file cannot be decoded.
	 */
	public static int[] getLocalImageSize(String filename) {
	    BitmapFactory.Options opts = new BitmapFactory.Options();
	    opts.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(filename, opts);
	    return new int[]{opts.outWidth, opts.outHeight};
	}

	public static Options getThumbnailSize(Options options) {
		int[] size = new int[]{65,65};

		return getSampleSize(options, size);
	}

	public static Options getLowQualitySize(Options options) {
		int[] size = new int[]{QUALITY_LOW_WIDTH,QUALITY_LOW_HEIGHT};

		return getSampleSize(options, size);
	}

	public static Options getMidQualitySize(Options options) {
		int[] size = new int[]{800,600};

		return getSampleSize(options, size);
	}

	public static Options getHighQualitySize(Options options) {
		int[] size = new int[]{1600,1200};

		return getSampleSize(options, size);
	}

	/**
	 * Precondition: options must come from a decode with inJustDecodeBounds true. Only
	 * inSampleSize and inJustDecodeBounds are changed, and the same instance is returned.
	 */
	public static Options getSampleSize(Options options, int[] limitSize) {
		Boolean forWORatio = true;

		int targetWidth = limitSize[0];
		int targetHeight = limitSize[1];

		// 세로 이미지는 높이를 더 길게 잡아서, 세로를 기준으로 함
		if( options.outWidth > options.outHeight) {
			targetWidth = (int) (targetWidth*1.3);
		}else {
			targetHeight = (int) (targetHeight*1.3);
		}

		// Whichever axis is farther from its target decides the ratio. For 4000x3000 against
		// 1040x600, |3000-600|=2400 < |4000-1040|=2960, so forWORatio is false and the width ratio
		// is used; true selects the height ratio.
		forWORatio = (Math.abs(options.outHeight-targetHeight) < Math.abs(options.outWidth-targetWidth) ? false:true) ;
		// Images under 8192 pixels keep whatever inSampleSize the caller set.
		if ((options.outHeight * options.outWidth * 2) >= 16384) {
			// Integer division truncates before widening to double: 4000/1040 gives 3, and
			// floor(log2 3)=1 yields inSampleSize 2, the largest power of two not above the ratio.
			// A ratio of 0 (image smaller than the target on that axis) gives pow(2, -infinity)=0,
			// which BitmapFactory treats like 1.
			double sampleSize2 = forWORatio ? options.outHeight / targetHeight
			: options.outWidth / targetWidth;
			options.inSampleSize = (int) Math.pow(2d, Math.floor(Math
							.log(sampleSize2) / Math.log(2d)));    	
		}
		// Without this, the second decode with these options would again return only bounds and no
		// bitmap.
		options.inJustDecodeBounds = false;

		return options;
	}

	/**
	 * Reuses the caller's Options for LOW, MID and HIGH; QUALITY_ORIGINAL and any other value
	 * return null, so callers must handle that before decoding.
	 */
	public static Options getSizeByQuality(Options options, int quality) {

		switch (quality) {
		case QUALITY_LOW:
			options = ImageUtils.getLowQualitySize(options);
			break;

		case QUALITY_MID:
			options = ImageUtils.getMidQualitySize(options);
			break;

		case QUALITY_HIGH:
			options = ImageUtils.getHighQualitySize(options);
			break;					

		default:
			options = null;
			break;
		}

		return options;
	}

	public static Bitmap getLowQualityBitmap(Bitmap original) {
		int[] size = new int[]{QUALITY_LOW_WIDTH,QUALITY_LOW_HEIGHT};
		return getScaledBitmap(original, size);
	}

	public static Bitmap getMidQualityBitmap(Bitmap original) {
		int[] size = new int[]{800,600};
		return getScaledBitmap(original, size);
	}

	public static Bitmap getHighQualityBitmap(Bitmap original) {
		int[] size = new int[]{1600,1200};
		return getScaledBitmap(original, size);
	}

	/**
	 * Divides both sides by the larger of the width and height ratios, so both fit the bound and
	 * the aspect ratio is kept; unlike getSampleSize there is no 30% allowance. For example,
	 * 1000x3000 into 800x600 gives factors 1.25 and 5, so 5 is used and the result is 200x600.
	 */
	public static Bitmap getScaledBitmap(Bitmap original, int[] limitSize) {
		int oHeight = original.getHeight();
		int oWidth = original.getWidth();

		int targetWidth = limitSize[0];
		int targetHeight = limitSize[1];

		double widthFactor = (double) oWidth / targetWidth;
		double heightFactor = (double) oHeight / targetHeight;
		double fFactor = Math.max(widthFactor, heightFactor);
		// Clamping to 1 means images already inside the bound are never enlarged; a 300x200 image
		// keeps its 300x200 size.
		fFactor = Math.max(1, fFactor);
		// ceil keeps each side at least one pixel for non-empty input.
		int nHeight = (int) Math.ceil(oHeight / fFactor);
		int nWidth = (int) Math.ceil(oWidth / fFactor);

		return Bitmap.createScaledBitmap(original, nWidth, nHeight, true);
	}

	/**
	 * Returns null for QUALITY_ORIGINAL and unknown values; the original bitmap is neither
	 * returned nor recycled here.
	 */
	public static Bitmap getBitmapByQuality(Bitmap original, int quality) {
		Bitmap newOne = null;

		switch (quality) {
		case QUALITY_LOW:
			newOne = ImageUtils.getLowQualityBitmap(original);
			break;

		case QUALITY_MID:
			newOne = ImageUtils.getMidQualityBitmap(original);
			break;

		case QUALITY_HIGH:
			newOne = ImageUtils.getHighQualityBitmap(original);
			break;

		default:
			break;
		}

		return newOne;
	}

	/**
	 * Tries the prefixes in the order i, d, v, m, z and takes the first drawable that exists;
	 * extension "JPG" first looks up "ico_i_jpg". An extension flagged by isNullStr, or no match
	 * at all, gives ico_x_etc.
	 */
	public static int getIconResource(String extension, Resources resouce) {
		int icon = R.drawable.ico_x_etc;

		if(StringUtils.isNullStr(extension)){
			return icon;
		}

		char[] fileIdList = {'i', 'd', 'v', 'm', 'z'};
		for (char fileId : fileIdList) 
		{
			String icoFileName = String.format("ico_%c_%s", fileId, extension.toLowerCase());
			// getIdentifier returns 0 when no drawable has that name, which drives both the loop
			// exit and the fallback below.
			icon = resouce.getIdentifier(icoFileName, "drawable", "net.daum.android.cloud");
			if (icon != 0) {
				break;
			}
		}

		// Reached when every prefix missed, leaving icon at 0 from the last lookup.
		if (icon == 0) {
			return R.drawable.ico_x_etc;
		}

		return icon;
	}

	public static int getBigIconResource(String accType, String extension, Resources resource) {
		return  getIconResource(accType, extension, resource, "ico_big_%c_%s");
	}
	public static int getIconResource(String accType, String extension, Resources resource) {
		return  getIconResource(accType, extension, resource, "ico_%c_%s");
	}

	/**
	 * The icon letter is the first character of accType, lowercased: accType "AB" with extension
	 * "PDF" and the small pattern looks up "ico_a_pdf". Input flagged by StringUtils.isNullStr, or
	 * accType "ZZZ", returns the small default even for the big pattern. "DN" and "MN" map to
	 * fixed icons whatever the extension and pattern. formatStr needs a %c followed by a %s.
	 */
	public static int getIconResource(String accType, String extension, Resources resource, String formatStr) {
		int icon = R.drawable.ico_x_etc;

		if(StringUtils.isNullStr(accType) || StringUtils.isNullStr(extension) || "ZZZ".equals(accType)){
			return icon;
		}

		if("DN".equals(accType)) {
			return R.drawable.ico_dn;
		}
		if("MN".equals(accType)) {
			return R.drawable.ico_mn;
		}

		String icoFileName = String.format(formatStr, accType.toLowerCase().charAt(0), extension.toLowerCase());
		icon = resource.getIdentifier(icoFileName, "drawable", "net.daum.android.cloud");
		if (icon == 0) {
			// The big-icon pattern falls back to the big default icon, the small one to the small.
			if (formatStr.startsWith("ico_big_")) {
				return getDefaultBigIconResource(accType, extension, resource);
			}
			return getDefaultIconResource(accType, extension, resource);	
		}
		return icon;
	}

	/**
	 * Tries the accType-specific big icon, such as "ico_big_a_etc", then ico_big_x_etc; accType
	 * must be non-empty since charAt(0) is read.
	 */
	public static int getDefaultBigIconResource(String accType, String extension, Resources resouce) {
		String icoFileName = String.format("ico_big_%c_etc", accType.toLowerCase().charAt(0));

		int icon = resouce.getIdentifier(icoFileName, "drawable", "net.daum.android.cloud");
		if (icon == 0) {
			icon = R.drawable.ico_big_x_etc;
		}

		return icon;
	}

	/**
	 * Same as the big variant, using the small names, such as "ico_a_etc", then ico_x_etc.
	 */
	public static int getDefaultIconResource(String accType, String extension, Resources resouce) {
		String icoFileName = String.format("ico_%c_etc", accType.toLowerCase().charAt(0));

		int icon = resouce.getIdentifier(icoFileName, "drawable", "net.daum.android.cloud");
		if (icon == 0) {
			icon = R.drawable.ico_x_etc;
		}

		return icon;
	}

	/**
	 * Skips tags absent from the source, so an existing value in the target is not overwritten
	 * with null.
	 */
	private static void getAndSetAttribute(ExifInterface fromExif, ExifInterface toExif, String attribute){
		String val = fromExif.getAttribute(attribute);
		if(val!=null){
			toExif.setAttribute(attribute, val);
		}
	}
	/**
	 * Only the listed tags are copied, into the in-memory attributes of to; nothing reaches the
	 * file until saveAttributes at the end, which throws if writing fails.
	 */
	public static void copyExif(ExifInterface from, ExifInterface to) throws Exception {
		getAndSetAttribute(from, to, ExifInterface.TAG_DATETIME);
		getAndSetAttribute(from, to, ExifInterface.TAG_FLASH);
		getAndSetAttribute(from, to, ExifInterface.TAG_GPS_LATITUDE);
		getAndSetAttribute(from, to, ExifInterface.TAG_GPS_LATITUDE_REF);
		getAndSetAttribute(from, to, ExifInterface.TAG_GPS_LONGITUDE);
		getAndSetAttribute(from, to, ExifInterface.TAG_GPS_LONGITUDE_REF);
		getAndSetAttribute(from, to, ExifInterface.TAG_IMAGE_LENGTH);
		getAndSetAttribute(from, to, ExifInterface.TAG_IMAGE_WIDTH);
		getAndSetAttribute(from, to, ExifInterface.TAG_MAKE);
		getAndSetAttribute(from, to, ExifInterface.TAG_MODEL);
		getAndSetAttribute(from, to, ExifInterface.TAG_ORIENTATION);
		getAndSetAttribute(from, to, ExifInterface.TAG_WHITE_BALANCE);

		// Each later block of tags is only copied on devices at or above the API level it checks.
		int sdkVersion = Build.VERSION.SDK_INT;
		if(sdkVersion >= 8){ // for 2.2 or higher
			getAndSetAttribute(from, to, ExifInterface.TAG_FOCAL_LENGTH);
			getAndSetAttribute(from, to, ExifInterface.TAG_GPS_DATESTAMP);
			getAndSetAttribute(from, to, ExifInterface.TAG_GPS_PROCESSING_METHOD);
			getAndSetAttribute(from, to, ExifInterface.TAG_GPS_TIMESTAMP);
		}
		if(sdkVersion >= 9){ // for 2.3 or higher
			getAndSetAttribute(from, to, ExifInterface.TAG_GPS_ALTITUDE);
			getAndSetAttribute(from, to, ExifInterface.TAG_GPS_ALTITUDE_REF);
		}
		if(sdkVersion >= 11){ // for 3.0 or higher
			getAndSetAttribute(from, to, ExifInterface.TAG_F_NUMBER);
			getAndSetAttribute(from, to, ExifInterface.TAG_EXPOSURE_TIME);
			getAndSetAttribute(from, to, ExifInterface.TAG_ISO);
		}

		// Writes the collected attributes to the file behind to; the setAttribute calls alone are
		// lost without it.
		to.saveAttributes();
	}

	/**
	 * Logs each value with the same tag order and SDK gating as copyExif; absent tags log as null.
	 */
	public static void dumpExif(ExifInterface exif) {
		Debug2.d(exif.getAttribute(ExifInterface.TAG_DATETIME)); 
		Debug2.d(exif.getAttribute(ExifInterface.TAG_FLASH));
		Debug2.d(exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
		Debug2.d(exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
		Debug2.d(exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
		Debug2.d(exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
		Debug2.d(exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH));
		Debug2.d(exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
		Debug2.d(exif.getAttribute(ExifInterface.TAG_MAKE));
		Debug2.d(exif.getAttribute(ExifInterface.TAG_MODEL));
		Debug2.d(exif.getAttribute(ExifInterface.TAG_ORIENTATION));
		Debug2.d(exif.getAttribute(ExifInterface.TAG_WHITE_BALANCE));

		int sdkVersion = Build.VERSION.SDK_INT;
		if(sdkVersion >= 8){ // for 2.2 or higher
			Debug2.d(exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH));
			Debug2.d(exif.getAttribute(ExifInterface.TAG_GPS_DATESTAMP));
			Debug2.d(exif.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD));
			Debug2.d(exif.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP));
		}
		if(sdkVersion >= 9){ // for 2.3 or higher
			Debug2.d(exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE));
			Debug2.d(exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF));
		}
		if(sdkVersion >= 11){ // for 3.0 or higher
			Debug2.d(exif.getAttribute(ExifInterface.TAG_F_NUMBER));
			Debug2.d(exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME));
			Debug2.d(exif.getAttribute(ExifInterface.TAG_ISO));
		}

	}	

	/**
	 * Only the three pure rotation orientations are applied; normal, flipped, transposed and
	 * unknown values return the input untouched, as does a null bitmap.
	 */
	public static Bitmap rotate(Bitmap bitmap, int orientation) {
		int angle = 0;
		if(orientation == ExifInterface.ORIENTATION_ROTATE_90){
			angle = 90;
		}else if(orientation == ExifInterface.ORIENTATION_ROTATE_180){
			angle = 180;
		}else if(orientation == ExifInterface.ORIENTATION_ROTATE_270){
			angle = 270;
		}
		if(angle==0||bitmap==null){
			return bitmap;
		}

		Matrix matrix = new Matrix();
		// Rotates about the centre; createBitmap sizes the result to the rotated image, so 90 and
		// 270 swap width and height.
		matrix.setRotate(angle, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
		try {
			Bitmap rnew = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			// The input is recycled only when a new bitmap was produced, so callers must use the
			// returned bitmap and never the one passed in.
			if(bitmap!=rnew){
				bitmap.recycle();
				return rnew;
			}
		} catch (OutOfMemoryError ex) {
		}
		// On OutOfMemoryError the unrotated input is returned, still usable.
		return bitmap;
	}
}
