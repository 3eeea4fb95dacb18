/*
 * Folder picker that returns the chosen folder's ID to the calling activity with RESULT_OK. Before
 * returning, it refuses media saves into shared folders and refuses attachments larger than the
 * remaining quota. The remaining quota comes from the account-info callback, and the media flag
 * and attachment size come from the launching intent.
 */
package net.daum.android.cloud.link;

import android.content.Intent;

import com.squareup.otto.Subscribe;

import net.daum.android.cloud.R;
import net.daum.android.cloud.link.widget.AdvancedCloudListView;
import net.daum.android.cloud.link.widget.AttachEvent;
import net.daum.android.cloud.link.widget.TotalUsedSizeView;
import net.daum.android.cloud.model.AccountInfo;
import net.daum.android.cloud.model.FolderModel;
import net.daum.android.cloud.widget.SimpleDialogBuilder;

public class SaveToCloudActivity extends BaseLinkActivity {
	
	protected static final String RESULT_FOLDERID = "result";
	public static final String PARAM_IS_MEDIA = "p_is_media";
	public static final String PARAM_ATTACHMENT_SIZE = "p_attachment_size";
	
	private TotalUsedSizeView totalUsedSizeView;
	
	private boolean isMedia = false;
	/**
	 * Stays 0 until callbackForGetAccountInfo runs, so any positive attachment is refused until
	 * account info arrives.
	 */
	private long remainingBytes = 0;
	private long attachmentSize = 0;
	
	@Override
	protected void initLayout(){
		super.initLayout();
		totalUsedSizeView = (TotalUsedSizeView) findViewById(R.id.save_used_disk_size);
		listView.setResultHandler(new AdvancedCloudListView.ResultHandler() {
			@Override
			public void run(Object result, boolean isEmpty) {
				FolderModel folder = (FolderModel) result;
				// The shared-folder rule is checked before the storage rule, so a media file
				// picked for a shared folder gets that dialog even when space is short.
				if(isMedia && folder.isShared()){
					String msg = getString(R.string.link_validate_cannot_save_media_to_shared_folder);
					(new SimpleDialogBuilder(SaveToCloudActivity.this, msg)).show();
				} else if(attachmentSize > 0 && remainingBytes - attachmentSize < 0){
					String msg = getString(R.string.link_validate_not_enough_storage);
					(new SimpleDialogBuilder(SaveToCloudActivity.this, msg)).show();
				} else {
					sendResult(folder);
				}
			}
		});
	}
	
	protected void sendResult(FolderModel folder){
		Intent intent = new Intent();
		// The caller reads the folder ID under the RESULT_FOLDERID key.
		intent.putExtra(RESULT_FOLDERID, folder.getId());
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	protected void initParams(){
		super.initParams();
		Intent intent = getIntent();
		isMedia = intent.getBooleanExtra(PARAM_IS_MEDIA, false);
		attachmentSize = intent.getLongExtra(PARAM_ATTACHMENT_SIZE, 0);
	}
	
	@Override
	protected void callbackForGetAccountInfo(AccountInfo accountInfo){
		// The quota and used values arrive as strings; for example, a quota of 1000 with 900 used
		// leaves 100.
		remainingBytes = Long.parseLong(accountInfo.getQuota()) - Long.parseLong(accountInfo.getQuotaUsed());
		totalUsedSizeView.update(accountInfo);
	}
	
	@Override
	protected int getLayoutResId(){
		return R.layout.save;
	}
	
	@Override
	protected int getTitlebarResId(){
		return R.id.save_titlebar;
	}
	@Override
	protected int getTitlebarRightButtonTextResId(){
		return R.string.title_bar_save_btn;
	}
	@Override
	protected int getListViewResId(){
		return R.id.save_list;
	}
	@Override
	protected int getEmptyViewResId(){
		return R.id.save_list_empty_msg;
	}
	@Override
	protected int getSortButtonResId(){
		return R.id.save_list_sort_btn;
	}
	
	@Subscribe @Override
	public void handleRequestToFinishActivity(AttachEvent event){
		if("attach_request_to_finish_activity".equals(event.getType())){
			finish();
		}
	}
	
}
