/*
 * Unchecked exception returned for FS code 572, with only a fixed message.
 */
package net.daum.android.cloud.dao.exception;

public class NotSupportedZipFileException extends RuntimeException {
    public NotSupportedZipFileException() {
        super("NotSupportedZipFileException");
    }
}
