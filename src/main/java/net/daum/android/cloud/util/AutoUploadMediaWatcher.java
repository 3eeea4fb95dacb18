/*
 * Keeps one shared instance that finds images and videos in external MediaStore still awaiting
 * auto-upload. Those are rows added at or after the preference basic date, with _ID above the last
 * uploaded image or video id, and in the target bucket when a folder name is set. refresh starts a
 * background ScanTask that stores the total, which getAutoUploadCount() later reports.
 * getAutoUploadData builds the actual upload list, and getMediaFolderList returns one entry per
 * bucket. Preference values are re-read on each query, so changes apply from the next count or
 * list.
 */
package net.daum.android.cloud.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.MediaColumns;
import android.provider.MediaStore.Video.VideoColumns;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.daum.android.cloud.model.content.MediaModel;
import net.daum.android.cloud.preference.CloudPreference;

public class AutoUploadMediaWatcher {
    public interface ProgressListener {
        void onProgress(int cur);
    }
    
    /**
     * Runs the count query off the main thread; through getAutoUploadCount(Context) it also
     * refreshes mImageCount and mVideoCount.
     */
    class ScanTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... unuse) {
            mMediaCount = getAutoUploadCount(mContext);
            return null;
        }

        @Override
        protected void onPostExecute(Void unuse) {
            Debug2.d("ScanTask : " + mMediaCount);
        }
        
    }

    private Context mContext;

    /**
     * Written from the ScanTask worker thread and read by the getters without locking.
     */
    private int mMediaCount = 0;    // 이미지와 동영상 개수의 합
    private int mImageCount = 0;    // 이미지 개수
    private int mVideoCount = 0;    // 동영상 개수

    private static AutoUploadMediaWatcher instance = null;
    
    /**
     * Placeholder task that refresh cancels and replaces; a fresh ScanTask is needed for each run
     * because an AsyncTask can execute only once.
     */
    private ScanTask mTask = new ScanTask();
    
    static {
        instance = new AutoUploadMediaWatcher();
    }

    private AutoUploadMediaWatcher() {
    }

    public static AutoUploadMediaWatcher getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        mContext = context;
    }
    
    public int getAutoUploadCount() {
        String state = Environment.getExternalStorageState();
        // Only the exact MEDIA_UNMOUNTED state yields 0; any other unavailable state still returns
        // the last scan result.
        if (Environment.MEDIA_UNMOUNTED.equals(state)) {
            return 0;
        }
        
        return mMediaCount;
    }

    public int getAutoUploadImageCount() {
        return mImageCount;
    }
    
    public int getAutoUploadVideoCount() {
        return mVideoCount;
    }
    
    public void refresh(Context context) {
        String state = Environment.getExternalStorageState();
        // No scan starts unless storage is mounted, so the stored counts keep their earlier
        // values.
        if (Environment.MEDIA_MOUNTED.equals(state) == false) {
            return;
        }
        // cancel(true) may interrupt a scan that is still running before the new one starts.
        mTask.cancel(true);
        mContext = context;
        mTask = (ScanTask)new ScanTask().execute();
    }
    
    public int getAutoUploadCount(Context context) {
        int uploadCnt = 0;

        ContentResolver resolver = context.getContentResolver();

        // 처리할 미디어 파일들을 검색할 조건 설정
        long basicDate = CloudPreference.getInstance().getAutoUploadBasicDate();
        // DATE_ADDED is stored in seconds while the preference holds milliseconds, so 1500000
        // becomes "date_added >= 1500".
        String selection = AudioColumns.DATE_ADDED + " >= " + ( basicDate / 1000 );

        // 타겟 폴더가 설정된 경우 타겟 폴더 명을 조건에 추가
        String targetFolder = CloudPreference.getInstance().getAutoUploadTargetFolderName();
        if (!StringUtils.isNull(targetFolder)) {
            // sqlEscapeString wraps the name in single quotes and doubles any inner quote, so A'B
            // becomes 'A''B'.
            selection += " and " + MediaColumns.BUCKET_DISPLAY_NAME + " == "
                    + DatabaseUtils.sqlEscapeString(targetFolder);
        }

        Cursor cursor = null;

        // 이미지 파일 검색
        String imageSelection = selection + " and " + ImageColumns._ID + " > "
                + CloudPreference.getInstance().getLastAutoUploadImageID();
        // Only the row count is used, so the null projection costs nothing in the result; the last
        // uploaded id excludes items already handled.
        cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, imageSelection, null, null);

        if (cursor != null) {
            // Rows are counted whether or not their file still exists, so this total can exceed
            // the size of the list getAutoUploadData returns.
            uploadCnt += cursor.getCount();
            
            // When a query returns null, that type's count keeps its previous value and adds
            // nothing to the total.
            mImageCount = cursor.getCount();

            cursor.close();
        }

        // 동영상 파일 검색
        String videoSelection = selection + " and " + VideoColumns._ID + " > "
                + CloudPreference.getInstance().getLastAutoUploadVideoID();
        cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, videoSelection, null, null);

        if (cursor != null) {
            uploadCnt += cursor.getCount();
            
            mVideoCount = cursor.getCount();

            cursor.close();
        }

        return uploadCnt;
    }

    public ArrayList<MediaModel> getAutoUploadData(Context context) {
        return getAutoUploadData(context, null);
    }

    public ArrayList<MediaModel> getAutoUploadData(Context context, ProgressListener lis) {
        int currentCount = 0;
        List<MediaModel> uploadData = new ArrayList<MediaModel>();

        ContentResolver resolver = context.getContentResolver();

        // 처리할 미디어 파일들을 검색할 조건 설정
        long basicDate = CloudPreference.getInstance().getAutoUploadBasicDate();
        // Same filter as the count query, so both methods start from the same rows.
        String selection = AudioColumns.DATE_ADDED + " >= " + ( basicDate / 1000 );

        // 타겟 폴더가 설정된 경우 타겟 폴더 명을 조건에 추가
        String targetFolder = CloudPreference.getInstance().getAutoUploadTargetFolderName();
        if (!StringUtils.isNull(targetFolder)) {
            selection += " and " + MediaColumns.BUCKET_DISPLAY_NAME + " == "
                    + DatabaseUtils.sqlEscapeString(targetFolder);
        }

        Cursor cursor = null;

        // 이미지 파일 검색
        String[] proj = new String[] { ImageColumns._ID, ImageColumns.DATA, ImageColumns.DISPLAY_NAME,
                ImageColumns.SIZE, ImageColumns.DATE_ADDED, ImageColumns.BUCKET_DISPLAY_NAME };
        String imageSelection = selection + " and " + ImageColumns._ID + " > "
                + CloudPreference.getInstance().getLastAutoUploadImageID();
        // The projection order fixes the column indexes 0 to 5 read below; reordering it means
        // changing those reads too.
        cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, imageSelection, null, null);

        MediaModel item;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                item = new MediaModel();
                item.set_id(cursor.getLong(0));
                item.setPath(cursor.getString(1));
                item.setName(cursor.getString(2));
                item.setSize(cursor.getInt(3));
                // Appending digits keeps the value a string: "1500" becomes "1500000".
                item.setDate(cursor.getString(4) + "000"); // sec --> millisec
                item.setBucketName(cursor.getString(5));
                // Type 1 marks an image and 2 a video in the returned models.
                item.setType(1);
                File f = new File(item.getPath());
                // Rows whose file is gone are skipped and not reported to the listener. Progress
                // therefore counts only listed items, images first, with videos continuing the
                // same count.
                if (f.exists()) {
                    uploadData.add(item);
                    if (lis != null) {
                        lis.onProgress(++currentCount);
                    }
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        // 동영상 파일 검색
        String[] proj1 = new String[] { VideoColumns._ID, VideoColumns.DATA, VideoColumns.DISPLAY_NAME,
                VideoColumns.SIZE, VideoColumns.DATE_ADDED, VideoColumns.BUCKET_DISPLAY_NAME };
        String videoSelection = selection + " and " + VideoColumns._ID + " > "
                + CloudPreference.getInstance().getLastAutoUploadVideoID();
        cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj1, videoSelection, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                item = new MediaModel();
                item.set_id(cursor.getLong(0));
                item.setPath(cursor.getString(1));
                item.setName(cursor.getString(2));
                item.setSize(cursor.getLong(3));
                item.setDate(cursor.getString(4) + "000"); // sec --> millisec
                item.setBucketName(cursor.getString(5));
                item.setType(2);
                File f = new File(item.getPath());
                if (f.exists()) {
                    // inSampleSize 1 asks for the micro thumbnail without further downscaling; it
                    // is fetched only for files that exist.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 1;
                    item.setThumbnail(MediaStore.Video.Thumbnails.getThumbnail(resolver, item.get_id(),
                            MediaStore.Video.Thumbnails.MICRO_KIND, options));
                    uploadData.add(item);
                    if (lis != null) {
                        lis.onProgress(++currentCount);
                    }
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        Collections.sort(uploadData, new Comparator<MediaModel>() {

            @Override
            public int compare(MediaModel lval, MediaModel rval) {
                // Dates are compared as strings, which orders them by time only while every value
                // has the same number of digits; "9000" would sort after "10000".
                return lval.getDate().compareTo(rval.getDate());
            }

        });

        // The cast holds because uploadData was created as an ArrayList.
        return (ArrayList<MediaModel>) uploadData;
    }

    public ArrayList<MediaModel> getMediaFolderList(Context context) {
        Set<String> bucketNames = new HashSet<String>();
        ArrayList<MediaModel> bucketList = new ArrayList<MediaModel>();

        ContentResolver resolver = context.getContentResolver();

        // 이미지 파일 검색
        String[] proj = new String[] { ImageColumns._ID, ImageColumns.DATA, ImageColumns.DISPLAY_NAME,
                ImageColumns.SIZE, ImageColumns.DATE_ADDED, ImageColumns.BUCKET_DISPLAY_NAME };
        // No date, id or bucket filter applies here; every external image and video row is
        // considered.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);

        MediaModel item;
        String path;
        String bucketName;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                path = cursor.getString(1);
                bucketName = cursor.getString(5);

                File f = new File(path);
                // The first existing file seen for each bucket name stands for that bucket.
                // Because images are read first, an image wins over a video in the same bucket.
                if (f.exists() && bucketName != null && !bucketNames.contains(bucketName)) {
                    item = new MediaModel();
                    item.setPath(path);
                    item.setBucketName(bucketName);
                    // Size is zeroed because the entry represents a bucket rather than a single
                    // file.
                    item.setSize(0L);

                    bucketNames.add(bucketName);
                    bucketList.add(item);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        // 동영상 파일 검색
        String[] proj1 = new String[] { VideoColumns._ID, VideoColumns.DATA, VideoColumns.DISPLAY_NAME,
                VideoColumns.SIZE, VideoColumns.DATE_ADDED, VideoColumns.BUCKET_DISPLAY_NAME };
        cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj1, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                long id = cursor.getLong(0);
                path = cursor.getString(1);
                bucketName = cursor.getString(5);

                File f = new File(path);
                if (f.exists() && bucketName != null && !bucketNames.contains(bucketName)) {
                    item = new MediaModel();
                    item.set_id(id);
                    item.setPath(path);
                    item.setBucketName(bucketName);
                    item.setSize(0L);

                    // Only video entries get a thumbnail; image entries carry just the path and
                    // bucket name.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 1;
                    item.setThumbnail(MediaStore.Video.Thumbnails.getThumbnail(resolver, item.get_id(),
                            MediaStore.Video.Thumbnails.MICRO_KIND, options));

                    Debug2.d(item.getBucketName());
                    bucketNames.add(bucketName);
                    bucketList.add(item);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        // String compareTo orders by character code, so uppercase names sort before lowercase
        // ones.
        Collections.sort(bucketList, new Comparator<MediaModel>() {

            @Override
            public int compare(MediaModel left, MediaModel right) {
                // Files without a bucket name (at the storage root) are not listed, so none is null.
                return left.getBucketName().compareTo(right.getBucketName());
            }

        });

        return bucketList;
    }
}
