/*
 * Unchecked exception for conversion requests on unsupported documents, offering the same four
 * constructor forms as RuntimeException.
 */
package net.daum.android.cloud.dao.exception;

// 지원하지 않는 문서 변환 시 발생
public class ConvertNotSupportDocumentException extends RuntimeException {
    /**
     * With no arguments the message is the class name, so the log line still names the error type.
     */
    public ConvertNotSupportDocumentException() {
        super("ConvertNotSupportDocumentException");
    }

    public ConvertNotSupportDocumentException(String detailMessage) {
        super(detailMessage);
    }

    public ConvertNotSupportDocumentException(Throwable throwable) {
        super(throwable);
    }

    public ConvertNotSupportDocumentException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
