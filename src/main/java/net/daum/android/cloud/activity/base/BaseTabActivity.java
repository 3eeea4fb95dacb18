/*
 * Base tab host that adds the app lock and upload forwarding. It uses the same background check as
 * BaseActivity: onStop marks the app as left when the top activity's class is outside this
 * package, onStart then launches LockActivity for a result if the lock preference is on, and
 * onActivityResult clears the mark. Unlike BaseActivity, it has no re-login step.
 */
package net.daum.android.cloud.activity.base;

import android.app.ActivityManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

import net.daum.android.cloud.activity.LockActivity;
import net.daum.android.cloud.activity.NewUploadActivity;
import net.daum.android.cloud.application.DaumCloudApplication;
import net.daum.android.cloud.preference.CloudPreference;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.StringUtils;
import net.daum.mf.tiara.TiaraTabBaseActivity;

public class BaseTabActivity extends TiaraTabBaseActivity {

	private int LOCK_CHECK_REQUEST = 1000;
	/**
	 * Starts true, so when the lock is enabled the lock screen appears on the tab host's first
	 * start, not only after a return from another app.
	 */
	private boolean goneToBackground = true;

	@Override
	protected void onStart() {
		super.onStart();
		Debug2.d("[ START ]");
		Debug2.d("[ START ] from background=" + goneToBackground);

		// 클라우드 락 기능
		if (goneToBackground) {
			boolean isLocked = CloudPreference.getInstance().isLock();
			if (isLocked) {
				
				Debug2.d(getClass().getSimpleName());
				
				Intent intent = new Intent(BaseTabActivity.this, LockActivity.class);
				intent.putExtra("state", 64);
				intent.putExtra("lock_pw", CloudPreference.getInstance().getLockPW());
				startActivityForResult(intent, LOCK_CHECK_REQUEST);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Debug2.d("[ RESUME ]");

		((DaumCloudApplication) getApplicationContext()).onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Debug2.d("[ NEWINTENT ]");
		setIntent(intent);

		if (intent != null) {
			// Every upload intent is passed to NewUploadActivity with CLEAR_TOP; the tab host
			// itself never handles the upload.
			if ("net.daum.android.cloud.intent.action.upload".equals(intent.getAction())) {
				Intent uploadIntent = new Intent(this, NewUploadActivity.class);
				uploadIntent.setAction("net.daum.android.cloud.intent.action.upload");
				uploadIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				startActivity(uploadIntent);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Debug2.d("[ PAUSE ]");

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm != null) {
			Debug2.d("[ PAUSE ] hide keyboard");
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Debug2.d("[ STOP ]");

		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		String topActivity = taskInfo.get(0).topActivity.getClassName();

		String packageName = getApplication().getPackageName();

		// A class name under the app's package means navigation stayed inside the app, so no lock
		// follows on the next start; anything else, such as the launcher, sets the flag.
		if (StringUtils.isNullStr(topActivity) == false && topActivity.startsWith(packageName) == true)
			 goneToBackground = false;
		else
			goneToBackground = true;

		Debug2.d("[ STOP ] from background=" + goneToBackground);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Debug2.d("[ DESTROY ]");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Debug2.d("[ OnActivityResult ]");
		// The flag is cleared after any result, including the lock screen's, so coming back from
		// it does not open the lock again.
		goneToBackground = false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
				// a long press on the menu key opens the search popup
				if (event.isLongPress()) {
					onSearchRequested();
					return true;
				}
			// A short menu press falls through to the default handling.
			default:
				return super.onKeyDown(keyCode, event);
		}
	}

}
