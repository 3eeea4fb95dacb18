/*
 * Lets the user configure automatic upload and applies the choices only when the screen closes.
 * Checkbox listeners write each toggle straight into CloudPreference, set mSettingChanged, and
 * record a pending action in three request flags: start, stop, or stop for confirmation. close
 * then reads those flags and drives AutoUploadService. The target folder and the basic date are
 * picked in child activities, and their OK results refresh the media watcher and mark the settings
 * as changed. A media-mount receiver is registered in onCreate and unregistered in onDestroy, and
 * onResume refreshes the watcher and the date label.
 */
package net.daum.android.cloud.activity.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import net.daum.android.cloud.R;
import net.daum.android.cloud.activity.base.BaseActivity;
import net.daum.android.cloud.application.DaumCloudApplication;
import net.daum.android.cloud.preference.CloudPreference;
import net.daum.android.cloud.service.AutoUploadService;
import net.daum.android.cloud.util.AutoUploadMediaWatcher;
import net.daum.android.cloud.util.BRMessage;
import net.daum.android.cloud.util.DateUtils;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.FeatureList;
import net.daum.android.cloud.util.Utils;
import net.daum.android.cloud.widget.SettingItemView;
import net.daum.android.cloud.widget.SimpleDialogBuilder;
import net.daum.android.cloud.widget.TitlebarView;

public class SettingAutoUploadActivity extends BaseActivity {

	protected static final int TARGET_FOLDER_REQUEST = 1;
	protected static final int BASIC_DATE_REQUEST = 2;

	public static final String REQUEST_TO_START_AUTOUPLOAD = "request_to_start_autoupload";
	public static final String REQUEST_TO_STOP_AUTOUPLOAD = "request_to_stop_autoupload";
	public static final String REQUEST_TO_STOP_AUTOUPLOAD_FOR_CONFIRMATION = "request_to_stop_autoupload_for_confirmation";

	private SettingItemView mTargetFolder;
	private SettingItemView mUploadFolder;
	private SettingItemView mBasicDate;
	private SettingItemView mUseAutoUpload;
	private SettingItemView mConfirmBeforeUpload;
	
	/**
	 * Becomes true once any setting differs from the saved value; while it is false, close makes
	 * no service calls.
	 */
	private boolean mSettingChanged;

