/*
 * Checked exception, so any method that throws it must declare or catch it; supports message,
 * cause, both or neither.
 */
package net.daum.android.cloud.dao.exception;

public class HasNoCoverException extends Exception {
    /**
     * Defaults the message to the class name.
     */
    public HasNoCoverException() {
        super("HasNoCoverException");
    }

    public HasNoCoverException(String detailMessage) {
        super(detailMessage);
    }

    public HasNoCoverException(Throwable throwable) {
        super(throwable);
    }

    public HasNoCoverException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
