/*
 * Loads music cover drawables into ImageViews, first from ImageCache and otherwise through a
 * background task that downloads the cover with TransactionDao. taskMap keeps at most one running
 * task per ImageView. loadMusicCoverImage tags the view with the item's small-image key. It
 * cancels a task for a different key and skips starting one when the same key is already loading.
 * When a download finishes, onPostExecute applies the drawable only if the view's tag still equals
 * the key, then removes the map entry and stores the drawable in LargeImageCache.
 */
package net.daum.android.cloud.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import net.daum.android.cloud.dao.TransactionDao;
import net.daum.android.cloud.dao.TransactionDaoImpl;
import net.daum.android.cloud.dao.helper.FileInputStreamEntity;
import net.daum.android.cloud.model.MetaModel;
import net.daum.android.cloud.util.cache.ImageCache;
import net.daum.android.cloud.util.cache.LargeImageCache;

public class MusicCoverImageLoader {
	private TransactionDao	transactionDao	= new TransactionDaoImpl();
	/**
	 * Maps each view to its in-flight task. Entries are added in excuteTask and removed when a
	 * task completes, is cancelled, or returns no drawable.
	 */
	private HashMap<ImageView, MusicCoverImageLoadTask> taskMap = new HashMap<ImageView, MusicCoverImageLoadTask>();

	/**
	 * Cancels with interruption allowed and drops the entry; a view with no task is left alone.
	 */
	public void cancelTask(ImageView imageView) {
		MusicCoverImageLoadTask task = taskMap.get(imageView);
		if (task != null) {
			Debug2.d("LOAD CANCEL : " + task.getKey());
			task.cancel(true);
			taskMap.remove(imageView);
		}
	}
	
	public void cancelAllTask() {
		Debug2.d("LOAD ALL (" + taskMap.size() + ") CANCELED!!");
		for (MusicCoverImageLoadTask task : taskMap.values())
			task.cancel(true);
		
		taskMap.clear();
	}
	
	/**
	 * If the view was collected after the task was built, the weak reference gives null and the
	 * task is neither registered nor started.
	 */
	private void excuteTask(MusicCoverImageLoadTask task) {
		ImageView imageView = task.getImageView();
		if (imageView != null) {
			Debug2.d("LOAD BEGIN  : " + task.getKey());
			taskMap.put(imageView, task);
			task.execute();
		}
	}
	
	private void completeTask(ImageView imageView) {
		MusicCoverImageLoadTask task = taskMap.get(imageView);
		if (task != null) {
			Debug2.d("LOAD Complete : " + task.getKey());
			taskMap.remove(imageView);
		}
	}
	
	/**
	 * Returns true when a new task should start: either the view has no task, or its task is for
	 * another key (or a null key) and has just been cancelled. Returns false when the running task
	 * already has this key, so binding the same item again does not restart its download.
	 */
	private boolean cancelPotentialDownload(String key, ImageView imageView) {
	    MusicCoverImageLoadTask task = taskMap.get(imageView);
	    if (task != null) {
	        if (task.getKey() == null || !key.equals(task.getKey()))
	        	cancelTask(imageView);
	        else // The same task is already in progress (same key).
	            return false;
	    }
	    return true;
	}

	public void loadMusicCoverImage(MetaModel item, ImageView imageView, ScaleType type) {
		String key = StringUtils.makeSmallImageCacheKey(item);
		// onPostExecute compares against this tag, so a view rebound to another item before the
		// download ends does not get the old cover.
		imageView.setTag(key);
    	Drawable music_cover = ImageCache.getInstance().get(item, key, imageView.getContext());
		if (music_cover == null) {
			if (cancelPotentialDownload(key, imageView))
				excuteTask(new MusicCoverImageLoadTask(item, key, imageView, type));
		}else{
			Debug2.d("[From thumbnail] " + key + " : " + music_cover.toString() + " : " + imageView.toString());
			// On a cache hit any pending task for this view is cancelled, so no earlier download
			// keeps running for a view that already shows its cover.
			cancelTask(imageView);
			imageView.setScaleType(type);
			imageView.setImageDrawable(music_cover);
		}
	}

	/* ========================= INTERNALS ========================= */

	public class MusicCoverImageLoadTask extends AsyncTaskEx<String, Void, Drawable> {

		private MetaModel		item;
		private String			key;
		private ScaleType		type;
		private Context			context;
		/**
		 * Held weakly so a pending download does not keep the view alive; the Context is taken
		 * once, at construction, for the cache write.
		 */
		private final WeakReference<ImageView>	imageViewReference;

		public MusicCoverImageLoadTask(MetaModel item, String key, ImageView imageView, ScaleType type) {
			this.item = item;
			this.key = key;
			this.imageViewReference = new WeakReference<ImageView>(imageView);
			this.context = imageView.getContext();
			this.type = type;
		}

		@Override
		protected Drawable doInBackground(String... params) {
			Drawable thumbnail = null;

			try {
				// Any exception is logged and yields null, which onPostExecute then handles in its
				// cancelled branch.
				thumbnail = transactionDao.downloadMusicCover(this.item);
			} catch (Exception e) {
				Debug2.d("Thumbnail loading failed : " + key + " due to " + e.getMessage());
			}

			return thumbnail;
		}

		@Override
		protected void onPostExecute(Drawable thumbnail) {
			if(!isCancelled() && thumbnail != null) {
				if (imageViewReference != null) {
					try {
						ImageView imageView = imageViewReference.get();
						// A tag mismatch means the view now shows another item; the drawable is
						// still cached below.
						if (imageView != null && key.equals(imageView.getTag())) {
							imageView.setScaleType(type);
							imageView.setImageDrawable(thumbnail);
							completeTask(imageView);
						} else
							Debug2.d("ImageView is NULL : " + key);

					} catch (RuntimeException e) {
						Debug2.d("ThumbnailLoadTask" + e.getMessage());
					} catch (Exception e) {
						Debug2.d("ThumbnailLoadTask" + e.getMessage());
					}
				} else {
					Debug2.d("[  No Image Reference" + key + "  ]");
				}
				
				LargeImageCache cache = LargeImageCache.getInstance();
				cache.put(item, key, thumbnail, context);
			}else{
				Debug2.d("Music Cover Load Canceled");
				ImageView imageView = getImageView();
				// The entry is removed only if it still points to this task, so a newer task
				// registered for the same view is kept.
				if (imageView != null && taskMap.get(imageView) == this)
					taskMap.remove(imageView);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			Debug2.d("ThumbnailLoadTask Canceled!! " + key);
		}
	
		private FileInputStreamEntity.ProgressListener	listener	= new FileInputStreamEntity.ProgressListener() {
			@Override
			public void updateProgress(int percentage) {
			}

			@Override
			public boolean isAborted() {
				return isCancelled();
			}
		};

		public String getKey() {
			return key;
		}

		public ImageView getImageView() {
			return imageViewReference != null ? imageViewReference.get() : null;
		}
	}
}
