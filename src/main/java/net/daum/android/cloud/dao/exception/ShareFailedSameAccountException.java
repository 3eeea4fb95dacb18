/*
 * Unchecked exception that ExceptionHandler returns for WAS code 614, offering the same four
 * constructor forms as RuntimeException.
 */
package net.daum.android.cloud.dao.exception;

public class ShareFailedSameAccountException extends RuntimeException {
    /**
     * With no arguments the message is the class name.
     */
    public ShareFailedSameAccountException() {
        super("ShareFailedSameAccountException");
    }

    public ShareFailedSameAccountException(String detailMessage) {
        super(detailMessage);
    }

    public ShareFailedSameAccountException(Throwable throwable) {
        super(throwable);
    }

    public ShareFailedSameAccountException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
