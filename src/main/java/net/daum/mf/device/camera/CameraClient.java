package net.daum.mf.device.camera;

import android.content.Context;
import android.view.SurfaceHolder;

import java.util.List;

/**
 * The interface describes the camera functionalities <BR>
 *
 */
public interface CameraClient {

	// Camera Preview Mode
	/**
	 * Mobile device is used in portrait mode
	 */
	public static final int MODE_PORTRAIT = 1;
	/**
	 * Mobile device is used in landscape mode
	 */
	public static final int MODE_LANDSCAPE = 2;

	/**
	 * An interface for a callback when image data is available
	 */
	public interface PictureListener {

		/**
		 * Called when image data is available.
		 * 
		 * @param data
		 *            A byte array of the picture data
		 */
		public void onPictureTaken(byte[] data);
	}

	/**
	 * Interface definition for a callback to be invoked when preview frame data
	 * becomes available
	 */
	public interface PreviewListener {

		/**
		 * Called as preview frames are displayed.
		 * 
		 * @param data
		 *            The contents of the preview frame
		 */
		public void onPreviewFrame(byte[] data);
	}

	/**
	 * An interface for camera autofocus callback
	 */
	public interface AutoFocusListener {

		/**
		 * Called when autofocus returns.
		 * 
		 * @param success
		 *            A boolean which indicates whether the autofocus succeeds
		 *            or not.
		 */
		public void onAutoFocus(boolean success);
	}

	/**
	 * An interface for camera shutter listener
	 */
	public interface ShutterListener {

		/**
		 * Called (once per capture) just before the camera takes a picture.
		 */
		public void onShutter();
	}

	/**
	 * Initialize the camera <BR>
	 * 
	 * @param context
	 *            [IN] The context used to look up the camera features
	 */
	public void initialize(Context context);

	/**
	 * This method creates and enables the use of the camera <BR>
	 * 
	 * @param holder
	 *            [IN] The holder where preview will be displayed <BR>
	 * @exception CameraException
	 */
	public void open(SurfaceHolder holder) throws CameraException;

	/**
	 * Dsiconnects and releases the camera <BR>
	 * 
	 * @exception CameraException
	 */
	public void release() throws CameraException;

	/**
	 * Sets the camera parameter which consists of camera preview orientation
	 * and attributes of picture <BR>
	 * 
	 * @param parameter
	 *            [IN] Object which consists of camera preview orientation and
	 *            attributes of picture <BR>
	 * @exception CameraException
	 * @see CameraParameter
	 */
	public void setCameraParameters(CameraParameter parameter) throws CameraException;

	/**
	 * Requests an autofocus <BR>
	 * 
	 * @param callback
	 *            [IN] The callback interface which will be invoked when the
	 *            autofocus callback is received <BR>
	 * @exception CameraException
	 * @see AutoFocusListener
	 */
	public void requestAutoFocus(AutoFocusListener callback) throws CameraException;

	/**
	 * Requests a single preview frame <BR>
	 * 
	 * @param callback
	 *            [IN] The callback interface which will be invoked when the
	 *            preview frame data available <BR>
	 * @exception CameraException
	 * @see PreviewListener
	 */
	public void requestOneShotPreviewFrame(PreviewListener callback) throws CameraException;

	/**
	 * Takes a picture <BR>
	 * 
	 * @param shutter
	 *            [IN] the callback for image capture moment, or null
	 * @param raw
	 *            [IN] the callback for raw (uncompressed) image data, or null
	 * @param postview
	 *            [IN] callback for postview image data. This may
	 *            be null.
	 * @param jpeg
	 *            [IN] callback for JPEG (compressed) image data. You should set
	 *            a callback when calling takePicture to continue preview after
	 *            the picture is taken, such as
	 *            <code>parameters.takePicture(shutter, raw, postview, jpeg)</code>
	 */
	public void takePicture(ShutterListener shutter, PictureListener raw, PictureListener postview, PictureListener jpeg);

	/**
	 * Starts the camera preview <BR>
	 * 
	 * @exception CameraException
	 */
	public void startPreview() throws CameraException;

	/**
	 * Stops the camera preview <BR>
	 * 
	 * @exception CameraException
	 */
	public void stopPreview() throws CameraException;

	/**
	 * Gets the preview width of the camera <BR>
	 * 
	 * @return The preview width of the camera
	 */
	public int getCameraPreviewWidth();

	/**
	 * Gets the preview height of the camera <BR>
	 * 
	 * @return The preview height of the camera
	 */
	public int getCameraPreviewHeight();

	/**
	 * Gets the minimum value of exposure compensation. The default value is
	 * zero.
	 * 
	 * @return The minimum value of exposure compensation
	 */
	public int getMinExposure();

	/**
	 * Gets the maximum value of exposure compensation. The default value is
	 * zero.
	 * 
	 * @return The maximum value of exposure compensation
	 */
	public int getMaxExposure();

	/**
	 * 카메라 미리보기용 비디오가 미리보기 상태인지 여부를 반환합니다.
	 * @return  카메라 미리보기용 비디오가 미리보기 상태이면 true 아니면 false
	 *
	 */
	public boolean isPreviewEnabled();

	/**
	 * Check whether the flash mode is supported or not.
	 * 
	 * @return true/false
	 * @see setFlashMode(), getFlashMode(), getSupportedFlashModes()
	 */
	public boolean isFlashModeSupported();

	/**
	 * Gets supported flash modes.
	 * 
	 * @return A list of supported modes, or null if flash mode setting is not
	 *         supported.
	 * @see isFlashModeSupported(), getFlashMode/setFlashMode()
	 */
	public List<String> getSupportedFlashModes();

	/**
	 * Sets flash mode.
	 * 
	 * @param mode
	 *            [IN] the flash mode
	 * @exception CameraException
	 */
	public void setFlashMode(String mode) throws CameraException;

	/**
	 * Gets current flash mode.
	 * 
	 * @return current flash mode, null if flash mode setting is not supported.
	 * @exception CameraException
	 * @see isFlashModeSupported()
	 */
	public String getFlashMode() throws CameraException;
}
