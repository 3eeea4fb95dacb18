/*
 * Unchecked exception returned for FS code 571, with only a fixed message.
 */
package net.daum.android.cloud.dao.exception;

public class ZipListException extends RuntimeException {
    public ZipListException() {
        super("ZipListException");
    }
}
