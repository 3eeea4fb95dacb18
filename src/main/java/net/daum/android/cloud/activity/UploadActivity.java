/*
 * Lets the user build a list of local files and upload them one at a time to a chosen cloud
 * folder, then returns the number of successes and the folder id to the caller. Files come from
 * the media chooser dialog, the camera, an external file browser, a media list screen, or paths
 * that other apps pass through the application object. Each item's state lives in mStatusHash
 * keyed by file path, and a missing entry means READY. An UploadTask uploads one item and, when it
 * ends, scans forward for the next READY item and starts a new task for it, which replaces mTask.
 * mListMode switches the screen between editing the list and uploading, and it decides what back,
 * item cancel buttons and a cancelled task do.
 */
package net.daum.android.cloud.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import net.daum.android.cloud.R;
import net.daum.android.cloud.activity.base.BaseActivity;
import net.daum.android.cloud.application.DaumCloudApplication;
import net.daum.android.cloud.constants.C;
import net.daum.android.cloud.dao.TransactionDao;
import net.daum.android.cloud.dao.TransactionDaoImpl;
import net.daum.android.cloud.dao.helper.FileInputStreamEntity;
import net.daum.android.cloud.model.FolderModel;
import net.daum.android.cloud.model.content.MediaModel;
import net.daum.android.cloud.preference.CloudPreference;
import net.daum.android.cloud.util.BRMessage;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.FileUtils;
import net.daum.android.cloud.util.ImageUtils;
import net.daum.android.cloud.util.NetworkStatus;
import net.daum.android.cloud.util.StringUtils;
import net.daum.android.cloud.util.ThumbnailLoader;
import net.daum.android.cloud.util.Utils;
import net.daum.android.cloud.widget.ExternalAppSelectDialog;
import net.daum.android.cloud.widget.SimpleDialogBuilder;
import net.daum.android.cloud.widget.TitlebarView;
import net.daum.android.cloud.widget.TotalProgressView;

public class UploadActivity extends BaseActivity {

    /**
     * Intent extra holding the destination FolderModel; a missing folder, or one with the root id,
     * uploads to the root.
     */
    public static final String PARAMS_DEST_FOLDER = "destFolder";
    /**
     * Key under which callers put the list of file paths into the application's pass-argument
     * store; initParams and onNewIntent pop it from there rather than reading it from the intent.
     */
    public static final String PARAMS_UPLOAD_LIST = "upload_list";

    /**
     * Result extras set by close: the number of SUCCESS items and the id of the folder that was
     * uploaded to.
     */
    public static final String RETURN_UPLOAD_COUNT = "upload_count";
    public static final String RETURN_UPLOAD_FOLDERID = "upload_folderid";

    /**
     * Request codes that onActivityResult switches on; each is paired with one
     * startActivityForResult call in this class.
     */
    private static final int CAMERA_IMAGE_REQUEST = 1;
    private static final int CAMERA_MOVIE_REQUEST = 2;
    private static final int FILE_SELECT_REQUEST = 3;
    private static final int UPLOAD_FOLDER_CHANGE_REQUEST = 4;
    private static final int ETC_FILE_SELECT_REQUEST = 5;

    /**
     * Per-item states stored in mStatusHash. getUploadStatus reports READY for any path with no
     * entry, so newly added items need no explicit put.
     */
    private static final int UPLOAD_PROGRESS_STATUS_READY = 1;
    private static final int UPLOAD_PROGRESS_STATUS_PROGRESS = 2;
    private static final int UPLOAD_PROGRESS_STATUS_SUCCESS = 3;
    private static final int UPLOAD_PROGRESS_STATUS_FAILED = 4;
    private static final int UPLOAD_PROGRESS_STATUS_CANCELLED = 5;

    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState for the list and the
     * status map.
     */
    private static final String KEY_UPLOAD_LIST = "Saved Upload List";
    private static final String KEY_UPLOAD_STATUS = "Saved Upload Status";

    /**
     * SELECT lets the user edit the list; UPLOAD is set by executeUpload and cleared by
     * suspendUpload and closeIfNoFailed. Back, the title bar left action, the upload button, item
     * cancel buttons and onCancelled all branch on it.
     */
    private static final int LIST_MODE_SELECT = 1;
    private static final int LIST_MODE_UPLOAD = 2;
    private int mListMode = LIST_MODE_SELECT;

    /**
     * Items shown by the adapter and uploaded in index order. FILE_SELECT_REQUEST can replace the
     * whole list object, so the adapter and the task read this field each time rather than keeping
     * a reference.
     */
    private ArrayList<MediaModel> mListData;
    /**
     * Status per file path. Because the key is the path, two items with the same path would share
     * one status; addExtraDataIfExist and the ETC_FILE_SELECT_REQUEST branch refuse such
     * duplicates.
     */
    private HashMap<String, Integer> mStatusHash = new HashMap<String, Integer>();
    private UploadListAdapter mListAdapter;

    private ImageView mUploadFolderIcon;
    private TextView mUploadFolderNameView;
    private ListView mListView;
    /**
     * One row view kept for whichever item is uploading. onProgressUpdate writes the percent into
     * this view's holder, and getView hands it out for the PROGRESS row.
     */
    private View mProgressViewItem;
    private TotalProgressView mTotalProgressView;
    private Button mUploadBtn;
    private TextView mSelectedCount;
    private TitlebarView mTitlebar;
    private Button mUploadFolderChangeBtn;

    /**
     * The most recent UploadTask. executeNextTask replaces it with each task it starts, so
     * cancelUpload and continueUpload act on the item that is currently uploading.
     */
    private UploadTask mTask;
    private AlertDialog mMediaSelectDialog;

