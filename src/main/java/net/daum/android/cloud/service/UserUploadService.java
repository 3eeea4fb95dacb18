package net.daum.android.cloud.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import net.daum.android.cloud.util.Debug2;

/**
 * Upload service for the files the user picked by hand (NewUploadActivity, UploadBrowser). The
 * queue, the target folders and the run itself live in BaseUploadService; this class only binds
 * and makes UserUploadTask objects.
 */
public class UserUploadService extends BaseUploadService {

	private final IBinder mBinder = new UserUploadServiceBinder();

	public class UserUploadServiceBinder extends Binder {
		public UserUploadService getService() {
			return UserUploadService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		Debug2.d("onBind");
		// The base call allows uploads to start again while a client is bound.
		super.onBind(intent);
		return mBinder;
	}

	@Override
	protected BaseUploadTask createUploadTaskObject() {
		return new UserUploadTask();
	}

	@Override
	protected BaseUploadTask createUploadTaskObject(int index) {
		return new UserUploadTask(index);
	}
}
