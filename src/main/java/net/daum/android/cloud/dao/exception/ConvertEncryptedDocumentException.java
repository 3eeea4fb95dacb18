/*
 * Unchecked exception for encrypted-document conversion errors, offering the same four constructor
 * forms as RuntimeException.
 */
package net.daum.android.cloud.dao.exception;

// 문서암호화 에러 시 발생
public class ConvertEncryptedDocumentException extends RuntimeException {
    /**
     * With no arguments the message is the class name, so the log line still names the error type.
     */
    public ConvertEncryptedDocumentException() {
        super("ConvertEncryptedDocumentException");
    }

    public ConvertEncryptedDocumentException(String detailMessage) {
        super(detailMessage);
    }

    public ConvertEncryptedDocumentException(Throwable throwable) {
        super(throwable);
    }

    public ConvertEncryptedDocumentException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
