/*
 * Shows one cloud folder at a time as a paged list, lets the user move into subfolders and back,
 * open files in viewer activities, and run delete, download, move, upload and new-folder actions.
 * mDirectory is the shared model of the current folder: getList and getMoreList fill it from
 * CloudListCommand results, onActivityResult patches it with results from child activities, and
 * its file list is then handed to mListAdapter and the adapter is notified. Moving into a folder
 * pushes a snapshot of the previous DirectoryInfo onto mDirCache and, for non-root results, the
 * folder name onto currentFolderStack; goBack pops one entry from each. setListMode switches
 * between the plain list and one of three multi-select views, whose shared listener and the
 * options menu start the actions that read the checked items. setLayout must run before init
 * because init wires listeners onto the views it binds, and CloudListEvent is received only
 * between onResume and onPause.
 */
package net.daum.android.cloud.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Stack;

import net.daum.android.cloud.R;
import net.daum.android.cloud.activity.base.BaseTabContentsActivity;
import net.daum.android.cloud.activity.list.mode.ListMode;
import net.daum.android.cloud.activity.setting.SettingAutoUploadActivity;
import net.daum.android.cloud.adapter.CloudListAdapter;
import net.daum.android.cloud.application.DaumCloudApplication;
import net.daum.android.cloud.command.BaseCommand;
import net.daum.android.cloud.command.CloudListCommand;
import net.daum.android.cloud.command.DeleteCommand;
import net.daum.android.cloud.command.DownloadCommand;
import net.daum.android.cloud.command.MoveCommand;
import net.daum.android.cloud.command.NewFolderCommand;
import net.daum.android.cloud.dao.exception.NetworkErrorException;
import net.daum.android.cloud.event.CloudListEvent;
import net.daum.android.cloud.event.EventManager;
import net.daum.android.cloud.model.DirectoryInfo;
import net.daum.android.cloud.model.FileModel;
import net.daum.android.cloud.model.FolderModel;
import net.daum.android.cloud.model.MetaModel;
import net.daum.android.cloud.preference.CloudPreference;
import net.daum.android.cloud.service.AutoUploadService;
import net.daum.android.cloud.service.DownloadService;
import net.daum.android.cloud.util.BRMessage;
import net.daum.android.cloud.util.CurrentFolderStack;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.FileUtils;
import net.daum.android.cloud.util.NetworkStatus;
import net.daum.android.cloud.util.StringUtils;
import net.daum.android.cloud.util.WallpaperHelper;
import net.daum.android.cloud.widget.BaseDialog;
import net.daum.android.cloud.widget.EditDialog;
import net.daum.android.cloud.widget.ExternalAppSelectDialog;
import net.daum.android.cloud.widget.MultySelectFileView;
import net.daum.android.cloud.widget.MultySelectView;
import net.daum.android.cloud.widget.SimpleDialogBuilder;
import net.daum.android.cloud.widget.TitlebarView;
import net.daum.android.cloud.widget.popup.AutoUploadPrPopup;
import net.daum.android.cloud.widget.popup.SortPopup;

/**
 * Most members are protected so a subclass can override steps such as init or
 * getRootIdFromPreference; every root-folder comparison in this class goes through
 * getRootIdFromPreference, so overriding it moves the root for getList, getCurrentFolderId,
 * setTitlebar and handleEvent at once.
 */
public class CloudListActivity extends BaseTabContentsActivity {
    
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; each value
     * must stay distinct, or a result would be handled by the wrong branch.
     */
    protected static final int REQUEST_DETAIL_FILE_VIEW = 1;
    protected static final int REQUEST_DETAIL_IMAGE_VIEW = 2;
    protected static final int REQUEST_UPLOAD = 3;
    protected static final int REQUEST_FOLDER_SELECT = 4;
    protected static final int REQUEST_DETAIL_INFO_VIEW = 5;
    protected static final int REQUEST_MUSIC_PLAYER = 6;
	protected static final int REQUEST_IMAGE_CROP = 7;
    
    /**
     * Menu groups: onPrepareOptionsMenu shows NORMAL only in ListMode.NORMAL and EDIT only in a
     * selection mode, so the two groups are never visible together.
     */
    protected static final int MENU_GROUP_NORMAL = 1;
    protected static final int MENU_GROUP_EDIT = 2;
    
    /**
     * Item ids dispatched in onOptionsItemSelected; they are offsets from Menu.FIRST, and the
     * cancel item is placed far from the others in the EDIT group.
     */
    protected static final int MENUID_NEWFOLDER = Menu.FIRST+1;
    protected static final int MENUID_UPLOAD_STATUS = Menu.FIRST+2;
    protected static final int MENUID_DELETE = Menu.FIRST+3;
    protected static final int MENUID_REFRESH = Menu.FIRST+4;
    protected static final int MENUID_DOWNLOAD = Menu.FIRST+5;
    protected static final int MENUID_MOVE = Menu.FIRST+6;
    protected static final int MENUID_CANCEL = Menu.FIRST+100;
    
    /**
     * Views bound by setLayout; they are null until it runs, which is why onCreate calls setLayout
     * before init.
     */
    protected TitlebarView mTitlebar;
    /**
     * The three multi-select views; setListMode copies one of them into mSelectView, and the
     * shared select listener tells them apart by view id.
     */
    protected MultySelectFileView mDeleteView;
    protected MultySelectFileView mDownloadView;
    protected MultySelectFileView mMoveView;
    protected ListView mListView;
    /**
     * Footer row under the list; setMoreView toggles its text, visibility and enabled state each
     * time the adapter data changes.
     */
    protected View mListMoreView;
    protected TextView mTotalUsedSizeView;
    
    protected Button mSortButton;
    protected SortPopup mSortPopup;
    
    /**
     * Starts at NORMAL, so the setListMode(NORMAL) call in init leaves everything as it is,
     * because setListMode does nothing when the mode is unchanged.
     */
    protected ListMode mListMode = ListMode.NORMAL;
    /**
     * Null until a selection mode is first entered; the NORMAL branch of setListMode calls hide on
     * it, which is reached only when leaving a selection mode, so by then it has been set.
     */
    protected MultySelectView<MetaModel> mSelectView;
    
    /**
     * Model of the folder on screen: meta info, loaded files, server total count, sort column,
     * sort order and current page; getList updates it in place, while initList and goBack replace
     * the object through setCurrentDirectory.
     */
    protected DirectoryInfo mDirectory;
    /**
     * Built in initList on mDirectory's file list; later code replaces its data with setListData
     * before each notifyDataSetChanged.
     */
    protected CloudListAdapter mListAdapter;
    /**
     * Created lazily by showNewFolderDialog and reused, so its keyboard state is restored in
     * onResume and hidden in onPause while it is showing.
     */
    protected EditDialog mNewFolderDialog;
    /**
     * Snapshots of earlier folders, pushed by getList when a load lands on a folder other than the
     * current one and popped by goBack to restore the previous folder without a reload.
     */
    protected Stack<DirectoryInfo> mDirCache;
    /**
     * Titlebar item for a non-root folder, rebuilt by setTitlebar on every folder change and
     * popped again when the root is shown.
     */
    protected TitlebarView.TilebarItem mSubTitleItem;
    /**
     * Set when a list load fails with NetworkErrorException; onResume clears it and reloads once
     * the network is connected.
     */
    protected boolean mNeedReload = false;
    
    /**
     * Reference taken from the application in bindService, refreshed in init and in every
     * onResume.
     */
    protected DownloadService mDownloadService;
    /**
     * Holds the command started by downloadForExtApp; a new one replaces it on each share.
     */
    private DownloadCommand mDownloadCommand;
    
    /**
     * Root id read from the preference when the current directory was last set; getCurrentFolderId
     * compares it with the live preference value to notice that the root id has changed.
     */
    private String mStoredRootId;

