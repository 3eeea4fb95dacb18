/*
 * Shows one cloud photo folder as a four-column grid of subfolders and image files, paged from the
 * server, and lets the user open items, upload, refresh and pick files for export, download or
 * delete. onCreate builds the views, reads the target folder from the intent and calls getList,
 * whose ImageAlbumListCommand result replaces mListData and feeds ImageAlbumListAdapter;
 * getMoreList appends later pages through the footer button. A ListMode field switches between
 * browsing and selection modes, each backed by one MultySelectView held in mSelectView, and the
 * adapter draws checkboxes from that view's selection. The activity runs inside a group activity:
 * dialogs are built on getParent(), child screens are pushed through BaseGroupActivity, and
 * results of requests started on the parent come back through handleActivityResult.
 */
package net.daum.android.cloud.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.daum.android.air.csurl.CustomSchemeURL;
import net.daum.android.cloud.R;
import net.daum.android.cloud.activity.base.BaseGroupActivity;
import net.daum.android.cloud.activity.base.BaseSubgroupActivity;
import net.daum.android.cloud.activity.list.mode.ListMode;
import net.daum.android.cloud.adapter.ImageLoadBaseAdapter;
import net.daum.android.cloud.application.DaumCloudApplication;
import net.daum.android.cloud.command.BaseCommand;
import net.daum.android.cloud.command.DeleteCommand;
import net.daum.android.cloud.command.ImageAlbumListCommand;
import net.daum.android.cloud.dao.exception.NetworkErrorException;
import net.daum.android.cloud.model.FileModel;
import net.daum.android.cloud.model.ImageAlbum;
import net.daum.android.cloud.model.ImageFileModel;
import net.daum.android.cloud.model.ImageFolderModel;
import net.daum.android.cloud.model.MetaModel;
import net.daum.android.cloud.preference.CloudPreference;
import net.daum.android.cloud.service.DownloadService;
import net.daum.android.cloud.util.BRMessage;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.FileUtils;
import net.daum.android.cloud.util.NetworkStatus;
import net.daum.android.cloud.util.StringUtils;
import net.daum.android.cloud.util.ThumbnailLoader;
import net.daum.android.cloud.util.UpdateParameterBuilder;
import net.daum.android.cloud.util.Utils;
import net.daum.android.cloud.widget.GridListViewEx;
import net.daum.android.cloud.widget.MultySelectView;
import net.daum.android.cloud.widget.SimpleDialogBuilder;
import net.daum.android.cloud.widget.TitlebarView;

/**
 * Child screen of a group activity that lists one folder; a new instance is pushed for each
 * subfolder opened, so several can be stacked at once.
 */
public class PhotoAlbumListActivity extends BaseSubgroupActivity {
	/**
	 * Request codes for activities started through the parent; onActivityResult tells the two
	 * replies apart by these values.
	 */
	private static final int UPLOAD_REQUEST = 2;
	private static final int DETAIL_IMAGE_VIEW_REQUEST = 1;
	/**
	 * Intent extra keys written by open(ImageFolderModel) and read back by initParams when the
	 * pushed child screen starts.
	 */
	private static final String PARAMS_FOLDERNAME = "foldername";
	private static final String PARAMS_FOLDERID = "folderid";
	
	/**
	 * Normal-mode items and the edit-mode cancel item live in separate menu groups so
	 * onPrepareOptionsMenu can toggle each set with one call.
	 */
	private static final int MENU_GROUP_NORMAL = Menu.FIRST;
	private static final int MENU_GROUP_EDIT = Menu.FIRST+1;
	
	private static final int MENUID_REFRESH = Menu.FIRST;
	private static final int MENUID_EXPORT = Menu.FIRST+1;
	private static final int MENUID_DOWNLOAD = Menu.FIRST+2;
	private static final int MENUID_DELETE = Menu.FIRST+3;
	/**
	 * Cancel uses a large offset so its order value sorts it after the four normal items.
	 */
	private static final int MENUID_CANCEL = Menu.FIRST+100;
		
	private GridListViewEx mListView;
	private ImageAlbumListAdapter mListAdapter;
	/**
	 * Footer row holding the item count text and the "more" button; item clicks on it are ignored
	 * by the grid's click listener.
	 */
	View mListMoreView;
	private DownloadService mService;
	/**
	 * Points at whichever of the three action views below belongs to the current selection mode;
	 * it stays null until the first non-normal mode is entered.
	 */
	private MultySelectView<MetaModel> mSelectView;
	private MultySelectView<MetaModel> mStarSelectView;
	private MultySelectView<MetaModel> mExportSelectView;
	private MultySelectView<MetaModel> mDownloadSelectView;
	private MultySelectView<MetaModel> mDeleteSelectView;
	private TitlebarView mTitlebar;
	/**
	 * Starts in NORMAL; setListMode is the only place that changes it, and it keeps the adapter's
	 * copy in step.
	 */
	private ListMode mListMode = ListMode.NORMAL;
	
	/**
	 * Starts as an empty album so initParams can write the folder id and name into it, then is
	 * replaced by each full getList result.
	 */
	private ImageAlbum mListData;
	private String mFolderid;
	/**
	 * Set when a load fails on a network error or the root folder changes; onResume consumes it
	 * and reloads once a connection exists.
	 */
	private boolean mNeedReload = false;
	/**
	 * Root id seen at the last successful getList; null until the first load succeeds, so the
	 * root-change check in onResume is skipped before then.
	 */
	protected String mRootId = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		// Order matters: initParams writes the folder id into mListData before initTitlebar reads
		// it and before initListView hands mListData to the adapter, and initSelectView needs the
		// views found by initLayout.
		super.onCreate(savedInstanceState);
		mListData = new ImageAlbum();
		initLayout();
		initParams();
		initTitlebar();
		initListView();
		initSelectView();
		bindService();
		init();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The service reference is fetched again on each resume rather than kept only from
		// onCreate.
		bindService();
		((DaumCloudApplication)getApplicationContext()).updateAccountInfo(this);
		// A flag on the application object lets other screens ask for this list to be reloaded;
		// getList clears it after a successful load.
		if(((DaumCloudApplication)getApplicationContext()).needImageListRefresh()) {
			refresh();
		}
		
