/*
 * Wraps android.hardware.Camera behind the CameraClient interface, keeping the open camera and a
 * preview-running flag as shared state that most methods check first. The expected order is
 * initialize, which caches the application context and the camera and autofocus feature flags,
 * then open with a surface holder, then setCameraParameters and startPreview. Autofocus, one-shot
 * preview and picture requests need both an open camera and a running preview. Each request stores
 * the caller's listener in a field and hands Android an anonymous callback that forwards to it,
 * while exposure and flash calls reach Camera.Parameters through reflection.
 */
package net.daum.mf.device.camera.impl;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.ShutterCallback;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

import net.daum.mf.device.camera.CameraClient;
import net.daum.mf.device.camera.CameraException;
import net.daum.mf.device.camera.CameraParameter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A wrapper for managing the camera client object
 * 
 */
public class CameraClientImpl implements CameraClient {

	/**
	 * Logging facility
	 */
	private static Log log = LogFactory.getLog(CameraClientImpl.class);

	/**
	 * The application context
	 */
	private Context context = null;

	/**
	 * The camera client object
	 */
	private Camera camera = null;

	/**
	 * 카메라 드라이버의 초기화 여부를 말하는 플래그
	 */
	private boolean isInitialized = false;

	/**
	 * 카메라 미리보기용 비디오가 현재 미리보기 상태 여부
	 * <BR>
	 * Only true after {@link CameraClientImpl#startPreview()}
	 * and before {@link CameraClientImpl#stopPreview()}.
	 */
	private boolean isPreviewEnabled = false;

	/**
	 * 장비가 카메라 모듈을 가지고 있는지 여부
	 */
	private boolean hasFeatureCamera = false;

	/**
	 * 장비가 카메라 모듈 오토포커스 기능을 가지고 있는지 여부
	 */
	private boolean hasFeatureCameraAutoFocus = false;

	/**
	 * 카메라 미리보기 비디오 폭 크기
	 */
	private int cameraWidth;

	/**
	 * 카메라 미리보기 비디오 높이 크기
	 */
	private int cameraHeight;


	
	/**
	 * The listener set using the {@code requestAutoFocus} method which
	 * can be invoked automatically when the autofocus callback is received
	 */
	private AutoFocusListener autoFocusListner = null;

	/**
	 * The listener set using the {@code requestOneShotPreviewFrame} method
	 * which can be invoked when onetime preview frame is received
	 */
	private PreviewListener previewListener = null;


	/**
	 * The listener set using the {@code takePicture} method
	 * which can be invoked before and after the image capture
	 */
	private ShutterListener shutterListener = null;

	/**
	 * The listener set using the {@code takePicture} method
	 * which can be invoked when raw image data is received
	 */
	private PictureListener rawImageListener = null;

	/**
	 * The listener set using the {@code takePicture} method
	 * which can be invoked when jpeg image data is received
	 */
	private PictureListener jpegListener = null;

	/**
	 * The listener set using the {@code takePicture} method
	 * which can be invoked when postview image data is available
	 */
	private PictureListener postViewListener = null;

	/**
	 * Target preview area in pixels (384,000), used when the requested preview size is not
	 * supported; the supported size whose area is closest to it is chosen.
	 */
	private static final int DEFAULT_CAMERA_SIZE = 800 * 480;

	/**
	 * Creates a {@code CameraClient} object
	 */
	public CameraClientImpl() {}

