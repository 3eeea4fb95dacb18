/*
 * Unchecked exception, distinct from java.io.FileNotFoundException despite the name. The
 * no-argument constructor sets the class name as the message; the others pass through.
 */
package net.daum.android.cloud.dao.exception;

public class FileNotFoundException extends RuntimeException {
    public FileNotFoundException() {
        super("FileNotFoundException");
    }

    public FileNotFoundException(String detailMessage) {
        super(detailMessage);
    }

    public FileNotFoundException(Throwable throwable) {
        super(throwable);
    }

    public FileNotFoundException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
