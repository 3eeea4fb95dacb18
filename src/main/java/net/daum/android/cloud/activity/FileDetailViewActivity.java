/*
 * Shows the details of one cloud file passed in by Intent and offers star, export, download,
 * delete, web-document view, external-app open and, for zip files, a zip listing. onCreate reads
 * the FileModel, wires the title bar and bottom bar, then fills the thumbnail, name and star
 * state, and finally reacts to URL and zip file types. Commands such as StarCommand,
 * DeleteCommand, DownloadCommand and ConvertDocumentCommand run with callbacks that update
 * mMetaInfo or start other activities. The activity always ends through close(), which returns the
 * current FileModel and a deleted flag to the caller with RESULT_OK.
 */
package net.daum.android.cloud.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import net.daum.android.air.csurl.CustomSchemeURL;
import net.daum.android.cloud.R;
import net.daum.android.cloud.activity.base.BaseActivity;
import net.daum.android.cloud.application.DaumCloudApplication;
import net.daum.android.cloud.command.BaseCommand;
import net.daum.android.cloud.command.ConvertDocumentCommand;
import net.daum.android.cloud.command.DeleteCommand;
import net.daum.android.cloud.command.DownloadCommand;
import net.daum.android.cloud.command.StarCommand;
import net.daum.android.cloud.dao.exception.ConvertDocumentException;
import net.daum.android.cloud.dao.exception.ConvertEncryptedDocumentException;
import net.daum.android.cloud.dao.exception.ConvertNotSupportDocumentException;
import net.daum.android.cloud.model.FileModel;
import net.daum.android.cloud.model.MetaModel;
import net.daum.android.cloud.preference.CloudPreference;
import net.daum.android.cloud.service.DownloadService;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.FileUtils;
import net.daum.android.cloud.util.NetworkStatus;
import net.daum.android.cloud.util.UpdateParameterBuilder;
import net.daum.android.cloud.widget.ExternalAppSelectDialog;
import net.daum.android.cloud.widget.MultiLineTextView;
import net.daum.android.cloud.widget.SimpleDialogBuilder;
import net.daum.android.cloud.widget.TitlebarView;

public class FileDetailViewActivity extends BaseActivity {
    /**
     * Result-Intent keys that close() fills: the possibly changed FileModel and whether it was
     * deleted.
     */
    public static final String RETURN_META = "r_meta";
    public static final String RETURN_IS_DELETED = "deleted";
    /**
     * Keys for the FileModel and the current folder path passed to this activity and forwarded to
     * the zip list and web viewer.
     */
    public static final String PARAMS_META = "meta";
    public static final String PARAMS_PATH = "path";
    
    /**
     * Request code for the document web viewer; onActivityResult reloads the metadata only for
     * this code.
     */
    private final static int WEBVIEW_REQUEST = 1;

    /**
     * The file shown; replaced when the web viewer returns a new one, and updated in place when
     * starring succeeds.
     */
    private FileModel  mMetaInfo;
    private String mCurrentPath;

    private DownloadService mService;
    private ImageView mStarImage;
    private MultiLineTextView mFilename;
    private TitlebarView mTitlebar;
    private View mButtonWrap;

    private ImageButton mStarButton;
    private ImageButton mExportButton;
    private ImageButton mDownloadButton;
    private ImageButton mDeleteButton;
    
    /**
     * The latest DownloadCommand started for an external app or a URL file, kept so the back key
     * and the left title-bar action can cancel it.
     */
    private DownloadCommand mCommand;
    /**
     * Set when a downloaded file has been handed to another app, so the next onStart turns off the
     * lock check once.
     */
    private boolean isExternalIntent = false;
    
    @Override
    protected void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        // Layout must be set before init_params, because a missing FileModel finishes the
        // activity, and the early return below skips every step that dereferences mMetaInfo.
        init_layout();
        init_params();
        if (mMetaInfo == null) {
            return;
        }
        init_titlebar();
        // init_bottombar must run before loadMeta, since loadMeta calls setStarIcon, which sets
        // the image of mStarButton.
        init_bottombar();
        init();
        loadMeta();
        
