/*
 * Upload task for user uploads. It connects the base upload flow to the application's user upload
 * service, keeps temporary files in its own directory, and creates new instances of itself through
 * createBaseUploadTaskObject.
 */
package net.daum.android.cloud.service;

import net.daum.android.cloud.application.DaumCloudApplication;
import net.daum.android.cloud.model.content.MediaModel;

public class UserUploadTask extends BaseUploadTask {
	
	public UserUploadTask() {
		initTask(0);
	}
	
	public UserUploadTask(int resId) {
		initTask(resId);
	}
	
	@Override
	protected BaseUploadService getService() {
		return DaumCloudApplication.getInstance().getUserUploadService();
	}

	@Override
	protected BaseUploadTask createBaseUploadTaskObject(int resId) {
		return new UserUploadTask(resId);
	}

	@Override
	protected String getTempPath() {
		return "/sdcard/DaumCloud/.tmp_u/";
	}

	@Override
	protected void actionOnUploadSuccess(MediaModel uploadFile) {
		super.actionOnUploadSuccess(uploadFile);
	}
}
