/*
 * Collects free-text feedback and brings up the soft keyboard on the text field shortly after the
 * screen opens. It sends the text through SendFeedbackCommand when the title bar's right action is
 * pressed. The screen closes on a successful send, through the left action, or on the back key.
 */
package net.daum.android.cloud.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import net.daum.android.cloud.R;
import net.daum.android.cloud.activity.base.BaseActivity;
import net.daum.android.cloud.command.BaseCommand;
import net.daum.android.cloud.command.SendFeedbackCommand;
import net.daum.android.cloud.preference.CloudPreference;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.StringUtils;
import net.daum.android.cloud.util.VersionManager;
import net.daum.android.cloud.widget.SimpleDialogBuilder;
import net.daum.android.cloud.widget.TitlebarView;

public class SettingFeedbackActivity extends BaseActivity {
	
	private EditText mBodyText; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initLayout();
		initTitlebar();
		init();
	}
	
	private void initLayout() {
		setContentView(R.layout.setting_feedback);
		mBodyText = (EditText)findViewById(R.id.feedback_body);
	}
	
	private void initTitlebar() {
		TitlebarView titlebar = (TitlebarView)findViewById(R.id.setting_feedback_titlebar);
		TitlebarView.TilebarItem item = titlebar.getTitlebarItem();
		item.setLeftAction(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingFeedbackActivity.this.finish();
			}
		});
		item.setRightAction(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendMail();
					}
				});
	}
	
	private void init() {
		// The keyboard request is posted to the field with a 100 ms delay instead of being made
		// directly in onCreate. SHOW_FORCED asks for the keyboard even though the user has not
		// tapped the field.
		mBodyText.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mBodyText, InputMethodManager.SHOW_FORCED);
			}
		}, 100);
	}
	
	protected void sendMail() {
		
		String user_id = CloudPreference.getInstance().getID();
		
		//head String
		String smail_subject = StringUtils.getTemplateMessage(this, R.string.send_mail_subj_template_feedback, user_id).toString();
		
		String smail_body = mBodyText.getText().toString();
		
		// A body made only of whitespace counts as empty and gets a prompt dialog instead of being
		// sent; a body that is sent keeps its original spacing.
		if(smail_body.trim().length() == 0) {
			new SimpleDialogBuilder(this, R.string.dialog_msg_input_feedback).show();
		} else {
			// A line with the current app version is added after the user's text.
			smail_body += "\n안드로이드앱 " + VersionManager.getInstance().getCurrentVersion();
			
			// The command receives the user ID, the subject built from the template with that ID,
			// and the body, in that order. Only onSuccess is handled, so the screen stays open
			// with its text unless success is reported.
			new SendFeedbackCommand(this)
			.setCallback(new BaseCommand.CommandCallback<String>() {
				@Override
				public void onSuccess(String result) {
					Debug2.d(result);
					SettingFeedbackActivity.this.finish();
				}
			})
			.execute(user_id, smail_subject, smail_body);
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

}
