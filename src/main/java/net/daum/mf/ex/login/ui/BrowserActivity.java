package net.daum.mf.ex.login.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import net.daum.mf.ex.R;

/**
 * In-app browser for the sign-up, find-ID and find-password pages of the login form. Opens the
 * extra "URL", keeps links inside, shows the page title in the title bar, and goes back through
 * the page history before closing.
 */
public class BrowserActivity extends Activity {

	private static final String EXTRA_URL = "URL";

	private WebView _webView;
	private TextView _titleView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String url = getIntent().getStringExtra(EXTRA_URL);
		if (TextUtils.isEmpty(url)) {
			finish();
			return;
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mf_mlex_browser);

		_titleView = (TextView) findViewById(R.id.mf_mlex_custom_title_bar_title);
		findViewById(R.id.mf_mlex_custom_title_bar_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBackOrFinish();
			}
		});

		_webView = (WebView) findViewById(R.id.mf_mlex_web);
		_webView.getSettings().setJavaScriptEnabled(true);
		_webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links open here, not in the system browser.
				return false;
			}
		});
		_webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				_titleView.setText(title);
			}
		});

		_webView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		goBackOrFinish();
	}

	private void goBackOrFinish() {
		if (_webView != null && _webView.canGoBack()) {
			_webView.goBack();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		if (_webView != null) {
			_webView.destroy();
			_webView = null;
		}
		super.onDestroy();
	}
}
