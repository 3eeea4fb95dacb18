package net.daum.mf.device.camera;

import android.content.Context;

import net.daum.mf.common.PermissionUtils;
import net.daum.mf.device.camera.impl.CameraClientImpl;

/**
 * A client interface for managing the camera client object
 *
 */
public final class CameraClientManager {
	
	/**
	 * Manager instance
	 */
	private final static CameraClientManager _instance = new CameraClientManager();

	/**
	 * A flag for the instance initialization
	 */
	private boolean _initialize = false;
		
	/**
	 * Creates a {@code CameraClientManager} object
	 */
	private CameraClientManager() {}
	
	/**
	 * Gets the camera client manager object <BR>
	 * 
	 * @return The {@code CameraClientManager} instance <BR>
	 */
	public static CameraClientManager getInstance() {		
		return _instance;
	}
	
	/**
	 * Initializes the camera client manager
	 * 
	 * @param context [IN] The application context
	 */
	public void initialize(Context context) {
		
		if (_initialize == false) {
			
			if (PermissionUtils.checkMandatoryPermission(context, "android.permission.CAMERA") == false) {
				return;
			}
			
			_initialize = true;
		}
	}
	
	/**
	 * Finalizes the camera client manager
	 */
	@Override
	public void finalize() {
		
	}
	
	/**
	 * Creates a camera client object <BR>
	 * 
	 * @return The {@code CameraClient} instance <BR>
	 */
	public CameraClient newCameraClient() {
		if (_initialize == false) {			
			return null;
		}
	
		return (CameraClient)(new CameraClientImpl());		
	}
}
