/*
 * Shows an about screen with the installed and latest app versions, and two buttons that open web
 * pages in the browser. onCreate inflates the layout and caches its views, makes the title bar's
 * left action close the screen, then init attaches the click handlers and fills in the version
 * text. Both buttons check connectivity first and show a dialog instead of launching when offline.
 * The update button starts disabled and is enabled only when VersionManager reports that an update
 * is needed. Its handler builds the update address from the app name and both versions.
 */
package net.daum.android.cloud.activity.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.daum.android.cloud.R;
import net.daum.android.cloud.activity.base.BaseActivity;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.NetworkStatus;
import net.daum.android.cloud.util.StringUtils;
import net.daum.android.cloud.util.UpdateParameterBuilder;
import net.daum.android.cloud.util.VersionManager;
import net.daum.android.cloud.widget.SimpleDialogBuilder;
import net.daum.android.cloud.widget.TitlebarView;

public class SettingAboutActivity extends BaseActivity {
	private TextView mCurrentVer;
	private TextView mRecentVer;
	
	private Button mUpdateBtn;
	private Button mVisitDaumBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set first, because initTitlebar and init both look up views that it
		// inflates.
		initLayout();
		initTitlebar();

		init();
	}

	private void initLayout() {
		setContentView(R.layout.setting_about);

		mCurrentVer = (TextView) findViewById(R.id.setting_about_current_version);
		mRecentVer = (TextView) findViewById(R.id.setting_about_recent_version);
		mUpdateBtn = (Button) findViewById(R.id.setting_about_update_recent_ver_btn);
		mVisitDaumBtn = (Button) findViewById(R.id.setting_about_visit_daum_btn);
	}

	private void initTitlebar() {
		TitlebarView v = (TitlebarView) findViewById(R.id.setting_about_titlebar);
		TitlebarView.TilebarItem titlebar = v.getTitlebarItem();
		titlebar.setLeftAction(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void init() {
		Button updateBtn = mUpdateBtn;
		// Disabled up front so the button stays unclickable until the version check at the end of
		// init decides.
		updateBtn.setEnabled(false);
		updateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetworkStatus.notConnected()) {
					new SimpleDialogBuilder(SettingAboutActivity.this, R.string.dialog_msg_network_none).show();
					return ;
				}
				
				UpdateParameterBuilder builder = new UpdateParameterBuilder();
				builder.setAppName("cloudApp");
				builder.setInstalledVersion(VersionManager.getInstance().getCurrentVersion());
				builder.setLatestVersionVersion(VersionManager.getInstance().getLatestVersion());
				builder.setUpdateWebUrl("http://update.example/mobile/apps/androidDown");

				// Builds the final address from the values set above; the exact format is left to
				// UpdateParameterBuilder. It is logged before the browser is opened.
				String url = builder.buildUpdateWebUrl(SettingAboutActivity.this);
				Debug2.d(url);

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		});
		
		Button daumBtn = mVisitDaumBtn;
		daumBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetworkStatus.notConnected()) {
					new SimpleDialogBuilder(SettingAboutActivity.this, R.string.dialog_msg_network_none).show();
					return ;
				}
				
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://portal.example/"));
				startActivity(intent);
				
			}
		});

		mCurrentVer.setText(StringUtils.getTemplateMessage(this, R.string.current_version, VersionManager.getInstance().getCurrentVersion()));
		mRecentVer.setText(StringUtils.getTemplateMessage(this, R.string.recent_version, VersionManager.getInstance().getLatestVersion()));
		// Stays disabled when no update is needed, so the update handler above cannot run in that
		// case.
		mUpdateBtn.setEnabled(VersionManager.getInstance().needUpdate());
	}
	
}
