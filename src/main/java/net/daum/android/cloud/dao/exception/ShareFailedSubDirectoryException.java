/*
 * Unchecked exception that ExceptionHandler returns for WAS code 607, offering the same four
 * constructor forms as RuntimeException.
 */
package net.daum.android.cloud.dao.exception;

public class ShareFailedSubDirectoryException extends RuntimeException {
    /**
     * With no arguments the message is the class name.
     */
    public ShareFailedSubDirectoryException() {
        super("ShareFailedSubDirectoryException");
    }

    public ShareFailedSubDirectoryException(String detailMessage) {
        super(detailMessage);
    }

    public ShareFailedSubDirectoryException(Throwable throwable) {
        super(throwable);
    }

    public ShareFailedSubDirectoryException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
