package net.daum.android.cloud.event;

import com.squareup.otto.Bus;

/**
 * Holds the app's one event bus. Register, unregister and post happen on the main thread.
 */
public class EventManager {

	private static final Bus bus = new Bus();

	public static Bus getBus() {
		return bus;
	}
}
