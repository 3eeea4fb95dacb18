/*
 * Runs a two-tab upload screen. One tab shows the automatic upload list that the auto upload
 * service prepares. The other shows a user-chosen list, filled from the upload browser, from files
 * handed over by another app, or from a pending single-file preview. onCreate reads the intent and
 * wires views. onResume checks that the app is running, registers the connectivity receiver, picks
 * a tab and refreshes the binders, and onPause unregisters the receiver. Each tab is inflated the
 * first time it is shown and handed to a UI binder that drives its list, progress and transfer
 * button. The upload data lives in application-wide services, so this activity clears it only when
 * no upload is executing.
 */
package net.daum.android.cloud.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import net.daum.android.cloud.DaumCloud;
import net.daum.android.cloud.R;
import net.daum.android.cloud.activity.base.BaseActivity;
import net.daum.android.cloud.activity.setting.SettingAutoUploadActivity;
import net.daum.android.cloud.application.DaumCloudApplication;
import net.daum.android.cloud.model.FolderModel;
import net.daum.android.cloud.model.content.MediaModel;
import net.daum.android.cloud.preference.CloudPreference;
import net.daum.android.cloud.service.AutoUploadService;
import net.daum.android.cloud.service.BaseUploadService;
import net.daum.android.cloud.service.UserUploadService;
import net.daum.android.cloud.util.AutoUploadUIBinder;
import net.daum.android.cloud.util.BRMessage;
import net.daum.android.cloud.util.BaseUploadUIBinder;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.NetworkStatus;
import net.daum.android.cloud.util.UploadConnectionBroadcastReceiver;
import net.daum.android.cloud.util.UserUploadUIBinder;
import net.daum.android.cloud.widget.BaseDialog;
import net.daum.android.cloud.widget.LoadingDialog;
import net.daum.android.cloud.widget.SimpleDialogBuilder;
import net.daum.android.cloud.widget.UploadBrowser;
import net.daum.android.cloud.widget.popup.UploadBrowserPreview;

/**
 * Upload start activity.
 */

public class NewUploadActivity extends BaseActivity {

    /**
     * Intent extra read by initParams. Its value is MODE_AUTO_UPLOAD or MODE_USER_UPLOAD, and it
     * falls back to MODE_AUTO_UPLOAD when the extra is absent.
     */
    public static final String PARAMS_MODE = "mode";
    public static final int MODE_AUTO_UPLOAD = 0;
    public static final int MODE_USER_UPLOAD = 1;

    /**
     * Intent extra read by initParams into comeFrom; it falls back to COME_FROM_UNKNOWN when
     * absent.
     */
    public static final String PARAMS_COME_FROM = "come_from";
    public static final int COME_FROM_OPTION_MENU = 0;
    public static final int COME_FROM_UPLOAD_BUTTON = 1;
    public static final int COME_FROM_UNKNOWN = -1;

    /**
     * Key for another app's file path list. That list travels through the application object's
     * pass-argument store (hasPassArgument / popPassArgument), not through the intent extras.
     */
    public static final String PARAMS_UPLOAD_LIST = "upload_list";

    /**
     * Bundle key under which onSaveInstanceState stores the user upload list, and from which
     * onRestoreInstanceState reads it back.
     */
    private static final String STATE_KEY_LIST = "list";

    public static final String RETURN_UPLOAD_FOLDERID = "upload_folderid";
    public static final String RETURN_UPLOAD_COUNT = "upload_count";



    /**
     * Shown while the auto upload service prepares its list. hideLoader dismisses it and sets it
     * to null, so a second callback does not dismiss it again.
     */
    private LoadingDialog loadingDialog;
    private View autoUploadTopBar;
    private TextView autoUploadTopMsg;
    private ListView autoUploadListView;
    private ProgressBar autoUploadTotalProgressBar;
    private TextView autoUploadTotalPercentView;
    private TextView autoUploadTotalProgressView;
    private Button autoUploadTabBtn;
    private Button autoUploadTransferBtn;
    private Button userUploadTabBtn;
    private Button browseBtn;
    private Button closeBtn;
    private View autoUploadTabListWrapper;
    private View autoUploadTabEmptyWrapper;
    private View autoUploadTabPrWrapper;
    private View userUploadTabWrapper;

    private View userUploadTopBar;
    private TextView userUploadTopMsg;
    private ListView userUploadListView;
    private ProgressBar userUploadTotalProgressBar;
    private TextView userUploadTotalPercentView;
    private TextView userUploadTotalProgressView;
    private Button userUploadTransferBtn;
    private View userUploadNoFileView;
    private View userUploadBottomBar;

    /**
     * File paths taken from the pass-argument store by addFilesFromExtApp; null entries are
     * tolerated and skipped there.
     */
    private ArrayList<String> mExtraDataList;

    /**
     * Each of these three stays null until its state is first shown. A non-null
     * autoUploadListTabView also tells cleanUp that the auto list was displayed in this instance.
     */
    private View autoUploadListTabView;
    private View autoUploadEmptyTabView;
    private View autoUploadPrTabView;
    /**
     * Refreshed from the application object each time showDefaultTab picks the user tab. It is the
     * starting destination for files from another app and may be null.
     */
    private FolderModel defaultUserUploadFolder;
    private UploadBrowser uploadBrowser;
    /**
     * Non-null once initUserUploadTab has run. initUserUploadTab uses it as its run-once guard,
     * and cleanUp uses it to decide whether to clear user upload data.
     */
    private View userUploadView;

    /**
     * Tab requested by the launching intent; showDefaultTab uses it only while currentMode is
     * still -1.
     */
    private int modeFromParam = MODE_AUTO_UPLOAD;
    /**
     * -1 means no tab has been shown yet. After that it holds the last shown tab, which
     * showDefaultTab keeps across resumes and needToShowAlertAboutClosingThis uses to choose which
     * service to check.
     */
    private int currentMode = -1;
    private int comeFrom = COME_FROM_UNKNOWN;

