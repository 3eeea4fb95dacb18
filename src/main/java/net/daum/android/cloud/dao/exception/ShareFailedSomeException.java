/*
 * Unchecked exception that ExceptionHandler returns for WAS code 616, offering RuntimeException's
 * four constructor forms.
 */
package net.daum.android.cloud.dao.exception;

public class ShareFailedSomeException extends RuntimeException {
    /**
     * With no arguments the message is the class name.
     */
    public ShareFailedSomeException() {
        super("ShareFailedSomeException");
    }

    public ShareFailedSomeException(String detailMessage) {
        super(detailMessage);
    }

    public ShareFailedSomeException(Throwable throwable) {
        super(throwable);
    }

    public ShareFailedSomeException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
