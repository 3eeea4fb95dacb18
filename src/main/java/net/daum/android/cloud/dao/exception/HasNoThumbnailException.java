/*
 * Checked exception, so any method that throws it must declare or catch it; supports message,
 * cause, both or neither.
 */
package net.daum.android.cloud.dao.exception;

public class HasNoThumbnailException extends Exception {
    /**
     * Defaults the message to the class name.
     */
    public HasNoThumbnailException() {
        super("HasNoThumbnailException");
    }

    public HasNoThumbnailException(String detailMessage) {
        super(detailMessage);
    }

    public HasNoThumbnailException(Throwable throwable) {
        super(throwable);
    }

    public HasNoThumbnailException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
