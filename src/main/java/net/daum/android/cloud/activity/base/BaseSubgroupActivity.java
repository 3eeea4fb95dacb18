/*
 * Base for children hosted in BaseGroupActivity. The group reports activity results through
 * handleActivityResult, which sets isFromChildActivity, and each onResume clears the flag before
 * the parent's onResume runs.
 */
package net.daum.android.cloud.activity.base;

import android.content.Intent;
import android.view.KeyEvent;

import net.daum.android.cloud.activity.SearchPopupActivity;
import net.daum.mf.tiara.TiaraBaseActivity;

public abstract class BaseSubgroupActivity extends TiaraBaseActivity{
	protected boolean isFromChildActivity;

	@Override
	public void onResume() {
		isFromChildActivity = false;
		
		super.onResume();
	}
	
	public void handleActivityResult(int requestCode, int resultCode, Intent intentData) {
		isFromChildActivity = true;
	}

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
	
	@Override
	public boolean onSearchRequested() {
		startActivity(new Intent(getApplicationContext(), SearchPopupActivity.class));
		return true;
	}
}
