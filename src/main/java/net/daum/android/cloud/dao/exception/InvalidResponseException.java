/*
 * Unchecked exception, so methods throw it without a throws clause. The no-argument form uses
 * "InvalidResponseException" as the message; the others pass straight to RuntimeException.
 */
package net.daum.android.cloud.dao.exception;

public class InvalidResponseException extends RuntimeException {
    public InvalidResponseException() {
        super("InvalidResponseException");
    }

    public InvalidResponseException(String detailMessage) {
        super(detailMessage);
    }

    public InvalidResponseException(Throwable throwable) {
        super(throwable);
    }

    public InvalidResponseException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
