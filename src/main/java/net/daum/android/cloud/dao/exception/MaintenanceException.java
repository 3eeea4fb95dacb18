/*
 * Unchecked exception for server maintenance, built by ExceptionHandler for code 550, optionally
 * carrying the reported start and end times as strings.
 */
package net.daum.android.cloud.dao.exception;

import net.daum.android.cloud.util.Debug2;

public class MaintenanceException extends RuntimeException {

    /**
     * Both times stay empty unless the two-string constructor sets them.
     */
    private String starttime = "";
    private String endtime = "";

    public MaintenanceException() {
        super("MaintenanceException");
    }

    public MaintenanceException(String detailMessage) {
        super(detailMessage);
    }

    public MaintenanceException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public MaintenanceException(Throwable throwable) {
        super(throwable);
    }

    /**
     * Two strings are read as start and end times, not as a message; the message stays the class
     * name and the pair is logged.
     */
    public MaintenanceException(String starttime, String endtime) {
        this();
        this.starttime = starttime;
        this.endtime = endtime;
        Debug2.d(starttime + " : " + endtime);
    }

    public String getStartTime() {
        return starttime;
    }

    public String getEndTime() {
        return endtime;
    }
}
