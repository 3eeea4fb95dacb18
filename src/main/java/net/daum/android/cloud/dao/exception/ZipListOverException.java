/*
 * Unchecked exception returned for FS code 570, with only a fixed message.
 */
package net.daum.android.cloud.dao.exception;

public class ZipListOverException extends RuntimeException {
    public ZipListOverException() {
        super("ZipListOverException");
    }
}
