/*
 * Shows the files kept in a fixed local folder together with the download service's current
 * downloads in one list, with download rows first and file rows after them through a MergeAdapter.
 * The download service comes from the application object and must be present. Without it the
 * activity finishes and no layout or adapters are built. Each resume re-registers the service
 * callback and reloads the folder asynchronously through FileBoxListCommand, which replaces
 * mFolderInfo. That model is the shared state behind the file rows, the titlebar count and size,
 * and the image and audio lists. Delete mode, toggled from the menu, the select bar or back key,
 * collects checked rows and deletes them in the background.
 */
package net.daum.android.cloud.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import net.daum.android.cloud.R;
import net.daum.android.cloud.activity.base.BaseTabContentsActivity;
import net.daum.android.cloud.activity.list.mode.ListMode;
import net.daum.android.cloud.adapter.FileBoxDownloadListAdapter;
import net.daum.android.cloud.adapter.FileBoxListAdapter;
import net.daum.android.cloud.adapter.MergeAdapter;
import net.daum.android.cloud.application.DaumCloudApplication;
import net.daum.android.cloud.command.BaseCommand;
import net.daum.android.cloud.command.FileBoxDeleteCommand;
import net.daum.android.cloud.command.FileBoxListCommand;
import net.daum.android.cloud.model.FileBoxDirectoryModel;
import net.daum.android.cloud.model.FileBoxItemModel;
import net.daum.android.cloud.preference.CloudPreference;
import net.daum.android.cloud.service.DownloadService;
import net.daum.android.cloud.util.BRMessage;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.FileUtils;
import net.daum.android.cloud.util.StringUtils;
import net.daum.android.cloud.util.ThumbnailLoader;
import net.daum.android.cloud.widget.ExternalAppSelectDialog;
import net.daum.android.cloud.widget.MultySelectView;
import net.daum.android.cloud.widget.SimpleDialogBuilder;
import net.daum.android.cloud.widget.TitlebarView;

public class FileBoxListActivity extends BaseTabContentsActivity {
	/**
	 * Request codes handled in onActivityResult; REQUEST_MUSIC_PLAYER is the one used by
	 * intentToMusicPlayerAcitivity.
	 */
	private static final int REQUEST_UPLOAD = 1;
	private static final int REQUEST_MUSIC_PLAYER = 2;

	/**
	 * Each menu item belongs to one group so onPrepareOptionsMenu can show one set at a time,
	 * depending on mListMode.
	 */
	private static final int MENU_GROUP_NORMAL = 1;
	private static final int MENU_GROUP_EDIT = 2;
	
	/**
	 * Item ids matched in onOptionsItemSelected.
	 */
	private static final int MENUID_DELETE = 1;
	private static final int MENUID_REFRESH = 2;
	private static final int MENUID_CANCEL = 3;
	
	private TitlebarView mTitlebar;
	private View mUseGuideView;
	// 화면 구성
	private ListView mListView;
	/**
	 * Bottom bar shown only in DELETE mode; its action deletes the checked rows and its left
	 * action returns to NORMAL.
	 */
	private MultySelectView<FileBoxItemModel> mSelectView;
	
	// adapter
	private FileBoxListAdapter mListAdapter;
	private FileBoxDownloadListAdapter mDownloadAdapter;
	/**
	 * Combines mDownloadAdapter and mListAdapter, so positions from the ListView index the merged
	 * list, not either adapter alone.
	 */
	private MergeAdapter mMainAdapter;
	/**
	 * Replaced by each successful folder load; mListAdapter must be handed its file list again
	 * after every replacement.
	 */
	private FileBoxDirectoryModel mFolderInfo;
	// 다운로드 서비스
	private DownloadService mService;
	// list mode
	private ListMode mListMode = ListMode.NORMAL;
	
	// Activity Life cycle
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	public void onDestroy() {
		// Detaches this activity's callback from the service before the activity is destroyed.
		if (mService != null) mService.setCallback(null);
		super.onDestroy();
	}

	private void init() {
		// When bindService finds no service it has already called finish, so returning here leaves
		// views and adapters unset. onResume makes the same check before touching them.
		bindService();
		if (mService == null) return;
		// Must come first, since every later step uses the views found here. initList must precede
		// updateTotalSize, which reads mFolderInfo.
		initLayout();
		initTitlebar();
		initList();
		initSelectView();
		initUseGuide();
		// 총 개수 갱신
		updateTotalSize();
	}

