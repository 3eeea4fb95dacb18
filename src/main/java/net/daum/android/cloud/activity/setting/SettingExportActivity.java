/*
 * Shows one sharing service's account and lets the user switch that service's use on or off,
 * keeping the state in CloudPreference. onCreate runs layout, intent parsing, title bar and init
 * in that order, because each later step reads the views and the service and nick extras set by
 * the earlier ones. When no nick is passed, the screen hands over to SettingExportJoinActivity.
 * Otherwise the button flips the stored flag, and leaving through the title bar or the back key
 * returns the final state to the caller.
 */
package net.daum.android.cloud.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import net.daum.android.cloud.R;
import net.daum.android.cloud.activity.SearchPopupActivity;
import net.daum.android.cloud.activity.base.BaseActivity;
import net.daum.android.cloud.preference.CloudPreference;
import net.daum.android.cloud.widget.SimpleDialogBuilder;
import net.daum.android.cloud.widget.TitlebarView;

public class SettingExportActivity extends BaseActivity {
	
	
	/**
	 * The caller passes the service and nick under these keys, and close returns the current use
	 * state as a boolean under RETURN_RESULT.
	 */
	public static final String PARAMS_SERVICE = "service";
	public static final String PARAMS_NICK = "nick";
	public static final String RETURN_RESULT = "r_result";
	
	private Button mSettingBtn;
	private String mServiceName;
	private String mAccountName;
	private TextView mAccountView;
	private TitlebarView mTitlebarView;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initLayout();
		initParams();
		initTitlebar();
		init();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	  
	private void initLayout() {
		setContentView(R.layout.setting_export);
		
		mTitlebarView = (TitlebarView) findViewById(R.id.setting_export_titlebar);
		mAccountView = (TextView) findViewById(R.id.setting_export_account);
		mSettingBtn = (Button) findViewById(R.id.setting_export_setting_btn);
	}
	
	private void initParams() {
		Intent intent = getIntent();
		if(intent != null) {
			mServiceName = intent.getStringExtra(PARAMS_SERVICE);
			mAccountName = intent.getStringExtra(PARAMS_NICK);
		}
		
		// 방어로직
		if(mServiceName == null) {
			// A missing service name cancels the screen. finish only schedules the close, so
			// onCreate still goes on to the title bar and init steps afterwards.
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
				SettingExportActivity.this.close();
			}
		});
		
		//타이틀바 타이틀 바꿔준다.
		if ("twitter".equals(mServiceName)) {
			// Only twitter, facebook and yozm set their own title; any other service name leaves
			// the title unchanged.
			titlebar.setTitleText(R.string.title_bar_setting_export_join_twitter);
			
		} else if ("facebook".equals(mServiceName)) {
			titlebar.setTitleText(R.string.title_bar_setting_export_join_facebook);
			
		} else if ("yozm".equals(mServiceName)) {
			titlebar.setTitleText(R.string.title_bar_setting_export_join_yozm);
		}
	}
	
	private void init() {
		//넘어온 ID가 NULL이면 로그인을 하러 간다
		if(mAccountName == null) {
			// 로그인 하러가기
			Intent intent = new Intent(this, SettingExportJoinActivity.class);
			intent.putExtra(PARAMS_SERVICE, mServiceName);
			// FORWARD_RESULT hands this screen's result target to the join screen, so whatever it
			// returns goes straight to this screen's caller while this screen finishes.
			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT); 
			startActivity(intent);
			finish();
		}
		
		//계정명을 보여준다.
		mAccountView.setText(mAccountName);
		
		//버튼명을 다시 셋팅한다.
		boolean flag = CloudPreference.getInstance().useSNS(mServiceName);
		setSettingButton(flag);
		
		//버튼 액션
		mSettingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The flag is read again on each click rather than reusing init's value. For
				// example, with true the disjoin message shows, false is stored and the label
				// turns to join.
				boolean flag = CloudPreference.getInstance().useSNS(mServiceName);
				
				if (flag){
					new SimpleDialogBuilder(SettingExportActivity.this
							, R.string.dialog_msg_setting_export_disjoin).show();
				}else {
					new SimpleDialogBuilder(SettingExportActivity.this
							, R.string.dialog_msg_setting_export_join).show();
				}
				
				CloudPreference.getInstance().setUseSNS(mServiceName, !flag);
				
				setSettingButton(!flag);
			}
		});
	}
	
	/**
	 * The label names the action the next click performs: disjoin when the service is in use, join
	 * when not.
	 */
	private void setSettingButton(boolean isUse) {
		if (isUse) {
			mSettingBtn.setText(R.string.setting_export_disjoin);
		} else {
			mSettingBtn.setText(R.string.setting_export_join);
		}
	}
	
	private void search() {
		Intent intent = new Intent(this, SearchPopupActivity.class);
		startActivity(intent);
	}
	
	protected void close() {
		Intent intent = new Intent();
		
		//true => 가입 상태
		//false => 가입x , 탈퇴상태
		boolean joinStatus = CloudPreference.getInstance().useSNS(mServiceName);
		// The flag is read at close time, so it reflects every toggle made here; starting at false
		// and clicking twice returns false.
		intent.putExtra(RETURN_RESULT, joinStatus);
		this.setResult(RESULT_OK, intent);
		finish();
	}
	
	//물리적 키 핸들링
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = true;

		switch (keyCode) {
			// Back goes through close, so the caller gets RESULT_OK with the join state rather
			// than a plain cancel, and the key is reported as handled.
			case KeyEvent.KEYCODE_BACK :
				close();
				break;
		
			default :
				returnValue = super.onKeyDown(keyCode, event);
				break;
		}

		return returnValue;
	}

}
