package net.daum.mf.device.camera;

/**
 * API exceptions
 * 
 */
public class CameraException extends Exception {

	private static final long serialVersionUID = 2161005002293008717L;

	/**
	 * Default constructor
	 */
	public CameraException() {
		super("CameraException");
	}

	/**
	 * Constructor
	 * 
	 * @param detailMessege
	 *            A detail message. The detail message is saved for later
	 *            retrieval by the {@link #getMessage()} method.
	 */
	public CameraException(String detailMessege) {
		super(detailMessege);
	}

	/**
	 * Constructor
	 * 
	 * @param detailMessege
	 *            A detail message. The detail message is saved for later
	 *            retrieval by the {@link #getMessage()} method.
	 * @param throwable
	 *            A cause. The cause is saved for later retrieval by the
	 *            {@link #getCause()} method. A null value is permitted, and
	 *            indicates that the cause is nonexistent or unknown.
	 */
	public CameraException(String detailMessege, Throwable throwable) {
		super(detailMessege, throwable);
	}
}
