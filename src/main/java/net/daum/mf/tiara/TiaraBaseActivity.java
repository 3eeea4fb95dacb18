/*
 * Activity base class that reports lifecycle events to the TiaraManager singleton: resume and stop
 * on every occurrence, and destroy only when the activity is really finishing. It also keeps the
 * last touch-down screen position and a per-instance id for subclasses and callers to read.
 */
package net.daum.mf.tiara;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

/**
 * Activity 구현시 순수 페이지 로딩 로그 전송을 위한 액티비티 클래스
 */
public class TiaraBaseActivity extends Activity {
    @SuppressWarnings("unused")
    private static final String LOG_TAG = "TiaraBaseActivity";

    protected long pageUniqueId;
    protected boolean isMainActivity = false;
    /**
     * -1 means no touch-down has been seen yet; the raw values are screen coordinates, not
     * view-relative ones.
     */
    protected int clickRawPosX = -1;
    protected int clickRawPosY = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creation time in milliseconds serves as the page id, so two activities created in the
        // same millisecond share a value.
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
        // Skips destroys caused by configuration changes such as rotation, so only real exits are
        // reported; isMainActivity, which subclasses set, is passed along.
        if (isFinishing()) {
            TiaraManager.getInstance().onTiaraDestroy(getApplicationContext(), isMainActivity);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            clickRawPosX = (int) ev.getRawX();
            clickRawPosY = (int) ev.getRawY();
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
