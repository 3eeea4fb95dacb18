/*
 * Unchecked exception with four constructors. Without arguments its message is
 * "ForbiddenException"; otherwise the given message and cause go to RuntimeException unchanged.
 */
package net.daum.android.cloud.dao.exception;

public class ForbiddenException extends RuntimeException {
    public ForbiddenException() {
        super("ForbiddenException");
    }

    public ForbiddenException(String detailMessage) {
        super(detailMessage);
    }

    public ForbiddenException(Throwable throwable) {
        super(throwable);
    }

    public ForbiddenException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
