/*
 * Subtype of LoginFailedException, so a catch block for that type also receives this one; it adds
 * no state.
 */
package net.daum.android.cloud.dao.exception;

public class LoginFailedCaptchaException extends LoginFailedException {
    /**
     * With no arguments the message is the class name.
     */
    public LoginFailedCaptchaException() {
        super("LoginFailedCaptchaException");
    }

    public LoginFailedCaptchaException(String detailMessage) {
        super(detailMessage);
    }

    public LoginFailedCaptchaException(Throwable throwable) {
        super(throwable);
    }

    public LoginFailedCaptchaException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
