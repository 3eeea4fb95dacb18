/*
 * Shared base for the link screens: subclasses supply layout, title bar, list, empty view and sort
 * button ids, and this class wires them together. onCreate runs layout, then intent parameters,
 * then the title bar, then an account-info request whose success initializes the list view with
 * the link DAO. The intent's cookie string becomes the DAO's CookieStore, and an optional minimum
 * version can close the screen with RESULT_CANCELED. Event-bus registration follows onResume and
 * onPause, and back press posts an AttachEvent instead of finishing.
 */
package net.daum.android.cloud.link;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.squareup.otto.Subscribe;

import net.daum.android.cloud.R;
import net.daum.android.cloud.application.DaumCloudApplication;
import net.daum.android.cloud.command.AccountInfoCommand;
import net.daum.android.cloud.command.BaseCommand;
import net.daum.android.cloud.dao.DaoManager;
import net.daum.android.cloud.dao.MetadataDao;
import net.daum.android.cloud.event.EventManager;
import net.daum.android.cloud.link.widget.AdvancedCloudListView;
import net.daum.android.cloud.link.widget.AttachEvent;
import net.daum.android.cloud.link.widget.SortButton;
import net.daum.android.cloud.model.AccountInfo;
import net.daum.android.cloud.util.VersionManager;
import net.daum.android.cloud.widget.TitlebarView;
import net.daum.mf.common.task.AsyncTask;
import net.daum.mf.tiara.TiaraBaseActivity;

import org.apache.http.client.CookieStore;

public abstract class BaseLinkActivity extends TiaraBaseActivity {

	/**
	 * Declared as MetadataDao but cast to MetadataDaoImplForLink in initParams to set cookies, so
	 * it must stay that class.
	 */
	protected MetadataDao metadataDaoImplForLink = new MetadataDaoImplForLink();
	protected boolean inDoubleTabDelay;

	public static final String PARAM_COOKIESTRING = "p_cookiestring";
	public static final String PARAM_CLOUD_MIN_VER = "p_cloud_min_ver";
	
	protected abstract int getLayoutResId();
	protected abstract int getTitlebarResId();
	protected abstract int getTitlebarRightButtonTextResId();
	protected abstract int getListViewResId();
	protected abstract int getEmptyViewResId();
	protected abstract int getSortButtonResId();

	protected TitlebarView titleBarView;
	protected AdvancedCloudListView listView;
	protected SortButton sortButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		DaumCloudApplication.getInstance().setLinkActivityRunning(true);
		