		// If the account's root id changed while this screen was hidden, the current folder is
		// pointed at the new root and a reload is scheduled below.
		if(mRootId != null && !mRootId.equals(CloudPreference.getInstance().getRootID())) {
			mNeedReload = true;
			mListData.getCurrentFolder().setId(CloudPreference.getInstance().getRootID());
		}
		
		// Reload waits for a connection; without one the flag stays set and the next resume tries
		// again.
		if(mNeedReload && NetworkStatus.isConnected()) {
			mNeedReload = false;
			refresh();
		}
	}
	
	private void initLayout() {
		setContentView(R.layout.photo_album_list);
		mTitlebar = (TitlebarView)findViewById(R.id.photo_album_list_titlebar);
		mListView = (GridListViewEx)findViewById(R.id.photo_album_list);
		mStarSelectView = (MultySelectView)findViewById(R.id.photo_album_list_star_view);
		mExportSelectView = (MultySelectView)findViewById(R.id.photo_album_list_export_view);
		mDownloadSelectView = (MultySelectView)findViewById(R.id.photo_album_list_download_view);
		mDeleteSelectView = (MultySelectView)findViewById(R.id.photo_album_list_delete_view);
	}
	
	/**
	 * When the intent has no folder id, the screen shows the root folder, which is also what makes
	 * initTitlebar draw the root-only title buttons.
	 */
	private void initParams() {
		Intent intent = this.getIntent();
		if(intent != null) {
			mFolderid = intent.getStringExtra(PARAMS_FOLDERID);
			String foldername = intent.getStringExtra(PARAMS_FOLDERNAME);
			if(foldername != null) {
				mListData.getCurrentFolder().setName(foldername);
			}
		}
		
		if(mFolderid == null) {
			mFolderid = CloudPreference.getInstance().getRootID();
		}
		mListData.getCurrentFolder().setId(mFolderid);
	}
	private void initTitlebar() {
		TitlebarView.TilebarItem titlebar = mTitlebar.getTitlebarItem();
		
		// At the root the title shows a two-button switch: the first opens the all-photos screen
		// in the same group, the second marks the current folder view and has no listener.
		if(mListData.getCurrentFolder().getId().equals(CloudPreference.getInstance().getRootID())) {
			LinearLayout view = new LinearLayout(this);
			Button btn = new Button(this);
			btn.setBackgroundResource(R.drawable.btn_seeall);
			btn.setPressed(false);
			btn.setText(R.string.title_bar_all_photo_btn);
			btn.setTextColor(Color.WHITE);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PhotoAlbumListActivity.this, PhotoTotalListActivity.class);
					BaseGroupActivity group = (BaseGroupActivity)getParent();
					group.startChildActivity(PhotoTotalListActivity.class.getSimpleName(), intent);
				}
			});
			view.addView(btn);
			
			btn = new Button(this);
			btn.setBackgroundResource(R.drawable.btn_seefolder_on);
			btn.setText(R.string.title_bar_photo_album_btn);
			btn.setTextColor(Color.WHITE);
			view.addView(btn);
			titlebar.setTitleView(view);
		} else {
			// Below the root the title shows the folder name and a back button instead.
			titlebar.setTitleText(mListData.getCurrentFolder().getFullname());
			titlebar.setLeftActionView(R.string.title_bar_back_btn, R.drawable.btn_top_back, null);
		}
		// The same left slot means search at the root and back everywhere else, decided again on
		// every click from the current folder id.
		titlebar.setLeftAction(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(mListData.getCurrentFolder().getId().equals(CloudPreference.getInstance().getRootID())) {
					search();
				} else {
					goBack();
				}
			}
		});
		
		titlebar.setRightAction(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Upload is offered only while browsing; taps during a selection mode do nothing.
				if(mListMode == ListMode.NORMAL) {
					prepareUpload();
				}
			}
		});
	}

	private void initListView() {
		mListMoreView = View.inflate(this, R.layout.photo_list_more_view, null);
		mListMoreView.setClickable(false);
		mListMoreView.setFocusable(false);
		// The button is disabled for 200 ms after each tap so a double tap cannot ask for two
		// pages at once.
		mListMoreView.findViewById(R.id.photo_list_more_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				v.setEnabled(false);
				getMoreList();
				v.postDelayed(new Runnable() {
					@Override
					public void run() {
						v.setEnabled(true);
					}
				}, 200);
			}
		});
		mListView.addFooterView(mListMoreView);
		mListAdapter = new ImageAlbumListAdapter(this, mListData);
		mListAdapter.setMode(mListMode);
		// Every data change, from a reload, a new page or a mode switch, redraws the footer count
		// and button through setMoreView.
		mListAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				setMoreView();
			}
		});
		mListView.setAdapter(mListAdapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// While the grid is moving the adapter only shows cached thumbnails; once it
				// settles, every visible cell gets a full thumbnail load and the adapter switches
				// to full loads for new cells.
				switch(scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE :
						// scrolling stopped: load the thumbnails of the visible grid cells
						int first = mListView.getGridFirstVisiblePosition();
						// Positions come from the grid's own first visible position and child
						// count, so cell i on screen is adapter item first + i.
						int count = mListView.getGridChildCount();
						Debug2.d(first + " : " + count);
						for(int i = 0; i < count; i++) {
							mListAdapter.loadImage(first + i, mListView.getGridChildAt(i));
						}
						mListAdapter.setIdle(true);
						break;
					default :
						mListAdapter.setIdle(false);
						break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
			
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicks on the footer, on positions past the adapter's items and on invisible
				// dummy folders are ignored.
				if(view !=  mListMoreView) {
					if(position < mListAdapter.getCount()) {
						MetaModel item = (MetaModel)mListAdapter.getItem(position);
						if(item instanceof ImageFolderModel && ((ImageFolderModel)item).isDummy()) {
							return ;
						} else {
							// The cell is disabled only while open runs, so the same click cannot
							// start it twice during that call.
							view.setEnabled(false);
							open((MetaModel)mListAdapter.getItem(position));
							view.setEnabled(true);
						}
					}
				}
			}
		});
	}
	
	private void initSelectView() {
		SelectListener lis = new SelectListener();
		mStarSelectView.setOnSelectListener(lis);
		mExportSelectView.setOnSelectListener(lis);
		mDownloadSelectView.setOnSelectListener(lis);
		mDeleteSelectView.setOnSelectListener(lis);
	}
	
	/**
	 * One listener serves all four action views and decides what to do from the id of the view
	 * that fired.
	 */
	private class SelectListener extends MultySelectView.OnSelectListener {
		@Override
		public void onLeftAction(MultySelectView<?> selectView) {
			setListMode(ListMode.NORMAL);
		}
		
		@Override
		public void onAction(MultySelectView<?> selectView) {
			switch(selectView.getId()) {
				case R.id.photo_album_list_export_view :
					// Each action needs at least one checked item; with none, a hint dialog is
					// shown instead, which also guarantees export can read the first checked item.
					if(mSelectView.getCheckedItem().size() == 0) {
						new SimpleDialogBuilder(getParent(), R.string.dialog_msg_select_export_file).show();
					} else {
						export();
					}
					break;
				case R.id.photo_album_list_download_view :
					if(mSelectView.getCheckedItem().size() == 0) {
						new SimpleDialogBuilder(getParent(), R.string.dialog_msg_select_download_file).show();
					} else {
						prepareDownload();
					}
					break;
				case R.id.photo_album_list_delete_view :
					if(mSelectView.getCheckedItem().size() == 0) {
						new SimpleDialogBuilder(getParent(), R.string.dialog_msg_select_delete_file).show();
					} else {
						delete();
					}
					break;
			}
		}
		
		@Override
		public boolean onItemClick(MultySelectView selectView, Object checkObj, boolean isChecked) {
			// Caps how many items may be checked in the current mode: 50 for the mail export, 1
			// for the single-item exports, no cap otherwise.
			int exportMaxSize = Integer.MAX_VALUE;
			switch(mListMode) {
				case EXPORT_MAIL :
					exportMaxSize = 50;
					break;
				case EXPORT_MYPEOPLE :
				case EXPORT_SNS_TWITTER :
				case EXPORT_SNS_YOZM :
				case EXPORT_SNS_FACEBOOK :
					exportMaxSize = 1;
					break;
			}
			// Only checking a new item is limited; unchecking is always allowed. With mail export
			// and 50 already checked, tapping a 51st item shows the limit dialog and returns true,
			// while every other tap returns false.
			if(!mSelectView.isSelected((MetaModel)checkObj) && mSelectView.getCheckedItem().size() >= exportMaxSize) {
				new SimpleDialogBuilder(getParent(), StringUtils.getTemplateMessage(PhotoAlbumListActivity.this, R.string.dialog_msg_exceed_export_limit_count, exportMaxSize + "").toString()).show();
				return true;
			}
			return false;
		}
	}
	
	private void bindService() {
		// The download service instance is held by the application object; this only copies its
		// reference.
		mService = ((DaumCloudApplication)getApplicationContext()).getDownloadService();
	}
	
	
	protected void setEmptyView(int resId) {
		// The empty-state text view is attached to the grid on first use and reused afterwards;
		// only its message changes.
		View v = mListView.getEmptyView();
		if(v == null) {
			v = findViewById(R.id.empty_view_text);
			mListView.setEmptyView(v);
		}
		TextView tv = (TextView)v;
		tv.setText(resId);
		tv.setTextColor(Color.WHITE);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here and handled by goBack; every other key goes to the default
		// handling.
		boolean result = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				goBack();
				break;
			default:
				result = super.onKeyDown(keyCode, event);
				break;
		}
		return result;
	}
	
	private void init() {
		getList();
	}
	
	private void getList() {
		// A fresh load always asks for page 1, so refresh drops any extra pages loaded before.
		mListData.setToPage(1);
		new ImageAlbumListCommand(getParent()).setCallback(
			new BaseCommand.CommandCallback<ImageAlbum>() {
				@Override
				public void onSuccess(ImageAlbum result) {
					// Records the root id used for this load so onResume can detect a later
					// account root change.
					mRootId = CloudPreference.getInstance().getRootID();
					// The result replaces the whole album, and setData inserts the folder-padding
					// dummies into its list again.
					mListData = result;
					mListAdapter.setData(mListData);
					mListAdapter.notifyDataSetChanged();
					((DaumCloudApplication)getApplicationContext()).setNeedImageListRefresh(false);
					// The empty message is set only when the server reports no items; the grid
					// shows it once the adapter is empty.
					if(mListData.getTotalSize() == 0) {
						setEmptyView(R.string.empty_image);
					}
				}
				
				@Override
				public boolean onFailed(Exception e) {
					// Network errors pick a message by whether any connection exists and schedule
					// a retry on the next resume; other errors leave the grid as it was.
					if(e instanceof NetworkErrorException) {
						if(NetworkStatus.notConnected()) {
							setEmptyView(R.string.empty_network_none);
						} else {
							setEmptyView(R.string.empty_network_error);
						}
						mNeedReload = true;
					}
					// Returning false leaves handling of the failure to the command's default
					// behaviour.
					return false;
				}
			}
		).execute(mListData);
	}
	
	public void setListMode(ListMode mode) {
		// Switching to the current mode does nothing, which also keeps the default branch from
		// hiding mSelectView before any selection view was chosen.
		if(mListMode != mode) {
			// Each selection mode hides the main tabs and shows its own action view; NORMAL brings
			// the tabs back and hides the view that was showing.
			switch(mode) {
				case DELETE :
					DaumCloudMainTabActivity.hideTab();
					mSelectView = mDeleteSelectView;
					mSelectView.show();
					break;
				case DOWNLOAD :
					DaumCloudMainTabActivity.hideTab();
					mSelectView = mDownloadSelectView;
					mSelectView.show();
					break;
				case EXPORT_MAIL :
				case EXPORT_SNS_TWITTER :
				case EXPORT_SNS_YOZM :
				case EXPORT_SNS_FACEBOOK :
				case EXPORT_MYPEOPLE :
					DaumCloudMainTabActivity.hideTab();
					mSelectView = mExportSelectView;
					mSelectView.show();
					break;
				default :
					DaumCloudMainTabActivity.showTab();
					mSelectView.hide();
					break;
			}
			// Clearing choices and notifying the adapter after the mode change makes every cell
			// redraw with or without its checkbox.
			mListView.clearChoices();
			mListMode = mode;
			mListAdapter.setMode(mListMode);
			mListAdapter.notifyDataSetChanged();
			BRMessage.hideBottomBalloonMessage(this);
		}
	}
	
	private void getMoreList() {
		// The page number is advanced before the request and the same album is sent, so the
		// command asks for the next page; on failure it is moved back. For example page 2 becomes
		// 3, and a failed request returns it to 2.
		mListData.setToPage(mListData.getToPage() + 1);
		new ImageAlbumListCommand(getParent()).setCallback(
			new BaseCommand.CommandCallback<ImageAlbum>() {
				@Override
				public void onSuccess(ImageAlbum result) {
					// Later pages are appended to the existing file and folder lists, then setData
					// re-pads the folder rows.
					mListData.addAllImageFiles(result.getImageFiles());
					mListData.addAllImageFolders(result.getImageFolders());
					mListAdapter.setData(mListData);
					mListAdapter.notifyDataSetChanged();
				}
				
				@Override
				public boolean onFailed(Exception e) {
					mListData.setToPage(mListData.getToPage() - 1);
					return false;
				}
			}
		).execute(mListData);
	}
	
	protected void setMoreView() {
		mListMoreView.setClickable(true);
		final TextView text = (TextView)mListMoreView.findViewById(R.id.photo_list_more_text);
		final Button btn = (Button)mListMoreView.findViewById(R.id.photo_list_more_button);
		// currentCount leaves out the dummy folders that the adapter's getCount() counts.
		int currentCount = mListData.getImageFiles().size() + mListData.getImageFolders().size();
		// With everything loaded the button is hidden and only the total is shown; otherwise both
		// counts are shown, for example 40 of 100 items loaded with the button visible.
		if(currentCount >= mListData.getTotalSize()) {
			btn.setVisibility(View.GONE);
			text.setText(StringUtils.getTemplateMessage(this, R.string.photo_list_total_cnt_template, mListData.getTotalSize() + ""));
		} else {
			btn.setVisibility(View.VISIBLE);
			text.setText(StringUtils.getTemplateMessage(this, R.string.photo_list_cnt_template, currentCount + "", mListData.getTotalSize() + ""));
		}
	}
	
	protected void refresh() {
		getList();
	}
	
	protected void goBack() {
		// Back first leaves a selection mode; only in normal mode does it leave the folder.
		if(mSelectView != null && mSelectView.isShown()) {
			setListMode(ListMode.NORMAL);
		} else {
			// At the root, back asks for confirmation and then closes the whole app group; in a
			// subfolder it just finishes this child screen.
			if(CloudPreference.getInstance().getRootID().equals(mListData.getCurrentFolder().getId())) {
			new AlertDialog.Builder(getParent())
				.setMessage(R.string.dialog_msg_daum_cloud_exit_confirm)
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((DaumCloudApplication)getApplicationContext()).onClose();
						BaseGroupActivity group = (BaseGroupActivity)getParent();
						group.finish();
					}
				})
				.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				})
				.show();
			} else {
				finish();
			}
		}
	}
	
	private void search() {
		startActivity(new Intent(this, SearchPopupActivity.class));
	}
	
	private void prepareUpload() {
		// Upload is checked in order: no connection at all, then the user's 3G restriction with no
		// other network, then a one-time confirmation when checkStatus() reports 1 and the
		// first-3G-use flag is still set.
		if(NetworkStatus.notConnected()) {
			new SimpleDialogBuilder(getParent(), R.string.dialog_msg_network_none).show();
		} else {
			boolean use3GNetwork = CloudPreference.getInstance().use3GNetwork();
			if(!use3GNetwork && !NetworkStatus.canUseNetworkExcept3G()) {
				new SimpleDialogBuilder(getParent(), R.string.dialog_title_3g_network_restrict, R.string.dialog_msg_3g_network_restrict).show();
			} else {
				boolean isFirst3GNetwork = CloudPreference.getInstance().isFirst3GNetworkUse();
				if(isFirst3GNetwork && NetworkStatus.checkStatus() == 1) {
					SimpleDialogBuilder builder = new SimpleDialogBuilder(getParent(), R.string.dialog_title_3g_network_connect, R.string.dialog_msg_3gnetwork_use);
					builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The first-use flag is cleared only when the user confirms, so
							// cancelling shows the same prompt next time.
							CloudPreference.getInstance().setFirst3GNetworkUse(false);
							upload();
						}
					});
					builder.show();
				} else {
					upload();
				}
			}
		}
	}
	
	private void upload() {
		Intent intent = new Intent(PhotoAlbumListActivity.this, NewUploadActivity.class);
		intent.putExtra("mode", 1);
		intent.putExtra("come_from", 1);
		// Started on the parent so the reply goes to the group; a positive upload_count in the
		// result triggers a reload in onActivityResult.
		getParent().startActivityForResult(intent, UPLOAD_REQUEST);
	}
	
	
	protected void open(MetaModel item) {
		// Any item that is not an image file is treated as a folder and cast accordingly.
		if(item instanceof ImageFileModel) {
			open((ImageFileModel)item);
		} else {
			open((ImageFolderModel)item);
		}
	}
	
	protected void open(ImageFolderModel item) {
		Intent intent = new Intent(this, PhotoAlbumListActivity.class);
		intent.putExtra(PARAMS_FOLDERID, item.getId());
		intent.putExtra(PARAMS_FOLDERNAME, item.getFullname());
		
		BaseGroupActivity group = (BaseGroupActivity)getParent();
		// The current time is added to the child tag so each opened folder gets a new entry in the
		// group rather than reusing an earlier one.
		group.startChildActivity(PhotoAlbumListActivity.class.getSimpleName() + System.currentTimeMillis(), intent);
	}
	
	private void open(ImageFileModel item) {
		Intent intent = new Intent(this, ImageDetailViewActivity.class);
		intent.putExtra("meta", item);
		((DaumCloudApplication)getApplicationContext()).putPassArgument("list", mListData.getImageFiles());
		getParent().startActivityForResult(intent, DETAIL_IMAGE_VIEW_REQUEST);
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Items are added in this order so onPrepareOptionsMenu can reach export, download and
		// delete as indexes 1, 2 and 3.
		menu.add(MENU_GROUP_NORMAL, MENUID_REFRESH, MENUID_REFRESH, R.string.menu_refresh).setIcon(R.drawable.ico_re);
		menu.add(MENU_GROUP_NORMAL, MENUID_EXPORT, MENUID_EXPORT, R.string.menu_export).setIcon(R.drawable.ico_export);
		menu.add(MENU_GROUP_NORMAL, MENUID_DOWNLOAD, MENUID_DOWNLOAD, R.string.menu_download).setIcon(R.drawable.ico_download);
		menu.add(MENU_GROUP_NORMAL, MENUID_DELETE, MENUID_DELETE, R.string.menu_delete).setIcon(R.drawable.ico_del);
		menu.add(MENU_GROUP_EDIT, MENUID_CANCEL, MENUID_CANCEL, R.string.menu_cancel);
		return true;
	}
	
	private boolean isDownloadAvailable() {
		boolean isAvailable = true;
		// Only the 3G restriction and missing external storage block a download, each with its own
		// dialog; any other service state allows it.
		DownloadService.State state = mService.getDownloadServiceState();
		switch(state) {
			case UNAVAILABLE_3GNETWORK_RESTRICT :
				new SimpleDialogBuilder(getParent(), R.string.dialog_title_3g_network_restrict, R.string.dialog_msg_3g_network_restrict).show();
				isAvailable = false;
				break;
			case UNAVAILABLE_NO_EXTERNAL_STORAGE :
				new SimpleDialogBuilder(getParent(), R.string.dialog_title_unavailable_sdcard).show();
				isAvailable = false;
				break;
		}
		return isAvailable;
	}
	
	private void prepareDownload() {
		// A status of 3 shows the no-network dialog; otherwise the same one-time 3G confirmation
		// used for upload applies when the status is 1.
		if(NetworkStatus.checkStatus() == 3) {
			new SimpleDialogBuilder(getParent(), R.string.dialog_msg_network_none).show();
		} else {
			boolean isFirst3GNetwork = CloudPreference.getInstance().isFirst3GNetworkUse();
			if(isFirst3GNetwork && NetworkStatus.checkStatus() == 1) {
				SimpleDialogBuilder builder = new SimpleDialogBuilder(getParent(), R.string.dialog_title_3g_network_connect, R.string.dialog_msg_3gnetwork_use);
				builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						CloudPreference.getInstance().setFirst3GNetworkUse(false);
						download();
					}
				});
				builder.show();
			} else {
				download();
			}
		}
	}
	
	protected void download() {
		// Queues all checked items with the download service, then leaves the selection mode and
		// tells the user the download has started.
		mService.addDownloadList(mSelectView.getCheckedItem());
		setListMode(ListMode.NORMAL);
		new SimpleDialogBuilder(getParent(), R.string.dialog_title_download).show();
	}
	
	protected void delete() {
		// The checked items are copied into an array before the command runs, so later selection
		// changes do not alter what is deleted.
		MetaModel[] checkedList = mSelectView.getCheckedItem().toArray(new MetaModel[mSelectView.getCheckedItem().size()]);
		new DeleteCommand(getParent()).setCallback(
			new BaseCommand.CommandCallback<String>() {
				@Override
				public void onSuccess(String result) {
					// On success the list leaves delete mode, reloads from page 1, updates the
					// account info and posts a completion message.
					setListMode(ListMode.NORMAL);
					refresh();
					((DaumCloudApplication)getApplicationContext()).updateAccountInfo(PhotoAlbumListActivity.this);
					BRMessage.sendMessage(PhotoAlbumListActivity.this, R.string.br_delete_file_complete);
				}
			}
		).execute(checkedList);
	}
	
	protected void openExportDialog() {
		new AlertDialog.Builder(getParent())
			.setTitle(R.string.dialog_title_select_export)
			.setIcon(null)
			.setItems(R.array.photo_file_export_type, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int index) {
					// Dialog rows map by index to export modes; the mode switch shows the export
					// action view, and export runs later from its action button.
					switch(index) {
						case 0 : setListMode(ListMode.EXPORT_MAIL); break;
						case 1 : setListMode(ListMode.EXPORT_MYPEOPLE); break;
						case 2 : setListMode(ListMode.EXPORT_SNS_TWITTER); break;
						case 3 : setListMode(ListMode.EXPORT_SNS_FACEBOOK); break;
					}
					dialog.dismiss();
				}
			})
			.setNegativeButton(R.string.alert_dialog_cancel, null)
			.show();
	}
	
	protected void export() {
		// The selection is copied into a new list so the inner dialog listeners keep their own
		// copy after the mode is reset.
		final ArrayList<MetaModel> list = new ArrayList<MetaModel>(); 
		list.addAll(mSelectView.getCheckedItem());
		final Intent intent = new Intent();
		switch(mListMode) {
			case EXPORT_MAIL :
				intent.setClass(PhotoAlbumListActivity.this, ExportMailActivity.class);
				// Mail export is the only one that sends the whole list; the other modes allow one
				// item and pass only the first.
				intent.putExtra("meta_list", list);
				break;
			case EXPORT_MYPEOPLE :
				CustomSchemeURL csurl = new CustomSchemeURL(this, null, null, null, null, "UTF-8");
				if(csurl.canOpenMypeopleURL()) {
					// On first use a notice is shown, the flag is cleared and the screen returns
					// to normal mode at once; the export screen opens only when the notice is
					// confirmed.
					if(CloudPreference.getInstance().isFirstUseMypeopleExport()) {
						CloudPreference.getInstance().setFirstUseMypeopleExport(false);
						new SimpleDialogBuilder(getParent(), R.string.dialog_msg_first_use_mypeople, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								intent.setClass(PhotoAlbumListActivity.this, ExportMypeopleActivity.class);
								intent.putExtra("meta", list.get(0));
								startActivity(intent);
							}
						}).show();
						setListMode(ListMode.NORMAL);
						return ;
					} else {
						intent.setClass(PhotoAlbumListActivity.this, ExportMypeopleActivity.class);
						intent.putExtra("meta", list.get(0));
					}
				} else {
					// When the app cannot be opened, a dialog offers to go to its update page if
					// it is installed or its download page if not; this path returns without
					// resetting the list mode.
					final CustomSchemeURL csurl2 = csurl;
					SimpleDialogBuilder builder = new SimpleDialogBuilder(getParent(), R.string.dialog_msg_no_mypeople_app);
					builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							UpdateParameterBuilder builder = new UpdateParameterBuilder();
							builder.setAppName("mypeopleApp");
							builder.setUpdateWebUrl("http://apps.example/android/download");
							String url = "";
							if(csurl2.existMypeopleApp()) {
								url = builder.buildUpdateWebUrl(PhotoAlbumListActivity.this);
							} else {
								url = builder.buildDownloadWebUrl(PhotoAlbumListActivity.this);
							}
							Debug2.d(url);
							
							Intent intent = new Intent(Intent.ACTION_VIEW);
						    intent.setData(Uri.parse(url));
						    startActivity(intent);
						}
					});
					builder.setNegativeButtonListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.show();
					return ;
				}
				break;
			case EXPORT_SNS_TWITTER :
				intent.putExtra("service", "twitter");
				intent.putExtra("meta", list.get(0));
				intent.setClass(PhotoAlbumListActivity.this, ExportSNSActivity.class);
				break;
			case EXPORT_SNS_YOZM :
				// The first time this service is used it is marked as enabled and a notice is
				// shown first, with the export screen started from the notice's button.
				if(CloudPreference.getInstance().useSNS("yozm")) {
					intent.putExtra("service", "yozm");
					intent.putExtra("meta", list.get(0));
					intent.setClass(PhotoAlbumListActivity.this, ExportSNSActivity.class);
				} else {
					CloudPreference.getInstance().setUseSNS("yozm", true);
					new SimpleDialogBuilder(getParent(), R.string.dialog_msg_first_use_yozm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.putExtra("service", "yozm");
							intent.putExtra("meta", list.get(0));
							intent.setClass(PhotoAlbumListActivity.this, ExportSNSActivity.class);
							startActivity(intent);
						}
					}).show();
					setListMode(ListMode.NORMAL);
					return ;
				}
				break;
			case EXPORT_SNS_FACEBOOK :
				intent.putExtra("service", "facebook");
				intent.putExtra("meta", list.get(0));
				intent.setClass(PhotoAlbumListActivity.this, ExportSNSActivity.class);
				break;
		}
		// Reached for every mode whose branch did not return early; the intent has been set up for
		// the chosen export screen before it starts.
		startActivity(intent);
		setListMode(ListMode.NORMAL);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Debug2.d("onPrepareOptionsMenu");
		// Normal mode shows the four browse items; any selection mode shows only cancel.
		if(mListMode == ListMode.NORMAL) {
			menu.setGroupVisible(MENU_GROUP_NORMAL, true);
			menu.setGroupVisible(MENU_GROUP_EDIT, false);
		} else {
			menu.setGroupVisible(MENU_GROUP_NORMAL, false);
			menu.setGroupVisible(MENU_GROUP_EDIT, true);
		}
		
		// Export, download and delete are disabled while the folder holds no image files, even
		// when it has subfolders, since only files can be selected.
		if(mListAdapter.getCount() == 0 || mListData.getImageFiles().size() == 0) {
			menu.getItem(1).setEnabled(false);
			menu.getItem(2).setEnabled(false);
			menu.getItem(3).setEnabled(false);
		} else {
			menu.getItem(1).setEnabled(true);
			menu.getItem(2).setEnabled(true);
			menu.getItem(3).setEnabled(true);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch(item.getItemId()) {
			case MENUID_REFRESH :
				refresh();
				break;
			case MENUID_EXPORT :
				openExportDialog();
				break;
			case MENUID_DOWNLOAD :
				// Download mode is entered only when the service reports it can run; otherwise
				// isDownloadAvailable has already shown the reason.
				if(isDownloadAvailable()) {
					setListMode(ListMode.DOWNLOAD);
				}
				break;
			case MENUID_DELETE :
				setListMode(ListMode.DELETE);
				break;
			case MENUID_CANCEL :
				setListMode(ListMode.NORMAL);
				break;
			default :
				result = false;
				break;
		}
    	return result;
	}
	
	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Requests are started on the parent activity, so their results reach the parent; this
		// entry point passes them into this screen's own result handling.
		onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK) {
			switch(requestCode) {
				case DETAIL_IMAGE_VIEW_REQUEST :
					ArrayList<ImageFileModel> list = (ArrayList<ImageFileModel>)((DaumCloudApplication)getApplicationContext()).popPassArgument("r_list");
					// A returned r_meta means the detail screen deleted a file, so the list is
					// reloaded; otherwise the returned list replaces the loaded files and the grid
					// redraws only if replaceImageFiles reports a change.
					MetaModel deleteItem = (MetaModel)data.getParcelableExtra("r_meta");
					if(deleteItem != null) {
						BRMessage.sendMessage(this, R.string.br_delete_file_complete);
						refresh();
					} else {
						if(mListData.replaceImageFiles(list)) {
							mListAdapter.notifyDataSetChanged();
						}
					}
					
					break;
				case UPLOAD_REQUEST :
					// A missing count reads as 0, so a reload happens only when at least one file
					// was uploaded.
					int uploadCnt = data.getIntExtra("upload_count", 0);
					if(uploadCnt > 0) {
						refresh();
					}
					break;
			}
		}
	}
	
	/**
	 * Grid adapter over the album's mixed list of folders then files; it pads the folder rows,
	 * chooses a layout per item type and draws checkboxes from the activity's current mSelectView.
	 */
	class ImageAlbumListAdapter extends ImageLoadBaseAdapter {
		private Context context;
		private ImageAlbum album;
		private ArrayList<MetaModel> list;
		private ListMode mode;
		
		public ImageAlbumListAdapter(Context context, ImageAlbum album) {
			this.album = album;
			this.context = context;
			// The adapter works on the list returned by the album and inserts dummy folders into
			// it, so the dummies appear in album.getList() as well.
			this.list = album.getList();
			this.loader = new ThumbnailLoader();
			insertDummy();
		}
		
		public void setData(ImageAlbum album) {
			this.album = album;
			this.list = album.getList();
			insertDummy();
		}
		
		// pads the last row of folders with invisible dummies so the files start on a new row
		private void insertDummy() {
			int folderCount = 0, last = 0;
			int size = list.size();
			for(int i = 0; i < size; i++) {
				if(list.get(i) instanceof ImageFolderModel) {
					folderCount++;
					last = i;
				}
			}
			
			int divNum = 4;
			// The grid has four columns, so folderCount % 4 gives the number of folders in the
			// last row. With 6 folders mod is 2 and two dummies go right after the last folder;
			// with 8 folders nothing is added.
			int mod = folderCount % divNum;
			if(mod > 0) {
				// One dummy instance is inserted at the same index as many times as needed,
				// pushing the files after it.
				ImageFolderModel emptyItem = new ImageFolderModel();
				emptyItem.setDummy(true);
				for(int i = mod; i < divNum; i++) {
					list.add(last + 1, emptyItem);
				}
			}
		}
		
		@Override
		public int getCount() {
			return list.size();
		}
		
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public boolean isEnabled(int position) {
			// Positions at or past the item count, such as the footer, are never enabled; in
			// selection modes folders are disabled so only files can be checked.
			if(position < getCount()) {
				MetaModel model = (MetaModel)getItem(position);
				switch(mode) {
					case NORMAL :
						return true;
					default :
						if(model instanceof ImageFolderModel) {
							return false;
						}
						return true;
				}
			}
			return false;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MetaModel model = (MetaModel)getItem(position);
			if(model instanceof ImageFileModel) {
				return getImageFileView(position, convertView);
			} else {
				return getImageFolderView(position, convertView);
			}
		}
		
		private View getImageFileView(int position, View convertView) {
			MetaModel model = (MetaModel)getItem(position);
			FileViewHolder holder = null;
			// Files and folders use different layouts, so a recycled view is reused only when its
			// tag holds the matching holder type; otherwise a new one is inflated.
			if (convertView == null || !(convertView.getTag() instanceof FileViewHolder)) {
				convertView = LayoutInflater.from(context).inflate(R.layout.photo_album_file_list_item, null);
			
				holder = new FileViewHolder();
				holder.checkbox = (CheckBox)convertView.findViewById(R.id.photo_album_file_list_check_id);
				holder.star = (ImageView)convertView.findViewById(R.id.photo_album_file_list_star_icon);
				holder.share = (ImageView)convertView.findViewById(R.id.photo_album_file_list_share_icon);
				holder.icon = (ImageView)convertView.findViewById(R.id.photo_album_file_list_icon);
				
				// Cell side is a quarter of the display width after 18 dp of margins, in whole
				// pixels. For a 480 px display at density 1.5, 18 dp is 27 px and (480 - 27) / 4
				// gives 113.
				int width = (((DaumCloudApplication)context.getApplicationContext()).getDisplayWidth() - Utils.convertDipToPx(18)) / 4;
				
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				convertView.findViewById(R.id.photo_album_file_list_icon_bg).setLayoutParams(params);
				
				convertView.setTag(holder);
			} else {
				holder = (FileViewHolder)convertView.getTag();
			}
			// A file shows the share badge whenever its share value is non-empty, unlike folders,
			// which need "T" or "F".
			if(!StringUtils.isNullStr(model.getShareyn())) {
				holder.share.setVisibility(View.VISIBLE);
			} else {
				holder.share.setVisibility(View.GONE);
			}
			if(model.isStarred()) {
				holder.star.setVisibility(View.VISIBLE);
			} else {
				holder.star.setVisibility(View.GONE);
			}
			// The placeholder is set first so a recycled cell never shows the previous item's
			// thumbnail while the new one loads.
			holder.icon.setImageResource(R.drawable.img_nophoto2);
			// Only names that look like image files get a thumbnail; while scrolling only the
			// cache is used.
			if(isIdle) {
				if(FileUtils.isImageFile(model.getFullname())) {
					loader.loadThumbnailImage(model, holder.icon);
				}
			} else {
				if(FileUtils.isImageFile(model.getFullname())) {
					loader.loadCachedThumbnailImage(model, holder.icon);
				}
			}
			
			// Selection modes hide the star and show a checkbox that mirrors the current action
			// view's selection, overriding the star set above.
			if(mode == ListMode.NORMAL) {
				if(model.isStarred()) {
					holder.star.setVisibility(View.VISIBLE);
				} else {
					holder.star.setVisibility(View.GONE);
				}
				holder.checkbox.setVisibility(View.GONE);
			} else {
				holder.star.setVisibility(View.GONE);
				holder.checkbox.setVisibility(View.VISIBLE);
				if(mSelectView.isSelected(model)) {
					holder.checkbox.setChecked(true);
				} else {
					holder.checkbox.setChecked(false);
				}
			}
			
			convertView.setBackgroundResource(R.drawable.photo_list_item_selected);
			convertView.setVisibility(View.VISIBLE);
			return convertView;
		}
		
		private View getImageFolderView(int position, View convertView) {
			// Dummy padding items pass through here too; they are drawn like folders and then
			// hidden.
			final ImageFolderModel model = (ImageFolderModel)getItem(position);
			FolderViewHolder holder = null;
			if (convertView == null || !(convertView.getTag() instanceof FolderViewHolder)) {
				convertView = LayoutInflater.from(context).inflate(R.layout.photo_album_folder_list_item, null);
			
				holder = new FolderViewHolder();
				holder.star = (ImageView)convertView.findViewById(R.id.photo_album_folder_list_star_icon);
				holder.share = (ImageView)convertView.findViewById(R.id.photo_album_folder_list_share_icon);
				holder.icon = (ImageView)convertView.findViewById(R.id.photo_album_folder_list_icon);
				holder.name = (TextView)convertView.findViewById(R.id.photo_album_folder_name);
				
				// Folder cells subtract 34 dp instead of 18, so they are a little narrower; at 480
				// px and density 1.5 that is (480 - 51) / 4 = 107.
				int width = (((DaumCloudApplication)context.getApplicationContext()).getDisplayWidth() - Utils.convertDipToPx(34)) / 4;
				
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				convertView.findViewById(R.id.photo_album_folder_list_icon_bg).setLayoutParams(params);
				
				convertView.setTag(holder);
			} else {
				holder = (FolderViewHolder)convertView.getTag();
			}
			holder.name.setText(model.getName());
			if("T".equals(model.getShareyn()) || "F".equals(model.getShareyn())) {
				holder.share.setVisibility(View.VISIBLE);
			} else {
				holder.share.setVisibility(View.GONE);
			}
			if(model.isStarred()) {
				holder.star.setVisibility(View.VISIBLE);
			} else {
				holder.star.setVisibility(View.GONE);
			}
			if(isIdle) {
				loader.loadThumbnailImage(model, holder.icon);
			} else {
				loader.loadCachedThumbnailImage(model, holder.icon);
			}
			if(model.isDummy()) {
				// INVISIBLE rather than GONE keeps the dummy's space in the grid so the row stays
				// padded.
				convertView.setVisibility(View.INVISIBLE);
			} else {
				convertView.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
		
		
		@Override
		public void loadImage(int position, View view) {
			MetaModel model = (MetaModel)getItem(position);
			if(model instanceof ImageFileModel) {
				FileViewHolder holder = (FileViewHolder)view.getTag();
				if(holder != null && FileUtils.isImageFile(model.getFullname())) {
					Debug2.d("[From Scroll]position " + position + " : " + model.getParentId() + "  : " + model.getId() + " : " + holder.icon.toString());
					loader.loadThumbnailImage(model, holder.icon);
				}
			} else {
				FolderViewHolder holder = (FolderViewHolder)view.getTag();
				if(holder != null) {
					Debug2.d("[From Scroll]position " + position + " : " + model.getParentId() + "  : " + model.getId() + " : " + holder.icon.toString());
					loader.loadThumbnailImage(model, holder.icon);
				}
			}
		}
		
		@Override
		public void setImageDownloadProgress(int progress) {
			
		}
		
		public void setMode(ListMode mode) {
			this.mode = mode;
		}
		
		class FileViewHolder {
			CheckBox checkbox;
			ImageView icon, share, star;
		}
		
		class FolderViewHolder {
			TextView name;
			ImageView icon, share, star;
		}
	}
	
	class ImageAlbumFileListAdapter extends ImageLoadBaseAdapter {
		/**
		 * A files-only grid adapter: each bind sizes the icon to a quarter of the display width,
		 * tags it with the file name and loads its thumbnail the same way as the main adapter.
		 */
		private ArrayList<ImageFileModel> list;
		private Context context;
		

		public ImageAlbumFileListAdapter(Context context, ArrayList<ImageFileModel> list) {
			this.list = list;
			this.context = context;
			this.loader = new ThumbnailLoader();
		}
		
		@Override
		public int getCount() {
			return list.size();
		}
		
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageFileModel model = (ImageFileModel)getItem(position);
			ViewHolder holder = null;
			if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
				convertView = LayoutInflater.from(context).inflate(R.layout.photo_album_file_list_item, null);
			
				holder = new ViewHolder();
				holder.checkbox = (CheckBox)convertView.findViewById(R.id.photo_album_file_list_check_id);
				holder.star = (ImageView)convertView.findViewById(R.id.photo_album_file_list_star_icon);
				holder.share = (ImageView)convertView.findViewById(R.id.photo_album_file_list_share_icon);
				holder.icon = (ImageView)convertView.findViewById(R.id.photo_album_file_list_icon);
				
				// At inflate time the quarter-width square is applied to the checkbox; the icon
				// gets its size on every bind below.
				int width = ((DaumCloudApplication)getApplicationContext()).getDisplayWidth() / 4;
				
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
				convertView.findViewById(R.id.photo_album_file_list_check_id).setLayoutParams(params);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			int width2 = ((DaumCloudApplication)getApplicationContext()).getDisplayWidth() / 4;
			
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(width2, width2);
			holder.icon.setLayoutParams(params2);
			
			if(!StringUtils.isNullStr(model.getShareyn())) {
				holder.share.setVisibility(View.VISIBLE);
			} else {
				holder.share.setVisibility(View.GONE);
			}
			// The icon is tagged with the file name before the placeholder and thumbnail are set.
			holder.icon.setTag(model.getFullname());
			holder.icon.setImageResource(R.drawable.img_cl_noimg);
			if(isIdle) {
				if(FileUtils.isImageFile(model.getFullname())) {
					loader.loadThumbnailImage(model, holder.icon);
				}
			} else {
				if(FileUtils.isImageFile(model.getFullname())) {
					loader.loadCachedThumbnailImage(model, holder.icon);
				}
			}
			return convertView;
		}
		
		
		@Override
		public void loadImage(int position, View view) {
			
		}
		
		@Override
		public void setImageDownloadProgress(int progress) {
			
		}
		
		class ViewHolder {
			CheckBox checkbox;
			ImageView icon, share, star;
		}
	}
	
	class ImageAlbumFolderListAdapter extends ImageLoadBaseAdapter {
		/**
		 * A folders-only grid adapter that sizes each icon and shows the share badge; it requests
		 * no thumbnails.
		 */
		private ArrayList<ImageFolderModel> list;
		private Context context;
		

		public ImageAlbumFolderListAdapter(Context context, ArrayList<ImageFolderModel> list) {
			this.list = list;
			this.context = context;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}
		
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageFolderModel model = (ImageFolderModel)getItem(position);
			ViewHolder holder = null;
			if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
				convertView = LayoutInflater.from(context).inflate(R.layout.photo_album_folder_list_item, null);
			
				holder = new ViewHolder();
				holder.star = (ImageView)convertView.findViewById(R.id.photo_album_folder_list_star_icon);
				holder.share = (ImageView)convertView.findViewById(R.id.photo_album_folder_list_share_icon);
				holder.icon = (ImageView)convertView.findViewById(R.id.photo_album_folder_list_icon);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			int width = ((DaumCloudApplication)getApplicationContext()).getDisplayWidth() / 4;
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
			holder.icon.setLayoutParams(params);
			
			if(!StringUtils.isNullStr(model.getShareyn())) {
				holder.share.setVisibility(View.VISIBLE);
			} else {
				holder.share.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		
		@Override
		public void loadImage(int position, View view) {
			
		}
		
		@Override
		public void setImageDownloadProgress(int progress) {
			
		}
		
		class ViewHolder {
			CheckBox checkbox;
			ImageView icon, share, star;
		}
	}
	
	/**
	 * Single-method callback that answers whether a given file model is selected.
	 */
	public interface SelectedListener {
		boolean isSelected(FileModel model);
	}
}
