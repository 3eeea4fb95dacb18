/*
 * Loads the device's audio files from the Android media store into MediaModel items and supplies a
 * list adapter that shows each one as a row with name, size and date. initData must run first to
 * fill the data list. getAdapter then renders whatever list it is given and asks the shared
 * MultySelectView which rows are checked. Audio items are not grouped, so getBucketList returns
 * null.
 */
package net.daum.android.cloud.model.content;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import net.daum.android.cloud.R;
import net.daum.android.cloud.adapter.MediaBrowserListAdapter;
import net.daum.android.cloud.util.DateUtils;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.ImageUtils;
import net.daum.android.cloud.util.StringUtils;
import net.daum.android.cloud.widget.MultySelectView;

public class AudioMediaType implements MediaType<MediaModel> {

    /**
     * Filled only by initData, which appends without clearing, so each call adds to earlier
     * results.
     */
    private ArrayList<MediaModel> mDataList;

    public AudioMediaType() {
        mDataList = new ArrayList<MediaModel>();
    }

    @Override
    public void initData(Context context) {
        String[] proj = { MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DATE_MODIFIED,
                MediaStore.Audio.Media.YEAR};

        ContentResolver cr = context.getContentResolver();
        // No selection and no sort order are given, so every external audio row comes back in the
        // provider's default order.
        Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    MediaModel item = new MediaModel();
                    // Columns are read by position, so these indexes must match the order of proj
                    // above: 0 id, 1 path, 2 display name, 3 size, 4 modification time.
                    item.set_id(cursor.getLong(0));
                    item.setPath(cursor.getString(1));
                    item.setName(cursor.getString(2));
                    item.setSize(cursor.getInt(3));
                    // The store gives seconds, and appending three zeros as text turns "1234" into
                    // "1234000" milliseconds, which getView later parses back to a long.
                    item.setDate(cursor.getString(4) + "000"); /* second -> milisecond */
                    item.setType(MediaType.AUDIO_TYPE);

                    // Rows whose file is no longer on disk are dropped, so the list holds only
                    // paths that existed at load time.
                    if (new File(item.getPath()).exists()) {
                        Debug2.d("SELECTED FILE : " + item.toString());
                        mDataList.add(item);
                    }
                } while (cursor.moveToNext());
            }
            // A null cursor skips the whole block and leaves the list unchanged.
            cursor.close();
        }
    }

    @Override
    public ArrayList<MediaModel> getBucketList() {
        // Callers must handle null here, because audio items have no bucket grouping.
        return null;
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
                ViewHolder vh;
                // Holder pattern: a new row is inflated and its child views are looked up once,
                // and recycled rows reuse the holder stored in the tag.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.media_browser_list_item, null);

                    vh = new ViewHolder();
                    vh.icon = (ImageView) convertView.findViewById(R.id.media_browser_item_icon);
                    vh.name = (TextView) convertView.findViewById(R.id.media_browser_item_name);
                    vh.size = (TextView) convertView.findViewById(R.id.media_browser_item_size);
                    vh.date = (TextView) convertView.findViewById(R.id.media_browser_item_date);

                    convertView.setTag(vh);
                } else {
                    vh = (ViewHolder) convertView.getTag();
                }

                MediaModel item = list.get(position);

                Bitmap thumbnail = item.getThumbnail();
                // A thumbnail already on the model wins; otherwise an icon chosen from the file
                // extension is shown, and audio rows start no thumbnail load.
                if (thumbnail != null) {
                    vh.icon.setImageBitmap(thumbnail);
                } else {
                    vh.icon.setImageResource(ImageUtils.getIconResource(StringUtils.getExtension(item.getName()), context.getResources()));
                }

                vh.name.setText(item.getName());
                vh.size.setText(StringUtils.getAbbrFilesize(item.getSize()));
                vh.date.setText(DateUtils.convertToDate(Long.valueOf(StringUtils.parseLong(item.getDate()))));

                // The checked state is set on every bind, to true or false, because a recycled row
                // still carries the state of the item it showed before.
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
                TextView name;
                TextView size;
                TextView date;
            }

            // Left empty, so audio rows never load images on demand.
            @Override
            public void loadImage(int position, View convertView) {
            }

            @Override
            public void setImageDownloadProgress(int progress) {
            }
        };

        return adapter;
    }
}
