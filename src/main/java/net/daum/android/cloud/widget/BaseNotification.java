/*
 * Persistent status-bar notification whose tap launches the given activity class; subclasses
 * choose the id slot and may add extras to the launch intent. The constructor builds one
 * Notification and one PendingIntent that every display reuses. The show variants first cancel a
 * copy already on screen and post it afresh, while updateDescription changes the text of the
 * posted one and keeps the previous ticker. isDisplaying records whether this id is currently
 * posted.
 */
package net.daum.android.cloud.widget;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import net.daum.android.cloud.R;
import net.daum.android.cloud.util.Debug2;

public abstract class BaseNotification {
    private NotificationManager notificationManager;
    private Notification notification;
    private boolean isDisplaying;
    private PendingIntent contentIntent;
    private Context context;
    private Class cls;

    /**
     * Each kind has its own id, so posting one replaces only its own earlier notification.
     */
    public static final int ID_MUSIC_NOTI = 0;
    public static final int ID_AUTOUPLOAD_NOTI = 1;
    public static final int ID_PUSH_NOTI = 2;

    public BaseNotification(Context context, Class cls) {
        this.context = context;
        this.cls = cls;
        init();
    }

    private void init() {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(context, cls);
        // Called from the base constructor, so an override runs before the subclass's own fields
        // are set.
        modifyTargetIntent(notificationIntent);
        // Built once; the intent cannot change after construction.
        contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        int icon = R.drawable.notification;
        // The timestamp is fixed at construction and is not refreshed by later displays.
        long when = System.currentTimeMillis();
        notification = new Notification(icon, "", when);
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        // keep the notification from being cleared by the user
        notification.flags |= Notification.FLAG_NO_CLEAR;
    }

    protected void modifyTargetIntent(Intent notificationIntent) {
    }

    public abstract int getNotificationId();

    public void show(String msg) {
        display(msg, "다음 클라우드", msg, true);
    }

    public void show(String title, String desc) {
        display(title, "다음 클라우드", desc, true);
    }

    public void show(String tickerText, String contentTitle, String contentText) {
        display(tickerText, contentTitle, contentText, true);
    }

    public void updateDescription(String desc) {
        // Passes false so the notification is only updated, not cancelled first.
        display(notification.tickerText, "다음 클라우드", desc, false);
    }

    private void display(CharSequence tickerText, CharSequence title, CharSequence desc,
            boolean hideIfAlreadyDisplaying) {
        Debug2.d("showing BaseNotification");
        if (isDisplaying && hideIfAlreadyDisplaying) {
            hide();
        }

        notification.tickerText = tickerText;
        notification.setLatestEventInfo(context, title, desc, contentIntent);

        notificationManager.notify(getNotificationId(), notification);

        isDisplaying = true;
    }

    public void hide() {
        Debug2.d("hiding BaseNotification");
        notificationManager.cancel(getNotificationId());
        isDisplaying = false;
    }
}
