/*
 * Converts pixel sizes drawn for a given density bucket into pixels for the current screen, using
 * the display scale cached by init; any converter called before init throws.
 */
package net.daum.mf.common.graphics;

import android.content.Context;

public final class DipUtils {

	public static final float LOW_DENSITY = 0.75f;
	public static final float MEDIUM_DENSITY = 1.0f;
	public static final float HIGH_DENSITY = 1.5f;
	public static final float XHIGH_DENSITY = 2.0f;

	/**
	 * Stays 0 until init runs; the converter checks for that.
	 */
	public static float scale = 0.0f;
	public static int density = 0;

	private static boolean initialized = false;

	public static void init(Context context) {
		if (initialized == false) {
			scale = context.getResources().getDisplayMetrics().density;
			density = context.getResources().getDisplayMetrics().densityDpi;
			initialized = true;
		}
	}

	private static double _convertDpiToPixel(double dp) throws RuntimeException {
		if (scale == 0.0f)
			throw new RuntimeException("DipUtils.init(Context) must be called at least 1");

		return (dp * scale);
	}

	public static int fromMediumDensityPixel(int px) throws RuntimeException {
		return (int) (_convertDpiToPixel((double) (px / MEDIUM_DENSITY)) + 0.5);
	}

	public static int fromHighDensityPixel(int px) throws RuntimeException {
		// Example at scale 2.0: 30 / 1.5 = 20 dp, times 2 = 40, plus 0.5 then truncation gives 40;
		// the 0.5 rounds positive results to the nearest pixel.
		return (int) (_convertDpiToPixel((double) (px / HIGH_DENSITY)) + 0.5);
	}

	public static int fromLowDensityPixel(int px) throws RuntimeException {
		return (int) (_convertDpiToPixel((double) (px / LOW_DENSITY)) + 0.5);
	}

	public static int fromXHighDensityPixel(int px) throws RuntimeException {
		return (int) (_convertDpiToPixel((double) (px / XHIGH_DENSITY)) + 0.5);
	}

}
