/*
 * Shows the details of one file handed over in the launching intent, lets the user export it, and
 * hands the file's meta model back to the caller on close. onCreate runs init, which sets the
 * layout, reads the intent extras, wires the titlebar and fills the detail view in that order. The
 * titlebar's left button and the back key both close with RESULT_OK. The right button opens an
 * export dialog whose helper is kept in a field, so that onActivityResult can pass crop results
 * back to it.
 */
package net.daum.android.cloud.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import net.daum.android.air.csurl.CustomSchemeURL;
import net.daum.android.cloud.R;
import net.daum.android.cloud.activity.base.BaseActivity;
import net.daum.android.cloud.model.FileModel;
import net.daum.android.cloud.model.MetaModel;
import net.daum.android.cloud.preference.CloudPreference;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.FileUtils;
import net.daum.android.cloud.util.ImageFileExportHelper;
import net.daum.android.cloud.util.UpdateParameterBuilder;
import net.daum.android.cloud.widget.DetailInfoView;
import net.daum.android.cloud.widget.SimpleDialogBuilder;
import net.daum.android.cloud.widget.TitlebarView;

/**
 * 파일 상세 정보 페이지
 * 
 */
public class FileDetailInfoActivity extends BaseActivity {
	
	/**
	 * Intent extra keys: a parcelable meta model, a folder id string and a note flag; RETURN_META
	 * is the key the caller reads the model back from.
	 */
	public static final String PARAMS_META = "meta";
	public static final String PARAMS_FOLDERID ="folderid";
	public static final String PARAMS_NOTE = "p_is_note";
	public static final String RETURN_META = "r_meta";
	/**
	 * Given to the export helper both for background export and for direct export;
	 * onActivityResult forwards only results carrying this code.
	 */
	private static final int REQUEST_CODE_IMAGE_CROP = 1;
	
	protected MetaModel mMetaInfo;
	protected String mFolderId;
	protected boolean mIsNoteFile;
	protected TitlebarView mTitlebar;
	protected DetailInfoView mInfoView;
	
