/*
 * Runs a bound service that writes image drawables to a disk cache as JPEG files in the
 * background, one request per AsyncTask and newest request first. writeToFile queues a request
 * unless its path is already pending, then makes sure a task runs. Each task polls one entry,
 * trims the cache through CacheManager when the recorded total exceeds the limit, writes the file,
 * stamps its modified time and stores the new total in preferences. onPostExecute saves the cache
 * list and chains another task while requests remain. mQueue and mReady are shared between the
 * main thread and the background step and are guarded by locking on mQueue.
 */
package net.daum.android.cloud.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Comparator;
import java.util.HashSet;
import java.util.PriorityQueue;

import net.daum.android.cloud.constants.C;
import net.daum.android.cloud.preference.CloudPreference;
import net.daum.android.cloud.util.DateUtils;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.FileUtils;
import net.daum.android.cloud.util.cache.CacheManager;
import net.daum.android.cloud.util.cache.CachingFailedException;

public class ImageFileCacheService extends Service {
	/**
	 * Recorded cache total above 20 MiB triggers trimming.
	 */
	public static final long MAX_FILE_CACHE_SIZE = 20 * 1024 * 1024;
	/**
	 * Trimming removes this much extra, so the total lands 5 MiB under the limit rather than at
	 * it.
	 */
	public static final long CACHE_MARGIN_SIZE = 5 * 1024 * 1024;
	private final IBinder mBinder = new ImageFileCacheServiceBinder();
	private ImageFileCacheServiceTask mTask = new ImageFileCacheServiceTask();
	
	// 캐쉬 업데이트가 필요한 상태
	// 중복된 요청을 막기 위함 
	private HashSet<String> mReady = new HashSet<String>();
	
	// 캐싱 요청 대기열, 가장 최근 요청이 먼저 처리된다.
	PriorityQueue<QueueData> mQueue = new PriorityQueue<QueueData>(10,new Comparator<QueueData>() {
		// Returns 1 when object2 is newer, so larger timestamps sort first and poll yields the
		// latest request; explicit comparisons avoid overflow from subtracting longs.
		public int compare(QueueData object1, QueueData object2) {
			return object2.priority>object1.priority ? 1 : (object2.priority<object1.priority ? -1 : 0);
		}
	});
	
	public class ImageFileCacheServiceBinder extends Binder {
		public ImageFileCacheService getService() {
			return ImageFileCacheService.this;
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		Debug2.d("ImageCacheService service bind");
		return mBinder;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		Debug2.d("ImageCacheService service unbind");
		return super.onUnbind(intent);
	}
	
	@Override
	public void onDestroy() {
		Debug2.d("ImageCacheService service destroy");
		super.onDestroy();
	}
	
	@Override
	public void onCreate() {
		Debug2.d("ImageCacheService service create");
	}
	
	// 수정 날짜가 다르면 캐쉬된 파일을 삭제하는 메소드
	public boolean deleteIfNotVaildFile(File cacheFile, long modified) {
		boolean rval = false;
		// Tolerance example: file 10,000 ms against model 11,500 ms differs by 1,500 and is kept;
		// 13,000 ms differs by 3,000 and is deleted.
		long lastModified = cacheFile.lastModified();
		Debug2.d("date of file : " + lastModified + ", date of model : " + modified + ", file ms : " + cacheFile.lastModified());
		// 2초 넘게 차이가 나면 유효하지 않은 캐쉬로 본다.
		if(Math.abs(lastModified - modified) > 2000 ){
			Debug2.d("delete file, modified dates are different");
			// The length is read before delete, since a deleted file reports length 0.
			CloudPreference.getInstance().decreaseFileCachingSize(cacheFile.length());
			cacheFile.delete();
			rval = true;
		}
		return rval;
	}

	public void writeToFile(String path, Drawable data, long modified) {
		synchronized (mQueue) {
			// mReady holds only pending paths; the task removes a path once polled, so the same
			// path can be queued again while it is being written.
			if(mReady.contains(path) == false) {
				mReady.add(path);
				mQueue.add(new QueueData(path, data, modified));
				executeTask();
			}
		}
	}
	
	private void executeTask() {
		// A cancelled task is replaced even while RUNNING, since it will not process further
		// entries.
		if(mTask.getStatus() != AsyncTask.Status.RUNNING || mTask.isCancelled()) {
			mTask = (ImageFileCacheServiceTask) new ImageFileCacheServiceTask().execute();
		}
	}
	
	public void forceStop() {
		if(mTask != null) {
			mTask.forceStop();
		}
	}
	
	class ImageFileCacheServiceTask extends AsyncTask<Void, Integer, String> {
		private boolean forceStop = false;

