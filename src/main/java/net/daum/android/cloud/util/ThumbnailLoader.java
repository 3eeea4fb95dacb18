/*
 * Shows thumbnails in ImageViews: each request first asks the ImageCache singleton for a drawable
 * and, on a miss, starts one background ThumbnailLoadTask for the view. The taskMap links each
 * view to its in-flight task, so when a view is reused for another item the old task is cancelled,
 * and a repeat request for the same key does not start a second task. The key is also stored as
 * the view's tag, and a finished task only draws into the view if the tag still matches; its
 * drawable then goes into the cache. Remote items are downloaded through the TransactionDao, while
 * local file and media items are decoded from their path at the size chosen by setThumbnailSize
 * and rotated by their EXIF orientation.
 */
package net.daum.android.cloud.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.widget.ImageView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import net.daum.android.cloud.dao.TransactionDao;
import net.daum.android.cloud.dao.TransactionDaoImpl;
import net.daum.android.cloud.dao.helper.FileInputStreamEntity;
import net.daum.android.cloud.model.FileBoxItemModel;
import net.daum.android.cloud.model.ImageFolderModel;
import net.daum.android.cloud.model.MetaModel;
import net.daum.android.cloud.model.content.MediaModel;
import net.daum.android.cloud.util.cache.ImageCache;

public class ThumbnailLoader {
    public static final int TYPE_UNKNOWN = -1;

    public static final int TYPE_THUMBNAIL= 0;
    public static final int TYPE_LOW= 1;
    public static final int TYPE_MIDDLE= 2;
    public static final int TYPE_HIGH= 3;
    
    private TransactionDao transactionDao = new TransactionDaoImpl();
    
    /**
     * Read by makeOptions during each task's background work, so a change applies to any task that
     * has not yet decoded its file.
     */
    private int thumbnailSize = TYPE_UNKNOWN;
    

    
    /**
     * Holds at most one task per view; an entry is removed when its task is cancelled, completes
     * or fails.
     */
    private HashMap<ImageView, ThumbnailLoadTask> taskMap =
        new HashMap<ImageView, ThumbnailLoadTask>();


    public void cancelTask(ImageView imageView) {
        ThumbnailLoadTask task = taskMap.get(imageView);
        if (task != null) {
            Debug2.d("LOAD CANCEL : " + task.getKey());
            // Cancels with interruption allowed, then drops the entry so a later request for this
            // view is free to start a new task.
            task.cancel(true);
            taskMap.remove(imageView);
        }
    }

    /**
     * Cancels every tracked task, then empties the map in one step rather than removing entries
     * while iterating over them.
     */
    public void cancelAllTask() {
        Debug2.d("LOAD ALL ("+ taskMap.size()+") CANCELED!!");
        for (ThumbnailLoadTask task : taskMap.values()) {
            task.cancel(true);
        }
        taskMap.clear();
    }

    public void excuteTask(ThumbnailLoadTask task) {
        ImageView v = task.getImageView();
        // The view comes from the task's weak reference; if it is already gone, the task is
        // neither tracked nor run.
        if (v != null) {
            Debug2.d("LOAD BEGIN  : " + task.getKey());
            // Registered before execute so that cancelPotentialDownload sees it at once; an
            // existing entry for this view is overwritten without being cancelled, so callers
            // clear it first.
            taskMap.put(v, task);
            task.execute();
        }
    }

    public void completeTask(ImageView imageView) {
        ThumbnailLoadTask task = taskMap.get(imageView);
        if (task != null) {
            Debug2.d("LOAD Complete : " + task.getKey());
            taskMap.remove(imageView);
        }
    }

    /**
     * Returns true when a new task may start. Example: a recycled view still loading key A now
     * asks for key B, so A's task is cancelled and true is returned; asking again for A while A is
     * still loading returns false.
     */
    private boolean cancelPotentialDownload(String key, ImageView imageView) {
        ThumbnailLoadTask storedTask = taskMap.get(imageView);

        if (storedTask != null) {
            String bitmapKey = storedTask.getKey();
            if (bitmapKey == null || !key.equals(bitmapKey)) {
                cancelTask(imageView);
            } else {
                // The same task is already in progress.
                return false;
            }
        }
        // No task is associated with the ImageView, or an existing task was cancelled.
        return true;
    }

