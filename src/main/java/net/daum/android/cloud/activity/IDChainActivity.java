/*
 * Shows an HTML-formatted explanation with two choices. Confirming opens a web page in whatever
 * app handles ACTION_VIEW and closes this screen. Cancelling closes it with RESULT_CANCELED and
 * the launching intent as its data.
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

public class IDChainActivity extends BaseActivity {

	private Button mConfirm;
	private Button mCancel;
	
	private TextView mInfo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout();
		init();
	}
	
	private void initLayout() {
		setContentView(R.layout.id_chain);
		
		mConfirm = (Button)findViewById(R.id.id_chain_confirm_btn);
		mCancel = (Button)findViewById(R.id.id_chain_cancel_btn);
		
		mInfo = (TextView)findViewById(R.id.id_chain_info);
		
	}
	
	
	private void init(){
		
		// Html.fromHtml lets the string resource carry formatting markup instead of plain text.
		mInfo.setText(Html.fromHtml(getResources().getString(R.string.id_chain_info)));
		
		mConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				String url = "http://service.example/";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				// No setResult call comes first, so the caller gets Android's default
				// RESULT_CANCELED here too, with no data.
				IDChainActivity.this.finish();
			}
		});

		mCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				IDChainActivity.this.setResult(RESULT_CANCELED, getIntent());
				IDChainActivity.this.finish();
			}
		});
	}
}
