/*
 * Keeps one process-wide set of activity-result listeners. Callers register and unregister through
 * the shared instance, and whoever receives an activity result walks the current listeners through
 * the returned iterator.
 */
package net.daum.mf.ex.login.impl;

import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Iterator;

/**
 * ActivityResult를 받기 위한 Listener들을 보관한다.
 *
 */
public final class ActivityResultListenerContainer {

    private static final ActivityResultListenerContainer _instance = new ActivityResultListenerContainer();

    public static ActivityResultListenerContainer getInstance() {
        return _instance;
    }

    /**
     * Being a HashSet, it keeps one entry for a listener added twice, and its iteration order is
     * not the registration order.
     */
    private HashSet<PreferenceManager.OnActivityResultListener> _listeners;

    private ActivityResultListenerContainer() {
        _listeners = new HashSet<PreferenceManager.OnActivityResultListener>();
    }

    /**
     * ActivityResult를 받기 위한 Listener를 매니저에 등록한다.
     *
     * @param listener
     */
    public void addListener(PreferenceManager.OnActivityResultListener listener) {
        _listeners.add(listener);
    }

    /**
     * 등록한 리스너를 제거한다.
     *
     * @param listener
     */
    public void removeListener(PreferenceManager.OnActivityResultListener listener) {
        _listeners.remove(listener);
    }

    /**
     * The iterator walks the live set. Adding or removing a listener during the walk, other than
     * through the iterator, makes the next step throw ConcurrentModificationException.
     */
    public Iterator<PreferenceManager.OnActivityResultListener> getListenerIterator() {
        return _listeners.iterator();
    }
}
