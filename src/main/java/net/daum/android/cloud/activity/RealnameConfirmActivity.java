/*
 * Shows an HTML-formatted notice with two buttons. Confirm opens an external identity-check page
 * in a browser and closes this screen. Cancel returns a cancelled result to the caller and closes.
 */
package net.daum.android.cloud.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.daum.android.cloud.R;
import net.daum.android.cloud.activity.base.BaseActivity;

public class RealnameConfirmActivity extends BaseActivity {

	private Button mConfirm;
	private Button mCancel;
	private TextView mInfo;
	
	/**
	 * initLayout must run before init, because init uses the views that initLayout looks up.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initLayout();
		init();
		
	}

	private void initLayout() {
		setContentView(R.layout.realname_confirm);

		mConfirm = (Button)findViewById(R.id.realname_confirm_btn);
		mCancel = (Button)findViewById(R.id.realname_cancel_btn);
		mInfo = (TextView)findViewById(R.id.realname_info);
	}
	
	private void init() {
		mInfo.setText(Html.fromHtml(getResources().getString(R.string.realname_confirm_info)));
		
		mConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String url = "https://user.example/checkidentity/mb/namecheck/check?svcCode=Px&rtnURL=http://cloud.example/disk_html/html/callback.html";
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
				// No result is set before finishing, so a caller waiting for one gets Android's
				// default RESULT_CANCELED, the same code the cancel button sets.
				finish();
			}
		});
		
		mCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The launching intent is handed back as the result data.
				setResult(RESULT_CANCELED, getIntent());
				finish();
			}
		});
	}
}