    /**
     * Sort order values stored in DirectoryInfo and the preference: 0 is ascending and 1
     * descending; setSortInfo picks the arrow icon from them and a new sort column starts at
     * descending.
     */
    private static final int SORT_ORDER_ASC = 0;
    private static final int SORT_ORDER_DES = 1;
    
    /**
     * Names of the folders opened below the root, pushed in getList and popped in goBack; its text
     * form is sent as "path" to FileDetailViewActivity.
     */
    private CurrentFolderStack currentFolderStack = new CurrentFolderStack();
    
    /**
     * Kept in a field so the crop result arriving in onActivityResult reaches the same helper that
     * started the crop; created again there if it is null.
     */
    private WallpaperHelper wallpaperHelper;

    /**
     * setLayout binds views before init uses them; the external-app and auto-upload checks can
     * start NewUploadActivity right away, and the promotion popup flag is stored before the popup
     * is shown, so it appears once even if the user dismisses it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setLayout();
        Debug2.d("onCreate");
        init();
        
        ifIntentFromExtApp();
        ifNeedToGotoAutoUploadStatus();
        
        if (!CloudPreference.getInstance().hasShownAutoUploadPrPopup()) {
        	CloudPreference.getInstance().setShownAutoUploadPrPopup(true);
        	showAutoUploadPrPopup();
        }
    }
    
    /**
     * Root folder id used whenever a folder id is missing or must be compared with the root.
     */
    protected String getRootIdFromPreference() {
        return CloudPreference.getInstance().getRootID();
    }
    
    /*
     * Startup 시에 오토업로드 기록을 표시해야하는 경우 업로드 화면으로 이동
     */
    private void ifNeedToGotoAutoUploadStatus() {
		// The application flag is cleared before navigating so a later return to this activity
		// does not open the upload screen again; the notification is refreshed only when the
		// auto-upload service reference is not null.
		if (DaumCloudApplication.getInstance().needToGotoAutoUploadStatus()) {
			DaumCloudApplication.getInstance().setNeedToGotoAutoUploadStatus(false);
			AutoUploadService autoUploadService = DaumCloudApplication.getInstance().getAutoUploadService();
			if (autoUploadService != null) {
				autoUploadService.refreshNotification();
			}
			gotoNewUploadActivity();
		}
    }
    
