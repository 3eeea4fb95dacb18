package net.daum.android.cloud.dao.exception;

// 저작권문서 함부로 이동 시 발생
public class MoveCopyrightException extends RuntimeException {
    /**
     * With no arguments the message is the class name.
     */
    public MoveCopyrightException() {
        super("MoveCopyrightException");
    }

    public MoveCopyrightException(String detailMessage) {
        super(detailMessage);
    }

    public MoveCopyrightException(Throwable throwable) {
        super(throwable);
    }

    public MoveCopyrightException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
