/*
 * Displays the logged-in ID and offers logout behind a confirmation dialog. Confirming asks
 * LoginExManager to log out. On success, an AsyncTask clears preferences, upload data, the image
 * cache, background services, cookies and temporary folders, and its onPostExecute then opens the
 * login screen. A failed logout or the dialog's cancel button leaves the screen as it is.
 */
package net.daum.android.cloud.activity.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.daum.android.cloud.R;
import net.daum.android.cloud.activity.base.BaseActivity;
import net.daum.android.cloud.application.DaumCloudApplication;
import net.daum.android.cloud.constants.C;
import net.daum.android.cloud.dao.DaoManager;
import net.daum.android.cloud.preference.CloudPreference;
import net.daum.android.cloud.util.CloudLoginUtil;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.FileUtils;
import net.daum.android.cloud.util.cache.ImageCache;
import net.daum.android.cloud.widget.TitlebarView;
import net.daum.mf.ex.login.LoginExListener;
import net.daum.mf.ex.login.LoginExManager;
import net.daum.mf.ex.login.LoginStatus;

public class SettingLoginInfoActivity extends BaseActivity {
	
	private String mID;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_login_info);
		
		// 타이틀바
		TitlebarView titlebar = (TitlebarView)findViewById(R.id.setting_login_info_titlebar);	
		TitlebarView.TilebarItem item = titlebar.getTitlebarItem();
		item.setLeftAction(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingLoginInfoActivity.this.finish();
			}
		});

		// 아이디
		mID = CloudPreference.getInstance().getID();

				
		((TextView)findViewById(R.id.setting_login_info_id)).setText(mID);
		((TextView)findViewById(R.id.setting_login_info_pw)).setText("******");
		
		((Button)findViewById(R.id.setting_logout_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openLogoutDialog();
			}
		});
	}
	
	/**
	 * 로그아웃 다이얼로그 오픈하기
	 */
	protected void openLogoutDialog() {
		new AlertDialog.Builder(this)
		.setMessage(R.string.dialog_msg_logout_noti)
		.setPositiveButton(R.string.alert_dialog_logout, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//로그아웃한다
				LoginExManager m = LoginExManager.getInstance();
				
				// Each confirmation creates a new login object for the logout. Only
				// onLogoutSuccess does anything; the other callbacks are empty, so a failed logout
				// shows no message.
				m.newLoginEx().startLogout(SettingLoginInfoActivity.this, new LoginExListener() {
					
					@Override
					public void onLogoutSuccess(LoginStatus status) {
						//로그아웃 성공
						logoutCallback();
					}
					
					@Override
					public void onLogoutStart(LoginStatus status) {}
					
					@Override
					public void onLogoutFail(int errorCode, String message) {}
					
					@Override
					public void onLoginSuccess(LoginStatus status) {}
					
					@Override
					public void onLoginFail(int errorCode, String message) {}
				});
			}
			
			/**
			 * 로그아웃 콜백 함수<br>
			 * Just Do logout<br>
			 */
			protected void logoutCallback() {
				// The deletions run in doInBackground, off the main thread. onPostExecute runs
				// back on the main thread, and that is where the login screen is opened.
				AsyncTask<?, ?, ?>	task = new AsyncTask<Void, Void, Void>() {
					
					@Override
					protected Void doInBackground(Void... params) {
						
						//설정값 날리기
						Debug2.d("delete config");
						CloudPreference.getInstance().clearAlmostAllPrefs();
						DaumCloudApplication.getInstance().cleanUploadDataWhenLoggingOut();
						
						//캐시 날리기
						Debug2.d("delete caches");
						ImageCache.getInstance().clear();
						
						//백그라운드 서비스 날리기
						((DaumCloudApplication)getApplicationContext()).forceStopAllService();
						
						//쿠키 날리기
						Debug2.d("delete cookie");
						DaoManager.getInstance().clearCookie();
						
						// 임시 폴더 삭제
						Debug2.d("delete files");
						// Three fixed temporary folders on the SD card and the cache path from C
						// are removed.
						FileUtils.deleteFolder("/sdcard/DaumCloud/.tmp/");
						FileUtils.deleteFolder("/sdcard/DaumCloud/.tmp_a/");
						FileUtils.deleteFolder("/sdcard/DaumCloud/.tmp_u/");
						FileUtils.deleteFolder(C.PATH_CACHE);
						
						return null;
					}
					
					@Override
					protected void onPostExecute(Void result) {
						logout();
					}
				};
				// logout() runs once cleanup has finished, so the login screen opens only after it.
				task.execute();
				
				
				// 캐시 비우고
				// 설정 비우고
				// 로그인 페이지로 가기
			}
		})
		.setNegativeButton(R.string.alert_dialog_cancel, null)
		.show();
	}
	

	/**
	 * Just Logout<br>
	 */
	protected void logout() {
		
		// Opens the login screen through CloudLoginUtil; this activity is not finished here.
		CloudLoginUtil.openLoginIntent(this);
	}

	//물리적 키 핸들링
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = true;

		// Only back is intercepted, and it just closes the screen; every other key gets the
		// default handling.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK :
				finish();
				break;
		
			default :
				returnValue = super.onKeyDown(keyCode, event);
				break;
		}

		return returnValue;
	}
}
