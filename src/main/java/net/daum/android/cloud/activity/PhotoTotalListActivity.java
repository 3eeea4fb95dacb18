/*
 * Shows the user's cloud photos as a paged thumbnail grid inside a parent group activity, and lets
 * the user switch into selection modes to download, delete or export chosen photos. Each page is
 * fetched by an ImageListCommand into the shared ImageFileList mListData, whose file list the
 * inner adapter draws. A footer button asks for the next page and shows loaded versus total
 * counts. mListMode decides which select bar becomes mSelectView, whether the main tabs are hidden
 * and whether cells draw checkboxes; the bar's callbacks route its action to export,
 * prepareDownload or delete, and each of these returns the grid to NORMAL mode. Most dialogs and
 * the detail screen are opened through getParent(), so this activity must run as a child of a
 * group activity.
 */
package net.daum.android.cloud.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import net.daum.android.cloud.command.BaseCommand.CommandCallback;
import net.daum.android.cloud.command.DeleteCommand;
import net.daum.android.cloud.command.ImageListCommand;
import net.daum.android.cloud.dao.exception.NetworkErrorException;
import net.daum.android.cloud.model.FileModel;
import net.daum.android.cloud.model.ImageFileList;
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
import net.daum.android.cloud.widget.TitlebarView.TilebarItem;

public class PhotoTotalListActivity extends BaseSubgroupActivity {
	/**
	 * Menu item ids; onPrepareOptionsMenu enables and disables items by their position in the
	 * menu, so the add order in onCreateOptionsMenu matters as much as these ids.
	 */
	private static final int MENUID_REFRESH = Menu.FIRST;
	private static final int MENUID_EXPORT = Menu.FIRST + 1;
	private static final int MENUID_DOWNLOAD = Menu.FIRST + 2;
	private static final int MENUID_DELETE = Menu.FIRST + 3;
	/**
	 * Used both as the cancel item's id and as its order value, so it sorts after the four normal
	 * items.
	 */
	private static final int MENUID_CANCEL = Menu.FIRST + 100;

	/**
	 * Normal items show only in NORMAL mode and the edit group only in the selection modes;
	 * onPrepareOptionsMenu switches them.
	 */
	private static final int MENU_GROUP_NORMAL = Menu.FIRST;
	private static final int MENU_GROUP_EDIT = Menu.FIRST + 1;

	/**
	 * Only DETAIL_IMAGE_VIEW_REQUEST results are acted on in onActivityResult; an UPLOAD_REQUEST
	 * result only goes through the focus clearing.
	 */
	private static final int DETAIL_IMAGE_VIEW_REQUEST = 1;
	private static final int UPLOAD_REQUEST = 2;

	private TitlebarView mTitlebar;
	private GridListViewEx mListView;
	private CloudImageListAdapter mListAdapter;
	private ImageFileList mListData;
	/**
	 * Points at whichever of the four bars below the current mode uses; it stays null until the
	 * first switch out of NORMAL.
	 */
	private MultySelectView<MetaModel> mSelectView;

	private MultySelectView<MetaModel> mStarSelectView;
	private MultySelectView<MetaModel> mExportSelectView;
	private MultySelectView<MetaModel> mDownloadSelectView;
	private MultySelectView<MetaModel> mDeleteSelectView;

	/**
	 * Footer under the grid holding the load-more button and the count text that setMoreView keeps
	 * current.
	 */
	View mListMoreView;

	/**
	 * Starts as NORMAL; setListMode is the only place it changes, and it does so only after the
	 * matching bar is shown or hidden.
	 */
	private ListMode mListMode = ListMode.NORMAL;

	/**
	 * Set when a list load fails with a network error, and by onResume when the root id changed;
	 * consumed by onResume once a connection exists.
	 */
	private boolean mNeedReload = false;

	/**
	 * Fetched from the application object in bindService; isDownloadAvailable and download read it
	 * without a null check.
	 */
	private DownloadService mService;

	/**
	 * Root id recorded on each successful first-page load; onResume compares it with the stored
	 * preference to notice that the root changed while away.
	 */
	protected String mRootId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order below matters: mListData must exist before initListView hands its file list to
		// the adapter, and the select bars must be found by initLayout before initSelectView wires
		// them.
		super.onCreate(savedInstanceState);
		mListData = new ImageFileList();
		initLayout();
		initTitlebar();
		initListView();
		initSelectView();
		bindService();
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		Debug2.d("onResume");
        // Re-reads the download service from the application on every resume, so mService follows
        // whatever the application currently holds.
        bindService();
		((DaumCloudApplication) getApplicationContext())
				.updateAccountInfo(this);
		// mRootId stays null until the first successful load, so a root change can only force a
		// reload after at least one page has arrived.
		if (mRootId != null
				&& !mRootId.equals(CloudPreference.getInstance().getRootID())) {
			mNeedReload = true;
		}
		if (mNeedReload && NetworkStatus.isConnected()) {
			// The flag is cleared before refresh; if that load fails with a network error,
			// onFailed sets it again and the next resume retries.
			mNeedReload = false;
			refresh();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Debug2.d("onWindowFocusChanged : " + hasFocus);
		// The application's image-list flag is cleared by each successful list load, so this
		// refresh fires once per stale period rather than on every focus gain.
		if (hasFocus
				&& ((DaumCloudApplication) getApplicationContext())
						.needImageListRefresh()) {
			refresh();
		}
	}

