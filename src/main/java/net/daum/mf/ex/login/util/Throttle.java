/*
 * Collapses a burst of events into one callback. The first onEvent schedules a timer task after
 * the timeout, and later events are ignored while that task is pending. When the timer fires, the
 * task posts to the handler, which clears the pending task and runs the callback unless it was
 * cancelled. mRunningTimerTask is the state shared by onEvent, cancel and the handler runnable;
 * cancel drops it so the next event schedules again.
 */
package net.daum.mf.ex.login.util;

import android.os.Handler;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Throttle event call can be called on even rapidly.<br>
 * This class ignore a call until a runnable is called.
 */
public class Throttle {

    private static final boolean DEBUG = false;
    public static final int DEFAULT_DELAY_MILLIS = 1000;

    /**
     * Default timer shared by every throttle built without its own Timer, so all of them run on
     * this one timer thread.
     */
    private static Timer TIMER = new Timer();

    private final Handler mHandler;

    private final Runnable mCallback;

    private final Timer mTimer;

    private final long mTimeout;

    private MyTimerTask mRunningTimerTask;

    public Throttle(Handler handler, Runnable callback) {
        this(handler, callback, DEFAULT_DELAY_MILLIS);
    }

    public Throttle(Handler handler, Runnable callback, long timeout) {
        this(handler, callback, timeout, TIMER);
    }

    public Throttle(Handler handler, Runnable callback, long timeout, Timer timer) {
        mTimer = timer;
        mHandler = handler;
        mCallback = callback;
        mTimeout = timeout;
    }

    public void onEvent() {
        if (!isCallbackScheduled()) {
            mRunningTimerTask = new MyTimerTask();
            // Example: with the default 1000 ms, events at 0, 200 and 900 ms give one callback,
            // posted at about 1000 ms.
            mTimer.schedule(mRunningTimerTask, mTimeout);
        }
    }

    /**
     * 현재 콜백이 예약되어 있는지 여부
     *
     * @return true if callback is scheduled otherwise false
     */
    private boolean isCallbackScheduled() {
        return mRunningTimerTask != null;
    }

    public void cancel() {
        if (mRunningTimerTask != null) {
            mRunningTimerTask.cancel();
            mRunningTimerTask = null;
        }
    }

    private void debugLog(String message) {
        Log.d("SimpleLogin", message);
    }

    private class MyTimerTask extends TimerTask {

        private boolean mCanceled;

        @Override
        public void run() {
            mHandler.post(new HandlerRunnable());
        }

        @Override
        public boolean cancel() {
            // The flag covers a task that has already fired and whose runnable is queued on the
            // handler, which TimerTask.cancel alone cannot stop.
            mCanceled = true;
            return super.cancel();
        }

        private class HandlerRunnable implements Runnable {

            @Override
            public void run() {
                // Clear the field only if it still holds this task; after cancel and a new onEvent
                // it holds a newer task that must stay pending.
                if (mRunningTimerTask == MyTimerTask.this) {
                    mRunningTimerTask = null;
                }
                if (!mCanceled) {
                    mCallback.run();
                }
            }
        }
    }
}
