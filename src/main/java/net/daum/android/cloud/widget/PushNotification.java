/*
 * Push notification built on BaseNotification with DaumCloud as its target class and id 2.
 */
package net.daum.android.cloud.widget;

import android.content.Context;

import net.daum.android.cloud.DaumCloud;

public class PushNotification extends BaseNotification {
	public PushNotification(Context context) {
		super(context, DaumCloud.class);
	}

	@Override
	public int getNotificationId() {
		return 2;
	}
}
