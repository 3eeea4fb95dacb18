/*
 * Unchecked exception, so methods throw it without a throws clause. The no-argument constructor
 * uses "CommandTimeoutException" as the message; the others pass straight to RuntimeException.
 */
package net.daum.android.cloud.dao.exception;

public class CommandTimeoutException extends RuntimeException {
    public CommandTimeoutException() {
        super("CommandTimeoutException");
    }

    public CommandTimeoutException(String detailMessage) {
        super(detailMessage);
    }

    public CommandTimeoutException(Throwable throwable) {
        super(throwable);
    }

    public CommandTimeoutException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
