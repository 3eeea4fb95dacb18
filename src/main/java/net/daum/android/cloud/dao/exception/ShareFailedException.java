/*
 * Unchecked exception for share failures, with the same four constructor forms as
 * RuntimeException.
 */
package net.daum.android.cloud.dao.exception;

public class ShareFailedException extends RuntimeException {
    /**
     * With no arguments the message is the class name.
     */
    public ShareFailedException() {
        super("ShareFailedException");
    }

    public ShareFailedException(String detailMessage) {
        super(detailMessage);
    }

    public ShareFailedException(Throwable throwable) {
        super(throwable);
    }

    public ShareFailedException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
