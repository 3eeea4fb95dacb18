/*
 * Binds the sectioned upload list to the application's automatic upload service; all other
 * behaviour is inherited unchanged.
 */
package net.daum.android.cloud.adapter;

import android.content.Context;
import android.os.Parcelable;

import java.util.ArrayList;

import net.daum.android.cloud.application.DaumCloudApplication;
import net.daum.android.cloud.service.BaseUploadService;

public class SectionedListAdapterForAutoUpload extends SectionedListAdapter {

	public SectionedListAdapterForAutoUpload(Context context) {
		super(context);
	}

	public SectionedListAdapterForAutoUpload(Context context, ArrayList<Parcelable> list) {
		super(context, list);
	}

	/**
	 * Fetched from the application on each call rather than stored in a field.
	 */
	@Override
	public BaseUploadService getUploadService() {
		return DaumCloudApplication.getInstance().getAutoUploadService();
	}

}
