/*
 * Unchecked exception, so callers need no throws clause. Without arguments the message is
 * "DownloadFailedException"; the other three constructors hand their message or cause to
 * RuntimeException.
 */
package net.daum.android.cloud.dao.exception;

public class DownloadFailedException extends RuntimeException {
    public DownloadFailedException() {
        super("DownloadFailedException");
    }

    public DownloadFailedException(String detailMessage) {
        super(detailMessage);
    }

    public DownloadFailedException(Throwable throwable) {
        super(throwable);
    }

    public DownloadFailedException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
