/*
 * Unchecked exception that ExceptionHandler returns for FS code 508, which the WAS side maps to a
 * duplicate-name error instead.
 */
package net.daum.android.cloud.dao.exception;

public class DownloadFailedInvalidFileException extends RuntimeException {
    /**
     * With no arguments the message is the class name.
     */
    public DownloadFailedInvalidFileException() {
        super("DownloadFailedInvalidFileException");
    }

    public DownloadFailedInvalidFileException(String detailMessage) {
        super(detailMessage);
    }

    public DownloadFailedInvalidFileException(Throwable throwable) {
        super(throwable);
    }

    public DownloadFailedInvalidFileException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
