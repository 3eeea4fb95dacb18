/*
 * Shows a cloud document in a WebView by loading a URL passed in the launching intent, together
 * with that file's metadata. Before loading, it copies the cookies held by the app's HTTP client
 * into the WebView cookie manager, so the page request carries them. The options menu can rename
 * the file or open its detail screen, and both paths replace the metadata and the title bar text.
 * The title bar's left action and the Back key both return the current metadata as RESULT_OK. The
 * export dialog only forwards the file to the mail screen.
 */
package net.daum.android.cloud.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.List;

import net.daum.android.cloud.R;
import net.daum.android.cloud.activity.base.BaseActivity;
import net.daum.android.cloud.command.BaseCommand;
import net.daum.android.cloud.command.RenameCommand;
import net.daum.android.cloud.dao.DaoManager;
import net.daum.android.cloud.model.FileModel;
import net.daum.android.cloud.model.MetaModel;
import net.daum.android.cloud.util.DateUtils;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.FileUtils;
import net.daum.android.cloud.util.StringUtils;
import net.daum.android.cloud.widget.EditDialog;
import net.daum.android.cloud.widget.SimpleDialogBuilder;
import net.daum.android.cloud.widget.TitlebarView;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

public class DocumentWebViewActivity extends BaseActivity {
	public static final String PARAMS_URL = "url";					// 파일 URL
	public static final String PARAMS_META = "meta";				// 메타 정보 
	
	private static final int DETAIL_FILE_VIEW_REQUEST = 1;
	
	/**
	 * Menu IDs are consecutive from Menu.FIRST, and onOptionsItemSelected dispatches on them.
	 */
	private static final int MENUID_RENAME = Menu.FIRST;
	private static final int MENUID_INFO = Menu.FIRST + 1;
	private static final int MENUID_SEARCH = Menu.FIRST + 2;

