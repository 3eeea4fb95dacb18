/*
 * Lists media folders from AutoUploadMediaWatcher and saves the tapped one as the auto-upload
 * target. The adapter starts empty and is refilled each time the window gains focus, and
 * thumbnails load only when scrolling stops. If the tapped folder's bucket name differs from the
 * saved one, the last uploaded image and video IDs are reset and RESULT_OK is set. The bucket name
 * and its directory are then stored and the screen finishes.
 */
package net.daum.android.cloud.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import net.daum.android.cloud.R;
import net.daum.android.cloud.activity.base.BaseActivity;
import net.daum.android.cloud.adapter.AutoUploadFolderListAdapter;
import net.daum.android.cloud.model.content.MediaModel;
import net.daum.android.cloud.preference.CloudPreference;
import net.daum.android.cloud.util.AutoUploadMediaWatcher;
import net.daum.android.cloud.widget.TitlebarView;

public class SettingAutoUploadFolderListActivity extends BaseActivity {

	protected static final String RETURN_FOLDER_NAME = "r_foldername";

	private TitlebarView mTitlebar;
	private ListView mListView;
	private AutoUploadFolderListAdapter mListAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout();
		initTitlebar();
		initList();
		init();
	}

	private void initLayout() {
		setContentView(R.layout.setting_auto_upload_folder);
		mTitlebar = (TitlebarView) findViewById(R.id.setting_auto_upload_target_folder_titlebar);
		mListView = (ListView) findViewById(R.id.setting_auto_upload_target_folder_list);
	}

	private void initTitlebar() {
		mTitlebar.getTitlebarItem().setLeftAction(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initList() {
		mListAdapter = new AutoUploadFolderListAdapter(this, new ArrayList<MediaModel>());
		mListView.setAdapter(mListAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MediaModel item = (MediaModel) mListAdapter.getItem(position);
				
				final String prev = CloudPreference.getInstance().getAutoUploadTargetFolderName();
				// Picking the folder that is already saved leaves the result unset, so the caller
				// does not stop the running upload.
				if(!item.getBucketName().equals(prev))
				{
					CloudPreference.getInstance().setLastAutoUploadImageID(-1);
					CloudPreference.getInstance().setLastAutoUploadVideoID(-1);
					
					setResult(RESULT_OK);
				}
				
				String 		path 	= item.getPath();
				// Drops the file name to keep the directory, so /a/b/c.jpg gives /a/b; the path is
				// expected to contain a slash.
				path 	= path.substring(0, path.lastIndexOf("/"));
				CloudPreference.getInstance().setAutoUploadTarget(item.getBucketName(), path);
				
				finish();
			}
		});
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					// When scrolling stops, child i of the list shows position first-visible plus
					// i, so each visible row gets its image. The adapter is marked idle only while
					// no scroll is in progress.
					case SCROLL_STATE_IDLE:
						int now = view.getFirstVisiblePosition();
						int c = view.getChildCount();

						for (int i = 0; i < c; i++)
							mListAdapter.loadImage(now + i, view.getChildAt(i));
						mListAdapter.setIdle(true);
						break;
					default:
						mListAdapter.setIdle(false);
						break;
				}				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
	}

	private void init() {

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Reloads the folder list whenever the window regains focus, which includes the first
		// display after onCreate.
		if (hasFocus) {
			mListAdapter.setData(AutoUploadMediaWatcher.getInstance().getMediaFolderList(this));
			mListAdapter.notifyDataSetChanged();
		}
	}
}
