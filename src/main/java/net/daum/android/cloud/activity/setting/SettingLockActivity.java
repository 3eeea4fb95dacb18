/*
 * Lock settings screen that opens LockActivity with a state code and, for existing locks, the
 * stored lock password. If no lock is set yet, it hands over at once to LockActivity in state 1.
 * Otherwise its cancel button starts LockActivity for a result, and an OK result is passed back to
 * this screen's caller before it closes.
 */
package net.daum.android.cloud.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import net.daum.android.cloud.R;
import net.daum.android.cloud.activity.LockActivity;
import net.daum.android.cloud.activity.base.BaseActivity;
import net.daum.android.cloud.preference.CloudPreference;
import net.daum.android.cloud.widget.TitlebarView;

public class SettingLockActivity extends BaseActivity {

	public static final String RETURN_IS_LOCKED = "lock";
	/**
	 * Request code for the cancel flow, matched in onActivityResult.
	 */
	private int LOCK_CANCEL_REQUEST = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initLayout();
		initTitlebar();
		init();
	}
	
	private void initLayout() {
		setContentView(R.layout.setting_lock);
		
		findViewById(R.id.setting_lock_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingLockActivity.this, LockActivity.class);
				// Only the cancel flow is started for a result. The modify button below uses
				// startActivity, so its outcome never reaches onActivityResult.
				intent.putExtra("state"			, 32);
				intent.putExtra("lock_pw"	, CloudPreference.getInstance().getLockPW());
				startActivityForResult(intent, LOCK_CANCEL_REQUEST);
			}
		});
		
		findViewById(R.id.setting_lock_modify).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingLockActivity.this, LockActivity.class);
				intent.putExtra("state"			, 4);
				intent.putExtra("lock_pw"	, CloudPreference.getInstance().getLockPW());
				startActivity(intent);
			}
		});
	}
	
	protected void initTitlebar() {
		TitlebarView titlebar = (TitlebarView)findViewById(R.id.setting_lock_titlebar);
		TitlebarView.TilebarItem item = titlebar.getTitlebarItem();
		item.setLeftAction(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void init() {
		boolean lockStatus = CloudPreference.getInstance().isLock();
		
		if(!lockStatus) {
			Intent intent = new Intent(this, LockActivity.class);
			intent.putExtra("state"			, 1);
			// NO_HISTORY keeps LockActivity off the back stack once the user leaves it. Because
			// this screen finishes at once, FORWARD_RESULT gives its caller whatever result
			// LockActivity sets.
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_FORWARD_RESULT); 
			startActivity(intent);
			finish();
		}
	}
	
	//물리적 키 핸들링
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = true;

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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes or a non-OK result leave the screen open. An OK from the cancel flow
		// is returned unchanged, extras included.
		if(resultCode == RESULT_OK && requestCode == LOCK_CANCEL_REQUEST) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
	
}
