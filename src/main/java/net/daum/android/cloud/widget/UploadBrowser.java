/*
 * Lets the user pick files to upload through a chooser dialog that launches the in-app media list,
 * the camera, the video recorder or an external file browser with startActivityForResult, then
 * turns each result into MediaModel items. The host activity must forward its results to
 * onActivityResult on this same instance, since the photo path and the open preview live in its
 * fields. Results from the media list go straight to AddFilesCallback. Camera, video and
 * external-browser results open an UploadBrowserPreview instead, and only its OK hands the file
 * on. When the preview is dismissed, the chooser is shown again. The context is cast to Activity
 * throughout, so it must be one.
 */
package net.daum.android.cloud.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

import net.daum.android.cloud.R;
import net.daum.android.cloud.activity.MediaContentListActivity;
import net.daum.android.cloud.application.DaumCloudApplication;
import net.daum.android.cloud.constants.C;
import net.daum.android.cloud.model.FolderModel;
import net.daum.android.cloud.model.content.MediaModel;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.FileUtils;
import net.daum.android.cloud.util.StringUtils;
import net.daum.android.cloud.util.Utils;
import net.daum.android.cloud.widget.popup.UploadBrowserPreview;

public class UploadBrowser {

	/**
	 * Request codes sent with startActivityForResult and matched in onActivityResult.
	 * UPLOAD_FOLDER_CHANGE_REQUEST is never started here; only its result is handled, to change
	 * the folder of the open preview.
	 */
	public static final int CAMERA_IMAGE_REQUEST = 1;
	public static final int CAMERA_MOVIE_REQUEST = 2;
	public static final int FILE_SELECT_REQUEST = 3;
	public static final int UPLOAD_FOLDER_CHANGE_REQUEST = 4;
	public static final int ETC_FILE_SELECT_REQUEST = 5;
	
	/**
	 * Builds the dialogs and is cast to Activity to launch other screens.
	 */
	private Context context;
	
	private AlertDialog mMediaSelectDialog;
	/**
	 * Within this class the list is only read for its size, so the cancel paths call close() while
	 * it stays empty.
	 */
	private ArrayList<MediaModel> mListData = new ArrayList<MediaModel>();

	/**
	 * Set when photo capture starts and read when the CAMERA_IMAGE_REQUEST result arrives, so the
	 * result must reach the instance that launched the capture.
	 */
	private String mImageCaptureFilepath;
	
	/**
	 * The preview popup currently in use, or null when there is none; it is replaced on each
	 * showPreview and nulled on OK or cancel.
	 */
	private UploadBrowserPreview uploadBrowserPreview;
	
	private AddFilesCallback	onAddFilesCallback;
	private Runnable			onCancelCallback;
	
	/**
	 * False from the launch of a photo capture until that capture is cancelled or its preview is
	 * confirmed or cancelled; true otherwise.
	 */
	protected boolean reqResPairMatched = true;
	public UploadBrowser(Context context) {
		Debug2.d("UploadBrowser Constructor => " + this.toString());
		android.util.Log.i("TT", "UploadBrowser()");
        init(context);
    }
	
	public void init(Context context) {
		android.util.Log.i("TT", "init()");
		Debug2.d("UploadBrowser init() => " + this.toString());
		// The AlertDialog belongs to the context that built it, so it is rebuilt only for a new
		// context; calling init again with the same context keeps the existing dialog.
		if(this.context != context){
			this.context = context;
			android.util.Log.i("TT", "initMediaSelectDialog()");
			initMediaSelectDialog();
		}
	}
	
	/**
	 * 업로드 요청(startActivityForResult) 및 액티비티 결과(onActivityResult)가 쌍이 맞게 되엇는지 여부 
	 */
	public boolean isReqResPairMatched(){
		return reqResPairMatched;
	}
	
