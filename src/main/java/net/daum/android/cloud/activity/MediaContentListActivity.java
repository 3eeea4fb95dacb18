/*
 * Lists the device's media of one type, grouped by bucket, and hands the chosen group to
 * MediaBrowserActivity, which returns the user's selection. The media type and the
 * already-selected items come in through the intent and the application's pass-argument store.
 * onCreate builds the views, reads those parameters, picks the MediaType object and then loads.
 * Audio skips the bucket list and opens the browser at once. Image and video run
 * MediaDataListCommand and show one row per bucket. The browser's selection is read from the
 * pass-argument store and passed back the same way under RETURN_SELECTED_DATA.
 */
package net.daum.android.cloud.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.daum.android.cloud.R;
import net.daum.android.cloud.activity.base.BaseActivity;
import net.daum.android.cloud.application.DaumCloudApplication;
import net.daum.android.cloud.command.BaseCommand;
import net.daum.android.cloud.command.MediaDataListCommand;
import net.daum.android.cloud.model.content.AudioMediaType;
import net.daum.android.cloud.model.content.ImageMediaType;
import net.daum.android.cloud.model.content.MediaModel;
import net.daum.android.cloud.model.content.MediaType;
import net.daum.android.cloud.model.content.VideoMediaType;
import net.daum.android.cloud.util.FileUtils;
import net.daum.android.cloud.util.ImageUtils;
import net.daum.android.cloud.util.StringUtils;
import net.daum.android.cloud.util.ThumbnailLoader;
import net.daum.android.cloud.widget.SimpleDialogBuilder;
import net.daum.android.cloud.widget.TitlebarView;

/**
 * Hosts the bucket list for one media type and relays the browser's result to its own caller.
 */
public class MediaContentListActivity extends BaseActivity {
	public static final String PARAMS_MEDIA_TYPE = "type";
	public static final String PARAMS_LIST_MODE = "mode";
	public static final String PARAMS_SELECTED_DATA = "list";
	public static final String RETURN_SELECTED_DATA = "r_list";
	private static final int SELECT_REQUEST = 1;
	private TitlebarView mTitlebar;
	private ListView mListView;
	private MediaContentListAdapter mListAdapter;
	/**
	 * Type code from the intent: 1 image, 2 video, 4 audio, as mapped in initDataType.
	 */
	private int mMediaType;

	/**
	 * Media source chosen by initDataType; item clicks, filterByBucket and init all read it.
	 */
	private MediaType<MediaModel> mMediaData;
	/**
	 * Items the caller had already selected; forwarded to the browser under "data".
	 */
	private ArrayList<MediaModel> mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mList = new ArrayList<MediaModel>(); 
		// Order matters: views must exist before the title bar and list are set up, mList must be
		// read before the adapter is built, and mMediaData must be chosen before init uses it.
		initLayout();
		initParams();
		iniTitlebar();
		initList();
		initDataType();

