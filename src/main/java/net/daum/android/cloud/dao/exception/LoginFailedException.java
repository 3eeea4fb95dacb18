package net.daum.android.cloud.dao.exception;

public class LoginFailedException extends RuntimeException {
    public LoginFailedException() {
        super("LoginFailedException");
    }

    public LoginFailedException(String detailMessage) {
        super(detailMessage);
    }

    public LoginFailedException(Throwable throwable) {
        super(throwable);
    }

    public LoginFailedException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
