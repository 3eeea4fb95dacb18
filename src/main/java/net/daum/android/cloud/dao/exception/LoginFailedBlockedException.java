/*
 * Subtype of LoginFailedException, so a catch block for that type also receives this one; it adds
 * no state.
 */
package net.daum.android.cloud.dao.exception;

public class LoginFailedBlockedException extends LoginFailedException {
    /**
     * With no arguments the message is the class name.
     */
    public LoginFailedBlockedException() {
        super("LoginFailedBlockedException");
    }

    public LoginFailedBlockedException(String detailMessage) {
        super(detailMessage);
    }

    public LoginFailedBlockedException(Throwable throwable) {
        super(throwable);
    }

    public LoginFailedBlockedException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
