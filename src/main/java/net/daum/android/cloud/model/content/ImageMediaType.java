/*
 * Loads the device's images from the Android media store, groups them by bucket display name with
 * a count per bucket, and supplies a grid adapter of square thumbnails. initData fills both lists
 * in one pass over a cursor sorted by bucket and then newest first. It then prepends an aggregate
 * bucket that covers every image. getAdapter renders any list it is handed, loads thumbnails
 * through the inherited loader and reads the selection from the shared MultySelectView.
 */
package net.daum.android.cloud.model.content;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import net.daum.android.cloud.R;
import net.daum.android.cloud.adapter.MediaBrowserListAdapter;
import net.daum.android.cloud.application.DaumCloudApplication;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.FileUtils;
import net.daum.android.cloud.util.ImageUtils;
import net.daum.android.cloud.util.StringUtils;
import net.daum.android.cloud.widget.MultySelectView;

public class ImageMediaType implements MediaType<MediaModel> {

    /**
     * One entry per distinct bucket name. Its size field holds the image count rather than bytes,
     * and its path is one sample image. Once initData finishes with any images, entry 0 is the
     * aggregate.
     */
    private ArrayList<MediaModel> mBucketList;
    private ArrayList<MediaModel> mDataList;

    public ImageMediaType() {
        mBucketList = new ArrayList<MediaModel>();
        mDataList = new ArrayList<MediaModel>();
    }

    @Override
    public void initData(Context context) {
        // Maps a bucket name to its index in mBucketList, so a repeated name updates one entry
        // instead of adding another.
        HashMap<String, Integer> bucketHash = new HashMap<String, Integer>();
        String[] proj = {MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

        // Sorting by lower-cased bucket name and then by newest modification first keeps each
        // bucket's images together and makes the first image seen in a bucket its newest.
        String orderBy = "lower(" + MediaStore.Images.Media.BUCKET_DISPLAY_NAME + ") ASC, " + MediaStore.Images.Media.DATE_MODIFIED + " DESC";
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null, orderBy);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    MediaModel item = new MediaModel();
                    item.set_id(cursor.getLong(0));
                    item.setPath(cursor.getString(1));
                    item.setName(cursor.getString(2));
                    item.setSize(cursor.getInt(3));
                    // Seconds become milliseconds by appending "000" as text, as in "1234" to
                    // "1234000".
                    item.setDate(cursor.getString(4) + "000"); /* second -> milisecond */
                    item.setBucketName(cursor.getString(5));
                    item.setType(MediaType.IMAGE_TYPE);

                    // Only files still on disk are counted, so the bucket sizes and the aggregate
                    // match mDataList.
                    if (new File(item.getPath()).exists()) {
                        mDataList.add(item);

                        // Example: images in buckets A, A, B give entries A with size 2 and B with
                        // size 1, and the first A image's path becomes A's path.
                        if (bucketHash.containsKey(item.getBucketName())) {
                            int index = bucketHash.get(item.getBucketName());
                            MediaModel bucket = mBucketList.get(index);
                            bucket.setSize(bucket.getSize() + 1);
                        } else {
                            MediaModel bucket = new MediaModel();
                            bucket.setPath(item.getPath());
                            bucket.setBucketName(item.getBucketName());
                            bucket.setSize(1);
                            bucketHash.put(bucket.getBucketName(), mBucketList.size());
                            mBucketList.add(bucket);
                        }

                        Debug2.d("SELECTED FILE : " + item.toString());
                        Debug2.d("BUCKET_DISPLAY_NAME : " + cursor.getString(5));
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        // The map is not used after this point, and its indexes would no longer match once the
        // aggregate is inserted at index 0.
        bucketHash.clear();

        // Added only when at least one image exists. Continuing the example, it takes A's path and
        // size 3 and goes in front, giving aggregate 3, A 2, B 1. Its label is a fixed string, not
        // a real bucket name.
        if (mBucketList.size() > 0) {
            MediaModel bucket = new MediaModel();
            bucket.setPath(mBucketList.get(0).getPath());
            bucket.setBucketName("전체");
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
        MediaBrowserListAdapter adapter = new MediaBrowserListAdapter(context) {
            @Override
            public int getCount() {
                // Tolerates a null list by reporting no items; the other methods assume a non-null
                // list.
                return list == null ? 0 : list.size();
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
                ViewHolder vh;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.media_browser_grid_item, null);

                    vh = new ViewHolder();
                    vh.icon = (ImageView) convertView.findViewById(R.id.media_browser_item_icon);

                    convertView.setTag(vh);

                    // Each new cell and its check overlay are sized to a square a quarter of the
                    // display width, so a width of 1080 gives 270 by 270. Recycled cells keep the
                    // size set here.
                    int width = ((DaumCloudApplication) context.getApplicationContext()).getDisplayWidth() / 4;
                    convertView.findViewById(R.id.media_browser_check_id).setLayoutParams(new RelativeLayout.LayoutParams(width, width));
                    vh.icon.setLayoutParams(new RelativeLayout.LayoutParams(width, width));

                } else {
                    vh = (ViewHolder) convertView.getTag();
                }

                MediaModel item = list.get(position);

                Bitmap thumbnail = item.getThumbnail();
                if (thumbnail != null) {
                    vh.icon.setImageBitmap(thumbnail);
                } else {
                    // Shows the extension icon at once as a placeholder. For image files it then
                    // starts a full thumbnail load when the inherited isIdle flag is set, and
                    // otherwise only a load from cache.
                    vh.icon.setImageResource(ImageUtils.getIconResource(StringUtils.getExtension(item.getName()), context.getResources()));
                    if (isIdle && FileUtils.isImageFile(item.getName())) {
                        loader.loadThumbnailImage(item, vh.icon);
                    } else if (FileUtils.isImageFile(item.getName())) {
                        loader.loadCachedThumbnailImage(item, vh.icon);
                    }
                }

                // The checked state is set on every bind, to true or false, because a recycled
                // cell keeps the state of its previous item.
                if (convertView instanceof Checkable) {
                    if (selectView.isSelected(item)) {
                        ((Checkable) convertView).setChecked(Boolean.TRUE);
                    } else {
                        ((Checkable) convertView).setChecked(Boolean.FALSE);
                    }
                }
                return convertView;
            }

            class ViewHolder {
                ImageView icon;
            }

            @Override
            public void loadImage(int position, View convertView) {
                MediaModel item = list.get(position);

                ViewHolder vh = (ViewHolder) convertView.getTag();

                // Skips views without a holder and non-image files; unlike getView, this tests the
                // path rather than the display name.
                if (vh != null && FileUtils.isImageFile(item.getPath())) {
                    loader.loadThumbnailImage(item, vh.icon);
                }
            }

            @Override
            public void setImageDownloadProgress(int progress) {
            }
        };

        return adapter;
    }
}
