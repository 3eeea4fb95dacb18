/*
 * Classifies the current connection into one of the NETWORK_ codes by asking ConnectivityManager
 * for Wi-Fi, mobile, WiMAX and Bluetooth network info. checkStatus queries the system on every
 * call, and each boolean helper compares against a fresh result, so nothing is cached between
 * calls.
 */
package net.daum.android.cloud.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import net.daum.android.cloud.application.DaumCloudApplication;

public class NetworkStatus {
	public static final int NETWORK_WIFI = 0;
	public static final int NETWORK_3G = 1;
	public static final int NETWORK_WIMAX = 2;
	public static final int NETWORK_NONE = 3;
	public static final int NETWORK_BLUETOOTH = 4;
	/**
	 * Raw values of ConnectivityManager's WiMAX and Bluetooth network types, passed straight to
	 * getNetworkInfo.
	 */
	private static final int TypeWimax = 6;
	private static final int TypeBluetooth = 7;

	public static int checkStatus() {
		int status = NETWORK_NONE;
		ConnectivityManager connMgr = (ConnectivityManager)DaumCloudApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wimaxInfo = connMgr.getNetworkInfo(TypeWimax);
		// getNetworkInfo returns null for a type the device does not support, hence the null
		// checks below.
		NetworkInfo bluetoothInfo = connMgr.getNetworkInfo(TypeBluetooth);
		
		// The order sets priority when several networks are connected: Wi-Fi beats mobile, mobile
		// beats WiMAX, and WiMAX beats Bluetooth. If none is connected, the result stays
		// NETWORK_NONE.
		if(wifiInfo != null && wifiInfo.isConnected())
			status = NETWORK_WIFI;
		else if (mobileInfo != null && mobileInfo.isConnected())
			status = NETWORK_3G;
		else if (wimaxInfo != null && wimaxInfo.isConnected())
			status = NETWORK_WIMAX;
		else if (bluetoothInfo != null && bluetoothInfo.isConnected())
			status = NETWORK_BLUETOOTH;
		
		return status;
	}

	public static boolean isConnected() {
		return checkStatus() != NetworkStatus.NETWORK_NONE;
	}

	public static boolean notConnected() {
		return checkStatus() == NetworkStatus.NETWORK_NONE;
	}

	public static boolean isWifiConnected() {
		return checkStatus() == NetworkStatus.NETWORK_WIFI;
	}
	
	public static boolean canUseNetworkExcept3G() {
		// True only for Wi-Fi or Bluetooth; WiMAX and mobile both give false.
		return (checkStatus() == NetworkStatus.NETWORK_WIFI || checkStatus() == NetworkStatus.NETWORK_BLUETOOTH);
	}

	public static boolean is3GConnected() {
		return checkStatus() == NetworkStatus.NETWORK_3G;
	}

	public static boolean isWimaxConnected() {
		return checkStatus() == NetworkStatus.NETWORK_WIMAX;
	}
	
	public static boolean isBluetoothConnected() {
		return checkStatus() == NetworkStatus.NETWORK_BLUETOOTH;
	}
}
