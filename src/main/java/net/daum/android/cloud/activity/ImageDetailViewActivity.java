/*
 * Shows a swipeable full-screen gallery of image files, starting at the file passed in the intent,
 * with a title bar, a bottom bar of star, export, download and delete buttons, and rename, detail
 * and search menu items. The file list arrives through the application object's pass-argument
 * store and is handed back through it on close. mMetaInfo tracks the current file: gallery
 * selection, rename and detail results replace or change it and then call onDataChanged to refresh
 * the title and star. A single tap toggles the bars through a gesture detector fed from
 * dispatchTouchEvent. Star, delete and rename run as commands whose success callbacks change the
 * shared model.
 */
package net.daum.android.cloud.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.ArrayList;

import net.daum.android.cloud.R;
import net.daum.android.cloud.activity.base.BaseActivity;
import net.daum.android.cloud.application.DaumCloudApplication;
import net.daum.android.cloud.command.BaseCommand;
import net.daum.android.cloud.command.DeleteCommand;
import net.daum.android.cloud.command.RenameCommand;
import net.daum.android.cloud.command.StarCommand;
import net.daum.android.cloud.model.FileModel;
import net.daum.android.cloud.model.MetaModel;
import net.daum.android.cloud.preference.CloudPreference;
import net.daum.android.cloud.service.DownloadService;
import net.daum.android.cloud.util.DateUtils;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.FeatureList;
import net.daum.android.cloud.util.FileUtils;
import net.daum.android.cloud.util.ImageFileExportHelper;
import net.daum.android.cloud.util.LargeThumbnailLoader;
import net.daum.android.cloud.util.NetworkStatus;
import net.daum.android.cloud.util.StringUtils;
import net.daum.android.cloud.util.Utils;
import net.daum.android.cloud.widget.EditDialog;
import net.daum.android.cloud.widget.SimpleDialogBuilder;
import net.daum.android.cloud.widget.TitlebarView;
import net.daum.android.cloud.widget.photoviewer.PhotoGallery;
import net.daum.android.cloud.widget.photoviewer.PhotoView;
import net.daum.android.cloud.widget.popup.NewFeaturePopupExport;

public class ImageDetailViewActivity extends BaseActivity {

	/**
	 * Each menu id is also passed as the item's order, so the menu lists rename, detail and search
	 * in that sequence.
	 */
	private static final int MENUID_RENAME = 1;
	private static final int MENUID_FILE_DETAIL = 2;
	private static final int MENUID_SEARCH = 3;
	
	/**
	 * Request codes that let onActivityResult tell a detail-screen result from an export crop
	 * result.
	 */
	private static final int DETAIL_VIEW_REQUEST = 1;
	private static final int DETAIL_VIEW_IMAGE_CROP_REQUEST = 2;
	
	private TitlebarView mTitlebar;
	private PhotoGallery mGallery;
	private View mButtonWrap;
	private View mStarView;

	private ImageButton mStarButton;
	private ImageButton mExportButton;
	private ImageButton mDownloadButton;
	private ImageButton mDeleteButton;
	
	private ImageAdapter mListAdapter;
	private FileModel mMetaInfo;
	private ArrayList<FileModel> mMetaList;

	private EditDialog mRenameDialog;
	private DownloadService mService;
	
	private GestureDetector mGestureDetector;
	/**
	 * True while the title bar and bottom bar are visible; only showMenu and hideMenu change it,
	 * and the tap handler reads it to choose between them.
	 */
	boolean isMenuShow = true;
	private NewFeaturePopupExport mPopup;
	private ImageFileExportHelper imageFileExportHelper;
	
	/**
	 * PARAMS_META travels as an intent extra, while PARAMS_IMAGE_LIST and RETURN_LIST are keys
	 * into the application's pass-argument store rather than intent extras.
	 */
	public static final String PARAMS_IMAGE_LIST = "list";
	public static final String PARAMS_META = "meta";
	public static final String RETURN_LIST = "r_list";
	public static final String RETURN_DELETED_META = "r_meta";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Debug2.d("onCreate");
		
