/*
 * Lets the user pick how to send an image file: set it as wallpaper, or open an email, messenger
 * or social export screen. showDialog passes the chosen list position to export, which builds an
 * Intent carrying the file as "meta" and starts the matching activity. For the background export,
 * the file is downloaded first and then handed to a WallpaperHelper crop page. The host calls
 * setCodeForExportAsBackground before that export and forwards its onActivityResult here so the
 * crop result reaches the same helper.
 */
package net.daum.android.cloud.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import net.daum.android.air.csurl.CustomSchemeURL;
import net.daum.android.cloud.R;
import net.daum.android.cloud.activity.ExportMailActivity;
import net.daum.android.cloud.activity.ExportMypeopleActivity;
import net.daum.android.cloud.activity.ExportSNSActivity;
import net.daum.android.cloud.command.BaseCommand;
import net.daum.android.cloud.command.DownloadCommand;
import net.daum.android.cloud.model.FileModel;
import net.daum.android.cloud.model.MetaModel;
import net.daum.android.cloud.preference.CloudPreference;
import net.daum.android.cloud.widget.SimpleDialogBuilder;

public class ImageFileExportHelper {
	/**
	 * Created in the download callback, or lazily in onActivityResult, so it is null until one of
	 * those runs.
	 */
	protected WallpaperHelper wallpaperHelper;

	public static final int EXPORT_TYPE_BACKGROUND = 0;
	public static final int EXPORT_TYPE_EMAIL = 1;
	public static final int EXPORT_TYPE_MYPEOPLE = 2;
	public static final int EXPORT_TYPE_TWITTER = 3;
	public static final int EXPORT_TYPE_FACEBOOK = 4;

	private Context context;
	/**
	 * Request code passed to the crop page; it stays 0 unless setCodeForExportAsBackground is
	 * called first.
	 */
	private int activityRequestCode;

    public ImageFileExportHelper(Context context) {
    	this.context = context;
    }

    public void setCodeForExportAsBackground(int activityRequestCode) {
		this.activityRequestCode = activityRequestCode;
	}

    /**
     * type must be one of the EXPORT_TYPE constants. Every type except background casts imageFile
     * to MetaModel, so the object passed must be one at runtime.
     */
    public void export(int type, final FileModel imageFile) {
    	Intent intent = new Intent();
        switch(type) {
        case EXPORT_TYPE_BACKGROUND :
        	// Background export doesn't start an activity directly: the download runs first, and
        	// its string result is passed to the crop page with the stored request code.
        	new DownloadCommand(context, 1).setCallback(
			        new BaseCommand.CommandCallback<String>() {
						@Override
						public void onSuccess(String result) {
							wallpaperHelper = new WallpaperHelper(context);
					    	wallpaperHelper.showCropPage(result, activityRequestCode);
						}
					}).execute(imageFile);
        	
    		return;
        case EXPORT_TYPE_EMAIL :
            intent.setClass(context, ExportMailActivity.class);
            intent.putExtra("meta", (MetaModel)imageFile);
            break;
        case EXPORT_TYPE_MYPEOPLE :
            // The same CustomSchemeURL is used here to decide whether the app can be opened, and
            // again in the store dialog to decide whether to update or download it.
            final CustomSchemeURL csurl = new CustomSchemeURL(context, null, null, null, null, "UTF-8");
            if (csurl.canOpenMypeopleURL()) {
            	if(CloudPreference.getInstance().isFirstUseMypeopleExport()) {
            		// The first-use flag is cleared before the dialog is shown, so the notice
            		// appears only once, even if the dialog is dismissed without a click.
            		CloudPreference.getInstance().setFirstUseMypeopleExport(false);
            		SimpleDialogBuilder builder = new SimpleDialogBuilder(context, R.string.dialog_msg_first_use_mypeople, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.setClass(context, ExportMypeopleActivity.class);
				            intent.putExtra("meta", (MetaModel)imageFile);
							context.startActivity(intent);
						}
					});
            		builder.show();
            		// Returning here skips the shared startActivity; the dialog's click handler
            		// starts the export screen instead.
            		return;
            	} else {
	                intent.setClass(context, ExportMypeopleActivity.class);
	                intent.putExtra("meta", (MetaModel)imageFile);
                }
            } else {
            	SimpleDialogBuilder builder = new SimpleDialogBuilder(context
            			, R.string.dialog_msg_no_mypeople_app);
                builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Open the store page: update if the app is installed, download otherwise
						String updateUrl;
		                UpdateParameterBuilder builder = new UpdateParameterBuilder();
		                builder.setAppName("mypeopleApp");
		                builder.setUpdateWebUrl("http://download.example/mobile/apps/androidDown");
		                // When the app is present but can't be opened, the update page is used;
		                // when it isn't present, the download page is used.
		                if (csurl.existMypeopleApp()) {
		                	updateUrl = builder.buildUpdateWebUrl(context);
		                } else {
			                updateUrl = builder.buildDownloadWebUrl(context);
		                }
		                Debug2.d(updateUrl);
		                Intent intent = new Intent(Intent.ACTION_VIEW);
		                intent.setData(Uri.parse(updateUrl));
		                context.startActivity(intent);
					}
				});
                builder.setNegativeButtonListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
                builder.show();
            	// No export screen is started when the app is unavailable; only the dialog is
            	// shown.
            	return;
			}
            break;
        case EXPORT_TYPE_TWITTER :
            intent.putExtra("service", "twitter");
            intent.putExtra("meta", (MetaModel)imageFile);
            intent.setClass(context, ExportSNSActivity.class);
            break;
        case EXPORT_TYPE_FACEBOOK :
            intent.putExtra("service", "facebook");
            intent.putExtra("meta", (MetaModel)imageFile);
            intent.setClass(context, ExportSNSActivity.class);
            break;
        }
        // Reached by the email, the second branch of the EXPORT_TYPE_MYPEOPLE case, and both
        // social types. Each has already set the target activity and extras on the shared intent.
        context.startActivity(intent);
    }

    public void showDialog(final FileModel meta) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_title_select_export)
        .setIcon(null)
        .setItems(R.array.photo_file_export_type_with_background, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The item position is used directly as the export type, so the item order must
                // follow the EXPORT_TYPE values 0 to 4.
                export(which, meta);
                dialog.dismiss();
            }
        })
        .setNegativeButton(R.string.alert_dialog_cancel, null)
        .show();
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// A helper is created if none exists, so results are still forwarded when no background
    	// export ran on this instance.
    	if (wallpaperHelper == null) {
    		wallpaperHelper = new WallpaperHelper(context);
    	}
    	
    	wallpaperHelper.onActivityResult(requestCode, resultCode, data);
    }
}
