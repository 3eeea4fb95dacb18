/*
 * Watches the auto-upload target path from preferences and, once file creations settle, calls the
 * subclass's onChange on the thread of the supplied Handler. count is shared between the
 * observer's event thread and the handler thread, so every change to it holds syncObj.
 */
package net.daum.android.cloud.util;

import android.os.FileObserver;
import android.os.Handler;

import net.daum.android.cloud.preference.CloudPreference;

public abstract class AutoUploadFileObserver extends FileObserver {

    /**
     * Quiet period in milliseconds after a create before onChange may run.
     */
    private static final long DELAY = 2000L;
    private Handler handler;
    private Object syncObj = new Object();
    private int count = 0;

    public AutoUploadFileObserver(Handler handler) {
        super(CloudPreference.getInstance().getAutoUploadTargetFullPath());
        this.handler = handler;
    }

    @Override
    public void onEvent(int event, String path) {
        switch (event) {
        // Only an exact CREATE event schedules work; every other event is ignored.
        case FileObserver.CREATE:
            Debug2.d("File created : %s", path);

            tryStartUploadLaterWithNoDup();
        }
    }

    // Only the last of several quick successive events triggers onChange()
    private void tryStartUploadLaterWithNoDup() {
        synchronized (syncObj) {
            count++;
        }

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                boolean execute = false;

                synchronized (syncObj) {
                    // Each create adds one and each delayed run removes one. With three creates
                    // inside two seconds, the runs see 3, 2 and 1, so only the third calls
                    // onChange.
                    if (count <= 1) {
                        execute = true;
                    }
                    count--;
                }

                if (execute) {
                    onChange();
                }

            }
        }, DELAY);
    }

    public abstract void onChange();

}