	private WebView 			mWebView;
	private String 				mURL;
	/**
	 * Kept current by rename and detail-screen results, and handed back to the caller in close().
	 */
	private FileModel			mMetaInfo;
	private EditDialog			mRenameDialog;
	private TitlebarView		mTitlebarView;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug2.d("onCreate");
        init();
    }
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Debug2.d("onSaveInstanceState");
		mWebView.saveState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Debug2.d("onRestoreInstanceState");
		mWebView.restoreState(savedInstanceState);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if(mRenameDialog != null && mRenameDialog.isShowing()) {	// 이름변경 다이얼로그의 키보드 복원.
			mRenameDialog.showKeyboard();
		}
		
		// The CookieSyncManager instance is created in syncCookies during onCreate, so it already
		// exists by the time this runs.
		CookieSyncManager.getInstance().startSync();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		if(mRenameDialog != null && mRenameDialog.isShowing()) {	// 이름변경 다이얼로그의 키보드 숨기기.
			mRenameDialog.hideKeyboard();
		}
		
		CookieSyncManager.getInstance().stopSync();
	}
	
	@Override
	public void onDestroy() {
		// The dialog is created lazily, so it may still be null if rename was never opened.
		if(mRenameDialog != null) {
			mRenameDialog.close();
		}
		
		super.onDestroy();
	}
	
	private void init() {
		initLayout();
		initParams();
		// initParams may have called finish() because the meta or URL extra was missing; stopping
		// here keeps initTitlebar from dereferencing a null mMetaInfo.
		if(isFinishing()) {
			return;
		}
		initTitlebar();
		initWebView();
		loadDocument();
	}
	
	private void initLayout() {
		// Window features must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.document_web_viewer);
		
		mTitlebarView = (TitlebarView) findViewById(R.id.document_web_viewer_titlebar);
		mWebView = (WebView) findViewById(R.id.document_web_viewer);
	}
	
	private void initParams() {
		Intent in = getIntent();
		if(in != null) {
			mMetaInfo = in.getParcelableExtra(PARAMS_META);
			mURL = in.getStringExtra(PARAMS_URL);
		}
		
		// Both extras are required; if either is absent the activity cancels before any view setup
		// uses them.
		if(mMetaInfo == null || mURL == null) {
			Toast.makeText(this, "loading error..", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
		}
	}
	
	private void initTitlebar() {
		TitlebarView.TilebarItem titlebar = mTitlebarView.getTitlebarItem();
		titlebar.setLeftAction(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		titlebar.setRightAction(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openExportDialog();
			}
		});
		// The title is set from the full name here, and the rename callback and onActivityResult
		// later overwrite it.
		titlebar.setTitleText(mMetaInfo.getFullname());
	}
	
	private void initWebView() {
		WebSettings ws = mWebView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setLoadWithOverviewMode(true);
		ws.setUseWideViewPort(true);
		ws.setPluginsEnabled(true);
		ws.setSupportZoom(true);
		ws.setBuiltInZoomControls(true);
		ws.setAppCacheEnabled(true);
		ws.setBlockNetworkImage(false);
		ws.setBlockNetworkLoads(false);		
		ws.setLoadsImagesAutomatically(true);			// 이미지 자동 로드여부 설정 
		// A 1 percent initial scale, combined with overview mode and a wide viewport, makes the
		// page open zoomed out to the screen width.
		mWebView.setInitialScale(1);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				Debug2.d("onPageFinished");
				// The progress bar stays visible until the first page finishes loading.
				findViewById(R.id.document_web_viewer_progressbar).setVisibility(View.GONE);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false keeps link navigation inside this WebView instead of handing it
				// to another app.
				return false;
			}
		});
	}
	
	private void loadDocument() {
		// Cookies must be in the CookieManager before loadUrl, or the first request goes out
		// without them.
		syncCookies(mURL);
		mWebView.loadUrl(mURL);
	}

	/**
	 * 쿠키공유. 
	 * 여기선 Apache HttpComponent에 설정된 Cookie를 가져와서 sync를 잡아줌.
	 */
	private void syncCookies(String url) {
		// Also creates the singleton that onResume and onPause later start and stop.
		CookieSyncManager.createInstance(this);
		CookieManager cm = CookieManager.getInstance();
		cm.setAcceptCookie(true);
		CookieSyncManager.getInstance().sync();
		
		CookieStore cookieStore = DaoManager.getInstance().getCookie();
		List<Cookie> cookies = cookieStore.getCookies();
		
		if(cookies.isEmpty() == false) {
			try {
				// Pauses half a second after the sync before writing cookies; an interrupt is
				// swallowed and the copy continues.
				Thread.sleep(500);
			} catch(Exception e) {
			}
			
			int size = cookies.size();
			// Each cookie is set separately against the document URL. Only the last one gets a
			// domain attribute. For example, cookies A=1 and B=2 produce "A=1; " and then "B=2;
			// domain=" followed by B's domain.
			for(int i=0; i<size; i++) {
				Cookie c = cookies.get(i);
				if(c != null) {
					StringBuilder buffer = new StringBuilder();
					buffer.append(c.getName()).append("=");
					buffer.append(c.getValue()).append("; ");
					if(i == size - 1) {
						buffer.append("domain=");
				        buffer.append(c.getDomain());
					}
					
					String cookieStr = buffer.toString();
					cm.setCookie(url, cookieStr);
				}
			}
		}
	}
	
	protected void close() {
		Intent result = new Intent();
		result.putExtra(PARAMS_META, (Parcelable)mMetaInfo);
		setResult(RESULT_OK, result);
		finish();
	}
	
	protected void openExportDialog() {
		new AlertDialog.Builder(this).setTitle(R.string.dialog_title_select_export).setIcon(null)
		.setItems(R.array.etc_file_export_type, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Choice 0 always exports; any other choice goes through only for image files,
					// and otherwise shows an image-only message.
					if(which == 0 || FileUtils.isImageFile(mMetaInfo.getFullname())) {
						export(which);
						dialog.dismiss();
					} else {
						new SimpleDialogBuilder(DocumentWebViewActivity.this, R.string.dialog_msg_export_image_only).show();
						dialog.dismiss();
					}
				}
			}).setNegativeButton(R.string.alert_dialog_cancel, null).show();
	}
	
	private void export(int type) {
		Intent intent = new Intent();
		// Only type 0 sets a target; any other type starts nothing.
		switch(type) {
		case 0:
			intent.setClass(this, ExportMailActivity.class);
			intent.putExtra(ExportMailActivity.PARAMS_META, (Parcelable)mMetaInfo);
			break;
		default:
			return;
		}
		startActivity(intent);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENUID_RENAME, 1, R.string.menu_rename).setIcon(R.drawable.ico_namechange);
		menu.add(0, MENUID_INFO, 2, R.string.menu_file_defail).setIcon(R.drawable.ico_info);
		menu.add(0, MENUID_SEARCH, 3, R.string.menu_search).setIcon(R.drawable.ico_search2);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch(item.getItemId()) {
		case MENUID_RENAME:
			openRenameDialog();
			break;
		case MENUID_INFO:
			showFileDetail();
			break;
		case MENUID_SEARCH:
			search();
			break;
		default:
			// Unknown IDs return false so the framework can handle them.
			ret = false;
			break;
		}
		return ret;
	}
	
	private void search() {
		Intent intent = new Intent(this, SearchPopupActivity.class);
		startActivity(intent);
	}
	
	private void showFileDetail() {
		Intent intent = new Intent(this, FileDetailInfoActivity.class);
		intent.putExtra("meta", (Parcelable)mMetaInfo);
		// The detail screen's result comes back in onActivityResult under the key "r_meta".
		intent.putExtra("folderid", mMetaInfo.getParentId());
		startActivityForResult(intent, DETAIL_FILE_VIEW_REQUEST);
	}
	
	protected void openRenameDialog() {
		// The dialog is built once and reused on later opens.
		if(mRenameDialog == null) {
			mRenameDialog = new EditDialog(this);
			mRenameDialog.setTitle(R.string.dialog_title_rename_file);
			mRenameDialog.setPositiveButton(getResources().getString(R.string.dialog_rename_btn), 
					new EditDialog.OnSuccessListener() {
						@Override
						public void onSuccess(String renamedFilename) {
							rename(renamedFilename);
						}
					});
		}
		
		// Reset each time so it shows the name as changed by earlier renames or detail edits.
		mRenameDialog.setText(mMetaInfo.getFullname());
		mRenameDialog.show();
	}
	
	protected void rename(String renamedFilename) {
		RenameCommand cmd = new RenameCommand(this);
		cmd.setCallback(new BaseCommand.CommandCallback<String>() {
			@Override
			public void onSuccess(String rename) {
				mTitlebarView.getTitlebarItem().setTitleText(rename);
				mMetaInfo.setName(StringUtils.getFilename(rename));
				mMetaInfo.setExtension(StringUtils.getExtension(rename));
				mMetaInfo.setModified(DateUtils.getCurrentDate());
			}
		});
		cmd.execute(mMetaInfo, renamedFilename);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch(requestCode) {
			case DETAIL_FILE_VIEW_REQUEST:
				MetaModel result = data.getParcelableExtra("r_meta");
				// The returned MetaModel is cast to FileModel and replaces the current metadata,
				// so the title and any later close() reflect the edit.
				mMetaInfo = (FileModel) result;									// 결과값으로 갱신.
				mTitlebarView.getTitlebarItem().setTitleText(mMetaInfo.getFullname());
				break;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back goes through close() so the caller receives RESULT_OK with the metadata instead
			// of a default cancel.
			close();
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}
}