	/**
	 * Replaced on every openExportDialog call and null until the first one, so onActivityResult
	 * can reach the helper that started the activity.
	 */
	private ImageFileExportHelper imageFileExportHelper;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to run before setContentView, which init reaches through initLayout, because Android
		// rejects window features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		init();
	}	
	
	@Override
	protected void onResume() {
		// mInfoView is never null here, because init builds the detail view even when the meta
		// model is missing.
		mInfoView.showKeyboard();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		mInfoView.hideKeyboard();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Closes any dialog the detail view still has open so it does not outlive this activity's
		// window.
		mInfoView.closeDialog();
		super.onDestroy();
	}

	
	/**
	 * The layout has to exist before the findViewById lookups, and initParam has to run before
	 * initDetailView, which reads mIsNoteFile; a subclass overriding initLayout must still supply
	 * both view ids.
	 */
	protected void init(){
		initLayout();
		initParam();
		
		initTitlebar();
		initDetailView();

		// Guarded because initParam finishes the activity but leaves mMetaInfo null when the extra
		// is absent.
		if (mMetaInfo != null) mInfoView.setData(mMetaInfo, mFolderId);
	}
	
	protected void initLayout(){
		setContentView(R.layout.file_or_folder_info);
	}
	
	private void initParam() {
		Intent intent = getIntent();
		if (intent != null) {
			mMetaInfo = intent.getParcelableExtra(PARAMS_META);
			mFolderId = intent.getStringExtra(PARAMS_FOLDERID);
			// Defaults to false, so the rename button stays visible unless a caller marks the file
			// as a note.
			mIsNoteFile=intent.getBooleanExtra(PARAMS_NOTE,false);
		}
		
		// Without a meta model nothing below can work, so the screen reports RESULT_CANCELED and
		// finishes at once. init() still goes on to build the titlebar and detail view, since
		// finish() does not stop the current call, but gives the view no data.
		if (mMetaInfo == null) {
			// Duration 0 is Toast.LENGTH_SHORT.
			Toast.makeText(this, "loading error..", 0).show();
			setResult(RESULT_CANCELED);
			finish();
		}
	}
	
	protected void initTitlebar(){
		mTitlebar = (TitlebarView) findViewById(R.id.file_or_folder_detail_titlebar);
		TitlebarView.TilebarItem titlebar = mTitlebar.getTitlebarItem();
		titlebar.setLeftAction(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		titlebar.setRightAction(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				openExportDialog();
			}
		});
		
		// The next line casts the right action view to Button, so the titlebar layout must use a
		// Button there.
		titlebar.setTitleText(R.string.title_bar_fileinfo_title);
		((Button)titlebar.getRightActionView()).setText(R.string.title_bar_export_btn);
	}
	
	private void initDetailView(){
		mInfoView = (DetailInfoView) findViewById(R.id.detailinfo);
		// Note files cannot be renamed from this screen.
		if(mIsNoteFile){
			mInfoView.hideRenameButton();
		}
	}
	
	/**
	 * 내보내기 다이얼로그를 연다.
	 * 이미지 파일일 경우 이미지 내보내기 다이얼로그, 나머지의 경우 타입선택 목록 출력
	 */
	protected void openExportDialog() {
		// Chooses by full name; the FileModel casts below require mMetaInfo to actually be a
		// FileModel.
		if(FileUtils.isImageFile(mMetaInfo.getFullname())){
			imageFileExportHelper = new ImageFileExportHelper(this);
			imageFileExportHelper.setCodeForExportAsBackground(REQUEST_CODE_IMAGE_CROP);
			imageFileExportHelper.showDialog((FileModel) mMetaInfo);
		}else{
			//이미지가 아닌 파일은 내보내기 방식 선택 목록을 띄운다.
			imageFileExportHelper = new ImageFileExportHelper(this);
			// The choices come from the etc_file_export_type array resource, and the click handler
			// receives their indices.
			int resid = R.array.etc_file_export_type;
			new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_title_select_export)
				.setIcon(null)
				.setItems(resid, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// This branch is reached only for non-image names, so the second test is
						// false here and only item 0 exports; any other item shows the image-only
						// message.
						if(which == 0 || FileUtils.isImageFile(mMetaInfo.getFullname())){
							imageFileExportHelper.export(REQUEST_CODE_IMAGE_CROP, (FileModel)mMetaInfo);
							dialog.dismiss();
						}else{
							new SimpleDialogBuilder(FileDetailInfoActivity.this, R.string.dialog_msg_export_image_only).show();
							dialog.dismiss();
						}
					}
				})
				.setNegativeButton(R.string.alert_dialog_cancel, null)
				.show()
			;
		}
	}
	
	/**
	 * Maps a list index to an export screen: 0 opens the mail screen, 1, 3 and 4 open
	 * ExportSNSActivity with the "service" extra, and 2 opens ExportMypeopleActivity.
	 */
	private void export(int which){
		Intent intent = new Intent();
		switch(which){
		case 0:{
			intent.setClass(FileDetailInfoActivity.this, ExportMailActivity.class);
			intent.putExtra("meta", mMetaInfo);
			break;
		}
		case 1:{
			intent.putExtra("service", "yozm");
			intent.putExtra("meta", mMetaInfo);
			intent.setClass(FileDetailInfoActivity.this, ExportSNSActivity.class);
			break;
		}
		case 2:{
			CustomSchemeURL csurl = new CustomSchemeURL(this, null, null, null, null, "UTF-8");
			if(csurl.canOpenMypeopleURL()){//마이피플이 설치되었다면 마이피플로 보낸다.
				// The flag is cleared before the notice is shown, so the notice appears only once;
				// the screen is then started from its OK button, and the return stops the shared
				// startActivity from starting it a second time.
				if(CloudPreference.getInstance().isFirstUseMypeopleExport()){
					CloudPreference.getInstance().setFirstUseMypeopleExport(false);
					new SimpleDialogBuilder(this, R.string.dialog_msg_first_use_mypeople, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.setClass(FileDetailInfoActivity.this, ExportMypeopleActivity.class);
							intent.putExtra("meta", mMetaInfo);
							
							startActivity(intent);
						}
					}).show();
					return;
				}
				
				intent.setClass(this, ExportMypeopleActivity.class);
				intent.putExtra("meta", mMetaInfo);
				
			}else{//안되었다면 안내 다이얼로그를 띄우고, 확인 시 마이피플 설치 페이지로 이동한다.
				// When the URL cannot be opened, the OK button opens a browser at the update page
				// if existMypeopleApp is true, or at the download page otherwise.
				SimpleDialogBuilder builder = new SimpleDialogBuilder(this
						,R.string.dialog_msg_no_mypeople_app);
				builder.setPositiveButtonListener(new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UpdateParameterBuilder builder = new UpdateParameterBuilder();
						builder.setAppName("mypeopleApp");
						builder.setUpdateWebUrl("http://apps.portal.example/mobile/androidDown");
						String url;
						if(csurl.existMypeopleApp())
							url = builder.buildUpdateWebUrl(FileDetailInfoActivity.this);
						else 
							url = builder.buildDownloadWebUrl(FileDetailInfoActivity.this);
						Debug2.d(url);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						FileDetailInfoActivity.this.startActivity(intent);
					}
				});
				builder.setNegativeButtonListener(new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
				// Skips the final startActivity, since the intent has no target in this case.
				return;
			}
			// Reached only when the app can open the URL and this is not the first use.
			break;
		}
		case 3:{
			intent.putExtra("service", "twitter");
			intent.putExtra("meta", mMetaInfo);
			intent.setClass(FileDetailInfoActivity.this, ExportSNSActivity.class);
			break;
		}
		case 4:{
			intent.putExtra("service", "facebook");
			intent.putExtra("meta", mMetaInfo);
			intent.setClass(FileDetailInfoActivity.this, ExportSNSActivity.class);
			break;
		}
		}
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through close so the caller gets RESULT_OK and the model, not the
		// RESULT_CANCELED a default finish would give.
		boolean handled = false;
		switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
				close();
				handled = true;
				break;
			default:
				handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	protected void close(){
		Intent intent = new Intent();
		// Returns the same model the detail view was given, under RETURN_META.
		intent.putExtra(RETURN_META, mMetaInfo);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Nothing is added to the menu, and onOptionsItemSelected reports every item as unhandled.
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The helper is null unless an export was opened in this activity instance, and results
		// with other codes or that are not RESULT_OK are ignored.
		if(resultCode == RESULT_OK && requestCode == REQUEST_CODE_IMAGE_CROP && imageFileExportHelper != null){
			imageFileExportHelper.onActivityResult(requestCode, resultCode, data);
		}
	}
}