		init();
	}

	private void initLayout() {
		setContentView(R.layout.media_content_list);
		mTitlebar = (TitlebarView) findViewById(R.id.media_content_list_titlebar);
		mListView = (ListView) findViewById(R.id.media_content_list);
	}

	private void initParams() {
		Intent i = getIntent();
		if (i != null) {
			mMediaType = i.getIntExtra(PARAMS_MEDIA_TYPE, 1); 
			i.getIntExtra(PARAMS_LIST_MODE, 2);
			// Pass-arguments travel through the application object rather than as intent extras;
			// pop suggests the entry is taken out as it is read.
			mList = ((DaumCloudApplication)getApplicationContext()).popPassArgument(PARAMS_SELECTED_DATA);
		}
	}

	private void iniTitlebar() {
		mTitlebar.getTitlebarItem().setLeftAction(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initList() {
		// The adapter starts on mList; once loading succeeds, init replaces its data with the
		// bucket list.
		mListAdapter = new MediaContentListAdapter(this, mList);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// the first row shows the whole list, the others a single bucket
				ArrayList<MediaModel> arr ;
				if (position == 0) {
					arr = mMediaData.getDataList();
				} else {
					// For any other row, only the items sharing that row's bucket name are sent.
					arr = filterByBucket((MediaModel)mListAdapter.getItem(position));
				}

				Intent i = new Intent(MediaContentListActivity.this, MediaBrowserActivity.class);
				i.putExtra("mediatype", mMediaType);
				// The browser is titled with the clicked row's bucket name, row 0 included.
				i.putExtra("bucket_name", ((MediaModel)mListAdapter.getItem(position)).getBucketName());
				((DaumCloudApplication)getApplicationContext()).putPassArgument("mediamodel", arr);
				// 찍어서 보내는 media_control_data
				((DaumCloudApplication)getApplicationContext()).putPassArgument("data", mList);
				startActivityForResult(i, SELECT_REQUEST);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A result is only acted on when it comes back from the browser launched with
		// SELECT_REQUEST.
		if (resultCode == RESULT_OK) {
			if (requestCode == SELECT_REQUEST) {
				
				// The browser's selection is moved from its store key to RETURN_SELECTED_DATA, so
				// this activity's caller can read it after the finish below.
				ArrayList<MediaModel> returnArr = ((DaumCloudApplication)getApplicationContext()).popPassArgument("media_selecte_list");
				((DaumCloudApplication)getApplicationContext()).putPassArgument(RETURN_SELECTED_DATA, returnArr);
				
				setResult(RESULT_OK);
				finish();
				return ;
			}

		} else if (resultCode == RESULT_CANCELED) {
			// Audio never shows a bucket list, so cancelling the browser also ends this screen;
			// for images and video the user returns to the bucket list.
			if (mMediaType == 4) {
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	}

	/**
	 * Linear scan comparing bucket names, a null name (a file at the storage root) included.
	 * Returns an empty list when nothing matches.
	 */
	protected ArrayList<MediaModel> filterByBucket(MediaModel aMedia) {
		ArrayList<MediaModel> arr = new ArrayList<MediaModel>();
		ArrayList<MediaModel> data = mMediaData.getDataList();
		for (int i=0, size=data.size(); i<size; i++) {
			if (TextUtils.equals(data.get(i).getBucketName(), aMedia.getBucketName())) {
				arr.add(data.get(i));
			}
		}
		return arr;
	}

	private void initDataType() {
		mMediaData = null;
		// Picks the media source and title text; any other code leaves mMediaData null and the
		// title unchanged.
		switch (mMediaType) {
		case 1:
			mMediaData = new ImageMediaType();
			mTitlebar.getTitlebarItem().setTitleText(R.string.title_bar_upload_media_type_image);
			break;
		case 2:
			mMediaData = new VideoMediaType();
			mTitlebar.getTitlebarItem().setTitleText(R.string.title_bar_upload_media_type_video);
			break;
		case 4:
			mMediaData = new AudioMediaType();
			mTitlebar.getTitlebarItem().setTitleText(R.string.title_bar_upload_media_type_audio);
			break;
		default:
			return;
		}
	}
	private void init() {
		// Audio loads synchronously with initData and opens the browser on the full list; no
		// bucket rows are built.
		if (mMediaType == 4) {
			mMediaData.initData(this);
			// no use bucket
			Intent i = new Intent(MediaContentListActivity.this, MediaBrowserActivity.class);
			i.putExtra("mediatype", mMediaType);
			i.putExtra("bucket_name", "\uc74c\uc545");
			((DaumCloudApplication)getApplicationContext()).putPassArgument("mediamodel", mMediaData.getDataList());
			((DaumCloudApplication)getApplicationContext()).putPassArgument("data", mList);
			startActivityForResult(i, SELECT_REQUEST);
		} else {
			// The command runs against mMediaData; its callback reads the bucket list back from
			// mMediaData and ignores the result argument.
			new MediaDataListCommand(this).setCallback(new BaseCommand.CommandCallback<ArrayList>() {
				@Override
				public void onSuccess(ArrayList result) {
					mListAdapter.setData(mMediaData.getBucketList());
					mListAdapter.notifyDataSetChanged();
					// With no buckets, a dialog appears; its button cancels it, and the cancel
					// listener then finishes the activity.
					if (mListAdapter.getCount() == 0) {
						SimpleDialogBuilder bb = new SimpleDialogBuilder(MediaContentListActivity.this, R.string.dialog_msg_no_bucketlist, 
								new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						bb.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								finish();
							}
						});
						bb.show();
					}
				}
			}).execute(mMediaData);	
		}
	}



	/**
	 * One row per bucket, showing a label and a thumbnail or a type icon.
	 */
	class MediaContentListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ArrayList<MediaModel> list;	
		/**
		 * When true, image thumbnails may be loaded fully; when false, only cached thumbnails are
		 * shown.
		 */
		public boolean isIdle;
		private ThumbnailLoader loader;

		MediaContentListAdapter(Context context, ArrayList<MediaModel> list) {
			inflater = LayoutInflater.from(context);
			this.loader = new ThumbnailLoader();
			this.list = list;
			this.isIdle = true;
		}

		public void setData(ArrayList<MediaModel> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the list view can draw before any data is set.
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
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// A new row is inflated only when no recycled view is offered; its ViewHolder is
				// stored as the tag.
				convertView = inflater.inflate(R.layout.media_content_list_item, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.media_content_list_item_icon);
				holder.name = (TextView) convertView.findViewById(R.id.media_content_list_item_name);
				convertView.setTag(holder);
			} 
			holder = (ViewHolder) convertView.getTag();

			MediaModel item = (MediaModel)getItem(position);
			// Shows the bucket name and getSize() together, e.g. bucket "Camera" with size 12
			// reads "Camera (12)".
			holder.name.setText(item.getBucketName() + " (" + item.getSize() + ")" );
			Bitmap bitmap = item.getThumbnail();
			if (bitmap != null) {
				holder.icon.setImageBitmap(bitmap);
			} else {
				// A type icon chosen from the path's extension is set first, so a recycled row
				// never keeps an earlier thumbnail while a new one loads.
				holder.icon.setImageResource(ImageUtils.getIconResource(
						StringUtils.getExtension(item.getPath()),
						MediaContentListActivity.this.getResources()));

				//캐시에 있으면 보여줌
				if (isIdle && FileUtils.isImageFile(item.getPath())) {
					loader.loadThumbnailImage(item, holder.icon);
				} else if (FileUtils.isImageFile(item.getPath())) {
					loader.loadCachedThumbnailImage(item, holder.icon);
				}
			}
			return convertView;
		}
		class ViewHolder {
			ImageView icon;
			TextView name;
		}
	}
}