		init();
	}

	protected void init() {
		
		// Layout comes first because the later steps use titleBarView and listView found there.
		initLayout();
		initParams();
		initTitleBar();
		getAccountInfo();		
	}

	protected void initParams() {
		Intent intent = this.getIntent();

		// finish() does not stop init, so the title bar and account-info steps still run
		// afterwards.
		if(intent == null) {
			this.finish();
		} else {
			/**
			 * 쿠키는 문자열 형태로 넘어온다.
			 * 넘어온 문자열로부터 CookieStore 를 복구해낸다.
			 */
			String cookieString = intent.getStringExtra(PARAM_COOKIESTRING);
			CookieStore cookieStore = DaoManager.getInstance().makeCookieStoreFrom(cookieString);
			
			( (MetadataDaoImplForLink) metadataDaoImplForLink ).setCookieStore(cookieStore);
			
			String cloudMinVerRequirement = intent.getStringExtra(PARAM_CLOUD_MIN_VER);
			checkCloudAppVersion(cloudMinVerRequirement);
		}
	}
	
	private void checkCloudAppVersion(String cloudMinVerRequirement) {
		
		if(cloudMinVerRequirement != null) {
			
			final long req = convertVersionStringToLong(cloudMinVerRequirement);
			long cur = convertVersionStringToLong(VersionManager.getInstance().getCurrentVersion());

			// Runs only when both versions parse to non-zero and the required one is newer. For
			// example, a required 1.3.0 (1003000) over an installed 1.2.10 (1002010) fetches the
			// latest version in the background. A latest of 1.3.1 (1003001) cancels and finishes,
			// while an older or unparsable one leaves the screen open.
			if( req != 0 && cur != 0 && req > cur ) {
				new AsyncTask<Object, Object, Object>() {
					boolean needToFinishThisActivity = false;
					@Override
					protected Object doInBackground(Object... params) {
						
						String latestVersion = VersionManager.getInstance().getLatestVersion();
						
						long latest = convertVersionStringToLong(latestVersion);
						if(latest >= req) needToFinishThisActivity = true;
						
						return null;
					}
					
					@Override
					protected void onPostExecute(Object result){
						
						if(needToFinishThisActivity) {
							setResult(RESULT_CANCELED);
							finish();
						}
					}
				}.execute();
			}
		}
	}
	
	private long convertVersionStringToLong(String str) {
		
		String[] versions = str.split("\\.");
		
		long l = 0;
		// Anything other than exactly three parts gives 0, which checkCloudAppVersion treats as
		// unknown and skips.
		if (versions.length != 3) {
			l = 0;
		} else {
			// Each part is padded to three digits so the versions compare as numbers. For example,
			// 1.2.10 becomes 001002010 = 1002010. Parts of 1000 or more would break the ordering,
			// and a non-numeric part yields 0.
			try {
			String ver = String.format("%03d%03d%03d", 
					Integer.parseInt(versions[0]), 
					Integer.parseInt(versions[1]), 
					Integer.parseInt(versions[2]));
			
			l = Long.parseLong(ver);
			} catch (NumberFormatException e) {
				l = 0;
			}
			
		}
		return l;
	}
	
	/**
	 * Returns false for a tap outside the window and opens a 300 ms window; taps inside it return
	 * true.
	 */
	private boolean checkDoubleTab() {

		boolean result = true;
		
		if (!inDoubleTabDelay) {
			inDoubleTabDelay = true;
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					inDoubleTabDelay = false;
				}
			}, 300);
			
			result = false;
		}
		
		return result;
	}

	protected void initLayout() {
		this.setContentView(getLayoutResId());

		titleBarView = (TitlebarView) findViewById(getTitlebarResId());
		listView = (AdvancedCloudListView) findViewById(getListViewResId());
		listView.setEmptyView(findViewById(getEmptyViewResId()));
		listView.setTitleBarView(titleBarView);
		listView.setTitlebarRightTextResId(getTitlebarRightButtonTextResId());
		sortButton = (SortButton) findViewById(getSortButtonResId());
		sortButton.init();
	}

	protected void initTitleBar() {
		TitlebarView.TilebarItem titlebarItem = titleBarView.getTitlebarItem();
		titlebarItem.setLeftAction(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		titlebarItem.setRightActionView(getTitlebarRightButtonTextResId(), R.drawable.btn_top, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a tap outside the 300 ms window asks the list view for its result.
				if(!checkDoubleTab()) {
					listView.returnResult();
				}
			}
		});
	}

	protected void getAccountInfo() {
		new AccountInfoCommand(this).setDao(metadataDaoImplForLink).setCallback(new BaseCommand.CommandCallback<AccountInfo>() {
			
			@Override
			public void onSuccess(AccountInfo result) {
				// A null account leaves the list view uninitialized and skips
				// callbackForGetAccountInfo.
				if(result != null) {
					listView.init(result, metadataDaoImplForLink);
					callbackForGetAccountInfo(result);
				}
			}
		}).execute();
	}
	
	/**
	 * Empty hook that subclasses may override to act once the account is loaded.
	 */
	protected void callbackForGetAccountInfo(AccountInfo result) {
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Bus registration here is paired with the unregistration in onPause, so events reach the
		// screen only between resume and pause.
		bindEventListener();
		DaumCloudApplication.getInstance().setLinkActivityRunning(true);
	}

	@Override
	protected void onPause() {
		super.onPause();

		unbindEventListener();
		DaumCloudApplication.getInstance().setLinkActivityRunning(false);
	}

	protected void bindEventListener() {
		EventManager.getBus().register(this);

		listView.bindEventListener();
		sortButton.bindEventListener();
	}

	protected void unbindEventListener() {
		EventManager.getBus().unregister(this);

		listView.unbindEventListener();
		sortButton.unbindEventListener();
	}

	@Subscribe
	public abstract void handleRequestToFinishActivity(final AttachEvent event);
	
	@Override
	public void onBackPressed() {

		// Does not call super, so the screen stays open unless a subscriber reacts;
		// AttachFromCloudActivity finishes only on its finish-request type.
		AttachEvent.backPressed().post();
	}
}
