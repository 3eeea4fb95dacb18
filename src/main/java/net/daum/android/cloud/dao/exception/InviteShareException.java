/*
 * Unchecked exception for invitation failures, with the same four constructor forms as
 * RuntimeException.
 */
package net.daum.android.cloud.dao.exception;

public class InviteShareException extends RuntimeException {
    /**
     * With no arguments the message is the class name.
     */
    public InviteShareException() {
        super("InviteShareException");
    }

    public InviteShareException(String detailMessage) {
        super(detailMessage);
    }

    public InviteShareException(Throwable throwable) {
        super(throwable);
    }

    public InviteShareException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
