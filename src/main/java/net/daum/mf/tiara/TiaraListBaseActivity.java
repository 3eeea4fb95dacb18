/*
 * Base ListActivity that reports its lifecycle to TiaraManager and records the page id and touch
 * position used for tracking. Resume passes the launching intent, and stop is always reported.
 * Destroy is reported only when the activity is finishing, together with the isMainActivity flag.
 */
package net.daum.mf.tiara;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.MotionEvent;

public class TiaraListBaseActivity extends ListActivity {
    private static final String LOG_TAG = "TiaraListBaseActivity";

    /**
     * Subclasses set this to true so that the destroy report marks this activity as the main one.
     */
    protected boolean isMainActivity = false;
    protected long pageUniqueId;

    /**
     * Stays at -1 until the first touch-down, and afterwards keeps the raw screen coordinates of
     * the latest one.
     */
    protected int clickRawPosX = -1;
    protected int clickRawPosY = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creation time in milliseconds. It is set again each time the activity is recreated, for
        // example after rotation.
        pageUniqueId = System.currentTimeMillis();
    }

	@Override
	protected void onResume() {
		super.onResume();
		TiaraManager.getInstance().onTiaraResume(getApplicationContext(), getIntent());
	}

	@Override
	protected void onStop() {
		super.onStop();
		TiaraManager.getInstance().onTiaraStop(getApplicationContext());
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destruction for a configuration change is not reported, only a real finish.
        if(this.isFinishing()) {
            TiaraManager.getInstance().onTiaraDestroy(getApplicationContext(), isMainActivity);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is recorded. The event is still passed on to super, so normal touch
        // handling is unchanged.
        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            clickRawPosX = (int)ev.getRawX();
            clickRawPosY = (int)ev.getRawY();
        }

        return super.dispatchTouchEvent(ev);
    }


    public long getPageUniqueId() {
        return pageUniqueId;
    }

    public int getClickRawPosX() {
        return clickRawPosX;
    }

    public int getClickRawPosY() {
        return clickRawPosY;
    }

}
