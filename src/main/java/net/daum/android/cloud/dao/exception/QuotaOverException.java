/*
 * Unchecked exception that ExceptionHandler returns for FS code 421, supporting message, cause,
 * both or neither.
 */
package net.daum.android.cloud.dao.exception;

public class QuotaOverException extends RuntimeException {
    /**
     * Defaults the message to the class name.
     */
    public QuotaOverException() {
        super("QuotaOverException");
    }

    public QuotaOverException(String detailMessage) {
        super(detailMessage);
    }

    public QuotaOverException(Throwable throwable) {
        super(throwable);
    }

    public QuotaOverException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
