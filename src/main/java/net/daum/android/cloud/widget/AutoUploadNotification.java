/*
 * Ongoing notification in the auto-upload slot whose tap opens NewUploadActivity with a flag
 * asking it to go to the auto-upload status.
 */
package net.daum.android.cloud.widget;

import android.app.Service;
import android.content.Intent;

import net.daum.android.cloud.activity.NewUploadActivity;

public class AutoUploadNotification extends BaseNotification {

    public AutoUploadNotification(Service service) {
        super(service, NewUploadActivity.class);
    }

    @Override
    protected void modifyTargetIntent(Intent notificationIntent) {
        // Runs while the base constructor builds the PendingIntent, so every tap carries this
        // flag.
        notificationIntent.putExtra("need_to_goto_auto_upload_status", true);
    }

    @Override
    public int getNotificationId() {
        return ID_AUTOUPLOAD_NOTI;
    }
}
