/*
 * Measures elapsed milliseconds from the moment start() is called, using
 * SystemClock.elapsedRealtime, which keeps counting through device sleep and ignores wall-clock
 * changes.
 */
package net.daum.android.cloud.util;

import android.os.SystemClock;

public class StopWatch {

	private long startTime;
	
	public static StopWatch start() {
		StopWatch stopWatch = new StopWatch();
		stopWatch.setStartTime(SystemClock.elapsedRealtime());
		
		return stopWatch;
	}
	
	private void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	
	public long getMilliSecondsElapsed() {
		long curTime = SystemClock.elapsedRealtime();
		
		return curTime - this.startTime;
	}
}