	private void initLayout() {
		setContentView(R.layout.filebox_list);
		mTitlebar = (TitlebarView) findViewById(R.id.filebox_list_titlebar);
		mListView = (ListView) findViewById(R.id.filebox_list);
		mSelectView = (MultySelectView<FileBoxItemModel>) findViewById(R.id.filebox_list_select_view);
		mUseGuideView = (View)findViewById(R.id.filebox_use_guide);
		// Kept hidden until showListViewIfHasFiles decides between the guide and the list.
		mUseGuideView.setVisibility(View.INVISIBLE);
	}

	private void initTitlebar() {
		TitlebarView.TilebarItem titlebar = mTitlebar.getTitlebarItem();
		// Placeholder count shown until updateTotalSize writes the real count and size.
		titlebar.getInfobarView().setValue("0");
	}

	private void initList() {
		// 다운로드 리스트
		mDownloadAdapter = new FileBoxDownloadListAdapter(this, mService.getDownloadList());
		// 전체 파일 목록
		mFolderInfo = new FileBoxDirectoryModel();
		// Starts from an empty directory model until the first FileBoxListCommand result arrives.
		mListAdapter = new FileBoxListAdapter(this, mFolderInfo.getFiles());
		mListAdapter.setMode(ListMode.NORMAL);
		// main adapter
		mMainAdapter = new MergeAdapter();
		// Added first, so download rows sit above file rows.
		mMainAdapter.addAdapter(mDownloadAdapter);
		mMainAdapter.addAdapter(mListAdapter);

        // Runs on every notifyDataSetChanged of the merged adapter, keeping the titlebar totals
        // and the empty message in step with the data.
        mMainAdapter.registerDataSetObserver(new DataSetObserver(){
            @Override
            public void onChanged() {
            	updateTotalSize();
            	setEmptyView(R.string.empty_filebox);
            }
        });
        mMainAdapter.setThumbnailLoader(new ThumbnailLoader());
		// Multiple choice lets delete() read every checked position at once.
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mListView.setAdapter(mMainAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View view, int position,
					long id) {
				Object item = mMainAdapter.getItem(position);
				ListAdapter adapter = mMainAdapter.getAdapter(position);
				// Taps on download rows are ignored; only file rows open.
				if (!(item instanceof FileBoxItemModel) || !(adapter instanceof FileBoxListAdapter)) return;
				open((FileBoxItemModel)item);
			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> av,
					View view, int position, long id) {
				Object item = mMainAdapter.getItem(position);
				ListAdapter adapter = mMainAdapter.getAdapter(position);
				// Returning false for download rows leaves the long press unhandled.
				if (!(item instanceof FileBoxItemModel) || !(adapter instanceof FileBoxListAdapter)) return false;
				shareWithExtApp((FileBoxItemModel)item);
				return true;
			}
		});
		// 화면 스크롤이 끝난 후 이미지를 불러온다. 
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// Thumbnails load only once scrolling stops. Child i maps to merged position
				// firstIdx + i; with first visible 10 and 5 children, positions 10 to 14 load.
				case SCROLL_STATE_IDLE:
					int firstIdx = view.getFirstVisiblePosition();
					int len = view.getChildCount();
					for (int i = 0; i < len; i++) {
						mMainAdapter.loadImage(firstIdx + i, view.getChildAt(i));
					}
					// Tells the file adapter whether the list is still, so it can hold off image
					// work while moving.
					mListAdapter.setIdle(true);
					break;
				default:
					mListAdapter.setIdle(false);
					break;
				}
			}
		});
	}
	
	private void initUseGuide() {
		((TextView)mUseGuideView.findViewById(R.id.filebox_use_guide_box1)).setText(
				Html.fromHtml(getResources().getString(R.string.filebox_use_box1)));
		((TextView)mUseGuideView.findViewById(R.id.filebox_use_guide_box2)).setText(
				Html.fromHtml(getResources().getString(R.string.filebox_use_box2)));
		((TextView)mUseGuideView.findViewById(R.id.filebox_use_guide_info)).setText(
				Html.fromHtml(getResources().getString(R.string.filebox_use_guide)));
	}
	
	private void bindService() {
		// The application holds the download service and may return null.
		mService = ((DaumCloudApplication)getApplicationContext()).getDownloadService();
		if (mService == null) {
			finish();
			return;
		}
		// Runs on both create and resume, so the callback is re-registered each time the activity
		// comes back.
		mService.setCallback(mCallback);
	}

	private void initSelectView() {
		mSelectView.setOnSelectListener(new MultySelectView.OnSelectListener()  {@Override

			public void onAction(MultySelectView<?> view) {
				// With nothing checked a prompt is shown instead of starting a delete.
				if (mListView.getCheckItemIds().length == 0) {
					// 선택된 아이템이 없음.
					new SimpleDialogBuilder(view.getContext(), R.string.dialog_msg_select_delete_file).show();
				} else {
					delete();
				}
			}

			@Override
			public void onLeftAction(MultySelectView<?> view) {
				setListMode(ListMode.NORMAL);
			}
			
		});
		// Adds a select-all control to the bar.
		mSelectView.enableSelectAllFunction();
	}

	@Override
	public void onResume() {
		super.onResume();
		bindService();
		if (mService == null) return;
		// Redraws file rows so download state shown by the adapter is current before the fresh
		// list arrives.
		mListAdapter.notifyDataSetChanged();
		// new 아이콘
		BRMessage.showNewIcon(this, "fileboxtab", false);
		// 파일 목록 가져오기
		((DaumCloudApplication)getApplicationContext()).updateAccountInfo(this);
		// Reloads the folder on every resume, so files added elsewhere appear.
		getFileList();
	}
	
	@Override
	protected void onStop() {
		if (mDownloadAdapter != null) mDownloadAdapter.cancel();
		super.onStop();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// 리스트 모드에 따라 처리한다.
		if (mListMode == ListMode.NORMAL) {
			menu.setGroupVisible(MENU_GROUP_NORMAL, true);
			menu.setGroupVisible(MENU_GROUP_EDIT, false);
		} else {
			menu.setGroupVisible(MENU_GROUP_NORMAL, false);
			menu.setGroupVisible(MENU_GROUP_EDIT, true);
		}
		// Item 0 is delete, the first item added in onCreateOptionsMenu. The count covers download
		// rows too, so delete stays enabled while only downloads are listed.
		if (mMainAdapter.getCount() == 0) { // 파일이 없으면 삭제 메뉴 disabled
			menu.getItem(0).setEnabled(false);
		} else {
			menu.getItem(0).setEnabled(true);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(MENU_GROUP_NORMAL, MENUID_DELETE, 1, R.string.menu_delete).setIcon(R.drawable.ico_del);
		menu.add(MENU_GROUP_NORMAL, MENUID_REFRESH, 2, R.string.menu_refresh).setIcon(R.drawable.ico_re);
		menu.add(MENU_GROUP_EDIT, MENUID_CANCEL, 3, R.string.menu_cancel);

		// Menus start in NORMAL mode, so the cancel item is hidden.
		menu.setGroupVisible(MENU_GROUP_EDIT, false);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Unknown ids return false so the framework can handle them.
		boolean result = true;
		switch (item.getItemId()) {
		case MENUID_DELETE:
			setListMode(ListMode.DELETE);
			break;
		case MENUID_REFRESH:
			refresh();
			break;
		case MENUID_CANCEL:
			setListMode(ListMode.NORMAL);
			break;
		default:
			result = false;
			break;
		}
		return result;
	}
	
	// 파일 목록 요청
	private void getFileList() {
		// The folder path is fixed; refresh passes the same path.
		getFileList("/sdcard/DaumCloud/");
	}
	
	private void getFileList(String folderpath) {
		isExternalStorageAvailable();
		// The command runs asynchronously with the folder path as its argument; results reach
		// onSuccess later.
		new FileBoxListCommand(this).setCallback(new FileBoxListCommand.Callback(){
			@Override
			public void onSuccess(FileBoxDirectoryModel result) {
				// Replaces the model wholesale and points the adapter at the new file list before
				// notifying.
				mFolderInfo = result;
				mListAdapter.setData(mFolderInfo.getFiles());
				mListAdapter.notifyDataSetChanged();
				// 첫사용자 가이드
				showListViewIfHasFiles();
			}
			@Override
			public boolean isDownloading(String filename) {
				if (mService != null) {
					String downloadFilename = mService.getCurrentDownloadFileName();
					return (filename.equals(downloadFilename) &&
							mService.getStatus() == AsyncTask.Status.RUNNING);
				}
				return false;
			}
			
		}).execute(folderpath);
	}
	
	/**
	 * 신규 유저의 경우 파일이 없으면 첫사용자 가이드를 보여준다.
	 */
	protected void showListViewIfHasFiles() {
		// The guide appears only while the first-use flag is set and the merged list, downloads
		// included, is empty.
		if (CloudPreference.getInstance().isFirstFileboxUse() &&
				mMainAdapter.getCount() == 0) {
			Debug2.d("mUseGuideView.setVisibility(View.VISIBLE);");
			mUseGuideView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			Debug2.d("mUseGuideView.setVisibility(View.VISIBLE);");
			mUseGuideView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 첫사용자가 아닌경우 빈 목록을 표시한다.
	 * @param resid 메시지 resid
	 */
	protected void setEmptyView(int resid) {
		// For first-time users the empty message is left alone, since the guide covers that case.
		if (!CloudPreference.getInstance().isFirstFileboxUse()) {
			// The empty view is looked up and attached once, then reused on later calls.
			View view = mListView.getEmptyView();
			if (view == null) {
				view = findViewById(R.id.empty_view_text);
				mListView.setEmptyView(view);
			}
			TextView tv = (TextView)view;
			tv.setText(resid);
			tv.setTextColor(Color.BLACK);
			// Visibility is set by hand from the merged count, so the message shows only when
			// there are neither downloads nor files.
			if (mMainAdapter.getCount() == 0) {
				tv.setVisibility(View.VISIBLE);
			} else {
				tv.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * The download list reloads at once, but the file list reloads asynchronously. The notify at
	 * the end therefore shows the new downloads, and file rows change later in onSuccess.
	 */
	private void refresh() {
		// new 아이콘 끔
		BRMessage.showNewIcon(this, "fileboxtab", false);
		// 다운로드 목록 새로 고침
		mDownloadAdapter.setData(mService.getDownloadList());
		// 파일 목록 새로 읽어옴 
		getFileList("/sdcard/DaumCloud/");
		mMainAdapter.notifyDataSetChanged();
	}
	/**
	 * Images go to the in-app detail view; every other type goes to an external app chooser.
	 */
	private void open(FileBoxItemModel file) {
		// 이미지 파일이면 ?
		if (FileUtils.isImageFile(file.getName())) {
			openImageFileView(file);
		} else {
			// 이미지 파일은 아닌 경우
			openEtcFileView(file);
		}
	}
	
	private void openImageFileView(FileBoxItemModel file) {
		// Gathers every image in the current model so the detail view can page through them,
		// starting from the chosen file.
		ArrayList<FileBoxItemModel> imagelist = new ArrayList<FileBoxItemModel>();
		for (int i=0,len=mFolderInfo.getFiles().size(); i < len; i++) {
			FileBoxItemModel newFile = mFolderInfo.getFiles().get(i);
			if (FileUtils.isImageFile(newFile.getName())) {
				imagelist.add(newFile);
			}
		}
		Intent intent = new Intent(this, FileBoxImageDetailViewActivity.class);
		intent.putExtra("meta", file);
		intent.putExtra("list", imagelist);
		startActivity(intent);
	}
	
	private void openEtcFileView(FileBoxItemModel file) {
		// external app.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The MIME type comes from the file name's extension so the chooser can offer matching
		// viewers.
		intent.setDataAndType(Uri.fromFile(new File(file.getPath())), FileUtils.getMimeTypeFromExtension(file.getName()));
		Debug2.d("MIME Type=" + FileUtils.getMimeTypeFromExtension(file.getName()));
		new ExternalAppSelectDialog(this,
					intent, R.string.dialog_title_select_viewer).show();
	}
	
	// 음악 플레이어 액티비티로 연결함
	private void intentToMusicPlayerAcitivity(FileBoxItemModel file) {
		// 파라미터로 file을 넘기고, 음악 file list와 index를 추출하여 넘기자.
		Intent intent = new Intent(this, MusicPlayerActivity.class);
		// Collects playable audio files and the chosen file's index within them, matched by name.
		// For a.mp3, b.jpg, c.mp3 with c.mp3 chosen, the list is [a, c] and the index is 1. The
		// list travels through the application object, and only the index is an intent extra.
		ArrayList<FileBoxItemModel> lists = new ArrayList<FileBoxItemModel>();
		int cnt = 0; // 넘겨진 파일의 위치
		for (int i=0, len=mFolderInfo.getFiles().size(); i < len; i++) {
			FileBoxItemModel item = mFolderInfo.getFiles().get(i);
			if (FileUtils.isPlayableAudioFile(item.getName())) {
				lists.add(item);
				Debug2.d("MP List : " + item.getName());
				// index를 찾는다.
				if (item.getName().equals(file.getName())) {
					cnt = lists.size() - 1;
				}
			}
		}
		((DaumCloudApplication)getApplicationContext()).putPassArgument("p_list", lists);
		intent.putExtra("p_index", cnt);
		// Started for a result; onActivityResult takes REQUEST_MUSIC_PLAYER without further
		// action.
		startActivityForResult(intent, REQUEST_MUSIC_PLAYER);
	}
	
	protected void shareWithExtApp(FileBoxItemModel item) {
	    // Sends the file as an ACTION_SEND stream, typed by its extension, through a chooser.
	    Uri uri = Uri.fromFile(new File(item.getPath()));	    
	    Intent intent = new Intent(Intent.ACTION_SEND);
	    intent.putExtra(Intent.EXTRA_STREAM, uri);
	    intent.setType(FileUtils.getMimeTypeFromExtension(item.getName()));
	    Debug2.d("MIME Type=" + FileUtils.getMimeTypeFromExtension(item.getName()));
	    new ExternalAppSelectDialog(this,
	    		intent, R.string.dialog_title_select_send_to).show();
	}
	// File Delete
	/**
     * 파일 전체 리스트가 필요함.
     * Delete 모드시에만 활성화 되어야 함. 
     */
    private void delete() {
    	// 사용자가 선택한 삭제할 파일을 선정한다. 선택된 것을 list에 담는다.
    	final ArrayList<FileBoxItemModel> list = new ArrayList<FileBoxItemModel>();
    	// Keys are merged-list positions, so items come from mMainAdapter. Entries whose value is
    	// false (unchecked) and non-file items are skipped.
    	SparseBooleanArray checkedIds = mListView.getCheckedItemPositions();
        if (checkedIds != null) {
            final int size = checkedIds.size();
            for (int i=0; i < size; i++) {
            	if (checkedIds.valueAt(i)) {
            		int position = checkedIds.keyAt(i);
            		Object item = mMainAdapter.getItem(position);
            		if (item instanceof FileBoxItemModel) {
            			list.add((FileBoxItemModel)item);
            		}
            	}
            }
        }
    	
    	// 백그라운드에서 파일 삭제를 진행한다.
    	new FileBoxDeleteCommand(this).setCallback(new BaseCommand.CommandCallback<ArrayList<FileBoxItemModel>>(){
			// Runs after the background delete; deletedList holds only files that were actually
			// removed.
			@Override
			public void onSuccess(ArrayList<FileBoxItemModel> deletedList) {
				// 삭제 요청된 리스트와 삭제된 리스트의 개수로 삭제되지 않은 개수를 구한다.
				int notDeletedCnt = list.size() - deletedList.size();
				// For example, with 5 requested and 3 deleted, notDeletedCnt is 2 and a failure
				// message is sent. Only the 3 deleted files leave the model.
				mFolderInfo.removeAllFiles(deletedList);
				if (notDeletedCnt > 0) {
					// 성공하지 못한 파일이 있으면 BR 메시지를 보여준다.
					BRMessage.sendMessage(getApplicationContext(), new StringBuilder(String.valueOf(notDeletedCnt))
							.append("개의 파일이 삭제실패하였습니다.").toString());
				} else {
				    BRMessage.sendMessage(FileBoxListActivity.this, R.string.br_delete_file_complete);
				}
				// Hands the updated list back to the adapter, then leaves delete mode, which also
				// clears checks.
				mListAdapter.setData(mFolderInfo.getFiles());
				mMainAdapter.notifyDataSetChanged();
				setListMode(ListMode.NORMAL);
			}
			
    	}).execute(list);
    }
    
    public void setListMode(ListMode mode) {
    	// Switching to the current mode does nothing, so repeated cancels are harmless.
    	if (mListMode != mode) {
    		switch (mode) {
	    	case DELETE:
				// DELETE hides the main tabs and shows the select bar; NORMAL and any other mode
				// reverse this.
				DaumCloudMainTabActivity.hideTab();
	    		mSelectView.show();
	    		break;
	    	case NORMAL:
	    	default:
	    		DaumCloudMainTabActivity.showTab();
	    		mSelectView.hide();
	    		break;
	    	}
    		// Checks are cleared on every switch so selections never carry between modes.
    		mListView.clearChoices();
	    	mListMode = mode;
	    	// The file adapter gets the new mode so its rows can change for selection.
	    	mListAdapter.setMode(mode);
	    	mMainAdapter.notifyDataSetChanged();
	    	BRMessage.hideBottomBalloonMessage(this);
    	}
    }
    
    protected void updateTotalSize() {
		// The count and size come from the model alone, so download rows are not counted. The size
		// is shortened by StringUtils for display.
		int filecnt = mFolderInfo.getFiles().size();
		long totalsize = mFolderInfo.getTotalSize();
		String total = StringUtils.getAbbrFilesize(totalsize);
        mTitlebar.getTitlebarItem(0).getInfobarView().setValue(new StringBuilder(String.valueOf(filecnt)).toString(), total);
	}
	
	/* 다운로드 서비스 콜백 인터페이스 */
	private DownloadService.DownloadServiceCallback mCallback = new DownloadService.DownloadServiceCallback(){
		@Override
		public void onProgress(int progress) {
			// Forwards download progress to the download rows.
			mDownloadAdapter.setImageDownloadProgress(progress);
		}

		@Override
		public void updateDownloadList() {
			// Reloads the service's download list and redraws the merged list, which also fires
			// the totals observer.
			mDownloadAdapter.setData(mService.getDownloadList());
			mMainAdapter.notifyDataSetChanged();
		}

		@Override
		public void onDownloadSuccess(String filename) {
			// Adds the finished file to the model and updates totals; the file rows update on the
			// next notify.
			mFolderInfo.addFile(new FileBoxItemModel(filename));
			// 총 개수 갱신
			updateTotalSize();
		}

		@Override
		public void onDownloadCancelled() {
		}

		@Override
		public void onDownloadFailed() {
		}
	};
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are handled. The upload count defaults to 0, and a message is
        // sent only when at least one file was uploaded.
        if (resultCode == RESULT_OK) {
            switch(requestCode) {
            case REQUEST_UPLOAD:
                int cnt = data.getIntExtra("uploadcount", 0);
                if (cnt > 0) {
                	BRMessage.sendMessage(getApplicationContext(), 
            				new StringBuilder(String.valueOf(cnt)).append("개의 파일이 업데이트 되었습니다").toString());
                }
                break;
            case REQUEST_MUSIC_PLAYER:
                break;
            }
        }
    }
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean action = false;
        switch (keyCode) {
        // Back is always consumed here and passed to goBack.
        case KeyEvent.KEYCODE_BACK:
            goBack();
            action = true;
            break;
        default:
            action = super.onKeyDown(keyCode, event);
        }

        return action;
    }

    protected void goBack() {
    	// In delete mode back only returns to NORMAL. Otherwise a dialog asks before exiting; OK
    	// calls the application's onClose and then finishes, and cancel does nothing.
    	if (mSelectView.isShown()) setListMode(ListMode.NORMAL);
    	else {
    	new AlertDialog.Builder(FileBoxListActivity.this)
		.setMessage(R.string.dialog_msg_daum_cloud_exit_confirm)
		.setPositiveButton(R.string.alert_dialog_ok,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					((DaumCloudApplication)getApplicationContext()).onClose();
					finish();
				}
			})
		.setNegativeButton(R.string.alert_dialog_cancel,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

    	}}).show();}
    }

	/**
	 * Reports whether external storage is mounted and usable.
	 */
	private boolean isExternalStorageAvailable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}
	
}