	private void initLayout() {
		setContentView(R.layout.photo_total_list);
		mTitlebar = (TitlebarView) findViewById(R.id.photo_total_list_titlebar);
		mListView = (GridListViewEx) findViewById(R.id.photo_total_list);

		// Unchecked casts; the layout must declare these four ids as MultySelectView instances or
		// the casts fail at runtime.
		mStarSelectView = (MultySelectView<MetaModel>) findViewById(R.id.photo_total_list_star_view);
		mExportSelectView = (MultySelectView<MetaModel>) findViewById(R.id.photo_total_list_export_view);
		mDownloadSelectView = (MultySelectView<MetaModel>) findViewById(R.id.photo_total_list_download_view);
		mDeleteSelectView = (MultySelectView<MetaModel>) findViewById(R.id.photo_total_list_delete_view);
	}

	private void initTitlebar() {
		 TilebarItem titlebar = mTitlebar.getTitlebarItem();
	        // The titlebar's left action opens the search popup; the right action starts the
	        // upload checks, but only while no selection mode is active.
	        titlebar.setLeftAction(new OnClickListener() {
	            public void onClick(View arg0) {
	                search();
	            }
	        });
	        titlebar.setRightAction(new OnClickListener() {
	            public void onClick(View arg0) {
	                if (mListMode == ListMode.NORMAL) {
	                    prepareUpload();
	                }
	            }
	        });

	        // Builds a two-button switcher as the title; the first button is drawn in its on state
	        // with no listener, marking this all-photos screen as current.
	        LinearLayout view = new LinearLayout(this);

	        Button btn = new Button(this);
	        btn.setBackgroundResource(R.drawable.btn_seeall_on);
	        btn.setText(R.string.title_bar_all_photo_btn);
	        btn.setTextColor(Color.WHITE);
	        view.addView(btn);

	        btn = new Button(this);
	        btn.setBackgroundResource(R.drawable.btn_seefolder);
	        btn.setPressed(false);
	        btn.setOnClickListener(new OnClickListener() {
	            public void onClick(View v) {
	            	// Asks the parent group to restart its last child first, and starts a fresh
	            	// album screen only when restartLastActivity returns false.
	            	Intent intent = new Intent(PhotoTotalListActivity.this, PhotoAlbumListActivity.class);
	            	BaseGroupActivity group = ((BaseGroupActivity)getParent());
	            	if (!group.restartLastActivity()) {
	            		group.startChildActivity(PhotoAlbumListActivity.class.getSimpleName(),intent);
	            	}
	            }
	        });
	        btn.setText(R.string.title_bar_photo_album_btn);
	        btn.setTextColor(Color.WHITE);
	        view.addView(btn);

	        titlebar.setTitleView(view);
	}