    /**
     * Only the okay button acts, opening the auto-upload settings; dismiss and cancel leave the
     * list as it is.
     */
    private void showAutoUploadPrPopup() {
        new AutoUploadPrPopup(this).show(new BaseDialog.ConfirmCallback() {
			
			@Override
			public void onOkay() {
				startActivity(new Intent(CloudListActivity.this, SettingAutoUploadActivity.class));
			}
			
			@Override
			public void onDismiss() {}
			
			@Override
			public void onCancel() {}
		});
    }
    
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        Debug2.d("onStart");
        super.onStart();
    }
    
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        Debug2.d("onStop");
        
        // Stops the adapter's ongoing work while the activity is hidden; the adapter is created in
        // onCreate, so by the first stop it exists.
        if (mListAdapter != null) {
            mListAdapter.cancel();
        }
        
        super.onStop();
    }
    
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
    	
        Debug2.d("onResume");
        
        // Registered here and unregistered in onPause, so handleEvent runs only while the activity
        // is in the foreground.
        EventManager.getBus().register(this);
        
    	super.onResume();
    	
        // The download service reference and account info are refreshed on each resume, so quota
        // text and download state reflect changes made in other screens.
        bindService();
        ((DaumCloudApplication)getApplicationContext()).updateAccountInfo(this);
        // Another screen may have marked this folder as stale through addFutureRefreshFolderID,
        // for example delete marking the parents of removed items; a successful getList removes
        // the id again.
        String folderid = getCurrentFolderId();
        if (((DaumCloudApplication)getApplicationContext()).needRefreshFolderIDs(folderid)) {
           Debug2.d("Refresh");
           refresh();
        }
        
        // The flag is cleared before reloading; if this reload fails with a network error too,
        // onFailed sets it again for the next resume.
        if (mNeedReload && NetworkStatus.isConnected()) {
            mNeedReload = false;
            refresh();
        }
        
        // A new-folder dialog left open across a pause gets its keyboard back, matching the
        // hideKeyboard call in onPause.
        if (mNewFolderDialog != null && mNewFolderDialog.isShowing()) {
        	mNewFolderDialog.showKeyboard();
        }
        
        // Redraws rows that may depend on state changed while the activity was paused, without
        // fetching the list again.
        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
    }
    
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        Debug2.d("onPause");
        
        // Pairs with the register call in onResume; leaving it out would keep the activity
        // subscribed while it is not in the foreground.
        EventManager.getBus().unregister(this);

        if (mNewFolderDialog != null && mNewFolderDialog.isShowing()) {
        	mNewFolderDialog.hideKeyboard();
        }
        
    	super.onPause();
    }
    
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy() {
        Debug2.d("onDestroy");
        
        // Closes the reused dialog so it does not outlive the activity; the account observer
        // registered in init is released just below.
        if (mNewFolderDialog != null) {
            mNewFolderDialog.close();
        }
        // SearchListActivity's init registers no observer.
        if (mAccountInfoObserver != null) {
            ((DaumCloudApplication)getApplicationContext()).unregisterObserver(mAccountInfoObserver);
        }
        
        super.onDestroy();
    }
    
    /**
     * 초기화 (Service Binding, Titlebar, list, popup, event)
     */
    protected void init() {
        // Order matters: initList creates mDirectory, which initSortView, initSortPopup,
        // setSortInfo and getList then read, so getList sends the sort column and order loaded
        // from the preference with its first request.
        bindService();
        initTitlebar();
        initList();
        initSelectView();
        initSortView();
        initSortPopup();
        setSortInfo();
        registerAccountInfoObserver();
        setListMode(ListMode.NORMAL);
        getList();
        updateTotalSize();
    }
    
    /**
     * 다운로드 서비스 참조를 가져온다.
     */
    protected void bindService() {
        // Only copies the application's current service reference; no binding callback is
        // involved.
        mDownloadService = ((DaumCloudApplication)getApplicationContext()).getDownloadService();
    }
    
    /**
     * 화면구성.
     */
    protected void setLayout() {
        // Binds every view field used elsewhere and creates the sort popup; init assumes these
        // fields are set.
        setContentView(R.layout.cloud_list);
        mTitlebar = (TitlebarView)findViewById(R.id.cloud_list_titlebar);
        mDeleteView = (MultySelectFileView)findViewById(R.id.cloud_list_delete_view);
        mDownloadView = (MultySelectFileView)findViewById(R.id.cloud_list_download_view);
        mMoveView = (MultySelectFileView)findViewById(R.id.cloud_list_move_view);
        mListView = (ListView)findViewById(R.id.cloud_list);
        mTotalUsedSizeView = (TextView)findViewById(R.id.cloud_list_used_disk_size);
        mSortButton = (Button)findViewById(R.id.cloud_list_sort_btn);
        mSortPopup = new SortPopup(this);
    }
    
    /**
     * 타이틀바 초기화
     */
    protected void initTitlebar() {
        // Root-level titlebar: the left action opens search and the right one starts the upload
        // checks; setTitlebar puts a separate item over it inside subfolders.
        TitlebarView.TilebarItem titlebar = mTitlebar.getTitlebarItem();
        titlebar.setLeftAction(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                search();
            }
        });
        titlebar.setRightAction(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                prepareUpload();
            }
        });
    }
    
    /**
     * Besides switching mDirectory, it records the root id of this moment for getCurrentFolderId
     * and makes this folder the application's default upload target, so uploads started afterwards
     * go to the folder being shown.
     */
    private void setCurrentDirectory(DirectoryInfo dir) {
    	this.mDirectory = dir;
    	this.mStoredRootId = getRootIdFromPreference();
        DaumCloudApplication.getInstance().setDefaultUserUploadFolder(mDirectory.getMetaInfo());
    }
    
    /**
     * 리스트 초기화 (Adapter, OnItemClickListener, OnScrollListener, OnItemLongClickListener)
     */
    protected void initList() {
    	// An empty DirectoryInfo is the starting folder; its meta id is filled only when the first
    	// getList succeeds, so until then getCurrentFolderId returns whatever that empty meta
    	// holds.
    	setCurrentDirectory(new DirectoryInfo());
        mDirCache = new Stack<DirectoryInfo>();
        mListMoreView = View.inflate(this, R.layout.list_more_view, null);
        mListMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getMoreList();
            }
        });
        // The footer is added before setAdapter, which older ListView versions require for footer
        // views to appear.
        mListView.addFooterView(mListMoreView);
        mListAdapter = new CloudListAdapter(this, mDirectory.getFiles());
        // Every notifyDataSetChanged recomputes the footer, so callers never have to update it
        // themselves.
        mListAdapter.registerDataSetObserver(new DataSetObserver() { 
            @Override
            public void onChanged() {
                setMoreView();
            }
        });
        // The tapped button is disabled for 200 ms so a quick double tap cannot start the detail
        // activity twice; the row's MetaModel travels in the view tag.
        mListAdapter.setDetailBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.setEnabled(false);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 200);
                intentToDetailViewActivity((MetaModel)v.getTag());
            }
        });
        mListView.setAdapter(mListAdapter);
        // Multiple choice lets the list hold checked rows in the selection modes; setListMode
        // clears these choices on each mode change.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Positions at or past the adapter count belong to the footer; with 20 items the
                // footer sits at position 20 and is ignored here, since it has its own click
                // listener. The row is disabled for 200 ms to absorb double taps.
                if(position < mListAdapter.getCount()) {
                    view.setEnabled(false);
                    open((MetaModel)mListAdapter.getItem(position));
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.setEnabled(true);
                        }
                    }, 200);
                }
            }
        });
        
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // While the list moves the adapter is told it is not idle; once scrolling stops,
                // images are loaded for each visible row. The bound check skips the footer: with
                // first visible 10, 8 children and 15 items, only positions 10 to 14 are loaded.
                switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    int first = view.getFirstVisiblePosition();
                    int count = view.getChildCount();
                    for (int i=0; i<count; i++) {
                        if((first + i) < mListAdapter.getCount())
                            mListAdapter.loadImage(first + i, view.getChildAt(i));
                    }
                    mListAdapter.setIdle(true);
                    break;
                default:
                    mListAdapter.setIdle(false);
                    break;
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        });
        
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(
                    AdapterView<?> parent, View view, int position, long id) {
                // Only files get a long-press action, the external-app share dialog; folders
                // return false so the long press is not consumed.
                Object item = mListAdapter.getItem(position);
                boolean onLongPressProcessed = false;
                if (item instanceof FileModel) {
                    shareWithExtApp((FileModel)item);
                    onLongPressProcessed = true;
                }
                return onLongPressProcessed;
            }
        });
    }
    
    /**
     * 정렬 초기화
     */
    protected void initSortView() {
        mSortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSortPopup();
            }
        });
        // A null sort type keeps the DirectoryInfo default column, while the stored order is
        // always applied.
        String sortType = CloudPreference.getInstance().getSortType();
        if (sortType != null) {
            mDirectory.setSort(sortType);
        }
        int sortOrder = CloudPreference.getInstance().getSortOrder();
        mDirectory.setSortOrder(sortOrder);
    }
    
    /**
     * 정렬팝업 초기화
     */
    protected void initSortPopup() {
        // Picking the current column flips its order, for example name ascending becomes name
        // descending; picking another column switches to it in descending order. refresh then
        // reloads the folder because getList copies mDirectory's sort into the request.
        mSortPopup.setOnSelectedListener(new SortPopup.OnSelectedListener() {
            @Override
            public void onSelected(String sortItemValue) {
                if (sortItemValue.equals(mDirectory.getSort())) {
                    mDirectory.toggleSortOrder();
                } else {
                    // 정렬 컬럼이 달라졌다면 순서를 DESC로 변경한다
                    mDirectory.setSortOrder(SORT_ORDER_DES);
                }
                mDirectory.setSort(sortItemValue);
                refresh();
                setSortInfo();
            }
        });
        mSortPopup.setSelectedByValue(mDirectory.getSort());
    }
    
    /**
     * 삭제, 다운로드, 이동뷰 초기화
     */
    protected void initSelectView() {
        // One listener serves all three views and picks the action by view id; the left action
        // leaves selection mode and the right action is empty.
        MultySelectView.OnSelectListener listener = new MultySelectView.OnSelectListener() {
            @Override
            public void onLeftAction(MultySelectView<?> view) {
                setListMode(ListMode.NORMAL);
            }
            @Override
            public void onRightAction(MultySelectView<?> view) {}
            @Override
            public void onAction(MultySelectView<?> view) {
                switch (view.getId()) {
                case R.id.cloud_list_delete_view:
                    // With no checked items each action only shows a prompt; delete runs right
                    // away, download goes through the network checks in prepareDownload, and move
                    // first opens the folder selector, finishing in onActivityResult.
                    if (mSelectView.getCheckedItem().size() == 0) {
                        new SimpleDialogBuilder(CloudListActivity.this, R.string.dialog_msg_select_delete_file).show();
                    } else {
                        delete();
                    }
                    break;
                case R.id.cloud_list_download_view:
                    if (mSelectView.getCheckedItem().size() == 0) {
                        new SimpleDialogBuilder(CloudListActivity.this, R.string.dialog_msg_select_download_file).show();
                    } else {
                        prepareDownload();
                    }
                    break;
                case R.id.cloud_list_move_view:
                    if (mSelectView.getCheckedItem().size() == 0) {
                        new SimpleDialogBuilder(CloudListActivity.this, R.string.dialog_msg_select_move_file).show();
                    } else {
                        openFolderSelector();
                    }
                    break;
                }
            }
        };
        mDeleteView.setOnSelectListener(listener);
        mDownloadView.setOnSelectListener(listener);
        mMoveView.setOnSelectListener(listener);
        
        mDeleteView.enableSelectAllFunction();
        mDownloadView.enableSelectAllFunction();
        mMoveView.enableSelectAllFunction();
    }
    
    /**
     * Kept so onDestroy can unregister the observer; it stays null if registerAccountInfoObserver
     * was never called.
     */
    private DataSetObserver mAccountInfoObserver;

    /**
     * AccountInfo 변경 옵져버 등록
     */
    protected void registerAccountInfoObserver() {
        ((DaumCloudApplication)getApplicationContext()).registerAccountInfoObserver(mAccountInfoObserver = new DataSetObserver() {
            // Each account info change redraws the quota line; the observer is stored in
            // mAccountInfoObserver as it is registered.
            @Override
            public void onChanged() {
                updateTotalSize();
            }
        });
    }
    
    /**
     * 타 플랫폼(앱)에서 인텐트를 통해 넘어왔는지 채크하여 업로드 화면으로 바로 진입
     */
    private void ifIntentFromExtApp() {
        // The flag is cleared before starting the upload screen so the redirect happens once; the
        // intent uses the upload action, mode 1 and FLAG_ACTIVITY_CLEAR_TOP.
        if (CloudPreference.getInstance().isIntentFromExtApp()) {
            CloudPreference.getInstance().setIntentFromExtApp(false);
            Intent upload = new Intent(this, NewUploadActivity.class);
            upload.setAction("net.daum.android.cloud.intent.action.upload");
            upload.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            upload.putExtra("mode", 1);
            startActivity(upload);
        }
    }
    
    /**
     * 리스트 조회. preference의 root id로 조회한다.
     */
    protected void getList() {
        // Loads the root folder; init uses it for the first list.
        getList(getRootIdFromPreference());
    }
    
    /**
     * 폴더 아이디를 데이터를 조회하는 메쏘드
     * @param folderid
     */
    protected void getList(String folderid) {
        // Builds a fresh request rather than reusing mDirectory: a null or empty id falls back to
        // the root, the current sort column and order are copied, and the page is set to 1.
        final DirectoryInfo info = new DirectoryInfo();
        if (StringUtils.isNullStr(folderid)) {
            info.getMetaInfo().setId(getRootIdFromPreference());
        } else {
            info.getMetaInfo().setId(folderid);
        }
        info.setSort(mDirectory.getSort());
        info.setSortOrder(mDirectory.getSortOrder());
        info.setToPage(1);
        new CloudListCommand(this).setCallback(new BaseCommand.CommandCallback<DirectoryInfo>() {
            @Override
            public void onSuccess(DirectoryInfo result) {
                
                // A different id means navigation: with the root R on screen, opening folder A
                // pushes a snapshot of R onto mDirCache and the name A onto currentFolderStack,
                // while reloading the same folder pushes nothing.
                if (!info.getMetaInfo().getId().equals(getCurrentFolderId())) {
                	mDirCache.push(DirectoryInfo.createModel(mDirectory));
                	// A result that is the root adds no name, so currentFolderStack holds only
                	// folders below the root.
                	if(!result.getMetaInfo().getId().equals(getRootIdFromPreference())) {
                		currentFolderStack.push(result.getMetaInfo().getName()) ;
                	}
                }

                // mDirectory is updated in place, so its sort settings and the object held by
                // other code stay the same while its content, total and page are replaced.
                mDirectory.setTotalSize(result.getTotalSize());
                mDirectory.setMetaInfo(result.getMetaInfo());
                mDirectory.setFiles(result.getFiles());
                mDirectory.setToPage(1);
                
                // After the data swap the titlebar, sort button, empty text and scroll position
                // are reset, account info is refreshed, and the id as passed in, before any root
                // fallback, is dropped from the application's stale set.
                mListAdapter.setListData(result.getFiles());
                mListAdapter.notifyDataSetChanged();
                setTitlebar();
                setSortInfo();
                setEmptyView(R.string.empty_folder);
                mListView.setSelection(0);
                ((DaumCloudApplication)getApplicationContext()).updateAccountInfo(CloudListActivity.this);
                
                ((DaumCloudApplication)getApplicationContext()).removeFutureRefreshFolderIDs(folderid);
            }
            @Override
            public boolean onFailed(Exception e) {
                // Only network errors change the screen: the empty text tells a missing connection
                // from a failed request, and mNeedReload schedules a retry in onResume; other
                // exceptions leave the list unchanged.
                if (e instanceof NetworkErrorException) {
                    if (NetworkStatus.notConnected()) {
                        setEmptyView(R.string.empty_network_none);
                    } else {
                        setEmptyView(R.string.empty_network_error);
                    }
                    mNeedReload = true;
                } 
                return false;
            }
        }).execute(info);
    }
    
    /**
     * 더보기 버튼 토글
     */
    protected void setMoreView() {
        TextView text = (TextView)mListMoreView.findViewById(R.id.list_more_text);
        // The footer is hidden for an empty list; otherwise it offers "more" while fewer items are
        // loaded than the server total, and shows the total once everything is in. With 120 total
        // and 50 loaded it reads "more" and is clickable; with 120 loaded it shows the count and
        // is disabled.
        if (mListAdapter.getCount() == 0) {
            mListMoreView.setVisibility(View.GONE);
        } else {
            mListMoreView.setVisibility(View.VISIBLE);
        }
        
        if (mListAdapter.getCount() < mDirectory.getTotalSize()) {
            text.setText(R.string.more_list);
            mListMoreView.setEnabled(true);
        } else {
            text.setText(StringUtils.getTemplateMessage(this, 
                    R.string.list_total_cnt_template, 
                    String.valueOf(mDirectory.getTotalSize())));
            mListMoreView.setEnabled(false);
        }
    }

    /**
     * 리스트 EmptyView 입력
     * @param resid
     */
    protected void setEmptyView(int resid) {
        // The empty view is attached to the list once, on the first call; later calls only change
        // its text, which is set to black each time.
        View view = mListView.getEmptyView();
        if (view == null) {
            view = findViewById(R.id.empty_view_text);
            mListView.setEmptyView(view);
        }
        TextView tv = (TextView)view;
        tv.setText(resid);
        tv.setTextColor(Color.BLACK);
    }
    
    /**
     * 더보기 데이터를 읽는다
     */
    protected void getMoreList() {
        // The page is advanced before the request because mDirectory itself is the request and
        // carries the page number; a failed request steps it back.
        mDirectory.setToPage(mDirectory.getToPage()+1);
        // mDirectory itself is the request, so the next page is fetched with the current folder id
        // and sort.
        new CloudListCommand(this).setCallback(new BaseCommand.CommandCallback<DirectoryInfo>() {
            @Override
            public void onSuccess(DirectoryInfo result) {
                // New files are appended to the loaded ones and the whole list is handed back to
                // the adapter.
                mDirectory.addAllFiles(result.getFiles());
                mListAdapter.setListData(mDirectory.getFiles());
                mListAdapter.notifyDataSetChanged();
            }

            @Override
            public boolean onFailed(Exception e) {
                mDirectory.setToPage(mDirectory.getToPage()-1);
                return false;
            }
        }).execute(mDirectory);
    }
    
    /**
     * 리스트 Refresh
     */
    protected void refresh() {
    	Debug2.d("Refresh function");
        // Reloads the current folder by id; since the id matches, getList pushes nothing onto the
        // stacks, and the list returns to page 1, dropping pages loaded with getMoreList.
        getList(getCurrentFolderId());
    }
    
    /**
     * 사용량 표시뷰 업데이트
     */
    protected void updateTotalSize() {
        // Reads used and total quota from the application's account info and shows both in
        // abbreviated form in one template string.
        String used = ((DaumCloudApplication)getApplicationContext()).getAccountInfo(this).getQuotaUsed();
        String total = ((DaumCloudApplication)getApplicationContext()).getAccountInfo(this).getQuota();
        mTotalUsedSizeView.setText(StringUtils.getTemplateMessage(this, 
                R.string.info_view_template_disk_size, 
                StringUtils.getAbbrFilesize(used),
                StringUtils.getAbbrFilesize(total)));
    }
    
    /**
     * 기능창 인텐트
     * @param item
     */
    private void intentToDetailViewActivity(MetaModel item) {
        // Files and folders open different detail activities; the item and current folder id go as
        // extras, and the result comes back under REQUEST_DETAIL_INFO_VIEW, where the returned
        // meta replaces the old entry.
        Intent intent;
        if (item instanceof FileModel) {
            intent = new Intent(this, FileDetailInfoActivity.class);
        } else {
            intent = new Intent(this, FolderDetailInfoActivity.class);
        }
        String folderid = getCurrentFolderId();
        intent.putExtra("meta", item);
        intent.putExtra("folderid", folderid);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQUEST_DETAIL_INFO_VIEW);
    }
    
    /**
     * Builds a SEND intent with a file URI made from the item's name and a MIME type guessed from
     * its extension, and hands it to ExternalAppSelectDialog; the entry tapped in the dialog's
     * list is passed on to downloadForExtApp.
     */
    protected void shareWithExtApp(final FileModel item) {
        Uri uri = Uri.parse("file:///" + item.getFullname());
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType(FileUtils.getMimeTypeFromExtension(item.getFullname()));
        
        ExternalAppSelectDialog dialog = new ExternalAppSelectDialog(
                this,
                intent,
                R.string.dialog_title_select_send_to,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        Object info = ((AlertDialog)dialog).getListView().getAdapter().getItem(which);
                        downloadForExtApp(info, item);
                    }
                }
        );
        dialog.show();
    }
    
    /**
     * Downloads the file first, then uses the local filename: a ResolveInfo entry gets a SEND
     * intent aimed at that exact activity and started in a new task, and any other entry opens the
     * wallpaper crop page, whose result returns as REQUEST_IMAGE_CROP.
     */
    protected void downloadForExtApp(final Object info, FileModel item) {
        mDownloadCommand = new DownloadCommand(this, 1);
        mDownloadCommand.setCallback(new BaseCommand.CommandCallback<String>() {
            @Override
            public void onSuccess(String filename) {
                if (info instanceof ResolveInfo) {
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filename)));
                    intent.setType(FileUtils.getMimeTypeFromExtension(filename));
                    intent.setClassName(
                            ((ResolveInfo)info).activityInfo.packageName, ((ResolveInfo)info).activityInfo.name);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                else {
                	wallpaperHelper = new WallpaperHelper(CloudListActivity.this);
                    wallpaperHelper.showCropPage(filename, REQUEST_IMAGE_CROP);
                }
                
            }
        });
        mDownloadCommand.execute(item);
    }
    
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only RESULT_OK results are handled; cancelled child activities leave the list unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_DETAIL_FILE_VIEW) {
                // A deleted file is removed and the server total drops by one, so the footer count
                // stays right; otherwise the returned meta replaces the old one and the list is
                // redrawn only when replace reports a match.
                MetaModel file = (MetaModel) data.getParcelableExtra("r_meta");
                Boolean isDeleted = data.getBooleanExtra("deleted", false);
                if (isDeleted) {
                    mDirectory.remove(file);
                    mDirectory.setTotalSize(mDirectory.getTotalSize()-1);
                    mListAdapter.setListData(mDirectory.getFiles());
                    mListAdapter.notifyDataSetChanged();
                    BRMessage.sendMessage(this, R.string.br_delete_file_complete);
                } else {
                    if (mDirectory.replace(file)) {
                        mListAdapter.setListData(mDirectory.getFiles());
                        mListAdapter.notifyDataSetChanged();
                    }
                }
            } 
            else if (requestCode == REQUEST_DETAIL_IMAGE_VIEW) {
                // The list passed by the image viewer is popped from the application before the
                // deleted check, so it is consumed in both branches; a non-null r_meta marks a
                // deletion.
                ArrayList<MetaModel> files = ((DaumCloudApplication)getApplicationContext()).popPassArgument("r_list");
                MetaModel deleted = (MetaModel) data.getParcelableExtra("r_meta");
                if (deleted != null) {
                    mDirectory.remove(deleted);
                    mDirectory.setTotalSize(mDirectory.getTotalSize()-1);
                    mListAdapter.setListData(mDirectory.getFiles());
                    mListAdapter.notifyDataSetChanged();
                    BRMessage.sendMessage(this, R.string.br_delete_file_complete);
                } else {
                    if (mDirectory.replace(files)) {
                        mListAdapter.setListData(mDirectory.getFiles());
                        mListAdapter.notifyDataSetChanged();
                    }
                }
            } 
            else if (requestCode == REQUEST_UPLOAD) {
                // 업로드 화면의 결과는 별도로 처리하지 않는다
            }
            else if (requestCode == REQUEST_FOLDER_SELECT) {
                // A cancel from the folder selector ends move mode; otherwise the move runs on the
                // items still checked in mSelectView.
                boolean isCanceled = 
                    data.getBooleanExtra("menu_cancel", false);
                if (isCanceled) { 
                    setListMode(ListMode.NORMAL);
                } else {
                    FolderModel destFolder = 
                        (FolderModel) data.getParcelableExtra("destFolder");
                    move(destFolder);
                }
            } 
            else if (requestCode == REQUEST_DETAIL_INFO_VIEW) {
                // The detail activity returns the possibly edited meta, which replaces the old
                // entry before the list is redrawn.
                MetaModel file = (MetaModel) data.getParcelableExtra("r_meta");
                mDirectory.replace(file);
                mListAdapter.setListData(mDirectory.getFiles());
                mListAdapter.notifyDataSetChanged();
            }
            else if (requestCode == REQUEST_MUSIC_PLAYER) {
                // The player reports a deletion under r_deleted; the removal is only redrawn by
                // the notify after the replace, which runs in both cases.
                ArrayList<MetaModel> files = ((DaumCloudApplication)getApplicationContext()).popPassArgument("r_list");
                MetaModel deleted = (MetaModel) data.getParcelableExtra("r_deleted");
                
                if (deleted != null) {
                    // 플레이어 내에서 삭제된 파일은 목록에서 즉시 지운다
                    mDirectory.remove(deleted);
                    mDirectory.setTotalSize(mDirectory.getTotalSize() - 1);
                    BRMessage.sendMessage(this, R.string.br_delete_file_complete);
                }
                
                mDirectory.replace(files);
                mListAdapter.setListData(mDirectory.getFiles());
                mListAdapter.notifyDataSetChanged();
            }
            
            else if (requestCode == REQUEST_IMAGE_CROP) {
            	// The helper is created again when the field is null so the crop result is still
            	// forwarded to a WallpaperHelper.
            	if (wallpaperHelper == null) {
            		wallpaperHelper = new WallpaperHelper(this);
            	}
            	wallpaperHelper.onActivityResult(requestCode, resultCode, data);
            }
        }

    }
    
    /**
     * 오픈. 해당 아이템에 대해 파일 상세정보 액티비티 / 사진 상세정보 액티비티 / 폴더의 하위 리스트로 점프함
     * @param item
     */
    private void open(MetaModel item) {
        // Everything that is not a FileModel is treated as a folder.
        if (item instanceof FileModel) {
            open((FileModel)item);
        } else {
            open((FolderModel)item);
        }
    }
    
    /**
     * 폴더 오픈. 하위 리스트 조회
     * @param folder
     */
    protected void open(FolderModel folder) {
        // The folder stacks and titlebar change only when the load succeeds; a failed load keeps
        // the current folder on screen.
        getList(folder.getId());
    }
    
    /**
     * 파일 오픈. 하위 액티비티로 진입
     * @param file
     */
    private void open(FileModel file) {
        // Images open the image viewer, playable audio opens the music player on Froyo or later,
        // and any other file, including audio on older versions, opens the generic detail view.
        if (FileUtils.isImageFile(file.getFullname())) {
            openImageFileView(file);
        } else {
            if (FileUtils.isPlayableAudioFile(file.getFullname()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                intentToMusicPlayerAcitivity(file);
            } else {
                openEtcFileView(file);
            }
        }
    }
    
    /**
     * 이미지 파일 오픈
     * @param file
     */
    private void openImageFileView(FileModel file) {
        // 사진 리스트를 만든다
        ArrayList<FileModel> imageList = new ArrayList<FileModel>();
        // Only loaded pages are scanned, so images beyond the last fetched page are not offered to
        // the viewer; the list goes through the application's pass-argument store and the tapped
        // file as the "meta" extra.
        int len = mDirectory.getFiles().size();
        for (int i=0; i<len; i++) {
            MetaModel item = mDirectory.getFile(i);
            if (!item.isDir() && FileUtils.isImageFile(item.getFullname())) {
                imageList.add((FileModel)item);
            }
        }
        
        Intent intent = new Intent(this, ImageDetailViewActivity.class);
        intent.putExtra("meta", file);
        ((DaumCloudApplication)getApplicationContext()).putPassArgument("list", imageList);
        startActivityForResult(intent, REQUEST_DETAIL_IMAGE_VIEW);
    }
    
    /**
     * 파일 상세정보 오픈. 
     * 이미지 파일을 제외한 파일들에 대한 상세정보와 미디어를 컨트롤할 수 있는 파일이 실행된다
     * @param file
     */
    private void openEtcFileView(FileModel file) {
        // The path text is built from the folder name stack, so it lists only folders below the
        // root.
        Intent intent = new Intent(this, FileDetailViewActivity.class);
        intent.putExtra("meta", file);
        intent.putExtra("path", currentFolderStack.toString());
        startActivityForResult(intent, REQUEST_DETAIL_FILE_VIEW);
    }
    
    /**
     * Playback needs a connection; when the 3G setting is off and no network other than 3G can be
     * used, a restriction message is shown instead.
     */
    private void intentToMusicPlayerAcitivity(FileModel file) {
        if (NetworkStatus.notConnected()) {
            // 네트워크 연결이 없으면 음악을 재생할 수 없다
            new SimpleDialogBuilder(this, R.string.dialog_msg_network_none).show();
        } else {
            boolean use3GNetwork = CloudPreference.getInstance().use3GNetwork();
            if (!use3GNetwork && !NetworkStatus.canUseNetworkExcept3G()) {
                new SimpleDialogBuilder(this, R.string.dialog_title_3g_network_restrict, R.string.dialog_cannot_play_music_dueto_3g).show();
            } else {
                _intentToMusicPlayerAcitivity(file);
            }
        }
    }
    
    /**
     * The playlist holds only playable audio among the loaded files, and the index points into
     * that list, not into the folder. For [folder, a.mp3, doc.txt, b.mp3], tapping b.mp3 gives
     * playlist [a.mp3, b.mp3] and index 1; if the file is not found the index stays 0.
     */
    private void _intentToMusicPlayerAcitivity(FileModel file) {
        Intent intent = new Intent(this, MusicPlayerActivity.class);
        int index = 0;
        ArrayList<MetaModel> lists = new ArrayList<MetaModel>();
        int size = mDirectory.getFiles().size();
        for (int i=0; i<size; i++) {
            MetaModel item = mDirectory.getFiles().get(i);
            if (item.isDir() || !FileUtils.isPlayableAudioFile(item.getFullname())) continue;
            lists.add(item);
            Debug2.d("MP List : %s", item.getFullname());
            if (item.getId().equals(file.getId())) {
                index = lists.size()-1;
            }
        }
        ((DaumCloudApplication)getApplicationContext()).putPassArgument("p_list", lists);
        intent.putExtra("p_index", index);
        Debug2.d(mDirectory.getMetaInfo().getName());
        startActivityForResult(intent, REQUEST_MUSIC_PLAYER);
    }
    
    /**
     * 정렬 팝업 Open
     */
    private void openSortPopup() {
        // Syncs the highlighted entry with the current sort before showing the popup anchored at
        // the sort button.
        mSortPopup.setSelectedByValue(mDirectory.getSort());
        mSortPopup.show(mSortButton);
    }
    
    /**
     * 삭제.
     */
    protected void delete() {
        // The checked items are copied into an array first, so the callback works on the same set
        // the command received.
        final MetaModel[] list = mSelectView.getCheckedItem().toArray(new MetaModel[mSelectView.getCheckedItem().size()]);
        new DeleteCommand(CloudListActivity.this).setCallback(new BaseCommand.CommandCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // For each removed item, an image flags the application's image list for refresh
                // and its parent folder is marked stale, so other screens showing it reload later.
                for (MetaModel model : list) {
                    mDirectory.getFiles().remove(model);
                    if (FileUtils.isImageFile(model.getFullname())) {
                        ((DaumCloudApplication)getApplicationContext()).setNeedImageListRefresh(true);
                    }
                    ((DaumCloudApplication)getApplicationContext()).addFutureRefreshFolderID(model.getParentId());
                }
                // The total drops by the number of items sent, keeping the footer count
                // consistent; the screen then leaves delete mode and refreshes account info so the
                // quota text updates.
                mDirectory.setTotalSize(mDirectory.getTotalSize()-list.length);
                mListAdapter.setListData(mDirectory.getFiles());
                mListAdapter.notifyDataSetChanged();
                setListMode(ListMode.NORMAL);
                ((DaumCloudApplication)getApplicationContext()).updateAccountInfo(CloudListActivity.this);
                BRMessage.sendMessage(CloudListActivity.this, R.string.br_delete_complete);
            }
        }).execute(list);
    }
    
    /**
     * Asks the application's download service for its state; two states block with a dialog
     * explaining why, and every other state allows download mode.
     */
    protected boolean isDownloadAvailable() {
        DownloadService downloadService = 
                ((DaumCloudApplication)getApplicationContext()).getDownloadService();
        boolean isAvailable = true;
        switch(downloadService.getDownloadServiceState()) {
        case UNAVAILABLE_NO_EXTERNAL_STORAGE:
            new SimpleDialogBuilder(this, R.string.dialog_title_unavailable_sdcard).show();
            isAvailable = false;
            break;
        case UNAVAILABLE_3GNETWORK_RESTRICT:
            new SimpleDialogBuilder(this, R.string.dialog_title_3g_network_restrict, R.string.dialog_msg_3g_network_restrict).show();
            isAvailable = false;
            break;
        default:
        }
        return isAvailable;
    }

    /**
     * 다운로드
     */
    private void prepareDownload() { 
        
        // A status of 3 only shows the no-network message. A status of 1 while the first-use flag
        // is set asks for confirmation first, and accepting clears the flag so later downloads
        // skip the question.
        if (NetworkStatus.checkStatus() == 3) {
            new SimpleDialogBuilder(this, R.string.dialog_msg_network_none).show();
        } else {
        	boolean isFirst3GNetworkUse = CloudPreference.getInstance().isFirst3GNetworkUse();
        	if (isFirst3GNetworkUse && NetworkStatus.checkStatus() == 1) {
        		SimpleDialogBuilder builder = new SimpleDialogBuilder(this, R.string.dialog_title_3g_network_connect, R.string.dialog_msg_3gnetwork_use);
        		builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CloudPreference.getInstance().setFirst3GNetworkUse(false);
                        download();
                    }
                });
        		builder.show();
        	} else {
        		download();
        	}
        }
    }

    /**
     * The checked items are queued before setListMode leaves selection mode, so the selection is
     * read while it still holds them.
     */
    protected void download() {
        DownloadService downloadService = 
            ((DaumCloudApplication)getApplicationContext()).getDownloadService();
        downloadService.addDownloadList(mSelectView.getCheckedItem());
        setListMode(ListMode.NORMAL);
        new SimpleDialogBuilder(this, R.string.dialog_title_download).show();
    }
        
    /**
     * 폴더 선택 팝업 오픈
     */
    protected void openFolderSelector() {
        // Only folders among the checked items are sent as "list", together with the current
        // folder as "folder_from"; the chosen destination returns under REQUEST_FOLDER_SELECT.
        ArrayList<FolderModel> folderList = new ArrayList<FolderModel>();
        int len = mSelectView.getCheckedItem().size();
        for (int i=0; i<len; i++) {
            MetaModel item = mSelectView.getCheckedItem().get(i);
            if (item instanceof FolderModel) {
                folderList.add((FolderModel)item);
            }
        }
        
        Intent intent = new Intent(this, MoveFolderSelectorActivity.class);
        intent.putExtra("list", folderList);
        intent.putExtra("folder_from", mDirectory.getMetaInfo());
        startActivityForResult(intent, REQUEST_FOLDER_SELECT);
    }
    
    /**
     * Move 커맨드를 실행
     * @param destFolder
     */
    private void move(FolderModel destFolder) {
        // The selection made before the folder selector opened is still held here; on success the
        // moved items leave this list, the total shrinks by their count, and the destination
        // folder is marked stale so it reloads when opened.
        final MetaModel[] list = mSelectView.getCheckedItem().toArray(new MetaModel[mSelectView.getCheckedItem().size()]);
        final String destFolderId = destFolder.getId();
        new MoveCommand(CloudListActivity.this, destFolderId).setCallback(new BaseCommand.CommandCallback<String>() {
            @Override
            public void onSuccess(String result) {
                for (MetaModel model : list) {
                    mDirectory.getFiles().remove(model);
                }
                mDirectory.setTotalSize(mDirectory.getTotalSize()-list.length);
                mListAdapter.setListData(mDirectory.getFiles());
                mListAdapter.notifyDataSetChanged();
                ((DaumCloudApplication)getApplicationContext()).addFutureRefreshFolderID(destFolderId);
                setListMode(ListMode.NORMAL);
            }
        }).execute(list);
    }
    
    /**
     * 폴더 생성 팝업 오픈
     */
    private void showNewFolderDialog() {
        // The dialog and its listener are built on first use only; later calls show the same
        // dialog again.
        if (mNewFolderDialog == null) {
            mNewFolderDialog = new EditDialog(this);
            mNewFolderDialog.setTitle(R.string.dialog_title_create_folder);
            mNewFolderDialog.setPositiveButton(
                    getResources().getString(R.string.dialog_create_folder_btn), 
                    new EditDialog.OnSuccessListener() {
                @Override
                public void onSuccess(String foldername) {
                    createNewFolder(foldername);
                }
            });
        }
        mNewFolderDialog.show();
    }
    
    /**
     * 폴더 생성. 옵져버방식 사용하지 않음.
     * @param foldername
     */
    protected void createNewFolder(String foldername) {
        // The folder is created in the current folder, and the list is reloaded on success instead
        // of inserting the new entry locally.
        new NewFolderCommand(CloudListActivity.this).setCallback(new BaseCommand.CommandCallback<FolderModel>() {
            @Override
            public void onSuccess(FolderModel result) {
                refresh();
            }
        }).execute(getCurrentFolderId(), foldername);
    }
    
    /**
     * 현재의 폴더 아이디를 획득.
     * @return : rootid or currentfolderid
     */
    protected String getCurrentFolderId() {
        // Without a directory or meta info the preference root is returned.
        String folderId;
        if (mDirectory == null || mDirectory.getMetaInfo() == null) {
            folderId = getRootIdFromPreference();
        } else {
            folderId = mDirectory.getMetaInfo().getId();
        }
        
        // Swaps in a new root only when the current folder is the stored root and the preference
        // now holds another id: stored R1, current R1, preference R2 returns R2 and stores R2.
        // Inside a subfolder F the result stays F even after a root change.
        boolean isReturningRootIdNow = (mStoredRootId != null && 
        		mStoredRootId.equals(folderId)) ? true : false;
        //saved mStoredRootId --> rootid
    	boolean rootChanged = (getRootIdFromPreference().equals(mStoredRootId)) ? false : true;
        //rootid --> (rootid + mStroedRootId값 갱신)
    	if (isReturningRootIdNow && rootChanged) {
    		folderId = getRootIdFromPreference();
    		mStoredRootId = folderId;
    	}
    	return folderId;
    }
    
    /**
     * 검색. 검색액티비티로 이동
     */
    private void search() {
        // Search runs in its own activity; this list is not changed by it.
        startActivity(new Intent(this, SearchPopupActivity.class));
    }
    
    /**
     * 업로드
     */
    private void prepareUpload() {
        // Checks in order: no connection shows a message; 3G-only networking while the 3G setting
        // is off shows a restriction; status 1 with the first-use flag asks once before upload;
        // otherwise upload starts right away.
        if (NetworkStatus.notConnected()) {
            new SimpleDialogBuilder(this, R.string.dialog_msg_network_none).show();
        } else {
            boolean use3GNetwork = CloudPreference.getInstance().use3GNetwork();
            if (!use3GNetwork && !NetworkStatus.canUseNetworkExcept3G()) {
                new SimpleDialogBuilder(this, R.string.dialog_title_3g_network_restrict, R.string.dialog_msg_3g_network_restrict).show();
            } else {
            	boolean isFirst3GNetworkUse = CloudPreference.getInstance().isFirst3GNetworkUse();
            	if (isFirst3GNetworkUse && NetworkStatus.checkStatus() == 1) {
            	    SimpleDialogBuilder builder = new SimpleDialogBuilder(this, R.string.dialog_title_3g_network_connect, R.string.dialog_msg_3gnetwork_use);
            	    builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CloudPreference.getInstance().setFirst3GNetworkUse(false);
                            upload();
                        }
                    });
            	    builder.show();
            	} else {
            		upload();
            	}
            }
        }
    }
    
    /**
     * The default upload folder is set to the current folder just before starting, and the intent
     * carries mode 1 and come_from 1; gotoNewUploadActivity sends come_from 0 without a mode.
     */
    private void upload() {
        Intent intent = new Intent(this, NewUploadActivity.class);
        intent.putExtra("mode", 1);
        intent.putExtra("come_from", 1);
        DaumCloudApplication.getInstance().setDefaultUserUploadFolder(mDirectory.getMetaInfo());
        startActivityForResult(intent, REQUEST_UPLOAD);
    }
    
    /**
     * Back first leaves a selection mode, then climbs to the previous folder while the current one
     * has a parent id, and at the top asks whether to exit.
     */
    protected void goBack() {
        if (mSelectView != null && mSelectView.isShown()) {
            setListMode(ListMode.NORMAL);
        } else if (mDirectory.getMetaInfo().getParentId() != null) {
        	// A name and a cached snapshot are popped together; the snapshot becomes mDirectory
        	// again, which also resets the stored root id and the default upload folder.
        	currentFolderStack.pop();
        	
            DirectoryInfo prev = mDirCache.pop();
            setCurrentDirectory(prev);
            
            int sortOrder = CloudPreference.getInstance().getSortOrder();
            String sortType = CloudPreference.getInstance().getSortType();
            String folderid = getCurrentFolderId();
            
            // The snapshot keeps the sort it was loaded with; if the preference sort differs, the
            // preference values are applied and the folder is reloaded, and a folder marked stale
            // is reloaded too.
            if (!prev.getSort().equals(sortType) || prev.getSortOrder() != sortOrder) {
                mDirectory.setSort(sortType);
                mDirectory.setSortOrder(sortOrder);
                refresh();
            } else if (((DaumCloudApplication)getApplicationContext()).needRefreshFolderIDs(folderid)) {
	              refresh();
            } else {
                // Otherwise the cached files are shown again with no request, and the titlebar,
                // sort button, empty text and scroll position are restored for this folder.
                mListAdapter.setListData(mDirectory.getFiles());
                mListAdapter.notifyDataSetChanged();
                setTitlebar();
                setSortInfo();
                setEmptyView(R.string.empty_folder);
                mListView.setSelection(0);
                Debug2.d("go Back : %s", mDirectory.getMetaInfo().getParentId());
            }
		} else {
			// Yes calls the application's onClose and finishes the activity; no just closes the
			// dialog.
			new AlertDialog.Builder(this)
			.setMessage(R.string.dialog_msg_daum_cloud_exit_confirm)
			.setPositiveButton(R.string.alert_dialog_yes,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							((DaumCloudApplication)getApplicationContext()).onClose();
							finish();
						}
					})
			.setNegativeButton(R.string.alert_dialog_no, null)
			.show();
        }
    }
    
    /**
     * 현재 List Mode를 반환
     * @return
     */
    public ListMode getListMode() {
        // Current mode, used by onPrepareOptionsMenu and by callers outside this class.
        return mListMode;
    }

    /**
     * 멀티셀렉션 모드 전환
     * @param mode : ListMode.DELETE, ListMode.DOWNLOAD, ListMode.MOVE
     */
    public void setListMode(ListMode mode) {
        // Does nothing when the mode is unchanged. Each selection mode hides the tab bar, makes
        // its view the active mSelectView, shows it with nothing selected, and labels the titlebar
        // action as select-all.
        String selectAllText = getResources().getString(R.string.title_bar_select_all);
        if (mListMode != mode) {
            switch (mode) {
            case DELETE:
                DaumCloudMainTabActivity.hideTab();
                mSelectView = mDeleteView;
                mSelectView.show();
                mSelectView.deselectAll();
                mSelectView.setTitlebarRightActionText(selectAllText);
                break;
            case DOWNLOAD:
                DaumCloudMainTabActivity.hideTab();
                mSelectView = mDownloadView;
                mSelectView.show();
                mSelectView.deselectAll();
                mSelectView.setTitlebarRightActionText(selectAllText);
                break;
            case MOVE:
                DaumCloudMainTabActivity.hideTab();
                mSelectView = mMoveView;
                mSelectView.show();
                mSelectView.deselectAll();
                mSelectView.setTitlebarRightActionText(selectAllText);
                break;
            // Any mode not listed above, including NORMAL, shows the tab bar and hides the active
            // selection view.
            default:
                DaumCloudMainTabActivity.showTab();
                mSelectView.hide();
                break;
            }
            // Checked rows are cleared and the adapter learns the new mode, so rows redraw for it;
            // any bottom balloon message is hidden.
            mListView.clearChoices();
            mListMode = mode;
            mListAdapter.setMode(mode);
            mListAdapter.notifyDataSetChanged();
            BRMessage.hideBottomBalloonMessage(this);
        }
    }
    
    /**
     * 타이틀바 세팅. 리스트 상단의 정보를 표시
     */
    protected void setTitlebar() {
        // The root, or a folder with an empty id, shows no subtitle and pops it only if the
        // titlebar holds it.
        FolderModel folder = mDirectory.getMetaInfo();
        
        if (StringUtils.isNullStr(folder.getId()) || folder.getId().equals(getRootIdFromPreference())) {
            if (mSubTitleItem != null && mTitlebar.isContain(mSubTitleItem)) {
                mTitlebar.pop();
            }
        } 
        else {
            // Any other folder gets a new item with its name, a back action that calls goBack and
            // an upload action.
            mSubTitleItem = new TitlebarView.TilebarItem(this);
            mSubTitleItem.setTitleText(folder.getName());
            mSubTitleItem.setLeftActionView(
                    R.string.title_bar_back_btn,
                    R.drawable.btn_top_back,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            goBack();
                        }
                    }
            );
            mSubTitleItem.setRightActionViewWithBackground(
                    R.drawable.btn_upload,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            prepareUpload();
                        }
                    }
            );
            // The current top item is popped before the new one is put, so moving from folder A to
            // folder B replaces A's item rather than stacking it.
            mTitlebar.pop();
            mTitlebar.put(mSubTitleItem);
        }
    }
    
    /**
     * 정렬 버튼/아이콘 업데이트
     */
    protected void setSortInfo() {
        // The button shows the popup's display name for the current column and an up arrow for
        // ascending or a down arrow for any other order.
        mSortButton.setText(mSortPopup.getSortNameByValue(mDirectory.getSort()));
        Drawable icon;
        if (mDirectory.getSortOrder() == SORT_ORDER_ASC) {
            icon = getResources().getDrawable(R.drawable.ico_arrow_up);
        } else {
            icon = getResources().getDrawable(R.drawable.ico_arrow_dw);
        }
        // Bounds are set because setCompoundDrawables draws drawables with the bounds they already
        // carry.
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        mSortButton.setCompoundDrawables(null, null, icon, null);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Shows the NORMAL group in plain list mode and the EDIT group in a selection mode.
        if (mListMode == ListMode.NORMAL) {
            menu.setGroupVisible(MENU_GROUP_NORMAL, true);
            menu.setGroupVisible(MENU_GROUP_EDIT, false);
        } else {
            menu.setGroupVisible(MENU_GROUP_NORMAL, false);
            menu.setGroupVisible(MENU_GROUP_EDIT, true);
        }
        
        // 삭제, 다운로드, 이동 메뉴 (메뉴 내 위치)
        if (mListAdapter.getCount() == 0) {
            // With the add order in onCreateOptionsMenu, indices 2, 4 and 5 are delete, download
            // and move; adding or reordering items changes which items these indices reach.
            menu.getItem(2).setEnabled(false);
            menu.getItem(4).setEnabled(false);
            menu.getItem(5).setEnabled(false);
        } else {
            menu.getItem(2).setEnabled(true);
            menu.getItem(4).setEnabled(true);
            menu.getItem(5).setEnabled(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Six items go into the NORMAL group with order values 2 to 7, and the cancel item into
        // the EDIT group, which starts hidden.
        super.onCreateOptionsMenu(menu);
        menu.add(MENU_GROUP_NORMAL, MENUID_NEWFOLDER, 2, R.string.menu_newfolder)
            .setIcon(R.drawable.ico_folder);
        menu.add(MENU_GROUP_NORMAL, MENUID_UPLOAD_STATUS, 3, R.string.menu_autoupload)
            .setIcon(R.drawable.ico_loading_ing);
        menu.add(MENU_GROUP_NORMAL, MENUID_DELETE, 4, R.string.menu_delete)
            .setIcon(R.drawable.ico_del);
        menu.add(MENU_GROUP_NORMAL, MENUID_REFRESH, 5, R.string.menu_refresh)
            .setIcon(R.drawable.ico_re);
        menu.add(MENU_GROUP_NORMAL, MENUID_DOWNLOAD, 6, R.string.menu_download)
            .setIcon(R.drawable.ico_download);
        menu.add(MENU_GROUP_NORMAL, MENUID_MOVE, 7, R.string.menu_move)
            .setIcon(R.drawable.ico_filemove);
        menu.add(MENU_GROUP_EDIT, MENUID_CANCEL, 101, R.string.menu_cancel);
        menu.setGroupVisible(MENU_GROUP_EDIT, false);
        return true;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        // Unknown ids return false; download mode is entered only when isDownloadAvailable allows
        // it, and new folder opens the reused dialog.
        boolean handled = true;
        
        switch (item.getItemId()) {
        case MENUID_DELETE:
            setListMode(ListMode.DELETE);
            break;
        case MENUID_UPLOAD_STATUS:
            gotoNewUploadActivity();
            break;
        case MENUID_REFRESH:
            refresh();
            break;
        case MENUID_DOWNLOAD:
            if (isDownloadAvailable()) {
                setListMode(ListMode.DOWNLOAD);
            }
            break;
        case MENUID_MOVE:
            setListMode(ListMode.MOVE);
            break;
        case MENUID_NEWFOLDER:
            showNewFolderDialog();
            break;
        case MENUID_CANCEL:
            setListMode(ListMode.NORMAL);
            break;
        default:
            handled = false;
        }
        
        return handled;
    }
    
    /**
     * Opens the upload screen with come_from 0 and the current folder as the default upload
     * folder; used at startup and from the menu.
     */
    private void gotoNewUploadActivity() {
        Intent intent = new Intent(this, NewUploadActivity.class);
        intent.putExtra("come_from", 0);
        DaumCloudApplication.getInstance().setDefaultUserUploadFolder(mDirectory.getMetaInfo());
        startActivityForResult(intent, REQUEST_UPLOAD);
    }
    
    /**
     * Back is always consumed and routed to goBack, so the activity finishes only through the exit
     * dialog.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean handled;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            goBack();
            handled = true;
            break;
        default:
            handled = super.onKeyDown(keyCode, event);
            break;
        }
        return handled;
    }
    
    /*
     * EVENT
     */
	@Subscribe
    public void handleEvent(CloudListEvent event) {
        // Only "type_request_to_refresh" events act, and they load the root rather than the
        // current folder; when a subfolder is on screen, getList treats this as navigation and
        // pushes the current folder onto mDirCache first.
        if ("type_request_to_refresh".equals(event.getType())) {
        	getList(getRootIdFromPreference());
        }
    }

}
