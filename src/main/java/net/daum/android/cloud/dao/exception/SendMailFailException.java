/*
 * Unchecked exception for mail sending failures, with the same four constructor forms as
 * RuntimeException.
 */
package net.daum.android.cloud.dao.exception;

// 메일 보내기 실패 시 발생
public class SendMailFailException extends RuntimeException {
    /**
     * With no arguments the message is the class name.
     */
    public SendMailFailException() {
        super("SendMailFailException");
    }

    public SendMailFailException(String detailMessage) {
        super(detailMessage);
    }

    public SendMailFailException(Throwable throwable) {
        super(throwable);
    }

    public SendMailFailException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
