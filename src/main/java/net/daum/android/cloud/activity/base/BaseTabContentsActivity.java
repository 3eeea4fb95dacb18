/*
 * Base for tab content screens. It logs lifecycle events, notifies the application on each resume,
 * hides the soft keyboard on pause, frees both image caches on low memory, and opens the search
 * popup on a search request or a long menu press. It has no lock or re-login check of its own.
 */
package net.daum.android.cloud.activity.base;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import net.daum.android.cloud.activity.SearchPopupActivity;
import net.daum.android.cloud.application.DaumCloudApplication;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.cache.ImageCache;
import net.daum.android.cloud.util.cache.LargeImageCache;
import net.daum.mf.tiara.TiaraBaseActivity;

public class BaseTabContentsActivity extends TiaraBaseActivity {

	@Override
	protected void onStart() {
		super.onStart();		
		Debug2.d("[ START ] " + this.getClass().getSimpleName() + this.hashCode());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Debug2.d("[ DESTROY ] " + this.getClass().getSimpleName() + this.hashCode());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		((DaumCloudApplication) getApplicationContext()).onResume();
		Debug2.d("[ RESUME ] " + this.getClass().getSimpleName() + this.hashCode());
	}

	@Override
	protected void onPause() {
		super.onPause();
		Debug2.d("[ PAUSE ] " + this.getClass().getSimpleName() + this.hashCode());

		// Hiding by the decor view's window token closes a keyboard opened by any view in this
		// window.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm != null) {
			Debug2.d("[ PAUSE] hide keyboard");
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Debug2.d("[ STOP ] " + this.getClass().getSimpleName() + this.hashCode());
	}


	@Override
	public boolean onSearchRequested() {
		startActivity(new Intent(getApplicationContext(), SearchPopupActivity.class));
		return true;
	}
	
	@Override
	public void onLowMemory() {
		// Clearing both image caches lets the memory held by cached images be reclaimed.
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
			// A short menu press falls through to the default handling.
			default:
				return super.onKeyDown(keyCode, event);
		}
	}
}
