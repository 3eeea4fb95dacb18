package net.daum.android.cloud.activity.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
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
import net.daum.android.cloud.command.SNSInfoCommand;
import net.daum.android.cloud.constants.ApiConstant;
import net.daum.android.cloud.dao.DaoManager;
import net.daum.android.cloud.model.SNSInfo;
import net.daum.android.cloud.preference.CloudPreference;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.StringUtils;
import net.daum.android.cloud.widget.TitlebarView;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

/**
 * Links the user's account to an SNS service ("twitter", "facebook" or "yozm") on the profile
 * site's join page. On leaving, the linked accounts are read back from the cloud (SNSInfoCommand);
 * a nickname for the service marks it joined in CloudPreference. The caller gets RESULT_OK with
 * the boolean "r_result" (joined or not); SettingExportActivity starts this screen with
 * FLAG_ACTIVITY_FORWARD_RESULT, so the result reaches the export screen behind it.
 */
public class SettingExportJoinActivity extends BaseActivity {

	private TitlebarView mTitlebarView;
	private WebView mWebView;
	private View mProgressBar;
	private String mServiceName;
	private boolean mClosing = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initLayout();
		initParams();
		if (isFinishing()) {
			return;
		}
		initTitlebar();
		initWebView();
		loadJoinPage();
	}

	@Override
	public void onResume() {
		super.onResume();
		CookieSyncManager.getInstance().startSync();
	}

	@Override
	public void onPause() {
		super.onPause();
		CookieSyncManager.getInstance().stopSync();
	}

	private void initLayout() {
		setContentView(R.layout.setting_export_join);

		mTitlebarView = (TitlebarView) findViewById(R.id.setting_export_join_titlebar);
		mWebView = (WebView) findViewById(R.id.setting_export_join_webview);
		mProgressBar = findViewById(R.id.setting_export_join_progressbar);
		// createInstance must come before the getInstance calls of onResume and onPause.
		CookieSyncManager.createInstance(this);
	}

	private void initParams() {
		Intent intent = getIntent();
		if (intent != null) {
			mServiceName = intent.getStringExtra(SettingExportActivity.PARAMS_SERVICE);
		}

		// 방어로직
		if (mServiceName == null) {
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

		if ("twitter".equals(mServiceName)) {
			titlebar.setTitleText(R.string.title_bar_setting_export_join_twitter);
		} else if ("facebook".equals(mServiceName)) {
			titlebar.setTitleText(R.string.title_bar_setting_export_join_facebook);
		} else if ("yozm".equals(mServiceName)) {
			titlebar.setTitleText(R.string.title_bar_setting_export_join_yozm);
		}
	}

	private void initWebView() {
		WebSettings ws = mWebView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setLoadsImagesAutomatically(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Debug2.d("join page started : " + url);
				mProgressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Debug2.d("join page finished : " + url);
				mProgressBar.setVisibility(View.GONE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// the whole join flow (SNS sign-in included) stays in this WebView
				return false;
			}
		});
	}

	private void loadJoinPage() {
		String url = ApiConstant.getURL(ApiConstant.API_SNS_JOIN) + "?service_name=" + mServiceName;
		syncCookies(url);
		Debug2.d("join url : " + url);
		mWebView.loadUrl(url);
	}

	/**
	 * The join page needs the signed-in user, so the HTTP client's login cookies are copied into
	 * the WebView's cookie store.
	 */
	private void syncCookies(String url) {
		CookieManager cm = CookieManager.getInstance();
		cm.setAcceptCookie(true);

		CookieStore store = DaoManager.getInstance().getCookie();
		// no store yet means no sign-in, so there is nothing to copy
		if (store != null) {
			List<Cookie> cookies = store.getCookies();
			for (Cookie c : cookies) {
				cm.setCookie(url, c.getName() + "=" + c.getValue() + "; domain=" + c.getDomain());
			}
		}
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * Asks the cloud which SNS accounts are linked now, stores the outcome for this service and
	 * returns it to the caller.
	 */
	protected void close() {
		if (mClosing) {
			return;
		}
		mClosing = true;

		new SNSInfoCommand(this).setCallback(new BaseCommand.CommandCallback<SNSInfo>() {
			@Override
			public void onSuccess(SNSInfo info) {
				String nickname = (info == null) ? null : info.getSNSAccount(mServiceName);
				boolean joined = StringUtils.isNotNull(nickname);
				Debug2.d("SNS join " + mServiceName + " : " + joined + " (" + nickname + ")");

				if (joined) {
					CloudPreference.getInstance().setUseSNS(mServiceName, true);
					CloudPreference.getInstance().setSNSNickname(mServiceName, nickname);
					Toast.makeText(SettingExportJoinActivity.this, R.string.dialog_msg_sns_join_success, Toast.LENGTH_SHORT).show();
				}
				finishWithResult(joined);
			}

			@Override
			public boolean onFailed(Exception exception) {
				Debug2.d("SNS info failed : " + exception);
				Toast.makeText(SettingExportJoinActivity.this, R.string.dialog_msg_sns_join_failed, Toast.LENGTH_SHORT).show();
				finishWithResult(false);
				return true;
			}
		}).execute();
	}

	private void finishWithResult(boolean joined) {
		Intent intent = new Intent();
		intent.putExtra(SettingExportActivity.RETURN_RESULT, joined);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// back walks the join pages first, then leaves the screen
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			close();
		}
	}
}
