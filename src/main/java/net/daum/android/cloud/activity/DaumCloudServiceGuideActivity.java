/*
 * Shows a help guide page in a WebView under a titlebar whose left action closes the screen.
 * onCreate builds the layout, titlebar and WebView settings in that order, so the WebView exists
 * before loadUrl. It also turns off the inherited relogin step before loading the page. Page
 * progress drives the window progress, and the page-finished callback hides the progress bar.
 */
package net.daum.android.cloud.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.daum.android.cloud.R;
import net.daum.android.cloud.activity.base.BaseActivity;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.widget.TitlebarView;

public class DaumCloudServiceGuideActivity extends BaseActivity {

	WebView mWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initLayout();
		initTitlebar();
		initWebView();
		mNeedReloginProcess = false;

		Debug2.d("before loadUrl(this) != null ");
		mWebView.loadUrl("http://help.example/mobile/guide");
		
	}

	private void initLayout() {
		setContentView(R.layout.cloud_service_guide);
	}

	private void initTitlebar() {
		TitlebarView tbar = (TitlebarView) findViewById(R.id.cloud_service_guide_titlebar);

		TitlebarView.TilebarItem titlebar = tbar.getTitlebarItem();

		titlebar.setLeftAction(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void initWebView() {
		mWebView = (WebView) findViewById(R.id.cloud_service_guide);

		mWebView.getSettings().setJavaScriptEnabled(true);

		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		mWebView.getSettings().setPluginsEnabled(true);

		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// WebView reports 0 to 100 while the activity progress scale runs to 10000, so 50
				// becomes 5000.
				DaumCloudServiceGuideActivity.this.setProgress(newProgress * 100);
			}

		});

		mWebView.setWebViewClient(new WebViewClient() {

			// Load errors are not handled here; the progress bar stays until onPageFinished.
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs on every finished page, including later link navigations.
				DaumCloudServiceGuideActivity.this.findViewById(R.id.cloud_service_guide_progressbar)
						.setVisibility(View.GONE);
			}
		});
	}

}