    private UserUploadUIBinder userUploadUIBinder;
    private AutoUploadUIBinder autoUploadUIBinder;
    /**
     * Makes the automatic opening of the browser for an empty user list happen at most once per
     * activity instance.
     */
    private boolean shownUploadBrowserWhenEmpty = false;
    /**
     * Lets the first-time work in afterShowUserUploadTab run once. onNewIntent resets it, so a
     * newly delivered intent gets its files or preview handled again.
     */
    private boolean didAfterShowUserUploadTab = false;
    /**
     * Preview window for files from another app. onActivityResult and afterShowUserUploadTab check
     * isShowing() on it so they do not show the browser or re-add files while it is open.
     */
    private UploadBrowserPreview uploadBrowserPreviewForFilesFromExtApp;
    /**
     * Registered in onResume and unregistered in onPause, so these callbacks arrive only while the
     * activity is in the foreground. Every callback null-checks both binders because each tab's
     * binder exists only after that tab was built.
     */
    BroadcastReceiver mUploadConnectionBroadcastReceiver = new UploadConnectionBroadcastReceiver() {

        @Override
        public void onBecomeDisconnected() {
            Debug2.d("onBecomeDisconnected");
            if (userUploadUIBinder != null) {
                // 0 is passed where the 3G callback below passes a string resource id.
                userUploadUIBinder.stopByNetwork(0);
            }
            if (autoUploadUIBinder != null) {
                autoUploadUIBinder.stopByNetwork(0);
                // The balloon message is sent only when the auto binder exists. The delayed toast
                // below is scheduled in every case.
                BRMessage.sendBottomBallonMessage(NewUploadActivity.this,
                        R.string.upload_fail_network_noti, Toast.LENGTH_LONG);
            }
            // 3초 뒤에도 네트워크가 끊겨 있으면 Toast 메시지를 보여준다.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Connectivity is checked again when the delayed task runs, so reconnecting
                    // within the three seconds suppresses the toast.
                    if (!NetworkStatus.isConnected()) {
                        Toast.makeText(NewUploadActivity.this, R.string.upload_fail_network, Toast.LENGTH_LONG).show();
                    }
                }
            }, 3000);
        }

        @Override
        public void onBecomeConnected() {
            Debug2.d("onBecomeConnected");

            if (userUploadUIBinder != null) {
                // Both binders are told the network is back; whether uploads resume is left to
                // each binder.
                userUploadUIBinder.networkReady();
            }

            if (autoUploadUIBinder != null) {
                autoUploadUIBinder.networkReady();
            }
        }

        @Override
        public void onBecome3GAndUserIsNotUsing3G() {
            Debug2.d("onBecome3GAndUserIsNotUsing3G");

            if (userUploadUIBinder != null) {
                // Both lists are stopped with the 3G restriction message rather than the plain
                // disconnect stop.
                userUploadUIBinder.stopByNetwork(R.string.upload_fail_3g_alert);
            }

            if (autoUploadUIBinder != null) {
                autoUploadUIBinder.stopByNetwork(R.string.upload_fail_3g_alert);
            }
        }
    };


    /**
     * The order matters. initParams must set modeFromParam before any tab choice. The browse
     * button wired by findViews calls into uploadBrowser, which initUploadBrowser creates.
     * bindTabEvents needs the buttons findViews looks up. No tab is shown here: onResume's
     * showDefaultTab does that.
     */
    public void onCreate(Bundle savedInstanceState) {
        Debug2.d("LIFECYCLE] onCreate : " + this.toString());

        super.onCreate(savedInstanceState);

        // When the app is not running, this starts the launcher activity and calls finish(), but
        // onCreate does not return, so the rest of setup still runs on the finishing activity.
        ifAppIsNotRunning();

        setContentView(R.layout.new_upload);

        initParams();
        initUploadBrowser();
        findViews();
        bindTabEvents();
    }


    /**
     * Chooses the tab in this order: the intent's mode, then currentMode once any tab was shown,
     * then a pending preview forcing the user tab. Example: launched in auto mode, the user
     * switches to the user tab and the activity later resumes; currentMode is MODE_USER_UPLOAD, so
     * the user tab is shown again.
     */
    private void showDefaultTab() {
        int whatToShow = modeFromParam == MODE_AUTO_UPLOAD ? MODE_AUTO_UPLOAD
                : MODE_USER_UPLOAD;
        if (currentMode != -1) {
            whatToShow = currentMode;
        }

        if (DaumCloudApplication.getInstance().getPendingUploadInfoToPreview() != null) {
            whatToShow = MODE_USER_UPLOAD;
        }

        // Files waiting from another app also force the user tab, even when auto upload was chosen
        // above.
        if (whatToShow == MODE_AUTO_UPLOAD && !hasDataFromExtApp()) {
            // auto upload
            showAutoUploadTab();
        } else {
            // user upload
            defaultUserUploadFolder = DaumCloudApplication.getInstance().getDefaultUserUploadFolder();

            if (defaultUserUploadFolder == null) {
                Debug2.d("default user upload folder is null!!!");
            }
            showUserUploadTab();

        }
    }

    /**
     * Opens the upload browser only after three gates. It stops with a dialog when there is no
     * network. It stops with a dialog when the user has turned off mobile data and no non-3G
     * network is usable. On first mobile-data use it asks for confirmation first.
     */
    private void browseForUserUpload() {
        if (NetworkStatus.notConnected()) {
            // network -> null
            new SimpleDialogBuilder(this, R.string.dialog_msg_network_none).show();
        } else {
            // 3G + 선호시스템설정이 모바일통신 안함 -> NG!
            boolean use3GNetwork = CloudPreference.getInstance().use3GNetwork();
            if (!use3GNetwork && !NetworkStatus.canUseNetworkExcept3G()) {
                new SimpleDialogBuilder(this, R.string.dialog_title_3g_network_restrict,
                        R.string.dialog_msg_3g_network_restrict).show();
            } else {
                // network -> 3G -> setting -> user upload
                boolean isFirst3GNetworkUse = CloudPreference.getInstance().isFirst3GNetworkUse();
                // The confirm dialog appears only while the first-use flag is still set and
                // checkStatus() returns 1. Only the positive button clears the flag and opens the
                // browser, so declining leaves the flag set and the question comes back next time.
                if (isFirst3GNetworkUse
                        && NetworkStatus.checkStatus() == 1) {
                    SimpleDialogBuilder builder = new SimpleDialogBuilder(NewUploadActivity.this,
                            R.string.dialog_title_3g_network_connect,
                            R.string.dialog_msg_3gnetwork_use);
                    builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CloudPreference.getInstance().setFirst3GNetworkUse(false);
                            uploadBrowser.show();
                        }
                    });
                    builder.show();
                } else {
                    uploadBrowser.show();
                }
            }
        }
    }

    /**
     * The browser is fetched from the application object for this activity and then bound with
     * init(this). Files added from it go through addFilesToUserUploadList, so they always land in
     * the user list.
     */
    protected void initUploadBrowser() {
        uploadBrowser = DaumCloudApplication.getInstance().getUploadBrowser(this);
        uploadBrowser.init(this);

        uploadBrowser.setOnAddFilesCallback(new UploadBrowser.AddFilesCallback() {
            // user 업로드 추가 버튼에서 들어옴
            @Override
            public void add(FolderModel destFolder, ArrayList<MediaModel> files, int type) {
                // at here, dest folder must be not null.
                addFilesToUserUploadList(destFolder, files);

                // 이 요청 타입들은 추가 후 바로 업로드를 시작한다.
                switch (type) {
                    // Request types 1, 2 and 5 start uploading right after the add; other types
                    // only add. userUploadUIBinder exists here because addFilesToUserUploadList
                    // calls setUserUploadAsFileListView, which builds the user tab when its views
                    // are still null.
                    case 1:
                    case 2:
                    case 5:
                        userUploadUIBinder.tryStartUpload();
                        break;
                }
            }
        });

        // Cancelling the browser leaves the screen as it is.
        uploadBrowser.setOnCancelCallback(new Runnable() {
            @Override
            public void run() {

            }
        });

    }

    /**
     * The tab buttons call the tab-show methods directly, and the close button goes through
     * closeByUser, like the back key.
     */
    private void bindTabEvents() {
        autoUploadTabBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAutoUploadTab();
            }
        });

        userUploadTabBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserUploadTab();
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeByUser();
            }
        });
    }

    /**
     * Only the service of the tab now shown is consulted. A warning is needed when that service is
     * executing and holds at least one file. Example: auto upload is running with 3 files while
     * the user tab is shown; this returns false and the screen closes without a warning.
     */
    private boolean needToShowAlertAboutClosingThis() {
        int userUploadListSize = DaumCloudApplication.getInstance().getUserUploadService()
                .getFileListSize();

        boolean userUploadOnProgress = DaumCloudApplication.getInstance().getUserUploadService()
                .isTaskExecuting();

        int autoUploadListSize = DaumCloudApplication.getInstance().getAutoUploadService()
                .getFileListSize();

        boolean autoUploadOnProgress = DaumCloudApplication.getInstance().getAutoUploadService()
                .isTaskExecuting();

        if ((userUploadOnProgress && (currentMode == MODE_USER_UPLOAD) && userUploadListSize > 0)
                || (autoUploadOnProgress && (currentMode == MODE_AUTO_UPLOAD) && autoUploadListSize > 0)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The dialog has only a positive button, and it closes the screen through reallyCloseByUser;
     * dismissing the dialog any other way keeps the screen open.
     */
    protected void showAlertAboutClosingThis() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(R.string.upload_continues_after_closing_window)
                .setPositiveButton(R.string.upload_ok_button,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                reallyCloseByUser();
                            }
                        });

        /* Clear the default focus on the dialog's button. */
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // Focus is cleared 200 ms after show() instead of at once. The positive button is
        // null-checked, and any view still holding focus is cleared too.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (button != null) {
                    button.clearFocus();
                }

                if (alertDialog.getCurrentFocus() != null) {
                    alertDialog.getCurrentFocus().clearFocus();
                }
            }
        }, 200);
    }

    /**
     * Pending preview info is cleared before finishing. Otherwise showDefaultTab and
     * afterShowUserUploadTab would force the user tab and reopen the preview on the next launch.
     */
    private void reallyCloseByUser() {
        Debug2.d("reallyCloseByUser -> finish()");
        /* clear pending upload info if there is something.. */
        DaumCloudApplication.getInstance().clearPendingUploadInfoToPreview();

        finish();
    }

    /**
     * Shared by the close button and the back key: it warns only when an upload on the shown tab
     * is still running, and otherwise finishes at once.
     */
    private void closeByUser() {
        if (needToShowAlertAboutClosingThis()) {
            showAlertAboutClosingThis();
        } else {
            reallyCloseByUser();
        }
    }

    /**
     * Runs its body once per instance, guarded by userUploadView. Because a root is given, inflate
     * attaches the layout to userUploadTabWrapper and returns the wrapper itself, so
     * userUploadView is the wrapper and the lookups below search it. The shared browseBtn is
     * handed to the binder as well as the tab's own views.
     */
    protected void initUserUploadTab() {
        if (userUploadView == null) {
            userUploadView = LayoutInflater.from(this).inflate(R.layout.new_upload_userupload,
                    (ViewGroup) userUploadTabWrapper);

            // init. layouts
            userUploadNoFileView = userUploadView
                    .findViewById(R.id.new_upload_userupload_nofileview);
            userUploadBottomBar = userUploadView.findViewById(R.id.new_upload_userupload_bottombar);
            userUploadListView = (ListView) userUploadView.findViewById(R.id.new_upload_userupload_list);
            userUploadTotalPercentView = (TextView) userUploadView.findViewById(R.id.new_upload_userupload_totalpercent);
            userUploadTotalProgressView = (TextView) userUploadView.findViewById(R.id.new_upload_userupload_totalprogress);
            userUploadTotalProgressBar = (ProgressBar) userUploadView.findViewById(R.id.new_upload_userupload_progressbar);
            userUploadTransferBtn = (Button) userUploadView.findViewById(R.id.new_upload_userupload_btn);
            userUploadTopBar = userUploadView.findViewById(R.id.new_upload_userupload_topbar);
            userUploadTopMsg = (TextView) userUploadView.findViewById(R.id.new_upload_userupload_topmsg);

            userUploadUIBinder = new UserUploadUIBinder(this);

            // inject layouts to binder...
            userUploadUIBinder.setTotalPercentTextView(userUploadTotalPercentView);
            userUploadUIBinder.setTotalProgressBar(userUploadTotalProgressBar);
            userUploadUIBinder.setUploadListView(userUploadListView);
            userUploadUIBinder.setUploadTotalProgressView(userUploadTotalProgressView);
            userUploadUIBinder.setTransferBtn(userUploadTransferBtn);
            userUploadUIBinder.setBrowseBtn(browseBtn);

            // When an upload run ends, the transfer button is set to done first, and the failure
            // alert follows only if anything failed.
            userUploadUIBinder.setOnUploadFinishCallback(new BaseUploadUIBinder.UploadFinishCallback() {
                @Override
                public void finished(int totalFailureNum,
                        int mediaFailureNum) {
                    userUploadUIBinder.setTransferButtonAsDone();
                    showUploadFailAlert(totalFailureNum, mediaFailureNum);
                }

            });

            // Order when the list empties: show the empty view, clear the service's data, then
            // return the transfer button to its start state, so the next add starts from a clean
            // service.
            userUploadUIBinder
                    .setListBecameEmptyCallback(new BaseUploadUIBinder.ListBecameEmptyCallback() {
                        @Override
                        public void run() {
                            Debug2.d("NewUploadActivity] userUploadUIBinder.setListBecameEmptyCallback");
                            // 빈 뷰 보여주기
                            setUserUploadAsNoFileView();
                            // 데이터 다 지우기
                            DaumCloudApplication.getInstance().getUserUploadService().cleanUpAllData();
                            // 버튼 모드 원상 복구
                            userUploadUIBinder.setTransferButtonAsStartUpload();
                        }
                    });

            // Finishes directly, without the closing warning that closeByUser can show; data is
            // cleared only when no upload task is executing.
            userUploadUIBinder.setOnRequestToClose(new Runnable() {
                @Override
                public void run() {
                    // close 시점에 업로드 중이 아니면 자료를 지운다.
                    UserUploadService userUploadService = DaumCloudApplication.getInstance().getUserUploadService();
                    if (userUploadService != null && !userUploadService.isTaskExecuting()) {
                        userUploadService.cleanUpAllData();
                    }
                    Debug2.d("OnRequestToClose => finish()");
                    finish();
                }
            });

            // Any change in the list switches back from the empty view to the list and bottom bar.
            userUploadUIBinder.setOnListChanged(new Runnable() {
                @Override
                public void run() {
                    setUserUploadAsFileListView();
                }
            });

            // Called last, after every view and callback has been handed to the binder.
            userUploadUIBinder.init();
        }
    }

    /**
     * Builds the user tab when its views are still null, so it can be called before the tab was
     * ever shown, for example from the browser's add callback.
     */
    protected void setUserUploadAsFileListView() {
        if (userUploadNoFileView == null || userUploadBottomBar == null) {
            initUserUploadTab();
        }
        userUploadNoFileView.setVisibility(View.GONE);
        userUploadBottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * Also re-enables browse, since an empty list has nothing uploading that would need the button
     * disabled.
     */
    protected void setUserUploadAsNoFileView() {
        if (userUploadNoFileView == null || userUploadBottomBar == null) {
            initUserUploadTab();
        }

        userUploadNoFileView.setVisibility(View.VISIBLE);
        userUploadBottomBar.setVisibility(View.GONE);

        browseBtn.setEnabled(true);
    }

    /**
     * Runs on every showAutoUploadTab, so each switch to the auto tab prepares the list again and
     * shows the loading dialog. With auto upload turned off in preferences, only the promotional
     * view appears. If the service is missing, the screen finishes.
     */
    protected void initAutoUploadTab() {
        Debug2.d("initAutoUploadTab");
        boolean isNotUsingAutoUpload = CloudPreference.getInstance().useAutoUpload() ? false : true;

        if (isNotUsingAutoUpload) {
            // 기능 꺼져 있음!
            setAutoUploadPrView();
        } else {
            AutoUploadService uploadService = DaumCloudApplication.getInstance().getAutoUploadService();
            if (uploadService == null) {
                Debug2.d("uploadService is null");
                Debug2.d("uploadService is null => finish()");
                finish();
            } else {
                Debug2.d("makeListToAutoUpload");
                loadingDialog = LoadingDialog.show(NewUploadActivity.this);
                // Exactly one of the two callbacks decides what appears: the empty view or the
                // list view. Both dismiss the loader first.
                uploadService.prepareListToUpload(new BaseUploadService.PrepareListCallback() {
                    @Override
                    public void actionWhenListisEmpty() {
                        // list가 비어 있다..

                        Debug2.d("list is empty");
                        hideLoader();
                        setAutoUploadEmptyView();
                    }

                    @Override
                    public void actionWhenListExists(ArrayList<MediaModel> result) {
                        // list에 아이템이 잇다..

                        Debug2.d("list has items : " + result.size());

                        hideLoader();

                        // The list shown is read back from the service, not taken from the
                        // callback's result argument.
                        setAutoUploadListView(DaumCloudApplication.getInstance()
                                .getAutoUploadService().getFileListToUpload());
                    }

                    protected void hideLoader() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                    }
                });
            }
        }
    }

    /**
     * The inflated view is the wrapper itself (a root is passed to inflate), so making it visible
     * undoes the INVISIBLE that showAutoUploadTab set on the wrapper. The settings button opens
     * the auto-upload settings and finishes this screen.
     */
    protected void setAutoUploadPrView() {
        Debug2.d("setAutoUploadPrView");
        if (autoUploadPrTabView == null) {
            autoUploadPrTabView = LayoutInflater.from(this).inflate(
                    R.layout.new_upload_autoupload_pr, (ViewGroup) autoUploadTabPrWrapper);


            autoUploadPrTabView.findViewById(R.id.new_upload_autoupload_pr_settingbtn)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NewUploadActivity.this.startActivity(new Intent(NewUploadActivity.this,
                                    SettingAutoUploadActivity.class));

                            Debug2.d("AutoUploadPR => finish()");
                            finish();
                        }
                    });
        }
        autoUploadPrTabView.setVisibility(View.VISIBLE);
    }

    /**
     * As with the promotional view, the inflate call returns the wrapper, so this re-shows the
     * wrapper hidden by showAutoUploadTab.
     */
    protected void setAutoUploadEmptyView() {
        Debug2.d("setAutoUploadEmptyView");
        if (autoUploadEmptyTabView == null) {
            autoUploadEmptyTabView = LayoutInflater.from(this).inflate(
                    R.layout.new_upload_autoupload_empty, (ViewGroup) autoUploadTabEmptyWrapper);
        }
        autoUploadEmptyTabView.setVisibility(View.VISIBLE);
    }

    /**
     * Only the first call builds the binder and calls tryStartUpload, so auto upload is started at
     * most once per activity instance. Later calls only make the wrapper visible again, and the
     * result argument is not read.
     */
    protected void setAutoUploadListView(ArrayList<MediaModel> result) {
        Debug2.d("setAutoUploadListView");
        if (autoUploadListTabView != null) {
            autoUploadListTabView.setVisibility(View.VISIBLE);
        } else {
            // inflate only first time
            autoUploadListTabView = LayoutInflater.from(this).inflate(R.layout.new_upload_autoupload,
                    (ViewGroup) autoUploadTabListWrapper);

            // init. layouts
            autoUploadListView = (ListView) autoUploadListTabView.findViewById(R.id.new_upload_autoupload_list);
            autoUploadTotalPercentView = (TextView) autoUploadListTabView.findViewById(R.id.new_upload_autoupload_totalpercent);
            autoUploadTotalProgressView = (TextView) autoUploadListTabView.findViewById(R.id.new_upload_autoupload_totalprogress);
            autoUploadTotalProgressBar = (ProgressBar) autoUploadListTabView.findViewById(R.id.new_upload_autoupload_progressbar);
            autoUploadTransferBtn = (Button) autoUploadListTabView.findViewById(R.id.new_upload_autoupload_btn);
            autoUploadTopBar = autoUploadListTabView.findViewById(R.id.new_upload_autoupload_topbar);
            autoUploadTopMsg = (TextView) autoUploadListTabView.findViewById(R.id.new_upload_autoupload_topmsg);

            // init. uiupdatebinder
            autoUploadUIBinder = new AutoUploadUIBinder(NewUploadActivity.this);

            // inject layouts to binder...
            autoUploadUIBinder.setTotalPercentTextView(autoUploadTotalPercentView);
            autoUploadUIBinder.setTotalProgressBar(autoUploadTotalProgressBar);
            autoUploadUIBinder.setUploadListView(autoUploadListView);
            autoUploadUIBinder.setUploadTotalProgressView(autoUploadTotalProgressView);
            autoUploadUIBinder.setTransferBtn(autoUploadTransferBtn);

            // On finish, showAutoUploadTab re-runs initAutoUploadTab, which prepares the list
            // again. The button is then marked done and failures are reported.
            autoUploadUIBinder.setOnUploadFinishCallback(new BaseUploadUIBinder.UploadFinishCallback() {
                @Override
                public void finished(int totalFailureNum, int mediaFailureNum) {
                    showAutoUploadTab();
                    autoUploadUIBinder.setTransferButtonAsDone();
                    showUploadFailAlert(totalFailureNum, mediaFailureNum);
                }

            });

            // Data is cleared only when no auto upload task is executing, so a running upload
            // keeps its list after the screen closes.
            autoUploadUIBinder.setOnRequestToClose(new Runnable() {
                @Override
                public void run() {

                    // close 시점에 업로드 중이 아니면 자료를 지운다.
                    AutoUploadService autoUploadService = DaumCloudApplication.getInstance().getAutoUploadService();
                    if (autoUploadService != null && !autoUploadService.isTaskExecuting()) {
                        autoUploadService.cleanUpAllData();
                    }

                    Debug2.d("autoUploadUIBinder.setOnRequestToClose -> finish()");
                    finish();

                    // 업로드 전 확인이 필요한 설정이면 1초 뒤에 자동 업로드를 다시 시도한다.
                    if (CloudPreference.getInstance().needConfirmBeforeUpload()) {
                        // The Handler is created on the main thread, so the retry runs there after
                        // finish(). The service is fetched again and null-checked when the task
                        // runs.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {

                                AutoUploadService autoUploadService = DaumCloudApplication.getInstance().getAutoUploadService();
                                if(autoUploadService != null) {
                                    autoUploadService.tryStartUpload();
                                }

                            }
                        }, 1000);
                    }
                }
            });

            autoUploadUIBinder.tryStartUpload();

            autoUploadListTabView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * No dialog appears when totalFailureNum is 0. When every failure is a media failure, the
     * shared-folder restriction message is used. Example: total 3 and media 3 gives the
     * restriction message; total 3 and media 1 gives the partial-failure message.
     */
    protected void showUploadFailAlert(int totalFailureNum, int mediaFailureNum) {
        int message;

        if (totalFailureNum != 0) {
            if (totalFailureNum == mediaFailureNum) {
                message = R.string.upload_media_restricted_to_shared_folder;
            } else if (mediaFailureNum == 0) {
                message = R.string.upload_failed_to_upload_some;
            } else {
                message = R.string.upload_failed_to_upload_some;
            }
            new AlertDialog.Builder(NewUploadActivity.this).setMessage(message).setPositiveButton(
                    R.string.upload_ok_button, null).show();
        }
    }

    /**
     * Only the top-level controls and the empty wrappers are looked up here; each tab's inner
     * views are looked up when that tab is inflated.
     */
    private void findViews() {
        closeBtn = (Button) findViewById(R.id.new_upload_close);
        autoUploadTabBtn = (Button) findViewById(R.id.new_upload_autoupload_tab);
        userUploadTabBtn = (Button) findViewById(R.id.new_upload_userupload_tab);
        autoUploadTabPrWrapper = findViewById(R.id.new_upload_autoupload_area_pr);
        autoUploadTabEmptyWrapper = findViewById(R.id.new_upload_autoupload_area_empty);
        autoUploadTabListWrapper = findViewById(R.id.new_upload_autoupload_area_list);
        userUploadTabWrapper = findViewById(R.id.new_upload_userupload_area);

        browseBtn = (Button) findViewById(R.id.new_upload_browsebtn);
        browseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                browseForUserUpload();
            }
        });
    }

    /**
     * Missing extras keep the defaults MODE_AUTO_UPLOAD and COME_FROM_UNKNOWN. A null intent
     * leaves the field initialisers in place.
     */
    private void initParams() {
        Intent intent = getIntent();
        if (intent != null) {
            modeFromParam = intent.getIntExtra(PARAMS_MODE, MODE_AUTO_UPLOAD);
            comeFrom = intent.getIntExtra(PARAMS_COME_FROM, COME_FROM_UNKNOWN);
        }
    }

    /**
     * Unlike showUserUploadTab, this has no guard and runs its whole body on every call. It hides
     * all three auto wrappers so initAutoUploadTab can reveal just one. Browse is disabled because
     * the browser only feeds the user list.
     */
    protected void showAutoUploadTab() {
        if (autoUploadTabPrWrapper != null) {
            autoUploadTabPrWrapper.setVisibility(View.INVISIBLE);
        }
        if (autoUploadTabEmptyWrapper != null) {
            autoUploadTabEmptyWrapper.setVisibility(View.INVISIBLE);
        }
        if (autoUploadTabListWrapper != null) {
            autoUploadTabListWrapper.setVisibility(View.INVISIBLE);
        }
        initAutoUploadTab();
        userUploadTabWrapper.setVisibility(View.INVISIBLE);

        browseBtn.setEnabled(false);

        autoUploadTabBtn.setBackgroundResource(R.drawable.tab_left_blue);
        userUploadTabBtn.setBackgroundResource(R.drawable.tab_right_gray);

        currentMode = MODE_AUTO_UPLOAD;
    }

    /**
     * The currentMode guard skips the layout work when the user tab is already shown, for example
     * on each onResume. afterShowUserUploadTab still runs every time.
     */
    protected void showUserUploadTab() {
        if (currentMode != MODE_USER_UPLOAD) {
            initUserUploadTab();
            if (autoUploadTabPrWrapper != null) {
                autoUploadTabPrWrapper.setVisibility(View.INVISIBLE);
            }

            if (autoUploadTabEmptyWrapper != null) {
                autoUploadTabEmptyWrapper.setVisibility(View.INVISIBLE);
            }

            if (autoUploadTabListWrapper != null) {
                autoUploadTabListWrapper.setVisibility(View.INVISIBLE);
            }

            userUploadTabWrapper.setVisibility(View.VISIBLE);



            // Browse is disabled while a user upload runs, so no files are added mid-run from this
            // button.
            if (DaumCloudApplication.getInstance().getUserUploadService().isTaskExecuting()) {
                browseBtn.setEnabled(false);
            } else {
                browseBtn.setEnabled(true);
            }

            autoUploadTabBtn.setBackgroundResource(R.drawable.tab_left_gray);
            userUploadTabBtn.setBackgroundResource(R.drawable.tab_right_blue);

            currentMode = MODE_USER_UPLOAD;
        }

        afterShowUserUploadTab();
    }

    @Override
    protected void onPause() {
        Debug2.d("LIFECYCLE] onPause => " + this.toString());

        // Pairs with initBroadcastReceiver in onResume.
        unregisterReceiver();

        super.onPause();
    }

    /**
     * onDestroy 에서 호출된다.
     *
     */
    protected void cleanUp() {
        // Removes the callbacks on both services every time. A service's data is cleared only when
        // it is not executing and its tab was built in this instance, so an upload started
        // elsewhere or still running keeps its list.
        AutoUploadService autoUploadService = DaumCloudApplication.getInstance().getAutoUploadService();
        if (autoUploadService != null) {
            autoUploadService.removeAllCallbacks();

            boolean uploadFinished = autoUploadService.isTaskExecuting() ? false : true;
            boolean autoUploadTabShown = (autoUploadListTabView != null);
            if (uploadFinished && autoUploadTabShown) {
                autoUploadService.cleanUpAllData();
            }
        }

        UserUploadService userUploadService = DaumCloudApplication.getInstance().getUserUploadService();
        if (userUploadService != null) {
            userUploadService.removeAllCallbacks();

            boolean uploadFinished = userUploadService.isTaskExecuting() ? false : true;
            boolean userUploadTabShown = (userUploadView != null);
            if (uploadFinished && userUploadTabShown) {
                userUploadService.cleanUpAllData();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Debug2.d("onActivityResult : " + requestCode + " , " + resultCode);

        super.onActivityResult(requestCode, resultCode, data);

        // 4: 업로드 폴더 변경 요청
        if (uploadBrowserPreviewForFilesFromExtApp != null && uploadBrowserPreviewForFilesFromExtApp.isShowing() && requestCode == 4) {
            if (data != null) {
                FolderModel uploadFolder = data.getParcelableExtra("r_destFolder");

                if (uploadBrowserPreviewForFilesFromExtApp != null) {
                    Debug2.d("UPLOAD_FOLDER_CHANGE_REQUEST : setting uploadFolder : %s", uploadFolder.getName());
                    uploadBrowserPreviewForFilesFromExtApp.setUploadFolder(uploadFolder);
                } else {
                    Debug2.d("UPLOAD_FOLDER_CHANGE_REQUEST : uploadBrowserPreview is null");
                }
            } else {
                Debug2.d("UPLOAD_FOLDER_CHANGE_REQUEST : data is null");
            }
        }

        boolean uploadBrowserBroughtNothing = false;
        // Every result is also offered to the upload browser. It returns false when it added
        // nothing.
        if (uploadBrowser != null && !uploadBrowser.onActivityResult(requestCode, resultCode, data)) {
            uploadBrowserBroughtNothing = true;
        }

        boolean previewNotShowing = (uploadBrowserPreviewForFilesFromExtApp == null || !uploadBrowserPreviewForFilesFromExtApp.isShowing());

        // When the browser added nothing and no other-app preview is open, the browser is shown
        // again, so returning from a picker with nothing leaves the user in the browser.
        if (uploadBrowserBroughtNothing && previewNotShowing) {
            uploadBrowser.show();
        }
    }

    @Override
    public void onBackPressed() {
        closeByUser();
    }

    @Override
    protected void onDestroy() {
        Debug2.d("LIFECYCLE] onDestroy => " + this.toString());

        /* 관련된 창들을 닫는다. */

        if (uploadBrowserPreviewForFilesFromExtApp != null) {
            // Related windows are closed before cleanUp runs, whether or not cleanUp runs.
            uploadBrowserPreviewForFilesFromExtApp.dismiss();
        }

        if (uploadBrowser != null) {
            uploadBrowser.dismissAll();
        }

        /* should clean up ONLY when it does not need to put new selected files in the list. */
        if (uploadBrowser == null || uploadBrowser.isReqResPairMatched()) {
            cleanUp();
        }

        super.onDestroy();
    }

    @Override
    protected void onStop() {
        Debug2.d("LIFECYCLE] onStop => " + this.toString());
        super.onStop();
    }

    @Override
    protected void onResume() {

        // The order matters. First the running check, then the receiver so network changes during
        // tab setup are caught, then the tab choice, then a refresh of both binders so they show
        // progress made while paused.
        Debug2.d("LIFECYCLE] onResume => " + this.toString());

        ifAppIsNotRunning();

        initBroadcastReceiver();

        showDefaultTab();

        if (userUploadUIBinder != null) {
            userUploadUIBinder.updateUI();
        }

        if (autoUploadUIBinder != null) {
            autoUploadUIBinder.updateUI();
        }
        super.onResume();
    }

    /**
     * Sends the launcher activity a boolean extra set to true before finishing this screen.
     */
    private void ifAppIsNotRunning() {
        boolean appRunning = DaumCloudApplication.getInstance().isAppRunning();

        if (!appRunning) {
            Intent intent = new Intent(this, DaumCloud.class);
            intent.putExtra("need_to_goto_auto_upload_status", true);
            startActivity(intent);
            Debug2.d("ifAppIsNotRunning => finish()");
            finish();
        }
    }

    /**
     * The auto service is checked first. The user service is checked only when auto is not
     * executing. A null service counts as not executing.
     */
    private boolean isAnyServiceExecutingNow() {
        boolean executing = false;

        AutoUploadService autoUploadService = DaumCloudApplication.getInstance().getAutoUploadService();
        if (autoUploadService != null && autoUploadService.isTaskExecuting()) {
            executing = true;
        } else {
            UserUploadService userUploadService = DaumCloudApplication.getInstance().getUserUploadService();
            if (userUploadService != null && userUploadService.isTaskExecuting()) {
                executing = true;
            }
        }
        return executing;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Resetting this makes the next afterShowUserUploadTab look again for other-app files or a
        // pending preview brought by the new intent.
        didAfterShowUserUploadTab = false;

        super.onNewIntent(intent);
    }

    /**
     * The first-time work runs in this order: files from another app, then a pending preview,
     * then, for an empty list, the empty view and a delayed browser. The empty-view check at the
     * end runs on every call.
     */
    private void afterShowUserUploadTab() {
        Debug2.d("afterShowUserUploadTab");
        if (!didAfterShowUserUploadTab) {
            didAfterShowUserUploadTab = true;


            if (uploadBrowserPreviewForFilesFromExtApp != null && uploadBrowserPreviewForFilesFromExtApp.isShowing()) {
                // 다른 앱에서 전달 받은 파일의 미리보기 창이 떠 있으면
                // 파일들을 다시 추가하지 않고 이 작업 자체를 pass 한다.
            } else {
                if (hasDataFromExtApp()) {
                    addFilesFromExtApp();
                } else if (DaumCloudApplication.getInstance().getPendingUploadInfoToPreview() != null) {
                    previewPendingFileToUpload();
                } else if (userUploadUIBinder.hasNoFile()) {
                    setUserUploadAsNoFileView();

                    // 파일 없으니 500밀리세컨드 뒤에 업로드 브라우저를 띄운다.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // The flag is checked when the task runs, so several posted tasks
                            // still open the browser only once.
                            if (!shownUploadBrowserWhenEmpty) {
                                browseForUserUpload();
                                shownUploadBrowserWhenEmpty = true;
                            }
                        }
                    }, 500);

                }
            }
        }

        /* show the empty view when the list has no files */
        if (userUploadUIBinder.hasNoFile() && userUploadNoFileView.getVisibility() != View.VISIBLE) {
            setUserUploadAsNoFileView();
        }
    }


    private void previewPendingFileToUpload() {
        Debug2.d("previewPendingFileToUpload");

        // The pending info is not cleared here; reallyCloseByUser clears it. Until then, each
        // resume with a reset flag shows the preview again.
        Pair<MediaModel, FolderModel> info = DaumCloudApplication.getInstance().getPendingUploadInfoToPreview();
        final MediaModel file = info.first;
        final FolderModel uploadFolder = info.second;

        uploadBrowser.showPreview(file, uploadFolder);
    }

    /**
     * Paths that are null or that point to no existing file are skipped. For example, 3 paths with
     * one missing file give a preview of 2 files. The preview starts at defaultUserUploadFolder,
     * and request 4 in onActivityResult can change that folder while the preview is open.
     */
    private void addFilesFromExtApp() {
        final ArrayList<MediaModel> files = new ArrayList<MediaModel>();

        mExtraDataList = ((DaumCloudApplication) getApplicationContext()).popPassArgument(PARAMS_UPLOAD_LIST);
        for (int i = 0, size = mExtraDataList.size(); i < size; i++) {
            String filepath = mExtraDataList.get(i);
            if (filepath != null) {
                if ((new File(filepath)).exists()) {
                    files.add(new MediaModel(filepath));
                }
            }
        }

        uploadBrowserPreviewForFilesFromExtApp = new UploadBrowserPreview(this);
        uploadBrowserPreviewForFilesFromExtApp.setFiles(files, defaultUserUploadFolder);
        uploadBrowserPreviewForFilesFromExtApp.show(new BaseDialog.ConfirmCallback() {
            @Override
            public void onOkay() {
                // The folder comes from the preview at the moment of confirming, so a folder
                // changed through onActivityResult is used.
                addFilesToUserUploadList(uploadBrowserPreviewForFilesFromExtApp.getUploadFolder(), files);

                if (userUploadUIBinder.hasNoFile()) {
                    setUserUploadAsNoFileView();
                }

                userUploadUIBinder.tryStartUpload();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onDismiss() {
                // On dismiss, the empty view is set when nothing was added, and the upload browser
                // is reopened.
                if (userUploadUIBinder.hasNoFile()) {
                    setUserUploadAsNoFileView();
                }

                uploadBrowser.show();
            }
        });
    }

    private boolean hasDataFromExtApp() {
        // Decides both the tab choice in showDefaultTab and the first branch of
        // afterShowUserUploadTab.
        return ((DaumCloudApplication) getApplicationContext()).hasPassArgument(PARAMS_UPLOAD_LIST);
    }

    @Override
    protected void onRestart() {
        Debug2.d("onRestart");
        super.onRestart();
    }

    private void unregisterReceiver() {
        unregisterReceiver(mUploadConnectionBroadcastReceiver);
    }

    private void initBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // Only connectivity changes are listened for; the receiver's callbacks decide what each
        // change means for the uploads.
        registerReceiver(mUploadConnectionBroadcastReceiver, filter);
    }

    protected void addFilesToUserUploadList(FolderModel destFolder, ArrayList<MediaModel> files) {
        // files must be non-null, since its size is logged first.
        Debug2.d("add files to user upload list : " + files.size());

        // user tab 에서 add 버튼이 눌리면 바로 접근하게 되는 부분이기 때문에 빈뷰를 보여주지 않도록 한다.
        setUserUploadAsFileListView();

        // When the service holds no files or only a finished run, its old data is cleared and the
        // transfer button is reset before the new files are added, so a finished run does not
        // leave the button in its done state.
        if (DaumCloudApplication.getInstance().getUserUploadService().getFileListSize() == 0
                || DaumCloudApplication.getInstance().getUserUploadService().isUploadFinished()) {
            // 업로드 서비스에 쌓여 있는 데이터가 없을 경우 일단 지우고 버튼 모드를 원상 복구한다.
            DaumCloudApplication.getInstance().getUserUploadService().cleanUpAllData();
            userUploadUIBinder.setTransferButtonAsStartUpload();
        }

        // Files are added after any reset above, and the bottom UI is refreshed right away.
        userUploadUIBinder.addAllFiles(files, destFolder);
        userUploadUIBinder.updateBottomUI();

        /* commit the default folder after the files are added. */
        DaumCloudApplication.getInstance().setDefaultUserUploadFolder(destFolder);

        Debug2.d("add files to user upload list - done");
    }


    /**
     * activity 가 메모리에서 지워졌다가 다시 생성될때 호출된다.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // At this point userUploadUIBinder is only set if the user tab was already built in this
        // instance; onCreate never builds it, so the tab is built here when a saved list is found
        // and the service no longer holds one (cleanUp keeps it while uploading or while a camera
        // result is owed).
        ArrayList<Parcelable> list = savedInstanceState.getParcelableArrayList(STATE_KEY_LIST);
        UserUploadService userUploadService = DaumCloudApplication.getInstance().getUserUploadService();
        // The list is non-null only when onSaveInstanceState stored one, which happens only when
        // the user binder existed.
        if (list != null && userUploadService != null && userUploadService.getListForAdapter().isEmpty()) {
            initUserUploadTab();
        }
        if (userUploadUIBinder != null && list != null) {
            Debug2.d("onRestoreInstaceState : " + list.size());
            // The saved entries are handed back to the binder after it is built, so a restored
            // screen shows the list again.
            userUploadUIBinder.addObjectList(list);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * activity 가 메모리에서 지워질 경우 호출된다.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // When the user tab was never built, nothing is saved, and onRestoreInstanceState then
        // finds no list and changes nothing.
        if (userUploadUIBinder != null) {
            outState.putParcelableArrayList(STATE_KEY_LIST, userUploadUIBinder.getList());
        }
        super.onSaveInstanceState(outState);
    }
}
