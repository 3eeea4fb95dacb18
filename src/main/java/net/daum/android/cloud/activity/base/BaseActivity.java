/*
 * Base activity that adds an app lock, session re-login and shared housekeeping to every screen
 * built on it. onStop asks the ActivityManager which activity is on top of the front task. If that
 * class name does not start with this app's package name, goneToBackground is set, and the next
 * onStart launches LockActivity for a result when the lock preference is on. onActivityResult
 * clears the flag, so returning from that screen does not lock again. onResume re-logs in through
 * CloudLoginUtil unless a subclass has cleared mNeedReloginProcess.
 */
package net.daum.android.cloud.activity.base;

import android.app.ActivityManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

import net.daum.android.cloud.activity.LockActivity;
import net.daum.android.cloud.activity.NewUploadActivity;
import net.daum.android.cloud.activity.SearchPopupActivity;
import net.daum.android.cloud.application.DaumCloudApplication;
import net.daum.android.cloud.preference.CloudPreference;
import net.daum.android.cloud.util.CloudLoginUtil;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.StringUtils;
import net.daum.android.cloud.util.Utils;
import net.daum.android.cloud.util.cache.ImageCache;
import net.daum.android.cloud.util.cache.LargeImageCache;
import net.daum.mf.tiara.TiaraBaseActivity;

public class BaseActivity extends TiaraBaseActivity {

	/**
	 * Request code used when starting LockActivity; onActivityResult handles every request code
	 * the same way.
	 */
	private int LOCK_CHECK_REQUEST = 1000;
	/**
	 * Starts false, so the first onStart of a new activity never shows the lock screen; only
	 * onStop or setNeedLockCheck can set it.
	 */
	private boolean goneToBackground = false;

	protected boolean mNeedReloginProcess = true;

	@Override
	protected void onStart() {
		super.onStart();
		Debug2.d("[ START ] " + this.getClass().getSimpleName() + this.hashCode());
		Debug2.d("[ START ] from background=" + goneToBackground);

		// 클라우드 락 기능
		if (goneToBackground) {
			boolean isLocked = CloudPreference.getInstance().isLock();
			if (isLocked) {
				Debug2.d(getClass().getSimpleName());

				// The extras pass the lock mode value and the stored lock password to LockActivity
				// unchanged.
				Intent intent = new Intent(BaseActivity.this, LockActivity.class);
				intent.putExtra("state", 64);
				intent.putExtra("lock_pw", CloudPreference.getInstance().getLockPW());
				startActivityForResult(intent, LOCK_CHECK_REQUEST);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Debug2.d("[ DESTROY ] " + this.getClass().getSimpleName() + this.hashCode());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Replacing the stored intent makes later getIntent() calls return the newest one.
		setIntent(intent);
		Debug2.d("[ NEWINTENT ] " + this.getClass().getSimpleName() + this.hashCode());
		
		if (intent != null && "net.daum.android.cloud.intent.action.upload".equals(intent.getAction())) {
			Debug2.d("onNewIntent : " + this.getClass().getSimpleName());
			// Comparing simple class names stops an upload screen that receives the action from
			// starting itself again; any other screen brings NewUploadActivity forward with
			// CLEAR_TOP.
			if(NewUploadActivity.class.getSimpleName().equals(this.getClass().getSimpleName()) == false) {
				Intent uploadIntent = new Intent(this, NewUploadActivity.class);
				uploadIntent.setAction("net.daum.android.cloud.intent.action.upload");
				uploadIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	
				startActivity(uploadIntent);
			}
		}	

	}

	@Override
	protected void onResume() {
		super.onResume();


		Utils.isCurrentActivityForeground(this);

		((DaumCloudApplication) getApplicationContext()).onResume();

		Debug2.d("[ RESUME ] " + this.getClass().getSimpleName() + this.hashCode());

		// A subclass can set mNeedReloginProcess to false to skip the expiry check on resume.
		if (mNeedReloginProcess) {
			CloudLoginUtil.reLoginIfExpired(BaseActivity.this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Debug2.d("[ PAUSE ] " + this.getClass().getSimpleName() + this.hashCode());

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm != null) {
			Debug2.d("[ PAUSE] hide keyboard");
			// Hides any open soft keyboard, using the window's token, so it does not stay on
			// screen after the activity leaves the foreground.
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Debug2.d("[ STOP ] " + this.getClass().getSimpleName() + this.hashCode());

		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		String topActivity = taskInfo.get(0).topActivity.getClassName();
		String packageName = getApplication().getPackageName();

		// 현재 top activity가 클라우드 앱의 특정 activity가 아닌경우, 즉 launcher에 의해 홈으로
		// 가거나 다른 어플의 activity로
		// 넘어간 경우에는 onStart에서 lock
		if (StringUtils.isNullStr(topActivity) == false && topActivity.startsWith(packageName) == true)
			goneToBackground = false;
		else
			goneToBackground = true;

		Debug2.d("[ STOP ] from background=" + goneToBackground);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Debug2.d("[ OnActivityResult ]");
		// Any result, whether from the lock screen or another activity started for a result, means
		// the user came back within the app, so no lock is due on the next onStart.
		goneToBackground = false;
	}

	@Override
	public boolean onSearchRequested() {
		startActivity(new Intent(getApplicationContext(), SearchPopupActivity.class));
		return true;
	}

	/**
	 * Lets a subclass force (true) or skip (false) the lock check on the next onStart.
	 */
	protected void setNeedLockCheck(boolean needCheck) {
		goneToBackground = needCheck;
	}

	@Override
	public void onLowMemory() {
		ImageCache.getInstance().clear();
		LargeImageCache.getInstance().clear();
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
			// A short menu press falls through to here and gets the default key handling.
			default:
				return super.onKeyDown(keyCode, event);
		}
	}
}
