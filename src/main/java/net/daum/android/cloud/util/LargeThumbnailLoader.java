/*
 * Shows a large image in a PhotoView, taken from LargeImageCache if present. Otherwise a
 * background task downloads a thumbnail for a MetaModel or decodes and rotates a local file for a
 * FileBoxItemModel. Each loader instance tracks one request at a time: a new key cancels any
 * unfinished task, and a request with the current key is ignored. Web loads first show the small
 * cached thumbnail as a placeholder. A finished task's result goes to the view if it still exists,
 * then into LargeImageCache.
 */
package net.daum.android.cloud.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.widget.ImageView;

import java.io.IOException;
import java.lang.ref.WeakReference;

import net.daum.android.cloud.R;
import net.daum.android.cloud.dao.TransactionDao;
import net.daum.android.cloud.dao.TransactionDaoImpl;
import net.daum.android.cloud.dao.exception.FileNotFoundException;
import net.daum.android.cloud.dao.helper.FileInputStreamEntity;
import net.daum.android.cloud.model.FileBoxItemModel;
import net.daum.android.cloud.model.FileModel;
import net.daum.android.cloud.model.MetaModel;
import net.daum.android.cloud.util.cache.ImageCache;
import net.daum.android.cloud.util.cache.LargeImageCache;
import net.daum.android.cloud.widget.SimpleDialogBuilder;
import net.daum.android.cloud.widget.photoviewer.PhotoView;

public class LargeThumbnailLoader {

	/**
	 * Key of the most recent request, set even on a cache hit; it starts empty so the first
	 * request always runs.
	 */
	private String lastTaskKey = "";
	/**
	 * The only task that can still update a view; replaced each time a cache miss starts a load.
	 */
	private ThumbnailLoadTask lastTask;
	private TransactionDao transactionDao = new TransactionDaoImpl();	

	/**
	 * The dialog here covers only a FileNotFoundException thrown before the task starts; a
	 * not-found during the background load is reported by the task instead.
	 */
	public void loadImageFromLocal(FileBoxItemModel item, PhotoView imageView) {	
		String key = StringUtils.makeLargeImageCacheKey(item);
		if(!lastTaskKey.equals(key)) {
			try {
				loadImage(item, key, imageView);
			} catch (FileNotFoundException e) {
				new SimpleDialogBuilder(imageView.getContext(), R.string.exception_file_not_found).show();
			} catch (Exception e) {
				Debug2.e("OriginalImageLoader"+e.getMessage(), e);
			}
		}
	}	

	public void loadImageFromWeb(FileModel item, PhotoView imageView, int width, int height) {
		String largeThumbnailKey = StringUtils.makeLargeImageCacheKey(item); 
		String smallThumbnailKey = StringUtils.makeSmallImageCacheKey(item);

		// Same key as the last request means nothing happens, not even the placeholder.
		if(!lastTaskKey.equals(largeThumbnailKey)) {
			try {
				// The small cached image shows while the large one loads; if the large one is
				// cached too, loadImage replaces it at once.
				Drawable img = ImageCache.getInstance().get(item, smallThumbnailKey,imageView.getContext());

				if(img != null){
					imageView.setImageDrawable(img);
				}
				Debug2.d("load Image FromWeb");
				loadImage(item, largeThumbnailKey, imageView);
			} catch (FileNotFoundException e) {
				new SimpleDialogBuilder(imageView.getContext(), R.string.exception_file_not_found).show();
			} catch (Exception e) {
				Debug2.e("OriginalImageLoader"+e.getMessage(), e);
			}
		}
	}	

	public void loadImageFromWeb(FileModel item, PhotoView imageView) {
		loadImageFromWeb(item, imageView, imageView.getWidth(), imageView.getHeight());
	}	

	/**
	 * The cast sends the call to the Object overload; without it this method would call itself
	 * forever.
	 */
	private void loadImage(FileModel item, String key, PhotoView imageView) {
		loadImage((Object) item, key, imageView);
	}

	private void loadImage(FileBoxItemModel item, String key, PhotoView imageView) {
		loadImage((Object) item, key, imageView);
	}

	private void loadImage(Object item, String key, PhotoView imageView) {
		Debug2.d("loadImage = " + key);
		if (!lastTaskKey.equals(key)) {
			// Cancelling also makes the listener's isAborted return true, so a running download
			// can stop.
			if (lastTask != null && lastTask.getStatus() != AsyncTaskEx.Status.FINISHED) {
				lastTask.cancel(true);
			}

			LargeImageCache cache = LargeImageCache.getInstance();
			Drawable img = (Drawable) cache.get(item, key, imageView.getContext());


			if (img != null) {
				imageView.setImageDrawable(img);
				Debug2.d("setImageDrawable, " + key);
			} else {
				lastTask = new ThumbnailLoadTask(item, key, imageView);
				// The result reaches the view, and the cache, only through onPostExecute.
				lastTask.execute();
				Debug2.d("ThumbnailLoadTask, " + key);
			}
		}
		lastTaskKey = key;
	}

