package net.daum.android.cloud.util;

import android.content.Context;
import android.content.Intent;

import net.daum.android.cloud.DaumCloud;
import net.daum.android.cloud.R;

/**
 * Puts a shortcut to the app on the home screen through the launcher's INSTALL_SHORTCUT broadcast.
 */
public class ShortcutUtil {
	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

	/**
	 * The shortcut starts the launcher activity the way the app icon does; the launcher is asked
	 * not to add a second one when it already has it.
	 */
	public static void installAppShortCut(Context context) {
		Intent launchIntent = new Intent(Intent.ACTION_MAIN);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		launchIntent.setClassName(context, DaumCloud.class.getName());

		Intent installIntent = new Intent(ACTION_INSTALL_SHORTCUT);
		installIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
		installIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
		installIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, R.drawable.icon));
		installIntent.putExtra("duplicate", false);
		context.sendBroadcast(installIntent);
		Debug2.d("installAppShortCut");

		BRMessage.sendMessage(context, R.string.dialog_msg_install_app_shortcut);
	}
}
