/*
 * Loads the device's external-storage videos from the MediaStore and keeps only those whose file
 * still exists. It also groups them into per-folder summary entries, preceded by an "all" entry,
 * and supplies a list adapter that draws any list of these models. initData must run before
 * getBucketList or getDataList return anything. Neither list is ever cleared, so each further call
 * appends another full set. The adapter reads whatever list it is given and asks the select view
 * for each row's checked state.
 */
package net.daum.android.cloud.model.content;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import net.daum.android.cloud.R;
import net.daum.android.cloud.adapter.MediaBrowserListAdapter;
import net.daum.android.cloud.util.DateUtils;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.ImageUtils;
import net.daum.android.cloud.util.StringUtils;
import net.daum.android.cloud.widget.MultySelectView;

public class VideoMediaType implements MediaType<MediaModel> {

	class ViewHolder {
		ImageView	icon;
		TextView	name;
		TextView	size;
		TextView	date;
	}

	/**
	 * One entry per folder; its size holds the number of videos in it, not bytes, and its path and
	 * thumbnail come from the folder's first video.
	 */
	private ArrayList<MediaModel>	mBucketList	= new ArrayList<MediaModel>();
	private ArrayList<MediaModel>	mDataList	= new ArrayList<MediaModel>();

	@Override
	public void initData(Context context) {
		// Maps a bucket name to that bucket's index in mBucketList. The indexes stay correct
		// because the "all" entry is inserted at index 0 only after this map is cleared.
		HashMap<String, Integer> buckets = new HashMap<String, Integer>();

		ContentResolver cr = context.getContentResolver();
		Uri target = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		String[] projection = new String[] {
				MediaStore.Video.Media._ID,
				MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.DISPLAY_NAME,
				MediaStore.Video.Media.SIZE,
				MediaStore.Audio.Media.DATE_ADDED,
				MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
		};
		// Sorts folders case-insensitively, then newest first within each folder, so the newest
		// video of a folder becomes its cover.
		String orderBy = "lower(" + MediaStore.Video.Media.BUCKET_DISPLAY_NAME + ") ASC, " + MediaStore.Video.Media.DATE_ADDED + " DESC";
		Cursor cursor = cr.query(target, projection, null, null, orderBy);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				MediaModel media = new MediaModel();
				// Column indexes follow the projection order above.
				media.set_id(cursor.getLong(0));
				media.setPath(cursor.getString(1));
				media.setName(cursor.getString(2));
				media.setSize(cursor.getLong(3));
				// date_added is in seconds; convert to milliseconds
				media.setDate(cursor.getString(4) + "000");
				media.setBucketName(cursor.getString(5));
				media.setType(2);

				// Rows still indexed but whose file is gone are skipped, so they count in neither
				// list.
				boolean isAvailable = new File(media.getPath()).exists();
				if (isAvailable) {
					// add to thumbnail
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 1;
					// The thumbnail is fetched for each kept video during loading and may be null,
					// which getView handles with an extension icon.
					media.setThumbnail(MediaStore.Video.Thumbnails.getThumbnail(cr, media.get_id(), MediaStore.Images.Thumbnails.MICRO_KIND, options));

					Debug2.d("SELECTED FILE : " + media.toString());
					mDataList.add(media);

					// add to bucket
					if (buckets.containsKey(media.getBucketName())) {
						// For example, a third video in a folder at index 0 raises that entry's
						// size from 2 to 3.
						int pos = ((Integer) buckets.get(media.getBucketName())).intValue();
						MediaModel entry = mBucketList.get(pos);
						entry.setSize(entry.getSize() + 1);
					} else {
						MediaModel bucket = new MediaModel();
						bucket.setPath(media.getPath());
						bucket.setThumbnail(media.getThumbnail());
						bucket.setBucketName(media.getBucketName());
						bucket.setSize(1);
						buckets.put(bucket.getBucketName(), mBucketList.size());
						mBucketList.add(bucket);
					}
				}

			} while (cursor.moveToNext());
			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		}
		buckets.clear();

		// 모든 폴더를 묶는 전체 항목을 맨 앞에 추가
		if (mBucketList.size() > 0) {
			MediaModel bucket = new MediaModel();
			// The "all" entry reuses the cover of the first folder in sorted order.
			bucket.setPath(mBucketList.get(0).getPath());
			bucket.setThumbnail(mBucketList.get(0).getThumbnail());
			bucket.setBucketName("전체");
			// Counts only kept videos, so folders holding 3 and 2 videos give 5.
			bucket.setSize(mDataList.size());
			mBucketList.add(0, bucket);
		}
	}

	@Override
	public ArrayList<MediaModel> getBucketList() {
		return mBucketList;
	}

	@Override
	public ArrayList<MediaModel> getDataList() {
		return mDataList;
	}

	@Override
	public ListAdapter getAdapter(final Context context, final ArrayList<MediaModel> list, final MultySelectView<MediaModel> selectView) {
		ListAdapter adapter = new MediaBrowserListAdapter(context) {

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
				return list.get(position).get_id();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				ViewHolder holder;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.media_browser_list_item, null);
					holder = new ViewHolder();
					holder.icon = (ImageView) convertView.findViewById(R.id.media_browser_item_icon);
					holder.name = (TextView) convertView.findViewById(R.id.media_browser_item_name);
					holder.size = (TextView) convertView.findViewById(R.id.media_browser_item_size);
					holder.date = (TextView) convertView.findViewById(R.id.media_browser_item_date);
					// The holder is cached on the row so recycled views skip the findViewById
					// lookups.
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				final MediaModel data = list.get(position);

				// icon image
				Bitmap thumbnail = data.getThumbnail();
				if (thumbnail != null) {
					holder.icon.setImageBitmap(data.getThumbnail());
				} else {
					int resourceId = ImageUtils.getIconResource(StringUtils.getExtension(data.getName()), context.getResources());
					holder.icon.setImageResource(resourceId);
				}

				holder.name.setText(data.getName());
				holder.size.setText(StringUtils.getAbbrFilesize(data.getSize()));
				// The stored date is a millisecond string, since initData appended three zeros to
				// the seconds value; it is parsed back to a long here.
				holder.date.setText(DateUtils.convertToDate(Long.parseLong(data.getDate())));

				// set isChecked
				if (convertView instanceof Checkable) {
					// The checked state is set in both branches because a recycled row keeps
					// whatever state it last showed.
					if (selectView.isSelected(data)) {
						((Checkable) convertView).setChecked(true);
					} else {
						((Checkable) convertView).setChecked(false);
					}
				}

				return convertView;
			}

			// Left empty because thumbnails come from the model, already fetched by initData.
			@Override
			public void loadImage(int position, View view) {
			}

			@Override
			public void setImageDownloadProgress(int progress) {
			}
		};
		return adapter;
	}

}
