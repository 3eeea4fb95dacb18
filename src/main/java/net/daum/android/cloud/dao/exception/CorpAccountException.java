/*
 * Checked exception that ExceptionHandler returns for WAS code 426, so callers that throw it must
 * declare or catch it.
 */
package net.daum.android.cloud.dao.exception;

public class CorpAccountException extends Exception {
    public CorpAccountException() {
        super("CorpAccountException");
    }

    public CorpAccountException(String detailMessage) {
        super(detailMessage);
    }

    public CorpAccountException(Throwable throwable) {
        super(throwable);
    }

    public CorpAccountException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