		// initParams must run before the title bar and gallery setup, because setTitle and the
		// start-position search read mMetaInfo and mMetaList.
		initLayout();
		initParams();
		initTitlebar();
		initGallery();
		initBottomBar();
		init();
		// Only fetches the application's DownloadService reference; onResume fetches it again.
		bindService();
		// Starts with the bars visible and sets the title and star icon from the initial file.
		showMenu();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		bindService();
		Debug2.d("onResume");
		// onPause hides the rename keyboard, so it is shown again here if the dialog is still
		// open.
		if (mRenameDialog != null && mRenameDialog.isShowing()) {
			mRenameDialog.showKeyboard();
		}
	}
	
	@Override
	public void onPause() {
		Debug2.d("onPause");
		if (mRenameDialog != null && mRenameDialog.isShowing()) {
			mRenameDialog.hideKeyboard();
		}	
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		Debug2.d("onDestroy");
		if (mRenameDialog != null) {
			mRenameDialog.close();
		}	
		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Debug2.d("onConfigurationChanged");
		
		// Redraws the current photo for the new size and hides the feature popup, which is
		// anchored to the export button's old position.
		View view = mGallery.getSelectedView();
		if (view != null) {
			view.invalidate();
		}
		
		if (mPopup != null && mPopup.isShowing()) {
			mPopup.hide();
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The export popup appears at most once: the preference flag is set before showing, so
		// later focus gains skip it.
		if (FeatureList.POPUP_EXPORT.isAvailable() && 
				hasFocus && !CloudPreference.getInstance().isShownExportNewFeaturePopup()) {
				CloudPreference.getInstance().setShownExportNewFeaturePopup(true);

				if (mPopup == null) {
					mPopup = new NewFeaturePopupExport(this);
				}
				mPopup.show(mExportButton);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, MENUID_RENAME, 1, R.string.menu_rename).setIcon(
				R.drawable.ico_namechange);
		menu.add(Menu.NONE, MENUID_FILE_DETAIL, 2, R.string.menu_file_defail)
				.setIcon(R.drawable.ico_info);
		menu.add(Menu.NONE, MENUID_SEARCH, 3, R.string.menu_search).setIcon(R.drawable.ico_search2);
	
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch(item.getItemId()){
		case MENUID_RENAME:
			openRenameDialog();
			break;

		case MENUID_FILE_DETAIL:
			showFileDetail();
			break;
		case MENUID_SEARCH:
			search();
			break;
		default:
			result = false;
			break;
		}
		
		return result;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only successful results are handled; the detail screen returns the updated model under
		// "r_meta", which is put back into the list at the same index before the title and star
		// are refreshed.
		if(resultCode == RESULT_OK) {
			if (requestCode == DETAIL_VIEW_REQUEST) {
				mMetaInfo = data.getParcelableExtra("r_meta");
				replace(mMetaInfo);
				onDataChanged();
			}
			else if (requestCode == DETAIL_VIEW_IMAGE_CROP_REQUEST) {
				// imageFileExportHelper is created only in openExportDialog, which also registers
				// this request code with it, so crop results arrive only after the export dialog
				// has been opened.
				imageFileExportHelper.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	/**
	 * Back 키 입력 시 목록을 돌려주며 종료
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean flag = true;
		switch(keyCode) {
		
		// Back goes through close(), so the caller always gets RESULT_OK and the current list
		// instead of the default cancel.
		case KeyEvent.KEYCODE_BACK:
			close();
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 레이아웃 세팅
	 */
	private void initLayout() {
		setContentView(R.layout.image_detail);

		mTitlebar = (TitlebarView) findViewById(R.id.image_detail_titlebar);
		mButtonWrap = findViewById(R.id.image_detail_button_wrap);
		mGallery = (PhotoGallery) findViewById(R.id.image_detail_gallery);
		mStarView = findViewById(R.id.image_detail_star);
	}
	
	private void initParams() {
		Intent intent = getIntent();
		if (intent != null) {
			mMetaInfo = intent.getParcelableExtra(PARAMS_META);
			// The list comes from the application object rather than the intent, which carries
			// only the starting file.
			mMetaList = (ArrayList<FileModel>) ((DaumCloudApplication) getApplicationContext()).popPassArgument(PARAMS_IMAGE_LIST);
		}
		
		// If either value is missing, the screen cancels with a toast and finishes.
		if (mMetaInfo == null || mMetaList == null) {
			Toast.makeText(this, "loading error..", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
		}
		
	}

	private void initTitlebar() {
		TitlebarView.TilebarItem titlebar = mTitlebar.getTitlebarItem();
		titlebar.setLeftAction(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				close();
			}
		});
		
		setTitle();
	}
	
	private void initBottomBar() {
		mStarButton = (ImageButton) mButtonWrap.findViewById(R.id.file_info_button_star);
		mStarButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each bottom button disables itself and re-enables after 200 ms, so rapid repeat
				// taps don't start the action twice.
				mStarButton.setEnabled(false);
				
				toggleStar();
				
				mStarButton.postDelayed(new Runnable() {
					@Override
					public void run() {
						mStarButton.setEnabled(true);
					}
				}, 200);
			}
		});

		mExportButton = (ImageButton) mButtonWrap.findViewById(R.id.file_info_button_exprot);
		mExportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mExportButton.setEnabled(false);
				
				openExportDialog();
				
				mExportButton.postDelayed(new Runnable() {
					@Override
					public void run() {
						mExportButton.setEnabled(true);
					}
				}, 200);
			}
		});

		mDownloadButton = (ImageButton) mButtonWrap.findViewById(R.id.file_info_button_download);
		mDownloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDownloadButton.setEnabled(false);
				
				// Download starts only when the service state check raises no blocking dialog.
				if (isDownloadAvailable()) prepareDownload();
				
				mDownloadButton.postDelayed(new Runnable() {
					@Override
					public void run() {
						mDownloadButton.setEnabled(true);
					}
				}, 200);
				
			}
		});

		mDeleteButton = (ImageButton) mButtonWrap.findViewById(R.id.file_info_button_delete);
		mDeleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDeleteButton.setEnabled(false);
				
				// Deletion runs only from the confirm button; the null listener leaves the other
				// button with no action.
				new SimpleDialogBuilder(ImageDetailViewActivity.this, R.string.dialog_msg_delete,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								delete();
							}
							
						}, null).show();
				
				mDeleteButton.postDelayed(new Runnable() {
					@Override
					public void run() {
						mDeleteButton.setEnabled(true);
					}
				}, 200);
			}
		});
	}

	private void initGallery() {
		mListAdapter = new ImageAdapter(this, mMetaList);
		mGallery.setAdapter(mListAdapter);
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Every gallery swipe changes the current file, which star, export, download,
				// delete and rename then act on.
				mMetaInfo = mMetaList.get(position);
				onDataChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		
		// Finds the start index by matching ids. For example, with ids a, b, c and a passed file
		// with id b, the gallery opens at index 1; with no match it opens at 0.
		int position = 0;
		
		if(mMetaList != null) {
			int len = mMetaList.size();
			for(int i=0; i< len; i++) {
				if(mMetaInfo.getId().equals(mMetaList.get(i).getId())) {
					position = i;
					break;
				}
			}
		}
		
		mGallery.setSelection(position);
	}
	
	private void init() {
		
		mGestureDetector = new GestureDetector(this ,new GestureDetector.SimpleOnGestureListener() {
			
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if(isMenuShow) {
					hideMenu();
				} else {
					showMenu();
				}
				return false;
			}
		},null);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch goes to the gesture detector first; when the detector reports the event as
        // consumed, the normal dispatch to child views is skipped.
        if (mGestureDetector.onTouchEvent(ev)) return true;
        return super.dispatchTouchEvent(ev);
    }
	
	private void setTitle(){
		mTitlebar.getTitlebarItem().setTitleText(mMetaInfo.getFullname());
	}
	
	private void bindService() {
		mService = ((DaumCloudApplication) getApplicationContext()).getDownloadService();
	}
	
	private void showMenu() {
		setTitle();
		setStarIcon();
		mTitlebar.setVisibility(View.VISIBLE);
		mButtonWrap.setVisibility(View.VISIBLE);
		isMenuShow = true;
	}
	
	private void hideMenu() {
		// The star overlay is hidden along with the bars; showMenu brings it back through
		// setStarIcon only for starred files.
		mStarView.setVisibility(View.GONE);
		mTitlebar.setVisibility(View.GONE);
		mButtonWrap.setVisibility(View.GONE);
		isMenuShow = false;
	}
	
	private void setStarIcon() {
		if(mMetaInfo.isStarred()) {
			mStarView.setVisibility(View.VISIBLE);
			mStarButton.setImageResource(R.drawable.tab_star_on);
		} else {
			mStarView.setVisibility(View.GONE);
			mStarButton.setImageResource(R.drawable.tab_star_off);
		}
	}
	
	private void showFileDetail(){
		Intent intent = new Intent(this, FileDetailInfoActivity.class);
		intent.putExtra(PARAMS_META, mMetaInfo);
		intent.putExtra(FileDetailInfoActivity.PARAMS_FOLDERID, mMetaInfo.getParentId());
		startActivityForResult(intent, DETAIL_VIEW_REQUEST);
	}
	
	protected boolean isDownloadAvailable() {
		boolean flag = false;
		// Only the two unavailable states block the download, each with its own dialog; any other
		// state allows it.
		switch (mService.getDownloadServiceState()) {
		case UNAVAILABLE_NO_EXTERNAL_STORAGE:
			new SimpleDialogBuilder(this, R.string.dialog_title_unavailable_sdcard).show();
			break;
		case UNAVAILABLE_3GNETWORK_RESTRICT:
			new SimpleDialogBuilder(this, R.string.dialog_title_3g_network_restrict, R.string.dialog_msg_3g_network_restrict).show();
			break;
		default:
			flag = true;
			break;
		}
		return flag;
	}
	
	private void prepareDownload() {
	    // A status of 3 gets the dialog_msg_network_none dialog; otherwise a status of 1 combined
	    // with the first-use flag asks for confirmation before downloading.
	    if (!(NetworkStatus.checkStatus() == 3)) {
			boolean firstUse = CloudPreference.getInstance().isFirst3GNetworkUse();
			if (firstUse && NetworkStatus.checkStatus() == 1) {
				SimpleDialogBuilder dialogBuilder = new SimpleDialogBuilder(this,
						R.string.dialog_title_3g_network_connect,
						R.string.dialog_msg_3gnetwork_use);
				dialogBuilder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The first-use flag is cleared only when the user confirms, so declining
						// brings the same prompt next time.
						CloudPreference.getInstance().setFirst3GNetworkUse(false);
						
						download();
					}
				});
				dialogBuilder.show();
			} else {
				download();
			}
	    } else {
	    	new SimpleDialogBuilder(this, R.string.dialog_msg_network_none)
	      		.show();
	    }
	}
	
	protected void download() {
		// The confirmation dialog appears only when the service accepts the file and queues it.
		if (mService.canDownload(mMetaInfo)) {
			mService.addDownloadItem(mMetaInfo);
			new SimpleDialogBuilder(this, R.string.dialog_title_download).show();
		}
	}
	
	protected void toggleStar() {
		final StarCommand command = new StarCommand(this);
		command.setCallback(new BaseCommand.CommandCallback<String>() {
			
			@Override
			public void onSuccess(String result) {
				// The local star flag flips only after the server call succeeds, so a failed
				// command leaves the icon unchanged.
				mMetaInfo.setStarflag(!mMetaInfo.isStarred());
				setStarIcon();
			}
		}).execute(new MetaModel[] { mMetaInfo });
	}
	
	protected void openExportDialog() {
		// A new helper is made on each open; the request code it receives is how onActivityResult
		// routes the crop result back to it.
		imageFileExportHelper = new ImageFileExportHelper(this);
		imageFileExportHelper.setCodeForExportAsBackground(
				DETAIL_VIEW_IMAGE_CROP_REQUEST);
		imageFileExportHelper.showDialog(mMetaInfo);
	}
	
	private void search() {
		Intent intent = new Intent(this, SearchPopupActivity.class);
		startActivity(intent);
	}
	
	private void close() {
		close(false);
	}

	/**
	 * The list is always returned, through the application store; the current model is added as
	 * RETURN_DELETED_META only after a delete, so the caller can tell which file went away.
	 */
	private void close(boolean isDeleted) {
		Intent intent = new Intent();
		
		((DaumCloudApplication) getApplicationContext()).putPassArgument(RETURN_LIST, mMetaList);
		
		if (isDeleted) {
			intent.putExtra(RETURN_DELETED_META, mMetaInfo);
		}
		
		setResult(RESULT_OK,intent);
		finish();
	}

	private void onDataChanged() {
		setTitle();
		setStarIcon();
	}
	
	/**
	 * Matches on both id and isDir and replaces at the same index, so the gallery order is kept.
	 * For example, replacing id b in a, b, c leaves the new model at index 1 and returns true; a
	 * null model or no match returns false.
	 */
	public boolean replace(FileModel meta) {
		if (meta != null) {
			int size = mMetaList.size();
			FileModel current;
			for (int i = 0; i < size; i++) {
				current = mMetaList.get(i);
				if (current.getId().equals(meta.getId())
						&& current.isDir() == meta.isDir()) {
					mMetaList.remove(i);
					mMetaList.add(i, meta);
					return true;
				}
			}
		} else {
			Debug2.d("ERROR replace() is NULL");
		}

		return false;
	}
	
	protected void delete() {

		MetaModel[] lists = { mMetaInfo };

		final DeleteCommand command = new DeleteCommand(this);
		command.setCallback(new BaseCommand.CommandCallback<String>() {

				@Override
				public void onSuccess(String result) {
					final DaumCloudApplication app = (DaumCloudApplication) getApplicationContext();
					// Marks the image list for refresh before returning the deleted model to the
					// caller.
					app.setNeedImageListRefresh(true);
					close(true);
				}
			}).execute(lists);
	}
	protected void openRenameDialog() {
		// The dialog is built once and reused, and its text is reset to the current file's full
		// name on every open.
		if (mRenameDialog == null) {
			mRenameDialog = new EditDialog(this);
			mRenameDialog.setTitle(R.string.dialog_title_rename_file);
			mRenameDialog.setPositiveButton(
					getResources().getString(R.string.dialog_rename_btn),
					new EditDialog.OnSuccessListener() {
						@Override
						public void onSuccess(String name) {
							rename(name);
						}
					});
		}
		mRenameDialog.setText(mMetaInfo.getFullname());
		mRenameDialog.show();
	}
	protected void rename(final String rename) {

		final RenameCommand command = new RenameCommand(this);
		command.setCallback(new BaseCommand.CommandCallback<String>() {

			@Override
			public void onSuccess(String result) {
				// The command's result string is split into name and extension, and the modified
				// time is set locally to now rather than read from the server.
				mMetaInfo.setName(StringUtils.getFilename(result));
				mMetaInfo.setExtension(StringUtils.getExtension(result));
				mMetaInfo.setModified(DateUtils.getCurrentDate());
				replace(mMetaInfo);
				onDataChanged();
			}
			
		}).execute(mMetaInfo, rename);
	}
	
	/**
	 * Wait in milliseconds (10 seconds) before checking whether the selected photo is still
	 * showing its default image.
	 */
	private static final int PHOTO_LOAD_TIME_LIMIT = 10000;
	
	class ImageAdapter extends BaseAdapter {

		ArrayList<FileModel> mList;
		
		LargeThumbnailLoader loader;

		public ImageAdapter(Context context, ArrayList<FileModel> list) {
			mList = list;
			loader = new LargeThumbnailLoader();
		}

		@Override
		public int getCount() {
			// A null list gives an empty gallery instead of failing.
			return (mList == null) ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Deadline of the most recent load check, shared by all pending checks so that an older
		 * check can tell it has been superseded.
		 */
		private long expectingFutureTime;

		@Override
		public View getView(int position, View convertView, ViewGroup container) {

			final FileModel item = (FileModel) getItem(position);
			
			// Images are loaded and checked only when a new PhotoView is created; a passed-in
			// convertView is returned as it is.
			if (convertView == null) {
				convertView = new PhotoView(ImageDetailViewActivity.this);
				convertView.setLayoutParams(new Gallery.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

				convertView.setBackgroundResource(R.drawable.bg_photo);

				PhotoView photoView = ((PhotoView) convertView);
				photoView.setDefaultImage();

				if (FileUtils.isImageFile(item.getFullname())) {
					
					String resolution = item.getResolution();
					
					if (!StringUtils.isNullStr(resolution)) {
						// The resolution is read as "WxH", so "800x600" gives width 800 and height
						// 600 for the loader; without a resolution the loader is called without a
						// size.
						String[] resolutionSplit = resolution.split("x");
						int width = Integer.parseInt(resolutionSplit[0]);
						int height = Integer.parseInt(resolutionSplit[1]);
						Debug2.d("("+position + ")  resolution String : " + resolution );
						loader.loadImageFromWeb(item, photoView, width, height);

					} else  {
						Debug2.d("("+position + ")  no resolution String ");
						loader.loadImageFromWeb(item, photoView);
				
					}
		
				}

				makeSureImageLoaded(item, photoView);
			}
			
			return convertView;
		}

		/**
		 * 제한 시간 후에도 선택된 사진이 기본 이미지이면 로딩 실패 토스트를 표시
		 */
		private void makeSureImageLoaded(final FileModel item, final PhotoView photoView) {
			final long lastRequestTime = System.currentTimeMillis();
			expectingFutureTime = lastRequestTime + PHOTO_LOAD_TIME_LIMIT;
			
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// A check stays silent if a newer request moved the deadline. For example, a
					// request at 0 ms sets 10000; another at 3000 ms sets 13000; the first check
					// finds 0 + 10000 ≠ 13000 and does nothing.
					final boolean anotherRequestCameIn = ((lastRequestTime + PHOTO_LOAD_TIME_LIMIT) != expectingFutureTime)
							? true : false;
					
					if (!anotherRequestCameIn) {
						// Looks at whatever photo is selected when the timer fires, which may not
						// be the view loaded by this request.
						final PhotoView selectedView = (PhotoView) mGallery.getSelectedView();
						final boolean imageLoadFailed = selectedView.isDefaultImageSet();
						
						final String className = ImageDetailViewActivity.this.getClass().getSimpleName();
						final String topAppClassName = Utils.getTopActivityClassName(DaumCloudApplication.getInstance());
						
						// The failure toast appears only if this activity's class is still the top
						// activity and the selected photo still shows its default image.
						final boolean isSameActivity = className.equals(topAppClassName);
						
						if (imageLoadFailed && isSameActivity) {
							Toast.makeText(ImageDetailViewActivity.this, R.string.toast_failed_loading_image, Toast.LENGTH_LONG).show();
						}
					}
					
				}
			}, PHOTO_LOAD_TIME_LIMIT);
		}		
	}
}
