/*
 * Specializes BaseUploadUIBinder for auto-upload. The application's AutoUploadService acts as the
 * upload service, and the list uses SectionedListAdapterForAutoUpload. The start click, user stop
 * and network-ready events also make extra service calls around the base handling.
 */
package net.daum.android.cloud.util;

import android.content.Context;
import android.os.Parcelable;

import java.util.ArrayList;

import net.daum.android.cloud.adapter.SectionedListAdapter;
import net.daum.android.cloud.adapter.SectionedListAdapterForAutoUpload;
import net.daum.android.cloud.application.DaumCloudApplication;
import net.daum.android.cloud.service.AutoUploadService;
import net.daum.android.cloud.service.BaseUploadService;

public class AutoUploadUIBinder extends BaseUploadUIBinder {

    public AutoUploadUIBinder(Context context) {
        super(context);
    }

    @Override
    protected void startUploadBtnClicked() {
        ((AutoUploadService) getUploadService()).setUserClickedStartUploadBtn(true);
        // The service flag is set before delegating, so it is already in place while the base
        // class handles the click.
        super.startUploadBtnClicked();
    }

    @Override
    protected BaseUploadService getUploadService() {
        return DaumCloudApplication.getInstance().getAutoUploadService();
    }

    @Override
    protected SectionedListAdapter createListAdapter(Context context, ArrayList<Parcelable> list) {
        return new SectionedListAdapterForAutoUpload(context, list);
    }

    @Override
    public void stopUploadByUser() {
        ((AutoUploadService) getUploadService()).hideNotification();

        // The service notification is hidden before the base stop logic runs.
        super.stopUploadByUser();
    }

    @Override
    public void networkReady() {
        super.networkReady();

        // keepTryingUsingFileObserver is called only after the base class has reacted to the
        // network.
        DaumCloudApplication.getInstance().getAutoUploadService().keepTryingUsingFileObserver();
    }

}
