/*
 * Abstract receiver that reacts to connectivity broadcasts by sorting the network into a state and
 * keeping the last three states. A wifi or bluetooth link dropping to 3G calls
 * onBecome3GAndUserIsNotUsing3G when the 3G preference is off, and onBecomeConnected otherwise.
 * Any other change calls onBecomeConnected at once or, when nothing is connected, calls
 * onBecomeDisconnected after a recheck. Subclasses supply the three callbacks.
 */
package net.daum.android.cloud.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;

import net.daum.android.cloud.preference.CloudPreference;

public abstract class UploadConnectionBroadcastReceiver extends
		BroadcastReceiver {
	private static final int STAT_3G = 2;
	private static final int STAT_WIFI = 1;
	private static final int STAT_DISCONNECTED = 0;
	private static final int STAT_BLUETOOTH = 3;
	private static final int STAT_UNKNOWN = -1;

	/**
	 * The history belongs to this receiver instance, and all three fields start as STAT_UNKNOWN,
	 * so the two 3G cases need at least three broadcasts.
	 */
	private int curStat = STAT_UNKNOWN;
	private int prevStat = STAT_UNKNOWN;
	private int prevPrevStat = STAT_UNKNOWN;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			curStat = getStat();

			Debug2.d("connectivity changed ( %d -> %d -> %d )", prevPrevStat, prevStat, curStat);
			if (prevPrevStat == STAT_WIFI && prevStat == STAT_DISCONNECTED
					&& curStat == STAT_3G) {
				// Wifi 연결에서 3G로 넘어가지는 경우
				Debug2.d("wifi -> disconnected -> 3g");
				if (CloudPreference.getInstance().use3GNetwork() == false) {
					onBecome3GAndUserIsNotUsing3G();
				} else {
					onBecomeConnected();
				}

			} else if (prevPrevStat == STAT_BLUETOOTH && prevStat == STAT_DISCONNECTED
					&& curStat == STAT_3G) {
				// Bluetooth 연결에서 3G로 넘어가지는 경우
				Debug2.d("bluetooth -> disconnected -> 3g");
				if (CloudPreference.getInstance().use3GNetwork() == false) {
					onBecome3GAndUserIsNotUsing3G();
				} else {
					onBecomeConnected();
				}

			} else {
				
				// 연결이 끊긴 경우 3초 후 다시 확인하여 처리
				if (NetworkStatus.notConnected()) {
					// The Handler is bound to the looper of the thread running onReceive, and the
					// Runnable repeats the notConnected check before it reports anything.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							if (NetworkStatus.notConnected()) {
								onBecomeDisconnected();
							}
						}
					}, 3000);
				} else {
					// 하나의 Network에서 다른 Network로 전환시에는 Handler 처리 없이 바로 처리 
					onBecomeConnected();
				}
			}

			// Shifted after handling so the next broadcast sees this state as prevStat.
			prevPrevStat = prevStat;
			prevStat = curStat;
		}
	}

	private int getStat() {
		int curStat = STAT_UNKNOWN;

		// The checks run in order, so wifi wins over 3G; a connection that is none of wifi, 3G or
		// bluetooth stays STAT_UNKNOWN.
		if (NetworkStatus.isWifiConnected()) {
			curStat = STAT_WIFI;
		} else if (NetworkStatus.is3GConnected()) {
			curStat = STAT_3G;
		} else if (!NetworkStatus.isConnected()) {
			curStat = STAT_DISCONNECTED;
		} else if (NetworkStatus.isBluetoothConnected()) {
			curStat = STAT_BLUETOOTH;
		}
		return curStat;
	}

	public abstract void onBecomeDisconnected();

	public abstract void onBecome3GAndUserIsNotUsing3G();

	public abstract void onBecomeConnected();
}
