package net.daum.mf.device.camera;

/**
 * Settings applied by {@link CameraClient#setCameraParameters(CameraParameter)}: the preview
 * orientation ({@link CameraClient#MODE_PORTRAIT} or {@link CameraClient#MODE_LANDSCAPE}), the
 * preferred preview size, and the focus mode, white balance (Camera.Parameters constants; null
 * leaves the camera's own) and exposure compensation.
 */
public class CameraParameter {

	private int orientation = CameraClient.MODE_LANDSCAPE;
	private int width;
	private int height;
	private String focusMode;
	private String whiteBalance;
	private int exposure;

	public CameraParameter() {
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	/**
	 * The preferred preview width; when the camera has no preview of exactly this size, the
	 * supported size nearest to the default area is used.
	 */
	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setPreviewSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public String getFocusMode() {
		return focusMode;
	}

	public void setFocusMode(String focusMode) {
		this.focusMode = focusMode;
	}

	public String getWhiteBalance() {
		return whiteBalance;
	}

	public void setWhiteBalance(String whiteBalance) {
		this.whiteBalance = whiteBalance;
	}

	public int getExposure() {
		return exposure;
	}

	public void setExposure(int exposure) {
		this.exposure = exposure;
	}
}
