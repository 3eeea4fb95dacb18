/*
 * Unchecked exception with the four usual constructors. The no-argument one uses
 * "DuplicateNameException" as the message; the rest pass their message and cause to
 * RuntimeException.
 */
package net.daum.android.cloud.dao.exception;

public class DuplicateNameException extends RuntimeException {
    public DuplicateNameException() {
        super("DuplicateNameException");
    }

    public DuplicateNameException(String detailMessage) {
        super(detailMessage);
    }

    public DuplicateNameException(Throwable throwable) {
        super(throwable);
    }

    public DuplicateNameException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
