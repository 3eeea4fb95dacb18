/*
 * Runs the settings tab: it shows a list of SettingItemView rows, opens sub-screens or dialogs
 * when they are tapped, and writes the choices back to CloudPreference. onCreate fills the view
 * fields, attaches the click handlers and registers an account-info observer. Each onResume
 * refreshes the account info when logged in and repaints every row from preferences and account
 * data. Most handlers share the inDoubleTabDelay flag, so taps that land close together are
 * dropped. The quota rows are also repainted whenever the application reports new account info,
 * and the back key asks before closing the app.
 */
package net.daum.android.cloud.activity.setting;

import java.util.List;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Toast;

import net.daum.android.cloud.R;
import net.daum.android.cloud.activity.DaumCloudServiceGuideActivity;
import net.daum.android.cloud.activity.base.BaseTabContentsActivity;
import net.daum.android.cloud.application.DaumCloudApplication;
import net.daum.android.cloud.command.BaseCommand;
import net.daum.android.cloud.command.EmptyCommand;
import net.daum.android.cloud.preference.CloudPreference;
import net.daum.android.cloud.service.AutoUploadService;
import net.daum.android.cloud.util.BRMessage;
import net.daum.android.cloud.util.CloudLoginUtil;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.FeatureList;
import net.daum.android.cloud.util.NetworkStatus;
import net.daum.android.cloud.util.ShortcutUtil;
import net.daum.android.cloud.util.StringUtils;
import net.daum.android.cloud.widget.SettingItemView;
import net.daum.android.cloud.widget.SimpleDialogBuilder;
import net.daum.android.cloud.widget.TitlebarView;
import net.daum.mf.ex.login.LoginExManager;

/**
 * A tab page inside a tab host; getParent() is used to check whether that host is the activity on
 * top.
 */
public class SettingActivity extends BaseTabContentsActivity {

