/*
 * Upload UI binder for user-chosen uploads: it takes the upload service from the application,
 * builds the user-upload list adapter, and disables a browse button while an upload runs, enabling
 * it again after the user stops the upload.
 */
package net.daum.android.cloud.util;

import android.content.Context;
import android.os.Parcelable;
import android.widget.Button;

import java.util.ArrayList;

import net.daum.android.cloud.adapter.SectionedListAdapter;
import net.daum.android.cloud.adapter.SectionedListAdapterForUserUpload;
import net.daum.android.cloud.application.DaumCloudApplication;
import net.daum.android.cloud.service.BaseUploadService;

public class UserUploadUIBinder extends BaseUploadUIBinder {

  /**
   * Must be set through setBrowseBtn before tryStartUpload or stopUploadByUser runs, since both
   * use it without a null check.
   */
  private Button browseBtn;

  public UserUploadUIBinder(Context context) {
    super(context);
  }
  
  @Override
  protected BaseUploadService getUploadService() {
    return DaumCloudApplication.getInstance().getUserUploadService();
  }

  @Override
  public void tryStartUpload() {
    super.tryStartUpload();
    browseBtn.setEnabled(false);
  }

  public void setBrowseBtn(Button browseBtn) {
    this.browseBtn = browseBtn;
  }

  @Override
  public void stopUploadByUser() {
    super.stopUploadByUser();
    browseBtn.setEnabled(true);
  }

  @Override
  protected SectionedListAdapter createListAdapter(Context context, ArrayList<Parcelable> items) {
    return new SectionedListAdapterForUserUpload(context, items);
  }
}