    /**
     * Byte totals behind the overall progress bar: mTotalSize is the sum of all item sizes, and
     * mTotalTransferred counts the bytes of items already finished, cancelled or skipped.
     */
    private long mTotalSize;
    private long mTotalTransferred;
    private FolderModel mUploadFolder;
    /**
     * Id sent with every upload. setUploadFolder sets it to the root id when no usable folder is
     * given, while mUploadFolder is only set for a non-root folder or by the folder chooser.
     */
    private String mUploadFolderId;

    /**
     * Count of SUCCESS items, shown as the uploaded count in the total progress view.
     */
    private int mUploadCompleteCount;
    private TransactionDao transactionDao = new TransactionDaoImpl();
    /**
     * Output path for the camera picture. It is set before the capture intent starts and read back
     * in onActivityResult.
     */
    private String mImageCaptureFilepath;

    private BroadcastReceiver mBroadcastReceiver;

    private ArrayList<String> mExtraDataList; // file paths passed in from other apps
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initLayout must run first because the later steps look up or use its views. initList
        // creates mListData, which addExtraDataIfExist needs for the paths popped by initParams,
        // so those paths are added last.
        initLayout();
        initParams();
        initTitleBar();
        initList();
        initMediaSelectDialog();
        initNetworkChangedReceiver();
        init();