    /**
     * Request code for the lock screen; onActivityResult matches it to update the lock row from
     * the returned "lock" extra.
     */
    private int LOCK_REQUEST = 1;
    private int UPLOAD_REQUEST = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initLayout must run first, because init and the handlers it attaches use the view fields
        // that initLayout fills.
        initLayout();
        initTitlebar();
        init();
        // The account-info observer is registered once per instance and unregistered in onDestroy.
        registerAccountInfoObserver();
    }

    @Override
    protected void onDestroy() {
        ((DaumCloudApplication)getApplicationContext()).unregisterObserver(mAccountInfoObserver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Account info is only refreshed while logged in, but setData below reads the cached
        // account info either way.
        if(((DaumCloudApplication)getApplicationContext()).isLoginState()) {
            ((DaumCloudApplication)getApplicationContext()).updateAccountInfo(this);
        }
        // Rows are repainted on every resume, so choices made in sub-screens such as export or
        // lock show up when the user returns.
        setData();
        setSNSInfo();
        showNewIcon();
        updateLayout();
    }

    /**
     * Each of the three rows shows its badge only when both the feature flag is available and the
     * matching preference asks for it; otherwise the badge is hidden, so a stale badge never stays
     * from an earlier resume.
     */
    private void showNewIcon() {
        if (FeatureList.NEW_ICON_CONFIG_AUTO_UPLOAD.isAvailable() && CloudPreference.getInstance().showNewIconConfigAutoUpload()) {
            mAutoUpload.showNewIcon();
        } else {
            mAutoUpload.hideNewIcon();
        }

        if (FeatureList.NEW_ICON_CONFIG_JOIN_FACEBOOK.isAvailable() && CloudPreference.getInstance().showNewIconConfigJoinFacebook()) {
            mExportFacebook.showNewIcon();
        } else {
            mExportFacebook.hideNewIcon();
        }

        if (FeatureList.NEW_ICON_CONFIG_JOIN_TWITTER.isAvailable() && CloudPreference.getInstance().showNewIconConfigJoinTwitter()) {
            mExportTwitter.showNewIcon();
        } else {
            mExportTwitter.hideNewIcon();
        }
    }

    private SettingItemView mLoginInfo;
    private SettingItemView mAutoLogin;
    private SettingItemView mLockInfo;
    private SettingItemView mImageUploadSize;
    private SettingItemView m3GNetwork;
    private SettingItemView mInstallShortcut;
    private SettingItemView mQuotaInfo;
    private SettingItemView mRecycleInfo;
    private SettingItemView mAutoUpload;
    private SettingItemView mExportTwitter;
    private SettingItemView mExportFacebook;

    /**
     * Looks up the rows once and caches them in fields; the auto-login row is hidden for simple
     * accounts.
     */
    private void initLayout() {
        setContentView(R.layout.setting);
        mLoginInfo = (SettingItemView)findViewById(R.id.setting_login_info);
        mAutoLogin = (SettingItemView)findViewById(R.id.setting_auto_login);
        if (LoginExManager.getInstance().getLoginStatus().isSimpleAccount()) {
            mAutoLogin.setVisibility(View.GONE);
        } else {
            mAutoLogin.setVisibility(View.VISIBLE);
        }
        mLockInfo = (SettingItemView)findViewById(R.id.setting_lock);
        mImageUploadSize = (SettingItemView)findViewById(R.id.setting_image_upload_size);
        m3GNetwork = (SettingItemView)findViewById(R.id.setting_3gnetwork);
        mInstallShortcut = (SettingItemView)findViewById(R.id.setting_install_shortcut);
        mQuotaInfo = (SettingItemView)findViewById(R.id.setting_quota_info);
        mRecycleInfo = (SettingItemView)findViewById(R.id.setting_quota_recycle);
        mAutoUpload = (SettingItemView)findViewById(R.id.setting_auto_upload);
        mExportTwitter = (SettingItemView)findViewById(R.id.setting_export_twitter);
        mExportFacebook = (SettingItemView)findViewById(R.id.setting_export_facebook);
    }

    /**
     * Runs on each resume and checks the login status again. Unlike initLayout, it also disables
     * the hidden row so its checkbox cannot be toggled.
     */
    protected void updateLayout() {
        if (LoginExManager.getInstance().getLoginStatus().isSimpleAccount()) {
            mAutoLogin.setVisibility(View.GONE);
            mAutoLogin.setEnabled(false);
        } else {
            mAutoLogin.setVisibility(View.VISIBLE);
            mAutoLogin.setEnabled(true);
        }
    }

    protected void initTitlebar() {
        TitlebarView titlebar = (TitlebarView)findViewById(R.id.setting_titlebar);
        titlebar.getTitlebarItem();
    }

    /**
     * Asks the ActivityManager for the single most recent task and returns the class name of its
     * top activity. It expects that list to hold at least one entry.
     */
    private String getCurrentTopActivityName() {
        ActivityManager activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(1);
        ComponentName componentInfo = taskList.get(0).topActivity;
        String activityName = componentInfo.getClassName();

        return activityName;
    }


    /**
     * Logs out on a background thread, so callers do not wait for it. A screen opened right after
     * it can appear before the logout has finished.
     */
    protected void logoutCallback() {
        logout(false);
    }

    /**
     * Used when a real-name or ID-chain confirmation is cancelled, and from the login row, to send
     * the user back to a fresh login.
     */
    private void logoutAndOpenLogin() {
        logout(true);
    }

    /** The login screen, when asked for, opens once the logout has finished. */
    private void logout(final boolean openLogin) {
        // The logout runs off the UI thread in doInBackground; onPostExecute runs on the UI thread
        // afterwards, so the login screen can only open after logout has returned.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void...params) {
                CloudLoginUtil.logout(SettingActivity.this);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (openLogin) {
                    CloudLoginUtil.openLoginIntent(SettingActivity.this);
                }
            }
        }.execute();
    }

    /**
     * Debounce flag shared by all row handlers except the shortcut row. It is set by
     * checkDoubleTab and cleared by a delayed runnable.
     */
    private boolean inDoubleTabDelay = false;

    /**
     * Returns true when a tap falls inside the 300 ms window opened by the last accepted tap, and
     * the caller then ignores it. For example, taps at 0, 150 and 350 ms give false, true and
     * false. A rejected tap does not extend the window.
     */
    private boolean checkDoubleTab() {
        if (inDoubleTabDelay == true) return true;

        inDoubleTabDelay = true;

        // The Handler is bound to the calling thread's looper. Clicks arrive on the UI thread, so
        // the reset also runs there, and the flag is only touched from one thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SettingActivity.this.inDoubleTabDelay = false;
            }
        }, 300);

        return false;
    }

    private void init() {
        // CloudLoginUtil decides which of the three runnables to run. The first opens the main
        // screen. The second logs out in the background and then reopens login. The third calls
        // CloudLoginUtil.logout directly, not through logout(), so no login screen follows.
        mLoginInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkDoubleTab()) return;

                CloudLoginUtil.startLoginActivity(SettingActivity.this,
                    new Runnable() {
                        @Override
                        public void run() {
                            CloudLoginUtil.openMainIntent(SettingActivity.this);
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            logoutAndOpenLogin();
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            CloudLoginUtil.logout(SettingActivity.this);
                        }
                    });
            }
        });
        mAutoLogin.setCheckBoxListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A suppressed toggle skips the warning dialog but still saves the preference, so
                // the stored value follows the checkbox.
                boolean suppressed = checkDoubleTab();

                if(!isChecked && !suppressed){
                    // The warning appears only when this tab's host is on top. Calls from setData
                    // while another screen covers it save the value without showing a dialog.
                    if(StringUtils.endWith(getCurrentTopActivityName(),getParent().getClass().getSimpleName())) {
                        new SimpleDialogBuilder(SettingActivity.this, R.string.dialog_msg_uncheck_auto_login).show();
                    }
                }
                CloudPreference.getInstance().setAutoLogin(isChecked);
            }
        });

        // Twitter and Facebook share SettingExportActivity, which receives the service name and
        // the stored nickname as extras; the Facebook handler below differs only in those two
        // values.
        mExportTwitter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkDoubleTab()) return;

                Intent intent = new Intent(SettingActivity.this, SettingExportActivity.class);
                intent.putExtra("nick", CloudPreference.getInstance().getTwitterNickname());
                intent.putExtra("service", "twitter");
                startActivity(intent);
            }
        });

        mExportFacebook.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkDoubleTab()) return;

                Intent intent = new Intent(SettingActivity.this, SettingExportActivity.class); 
                intent.putExtra("nick", CloudPreference.getInstance().getFacebookNickname());
                intent.putExtra("service", "facebook");
                startActivity(intent);
            }
        });

        // Opened for a result so that onActivityResult can show the new lock state at once, before
        // the next onResume repaint.
        mLockInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkDoubleTab()) return;

                startActivityForResult(new Intent(SettingActivity.this, SettingLockActivity.class), LOCK_REQUEST);
            }
        });

        // Opened without a result; the auto-upload row's badge is recomputed by showNewIcon on the
        // next resume.
        mAutoUpload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkDoubleTab()) return;

                startActivity(new Intent(SettingActivity.this, SettingAutoUploadActivity.class));
            }
        });

        mImageUploadSize.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkDoubleTab()) return;

                openImageSizeSelectDialog();
            }
        });

        m3GNetwork.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkDoubleTab()) return;

                open3GNetworkRestrictDialog();
            }
        });

        // The shortcut row has no button and skips checkDoubleTab, so every tap, even a quick
        // second one, calls installAppShortCut again.
        mInstallShortcut.hideButton();
        mInstallShortcut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShortcutUtil.installAppShortCut(SettingActivity.this);
			}
		});

        // The quota row only shows text and gets no click listener; setData and updateQuota fill
        // its text.
        mQuotaInfo.hideButton();
        mRecycleInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkDoubleTab()) return;

                // Nothing is deleted until the user confirms; OK calls empty(), and Cancel only
                // sets the row enabled again.
                new AlertDialog.Builder(SettingActivity.this)
                        .setMessage(R.string.dialog_title_empty_recyclebin)
                        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                empty();
                            }
                        })
                        .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mRecycleInfo.setEnabled(true);
                            }
                        })
                        .show();
            }
        });

        // The guide screen is only opened when a network is connected; otherwise a message dialog
        // is shown.
        SettingItemView mGuide = (SettingItemView)findViewById(R.id.setting_guide);
        mGuide.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkDoubleTab()) return;

                if (NetworkStatus.notConnected()) {
                    (new SimpleDialogBuilder(SettingActivity.this, R.string.dialog_msg_network_none)).show();
                } else {
                    Intent intent = new Intent(SettingActivity.this, DaumCloudServiceGuideActivity.class);
                    startActivity(intent);
                }
            }
        });

        SettingItemView mAbout = (SettingItemView)findViewById(R.id.setting_about);
        mAbout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkDoubleTab()) return;

                Intent intent = new Intent(SettingActivity.this, SettingAboutActivity.class);
                startActivity(intent);
            }
        });

        SettingItemView mFeedback = (SettingItemView)findViewById(R.id.setting_feedback);
        mFeedback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkDoubleTab()) return;

                Intent intent = new Intent(SettingActivity.this, SettingFeedbackActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Kept in a field so that onDestroy can unregister the same instance that was registered.
     */
    private DataSetObserver mAccountInfoObserver;

    private void registerAccountInfoObserver() {

        ((DaumCloudApplication)getApplicationContext()).registerAccountInfoObserver(mAccountInfoObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                // Each account-info change from the application repaints only the two quota rows,
                // not the whole screen.
                updateQuota();
            }
        });
    }


    /**
     * Repaints every row from CloudPreference and the application's cached account info, in the
     * order login, auto-login, lock, upload size, 3G, then quota.
     */
    private void setData() {
        String id = CloudPreference.getInstance().getID();
        mLoginInfo.setInfo(id);

        boolean isAutoLogin = CloudPreference.getInstance().isAutoLogin();
        // Setting the checked state can fire the auto-login listener, which then saves the same
        // value back and may show its warning only if the tab host is on top.
        mAutoLogin.setChecked(isAutoLogin);
        if (LoginExManager.getInstance().getLoginStatus().isSimpleAccount()) {
            mAutoLogin.setEnabled(false);
        } else {
            mAutoLogin.setEnabled(true);
        }

        boolean isLocked = CloudPreference.getInstance().isLock();
        if(isLocked){
            mLockInfo.setInfo(R.string.setting_on);
        }else{
            mLockInfo.setInfo(R.string.setting_off);
        }

        int index = CloudPreference.getInstance().getImageUploadSize();
        String [] uploadSizeList = getResources().getStringArray(R.array.setting_image_upload_size_list);
        // The stored upload-size value is used directly as an index, so it must lie inside the
        // resource array; with three entries it must be 0, 1 or 2.
        mImageUploadSize.setInfo(uploadSizeList[index]);

        boolean use3GNetwork = CloudPreference.getInstance().use3GNetwork();
        if(use3GNetwork){
            m3GNetwork.setInfo(R.string.setting_3g_on);
        }else{
            m3GNetwork.setInfo(R.string.setting_3g_off);
        }
        String used = ((DaumCloudApplication)getApplicationContext()).getAccountInfo(this).getQuotaUsed();
        String total = ((DaumCloudApplication)getApplicationContext()).getAccountInfo(this).getQuota();
        String recycleBin = ((DaumCloudApplication)getApplicationContext()).getAccountInfo(this).getQuotaRecycleBin();

        // Each quota value is passed through getAbbrFilesize before being filled into the
        // template; updateQuota repeats this same pair of steps.
        mQuotaInfo.setInfo(StringUtils.getTemplateMessage(this, R.string.setting_quota_template, StringUtils.getAbbrFilesize(used), StringUtils.getAbbrFilesize(total)).toString());
        mRecycleInfo.setInfo(StringUtils.getTemplateMessage(this, R.string.setting_quota_recycle_template, StringUtils.getAbbrFilesize(recycleBin)).toString());
    }

    /**
     * The stored index is preselected. Picking an entry saves it at once, updates the row and
     * closes the dialog. Cancel leaves the preference as it was.
     */
    protected void openImageSizeSelectDialog() {
        int selected = CloudPreference.getInstance().getImageUploadSize();
        final String[] uploadSizeList = getResources().getStringArray(R.array.setting_image_upload_size_list);

        new AlertDialog.Builder(this)
                .setTitle(R.string.setting_image_upload_size)
                .setSingleChoiceItems(uploadSizeList, selected, (new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int index) {
                        CloudPreference.getInstance().setImageUploadSize(index);
                        mImageUploadSize.setInfo(uploadSizeList[index]);
                        dialog.cancel();
                    }
                }))
                .setNegativeButton(R.string.alert_dialog_cancel, null)
                .show();
    }

    protected void open3GNetworkRestrictDialog() {
        boolean use3GNetwork = CloudPreference.getInstance().use3GNetwork();
        String [] list = this.getResources().getStringArray(R.array.setting_3g_network_restrict);

        // Entry 0 means 3G is allowed and entry 1 means it is not, so the current preference
        // preselects 0 for on and 1 otherwise.
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_3g_network_selector)
                .setSingleChoiceItems(list, use3GNetwork ? 0 : 1, (new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int index) {
                        // Only entry 0 turns 3G use on; any other index counts as off.
                        boolean use3GNetwork = (index == 0 ? true : false);
                        if(use3GNetwork) {
                            m3GNetwork.setInfo(R.string.setting_3g_on);
                        }
                        else {
                            m3GNetwork.setInfo(R.string.setting_3g_off);

                            // Turning 3G off while on a 3G connection stops an upload in progress
                            // and shows a message. On Wi-Fi, or when no upload runs, only the row
                            // text changes.
                            if(NetworkStatus.is3GConnected()){

                                AutoUploadService autoUploadService = DaumCloudApplication.getInstance().getAutoUploadService();
                                if(autoUploadService != null && autoUploadService.isTaskExecuting() == true) {
                                	BRMessage.sendBottomBallonMessage(SettingActivity.this, R.string.upload_fail_3g_noti, Toast.LENGTH_LONG);
                                    Debug2.d("use3GNetwork changed from SettingActivity -> autoUploadService.stopByNetwork()");
                                    autoUploadService.stopUpload();
                                }
                            }
                        }

                        // The preference is saved only after a possible stop. For example,
                        // choosing entry 1 during an upload over 3G shows the off label, stops the
                        // upload, saves false, and then still calls tryStartUpload.
                        CloudPreference.getInstance().setUse3GNetwork(use3GNetwork);

                        if(use3GNetwork) {
                            // The first-3G-use flag is set only when 3G is turned on; turning it
                            // off leaves the flag as it was.
                            CloudPreference.getInstance().setFirst3GNetworkUse(true);
                        }

                        // tryStartUpload is called for either choice, as long as the service
                        // exists.
                        AutoUploadService autoUploadService = DaumCloudApplication.getInstance().getAutoUploadService();
                        if(autoUploadService != null){
                            autoUploadService.tryStartUpload();
                        }

                        dialog.cancel();
                    }
                }))
                .setNegativeButton(R.string.alert_dialog_cancel, null)
                .show();
    }

    /**
     * A linked service shows its stored nickname; an unlinked one shows the join label.
     */
    private void setSNSInfo() {
        if(CloudPreference.getInstance().useTwitter()) {
            mExportTwitter.setInfo(CloudPreference.getInstance().getTwitterNickname());
        }else{
            mExportTwitter.setInfo(R.string.setting_export_join);
        }

        if(CloudPreference.getInstance().useFacebook()) {
            mExportFacebook.setInfo(CloudPreference.getInstance().getFacebookNickname());
        }else{
            mExportFacebook.setInfo(R.string.setting_export_join);
        }
    }

    /**
     * Called from the account-info observer. It reads the same three values as setData and
     * repaints only the quota rows.
     */
    private void updateQuota(){
        String used = ((DaumCloudApplication)getApplicationContext()).getAccountInfo(this).getQuotaUsed();
        String total = ((DaumCloudApplication)getApplicationContext()).getAccountInfo(this).getQuota();
        String recycleBin = ((DaumCloudApplication)getApplicationContext()).getAccountInfo(this).getQuotaRecycleBin();

        mQuotaInfo.setInfo(StringUtils.getTemplateMessage(this, R.string.setting_quota_template, StringUtils.getAbbrFilesize(used), StringUtils.getAbbrFilesize(total)).toString());
        mRecycleInfo.setInfo(StringUtils.getTemplateMessage(this, R.string.setting_quota_recycle_template, StringUtils.getAbbrFilesize(recycleBin)).toString());
    }

    /**
     * Runs EmptyCommand and only acts on success. The recycle row is first set to a size of 0, so
     * it is correct before new account info arrives. Then a success dialog is shown, and an
     * account refresh is requested, which later updates the quota rows through the observer.
     */
    private void empty(){
        new EmptyCommand(SettingActivity.this).setCallback(new BaseCommand.CommandCallback<String>() {
            @Override
            public void onSuccess(String result) {
                SettingItemView mRecycleInfo = (SettingItemView)findViewById(R.id.setting_quota_recycle);
                mRecycleInfo.setInfo(StringUtils.getTemplateMessage(SettingActivity.this, R.string.setting_quota_recycle_template, StringUtils.getAbbrFilesize(0L)).toString());
                (new SimpleDialogBuilder(SettingActivity.this, R.string.dialog_title_empty_recyclebin_success)).show();
                ((DaumCloudApplication)getApplicationContext()).updateAccountInfo(SettingActivity.this);
            }
        }).execute();
    }

    /**
     * The back key shows an exit confirmation instead of closing the tab. OK calls the
     * application's onClose and then finishes, while Cancel does nothing. Returning true consumes
     * the key, and other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:

                new AlertDialog.Builder(this)
                        .setMessage(R.string.dialog_msg_daum_cloud_exit_confirm)
                        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((DaumCloudApplication)getApplicationContext()).onClose();
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();

                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For the lock request, a RESULT_OK result must carry an Intent, because its "lock" extra
        // is read from data; a missing extra counts as unlocked.
        if(resultCode == RESULT_OK){
            if(requestCode == LOCK_REQUEST){
                boolean isLocked = data.getBooleanExtra("lock", false);

                if(isLocked){
                    mLockInfo.setInfo(R.string.setting_on);
                }else{
                    mLockInfo.setInfo(R.string.setting_off);
                }
            }
        }

        // Only the first matching branch runs. A cancelled real-name or ID-chain confirmation logs
        // out and reopens login. A cancelled login while still logged out starts a background
        // logout and closes this screen at once.
        if (requestCode == CloudLoginUtil.REQUEST_REALNAME_CONFIRM_CLOUD && resultCode == RESULT_CANCELED) {
            logoutAndOpenLogin();
		} else if (requestCode == CloudLoginUtil.REQUEST_IDCHAIN_CONFIRM_CLOUD && resultCode == RESULT_CANCELED) {
			logoutAndOpenLogin();
		} else if (CloudLoginUtil.isLoginCanceled(requestCode, resultCode) && !((DaumCloudApplication)getApplicationContext()).isLoginState()) {
            logoutCallback();
            finish();
        }
    }
}
