/*
 * Runs queued tracking requests one at a time on a dedicated background thread. init creates the
 * queue and starts the thread, and it must come before the add methods, which otherwise drop
 * events silently. Requests are taken in ascending priority, so the priority 0 from
 * addFirstTrackEvent puts an event ahead of those from addTrackEvent. destroyEventHandler sets the
 * exit flag and queues an empty request to wake the thread.
 */
package net.daum.mf.tiara;

import android.text.TextUtils;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TiaraEventTrackHandler implements Runnable {
    private static final Log log = LogFactory.getLog(TiaraEventTrackHandler.class);

    private PriorityBlockingQueue<TiaraEventTrackRunnable> eventTrackingQueue;
    private AtomicBoolean exitFlag;
    private Thread thread;
    private final AtomicInteger eventSequence = new AtomicInteger(0);

    /**
     * Despite its name this orders ascending: the smallest priority is taken first.
     */
    private static class CompareDescending implements Comparator<TiaraEventTrackRunnable> {
        @Override
        public int compare(TiaraEventTrackRunnable c1, TiaraEventTrackRunnable c2) {
            // Subtraction is exact here since priorities come from a sequence counter or 0, well away
            // from int overflow.
            return c1.getPriority() - c2.getPriority();
        }
    }

    public void init() {
        exitFlag = new AtomicBoolean(false);
        eventTrackingQueue = new PriorityBlockingQueue<TiaraEventTrackRunnable>(5, new CompareDescending());
        thread = new Thread(this, "tiara_event_tracking");
        thread.start();
    }

    @Override
    public void run() {
        // The flag is checked only between requests; take blocks until something is queued, which
        // is why destroyEventHandler adds a wake-up request.
        while (!exitFlag.get()) {
            try {
                TiaraEventTrackRunnable request = eventTrackingQueue.take();
                // Requests whose URL is null or empty are skipped rather than run.
                if (request != null && !TextUtils.isEmpty(request.getRequestUrl())) {
                    request.run();
                }
            } catch (InterruptedException e) {
                // Every exception is logged and the loop goes on, so neither a failing request nor
                // an interrupt ends the thread; only the exit flag does.
                log.error(null, e);
            } catch (IllegalStateException e) {
                log.error(null, e);
            } catch (Exception e) {
                log.error(null, e);
            }
        }
    }

    public synchronized void destroyEventHandler() {
        try {
            if (exitFlag != null) {
                exitFlag.set(true);
                // Wakes a thread blocked in take so that it can notice the flag.
                eventTrackingQueue.add(new TiaraEventTrackRunnable());
            }
        } catch (Exception e) {
            log.error("Failed to destroy the event handler", e);
        }
    }

    public void addTrackEvent(TiaraEventTrackRunnable event) {
        try {
            if (eventTrackingQueue != null) {
                // Priority is an increasing sequence number, so it lands behind queued events;
                // equal priorities have no guaranteed order.
                event.setPriority(eventSequence.incrementAndGet());
                eventTrackingQueue.add(event);
            }
        } catch (Exception e) {
            log.error("Failed to add a track event at last", e);
        }
    }

    public void addFirstTrackEvent(TiaraEventTrackRunnable event) {
        try {
            if (eventTrackingQueue != null) {
                event.setPriority(0);
                eventTrackingQueue.add(event);
            }
        } catch (Exception e) {
            log.error("Failed to add a  track event at first", e);
        }
    }
}
