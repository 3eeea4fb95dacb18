package net.daum.android.cloud.dao.exception;

public class UnauthorizedUserException extends RuntimeException {
    public UnauthorizedUserException() {
        super("UnauthorizedUserException");
    }

    public UnauthorizedUserException(String detailMessage) {
        super(detailMessage);
    }

    public UnauthorizedUserException(Throwable throwable) {
        super(throwable);
    }

    public UnauthorizedUserException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