	private void initListView() {
		// Inflated with the parent activity's context, the same one this activity uses for its
		// dialogs.
		mListMoreView = View.inflate(getParent(),
				R.layout.photo_list_more_view, null);
		mListMoreView.findViewById(R.id.photo_list_more_button)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						// Disables the button for 200 ms so a quick double tap cannot queue two
						// page requests that would each bump the page number.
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
		mListMoreView.setClickable(true);

		mListView.addFooterView(mListMoreView);
		// The adapter starts on the same list object mListData holds; later loads call setData so
		// the adapter follows mListData after files are replaced or appended.
		mListAdapter = new CloudImageListAdapter(this, mListData.getFiles());
		mListAdapter.setMode(ListMode.NORMAL);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cell is disabled around open so repeated taps during the same call are
				// ignored.
				view.setEnabled(false);
				open((FileModel) mListAdapter.getItem(position));
				view.setEnabled(true);
			}
		});
		mListView.setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// When scrolling stops, full thumbnails are requested for each visible cell; with
				// first 8 and count 12 that is positions 8 through 19. Setting idle also lets
				// getView load full thumbnails for cells drawn later.
				case OnScrollListener.SCROLL_STATE_IDLE:
					int first = mListView.getGridFirstVisiblePosition();
					int count = mListView.getGridChildCount();

					for (int i = 0; i < count; i++) {
						mListAdapter.loadImage(first + i,
								mListView.getGridChildAt(i));
					}
					mListAdapter.setIdle(true);
					break;
				default:
					// While scrolling or flinging, getView only shows cached thumbnails so fast
					// scrolls do not start a load for every cell that passes.
					mListAdapter.setIdle(false);
					break;
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		setListMode(ListMode.NORMAL);
		mListView.setScrollbarFadingEnabled(true);

		// Attaches the empty view without text; getList and its failures set the message later.
		setEmptyViewWithoutMessage();
	}

	private void initSelectView() {
		// One listener serves all four bars; onAction tells them apart by view id, and the star
		// bar's id has no case, so its action does nothing here.
		MultySelectView.OnSelectListener lis = new MultySelectView.OnSelectListener() {
			@Override
			public void onLeftAction(MultySelectView<?> v) {
				setListMode(ListMode.NORMAL);
			}

			@Override
			@SuppressWarnings("unchecked")
			public void onAction(MultySelectView<?> v) {
				switch (v.getId()) {
				case R.id.photo_total_list_export_view:
					// The same empty-selection guard is repeated for each action, so export,
					// prepareDownload and delete can assume at least one checked item.
					if (mSelectView.getCheckedItem().size() == 0) {
						new SimpleDialogBuilder(
								getParent(),
								R.string.dialog_msg_select_export_file).show();
						return;
					}
					export();
					break;
				case R.id.photo_total_list_download_view:
					if (mSelectView.getCheckedItem().size() == 0) {
						new SimpleDialogBuilder(
								getParent(),
								R.string.dialog_msg_select_download_file).show();
						return;
					}
					prepareDownload();
					break;
				case R.id.photo_total_list_delete_view:
					if (mSelectView.getCheckedItem().size() == 0) {
						new SimpleDialogBuilder(getParent(),
								R.string.dialog_msg_select_delete_file).show();
						return;
					}
					delete();
					break;
				default:
					break;
				}
			}

			@Override
			public boolean onItemClick(MultySelectView v, Object meta,
					boolean isCheck) {
				// The limit is chosen by mode: EXPORT_MAIL allows 50, the four single-item export
				// modes allow 1, and any other mode has no practical cap.
				int exportLimit = Integer.MAX_VALUE;
				switch (mListMode) {
				case EXPORT_MAIL:
					exportLimit = 50;
					break;
				case EXPORT_SNS_TWITTER:
				case EXPORT_SNS_YOZM:
				case EXPORT_SNS_FACEBOOK:
				case EXPORT_MYPEOPLE:
					exportLimit = 1;
					break;
				default:
					break;
				}
				// Only checking a new item is limited; unchecking is never blocked. In EXPORT_MAIL
				// with 50 items already checked, tapping a 51st shows the dialog with "50" and
				// returns true; every other path returns false.
				if (!mSelectView.isSelected((MetaModel) meta)) {
					if (mSelectView.getCheckedItem().size() >= exportLimit) {
						new SimpleDialogBuilder(
								getParent(),
								StringUtils
										.getTemplateMessage(
												PhotoTotalListActivity.this,
												R.string.dialog_msg_exceed_export_limit_count,
												exportLimit + "").toString())
								.show();
						return true;
					}
				}
				return false;
			}
		};
		mStarSelectView.setOnSelectListener(lis);
		mExportSelectView.setOnSelectListener(lis);
		mDownloadSelectView.setOnSelectListener(lis);
		mDeleteSelectView.setOnSelectListener(lis);
	}

	private void bindService() {
		// Takes the service from the application object rather than binding, so the reference is
		// whatever the application holds at call time.
		mService = ((DaumCloudApplication) getApplicationContext())
				.getDownloadService();
	}

	protected void setEmptyViewWithoutMessage() {
		setEmptyView(-1);
	}

	protected void setEmptyView(int resid) {
		// Attaches the empty text view on first use only; later calls reuse it. A negative resid
		// leaves the text as it is, and any other value assumes the view is a TextView.
		View view = mListView.getEmptyView();
		if (view == null) {
			view = findViewById(R.id.empty_view_text);
			mListView.setEmptyView(view);
		}
		if (resid >= 0) {
			TextView tv = (TextView) view;
			tv.setText(resid);
			tv.setTextColor(Color.WHITE);
		}
	}


	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Cancels all pending thumbnail loads when the screen is no longer visible; they start
		// again on the next idle scroll or getView.
		if (mListAdapter != null) {
			mListAdapter.cancel();
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Debug2.d("onKeyDown ");

		boolean handled = false;
		switch (keyCode) {
		// Back is always consumed here; goBack either leaves a selection mode or asks before
		// closing the whole app.
		case KeyEvent.KEYCODE_BACK:
			goBack();
			handled = true;
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private void init() {
		getList();
	}

	private void getList() {
		// Always restarts from page 1 and replaces the files, so refresh, delete and resume
		// reloads all drop pages loaded earlier.
		mListData.setToPage(1);
		ImageListCommand imageListCommand = new ImageListCommand(getParent());
		imageListCommand
				.setCallback(new BaseCommand.CommandCallback<ImageFileList>() {
					@Override
					public void onSuccess(ImageFileList result) {
						// Records the root id that this result belongs to, which onResume later
						// compares with the stored preference.
						mRootId = CloudPreference.getInstance().getRootID();
						mListData.setTotalSize(result.getTotalSize());
						mListData.setFiles(result.getFiles());
						setMoreView();

						mListAdapter.setData(mListData.getFiles());
						mListAdapter.notifyDataSetChanged();
						((DaumCloudApplication) getApplicationContext())
								.setNeedImageListRefresh(false);
						if (result.getTotalSize() == 0) {
							// empty!
							setEmptyView(R.string.empty_image);
						}
					}

					@Override
					public boolean onFailed(Exception e) {
						// Only network errors set an empty message and schedule a retry; other
						// failures leave the view as it is. Every failure returns false.
						if (e instanceof NetworkErrorException) {
							if (NetworkStatus.notConnected()) {
								setEmptyView(R.string.empty_network_none);
							} else {
								setEmptyView(R.string.empty_network_error);
							}
							mNeedReload = true;
						}
						return false;
					}
				});
		imageListCommand.execute(mListData);
	}

	public void setListMode(ListMode mode) {
		// Does nothing when the mode is unchanged, so repeated calls with the same mode do not
		// redraw or touch the tab bar.
		if (mListMode != mode) {
			switch (mode) {
			case DELETE:
				DaumCloudMainTabActivity.hideTab();
				// Each selection mode hides the main tabs and shows its own bar; all the export
				// modes share the export bar.
				mSelectView = mDeleteSelectView;
				mSelectView.show();
				break;
			case DOWNLOAD:
				
				DaumCloudMainTabActivity.hideTab();
				mSelectView = mDownloadSelectView;
				mSelectView.show();
				break;
			case EXPORT_MAIL:
				DaumCloudMainTabActivity.hideTab();
				mSelectView = mExportSelectView;
				mSelectView.show();
				break;
			case EXPORT_SNS_TWITTER:
			case EXPORT_SNS_YOZM:
			case EXPORT_SNS_FACEBOOK:
			case EXPORT_MYPEOPLE:
				DaumCloudMainTabActivity.hideTab();
				mSelectView = mExportSelectView;
				mSelectView.show();
				break;
			default:
				// Any other mode, in practice NORMAL, brings the tabs back and hides the bar used
				// by the previous mode.
				DaumCloudMainTabActivity.showTab();
				mSelectView.hide();
				break;
			}
			// Clears the grid's choices and redraws every cell so checkboxes appear or vanish with
			// the new mode.
			mListView.clearChoices();
			mListMode = mode;
			mListAdapter.setMode(mode);
			mListAdapter.notifyDataSetChanged();
			BRMessage.hideBottomBalloonMessage(this);
		}
	}

	private void getMoreList() {
		// The page number is raised before the request so the command asks for the next page; with
		// toPage 2 it asks for page 3, and onFailed rolls it back to 2.
		mListData.setToPage(mListData.getToPage() + 1);
		ImageListCommand imageListCommand = new ImageListCommand(getParent());
		imageListCommand
				.setCallback(new BaseCommand.CommandCallback<ImageFileList>() {
					@Override
					public void onSuccess(ImageFileList result) {
						// A zero total on a later page only sets the empty message and returns,
						// leaving the page number raised and the loaded files untouched.
						if (result.getTotalSize() == 0) {
							// empty!
							setEmptyView(R.string.empty_image);
							return;
						}
						mListData.setTotalSize(result.getTotalSize());
						// Appends rather than replaces, so the grid grows page by page until
						// setMoreView hides the button.
						mListData.addAllFiles(result.getFiles());
						
						mListAdapter.notifyDataSetChanged();
						mListAdapter.setData(mListData.getFiles());
						setMoreView();
						((DaumCloudApplication) getApplicationContext())
								.setNeedImageListRefresh(false);
					}

					@Override
					public boolean onFailed(Exception e) {
						mListData.setToPage(mListData.getToPage() - 1);
						return false;
					}
				});
		imageListCommand.execute(mListData);
	}

	protected void setMoreView() {
		TextView text = (TextView) mListMoreView
				.findViewById(R.id.photo_list_more_text);
		Button btn = (Button) mListMoreView
				.findViewById(R.id.photo_list_more_button);
		// Compares the adapter's count with the server total: 40 of 100 keeps the button and shows
		// both numbers; 100 of 100 hides it and shows only the total.
		if (mListAdapter.getCount() >= mListData.getTotalSize()) {
			btn.setVisibility(View.GONE);
			text.setText(StringUtils.getTemplateMessage(this, R.string.photo_list_total_cnt_template, mListData.getTotalSize() + ""));
		} else {
			btn.setVisibility(View.VISIBLE);
			text.setText(StringUtils.getTemplateMessage(this, R.string.photo_list_cnt_template, mListData.getFiles().size()+"",mListData.getTotalSize() + ""));
		}
	}

	protected void refresh() {
		getList();
	}

	protected void goBack() {
		// With a select bar showing, back only leaves the selection mode; otherwise it asks before
		// closing the application and finishing the parent group.
		if (mSelectView != null && mSelectView.isShown()) {
			setListMode(ListMode.NORMAL);
		} else {
			new AlertDialog.Builder(getParent())
					.setMessage(R.string.dialog_msg_daum_cloud_exit_confirm)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									((DaumCloudApplication) getApplicationContext())
											.onClose();
									getParent().finish();
								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).show();
		}
	}

	private void search() {
		this.startActivity(new Intent(this, SearchPopupActivity.class));
	}

	private void prepareUpload() {
		// Three checks run in order: no network refuses, a network that is only 3G refuses unless
		// the 3G preference allows it, and otherwise a first-use prompt may appear.
		if (NetworkStatus.notConnected()) {
			new SimpleDialogBuilder(getParent(), R.string.dialog_msg_network_none).show();
			return;
		}
		boolean network3G = CloudPreference.getInstance().use3GNetwork();
		if (!network3G && !NetworkStatus.canUseNetworkExcept3G()) {
			new SimpleDialogBuilder(getParent(),
					R.string.dialog_title_3g_network_restrict,
					R.string.dialog_msg_3g_network_restrict).show();
			return;
		}
		boolean showDialog = CloudPreference.getInstance().isFirst3GNetworkUse();
		// The prompt shows while the first-use flag is set and checkStatus() returns 1. Only the
		// positive button clears the flag and uploads; dismissing it keeps the flag, so the prompt
		// returns next time.
		if (showDialog && NetworkStatus.checkStatus() == 1) {
			SimpleDialogBuilder dialogBuilder = new SimpleDialogBuilder(
					getParent(), R.string.dialog_title_3g_network_connect,
					R.string.dialog_msg_3gnetwork_use);
			dialogBuilder
					.setPositiveButtonListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							CloudPreference.getInstance().setFirst3GNetworkUse(
									false);
							upload();
						}
					});
			dialogBuilder.show();
			return;
		}
		upload();
	}

	private void upload() {
		Intent uploadActivity = new Intent(this, NewUploadActivity.class);
		// Started from this activity, not the parent, with both extras set to 1; the upload result
		// is not acted on beyond clearing focus.
		uploadActivity.putExtra("mode", 1);
		uploadActivity.putExtra("come_from", 1);
		startActivityForResult(uploadActivity, UPLOAD_REQUEST);
	}

	private void open(FileModel file) {
		Intent detail = new Intent(this, ImageDetailViewActivity.class);
		// The tapped file goes in the intent, while the whole list is handed over through the
		// application's pass-argument store under "list"; the detail screen's reply comes back as
		// "r_list" and "r_meta".
		detail.putExtra("meta", file);
		((DaumCloudApplication) getApplicationContext()).putPassArgument("list",
				mListData.getFiles());
		// Started from the parent with DETAIL_IMAGE_VIEW_REQUEST; handleActivityResult is the
		// entry that routes such a result into onActivityResult here.
		getParent().startActivityForResult(detail, DETAIL_IMAGE_VIEW_REQUEST);
	}

	private boolean isDownloadAvailable() {
		// Only a missing external storage or the 3G restriction blocks the download mode; every
		// other service state lets it proceed.
		switch (mService.getDownloadServiceState()) {
		case UNAVAILABLE_NO_EXTERNAL_STORAGE:
			new SimpleDialogBuilder(getParent(),
					R.string.dialog_title_unavailable_sdcard).show();
			return false;
		case UNAVAILABLE_3GNETWORK_RESTRICT:
			new SimpleDialogBuilder(getParent(),
					R.string.dialog_title_3g_network_restrict,
					R.string.dialog_msg_3g_network_restrict).show();
			return false;
		default:
			break;
		}
		return true;
	}

	private void prepareDownload() {
		// Unlike prepareUpload, only checkStatus() returning 3 refuses here; the 3G restriction
		// was already checked by isDownloadAvailable before the download mode was entered.
		if (NetworkStatus.checkStatus() == 3) {
			new SimpleDialogBuilder(getParent(), R.string.dialog_msg_network_none).show();
			return;
		}
		boolean showDialog = CloudPreference.getInstance().isFirst3GNetworkUse();
		// Same first-use prompt as for upload: only the positive button clears the flag and starts
		// the download.
		if (showDialog && NetworkStatus.checkStatus() == 1) {
			SimpleDialogBuilder dialogBuilder = new SimpleDialogBuilder(
					getParent(), R.string.dialog_title_3g_network_connect, R.string.dialog_msg_3gnetwork_use);
			dialogBuilder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							CloudPreference.getInstance().setFirst3GNetworkUse(false);
							download();
						}
					});
			dialogBuilder.show();
			return;
		}
		download();
	}

	protected void download() {
		// Queues the checked items before leaving the mode, while mSelectView still holds the
		// download bar's selection.
		mService.addDownloadList(mSelectView.getCheckedItem());
		setListMode(ListMode.NORMAL);
		new SimpleDialogBuilder(getParent(), R.string.dialog_title_download)
				.show();
	}

	protected void delete() {
		// Copies the checked items into an array for the command; onAction has already made sure
		// there is at least one.
		MetaModel metas[] = (MetaModel[]) (mSelectView.getCheckedItem()
				.toArray(new MetaModel[mSelectView.getCheckedItem().size()]));
		DeleteCommand dc = new DeleteCommand(getParent());
		dc.setCallback(new CommandCallback<String>() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(String result) {
				// On success the list is reloaded from page 1, the account info is updated and a
				// completion message is broadcast. No failure handler is set, so a failed delete
				// leaves the delete mode open.
				setListMode(ListMode.NORMAL);
				refresh();
				((DaumCloudApplication) getApplicationContext())
						.updateAccountInfo(PhotoTotalListActivity.this);
				BRMessage.sendMessage(PhotoTotalListActivity.this,
						R.string.br_delete_file_complete);
			}
		});
		dc.execute(metas);
	}

	protected void openExportDialog() {
		new AlertDialog.Builder(getParent())
				.setTitle(R.string.dialog_title_select_export)
				.setIcon(null)
				.setItems(R.array.photo_file_export_type,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int index) {
								// The dialog's four items map to mail, the EXPORT_MYPEOPLE mode,
								// twitter and facebook by index; EXPORT_SNS_YOZM has no entry in
								// this dialog. Choosing one only enters that selection mode, and
								// the actual export runs later from the bar.
								switch (index) {
								case 0: // mail
									setListMode(ListMode.EXPORT_MAIL);
									break;
								case 1: // mypeople
									setListMode(ListMode.EXPORT_MYPEOPLE);
									break;
								case 2: // twitter
									setListMode(ListMode.EXPORT_SNS_TWITTER);
									break;
								case 3: // facebook
									setListMode(ListMode.EXPORT_SNS_FACEBOOK);
									break;
								default:
									break;
								}
								dialog.dismiss();
							}
						}).setNegativeButton(R.string.alert_dialog_cancel, null)
				.show();
	}

	protected void export() {
		// Copies the selection into a final list so dialog listeners can still read it after
		// setListMode has reset the screen.
		final ArrayList<MetaModel> list = new ArrayList<MetaModel>();
		list.addAll(mSelectView.getCheckedItem());
		Intent i = new Intent();
		final Intent intent = i;

		switch (mListMode) {
		case EXPORT_MAIL:
			intent.setClass(this, ExportMailActivity.class);
			intent.putExtra("meta_list", list);
			break;
		case EXPORT_SNS_TWITTER:
			intent.putExtra("service", "twitter");
			// The single-item modes take the first checked item; onItemClick caps them at one, so
			// it is the only item.
			intent.putExtra("meta", list.get(0));
			intent.setClass(this, ExportSNSActivity.class);
			break;
		case EXPORT_SNS_YOZM:
			// On the first yozm export the flag is stored as used before the notice, the export
			// starts only from the notice's button, and the list leaves export mode at once.
			if (CloudPreference.getInstance().useSNS("yozm")) {
				intent.putExtra("service", "yozm");
				intent.putExtra("meta", list.get(0));
				intent.setClass(this, ExportSNSActivity.class);
			} else {
				CloudPreference.getInstance().setUseSNS("yozm", true);
				new SimpleDialogBuilder(getParent(),
						R.string.dialog_msg_first_use_yozm,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						Intent intent = new Intent();
						intent.putExtra("service", "yozm");
						intent.putExtra("meta", list.get(0));
						intent.setClass(PhotoTotalListActivity.this, ExportSNSActivity.class);
						PhotoTotalListActivity.this.startActivity(intent);
					}
				}).show();
				setListMode(ListMode.NORMAL);
				return;
			}
			break;
		case EXPORT_SNS_FACEBOOK:
			intent.putExtra("service", "facebook");
			intent.putExtra("meta", list.get(0));
			intent.setClass(this, ExportSNSActivity.class);
			break;
		case EXPORT_MYPEOPLE:
			// Only the encoding argument is given; the instance is used just to ask whether the
			// app can be opened or exists.
			final CustomSchemeURL csurl = new CustomSchemeURL(this, null, null, null, null, "UTF-8");
			// When the app cannot be opened, the positive button opens an update page if the app
			// exists and a download page otherwise, both built by UpdateParameterBuilder and
			// opened with ACTION_VIEW.
			if (!csurl.canOpenMypeopleURL()) {
				SimpleDialogBuilder builder = new SimpleDialogBuilder(
						getParent(), R.string.dialog_msg_no_mypeople_app);
				builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						UpdateParameterBuilder b = new UpdateParameterBuilder();
						b.setAppName("mypeopleApp");
						b.setUpdateWebUrl("http://updates.example/apps/android-download");
						String url = null;
						if (csurl.existMypeopleApp()) {
							url = b.buildUpdateWebUrl(PhotoTotalListActivity.this);
						} else {
							url = b.buildDownloadWebUrl(PhotoTotalListActivity.this);
						}
						Debug2.d(url);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						PhotoTotalListActivity.this.startActivity(intent);
					}
				});
				builder.setNegativeButtonListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
				return;
			}
			// The first mypeople export clears its first-use flag and opens the export screen only
			// from the notice's button; the list leaves export mode right away.
			if (CloudPreference.getInstance().isFirstUseMypeopleExport()) {
				CloudPreference.getInstance().setFirstUseMypeopleExport(false);
				new SimpleDialogBuilder(getParent(),
						R.string.dialog_msg_first_use_mypeople,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						Intent intent = new Intent();
						intent.setClass(PhotoTotalListActivity.this, ExportMypeopleActivity.class);
						intent.putExtra("meta", list.get(0));
						PhotoTotalListActivity.this.startActivity(intent);
					}
				}).show();
				setListMode(ListMode.NORMAL);
				return;
			}
			intent.setClass(this, ExportMypeopleActivity.class);
			intent.putExtra("meta", list.get(0));
			break;
		}
		// Reached for mail, twitter, facebook, yozm after its first use, and the mypeople path
		// after its checks; the screen then leaves export mode.
		this.startActivity(intent);
		setListMode(ListMode.NORMAL);

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Debug2.d("onPrepareOptionsMenu");
		// Normal items and the cancel item are never visible together; any non-NORMAL mode counts
		// as edit.
		if (mListMode == ListMode.NORMAL) {
			menu.setGroupVisible(MENU_GROUP_NORMAL, true);
			menu.setGroupVisible(MENU_GROUP_EDIT, false);

		} else {
			menu.setGroupVisible(MENU_GROUP_NORMAL, false);

			menu.setGroupVisible(MENU_GROUP_EDIT, true);
		}
		// Items are addressed by position, so with the add order in onCreateOptionsMenu positions
		// 1 to 3 are export, download and delete. These are disabled while the grid is empty;
		// refresh at position 0 stays enabled.
		if (mListAdapter.getCount() == 0) {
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
	public boolean onCreateOptionsMenu(Menu menu) {
		// The order values follow the add order, keeping the positions that onPrepareOptionsMenu
		// relies on.
		menu.add(MENU_GROUP_NORMAL, MENUID_REFRESH,
				Menu.FIRST, R.string.menu_refresh).setIcon(
				R.drawable.ico_re);
		menu.add(MENU_GROUP_NORMAL, MENUID_EXPORT,
				Menu.FIRST + 1, R.string.menu_export).setIcon(
				R.drawable.ico_export);
		menu.add(MENU_GROUP_NORMAL, MENUID_DOWNLOAD,
				Menu.FIRST + 2, R.string.menu_download).setIcon(
				R.drawable.ico_download);
		menu.add(MENU_GROUP_NORMAL, MENUID_DELETE,
				Menu.FIRST + 3, R.string.menu_delete).setIcon(
				R.drawable.ico_del);
		menu.add(MENU_GROUP_EDIT, MENUID_CANCEL,
				MENUID_CANCEL, R.string.menu_cancel);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case MENUID_REFRESH:
			refresh();
			break;
		case MENUID_EXPORT:
			openExportDialog();
			break;
		case MENUID_DOWNLOAD:
			// The download mode is entered only after the service state check passes; otherwise a
			// dialog explains why.
			if (isDownloadAvailable()) {
				setListMode(ListMode.DOWNLOAD);
			}
			break;
		case MENUID_DELETE:
			setListMode(ListMode.DELETE);
			break;
		case MENUID_CANCEL:
			setListMode(ListMode.NORMAL);
			break;
		default:
			handled = false;
			break;
		}
		return handled;
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results of activities started through the parent arrive here and are passed to the same
		// handling as direct results.
		onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The returned list is popped from the application store, which removes it there. If
		// "r_meta" is present a file was deleted in the detail view and the list reloads;
		// otherwise the returned list replaces the current files.
		if (resultCode == RESULT_OK && requestCode == DETAIL_IMAGE_VIEW_REQUEST) {
			@SuppressWarnings("unchecked")
			ArrayList<FileModel> list = (ArrayList<FileModel>) ((DaumCloudApplication) getApplicationContext()).popPassArgument("r_list");
			MetaModel deletedFile = (MetaModel) data.getParcelableExtra("r_meta");
			if (deletedFile != null) {
				BRMessage.sendMessage(this, R.string.br_delete_file_complete);
				refresh();
			} else {
				mListData.replace(list);
			}
			mListAdapter.notifyDataSetChanged();
		}
		// Clears any focused view once a result has been handled.
		if (getWindow().getCurrentFocus() != null) {
			getWindow().getCurrentFocus().clearFocus();
		}
	}

	/**
	 * Grid adapter over the current file list. It loads full thumbnails only while the grid is
	 * idle, and shows checkboxes in any mode other than NORMAL.
	 */
	class CloudImageListAdapter extends ImageLoadBaseAdapter {
		private ArrayList<FileModel> list;
		private ListMode mode;
		private Context context;

		public CloudImageListAdapter(Context context, ArrayList<FileModel> list) {
			super();
			this.context = context;
			this.list = list;
			// loader is inherited from ImageLoadBaseAdapter; every thumbnail request and the
			// cancel in onStop go through this one instance.
			this.loader = new ThumbnailLoader();
		}

		public void setData(ArrayList<FileModel> list) {
			// Only swaps the reference; callers must call notifyDataSetChanged for the grid to
			// redraw.
			this.list = list;
		}

		public void setMode(ListMode mode) {
			this.mode = mode;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so getCount never throws before data arrives.
			return this.list == null ? 0 : this.list.size();
		}

		@Override
		public Object getItem(int position) {
			return this.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MetaModel meta = (MetaModel) getItem(position);

			ViewHolder holder;
			// New cells build a holder once; recycled cells reuse it from the view tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.photo_total_list_item, null);

				holder = new ViewHolder();
				holder.checkbox = (CheckBox) convertView
						.findViewById(R.id.photo_total_list_item_check_id);
				holder.star = (ImageView) convertView
						.findViewById(R.id.photo_total_list_item_star_icon);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.photo_total_list_item_icon);
				holder.share = (ImageView) convertView
						.findViewById(R.id.photo_total_list_item_share_icon);

				// 아이콘 크기 조절
				int size = (((DaumCloudApplication) context.getApplicationContext()).getDisplayWidth() - Utils.convertDipToPx(18))/ 4;
				RelativeLayout.LayoutParams ip = new RelativeLayout.LayoutParams(size, size);
				ip.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
				convertView.findViewById(R.id.photo_total_list_icon_bg).setLayoutParams(ip);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Each bind tags the icon with the file's full name and resets it to the placeholder,
			// so a recycled cell never keeps the previous file's thumbnail. Non-image files keep
			// the placeholder.
			holder.icon.setTag(meta.getFullname());
			holder.icon.setImageResource(R.drawable.img_nophoto2);
			// Idle grids load full thumbnails; while scrolling only cached ones are shown, and
			// onScrollStateChanged fills in the rest once scrolling stops.
			if (isIdle && FileUtils.isImageFile(meta.getFullname())) {
				loader.loadThumbnailImage(meta, holder.icon);
			} else if (FileUtils.isImageFile(meta.getFullname())) {
				loader.loadCachedThumbnailImage(meta, holder.icon);
			}

			// In NORMAL mode the star follows the file and the checkbox is hidden, while the share
			// icon is left as the layout or an earlier bind set it.
			if (mode == ListMode.NORMAL) {
				if (meta.isStarred()) {
					holder.star.setVisibility(View.VISIBLE);
				} else {
					holder.star.setVisibility(View.GONE);
				}
				holder.checkbox.setVisibility(View.GONE);
			} else {
				holder.star.setVisibility(View.GONE);
				holder.share.setVisibility(View.GONE);
				holder.checkbox.setVisibility(View.VISIBLE);
				// mSelectView is set whenever the mode is not NORMAL, so the checkbox reflects the
				// active bar's selection.
				if (mSelectView.isSelected(meta)) {
					holder.checkbox.setChecked(true);
				} else {
					holder.checkbox.setChecked(false);
				}
			}
			return convertView;
		}

		public void cancel() {
			loader.cancelAllTask();
		}

		@Override
		public void loadImage(int position, View view) {
			MetaModel meta = (MetaModel) getItem(position);
			ViewHolder holder = (ViewHolder) view.getTag();
			if (holder != null && FileUtils.isImageFile(meta.getFullname())) {
				loader.loadThumbnailImage(meta, holder.icon);
			}
		}

		public class ViewHolder {
			CheckBox checkbox;
			ImageView star;
			ImageView icon;
			ImageView share;
		}

		@Override
		public void setImageDownloadProgress(int progress) {

		}

		@Override
		public void notifyDataSetChanged() {
			// Logs the item count on every redraw request before the normal notification.
			Debug2.d("notifyDataSetChanged " + getCount());
			super.notifyDataSetChanged();
		}

	}
}
