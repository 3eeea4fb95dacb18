/*
 * Unchecked exception for document conversion failures, carrying an optional message and cause.
 */
package net.daum.android.cloud.dao.exception;

// 문서변환 에러 시 발생
public class ConvertDocumentException extends RuntimeException {
    /**
     * With no arguments the message is the class name, so logs still show which error occurred.
     */
    public ConvertDocumentException() {
        super("ConvertDocumentException");
    }

    public ConvertDocumentException(String detailMessage) {
        super(detailMessage);
    }

    public ConvertDocumentException(Throwable throwable) {
        super(throwable);
    }

    public ConvertDocumentException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
