/*
 * Unchecked exception that ExceptionHandler returns for WAS code 407, offering the same four
 * constructor forms as RuntimeException.
 */
package net.daum.android.cloud.dao.exception;

public class OtherAccountExistException extends RuntimeException {
    /**
     * With no arguments the message is the class name.
     */
    public OtherAccountExistException() {
        super("OtherAccountExistException");
    }

    public OtherAccountExistException(String detailMessage) {
        super(detailMessage);
    }

    public OtherAccountExistException(Throwable throwable) {
        super(throwable);
    }

    public OtherAccountExistException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
