/*
 * Identifies a few device models by comparing Build.MODEL, ignoring case, with fixed model
 * strings. getDeviceID maps two models to int codes and returns ETC (-1) for all others. The
 * boolean helpers test further models that have no int code.
 */
package net.daum.android.cloud.constants;

import android.os.Build;

import net.daum.android.cloud.util.Debug2;

public class DeviceIDs {
	public static final int ETC = -1;
	public static final int HTC_DESIRE_HD = 100;
	public static final int SAMSUNG_GALAXY_TAB = 200;
	
	private static final String HTC_DESIRE_HD_DEVICE_MODEL = "Desire HD";
	private static final String SAMSUNG_GALAXY_TAB_DEVICE_MODEL = "SHW-M180S";
	
	/**
	 * Any one of these three model strings makes isOptimusOne return true.
	 */
	private static final String LG_OPTIMUS_ONE_LG = "LG-LU3700";
	private static final String LG_OPTIMUS_ONE_KT = "LG-KU3700";
	private static final String LG_OPTIMUS_ONE_SKT = "LG-SU370";
	
	private static final String SAMSUNG_GALAXY_TAB_10_1 = "SHW-M380S";
	
	public static boolean isGalaxyTab10_1() {
		return SAMSUNG_GALAXY_TAB_10_1.equalsIgnoreCase(Build.MODEL);
	}
	
	public static boolean isOptimusOne() {
		return LG_OPTIMUS_ONE_KT.equalsIgnoreCase(Build.MODEL) || LG_OPTIMUS_ONE_LG.equalsIgnoreCase(Build.MODEL) || LG_OPTIMUS_ONE_SKT.equalsIgnoreCase(Build.MODEL); 
	}
	
	/**
	 * Logs the model through Debug2.d, then returns the code of the first match; "desire hd" gives
	 * 100 and an unlisted model gives -1. The constants are the receivers of equalsIgnoreCase, so
	 * a null model gives a false match rather than an exception.
	 */
	public static int getDeviceID() {
		String model = Build.MODEL;
		Debug2.d(model);
		if (HTC_DESIRE_HD_DEVICE_MODEL.equalsIgnoreCase(model))
			return HTC_DESIRE_HD;
		else if (SAMSUNG_GALAXY_TAB_DEVICE_MODEL.equalsIgnoreCase(model))
			return SAMSUNG_GALAXY_TAB;
		
		return ETC;
	}
}