	/**
	 * Item positions 0 to 5 in the switch below follow the order of R.array.upload_type, so
	 * reordering that array changes which action each row starts.
	 */
	private void initMediaSelectDialog() {
    	mMediaSelectDialog = new AlertDialog.Builder(context)
    			.setTitle(R.string.upload_media_select_dialog_title)
    			.setIcon(null)
    			.setItems(R.array.upload_type, new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
                        Debug2.d("DLG]1 mMediaSelectDialog.dismiss() => "
                                        + dialog.toString() + " | " + UploadBrowser.this.toString());

    					// Any Exception or Error from dismiss is swallowed so that the chosen
    					// action still runs.
    					try {
    						dialog.dismiss();
    					} catch (Exception e) {
    					} catch (Error e) {
    						//Java.lang.Error
    					}
    					switch (which) {
    					case 0:
    						// Rows 0 to 2 open the media list, passing the (type, mode) pairs
    						// shown through as extras.
    						openMediaBrowser(1, 2);
    						break;

    					case 1:
    						openMediaBrowser(2, 1);
    						break;

    					case 2:
    						openMediaBrowser(4, 1);
    						break;

    					case 3:	// 사진찍기
			               	// The file name is C.PATH_CACHE followed by the current millisecond
			               	// count and ".JPG". EXTRA_OUTPUT makes the camera write the full image
			               	// to that file instead of returning a thumbnail.
			               	mImageCaptureFilepath = C.PATH_CACHE +System.currentTimeMillis()+ ".JPG";
			            	Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			            	i.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mImageCaptureFilepath)));
                            Debug2.d("imagecapturefilepath : "+mImageCaptureFilepath);
    						// Cleared before the launch so that isReqResPairMatched reports the
    						// outstanding request until a result or preview decision restores it.
    						reqResPairMatched = false;
			            	((Activity)context).startActivityForResult(i, CAMERA_IMAGE_REQUEST);
    						break;

    					case 4:	// 비디오찍기
    						Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    						// A quality of 0 asks the recorder for low quality. The result carries
    						// a content URI that onActivityResult queries.
    						intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
    						((Activity)context).startActivityForResult(intent, CAMERA_MOVIE_REQUEST);
    						break;

    					case 5: // 파일브라우저
    						openFileBrowser();
    						break;
    					}
    				}
    			})
                    .setNegativeButton(R.string.upload_media_select_dialog_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                            } catch (Error e) {
                                //Java.lang.Error
                            }
                            // The Cancel button closes the browser only if no files have been
                            // gathered, then runs the cancel callback in either case.
                            if (mListData.size() == 0) {
                                close();
                            }
                            if (onCancelCallback != null) {
                                onCancelCallback.run();
                            }
                        }
                    })
    			.setOnCancelListener(new DialogInterface.OnCancelListener() {
    				@Override
    				public void onCancel(DialogInterface dialog) {
    					// Back or an outside touch cancels without going through the negative
    					// button, so the same handling is repeated here.
    					if (mListData.size() == 0) {
    						close();
    					}
    					if (onCancelCallback != null) {
    						onCancelCallback.run();
    					}
    				}
    			})
    			.create();
android.util.Log.i("TT", "create()");
    }

	private void openMediaBrowser(int type, int mode) {
android.util.Log.i("TT", "openMediaBrowser");
    	// Without external storage a message is shown; its button cancels the message, which fires
    	// onCancel and reopens the chooser, so both ways out lead back to the chooser.
    	if (!Utils.isExternalStorageAvailable()) {
			final SimpleDialogBuilder builder = new SimpleDialogBuilder(context,
					R.string.dialog_msg_unavailable_sdcard,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}
			);
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					showMediaSelectDialog();
				}				
			});
			builder.show();
