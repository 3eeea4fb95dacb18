package net.daum.mf.ex.login.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Alert dialogs of the login screens. Nothing is shown for a missing or finishing activity, since
 * callers often get here from asynchronous results.
 */
public final class AlertDialogUtils {

	private AlertDialogUtils() {
	}

	/**
	 * A message with an OK button.
	 */
	public static void showSimpleAlertDialog(Activity activity, int msgId) {
		if (!canShow(activity)) {
			return;
		}
		showSimpleAlertDialog(activity, activity.getString(msgId));
	}

	public static void showSimpleAlertDialog(Activity activity, String msg) {
		if (!canShow(activity)) {
			return;
		}
		new AlertDialog.Builder(activity)
				.setMessage(msg)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	/**
	 * A question with two buttons; the listener gets BUTTON_POSITIVE or BUTTON_NEGATIVE.
	 */
	public static void showSimpleAlertDialog(Activity activity, int titleId, int msgId, int posTextId, int negTextId,
			DialogInterface.OnClickListener listener) {
		if (!canShow(activity)) {
			return;
		}
		showSimpleAlertDialog(activity, activity.getString(titleId), activity.getString(msgId), posTextId, negTextId,
				listener);
	}

	public static void showSimpleAlertDialog(Activity activity, String title, String msg, int posTextId,
			int negTextId, DialogInterface.OnClickListener listener) {
		if (!canShow(activity)) {
			return;
		}
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(posTextId, listener)
				.setNegativeButton(negTextId, listener)
				.show();
	}

	/**
	 * A titled message with an OK button.
	 */
	public static void showAlertDialog(Activity activity, int titleId, int msgId) {
		if (!canShow(activity)) {
			return;
		}
		new AlertDialog.Builder(activity)
				.setTitle(titleId)
				.setMessage(msgId)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	private static boolean canShow(Activity activity) {
		return activity != null && !activity.isFinishing();
	}
}
