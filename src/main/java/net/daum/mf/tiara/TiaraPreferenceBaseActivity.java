package net.daum.mf.tiara;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;

/**
 * 티아라를 지원하기 위한 PreferenceActivity 클래스.
 *
 */
public class TiaraPreferenceBaseActivity extends PreferenceActivity {
    private final static String LOG_TAG = "TiaraPreferenceBaseActivity";

    /**
     * 액티비티를 고유하게 구분하는 ID.
     */
    protected long pageUniqueId;
    protected boolean isMainActivity = false;

    /**
     * 터치한 x 좌표.
     */
    protected int clickRawPosX = -1;
    /**
     * 터치한 y 좌표.
     */
    protected int clickRawPosY = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Creation time in milliseconds; two activities created in the same millisecond would get
        // the same ID.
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
        // Reports only when the activity is really finishing, not when it is destroyed for a
        // configuration change.
        if (isFinishing()) {
            TiaraManager.getInstance().onTiaraDestroy(getApplicationContext(), isMainActivity);
        }
    }

    /**
     * 화면 터치 이벤트를 받아 티아라 로그에 변수를 설정하기 위한 함수
     * @param ev this MotionEvent object
     * @return Return ture if this event has been handled
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Stores only the touch-down point in screen coordinates; the values stay -1 until the
        // first touch.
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