        addExtraDataIfExist();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only the upload action is handled here; a null intent or any other action goes to the
        // default handling.
        if (intent == null || !("net.daum.android.cloud.intent.action.upload".equals(intent.getAction()))) {
            super.onNewIntent(intent);
            return;
        }
        mExtraDataList = ((DaumCloudApplication) getApplicationContext()).popPassArgument(PARAMS_UPLOAD_LIST);
        Debug2.d("from ext app : ");
        // While selecting, the new paths join the list at once. During an upload the user is asked
        // first; agreeing suspends the upload, which puts the running item back to READY, and then
        // adds the paths.
        if (mListMode == LIST_MODE_SELECT) {
            addExtraDataIfExist();
        } else {
            SimpleDialogBuilder dialogBuilder = new SimpleDialogBuilder(this,
                    R.string.dialog_msg_upload_from_ext_app,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            suspendUpload();
                            addExtraDataIfExist();
                        }
                    });
            dialogBuilder.setNegativeButtonListener(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });
            dialogBuilder.show();
        }
    };

    /**
     * Adds each existing path from mExtraDataList that is not already listed, inserting at index 0
     * so the last path given ends up on top: for paths a then b the list starts b, a. Null paths
     * and missing files are skipped without notice, and the adapter is notified once after the
     * loop.
     */
    private void addExtraDataIfExist() {
        if (mExtraDataList != null) {
            Debug2.d("addExtraDataIfExist, data size : " + mExtraDataList.size());
            for (int i = 0, size = mExtraDataList.size(); i < size; i++) {
                String curPath = mExtraDataList.get(i);
                if (curPath != null && new File(curPath).exists()) {
                    if (!containsInUploadList(curPath)) {
                        mListData.add(0, new MediaModel(curPath));
                    }
                }
            }
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Linear scan by exact path string, so two different spellings of the same file count as
     * different items.
     */
    private boolean containsInUploadList(String curPath) {
        for (int i = 0, size = mListData.size(); i < size; i++) {
            if (mListData.get(i).getPath().equals(curPath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Watches connectivity changes while the activity lives, and onDestroy unregisters the
     * receiver. If all networks are lost, or only mobile data is left while the preference forbids
     * it, the receiver shows a message and suspends the upload, which puts the current item back
     * to READY.
     */
    private void initNetworkChangedReceiver() {
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (NetworkStatus.notConnected()) {
                    new SimpleDialogBuilder(context, R.string.dialog_msg_network_none).show();
                    suspendUpload();
                } else if (!CloudPreference.getInstance().use3GNetwork()
                        && !NetworkStatus.canUseNetworkExcept3G()) {
                    new SimpleDialogBuilder(context, R.string.dialog_msg_3g_network_restrict).show();
                    suspendUpload();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Debug2.d("onResume");
        showMediaSelectDialog();
    }

    /**
     * Dismissing first stops a second show from stacking on a chooser that is already open. The
     * chooser only comes back when the list is empty, and because the adapter observer also calls
     * this method, removing the last item reopens it.
     */
    private void showMediaSelectDialog() {
        if (mMediaSelectDialog.isShowing()) {
            mMediaSelectDialog.dismiss();
        }
        if (mListAdapter.getCount() == 0) {
            mMediaSelectDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in initNetworkChangedReceiver.
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // During an upload, back asks for confirmation; otherwise any task is cancelled and the
        // screen closes with its results. Returning true stops the default finish.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mListMode == LIST_MODE_UPLOAD) {
                    openCloseDialog();
                } else {
                    cancelUpload();
                    close();
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the chooser once; showMediaSelectDialog and the title bar right action reuse it.
     * Items 0 to 2 open the media list with fixed type and mode codes, 3 and 4 launch the camera,
     * and 5 opens an external file browser. Cancelling it by button or by back closes the screen
     * only when nothing is queued yet.
     */
    private void initMediaSelectDialog() {
        mMediaSelectDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.upload_media_select_dialog_title)
                .setIcon(null)
                .setItems(R.array.upload_type, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case 0:
                                openMediaBrowser(1, 2);
                                break;
                            case 1:
                                openMediaBrowser(2, 1);
                                break;
                            case 2:
                                openMediaBrowser(4, 1);
                                break;
                            case 3: // Take a Picture
                                // The camera writes to this file, so the path is kept in a field;
                                // onActivityResult adds it to the list. The name is the current
                                // time in milliseconds with a .JPG suffix.
                                mImageCaptureFilepath = C.PATH_CACHE + System.currentTimeMillis() + ".JPG";
                                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mImageCaptureFilepath)));
                                startActivityForResult(cameraIntent, CAMERA_IMAGE_REQUEST);
                                break;
                            case 4: // Make Video
                                Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                                // A quality extra of 0 asks the camera for low-quality video. The
                                // saved file is found later through the content uri returned in
                                // the result.
                                videoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                                startActivityForResult(videoIntent, CAMERA_MOVIE_REQUEST);
                                break;
                            case 5: //etc
                                openFileBrowser();
                                break;
                        }
                    }
                })
                .setNegativeButton(R.string.upload_media_select_dialog_cancel, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (mListData.size() == 0) {
                            close();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mListData.size() == 0) {
                            close();
                        }
                    }
                }).create();
    }

    protected void openFileBrowser() {
        Intent requestIntent = new Intent(Intent.ACTION_GET_CONTENT);
        requestIntent.setType("file/*");

        ExternalAppSelectDialog dialog = new ExternalAppSelectDialog(
                this,
                requestIntent,
                R.string.dialog_title_select_file_browser,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ListView listView = ((AlertDialog) dialog).getListView();
                        // The picker's list adapter holds ResolveInfo entries, so the clicked row
                        // gives the app's package and activity names.
                        ResolveInfo info = (ResolveInfo) listView.getAdapter().getItem(which);
                        Intent resultIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        resultIntent.setType("file/*");
                        resultIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                        startActivityForResult(resultIntent, ETC_FILE_SELECT_REQUEST);
                    }
                });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                showMediaSelectDialog();
            }
        });
        dialog.show();

    }

    private void initLayout() {
        setContentView(R.layout.upload_activity);
        mUploadFolderIcon = (ImageView) findViewById(R.id.upload_folder_icon);
        mUploadFolderNameView = (TextView) findViewById(R.id.upload_folder_name);
        mUploadFolderChangeBtn = (Button) findViewById(R.id.upload_folder_change_btn);
        mListView = (ListView) findViewById(R.id.upload_list);
        mTotalProgressView = (TotalProgressView) findViewById(R.id.upload_progress_view);
        mUploadBtn = (Button) findViewById(R.id.upload_upload_btn);
        mSelectedCount = (TextView) findViewById(R.id.upload_select_count);
    }

    /**
     * The destination folder comes from the intent extra and the paths come from the application's
     * pass-argument store. setUploadFolder runs even when the extra is missing, so the root
     * becomes the default destination.
     */
    private void initParams() {
        Intent intent = getIntent();
        if (intent != null) {
            FolderModel folder = intent.getParcelableExtra(PARAMS_DEST_FOLDER);
            mExtraDataList = ((DaumCloudApplication) getApplicationContext()).popPassArgument(PARAMS_UPLOAD_LIST);
            setUploadFolder(folder);
        }
    }

    /**
     * The left action behaves like the back key. The right action opens the media chooser, and
     * executeUpload disables it while uploading.
     */
    private void initTitleBar() {
        mTitlebar = (TitlebarView) findViewById(R.id.upload_list_titlebar);
        TitlebarView.TilebarItem item = mTitlebar.getTitlebarItem();
        item.setLeftAction(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListMode == LIST_MODE_UPLOAD) {
                    openCloseDialog();
                } else {
                    cancelUpload();
                    close();
                }
            }
        });
        item.setRightAction(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mMediaSelectDialog.show();
            }
        });
    }

    /**
     * Confirming cancels the running task and closes with whatever has succeeded so far. Declining
     * only dismisses the dialog, and the upload carries on.
     */
    protected void openCloseDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.dialog_msg_canecl_upload)
                .setPositiveButton(R.string.alert_dialog_yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelUpload();
                        close();
                    }
                }).setNegativeButton(R.string.alert_dialog_no, null).show();
    }

    /**
     * The observer keeps the selected-count text and the upload button in step with the list: the
     * button is enabled only while at least one item exists. Every notifyDataSetChanged also runs
     * showMediaSelectDialog.
     */
    private void initList() {
        mListData = new ArrayList<MediaModel>();
        mListAdapter = new UploadListAdapter(this);
        mListAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                mSelectedCount.setText(
                        StringUtils.getTemplateMessage(
                                getApplicationContext(),
                                R.string.info_view_template_select_file,
                                "" + mListAdapter.getCount()));
                if (mListAdapter.getCount() > 0) {
                    mUploadBtn.setEnabled(true);
                } else {
                    mUploadBtn.setEnabled(false);
                }
                showMediaSelectDialog();
            }
        });
        mListView.setAdapter(mListAdapter);
    }

    /**
     * In select mode the upload button runs the network and quota checks and then starts the
     * upload; in upload mode it suspends. It starts disabled until the adapter observer sees
     * items.
     */
    private void init() {
        mUploadFolderChangeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                intentToUploadFolderSelectorActivity();
            }
        });
        mUploadBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListMode == LIST_MODE_SELECT) {
                    if (canExecuteUpload()) {
                        checkUploadFolderAndExecuteUpload();
                    }
                } else {
                    suspendUpload();
                }
            }
        });
        mUploadBtn.setEnabled(false);

        // The total progress cancel button stops the task and closes at once, without the
        // confirmation that back asks for.
        mTotalProgressView.getCancelBtn().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                cancelUpload();
                close();
            }
        });

        mTotalSize = 0;
        mTotalTransferred = 0;

        // Prepares the shared progress row with a visible bar at 0 and the status text hidden,
        // since only the uploading row uses this view.
        mProgressViewItem = createItemView(getLayoutInflater());
        ViewHolder holder = (ViewHolder) mProgressViewItem.getTag();
        holder.progressbar.setProgress(0);
        holder.progressbar.setVisibility(View.VISIBLE);
        holder.status.setVisibility(View.GONE);
    }

    /**
     * Shows a message and returns false at the first failed check: no network, only mobile data
     * while the preference forbids it, or not enough quota. The quota check adds every listed
     * item's size to the used amount, whatever its status. With a quota of 1000, 900 used and
     * items of 60 and 40 bytes, the sum is 1000; the quota must be strictly larger, so the upload
     * is refused.
     */
    protected boolean canExecuteUpload() {
        if (NetworkStatus.notConnected()) {
            new SimpleDialogBuilder(this, R.string.dialog_msg_network_none).show();
            return false;
        }
        if (!CloudPreference.getInstance().use3GNetwork()
                && !NetworkStatus.canUseNetworkExcept3G()) {
            new SimpleDialogBuilder(this, R.string.dialog_msg_3g_network_restrict).show();
            return false;
        }
        String quota = ((DaumCloudApplication) getApplicationContext()).getAccountInfo(this).getQuota();
        String quotaUsed = ((DaumCloudApplication) getApplicationContext()).getAccountInfo(this).getQuotaUsed();
        long fileTotalSize = StringUtils.parseLong(quotaUsed);
        MediaModel mo;
        for (int i = 0, size = mListData.size(); i < size; i++) {
            mo = mListData.get(i);
            fileTotalSize += mo.getSize();
        }
        if (StringUtils.parseLong(quota) <= fileTotalSize) {
            new SimpleDialogBuilder(this, R.string.dialog_msg_exceed_size).show();
            return false;
        }
        return true;
    }

    /**
     * An upload into a shared folder needs confirmation first. Other folders, including the root
     * where mUploadFolder may be null, start at once.
     */
    protected void checkUploadFolderAndExecuteUpload() {
        if (mUploadFolder != null && mUploadFolder.isShared()) {
            SimpleDialogBuilder dialogBuilder = new SimpleDialogBuilder(this, R.string.dialog_msg_upload_share_folder);
            dialogBuilder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    executeUpload();
                }
            });
            dialogBuilder.show();
        } else {
            executeUpload();
        }
    }

    /**
     * Restores the list and status map that onSaveInstanceState stored. New collections are built
     * from the restored ones, and the adapter is notified so the count text and upload button
     * follow.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        ArrayList<MediaModel> list = savedInstanceState.getParcelableArrayList(KEY_UPLOAD_LIST);
        HashMap<String, Integer> statusMap = (HashMap<String, Integer>) savedInstanceState
                .getSerializable(KEY_UPLOAD_STATUS);

        if (list != null) {
            mListData = new ArrayList<MediaModel>(list);
        }

        if (statusMap != null) {
            mStatusHash = new HashMap<String, Integer>(statusMap);
            // No task survives recreation, so an item that was uploading goes back to READY.
            mStatusHash.values().remove(Integer.valueOf(UPLOAD_PROGRESS_STATUS_PROGRESS));
        }

        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The list has to hold Parcelable models and the map has to be Serializable, to match the
        // getters used in onRestoreInstanceState.
        savedInstanceState.putParcelableArrayList(KEY_UPLOAD_LIST, mListData);
        savedInstanceState.putSerializable(KEY_UPLOAD_STATUS, mStatusHash);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Inflates one row and stores its child views in a ViewHolder tag, so getView, init and the
     * task can reach them without new lookups.
     */
    private View createItemView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.upload_item, null);
        ViewHolder holder = new ViewHolder();
        holder.icon = (ImageView) view.findViewById(R.id.upload_item_icon);
        holder.name = (TextView) view.findViewById(R.id.upload_item_name);
        holder.status = (TextView) view.findViewById(R.id.upload_item_status);
        holder.progressbar = (ProgressBar) view.findViewById(R.id.upload_item_progress);
        holder.cancel = (ImageButton) view.findViewById(R.id.upload_item_cancel_btn);
        holder.percent = (TextView) view.findViewById(R.id.upload_item_upload_percent);
        view.setTag(holder);
        return view;
    }

    /**
     * Child views of one row, kept as that view's tag.
     */
    class ViewHolder {
        ImageView icon;
        TextView name;
        TextView status;
        ProgressBar progressbar;
        ImageButton cancel;
        TextView percent;
    }

    /**
     * In select mode the cancel button removes the item. During an upload it never removes
     * anything: a READY item is marked CANCELLED so executeNextTask skips it, and SUCCESS, FAILED
     * or CANCELLED items are left as they are, with their button already hidden.
     */
    private void onItemCancelBtnClick(MediaModel mo) {
        if (mListMode == LIST_MODE_SELECT) {
            mListData.remove(mo);
            mListAdapter.notifyDataSetChanged();
        } else {
            int status = getUploadStatus(mo);
            // Cancelling the running item marks it CANCELLED and stops its task, and
            // continueUpload then starts the next READY item after it.
            if (status == UPLOAD_PROGRESS_STATUS_PROGRESS) {
                // Setting CANCELLED before cancelling the task means onCancelled no longer finds
                // PROGRESS, so it leaves this status alone.
                setUploadStatus(mo, UPLOAD_PROGRESS_STATUS_CANCELLED);
                cancelUpload();
                continueUpload();
                mListAdapter.notifyDataSetChanged();
            } else if (status == UPLOAD_PROGRESS_STATUS_READY) {
                setUploadStatus(mo, UPLOAD_PROGRESS_STATUS_CANCELLED);
                mListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Switches to upload mode, resets the counters and the total progress, and greys out the title
     * bar right action and the folder change button so the list and destination stay fixed. The
     * task created here is never executed; its executeNextTask(0) scans from the first item and
     * starts a new task for the first READY one, which replaces mTask.
     */
    private void executeUpload() {
        mListMode = LIST_MODE_UPLOAD;
        mUploadBtn.setText(R.string.upload_suspend_btn);
        mTotalTransferred = 0;
        calculateTotalSize();

        mTotalProgressView.setUploadCount(0);
        mTotalProgressView.setTotalCount(mListData.size());
        mTotalProgressView.setProgress(0);
        mTotalProgressView.showProgress();
        mUploadCompleteCount = 0;

        TitlebarView.TilebarItem item = mTitlebar.getTitlebarItem();
        Button btn = (Button) item.getRightActionView();
        btn.setEnabled(false);
        btn.setTextColor(btn.getTextColors().withAlpha(90));

        mUploadFolderChangeBtn.setEnabled(false);
        // An alpha animation from 0.5 to 0.5 with zero duration and fillAfter keeps the button
        // drawn at half opacity; suspendUpload clears it.
        AlphaAnimation anim = new AlphaAnimation(0.5F, 0.5F);
        anim.setDuration(0);
        anim.setFillAfter(true);
        mUploadFolderChangeBtn.startAnimation(anim);

        mTask = new UploadTask();
        mTask.executeNextTask(0);
    }

    /**
     * Mode is set to SELECT before the task is cancelled. onCancelled then returns the running
     * item to READY instead of CANCELLED, and it does not try to close the screen. The buttons
     * that executeUpload disabled are restored.
     */
    private void suspendUpload() {
        mListMode = LIST_MODE_SELECT;
        cancelUpload();

        mUploadBtn.setText(R.string.upload_start_btn);
        mTotalProgressView.hideProgress();
        mUploadFolderChangeBtn.setEnabled(true);
        mUploadFolderChangeBtn.clearAnimation();

        TitlebarView.TilebarItem item = mTitlebar.getTitlebarItem();
        Button btn = (Button) item.getRightActionView();
        btn.setEnabled(true);
        btn.setTextColor(btn.getTextColors().withAlpha(255));
    }

    /**
     * Sums item sizes into mTotalSize. An empty list or all-zero sizes leave it at 0, which
     * updateTotalProgressView and onProgressUpdate check before dividing.
     */
    private void calculateTotalSize() {
        mTotalSize = 0;
        for (int i = 0; i < mListData.size(); i++) {
            mTotalSize += mListData.get(i).getSize();
        }
    }

    /**
     * cancel(true) also interrupts the worker thread, and the upload listener's isAborted then
     * returns true; onCancelled runs afterwards on the main thread.
     */
    private void cancelUpload() {
        if (mTask != null) {
            mTask.cancel(true);
        }
    }

    /**
     * Resumes scanning from the item after the current task's position. It starts the next READY
     * item, or ends the run when none is left.
     */
    private void continueUpload() {
        if (mTask != null) {
            mTask.executeNextTask();
        }
    }

    /**
     * Counts SUCCESS items and broadcasts that count when it is above zero. It then finishes with
     * RESULT_OK carrying the count and the folder id, reporting OK even when nothing was uploaded.
     */
    private void close() {
        int count = 0;
        int failed = 0;
        if (mListData != null) {
            MediaModel mo;
            for (int i = 0; i < mListData.size(); i++) {
                mo = mListData.get(i);
                int status = getUploadStatus(mo);
                if (status == UPLOAD_PROGRESS_STATUS_SUCCESS) {
                    count++;
                } else if (status == UPLOAD_PROGRESS_STATUS_FAILED) {
                    failed++;
                }
            }
        }

        if (count > 0) {
            BRMessage.sendUploadResult(getApplicationContext(), count);
        }

        Intent intent = new Intent();
        intent.putExtra(RETURN_UPLOAD_COUNT, count);
        intent.putExtra(RETURN_UPLOAD_FOLDERID, mUploadFolderId);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Reached when no READY item remains. It leaves upload mode with the upload button disabled;
     * if any item FAILED, the screen stays open with a message, otherwise it closes.
     */
    public void closeIfNoFailed() {
        mUploadBtn.setEnabled(false);
        mListMode = LIST_MODE_SELECT;
        int failed = 0;

        if (mListData != null) {
            MediaModel mo;
            for (int i = 0; i < mListData.size(); i++) {
                mo = mListData.get(i);
                int status = getUploadStatus(mo);
                if (status == UPLOAD_PROGRESS_STATUS_FAILED) {
                    failed++;
                }
            }
        }

        if (failed > 0) {
            new SimpleDialogBuilder(this, R.string.dialog_msg_upload_failed_exist).show();
        } else {
            close();
        }
    }

    /**
     * Without external storage a message is shown, and dismissing it returns to the chooser if the
     * list is empty. Otherwise the media list opens with the given type and mode codes.
     */
    private void openMediaBrowser(int type, int mode) {
        if (!Utils.isExternalStorageAvailable()) {
            SimpleDialogBuilder dialog = new SimpleDialogBuilder(this, R.string.dialog_msg_unavailable_sdcard, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    showMediaSelectDialog();
                }
            });
            dialog.show();
        } else {
            intentToMediaContentListActivity(type, mode);
        }
    }

    /**
     * The current list is handed over through the application's pass-argument store under list.
     * For FILE_SELECT_REQUEST, onActivityResult pops r_list and, if present, replaces mListData
     * with it.
     */
    private void intentToMediaContentListActivity(int type, int mode) {
        Intent i = new Intent(this, MediaContentListActivity.class);
        i.putExtra("type", type);
        i.putExtra("mode", mode);
        ((DaumCloudApplication) getApplicationContext()).putPassArgument("list", mListData);
        startActivityForResult(i, FILE_SELECT_REQUEST);
    }

    /**
     * Uploads the single item at position. Because an AsyncTask runs only once, each finished,
     * failed or cancelled step hands over to the next item by creating a new task.
     */
    protected class UploadTask extends AsyncTask<Void, Integer, String> {
        /**
         * Item this task uploads; onPreExecute reads it from mListData, and it is null until then.
         */
        MediaModel uploadFile;
        int position;

        /**
         * Connects the upload entity's callbacks to this task: percent updates go to
         * onProgressUpdate on the main thread, and isAborted becomes true once the task is
         * cancelled.
         */
        private FileInputStreamEntity.ProgressListener listener = new FileInputStreamEntity.ProgressListener() {
            @Override
            public void updateProgress(int updateProgress) {
                publishProgress(updateProgress);
            }

            @Override
            public boolean isAborted() {
                return isCancelled();
            }
        };

        /**
         * Position 0 is used by executeUpload, which only calls executeNextTask(0) on this task
         * and never executes it.
         */
        public UploadTask() {
            position = 0;
        }

        public UploadTask(int position) {
            this.position = position;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the upload. It marks the item PROGRESS, resets the
            // shared row's bar, scrolls to the row and redraws, so that getView swaps the shared
            // row in.
            uploadFile = mListData.get(position);
            mTotalProgressView.setUploadCount(mUploadCompleteCount);
            mStatusHash.put(uploadFile.getPath(), UPLOAD_PROGRESS_STATUS_PROGRESS);
            ViewHolder holder = (ViewHolder) mProgressViewItem.getTag();
            holder.progressbar.setProgress(0);
            // smoothScrollToPosition needs API level 8; older versions focus the list and jump to
            // the row instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                mListView.smoothScrollToPosition(position);
            } else {
                mListView.requestFocusFromTouch();
                mListView.setSelection(position);
            }
            mListAdapter.notifyDataSetChanged();
        }

        /**
         * Returns the server result, or null on any failure: no upload path from the dao, or an
         * exception from scaling or uploading. onPostExecute treats null as FAILED.
         */
        @Override
        protected String doInBackground(Void... unuse) {
            String result = null;
            int size = CloudPreference.getInstance().getImageUploadSize();
            String uploadUrl = transactionDao.getUploadPath();
            if (uploadUrl != null) {
                try {
                    // Images are scaled into a new file before upload unless the image size
                    // setting is 3; other files upload from their own path.
                    if (FileUtils.isImageFile(uploadFile.getName())
                            && size != 3) {
                        String scaledPath = FileUtils.createScaledImageFile(new File(uploadFile.getPath()), size);
                        result = transactionDao.upload(uploadUrl, mUploadFolderId, scaledPath, listener);
                    } else {
                        result = transactionDao.upload(uploadUrl, mUploadFolderId, uploadFile.getPath(), listener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Debug2.d(e.getMessage());
                }
            }
            return result;
        }

        /**
         * Runs on the main thread after cancel. updateTotalProgressView adds this item's size to
         * the transferred bytes in the same way it does for an item that has finished.
         */
        @Override
        protected void onCancelled() {
            if (uploadFile != null) {
                // The scaled copy made for image uploads is removed by name on cancel as well as
                // on finish. A suspended item goes back to READY; otherwise the status moves to
                // CANCELLED so executeNextTask will skip this item.
                FileUtils.deleteFile("/sdcard/DaumCloud/.tmp/" + uploadFile.getName()); // tmp delete
                if (getUploadStatus(uploadFile) == UPLOAD_PROGRESS_STATUS_PROGRESS) {
                    mStatusHash.put(uploadFile.getPath(), mListMode == LIST_MODE_UPLOAD
                            ? UPLOAD_PROGRESS_STATUS_CANCELLED : UPLOAD_PROGRESS_STATUS_READY);
                }
                updateTotalProgressView();
            }
            // Any READY or PROGRESS item left means the user will continue or resume. Only when
            // none remains, and still in upload mode, does the screen try to close.
            int lastStopPostion = -1;
            for (int i = 0; i < mListData.size(); i++) {
                int status = getUploadStatus(mListData.get(i));
                if (status == UPLOAD_PROGRESS_STATUS_READY
                        || status == UPLOAD_PROGRESS_STATUS_PROGRESS) {
                    lastStopPostion = i;
                }
            }
            if (lastStopPostion == -1 && mListMode == LIST_MODE_UPLOAD) {
                closeIfNoFailed();
            }
        }

        /**
         * Removes the temporary scaled copy by file name, records SUCCESS or FAILED, and moves on
         * to the next item. On success the application is told to refresh the image list (for
         * images) and to refresh the target folder later, and the complete count rises.
         */
        @Override
        protected void onPostExecute(String result) {
            if (uploadFile != null) {
                FileUtils.deleteFile("/sdcard/DaumCloud/.tmp/" + uploadFile.getName()); // tmp delete
            }
            if (result != null) {
                mStatusHash.put(uploadFile.getPath(), UPLOAD_PROGRESS_STATUS_SUCCESS);
                if (FileUtils.isImageFile(uploadFile.getName())) {
                    ((DaumCloudApplication) getApplicationContext()).setNeedImageListRefresh(true);
                }
                ((DaumCloudApplication) getApplicationContext()).addFutureRefreshFolderID(mUploadFolderId);
                mUploadCompleteCount++;
            } else {
                mStatusHash.put(uploadFile.getPath(), UPLOAD_PROGRESS_STATUS_FAILED);
            }
            updateTotalProgressView();
            executeNextTask();
        }

        /**
         * Adds the finished item's size to the transferred bytes and shows their share of the
         * total. With a total of 1000 bytes, 300 already done and a 200-byte item finishing,
         * progress is 500 * 100 / 1000 = 50. A zero total is recomputed first, and if it stays
         * zero the current bar value is kept so there is no division by zero.
         */
        protected void updateTotalProgressView() {
            mTotalTransferred += uploadFile.getSize();
            if (mTotalSize == 0) {
                calculateTotalSize();
            }
            int progress;
            if (mTotalSize > 0) {
                progress = (int) ((mTotalTransferred * 100) / mTotalSize);
            } else {
                progress = mTotalProgressView.getProgress();
            }
            mTotalProgressView.setProgress(progress);
            mListAdapter.notifyDataSetChanged();
        }

        /**
         * Continues with the item after this task's own item.
         */
        protected void executeNextTask() {
            executeNextTask(position + 1);
        }

        /**
         * Walks forward from position. The first READY item gets a new task, which becomes mTask,
         * and the scan stops. Every other item counts as done: its size joins the transferred
         * bytes, SUCCESS items raise the complete count, and the count and bar are updated. For
         * statuses SUCCESS, CANCELLED, READY from 0, the first two are counted and a task starts
         * at index 2. When nothing READY remains, closeIfNoFailed ends the run.
         */
        protected void executeNextTask(int position) {

            for (int i = position; i < mListData.size(); i++) {
                int status = getUploadStatus(mListData.get(i));
                if (status == UPLOAD_PROGRESS_STATUS_READY) {
                    mTask = (UploadTask) new UploadTask(i).execute();
                    return;
                }

                mTotalTransferred += mListData.get(i).getSize();
                if (status == UPLOAD_PROGRESS_STATUS_SUCCESS) {
                    mUploadCompleteCount++;
                }
                mTotalProgressView.setUploadCount(i);
                mTotalProgressView.setProgress((int) (mTotalTransferred * 100 / mTotalSize));
                mListAdapter.notifyDataSetChanged();
            }
            closeIfNoFailed();
        }

        @Override
        protected void onProgressUpdate(Integer... params) {
            int percent = params[0];
            // Estimates bytes sent as the finished bytes plus percent hundredths of this item.
            // Integer division drops the remainder first: a 250-byte item at 40% gives 250 / 100 *
            // 40 = 80, not 100. With 300 bytes done and a total of 1000, the bar shows 380 * 100 /
            // 1000 = 38.
            Long progress = mTotalTransferred + (uploadFile.getSize() / 100L) * percent;
            if (mTotalSize == 0) {
                calculateTotalSize();
            }

            int value;
            if (mTotalSize > 0) {
                value = (int) ((progress * 100) / mTotalSize);
            } else {
                value = mTotalProgressView.getProgress();
            }
            mTotalProgressView.setProgress(value);
            // The per-item bar and the percent text belong to the shared progress row.
            ViewHolder holder = (ViewHolder) mProgressViewItem.getTag();
            holder.progressbar.setProgress(percent);
            holder.percent.setText(percent + "%");
        }
    }

    /**
     * Row adapter over mListData. It reads the field on each call, so a list replaced in
     * onActivityResult shows up on the next notify.
     */
    private class UploadListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ThumbnailLoader loader;
        /**
         * When true, image rows get a full thumbnail load; when false, only a cached thumbnail is
         * used.
         */
        public boolean isIdle = true;

        public UploadListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            loader = new ThumbnailLoader();
        }

        @Override
        public int getCount() {
            return mListData == null ? 0 : mListData.size();
        }

        @Override
        public Object getItem(int position) {
            return mListData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mListData.get(position).get_id();
        }

        /**
         * Recycled rows are adjusted before binding. The PROGRESS row is replaced by a fresh
         * shared progress view that carries over the old bar value, so the row on screen is the
         * one onProgressUpdate writes to. Any other recycled row has its bar and percent hidden
         * and its status text shown again.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final MediaModel item = mListData.get(position);

            if (convertView == null) {
                convertView = createItemView(inflater);
            } else {
                if (getUploadStatus(item) == UPLOAD_PROGRESS_STATUS_PROGRESS) {
                    int saveProgress = ((ViewHolder) mProgressViewItem.getTag()).progressbar
                            .getProgress();
                    mProgressViewItem = createItemView(inflater);
                    ViewHolder holder = (ViewHolder) mProgressViewItem.getTag();
                    holder.progressbar.setProgress(saveProgress);
                    holder.progressbar.setVisibility(View.VISIBLE);
                    holder.percent.setVisibility(View.VISIBLE);
                    holder.status.setVisibility(View.GONE);
                    convertView = mProgressViewItem;
                } else {
                    ViewHolder holder = (ViewHolder) convertView.getTag();
                    if (holder.progressbar.getVisibility() == View.VISIBLE) {
                        holder.progressbar.setVisibility(View.GONE);
                        holder.percent.setVisibility(View.GONE);
                        holder.status.setVisibility(View.VISIBLE);
                    }
                }
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            Bitmap thumbnail = item.getThumbnail();
            // A thumbnail already stored on the model, such as a camera video's, is used directly.
            // Otherwise a file-type icon is shown, and image files get a thumbnail loaded into the
            // icon view.
            if (thumbnail != null) {
                holder.icon.setImageBitmap(thumbnail);
            } else {
                holder.icon.setImageResource(
                        ImageUtils.getIconResource(StringUtils.getExtension(item.getName()), getResources()));
                if (isIdle && FileUtils.isImageFile(item.getName())) {
                    loader.loadThumbnailImage(item, holder.icon);
                } else if (FileUtils.isImageFile(item.getName())) {
                    loader.loadCachedThumbnailImage(item, holder.icon);
                }
            }
            holder.name.setText(item.getName());

            int status = getUploadStatus(item);
            if (status == UPLOAD_PROGRESS_STATUS_READY) {
                holder.status.setText(R.string.upload_status_ready);
                holder.cancel.setVisibility(View.VISIBLE);
            } else if (status == UPLOAD_PROGRESS_STATUS_SUCCESS) {
                holder.status.setText(R.string.upload_status_success);
                holder.cancel.setVisibility(View.GONE);
            } else if (status == UPLOAD_PROGRESS_STATUS_CANCELLED) {
                holder.status.setText(R.string.upload_status_cancelled);
                holder.cancel.setVisibility(View.GONE);
            } else if (status == UPLOAD_PROGRESS_STATUS_FAILED) {
                holder.status.setText(R.string.upload_status_failed);
                holder.cancel.setVisibility(View.GONE);
            }

            // A new listener is set on every bind because recycled rows move between items.
            holder.cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onItemCancelBtnClick(item);
                }
            });


            // Even positions get a white background and odd ones a light grey, giving alternating
            // stripes.
            if ((position & 1) == 0) {
                convertView.setBackgroundColor(Color.parseColor("#ffffff"));
            } else {
                convertView.setBackgroundColor(Color.parseColor("#f0f0f0"));
            }

            return convertView;
        }
    }

    /**
     * A path with no entry is READY, which covers every newly added item and items restored
     * without a status.
     */
    private int getUploadStatus(MediaModel mo) {
        Integer result = mStatusHash.get(mo.getPath());
        return result == null ? UPLOAD_PROGRESS_STATUS_READY : result;
    }

    private void setUploadStatus(MediaModel mo, int status) {
        mStatusHash.put(mo.getPath(), status);
    }

    /**
     * The chooser gets the current folder under the same key this activity reads, and
     * onActivityResult reads the choice back as r_destFolder.
     */
    private void intentToUploadFolderSelectorActivity() {
        Intent intent = new Intent(this, UploadFolderSelectorActivity.class);
        intent.putExtra("destFolder", mUploadFolder);
        startActivityForResult(intent, UPLOAD_FOLDER_CHANGE_REQUEST);
    }

    /**
     * A null folder, a folder without an id, or the root id all select the root: the id becomes
     * the root id, and a home icon and the default name are shown. Only a non-root folder is
     * stored in mUploadFolder here.
     */
    private void setUploadFolder(FolderModel folder) {
        String rootID = CloudPreference.getInstance().getRootID();

        if (folder == null || folder.getId() == null || rootID.equals(folder.getId())) {
            mUploadFolderId = rootID;
            mUploadFolderIcon.setImageResource(R.drawable.ico_cloud_home);
            mUploadFolderNameView.setText(R.string.upload_default_folder);
        } else {
            mUploadFolder = folder;
            mUploadFolderIcon.setImageResource(folder.getIconDrawableId(getResources()));
            mUploadFolderNameView.setText(folder.getFullname());
            mUploadFolderId = folder.getId();
        }
    }

    /**
     * A result other than RESULT_OK, such as a cancelled camera or picker, changes nothing. Each
     * branch adds or replaces items and notifies the adapter, which updates the count text and the
     * upload button.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            MediaModel mo;
            switch (requestCode) {
                case CAMERA_IMAGE_REQUEST:
                    mo = new MediaModel(mImageCaptureFilepath);
                    mListData.add(0, mo);
                    mListAdapter.notifyDataSetChanged();
                    break;
                case CAMERA_MOVIE_REQUEST:
                    String filePath;
                    String fileName;
                    int size;
                    Bitmap thumbnail;
                    {
                        String[] proj = {MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.DISPLAY_NAME, MediaStore.Video.VideoColumns.SIZE};
                        // The projection order fixes the column indexes read below: 0 is the id, 1
                        // the path, 2 the display name and 3 the size. Only the first row for the
                        // returned video uri is read.
                        Cursor c = managedQuery(data.getData(), proj, null, null, null);
                        c.moveToFirst();
                        mo = new MediaModel();
                        mo.set_id(c.getLong(0));
                        filePath = c.getString(1);
                        fileName = c.getString(2);
                        size = c.getInt(3);
                        mo.setPath(filePath);
                        mo.setName(fileName);
                        mo.setSize(size);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // A sample size of 1 keeps the micro thumbnail without further
                        // subsampling.
                        options.inSampleSize = 1;
                        thumbnail = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), mo.get_id(), MediaStore.Video.Thumbnails.MICRO_KIND, options);
                        mo.setThumbnail(thumbnail);
                    }
                    mListData.add(0, mo);
                    mListAdapter.notifyDataSetChanged();
                    break;
                case FILE_SELECT_REQUEST:
                    // The popped list replaces mListData entirely; when the pop gives null, the
                    // current list is kept.
                    ArrayList<MediaModel> list = ((DaumCloudApplication) getApplicationContext()).popPassArgument("r_list");
                    if (list != null) {
                        mListData = list;
                        mListAdapter.notifyDataSetChanged();
                    }
                    break;
                case UPLOAD_FOLDER_CHANGE_REQUEST:
                    if (data != null) {
                        // mUploadFolder is set here even for the root folder, so the shared-folder
                        // check later sees the chosen folder.
                        mUploadFolder = data.getParcelableExtra("r_destFolder");
                        setUploadFolder(mUploadFolder);
                    }
                    break;
                case ETC_FILE_SELECT_REQUEST:
                    if ((data == null) || (data.getData() == null)) {
                        break;
                    }
                    // The uri's path is taken as a file path. A path already in the list is
                    // reported by message and not added.
                    MediaModel etcFile = new MediaModel(new File(data.getData().getPath()));
                    if (etcFile != null && !StringUtils.isNullStr(etcFile.getPath())) {
                        for (int i = 0, listSize = mListData.size(); i < listSize; i++) {
                            if (mListData.get(i).getPath().equals(etcFile.getPath())) {
                                BRMessage.sendMessage(this, R.string.br_download_exists_on_list);
                                return;
                            }
                        }
                        mListData.add(0, etcFile);
                        mListAdapter.notifyDataSetChanged();
                    } else {
                        BRMessage.sendMessage(this, R.string.br_get_info_from_file_brower_failed);
                    }
                    break;
            }
        }
    }
}
