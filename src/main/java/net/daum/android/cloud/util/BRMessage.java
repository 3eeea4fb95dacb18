/*
 * Static helpers that send the app's broadcasts, each identified by an action string: a toast
 * text, a bottom balloon text, a balloon removal and a new-icon flag. Receivers must listen for
 * the same action strings and read the same extra keys: "message", "balloon_message", "show" and
 * "target".
 */
package net.daum.android.cloud.util;

import android.content.Context;
import android.content.Intent;

import net.daum.android.cloud.R;
import net.daum.android.cloud.application.DaumCloudApplication;

public class BRMessage {

    public static void sendMessage(Context context, String msg) {
        Intent intent = new Intent();
        intent.setAction("net.daum.android.cloud.br.action.toast");
        intent.putExtra("message", msg);
        context.sendBroadcast(intent);
    }

    public static void hideBottomBalloonMessage(Context context) {
        Debug2.d("BALLOON] hideBottomBalloonMessage");
        Intent intent = new Intent();
        intent.setAction("net.daum.android.cloud.br.action.remove_balloon");
        context.sendBroadcast(intent);
    }

    public static void sendBottomBallonMessage(Context context, String msg, int gravity) {
        Debug2.d("BALLOON] sendBottomBallonMessage1 : %s", msg);

        // The message and gravity are also kept on the application object; gravity travels only
        // there, not in the intent.
        DaumCloudApplication.getInstance().setBottomBalloonMessage(msg, gravity);

        Intent intent = new Intent();
        intent.setAction("net.daum.android.cloud.br.action.balloon");
        intent.putExtra("balloon_message", msg);
        context.sendBroadcast(intent);
    }

    public static void sendBottomBallonMessage(Context context, int msg, int gravity) {
        Debug2.d("BALLOON] sendBottomBallonMessage2 : %d, %s", msg, context.getResources().getString(msg));
        // Resource-id overloads resolve the text from the context's resources and then follow the
        // String path.
        sendBottomBallonMessage(context, context.getResources().getString(msg), gravity);
    }

    public static void sendMessage(Context context, int resid) {
        String msg = context.getResources().getString(resid);
        sendMessage(context, msg);
    }

    public static void sendUploadResult(Context context, int cnt) {
        // The count is prefixed with no separator, so 3 yields "3" followed directly by the
        // resource text.
        String msg = cnt + context.getResources().getString(R.string.br_upload_complete);
        sendMessage(context, msg);
    }

    public static void sendDownloadResult(Context context, int resid, String filename) {
        // The file name takes the first line and the resource text the second.
        String msg = filename + "\n" + context.getResources().getString(resid);
        sendMessage(context, msg);
    }

    public static void showNewIcon(Context context, String target, boolean show) {
        Intent intent = new Intent();
        intent.setAction("net.daum.android.cloud.br.action.newicon.filebox");
        intent.putExtra("show", show);
        intent.putExtra("target", target);
        context.sendBroadcast(intent);
    }

}