	/**
	 * Holds the view weakly so a pending load does not keep a closed view alive; the context is
	 * held strongly for the dialog and the cache.
	 */
	public class ThumbnailLoadTask extends AsyncTaskEx<String, Void, Drawable> {
		private Object item;
		private String key;
		private Context context;
		private final WeakReference<ImageView> imageViewReference;
		private boolean fileNotFound;

		public ThumbnailLoadTask(Object item, String key,
				ImageView imageView) {
			this.item = item;
			this.key = key;
			this.imageViewReference = new WeakReference<ImageView>(imageView);
			this.context = imageView.getContext();
		}

		@Override
		protected Drawable doInBackground(String... params) {
			Debug2.d("Start : " + key);

			try {
				// MetaModel is checked before FileBoxItemModel; any other type yields null and
				// nothing is cached.
				if( item instanceof MetaModel ) {
			        return transactionDao.downloadThumbnail((MetaModel)item, "M2", listener);
				} else if(item instanceof FileBoxItemModel) {
					return makeThumbnail((FileBoxItemModel) item);
				}
			} catch (FileNotFoundException e) {
				// Only flagged here; the dialog is shown later from onPostExecute.
				fileNotFound = true;
			} catch (Exception e) {
				Debug2.d(e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Drawable thumbnail) {
			// The dialog is shown before the cancel check, so even a cancelled task can show it.
			if(fileNotFound){
				SimpleDialogBuilder dialog = new SimpleDialogBuilder(this.context, R.string.exception_file_not_found);
				dialog.show();
				Debug2.d("File not found");
			}

			// Cancelled or failed loads are not cached, so a later request retries.
			if (isCancelled() || thumbnail == null) {
				return;
			}
			if (imageViewReference != null) {
				try {
					ImageView imageView = imageViewReference.get();
					if (imageView != null) {
						imageView.setImageDrawable(thumbnail);

						Debug2.d("Drawable width  " + thumbnail.getIntrinsicWidth());
						Debug2.d("Drawable height " + thumbnail.getIntrinsicHeight());
					} else
						Debug2.d("ImageView is NULL : " + key);
				} catch (RuntimeException ex) {
					Debug2.e("ThumbnailLoadTask"+ex.getMessage(), ex);
				}catch (Exception ex) {
					Debug2.e("ThumbnailLoadTask"+ex.getMessage(), ex);
				}
			}else{
				Debug2.d("No Image Reference" + key);
			}

			// The result is cached even when the view is gone, so a later request with this key is
			// a cache hit.
			LargeImageCache cache = LargeImageCache.getInstance();
			cache.put(item, key, thumbnail, this.context);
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
			return imageViewReference != null ? imageViewReference.get() : null;
		}


		private Drawable makeThumbnail(FileBoxItemModel item) {
			return makeThumbnail(item.getPath());
		}

		private Drawable makeThumbnail(String path) {
			BitmapDrawable drawable = null;
			Debug2.d("BitmapFactory.decodeFile : " + path);

			// 1 is ORIENTATION_NORMAL, kept when the EXIF header cannot be read, so no rotation
			// follows.
			int orientation = 1;
	    	try {
				orientation = (new ExifInterface(path)).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			} catch (IOException e) {
				e.printStackTrace();
			}

			Bitmap pic = null;
			Options options_pic = null;
			options_pic = new BitmapFactory.Options();
			options_pic.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options_pic);
			// Turns the bounds-only options into a real decode, with a power-of-two sample size
			// aimed at 800x600 and the long side widened to 1040.
			options_pic = ImageUtils.getMidQualitySize(options_pic);
			pic = BitmapFactory.decodeFile(path, options_pic);

			if (pic != null) {
				// rotate recycles the decoded bitmap if it makes a rotated copy, so only its
				// return value is kept.
				pic = ImageUtils.rotate(pic, orientation); 
				drawable = new BitmapDrawable(pic);
			}
			return drawable;
		}

		private FileInputStreamEntity.ProgressListener listener = new FileInputStreamEntity.ProgressListener() {

			@Override
			public void updateProgress(int percent) {
			}

			@Override
			public boolean isAborted() {
				// Lets the download see cancellation from lastTask.cancel(true); progress updates
				// are ignored.
				return isCancelled();
			}
		};		
	}
}
