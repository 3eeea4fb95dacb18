/*
 * Shows a media browser for picking items to upload and returns the picks merged with an earlier
 * selection. Both the earlier selection and the items to show arrive through DaumCloudApplication
 * pass-arguments rather than intent extras. The result goes back the same way under
 * RETURN_SELECTED_DATA. A selection event from MediaBrowserView prepends the picked items to the
 * earlier list and finishes with RESULT_OK. The back key and the left title action finish with
 * RESULT_CANCELED.
 */
package net.daum.android.cloud.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

import net.daum.android.cloud.R;
import net.daum.android.cloud.activity.base.BaseActivity;
import net.daum.android.cloud.application.DaumCloudApplication;
import net.daum.android.cloud.model.FolderModel;
import net.daum.android.cloud.model.content.MediaModel;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.widget.MediaBrowserView;
import net.daum.android.cloud.widget.TitlebarView;

public class MediaBrowserActivity extends BaseActivity {
	public static final String PARAMS_SELECTED_DATA = "data";
	/**
	 * Key under which complete stores the merged list in the application; the caller pops it from
	 * there, not from the result intent.
	 */
	public static final String RETURN_SELECTED_DATA = "media_selecte_list";
	public static final String PARAMS_TITLE_NAME = "bucket_name";
	public static final String PARAMS_MEDIA_TYPE = "mediatype";
	public static final String PARAMS_MEDIA_DATA = "mediamodel";

	/**
	 * Request code checked in onActivityResult for a changed upload folder.
	 */
	public static final int UPLOAD_FOLDER_CHANGE_REQUEST = 4;


	private TitlebarView mTitlebarView;
	private MediaBrowserView mMediaBrowserView;

	private int mMediaType;
	/**
	 * mList holds the earlier selection plus new picks; mMediaList holds the items the browser
	 * displays.
	 */
	private ArrayList<MediaModel> mList;
	private ArrayList<MediaModel> mMediaList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout();
		initParams();
		init();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			cancel();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void initLayout() {
		setContentView(R.layout.upload_file_selector);
		mTitlebarView = (TitlebarView) findViewById(R.id.upload_file_selector_titlebar);
		mMediaBrowserView = (MediaBrowserView) findViewById(R.id.upload_media_seletor);
	}

	private void initParams() {
		Intent intent = getIntent();
		if (intent != null) {
			// Without a type extra the screen uses type 1.
			mMediaType = intent.getIntExtra(PARAMS_MEDIA_TYPE, 1);
			ArrayList<MediaModel> selected = ((DaumCloudApplication) getApplicationContext()).popPassArgument(PARAMS_SELECTED_DATA);
			// The popped list is copied, so adding picks later does not change the list that was
			// passed in.
			mList = selected != null ? new ArrayList<MediaModel>(selected) : new ArrayList<MediaModel>();
			mMediaList = ((DaumCloudApplication) getApplicationContext()).popPassArgument(PARAMS_MEDIA_DATA);		
		}
	}

	private void init() {
		initTitle();
		initMediaBrowser();
		// The empty-list dialog is shown after the browser is set up; pressing OK finishes the
		// screen.
		closeIfNoItem();
	}

	private void closeIfNoItem() {
		if (mMediaList.size() == 0) {
			new AlertDialog.Builder(this).setMessage(R.string.dialog_upload_browser_file_not_found).setPositiveButton(R.string.alert_dialog_ok, new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).show();
		}
	}

	private void initTitle() {
		String title = "";
		// media types: 1 image, 2 video, 4 audio
		switch (mMediaType) {
		// Image and video titles come from the bucket name extra, and audio uses a fixed string.
		// Any other type leaves the title empty.
		case 1:
		case 2:
			title = getIntent().getStringExtra(PARAMS_TITLE_NAME);
			break;
		case 4:
			title = getResources().getString(R.string.title_bar_upload_media_type_audio);
			break;
		}

		final TitlebarView.TilebarItem item = mTitlebarView.getTitlebarItem();
		item.setTitleText(title);
		item.setLeftAction(new View.OnClickListener() {
			public void onClick(View v) {
				cancel();
			}
		});

		item.setRightAction(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Button rightButton = (Button) item.getRightActionView();
				String msgSelectAll = getResources().getString(R.string.title_bar_select_all);
				String msgDeselectAll = getResources().getString(R.string.title_bar_deselect_all);

				// The toggle compares the button's label. For example, while it reads the
				// select-all text, a tap selects everything and relabels the button to deselect.
				if ( msgSelectAll.equals(rightButton.getText())) {
					selectAll();
					rightButton.setText(msgDeselectAll);
				} else {
					deselectAll();
					rightButton.setText(msgSelectAll);
				}
			}
		});
	}

	private void selectAll() {
		mMediaBrowserView.selectAll();
	}

	private void deselectAll() {
		mMediaBrowserView.deselectAll();
	}

	private void initMediaBrowser() {
		mMediaBrowserView.setOnSelectedListener(new MediaBrowserView.OnSelectedListener() {
			@Override
			public void onSelected(ArrayList<MediaModel> items) {
				// New picks go in front of the earlier selection.
				mList.addAll(0, items);
				complete();
			}

			@Override
			public boolean isSelected(MediaModel item) {
				// Linear scan matching by getPath, so two models with the same path count as one
				// selected item.
				if (mList != null) {
					int size = mList.size();
					for (int i = 0; i < size; i++) {
						if (mList.get(i).getPath().equals(item.getPath())) {
							return true;
						}
					}
					return false;
				}
				return false;
			}
		});

		mMediaBrowserView.show(mMediaType, mMediaList);
	}

	private void complete() {
		Debug2.d("MediaBrowserActivity : mList Size is : %d", mList.size());
		((DaumCloudApplication) getApplicationContext()).putPassArgument(RETURN_SELECTED_DATA, mList);
		setResult(RESULT_OK);
		finish();
	}

	private void cancel() {
		setResult(RESULT_CANCELED);
		finish();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful folder change is handled. The "r_destFolder" parcelable becomes the
		// application's default upload folder and is pushed to the browser view.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case UPLOAD_FOLDER_CHANGE_REQUEST:
					if (data != null) {
						FolderModel uploadFolder = data.getParcelableExtra("r_destFolder");
						if (uploadFolder != null) {
							DaumCloudApplication.getInstance().setDefaultUserUploadFolder(uploadFolder);
							if (mMediaBrowserView != null) {
								mMediaBrowserView.setCurrentUploadFolder(uploadFolder);
							}
						} else {
							Debug2.d("this is not good!!!");
						}
					}
					break;
			}
		}
	}
}