    public void loadCachedThumbnailImage(MetaModel metaModel, final ImageView imageView){
        loadCachedThumbnailImage((Object) metaModel, imageView);
    }

    public void loadCachedThumbnailImage(MediaModel mediaModel, final ImageView imageView){
        loadCachedThumbnailImage((Object) mediaModel, imageView);
    }

    public void loadCachedThumbnailImage(FileBoxItemModel fileModel, final ImageView imageView){
        loadCachedThumbnailImage((Object) fileModel, imageView);
    }

    /**
     * Cache-only lookup: a hit shows the image and cancels any pending task; a miss only cancels a
     * task for a different key and never starts one, and the view's tag is left unchanged.
     */
    private void loadCachedThumbnailImage(Object object, final ImageView imageView){
        final String key = StringUtils.makeSmallImageCacheKey(object);

        final ImageCache cashStorage = ImageCache.getInstance();

        Drawable b = cashStorage.get(object, key, imageView.getContext());
        if (b != null) {
            cancelTask(imageView);
            imageView.setImageDrawable(b);
        } else {
            cancelPotentialDownload(key, imageView);
        }
    }

    public void loadThumbnailImage(MetaModel metaModel, ImageView imageView) {
        loadThumbnailImage((Object) metaModel, imageView);
    }

    public void loadThumbnailImage(MediaModel fileModel, ImageView imageView) {
        loadThumbnailImage((Object) fileModel, imageView);
    }

    public void loadThumbnailImage(FileBoxItemModel model, ImageView imageView) {
        loadThumbnailImage((Object) model, imageView);
    }

    private void loadThumbnailImage(Object object, ImageView imageView) {
        final String key = StringUtils.makeSmallImageCacheKey(object);
        // Set before the cache check, so any older task still running for this view sees a
        // different tag and does not overwrite the new image.
        imageView.setTag(key);

        final ImageCache cashStorage = ImageCache.getInstance();

        Drawable b = cashStorage.get(object, key, imageView.getContext());
        if (b == null) {
            // A false result means this key is already loading for this view, so no duplicate task
            // is made.
            if (cancelPotentialDownload(key, imageView)) {
                ThumbnailLoadTask task = new ThumbnailLoadTask(object, key, imageView);
                excuteTask(task);
            }
        } else {
            cancelTask(imageView);
            imageView.setImageDrawable(b);
        }
    }

    /**
     * Covers go through the same path as any other thumbnail of the model.
     */
    public void loadMusicCoverImage(MetaModel metaModel, ImageView imageView) {
        loadThumbnailImage((Object) metaModel, imageView);
    }

    public void setThumbnailSize(int thumbnailSize) {
        this.thumbnailSize = thumbnailSize;
    }

    public class ThumbnailLoadTask extends AsyncTaskEx<String, Void, Drawable> {
        private Object item;
        private String key;
        private final WeakReference<ImageView> imageViewReference;
        private Context context;

        /**
         * Lets a running download poll isAborted and stop once this task has been cancelled;
         * progress values are ignored.
         */
        private FileInputStreamEntity.ProgressListener listener = new FileInputStreamEntity.ProgressListener() {

            @Override
            public void updateProgress(int progress) {
            }

            @Override
            public boolean isAborted() {
                return isCancelled();
            }
        };

        public ThumbnailLoadTask(Object item, String key, ImageView imageView) {
            this.item = item;
            this.key = key;
            // Weak, so a pending task does not keep a discarded view alive; the context is kept
            // strongly for the cache write, which can happen after the view is gone.
            imageViewReference = new WeakReference<ImageView>(imageView);
            context = imageView.getContext();
        }

