/*
 * Unchecked exception that ExceptionHandler returns whenever a code has no case and the fallback
 * type is null or cannot be built.
 */
package net.daum.android.cloud.dao.exception;

public class NetworkErrorException extends RuntimeException {
    /**
     * Defaults the message to the class name.
     */
    public NetworkErrorException() {
        super("NetworkErrorException");
    }

    public NetworkErrorException(String detailMessage) {
        super(detailMessage);
    }

    public NetworkErrorException(Throwable throwable) {
        super(throwable);
    }

    public NetworkErrorException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