	@Override
	public void initialize(Context context) {

		// A second call only logs, so the context and feature flags from the first call stay in
		// place.
		if (isInitialized) {
			log.debug("Already initialized");

		} else {

			// Keeps the application-wide context rather than the one passed in, then asks its
			// package manager once whether a camera and autofocus exist; later methods read these
			// flags instead of querying again.
			this.context = context.getApplicationContext();
			this.hasFeatureCamera = this.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
			this.hasFeatureCameraAutoFocus = this.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);

			isInitialized = true;
		}
	}

	@Override
	public void open(SurfaceHolder holder) throws CameraException {

		// Without initialize, the call returns silently and leaves camera null, so later calls
		// fall into their null-camera branches.
		if (isInitialized == false) {
			log.debug("Call initialize() first");
			return;
		}

		// 홀더가 존재하지 않는 경우
		if (holder == null) {
			throw new CameraException("No surface holder is given. Can't use the camera without the holder.");
		}

		// 카메라가 없는 경우
		if (this.hasFeatureCamera == false) {
			// No exception is thrown here: camera stays null, and the other methods log and do
			// nothing.
			log.debug("Can't find a camera facing away from the screen");

		} else {

			try {

				// Opens the first back-facing camera
				camera = Camera.open();

				// Camera.open() returns null when the device has no back-facing camera, so the
				// holder is attached only to a real instance.
				if (camera != null) {
					camera.setPreviewDisplay(holder);
				}

			} catch (IOException e) {
				throw new CameraException("Error occurred while setting preview display", e);

			} catch (Exception e) {
				// Other failures, such as failing to connect to the camera, surface as runtime
				// exceptions from Camera.open and are wrapped here.
				throw new CameraException("Fail to open the camera", e);
			}
		}
	}

	@Override
	public void release() throws CameraException {

		if (camera != null) {
			try {
				// The preview flag is cleared together with the handle because a released camera
				// no longer previews; if release throws, both fields keep their old values.
				camera.release();
				camera = null;
				isPreviewEnabled = false;

			} catch (Exception e) {
				throw new CameraException("Fail to release the camera", e);
			}
		}
	}

	@Override
	public void startPreview() throws CameraException {

		if (isInitialized == false) {
			log.debug("Call initialize() first");
			return;
		}

		// Does nothing when no camera is open or the preview already runs, so a repeated call has
		// no effect.
		if ((camera != null) && (isPreviewEnabled == false)) {

			try {

				camera.startPreview();
				isPreviewEnabled = true;

			} catch (Exception e) {

				// On failure the flag is forced to false, so later requests that need a running
				// preview refuse to proceed.
				isPreviewEnabled = false;
				throw new CameraException("Fail to start the camera preview", e);
			}

		}
	}

	@Override
	public void stopPreview() throws CameraException {

		if ((camera != null) && (isPreviewEnabled == true)) {

			try {

				camera.stopPreview();
				isPreviewEnabled = false;

			} catch (Exception e) {

				// On failure the preview is assumed to still be running, and keeping the flag true
				// lets stopPreview be retried.
				isPreviewEnabled = true;
				throw new CameraException("Fail to stop the camera preview", e);
			}
		}
	}

	@Override
	public boolean isPreviewEnabled() {
		return isPreviewEnabled;
	}

	@Override
	public void setCameraParameters(CameraParameter param) throws CameraException {

		if (camera != null) {

			// Portrait rotates the display by 90 degrees through setDisplayOrientation. The method
			// is looked up by reflection, so a platform without it fails with an exception that
			// becomes a CameraException before any preview size is changed.
			if (param.getOrientation() == MODE_PORTRAIT) {

				try {

					Class<?>[] arguments = new Class<?>[1];
					arguments[0] = int.class;
					Class<?> tempClass = Class.forName("android.hardware.Camera");
					Method tempMethod;
					tempMethod = tempClass.getMethod("setDisplayOrientation", arguments);
					Object[] argument = new Object[1];
					argument[0] = Integer.valueOf(90);
					tempMethod.invoke(camera, argument);

				} catch (Exception e) {
					throw new CameraException("Error occurred while setting the camera parameters in portrait mode", e);
				}

			}

			// All settings below are written into parameters and sent to the camera by the
			// setParameters call at the end, so an exception thrown before that point skips that
			// call.
			Camera.Parameters parameters = camera.getParameters();

			try {
				int tempWidth;
				int tempHeight;
				int tempGap;
				int targetGapValue = 99980001;
				int targetGapIndex = 0;

				List<Camera.Size> supportedPrevSizeList = parameters.getSupportedPreviewSizes();				

				boolean isDetectedScreenSize = false;

				// The first pass accepts the requested size only if it appears exactly in the
				// supported list.
				for (int index = 0; index < supportedPrevSizeList.size(); ++index) {

					tempWidth = supportedPrevSizeList.get(index).width;
					tempHeight = supportedPrevSizeList.get(index).height;

					if (param.getWidth() == tempWidth && param.getHeight() == tempHeight) {
						isDetectedScreenSize = true;
						break;
					}
				}

				if (isDetectedScreenSize == true) {
					parameters.setPreviewSize(param.getWidth(), param.getHeight());

				} else {

					// Pick the supported size whose area is closest to the default size
					for (int index = 0; index < supportedPrevSizeList.size(); ++index) {

						tempWidth = supportedPrevSizeList.get(index).width;
						tempHeight = supportedPrevSizeList.get(index).height;

						// The gap is the signed area difference from DEFAULT_CAMERA_SIZE, and
						// because the test uses <=, a later size wins ties. Example: 640x480 gives
						// a gap of 76,800 and 1280x720 gives 537,600, so 640x480 is chosen, while
						// an 800x480 entry would give 0.
						tempGap = DEFAULT_CAMERA_SIZE - (tempWidth * tempHeight);

						if (Math.abs(tempGap) <= targetGapValue) {
							targetGapValue = Math.abs(tempGap);
							targetGapIndex = index;
						}						
					}

					// If the supported list is empty, targetGapIndex stays 0 and get throws, which
					// the catch turns into a CameraException.
					parameters.setPreviewSize(supportedPrevSizeList.get(targetGapIndex).width, supportedPrevSizeList.get(targetGapIndex).height);
				}

				// Reads back the size that was actually set, so the preview width and height
				// getters report it.
				Camera.Size previewSize = parameters.getPreviewSize();

				this.cameraWidth = previewSize.width;
				this.cameraHeight = previewSize.height;				

			} catch (Exception e) {
				throw new CameraException("Error occurred while setting the camera parameters", e);
			}

			// Focus mode and white balance are applied only when the parameter object carries a
			// value; null keeps the camera's current setting.
			if (param.getFocusMode() != null) {
				log.debug("Set the focus mode:"+param.getFocusMode());
				parameters.setFocusMode(param.getFocusMode());
			}

			if(param.getWhiteBalance() != null) {
				log.debug("Set the white balance:"+param.getWhiteBalance());
				parameters.setWhiteBalance(param.getWhiteBalance());
			}

			// Both bounds being 0 is treated as no exposure support. This also covers the case
			// where the reflective lookups in getMinExposure and getMaxExposure failed and
			// returned their default of 0.
			if ((getMinExposure() == 0) && (getMaxExposure() == 0)) {
				log.debug("The device doesn't support the exposure compensation");

			} else {

				try {
					// 카메라 Exposure 설정값 적용
					log.debug("Set the flash mode: " + param.getExposure());
					Class<?>[] parameterTypes = new Class<?>[1];
					parameterTypes[0] = int.class;
					Method setExposureCompensation = parameters.getClass().getMethod("setExposureCompensation", parameterTypes);
					// The int exposure value is boxed to Integer for Method.invoke, which unboxes
					// it for the int parameter.
					setExposureCompensation.invoke(parameters, param.getExposure());

				} catch (Exception e) {
					throw new CameraException("Fail to set the exposure compensation value to the camera parameter", e);
				}
			}

			camera.setParameters(parameters);
		}
	}

	@Override
	public void requestAutoFocus(AutoFocusListener callback) throws CameraException {

		if (this.hasFeatureCameraAutoFocus == false) {
			log.debug("The device does not support auto focus");

		} else if (camera == null) {
			log.debug("The camera has not been created. Please call open() first");

		} else {

			// The listener is stored even when the preview is not running. The callback reads this
			// field when it fires, so a later request replaces the listener that a pending
			// autofocus reports to.
			autoFocusListner = callback;

			// Autofocus is sent to the camera only while the preview runs; otherwise the call just
			// logs.
			if (isPreviewEnabled == true) {

				AutoFocusCallback autoFocusCallback = new AutoFocusCallback() {

					@Override
					public void onAutoFocus(boolean success, Camera camera) {
						autoFocusListner.onAutoFocus(success);
					}
				};

				try {
					camera.autoFocus(autoFocusCallback);

				} catch (Exception e) {
					throw new CameraException("Fail to request autofocus", e);
				}

			} else {
				log.debug("The camera preview has not been set. Call startPreview() first");
			}
		}
	}

	@Override
	public void requestOneShotPreviewFrame(PreviewListener callback) throws CameraException {

		if (camera == null) {
			log.debug("The camera has not been created. Please call open() first");

		} else {

			// This uses the same field-based forwarding as autofocus: the one-shot callback passes
			// only the frame bytes to whichever listener is stored when the frame arrives.
			previewListener = callback;

			if (isPreviewEnabled == true) {

				PreviewCallback previewCallback = new PreviewCallback() {

					@Override
					public void onPreviewFrame(byte[] data, Camera camera) {
						previewListener.onPreviewFrame(data);
					}
				};

				try {
					camera.setOneShotPreviewCallback(previewCallback);

				} catch (Exception e) {
					throw new CameraException("Fail to set one shot preview", e);
				}
			} else {
				log.debug("The camera preview has not been set. Call startPreview() first");
			}

		}
	}

	@Override
	public int getCameraPreviewWidth() {
		return this.cameraWidth;
	}

	@Override
	public int getCameraPreviewHeight() {
		return this.cameraHeight;
	}

	@Override
	public void takePicture(ShutterListener shutter, PictureListener raw, PictureListener postview, PictureListener jpeg) {

		// Each precondition failure only logs and returns; this method throws no CameraException.
		if (camera == null) {
			log.debug("The camera has not been created. Please call open() first");

		} else if (isPreviewEnabled == false) {
			log.debug("The preview is not available. Please call startPreview() first");

		} else if (jpeg == null) {
			// A JPEG listener is required because its callback is where isPreviewEnabled is
			// cleared after the capture.
			log.debug("You should provide PictureListener for jpeg to ensure to restart the preview without error");

		} else {

			shutterListener = shutter;
			rawImageListener = raw;
			postViewListener = postview;
			jpegListener = jpeg;

			// android.hardware.Camera에서 사용함

			ShutterCallback androidShutter = null;
			PictureCallback androidRawImage = null;
			PictureCallback androidPostView = null;
			PictureCallback androidJpegImage = null;

			// An Android callback is built only for each non-null listener, and null is passed to
			// takePicture for the rest.
			if (shutterListener != null) {
				androidShutter = new ShutterCallback() {

					@Override
					public void onShutter() {
						shutterListener.onShutter();
					}
				};
			}

			if (rawImageListener != null) {
				androidRawImage = new PictureCallback() {

					@Override
					public void onPictureTaken(byte[] data, Camera camera) {
						rawImageListener.onPictureTaken(data);
					}
				};
			}

			if (postViewListener != null) {
				androidPostView = new PictureCallback() {

					@Override
					public void onPictureTaken(byte[] data, Camera camera) {
						postViewListener.onPictureTaken(data);
					}
				};
			}

			if (jpegListener != null) {
				androidJpegImage = new PictureCallback() {

					@Override
					public void onPictureTaken(byte[] data, Camera camera) {
						// The camera stops its preview after taking a picture, so the flag is
						// cleared before the listener runs; the caller must call startPreview
						// again to resume.
						isPreviewEnabled = false;
						jpegListener.onPictureTaken(data);
					}
				};
			}

			camera.takePicture(androidShutter, androidRawImage, androidPostView, androidJpegImage);
		}


	}

	@Override
	public int getMinExposure() {

		int result = 0;

		if ((camera == null) || (isInitialized == false)) {
			log.debug("Not initialized yet");

		} else {

			Camera.Parameters cameraParams = camera.getParameters();

			Integer minExposure = 0;
			try {

				// The method is looked up by reflection, and any failure, including a missing
				// method, is only logged, so the method returns 0.
				Method getMinExposureCompensation = cameraParams.getClass().getMethod("getMinExposureCompensation", (Class[])null);
				minExposure= (Integer) getMinExposureCompensation.invoke(cameraParams, (Object[])null);

			} catch (Exception e) {
				log.debug("Fail to get the minimum value of exposure compensation ");
			}
			result = minExposure;

		}

		return result;
	}

	@Override
	public int getMaxExposure() {

		int result = 0;

		if ((camera == null) || (isInitialized == false)) {
			log.debug("Not initialized yet");

		} else {
			Camera.Parameters cameraParams = camera.getParameters();

			try {
				Method getMaxExposureCompensation = cameraParams.getClass().getMethod("getMaxExposureCompensation", (Class[])null);
				// The result is unboxed from the reflective call; on failure, result keeps its
				// default of 0.
				result = (Integer) getMaxExposureCompensation.invoke(cameraParams, (Object[])null);

			} catch (Exception e) {
				log.debug("Fail to get the maximum value of exposure compensation ");
			}
		}

		return result;
	}

	@Override
	public boolean isFlashModeSupported() {

		boolean result = true;

		if ((camera == null) || (isInitialized == false)) {
			log.debug("Not initialized yet");
			result = false;

		} else {

			Camera.Parameters cameraParams = camera.getParameters();

			List<String> modes = cameraParams.getSupportedFlashModes();

			// A null list means there is no flash control, and a single entry is also treated as
			// unsupported, so true requires at least two modes.
			if ((modes == null) || (modes.size() == 1)) {
				result = false;
			}
		}
		return result;
	}

	@Override
	public List<String> getSupportedFlashModes() {

		List<String> result = null;

		if ((camera == null) || (isInitialized == false)) {
			log.debug("Not initialized yet");

		} else {
			Camera.Parameters cameraParams = camera.getParameters();

			// Returns the platform's list as it is, which may be null when flash is not supported.
			if (cameraParams != null) {
				result = cameraParams.getSupportedFlashModes();
			}
		}

		return result;
	}

	@Override
	public void setFlashMode(String value) throws CameraException {

		if ((camera == null) || (isInitialized == false)) {
			log.debug("Not initialized yet");

		} else {

			Camera.Parameters cameraParams = camera.getParameters();

			try {
				Class<?>[] parameterTypes = new Class<?>[1];
				parameterTypes[0] = String.class;
				Method setFlashMode = cameraParams.getClass().getMethod("setFlashMode", parameterTypes);
				setFlashMode.invoke(cameraParams, value);
				// The mode is written into cameraParams, so setParameters is needed for it to
				// reach the camera; failures from either step are wrapped in CameraException.
				camera.setParameters(cameraParams);

			} catch (Exception e) {
				throw new CameraException("Fail to set flash mode", e);
			}
		}
	}

	@Override
	public String getFlashMode() throws CameraException {

		String result = null;

		if ((camera == null) || (isInitialized == false)) {
			log.debug("Not initialized yet");

		} else {
			Camera.Parameters cameraParams = camera.getParameters();

			try {
				Method getFlashMode = cameraParams.getClass().getMethod("getFlashMode", (Class[])null) ;
				// Unlike the exposure getters, a reflective failure here throws instead of
				// returning a default.
				result = (String)getFlashMode.invoke(cameraParams, (Object[])null);

			} catch (Exception e) {
				throw new CameraException("Fail to get flash mode", e);
			}
		}

		return result;
	}

}
