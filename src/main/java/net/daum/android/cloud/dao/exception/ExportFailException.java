/*
 * Unchecked exception for failed exports, with the same four constructor forms as
 * RuntimeException.
 */
package net.daum.android.cloud.dao.exception;

public class ExportFailException extends RuntimeException {
    /**
     * With no arguments the message is the class name.
     */
    public ExportFailException() {
        super("ExportFailException");
    }

    public ExportFailException(String detailMessage) {
        super(detailMessage);
    }

    public ExportFailException(Throwable throwable) {
        super(throwable);
    }

    public ExportFailException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