		@Override
		protected String doInBackground(Void... unuse) {
			QueueData peek;
			synchronized (mQueue) {
				// Each task takes one entry; chaining in onPostExecute handles the rest.
				peek = mQueue.poll();
			}
			if(peek != null) {
				//첫번째 항목을 가져온다.
				String cachePath = peek.cachePath;
				
				// Callers must pass a BitmapDrawable, since the data is cast here.
				BitmapDrawable bitmapDrawable = (BitmapDrawable)peek.data;
				Bitmap cache = bitmapDrawable.getBitmap();
				
				synchronized (mQueue) {
					mReady.remove(cachePath);
				}
				
				File cacheFile = new File(cachePath);
				FileOutputStream fos = null;
				boolean created = false;
				try {
					fos = null;
					FileUtils.createFolder(C.PATH_CACHE);
					// createNewFile returns false for an existing file, which is then left
					// untouched and the size total unchanged.
					created = cacheFile.createNewFile();
					if (created) {
						long currentSize = CloudPreference.getInstance().getFileCachingSize();
						Debug2.d("cached size is " + currentSize + " bytes");
						if (MAX_FILE_CACHE_SIZE < currentSize) {
							Debug2.d("Deleting Caches, because " + Long.toString(MAX_FILE_CACHE_SIZE) + " bytes Expected, but Actually " + Long.toString(currentSize) + " bytes found.");
							// Example: a 22 MiB total gives 22 - 20 + 5 = 7 MiB to delete, aiming
							// at 15 MiB.
							long expectedDeleteSize = currentSize - MAX_FILE_CACHE_SIZE + CACHE_MARGIN_SIZE;
							long actuallyDeletedSize = CacheManager.getInstance().deleteCacheFiles(expectedDeleteSize);
							
							currentSize -= actuallyDeletedSize;
							Debug2.d("Caches Deleted -> Expected : " + Long.toString(expectedDeleteSize) + " bytes, Actually : " + Long.toString(actuallyDeletedSize) + " bytes, " +
									"so total size is : " + Long.toString(currentSize));
						}
						Debug2.d("start to write file :  " + cachePath);
						fos = new FileOutputStream(cacheFile);
						cache.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						// The new total adds the written file's actual length to the total after
						// trimming.
						CloudPreference.getInstance().setFileCachingSize(cacheFile.length()+currentSize);
						// Stamping the source time lets deleteIfNotVaildFile compare against the
						// model's date later.
						cacheFile.setLastModified(peek.modified);
						CacheManager.getInstance().addFilename(peek.cachePath);
						Debug2.d("insert cache, " + cachePath + ", modified : " + DateUtils.convertToDate((Long)peek.modified, "yyyyMMddHHmmss"));
					}
				} catch (CachingFailedException e) {
					// Only a file this task created is removed.
					if(created && cacheFile.exists()) {
						cacheFile.delete();
					}
					Debug2.d("caching failed: " + cachePath);
				} catch (Exception e) {
					// 캐쉬 생성에 실패한경우 파일이 생성되었어도 끊어진 내용이 들어갈 수 있으므로 파일을 지운다. 
					e.printStackTrace();
					if(cacheFile.exists()) {
						cacheFile.delete();
						Debug2.d("force deleting image cache");
					}
					Debug2.d("failed:  " + cachePath);
				} finally {
					if (fos != null) {
						try { fos.close(); } catch (IOException ignore) { }
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String fileId) {
			if(forceStop) {
				onForceStop();
			} else {
				// 캐쉬 파일 목록을 저장하고 다음 항목을 처리한다.
				CacheManager.getInstance().saveToFile();
				if(!mQueue.isEmpty()) {
					mTask = (ImageFileCacheServiceTask) new ImageFileCacheServiceTask().execute();
				}
			}
		}
		
		@Override
		protected void onCancelled() {
			// A plain cancel leaves queued requests in place; the next writeToFile starts a fresh
			// task because executeTask checks isCancelled.
			if(forceStop) {
				onForceStop();
			}
		}
		
		private void onForceStop() {
			Debug2.d("force stopped");
			synchronized (mQueue) {
				mQueue.clear();
				mReady.clear();
			}
		}
		
		public void forceStop() {
			forceStop = true;
			cancel(true);
		}
		
	}
	
	class QueueData {
		private String cachePath;
		private Drawable data;
		private long modified;
		private long priority;
		
		QueueData(String path, Drawable data, Long modified) {
			// Creation time in ms is the priority; two requests made in the same millisecond
			// compare equal, and PriorityQueue gives no order between them.
			priority = System.currentTimeMillis();
			this.cachePath = path;
			this.data = data;
			this.modified = modified;
		}
		
	}
}