android.util.Log.i("TT", "builder.show()");
		} else {
			intentToMediaContentListActivity(type, mode);
		}
    }
	
    private void showMediaSelectDialog() {
android.util.Log.i("TT", "showMediaSelectDialog()");    	
		// Dismissing first and then showing leaves one visible chooser even if it was already up.
		if (mMediaSelectDialog.isShowing()) {
            Debug2.d("DLG]2 mMediaSelectDialog.dismiss() => "
                    + mMediaSelectDialog.toString());
			try {
				mMediaSelectDialog.dismiss();
			} catch (Exception e) {
			} catch (Error e) {
				//Java.lang.Error
			}
		}
        Debug2.d("DLG]1 mMediaSelectDialog.show() => "
                  + mMediaSelectDialog.toString() + " | " + this.toString());
        Debug2.dump();
		try {
			mMediaSelectDialog.show();
android.util.Log.i("TT", "//show()");
		} catch (Exception e) {
		} catch (Error e) {
			//Java.lang.Error
		}
    }
    
    public void dismissAll(){
		Log.i("TT", "//dismissAll()");
        Debug2.d("UploadBrowser : dismissAll");
    	// Closes both the chooser and any open preview; the null checks allow calling this before
    	// anything was shown.
    	if (mMediaSelectDialog != null && mMediaSelectDialog.isShowing()) {
            Debug2.d("DLG]3 mMediaSelectDialog.dismiss() => "
                    + mMediaSelectDialog.toString());
    		try {
    			mMediaSelectDialog.dismiss();
    		} catch (Exception e) {
    		} catch (Error e) {
    			//Java.lang.Error
    		}
    	}
    	
    	if( uploadBrowserPreview != null && uploadBrowserPreview.isShowing() ){
            Debug2.d("DLG] uploadBrowserPreview.dismiss() => "
                    + uploadBrowserPreview.toString());
    		uploadBrowserPreview.dismiss();
    	}
    }
    
    /**
     * mMediaSelectDialog만 dismiss한다.
     */
    public void dismiss(){
		Log.i("TT", "//dismiss()");
        Debug2.d("UploadBrowser : dismiss");
        Debug2.dump();
		if (mMediaSelectDialog != null && mMediaSelectDialog.isShowing()) {
            Debug2.d("DLG]4 mMediaSelectDialog.dismiss() => "
                    + mMediaSelectDialog.toString());
    		try {
    			mMediaSelectDialog.dismiss();
    		} catch (Exception e) {
    		} catch (Error e) {
    			//Java.lang.Error
    		}
    	}
    }
    
    private void intentToMediaContentListActivity(int type, int mode) {
    	Intent intent = new Intent(context, MediaContentListActivity.class);
    	intent.putExtra("type", type);
        intent.putExtra("mode", mode);

        // Seeds the application's pass-argument store with an empty "list" before launching; the
        // result path pops "r_list" from the same store.
        DaumCloudApplication.getInstance().putPassArgument("list", new ArrayList<MediaModel>());
        ((Activity)context).startActivityForResult(intent, FILE_SELECT_REQUEST);
    }
    
    protected void openFileBrowser() {
    	Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("file/*");
        
        ExternalAppSelectDialog dialog = new ExternalAppSelectDialog(
        		context,
        		intent,
        		R.string.dialog_title_select_file_browser,
        		new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The clicked position indexes the dialog's adapter, whose items are taken
						// to be ResolveInfo. The intent is rebuilt with that app's class name, so
						// the chosen app opens directly instead of a system chooser.
						ListView lstApps = ((AlertDialog)dialog).getListView(); 
    		    		ResolveInfo info = (ResolveInfo)lstApps.getAdapter().getItem(which);
    		    		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    		    		intent.setType("file/*");
    				    intent.setClassName(info.activityInfo.packageName,
    				    					 info.activityInfo.name);
    				    ((Activity)context).startActivityForResult(intent, ETC_FILE_SELECT_REQUEST);
					}
        		}
        	);
        // Cancelling the app list returns the user to the chooser.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
		    	showMediaSelectDialog();
			}
		});
        dialog.show();
    }

    /**
     * close UploadBrowser (to be overridden by subclasses)
     */
    protected void close(){
    }

	/**
	 * 기본 uploadBrowser UI 표시.
	 */
    public void show() {
		Log.i("TT", "////show()");
    	showMediaSelectDialog();
	}
    
	public void showPreview(String filepath, FolderModel uploadFolder) {
		// Wraps a bare file path, such as the camera output, and sets the path explicitly before
		// delegating.
		MediaModel file = new MediaModel(filepath);
		file.setPath(filepath);
		showPreview(file, uploadFolder);
	}
	
    /**
     * 전달된 MediaContent 객체를 기반으로 업로드 파일에 대한 preview popup 표시
     * 
     * @param file 업로드 File
     * @param uploadFolder 업로드 위치
     */
    public void showPreview(final MediaModel file, FolderModel uploadFolder) {
    	Debug2.dump();
    	//기존 팝업메뉴가 화면에 나온 상태라면 우선 숨기거나 사라지게 해야한다.
    	if (uploadBrowserPreview != null && uploadBrowserPreview.isShowing()) {
    		uploadBrowserPreview.dismiss();
    	}
    	
    	uploadBrowserPreview = new UploadBrowserPreview(context);
    	uploadBrowserPreview.setFile(file, uploadFolder);

        Debug2.d("DLG] uploadBrowserPreview.show() => "
                + uploadBrowserPreview.toString());

        // Stores the pending file and folder in the application before showing; both OK and cancel
        // clear them again.
        DaumCloudApplication.getInstance().setPendingUploadInfoToPreview(file, uploadFolder);
    	uploadBrowserPreview.show(new BaseDialog.ConfirmCallback() {
			@Override
			public void onOkay() {
				// On OK the file is sent as a one-item list with upload type 1. It uses the
				// preview's current folder, which a later UPLOAD_FOLDER_CHANGE_REQUEST result may
				// have changed from the uploadFolder passed in.
				reqResPairMatched = true;
				if (onAddFilesCallback != null) {
					ArrayList<MediaModel> files = new ArrayList<MediaModel>();
					files.add(file);
					onAddFilesCallback.add(uploadBrowserPreview.getUploadFolder(), files, 1);
				}
                Debug2.d("DLG] uploadBrowserPreview.dismiss() @ onOkay => "
                        + uploadBrowserPreview.toString());
				uploadBrowserPreview.dismiss();
				uploadBrowserPreview = null;
                Debug2.d("pending info] clearing @ onOkay");
                DaumCloudApplication.getInstance().clearPendingUploadInfoToPreview();
			}
			
			@Override
			public void onCancel() {
				reqResPairMatched = true;
				Debug2.d("Here?");
				// Cancel does its cleanup only while the preview reference is still set.
				if (uploadBrowserPreview != null) {
                    Debug2.d("DLG] uploadBrowserPreview.dismiss() @ onCancel => "
                            + uploadBrowserPreview.toString());
                    DaumCloudApplication.getInstance().clearPendingUploadInfoToPreview();
					uploadBrowserPreview.dismiss();
					uploadBrowserPreview = null;
                    Debug2.d("pending info] clearing @ onCancel");
				}
			}
			
			@Override
			public void onDismiss() {
                Debug2.d("dismiss");
				// 미리보기가 더 이상 표시되지 않으면 기본 uploadBrowser UI를 다시 표시한다.
				if (uploadBrowserPreview == null || uploadBrowserPreview.isShowing() == false) {
					show();	
				}
			}
		});
    }
    
    /**
     * Returns false for any result other than RESULT_OK, and true otherwise, including unknown
     * request codes and the early exit for a missing file.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		
		Debug2.d("onActivityResult : " + requestCode + " , " + resultCode);
		boolean ret = true;
		// Any result other than RESULT_OK returns false before the switch, so a cancelled camera
		// or picker leaves the preview and the pending info exactly as they were; a cancelled
		// photo capture sets reqResPairMatched back to true.
		if ( resultCode != Activity.RESULT_OK ) {
			if (requestCode == CAMERA_IMAGE_REQUEST) {
				reqResPairMatched = true;
			}
			return false;
		}
		
		switch (requestCode) {
			case UPLOAD_FOLDER_CHANGE_REQUEST:
				Debug2.d("UPLOAD_FOLDER_CHANGE_REQUEST => " + this.toString());
				
				if(data != null){
					// The chosen folder comes from the "r_destFolder" extra. It is applied to the
					// open preview so that a later OK uploads there.
					FolderModel uploadFolder = (FolderModel) data.getParcelableExtra("r_destFolder");
					if(uploadBrowserPreview != null){
						Debug2.d("UPLOAD_FOLDER_CHANGE_REQUEST : setting uploadFolder : %s", uploadFolder.getName());
						uploadBrowserPreview.setUploadFolder(uploadFolder);
					} else {
						Debug2.d("UPLOAD_FOLDER_CHANGE_REQUEST : uploadBrowserPreview is null");
					}
				} else {
					Debug2.d("UPLOAD_FOLDER_CHANGE_REQUEST : data is null");
				}
				break; 
			case FILE_SELECT_REQUEST:
				// Files picked in the media list skip the preview and go straight to the callback,
				// with the default user folder and upload type 3. Nothing is sent if either the
				// list or the folder is null.
				ArrayList<MediaModel> returnList = (ArrayList<MediaModel>)DaumCloudApplication.getInstance().popPassArgument("r_list");
				
				FolderModel uploadFolder = DaumCloudApplication.getInstance().getDefaultUserUploadFolder();
				if (returnList != null && uploadFolder != null) {
					Debug2.d("FILE_SELECT_REQUEST : "+returnList.size() + " => " + this.toString());
					if (onAddFilesCallback != null) {
						onAddFilesCallback.add(uploadFolder, returnList,
								3);
					}
				}else{
					if( returnList == null ){
						Debug2.d("FILE_SELECT_REQUEST : returnList is null");
					} else {
						Debug2.d("FILE_SELECT_REQUEST : uploadFolder is null");
					}
				}
				break;
			case ETC_FILE_SELECT_REQUEST:{
				if( data != null && data.getData() != null ){
					// The URI's path is tried first as a file path; for example, a file URI for
					// /sdcard/a.txt whose file exists is used as it is.
					String path = data.getData().getPath();
					Debug2.d("ETC_FILE_SELECT_REQUEST : %s", path);
					File file = new File(path);
					// If no file exists at that path and the scheme is content, the full data
					// string is resolved to a real path through FileUtils.
					if( !file.exists() && data.getData().getScheme().equalsIgnoreCase("content") ){
						path =  FileUtils.getFilePathFromContentScheme(context, data.getDataString());
					}
					MediaModel pa = path == null ? null : new MediaModel(new File(path));
					// A null or empty path leaves the switch without showing a preview.
					if(pa == null || StringUtils.isNullStr(pa.getPath())){
						Debug2.d("missing file : %s", path);
						break;
					}
					FolderModel defaultUserUploadFolder = DaumCloudApplication.getInstance().getDefaultUserUploadFolder();
					showPreview(pa, defaultUserUploadFolder);

				}
				break;
			}
			case CAMERA_IMAGE_REQUEST:{
					Debug2.d("captured image path : " + mImageCaptureFilepath );
					FolderModel folderModel = DaumCloudApplication.getInstance().getDefaultUserUploadFolder();
					// The camera wrote the photo to the path chosen when the capture started, so
					// that path is previewed with the default user folder.
					showPreview(mImageCaptureFilepath, folderModel);
				}
				break;
			case CAMERA_MOVIE_REQUEST:{
				Debug2.d("CAMERA_MOVE_REQUEST : 0");
				// The projection order fixes the column indexes read below: 0 is the id, 1 the
				// file path, 2 the display name and 3 the size.
				String [] proj = {
					MediaStore.Video.Media._ID,
					MediaStore.Video.Media.DATA,
					MediaStore.Video.Media.DISPLAY_NAME,
					MediaStore.Video.Media.SIZE
				};
				Debug2.d("CAMERA_MOVE_REQUEST : 1");

				Uri contentUri = data.getData();
				Activity activity = (Activity)context;
				// managedQuery ties the cursor to the activity's lifecycle. Only the first row is
				// read to build the MediaModel.
				Cursor cursor = activity.managedQuery(contentUri, proj, null, null, null);
				Debug2.d("CAMERA_MOVE_REQUEST : 2");
				cursor.moveToFirst();
					MediaModel pa = new MediaModel();
				Debug2.d("CAMERA_MOVE_REQUEST : 3");
					pa.set_id(cursor.getLong(0));
					pa.setPath(cursor.getString(1));
					pa.setName(cursor.getString(2));
					pa.setSize(cursor.getLong(3));
					Debug2.d("CAMERA_MOVE_REQUEST : 4");
					Debug2.d("CAMERA_MOVE_REQUEST : 5");
					FolderModel defaultUserUploadFolder = DaumCloudApplication.getInstance().getDefaultUserUploadFolder();
					showPreview(pa, defaultUserUploadFolder);

				break;
			}
		}
		
		return ret;
	}

	/**
	 * The last argument is the upload type: 1 for a file confirmed in the preview, 3 for files
	 * chosen in the media list.
	 */
	public interface AddFilesCallback {
		public void add(FolderModel uploadFolder, ArrayList<MediaModel> fileList, int uploadType);
	}
	
	public void setOnAddFilesCallback(AddFilesCallback onAddFilesCallback) {
		this.onAddFilesCallback = onAddFilesCallback;
	}
	
	/**
	 * Runs after the chooser is cancelled by its button or by back, after close() has been called
	 * if no files were gathered.
	 */
	public void setOnCancelCallback(Runnable onCancelCallback) {
		this.onCancelCallback = onCancelCallback;
	}
	
}