        /**
         * Picks the source by the item's runtime type, and the first matching branch wins; an item
         * of none of the four types, or any exception, yields null.
         */
        @Override
        protected Drawable doInBackground(String... params) {
            try {
                if (item instanceof ImageFolderModel) {
                    return transactionDao.downloadThumbnail(((ImageFolderModel) item).getImageFolderId(), ((ImageFolderModel) item).getImageId(), listener);
                } else if (item instanceof MetaModel) {
                    return transactionDao.downloadThumbnail((MetaModel) item, listener);
                } else if(item instanceof FileBoxItemModel) {
                    return makeThumbnail((FileBoxItemModel)item);
                } else if(item instanceof MediaModel) {
                    return makeThumbnail((MediaModel) item);
                }
            } catch(Exception e) {
                Debug2.d("Thumbnail loading failed : " + key + " due to " + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Drawable bitmap) {
            if (isCancelled() || bitmap == null) {
                ImageView failedView = getImageView();
                // The entry is removed only if it still points to this task, so a newer task
                // already registered for the same view stays tracked.
                if (failedView != null && taskMap.get(failedView) == this) {
                    taskMap.remove(failedView);
                }
                return;
            }

            if (imageViewReference != null) {
                try {
                    ImageView imageView = imageViewReference.get();
                    // The tag check skips drawing when the view was rebound to another key while
                    // this task was loading.
                    if (imageView != null && key.equals(imageView.getTag())) {
                        imageView.setImageDrawable(bitmap);
                        completeTask(imageView);
                    } else {
                        Debug2.d("ImageView is NULL : " + key);
                    }
                } catch (RuntimeException ex) {
                    Debug2.d("ThumbnailLoadTask" + ex.getMessage());
                } catch (Exception ex) {
                    Debug2.d("ThumbnailLoadTask" + ex.getMessage());
                }
            } else {
                Debug2.d("[  No Image Reference" + key + "  ]");
            }

            // Reached whenever a drawable was produced, even if no view showed it, so the next
            // request for this key hits the cache.
            ImageCache cashStorage = ImageCache.getInstance();
            cashStorage.put(item, key, bitmap, context);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Debug2.d("ThumbnailLoadTask Canceled!! " + key);
        }

        public String getKey() {
            return key;
        }
        
        public ImageView getImageView() {
            if (imageViewReference != null) {
                return imageViewReference.get();
            } else {
                return null;
            }
            
        }
        
        private Drawable makeThumbnail(FileBoxItemModel item) {
            return makeThumbnail(item.getPath());
        }

        private Drawable makeThumbnail(MediaModel item) {
            return makeThumbnail(item.getPath());
        }

        private Drawable makeThumbnail(String fileName) {
            Debug2.d("BitmapFactory.decodeFile : " + fileName);
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the image's width and height into options and allocates
            // no pixels; makeOptions turns these bounds into the options for the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fileName, options);

            final BitmapFactory.Options mkOptions = makeOptions(options);
            final Bitmap tmpbmp = BitmapFactory.decodeFile(fileName, mkOptions);

            // A null result means the file could not be decoded, for example because it is missing
            // or is not an image.
            if(tmpbmp == null) {
                return null;
            }

            // If the EXIF data cannot be read, the image keeps its decoded orientation.
            int orientation = ExifInterface.ORIENTATION_NORMAL;
            try {
                ExifInterface exif = new ExifInterface(fileName);
                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            } catch (IOException e) {
                e.printStackTrace();
            }

            final Bitmap rotatedBmp = ImageUtils.rotate(tmpbmp, orientation);

            return new BitmapDrawable(rotatedBmp);
        }

        protected BitmapFactory.Options makeOptions(final BitmapFactory.Options options) {
            // Any value other than LOW, MIDDLE or HIGH, including TYPE_UNKNOWN and TYPE_THUMBNAIL,
            // falls through to getThumbnailSize.
            if(thumbnailSize == ThumbnailLoader.TYPE_LOW) {
                return ImageUtils.getLowQualitySize(options);
            } else if(thumbnailSize == ThumbnailLoader.TYPE_MIDDLE) {
                return ImageUtils.getMidQualitySize(options);
            } else if(thumbnailSize == ThumbnailLoader.TYPE_HIGH) {
                return ImageUtils.getHighQualitySize(options);
            } else {
                return ImageUtils.getThumbnailSize(options);
            }
        }

    }
}
