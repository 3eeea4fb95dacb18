/*
 * Handles C2DM broadcasts, which carry registration results and incoming push messages. If a
 * registration carries a token and a user is signed in, the receiver saves the user id, token and
 * app version to CloudPreference and sends the token to the server with RegisterPushTokenCommand.
 * A message is parsed as JSON for a title and text. It is shown as a PushNotification only when an
 * activity of this app is not on top of the front task.
 */
package net.daum.android.cloud.util;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import net.daum.android.cloud.application.DaumCloudApplication;
import net.daum.android.cloud.command.BaseCommand;
import net.daum.android.cloud.command.RegisterPushTokenCommand;
import net.daum.android.cloud.model.AccountInfo;
import net.daum.android.cloud.preference.CloudPreference;
import net.daum.android.cloud.widget.PushNotification;

import org.json.JSONException;
import org.json.JSONObject;

public class PushBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Static, so the last token survives across receiver instances, since Android creates a new
	 * one for each broadcast.
	 */
	static String registration_id = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Actions other than the two C2DM ones fall through and are ignored.
		String intentName = intent.getAction();

		if (intentName.equals("com.google.android.c2dm.intent.REGISTRATION")) {
			handleRegistration(context, intent);
		} else if (intentName.equals("com.google.android.c2dm.intent.RECEIVE")) {
			handleMessage(context, intent);   
		}
		
	}

	private void handleMessage(Context context, Intent intent) {
		String jsonMessage = intent.getStringExtra("message");
		String title = "";
		String message = "";
		
		try {
			JSONObject jsonObject = new JSONObject(jsonMessage);
			// optString gives an empty string for a missing key, and a parse error leaves both
			// fields empty. Either field being empty suppresses the notification.
			title = jsonObject.optString("title");
			message = jsonObject.optString("message");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		boolean isTitleAndMessageInvalid = ("".equals(title) || "".equals(message));
			
		if (isTitleAndMessageInvalid == false) {
			
			if (isGoneBackground(context)) {
				PushNotification pushNotification = new PushNotification(context);
				pushNotification.show(message, title, message);
				
				DaumCloudApplication.getInstance().setPushNotification(pushNotification);
			}
		}
	}

	private boolean isGoneBackground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the front task is inspected. If its top activity's class name starts with this
		// app's package name, the app counts as foreground and no notification is shown. For
		// example, package a.b with top activity a.b.MainActivity gives false.
		List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(1);
		
		String topActivity = runningTaskInfo.get(0).topActivity.getClassName();
		String packageName = context.getPackageName();
		
		boolean goneBackground = true;
		
		if (StringUtils.isNullStr(topActivity) == false) {
			if (topActivity.startsWith(packageName)) {
				goneBackground = false;
			}
		}
		
		return goneBackground;
	}

	private void handleRegistration(final Context context, Intent intent) {
		registration_id = intent.getStringExtra("registration_id");
		
		String error = intent.getStringExtra("error");
		String unregistered = intent.getStringExtra("unregistered");
		
		// An error extra or an unregistered extra means there is no usable token, so both must be
		// absent.
		if(error == null && unregistered == null && registration_id != null) {
			Debug2.d("New Token : %s", registration_id);
			AccountInfo accountInfo = DaumCloudApplication.getInstance().getAccountInfo();
			
			if(accountInfo != null && accountInfo.getUserId() != null) {
				String newUserId = accountInfo.getUserId();
				
				// Preferences are written before the server call, so they hold the new token even
				// if the registration request does not succeed.
				CloudPreference.getInstance().setPushLastDaumId(newUserId);
				CloudPreference.getInstance().setPushLastToken(registration_id);
				CloudPreference.getInstance().setPushLastAppVer(VersionManager.getInstance().getCurrentVersion());
				
				new RegisterPushTokenCommand(context)
					.setCallback(new BaseCommand.CommandCallback<Object>() {
						@Override
						public void onSuccess(Object result) {
							Debug2.d("push token registered to was server!");
						}
					})
					.execute(registration_id);
			}
		}
	}
}
