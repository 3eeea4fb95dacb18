/*
 * Static helpers for density-based size conversion, screen width, the top running activity,
 * external storage state, and whether the network may be used under the 3G preference.
 */
package net.daum.android.cloud.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;

import java.util.List;

import net.daum.android.cloud.preference.CloudPreference;

public class Utils {

    /**
     * Uses the system display density, not that of a particular context; adding 0.5 before
     * truncating rounds to the nearest pixel, so 5 dip at density 1.5 gives 7.5 + 0.5 = 8 px.
     */
    public static int convertDipToPx(int dip) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) ((dip * density) + 0.5f);
    }

    public static int convertDipToPx(float dip) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) ((dip * density) + 0.5f);
    }

    /**
     * Divides the argument by the density with the same rounding, so 8 at density 1.5 gives 5.33 +
     * 0.5, which truncates to 5.
     */
    public static int convertPxToDip(int dip) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) ((dip / density) + 0.5f);
    }

    public static int getDisplayWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static String getTopActivityClassName(Context context) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for one running task and reads the first entry, so this expects the list to be
        // non-empty.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

        String topActivity = taskInfo.get(0).topActivity.getShortClassName();
        String prefix = ".activity.";
        // Strips this prefix, so ".activity.MainActivity" becomes MainActivity; other names are
        // returned unchanged.
        if(topActivity.startsWith(prefix)) {
            topActivity = topActivity.substring(prefix.length());
        }
        return topActivity;
    }

    /**
     * Returns true in every case; the rest of the body only logs the top activity, the given
     * activity and, under a TabActivity parent, that parent's current tab activity.
     */
    public static boolean isCurrentActivityForeground(Context context) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        String topActivity = taskInfo.get(0).topActivity.getClassName();


        if(context instanceof Activity) {
            Activity activity = (Activity) context;
            Activity parent = activity.getParent();

            if(parent != null && parent instanceof TabActivity) {
                Debug2.d("Current Parent Activity: " + parent.getComponentName().getClassName());

                TabActivity tabActivity = (TabActivity)parent;
                Activity CurrentActivity = tabActivity.getCurrentActivity();

                if(CurrentActivity != null)
                Debug2.d("Current TabAcitity : " + CurrentActivity.getComponentName().getClassName());
            }

            Debug2.d("Current Activity : " + activity.getComponentName().getClassName());
        }
        Debug2.d("TopActivity : " + topActivity);
        return true;
    }

    public static boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        return (Environment.MEDIA_MOUNTED.equals(state));
    }

    public static boolean canUse3GNetwork(Context context) {
        boolean use3GNetwork = CloudPreference.getInstance().use3GNetwork();
        boolean isWifi = NetworkStatus.isWifiConnected();
        boolean isWimax = NetworkStatus.isWimaxConnected();
        // True when the 3G preference is on or when wifi or WiMAX is connected; the single |
        // evaluates all three checks.
        boolean canUseWifi = use3GNetwork | isWifi | isWimax;
        return canUseWifi;
    }


}
