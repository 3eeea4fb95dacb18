/*
 * Gives the base upload task its auto-upload settings. Its service is the application's
 * auto-upload service, and it has its own temporary directory. It also stores the id of each
 * uploaded image or video in preferences, split by the file's type code.
 */
package net.daum.android.cloud.service;

import net.daum.android.cloud.application.DaumCloudApplication;
import net.daum.android.cloud.model.content.MediaModel;
import net.daum.android.cloud.preference.CloudPreference;

public class AutoUploadTask extends BaseUploadTask {

	public AutoUploadTask() {
		initTask(0);
	}
	
	public AutoUploadTask(int index) {
		initTask(index);
	}

	@Override
	protected BaseUploadService getService() {
		return DaumCloudApplication.getInstance().getAutoUploadService();
	}

	@Override
	protected BaseUploadTask createBaseUploadTaskObject(int index) {
		return new AutoUploadTask(index);
	}

	@Override
	protected String getTempPath() {
		return "/sdcard/DaumCloud/.tmp_a/";
	}
	
	@Override
	protected void actionOnVideoInSharedFolder(int index) {
		// A video handled in a shared folder is recorded as the last auto-uploaded video, the same
		// as a successful video upload.
		CloudPreference.getInstance().setLastAutoUploadVideoID(getList().get(index).get_id());
	}
	
	@Override
	protected void actionOnUploadSuccess(MediaModel file) {
		// 1: image, 2: video
		if (file.getType() == 1) {
			CloudPreference.getInstance().setLastAutoUploadImageID(file.get_id());			
		} else if (file.getType() == 2) {
			CloudPreference.getInstance().setLastAutoUploadVideoID(file.get_id());			
		}
	}
	
	
}
