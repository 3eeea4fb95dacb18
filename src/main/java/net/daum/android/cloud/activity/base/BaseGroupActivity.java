/*
 * Hosts child activities inside one window through a LocalActivityManager and keeps their ids as a
 * stack in start order. startChildActivity either shows a running child again or starts a new one
 * and pushes its id. finishFromChild pops the top child and restarts the one below it, or finishes
 * the group when only one is left. Back and menu keys, options menus and activity results are
 * forwarded to the child on screen. An upload intent that carries a stream is handed on to
 * NewUploadActivity.
 */
package net.daum.android.cloud.activity.base;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import java.util.ArrayList;

import net.daum.android.cloud.activity.NewUploadActivity;
import net.daum.android.cloud.activity.SearchPopupActivity;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.cache.ImageCache;
import net.daum.android.cloud.util.cache.LargeImageCache;

public class BaseGroupActivity extends ActivityGroup {
	// 각 Activity 의 ID 를 저장하는 컬렉션
	private ArrayList<String> mIdList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 컬렉션 할당.
		if (mIdList == null) {
			mIdList = new ArrayList<String>();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if (intent != null) {
			if ("net.daum.android.cloud.intent.action.upload".equals(intent.getAction())) {
				startUploadFromExtApp(intent);
				return;
			}
			
		}
	}

	private void startUploadFromExtApp(Intent intent) {
		Bundle bundle = intent.getExtras();
		// getExtras() returns null when the intent has no extras; such an intent is ignored.
		if (bundle == null) {
			return;
		}
		// Only shares that carry EXTRA_STREAM start an upload, and all of the caller's extras are
		// copied to NewUploadActivity.
		Object o = bundle.get(Intent.EXTRA_STREAM);
		if(null != o) {
			Intent uploadIntent = new Intent(this, NewUploadActivity.class);
			uploadIntent.putExtras(intent.getExtras());
			uploadIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(uploadIntent);
		}
	}

	// 차일드의 finish 를 위해 재정의.
	@Override
	public void finishFromChild(Activity child) {
		LocalActivityManager manager = getLocalActivityManager();
		// Example: with ids [A, B, C], index is 2, so C is destroyed and removed, then B is
		// restarted with its own stored intent and its window is shown. With one id or none, the
		// whole group finishes.
		int index = mIdList.size() - 1;
		if (index < 1) {
			finish();
		} else {
			manager.destroyActivity(mIdList.get(index), true);
			mIdList.remove(index);
			index--;
			String lastId = mIdList.get(index);
			Intent lastIntent = manager.getActivity(lastId).getIntent();
			Window newWindow = manager.startActivity(lastId, lastIntent);
			setContentView(newWindow.getDecorView());
			printActivities();
		}

	}

	// Id 를 이용하여 차일드 액티비티를 설정하는 메소드
	public void startChildActivity(String Id, Intent intent) {
		LocalActivityManager manager = getLocalActivityManager();
		Activity already = manager.getActivity(Id);
		// A running child is shown again with its stored intent; the intent passed in is ignored
		// and the id stack is left unchanged.
		if (already != null) {
			Window newWindow = manager.startActivity(Id, already.getIntent());
			setContentView(newWindow.getDecorView());
			printActivities();
		} else {
			Window window = getLocalActivityManager().startActivity(Id, intent);
			// The id is pushed only when a window comes back, so the stack lists only children
			// that actually started.
			if (window != null) {
				mIdList.add(Id);
				setContentView(window.getDecorView());
			}
			printActivities();
		}
	}

	/**
	 * Destroys every child below the top one and leaves only the top id in the stack: for [A, B,
	 * C], A and B are destroyed and the stack becomes [C]. The stack needs at least one id.
	 */
	public void finishAllActivityExceptCurrentActivity() {
		int currentActivityIndex = mIdList.size() - 1;

		LocalActivityManager manager = getLocalActivityManager();
		for (int i = 0; i < currentActivityIndex; i++) {
			manager.destroyActivity(mIdList.get(i), true);
		}

		String currentActivityID = mIdList.get(currentActivityIndex);
		mIdList.clear();
		mIdList.add(currentActivityID);
	}

	private void printActivities() {
		int size = mIdList.size();
		for (int i = 0; i < size; i++) {
			Debug2.d(mIdList.get(i));
		}
	}

	/**
	 * Restarts the top child with its stored intent and shows its window. With fewer than two ids
	 * it returns false and does nothing, so a lone first child is never restarted.
	 */
	public boolean restartLastActivity() {
		boolean result = true;

		int index = mIdList.size() - 1;
		if (index < 1) {
			result = false;
		} else {
			LocalActivityManager manager = getLocalActivityManager();

			String lastId = mIdList.get(index);

			Intent lastIntent = manager.getActivity(lastId).getIntent();
			Window newWindow = manager.startActivity(lastId, lastIntent);

			setContentView(newWindow.getDecorView());
			printActivities();
		}

		return result;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Debug2.d("AAAAASADASDASD");
		switch (keyCode) {
			// Back and menu key presses go to the child on screen, and its answer is returned.
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_MENU:
				return getLocalActivityManager().getCurrentActivity().onKeyDown(keyCode, event);
			default:
				return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intentData) {
		// Results are passed on only to a child that extends BaseSubgroupActivity; other children
		// never see them.
		Activity currentActivity = getLocalActivityManager().getCurrentActivity();
		if(currentActivity instanceof BaseSubgroupActivity) {
			((BaseSubgroupActivity)currentActivity).handleActivityResult(requestCode, resultCode, intentData);
		}
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				return getLocalActivityManager().getCurrentActivity().onKeyUp(keyCode, event);
			default:
				return super.onKeyUp(keyCode, event);
		}
	}

	/**
	 * The default would finish the whole group, so back navigation is left to the child's
	 * forwarded key handling instead.
	 */
	@Override
	public void onBackPressed() {
		//don't call super.onBackPressed
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The child on screen builds, prepares and handles the options menu.
		return getLocalActivityManager().getCurrentActivity().onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return getLocalActivityManager().getCurrentActivity().onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		return getLocalActivityManager().getCurrentActivity().onMenuItemSelected(featureId, item);
	}

	// 쌓여 있는 차일드가 하나뿐인지 확인
	public boolean isFirstActivity() {
		// True only when exactly one child is stacked; an empty stack gives false.
		return mIdList.size() == 1;
	}

	@Override
	public void onLowMemory() {
		ImageCache.getInstance().clear();
		LargeImageCache.getInstance().clear();
	}

	@Override
	public boolean onSearchRequested() {
		startActivity(new Intent(getApplicationContext(), SearchPopupActivity.class));
		return true;
	}
}