	/**
	 * Pending actions that close carries out. The listeners set them so that at most one is true
	 * at a time.
	 */
	private boolean requestToStartAutoUpload 							= false;
	private boolean requestToStopAutoUpload 							= false;
	private boolean requestToStopAutoUploadForConfirmation 				= false;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout();
		initTitlebar();
		initBroadcastReceiver();
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The watcher is refreshed on every return to this screen, and the date label is reread
		// because the date screen may have changed it.
		AutoUploadMediaWatcher.getInstance().refresh(this);
		setBasicDate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Debug2.d("onDestroy");
		Debug2.d(String.format("needConfirm @ onDestroy : %B", CloudPreference.getInstance().needConfirmBeforeUpload()));
		// Pairs with the registration in initBroadcastReceiver; the receiver is held in a field so
		// the same instance is unregistered.
		unregisterReceiver(mMediaMountReceiver);
	}

	private void initBroadcastReceiver() {
		new IntentFilter();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		// Media mount broadcasts carry file: URIs, so without this data scheme the filter would
		// match none of them.
		filter.addDataScheme("file");
		registerReceiver(mMediaMountReceiver, filter);
	}

	private void initLayout() {
		setContentView(R.layout.setting_auto_upload);

		mTargetFolder = (SettingItemView) findViewById(R.id.setting_auto_upload_target_folder);
		mUploadFolder = (SettingItemView) findViewById(R.id.setting_auto_upload_upload_folder);
		mBasicDate = (SettingItemView) findViewById(R.id.setting_auto_upload_basic_date_setting);
		mUseAutoUpload = (SettingItemView) findViewById(R.id.setting_auto_upload_use);
		mConfirmBeforeUpload = (SettingItemView) findViewById(R.id.setting_auto_upload_confirm_before_upload);
	}

	private void initTitlebar() {
		final TitlebarView view = (TitlebarView) findViewById(R.id.setting_auto_upload_titlebar);
		final TitlebarView.TilebarItem titlebar = view.getTitlebarItem();
		titlebar.setLeftAction(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				close();
			}
		});
	}

	private void init() {
		mUseAutoUpload.setCheckBoxListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				boolean 	preConf 					= CloudPreference.getInstance().useAutoUpload();
				
				// Only a real change to the saved value marks the settings as changed; re-setting
				// the same state leaves the flag as it was.
				if(preConf != isChecked)
				{
					CloudPreference.getInstance().setUseAutoUpload(isChecked);
					mSettingChanged = true;
				}
				
				// Turning auto upload on queues a start and shows a dialog. Any other case,
				// including a re-set with no change, queues a stop, which close acts on only if
				// some setting has changed.
				if(mSettingChanged && CloudPreference.getInstance().useAutoUpload())
				{
					requestToStartAutoUpload 							= true;
					requestToStopAutoUpload 							= false;
					requestToStopAutoUploadForConfirmation 				= false;
					new SimpleDialogBuilder(SettingAutoUploadActivity.this, R.string.upload_start_using).show();
				}
				else
				{
					requestToStartAutoUpload 							= false;
					requestToStopAutoUpload 							= true;
					requestToStopAutoUploadForConfirmation 				= false;
					
					// Switching auto upload off also clears the confirm-before-upload preference,
					// so the confirm checkbox resynced below reads false.
					if(mSettingChanged)
						CloudPreference.getInstance().setConfirmBeforeUpload(false);
				}
				// Shows or hides the confirm rows to match the new state and resyncs that checkbox
				// from the preference.
				setConfirmBeforeUploadBar(isChecked);
			}
		});
		// Loads the saved state into the UI before the changed flag and the stop request are reset
		// at the end of init.
		mUseAutoUpload.setChecked(CloudPreference.getInstance().useAutoUpload());
		setConfirmBeforeUploadBar(CloudPreference.getInstance().useAutoUpload());
		
		mConfirmBeforeUpload.setCheckBoxListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				boolean 	preConf 					= CloudPreference.getInstance().needConfirmBeforeUpload();
				
				if(preConf != isChecked)
				{
					Debug2.d(String.format("setting needConfirmBeforeUPload : %B", isChecked));
					CloudPreference.getInstance().setConfirmBeforeUpload(isChecked);
					Debug2.d(String.format("getting setting just inserted : %B", CloudPreference.getInstance().needConfirmBeforeUpload()));
					mSettingChanged = true;
				}
				
				// The application may return no service; in that case no confirmation stop is
				// queued.
				AutoUploadService 		service 			= DaumCloudApplication.getInstance().getAutoUploadService();
				boolean 				shouldShowToast 	= false;
				
				// A stop for confirmation is queued only when confirmation was just turned on
				// while the service is running a task. close will then stop that upload and show
				// the prepared-upload balloon.
				if(mSettingChanged && isChecked 
						&& service != null 
						&& service.isTaskExecuting())
					shouldShowToast = true;
				
				if(shouldShowToast)
				{
					requestToStartAutoUpload 							= false;
					requestToStopAutoUpload 							= false;
					requestToStopAutoUploadForConfirmation 				= true;
				}
				else
					requestToStopAutoUploadForConfirmation 				= false;
			}
		});
		
		mTargetFolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The folder list needs external storage, so without it only a dialog is shown.
				if(!Utils.isExternalStorageAvailable())
					new SimpleDialogBuilder(SettingAutoUploadActivity.this, R.string.dialog_msg_unavailable_sdcard).show();
				else
					startActivityForResult(new Intent(SettingAutoUploadActivity.this, SettingAutoUploadFolderListActivity.class), TARGET_FOLDER_REQUEST);
			}
		});

		mBasicDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(SettingAutoUploadActivity.this, SettingAutoUploadBasicDateActivity.class), BASIC_DATE_REQUEST);
			}
		});

		mUploadFolder.setInfo(R.string.setting_auto_upload_default_upload_folder);
		mUploadFolder.hideButton();
		((SettingItemView) findViewById(R.id.setting_auto_upload_execute_info)).hideButton();
		((SettingItemView) findViewById(R.id.setting_auto_upload_execute_info)).setCheckBoxListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(final CompoundButton button, final boolean checked) {
				CloudPreference.getInstance().setConfirmBeforeUpload(checked);

			}
		});
		((SettingItemView) findViewById(R.id.setting_auto_upload_confirm_before_upload_desc)).hideButton();
		
		// Shows the saved target folder name.
		mTargetFolder.setInfo(CloudPreference.getInstance().getAutoUploadTargetFolderName());
		
		// Clears what the setup above may have recorded, so loading the saved state is not taken
		// as a user change.
		mSettingChanged = false;
		requestToStopAutoUpload = false;
	}

	BroadcastReceiver mMediaMountReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A finished media scan can bring in new folders or files, so the watcher is
			// refreshed; an unmount is only logged.
			if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action))
				AutoUploadMediaWatcher.getInstance().refresh(SettingAutoUploadActivity.this);
			else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
				Debug2.d("ACTION_MEDIA_UNMOUNTED");
			}
		}
	};

	private void setBasicDate() {
		long time = CloudPreference.getInstance().getAutoUploadBasicDate();
		// A stored basic date of zero means all media, not a date.
		if (time == 0)
			mBasicDate.setInfo(R.string.setting_auto_upload_basic_date_all);
		else
			mBasicDate.setInfo(DateUtils.convertToDate(time, "yyyy/MM/dd"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The child screens set RESULT_OK only when the choice differs from the saved one, so an
		// unchanged pick does nothing here.
		if (resultCode == RESULT_OK) {
			if (requestCode == TARGET_FOLDER_REQUEST) {
				mTargetFolder.setInfo(CloudPreference.getInstance().getAutoUploadTargetFolderName());
				// A new folder makes anything queued for the old one stale, so the service is
				// stopped and its data cleared before the watcher rescans.
				stopAndClearAutoUploadIfInProgress();
				AutoUploadMediaWatcher.getInstance().refresh(this);
				mSettingChanged = true;
			}
			else if (requestCode == BASIC_DATE_REQUEST) {
				setBasicDate();
				AutoUploadMediaWatcher.getInstance().refresh(this);
				mSettingChanged = true;
			}
		}
	}

	private void stopAndClearAutoUploadIfInProgress() {
		AutoUploadService autoUploadService = DaumCloudApplication.getInstance().getAutoUploadService();
		if(autoUploadService != null) {
			autoUploadService.stopUpload();
			autoUploadService.cleanUpAllData();
		}
	}

	protected void close() {
		// Clears the new-icon flag on leaving this screen, but only while that feature is enabled.
		if (FeatureList.NEW_ICON_CONFIG_AUTO_UPLOAD.isAvailable() == true) {
			CloudPreference.getInstance().setShowNewIconConfigAutoUpload(false);
		}
		
		Debug2.d("mSettingChanged : " + mSettingChanged);
		
		AutoUploadService uploadService = DaumCloudApplication.getInstance().getAutoUploadService();
		// With no changed setting, or with no service, the screen simply finishes.
		if(mSettingChanged && uploadService != null)
		{
			// A start first allows the service to try starting. A false result with failure code 1
			// shows a long bottom balloon; other codes show nothing.
			if(requestToStartAutoUpload)
			{
				uploadService.setAllowedToTryStartUpload(true);
				boolean 			result 				= uploadService.tryStartUpload();
				int 				failedCode 			= uploadService.getUploadFailedCode();
				
				if(!result)
				{				
					if(failedCode == 1)
						BRMessage.sendBottomBallonMessage(SettingAutoUploadActivity.this, R.string.upload_fail_3g_noti, Toast.LENGTH_LONG);
				}
				
				
			}
			else if(requestToStopAutoUpload)
				uploadService.stopUpload();
			
			// Checked apart from the start/stop branch; the confirm listener clears the start and
			// stop flags whenever it sets this one.
			if(requestToStopAutoUploadForConfirmation)
			{
				uploadService.stopUpload();
				uploadService.showUploadPreparedBalloonMessage();
			}
		}
		
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
			// Back runs close so the queued requests are applied. Returning true keeps the default
			// back handling from finishing the activity a second time.
			case KeyEvent.KEYCODE_BACK:
				close();
				ret = true;
				break;
			default:
				ret = super.onKeyDown(keyCode, event);
				break;
		}
		
		return ret;
	}

	private void setConfirmBeforeUploadBar(boolean isChecked) {
		// The confirm row and its description are shown only while auto upload is on.
		findViewById(R.id.setting_auto_upload_confirm_before_upload).setVisibility(isChecked ? View.VISIBLE : View.GONE);
		findViewById(R.id.setting_auto_upload_confirm_before_upload_desc).setVisibility(isChecked ? View.VISIBLE : View.GONE);
		
		Debug2.d(String.format("needConfirm ? : %B", CloudPreference.getInstance().needConfirmBeforeUpload()));
		// Reads the preference rather than the argument, so after auto upload is turned off the
		// box shows the cleared value.
		mConfirmBeforeUpload.setChecked(CloudPreference.getInstance().needConfirmBeforeUpload());
	}
}