        // Runs last so a URL file's download starts only after the screen and service are ready.
        handleSpecificFileTypes();
    }

    /**
     * URL files are downloaded at once to read their target; zip files that FileUtils can open
     * only get the zip-list button, which is hidden otherwise.
     */
    private void handleSpecificFileTypes() {
        String ext = mMetaInfo.getExtension();
        if (FileUtils.isURLFile(ext)) {
            downloadForURL();
        } else if (FileUtils.isOpennableZipFile(ext)) {
            Debug2.d("This is zip file! " + mMetaInfo.getFullname());
            activateOpenZippedListButton();
        }
    }

    private void activateOpenZippedListButton() {
        Button mOpenZippedListButton = (Button) findViewById(R.id.file_detail_zip_btn);
        mOpenZippedListButton.setVisibility(View.VISIBLE);
        mOpenZippedListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The zip list gets the same metadata and folder path this screen received.
                Intent intent = new Intent(FileDetailViewActivity.this, ZipListViewActivity.class);
                intent.putExtra(PARAMS_META, mMetaInfo);
                intent.putExtra(PARAMS_PATH, mCurrentPath);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onStart() {
        // The flag is cleared on every start, so the lock check is skipped only for the first
        // start after an external app was launched; the setter is called before super.onStart().
        if (isExternalIntent) {
            super.setNeedLockCheck(false);
        }
        isExternalIntent = false;
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Re-lays out the file name whenever focus changes, as the multi-line text depends on the
        // view's measured size; mFilename is only set once loadMeta has run.
        mFilename.setMultiLineText(mMetaInfo.getFullname());
    }
    
    private void init_layout() {
        setContentView(R.layout.file_detail);
        mTitlebar = (TitlebarView) findViewById(R.id.file_detail_titlebar);
        mButtonWrap = findViewById(R.id.file_detail_button_wrap);
        mStarImage = (ImageView) findViewById(R.id.file_detail_star);
    }
    /**
     * Reads the extra under the literal "meta", the same value as PARAMS_META; a missing Intent or
     * FileModel shows a toast, cancels and finishes.
     */
    private void init_params() {
        Intent intent = getIntent();
        if (intent != null) {
            mMetaInfo = (FileModel)intent.getParcelableExtra("meta");
            mCurrentPath = intent.getStringExtra(PARAMS_PATH);
        }
        if (mMetaInfo == null) {
            Toast.makeText(this, "loading error..", 0).show();
            setResult(RESULT_CANCELED);
            this.finish();
        }
    }
    
    private void init_titlebar() {
        TitlebarView.TilebarItem titlebar = mTitlebar.getTitlebarItem();
        titlebar.setLeftAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels any running download before leaving so its callback does not open a
                // viewer after the result is sent.
                if (mCommand != null) {
                    mCommand.cancel();
                }
                close();
            }
        });
        // The right title-bar action opens the same export choice as the bottom-bar export button.
        titlebar.setRightAction(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                openExportDialog();
            }
        });
        
    }
    private void init_bottombar() {
        mStarButton = (ImageButton) mButtonWrap.findViewById(R.id.file_info_button_star);
        mStarButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each bottom button is disabled for 200 ms after a tap so a double tap does not
                // start the same action twice; toggling starts a StarCommand, so a second quick
                // tap would flip the flag back.
                mStarButton.setEnabled(false);
                toggleStar();
                mStarButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mStarButton.setEnabled(true);
                    }
                }, 200L);
            }
        });
        mExportButton = (ImageButton) mButtonWrap.findViewById(R.id.file_info_button_exprot);
        mExportButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mExportButton.setEnabled(false);
                openExportDialog();
                mExportButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mExportButton.setEnabled(true);
                    }
                }, 200L);
            }
        });
        
        mDownloadButton = (ImageButton) mButtonWrap.findViewById(R.id.file_info_button_download);
        mDownloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDownloadButton.setEnabled(false);
                // isDownloadAvailable shows its own dialog when it returns false, so nothing else
                // is done here in that case.
                if (isDownloadAvailable()) {
                    prepareDownload();
                }
                mDownloadButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDownloadButton.setEnabled(true);
                    }
                }, 200L);
            }
        });
        mDeleteButton = (ImageButton) mButtonWrap.findViewById(R.id.file_info_button_delete);
        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDeleteButton.setEnabled(false);
                // Delete runs only from the dialog's confirm listener; the null argument gives no
                // listener for the other button.
                new SimpleDialogBuilder(FileDetailViewActivity.this,
                        R.string.dialog_msg_delete,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                delete();
                            }
                        }, null).show();
                mDeleteButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDeleteButton.setEnabled(true);
                    }
                }, 200L);
            }
        });
    }
    
    private void init() {
        // The download service is shared through the application object; it may be null, which
        // isDownloadAvailable treats as unavailable.
        DaumCloudApplication app = (DaumCloudApplication)getApplicationContext();
        mService = app.getDownloadService();
        Button btn = (Button) findViewById(R.id.file_detail_webview_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showByWebviewer();
            }
        });
        Button select= (Button) findViewById(R.id.file_detail_select_btn);
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showByExtApp();
            }
        });
        // include document
        if (mMetaInfo.getIcon() == null || !mMetaInfo.isDocumentFile()) {
            btn.setVisibility(View.GONE);
        } else {
            if (FileUtils.isPDFFile(mMetaInfo.getFullname())) {
                btn.setVisibility(View.GONE);
            } else {
                btn.setVisibility(View.VISIBLE);
            }
        }
        
    }
    private void loadMeta() {
        ((ImageView)findViewById(R.id.file_detail_thumbnail)).setImageResource(mMetaInfo.getBigIconDrawableId(getResources()));
        mFilename = (MultiLineTextView)findViewById(R.id.file_detail_filename);
        mFilename.setMultiLineText(mMetaInfo.getFullname());
        // The title bar and the multi-line name both show the full name, and the star icons are
        // refreshed from the current flag.
        mTitlebar.getTitlebarItem().setTitleText(mMetaInfo.getFullname());
        setStarIcon();
    }
    
    protected void showByWebviewer() {
        Debug2.d("showByWebviewer : ");
        
        // Asks the server for an HTML rendering of the document; on success the returned URL and
        // the metadata go to the web viewer with WEBVIEW_REQUEST so edits come back in
        // onActivityResult.
        new ConvertDocumentCommand(this)
                .setCallback(new BaseCommand.CommandCallback<String>() {
                    @Override
                    public void onSuccess(String htmlUrl) {
                        Debug2.d("onSuccess : " + htmlUrl);
                        Intent intent = new Intent(FileDetailViewActivity.this, DocumentWebViewActivity.class);
                        intent.putExtra("url", htmlUrl);
                        intent.putExtra(PARAMS_META, mMetaInfo);
                        startActivityForResult(intent, WEBVIEW_REQUEST);       
                    }
                    
                    @Override
                    public boolean onFailed(Exception e) {
                        // The subclasses are tested before ConvertDocumentException itself, so
                        // each specific failure gets its own message and any other
                        // ConvertDocumentException gets the generic one; other exceptions show
                        // nothing here, and false is returned.
                        if ( e instanceof ConvertNotSupportDocumentException) {
                            new SimpleDialogBuilder(FileDetailViewActivity.this, R.string.dialog_msg_not_support_document).show();
                        } else if ( e instanceof ConvertEncryptedDocumentException) {
                            new SimpleDialogBuilder(FileDetailViewActivity.this, R.string.dialog_msg_encrypted_document).show();
                        } else if ( e instanceof ConvertDocumentException) {
                            new SimpleDialogBuilder(FileDetailViewActivity.this, R.string.dialog_msg_convert_document_fail).show();
                        }
                        return false;
                    }
                }).execute(new FileModel[]{mMetaInfo});
        
    }

    protected void openExportDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.dialog_title_select_export)
            .setIcon(null).setItems(R.array.etc_file_export_type, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int index) {
                    // Index 0 of the export list is allowed for every file; every other index only
                    // when FileUtils.isImageFile accepts the name, e.g. choosing index 3 for a
                    // text file shows the image-only message and exports nothing.
                    if (index == 0 || FileUtils.isImageFile(mMetaInfo.getFullname())) {
                        export(index);
                        dialog.dismiss();
                    } else {
                        new SimpleDialogBuilder(FileDetailViewActivity.this, R.string.dialog_msg_export_image_only).show();
                        dialog.dismiss();
                    }
                }
        }).setNegativeButton(R.string.alert_dialog_cancel, null).show();
    }
    /**
     * The mode is the position chosen in R.array.etc_file_export_type; most cases only fill the
     * Intent and fall through to the single startActivity at the end, while case 2 may return
     * early after showing a dialog.
     */
    private void export(int mode) {
        Intent intent = new Intent();
        switch(mode) {
            case 0: // mail
                intent.setClass(this, ExportMailActivity.class);
                intent.putExtra("meta", mMetaInfo);
                break;
            case 1: // yozm
                // Both SNS cases use ExportSNSActivity and differ only in the "service" extra.
                intent.putExtra("service", "yozm");
                intent.putExtra("meta", mMetaInfo);
                intent.setClass(this, ExportSNSActivity.class);
                break;
            case 2: // mypeople
                // Builds the custom-scheme helper only to check for the target app; the null
                // arguments and UTF-8 encoding are passed as they stand.
                final CustomSchemeURL csurl = new CustomSchemeURL(this, null, null, null, null, "UTF-8");
                if (csurl.canOpenMypeopleURL()) {
                    // On first use the preference is cleared before the notice is shown, so the
                    // notice appears once; the export activity then starts only from the dialog's
                    // confirm button, hence the return.
                    if (CloudPreference.getInstance().isFirstUseMypeopleExport()) {
                        CloudPreference.getInstance().setFirstUseMypeopleExport(false);
                        new SimpleDialogBuilder(this,
                                R.string.dialog_msg_first_use_mypeople,
                                new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.setClass(FileDetailViewActivity.this, ExportMypeopleActivity.class);
                                    intent.putExtra("meta", mMetaInfo);
                                    startActivity(intent);
                                }
                        }).show();
                        return;
                    } else {
                        intent.setClass(this, ExportMypeopleActivity.class);
                        intent.putExtra("meta", mMetaInfo);
                    }
                } else {
                    SimpleDialogBuilder builder = new SimpleDialogBuilder(this, R.string.dialog_msg_no_mypeople_app);
                    builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UpdateParameterBuilder builder = new UpdateParameterBuilder();
                            builder.setAppName("mypeopleApp");
                            builder.setUpdateWebUrl("http://intro.mobile.vendor.example/mobile/apps/androidDown");
                            String url;
                            // An installed app that cannot open the scheme gets the update page, a
                            // missing app gets the download page; both come from
                            // UpdateParameterBuilder and open in a browser via ACTION_VIEW.
                            if (csurl.existMypeopleApp()) {
                                url = builder.buildUpdateWebUrl(FileDetailViewActivity.this);
                            } else {
                                url = builder.buildDownloadWebUrl(FileDetailViewActivity.this);
                            }
                            Debug2.d(url);
                            Intent intent = new Intent("android.intent.action.VIEW");
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                        }
                    });
                    builder.setNegativeButtonListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                    // Returns so the empty Intent below is not started while the install dialog is
                    // showing.
                    return;
                }
                break;
            case 3: // twitter
                intent.putExtra("service", "twitter");
                intent.putExtra("meta", mMetaInfo);
                intent.setClass(this, ExportSNSActivity.class);
                break;
            case 4: // facebook
                intent.putExtra("service", "facebook");
                intent.putExtra("meta", mMetaInfo);
                intent.setClass(this, ExportSNSActivity.class);
                break;
        }
        startActivity(intent);
    }
    
    /**
     * Returns true only when the service exists and its state is neither of the two listed
     * unavailable states; each listed state shows its own dialog and returns false.
     */
    protected boolean isDownloadAvailable() {
        boolean check = false;
        
        if (mService != null) {
            
            switch (mService.getDownloadServiceState()) {
                case UNAVAILABLE_NO_EXTERNAL_STORAGE:
                    new SimpleDialogBuilder(this, R.string.dialog_title_unavailable_sdcard).show(); 
                    break;

                case UNAVAILABLE_3GNETWORK_RESTRICT:
                    new SimpleDialogBuilder(this,
                            R.string.dialog_title_3g_network_restrict,
                            R.string.dialog_msg_3g_network_restrict)
                            .show();
                    break;
                default:
                    check = true;
                    break;
            }
        }
        return check;
    }
    
    /**
     * NetworkStatus.checkStatus() is called separately for each test; a status of 3 shows the
     * no-network message and stops, and a status of 1 on first use asks for confirmation first.
     */
    private void prepareDownload() {
        if (NetworkStatus.checkStatus() == 3) {
            new SimpleDialogBuilder(this, R.string.dialog_msg_network_none).show();
        } else {
            boolean firstUse = CloudPreference.getInstance().isFirst3GNetworkUse();
            if (firstUse && NetworkStatus.checkStatus() == 1) {
                SimpleDialogBuilder builder = new SimpleDialogBuilder(this, R.string.dialog_title_3g_network_connect, R.string.dialog_msg_3gnetwork_use);
                builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The first-use preference is cleared only when the user confirms, so
                        // cancelling keeps asking on later downloads.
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
    
    protected void download() {
        // When canDownload refuses the item nothing is queued and no dialog is shown.
        if (mService.canDownload(mMetaInfo)) {
            mService.addDownloadItem(mMetaInfo);
            new SimpleDialogBuilder(this, R.string.dialog_title_download).show();
        }
    }

    protected void delete() {
        // DeleteCommand takes an array, so the single file is wrapped in a one-element array.
        MetaModel[] lists = new MetaModel[] {
                mMetaInfo
        };
        ArrayList<MetaModel> deleteList = new ArrayList<MetaModel>();
        deleteList.add(mMetaInfo);
        new DeleteCommand(this)
                .setCallback(new BaseCommand.CommandCallback<String>() {
                    @Override
                    public void onSuccess(String errorCode) {
                        // A successful delete closes with deleted set to true so the caller can
                        // drop the file from its list.
                        close(true);
                    }
                }).execute(lists);
    }

    protected void toggleStar() {
        // The local star flag is flipped only after the server call succeeds, then both the star
        // overlay and the button image are refreshed from it.
        new StarCommand(this)
                .setCallback(new BaseCommand.CommandCallback<String>() {
                    @Override
                    public void onSuccess(String errorCode) {
                        mMetaInfo.setStarflag(!mMetaInfo.isStarred());
                        setStarIcon();
                    }
                }).execute(new MetaModel[] {
                    mMetaInfo
                });
    }

    protected void setStarIcon() {
        // The overlay image is shown and the button set to the "on" drawable only when starred;
        // otherwise the overlay is removed from layout and the "off" drawable used.
        if (mMetaInfo.isStarred()) {
            mStarImage.setVisibility(View.VISIBLE);
            mStarButton.setImageResource(R.drawable.tab_star_on);
        } else {
            mStarImage.setVisibility(View.GONE);
            mStarButton.setImageResource(R.drawable.tab_star_off);
        }
    }

    public boolean onKeyDown (int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back behaves like the left title-bar action: cancel any download, then return the
            // result with deleted set to false.
            case KeyEvent.KEYCODE_BACK:
                if (mCommand != null) {
                    mCommand.cancel();
                }
                close();
                return true;
                
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private void close() {
        close(false);
    }
    
    /**
     * Returns RESULT_OK even without changes, so the caller can always read the metadata, which
     * may differ after starring or viewing.
     */
    private void close(boolean deleted) {
        Intent intent = new Intent();
        intent.putExtra(FileDetailViewActivity.RETURN_META, mMetaInfo);
        intent.putExtra(FileDetailViewActivity.RETURN_IS_DELETED, deleted);
        setResult(RESULT_OK, intent);
        this.finish();
    }
    
    protected void showByExtApp() {
        // let the user pick an external viewer app for this file type
        final Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        // The file URI is built from the name only, with the MIME type taken from its extension;
        // the Intent lets ExternalAppSelectDialog list apps for that type before anything is
        // downloaded.
        intent.setDataAndType(
                Uri.parse("file:///" + mMetaInfo.getFullname()),
                FileUtils.getMimeTypeFromExtension(mMetaInfo.getFullname()));
        ExternalAppSelectDialog dialog = new ExternalAppSelectDialog(this, intent,
                R.string.dialog_title_select_viewer, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ListView listView = ((AlertDialog)dialog).getListView();
                        // The adapter item at the tapped position is taken as the ResolveInfo of
                        // the chosen app.
                        final ResolveInfo info = (ResolveInfo)listView.getAdapter().getItem(which);
                        downloadForExtApp(info);
                    }
        });
        dialog.show();
    }

    protected void downloadForExtApp(final ResolveInfo info) {
        // The command is stored in mCommand so back can cancel it while the download runs.
        mCommand = new DownloadCommand(this, 1);
        mCommand.setCallback(new BaseCommand.CommandCallback<String>() {
            @Override
            public void onSuccess(String fileFullName) {
                // Set before startActivity so the coming restart of this activity skips the lock
                // check once.
                isExternalIntent = true;
                // open file
                final Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(fileFullName)), mMetaInfo.getMimetype());
                // The Intent is made explicit with the chosen app's package and activity, and uses
                // the downloaded local file with the metadata's MIME type.
                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                Debug2.d(info.activityInfo.packageName);
                Debug2.d(info.activityInfo.name);
                startActivity(intent);
            }
        });
        mCommand.execute(new MetaModel[]{mMetaInfo});  
    }
    
    protected void downloadForURL() {
        mCommand = new DownloadCommand(this, 1);
        mCommand.setCallback(new BaseCommand.CommandCallback<String>() {
            @Override
            public void onSuccess(String filename) {
                // The downloaded file is read for a URL; when one is found it is opened with
                // ACTION_VIEW and this screen finishes, otherwise the detail screen stays open.
                String url = FileUtils.getURLFromFile(filename);
                if (url != null) {
                    final Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    finish();
                }
            }
        });
        mCommand.execute(new MetaModel[]{mMetaInfo});
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the web viewer replaces mMetaInfo with the returned FileModel and
        // redraws icon, name and star; other results keep the current data.
        if (resultCode == RESULT_OK) {
            switch(requestCode) {
            case WEBVIEW_REQUEST:
                mMetaInfo = (FileModel) data.getParcelableExtra(PARAMS_META);
                loadMeta();
                break;
            default:
                break;
            }
            
        }
    }
    
}
