/*
 * Unchecked exception that ExceptionHandler returns for WAS code 412, offering the same four
 * constructor forms as RuntimeException.
 */
package net.daum.android.cloud.dao.exception;

public class HaveShareSubDirectoryException extends RuntimeException {
    /**
     * With no arguments the message is the class name.
     */
    public HaveShareSubDirectoryException() {
        super("HaveShareSubDirectoryException");
    }

    public HaveShareSubDirectoryException(String detailMessage) {
        super(detailMessage);
    }

    public HaveShareSubDirectoryException(Throwable throwable) {
        super(throwable);
    }

    public HaveShareSubDirectoryException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
