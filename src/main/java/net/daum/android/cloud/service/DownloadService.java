/*
 * Runs a bound service that queues remote file items and downloads them one at a time into a fixed
 * folder on external storage. Adding items marks them READY in a status map keyed by item id and
 * starts an AsyncTask if none is running. Each task picks the first READY item, marks it
 * DOWNLOADING and downloads it in the background. Its post step then reports the outcome, drops
 * finished, cancelled or already-present items, keeps failed ones as FAILED and chains a new task
 * for the next READY item. The queue and status map are shared by service methods and task
 * callbacks, and a registered callback hears about list changes, progress and results.
 */
package net.daum.android.cloud.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.daum.android.cloud.R;
import net.daum.android.cloud.dao.TransactionDao;
import net.daum.android.cloud.dao.TransactionDaoImpl;
import net.daum.android.cloud.dao.helper.FileInputStreamEntity;
import net.daum.android.cloud.model.MetaModel;
import net.daum.android.cloud.preference.CloudPreference;
import net.daum.android.cloud.util.BRMessage;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.NetworkStatus;
import net.daum.android.cloud.util.Utils;

public class DownloadService extends Service {
 	/**
 	 * Returned to binding clients; getService hands them this instance so they call its methods
 	 * directly.
 	 */
 	private final IBinder mBinder = new DownloadServiceBinder();
	
 	/**
 	 * This first instance is not executed itself; it only gives the getters a task to query until
 	 * executeTask replaces it with a running one.
 	 */
 	private DownloadTask mTask = new DownloadTask();
	
 	// 준비된. 다운로드 리스트
	private ArrayList<MetaModel> mDownloadQueue = new ArrayList<MetaModel>();
	/**
	 * A missing id reads as NONE through getDownloadStatus; entries leave together with their
	 * queue item, except FAILED ones, which stay until re-queued or cancelled.
	 */
	private HashMap<String, DownloadStatus> mDownloadStatus = new HashMap<String, DownloadStatus>();
	private DownloadServiceCallback mCallback;
	private TransactionDao transactionDao;
	
	public DownloadService() {
		transactionDao = new TransactionDaoImpl();
	}
	
	public class DownloadServiceBinder extends Binder {
		public DownloadService getService() {
			return DownloadService.this;
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		Debug2.d("download service bind");
		return mBinder;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		Debug2.d("download service unbind");
		return super.onUnbind(intent);
	}
	
	@Override
	public void onDestroy() {
		Debug2.d("download service destroy");
		mTask.forceStop();
		super.onDestroy();
	}
	
	@Override
	public void onCreate() {
		Debug2.d("download service create");
	}
	
	public void forceStop() {
		if(mTask != null) {
			mTask.forceStop();
		}
	}
	
	/**
	 * Checks run in order: storage, then any connection, then the mobile-data preference. Example:
	 * storage present, only a mobile connection, preference off gives
	 * UNAVAILABLE_3GNETWORK_RESTRICT.
	 */
	public State getDownloadServiceState() {
		State state;
		boolean use3GNetwork;
		
		if(Utils.isExternalStorageAvailable() == false) {
			state = State.UNAVAILABLE_NO_EXTERNAL_STORAGE;
		} else if(NetworkStatus.notConnected()) {
			state = State.UNAVAILABLE_NETWORK;
		} else if((use3GNetwork = CloudPreference.getInstance().use3GNetwork()) == false && NetworkStatus.canUseNetworkExcept3G() == false) {
			state = State.UNAVAILABLE_3GNETWORK_RESTRICT;
		} else {
			state = State.AVAIABLE;
		}
		return state;
	}
	
	// 다운로드 서비스를 사용할 수 없는 경우 메시지를 보내고 false 를 리턴한다.
	public boolean canDownload(MetaModel item) {
		boolean result = false;
		
		if (mDownloadQueue.contains(item)) {
			BRMessage.sendDownloadResult(getApplicationContext(), R.string.br_download_exists_on_downloadlist, item.getFullname());
		} else if (isExists(item.getFullname())) {
			sendMessage(R.string.br_download_exists_on_list, item.getFullname());
		} else {
			result = true;
		}
		return result;
	}
	
	/**
	 * Unlike addDownloadList, a queued FAILED item is not reset here; executeTask still runs so
	 * the listener refreshes.
	 */
	public void addDownloadItem(MetaModel item) {
		if (mDownloadQueue.contains(item)) {
			BRMessage.sendDownloadResult(getApplicationContext(), R.string.br_download_exists_on_downloadlist, item.getFullname());
		} else {
			mDownloadStatus.put(item.getId(), DownloadStatus.READY);
			mDownloadQueue.add(item);
		}
		executeTask();
	}
	
	/**
	 * A queued item that previously FAILED is reset to READY, so findNextExecute picks it again;
	 * other duplicates only trigger a broadcast.
	 */
	public void addDownloadList(ArrayList<MetaModel> checkedItem) {
		MetaModel tmp;
		Debug2.d("Queue size=" + mDownloadQueue.size() +  " : Status Size=" + mDownloadStatus.size());
		
		for (int i = 0; i < checkedItem.size(); i++) {
			tmp = checkedItem.get(i);
			if (mDownloadQueue.contains(tmp)) {
				if(mDownloadStatus.get(tmp.getId()) == DownloadStatus.FAILED) {
					mDownloadStatus.put(tmp.getId(), DownloadStatus.READY);
				} else {
					BRMessage.sendDownloadResult(getApplicationContext(), R.string.br_download_exists_on_downloadlist, tmp.getFullname());
				}
			} else {
				mDownloadStatus.put(tmp.getId(), DownloadStatus.READY);
				mDownloadQueue.add(tmp);
			}
		}
		executeTask();
	}
	
	/**
	 * The listener is refreshed before any task starts. A new task is created only when the
	 * current one is not RUNNING, because an AsyncTask instance can execute once; a running task
	 * reaches newly READY items through the chaining in post.
	 */
	private void executeTask() {
		if(mCallback != null) {
			mCallback.updateDownloadList();
		}
		if(mTask.getStatus() != AsyncTask.Status.RUNNING) {
			mTask = (DownloadTask) new DownloadTask().execute();
		}
	}

	public String getCurrentDownloadFileName() {
		return mTask.getCurrentDownloadFileName();
	}
	
	public ArrayList<MetaModel> getDownloadList() {
		// A copy, so callers can iterate while the task removes items from the live queue.
		return new ArrayList<MetaModel>(mDownloadQueue);
	}
	
	public void setCallback(DownloadServiceCallback callback) {
		mCallback = callback;
	}

	public AsyncTask.Status getStatus() {
		return mTask.getStatus();
	}
	
	/**
	 * The task's post step treats this as a cancel: it reports, removes the active item and moves
	 * on to the next READY one.
	 */
	public void cancelDownload() {
		mTask.cancel(true);
	}
	
	/**
	 * The active item is cancelled through the task, which removes it in post; any other item is
	 * removed here directly by id.
	 */
	public void cancelDownload(MetaModel item) {
		if(mDownloadStatus.get(item.getId()) == DownloadStatus.DOWNLOADING) {
			mTask.cancel(true);
		} else {
			mDownloadQueue.remove(item);
			mDownloadStatus.remove(item.getId());
			if(mCallback != null) {
				mCallback.updateDownloadList();
			}
		}
	}
	
	public DownloadStatus getDownloadStatus(MetaModel item) {
		return getDownloadStatus(item.getId());
	}
	
	/**
	 * NONE covers ids never queued and ids already removed after success, cancel or existence.
	 */
	public DownloadStatus getDownloadStatus(String fileid) {
		DownloadStatus rval = mDownloadStatus.get(fileid);
		
		if(rval == null) {
			rval = DownloadStatus.NONE;
		}
		return rval;
	}
	
	public int getDownloadProgress() {
		return mTask.getDownloadProgress();
	}
	
	public void sendMessage(int resid) {
		BRMessage.sendMessage(this, resid);
	}
	
	private void sendMessage(int resid, String filename) {
		BRMessage.sendDownloadResult(this, resid, filename);
	}
	
	/**
	 * One instance handles one item: onPreExecute selects it, doInBackground downloads it, and
	 * both onPostExecute and onCancelled funnel into post.
	 */
	class DownloadTask extends AsyncTask<Void, Integer, String> {
		private MetaModel currentDownload = null;
		private int downloadProgress;
		private Exception exception = null;
		private boolean isExists = false;
		private boolean forceStop = false;

		MediaScannerWrapper mMediaScanner = new MediaScannerWrapper(
				DownloadService.this);
		
		/**
		 * The percent goes to the UI through onProgressUpdate and is also stored for polling via
		 * getDownloadProgress; isAborted lets the download loop stop once the task is cancelled.
		 */
		private FileInputStreamEntity.ProgressListener listener = new FileInputStreamEntity.ProgressListener() {
			public void updateProgress(int percent) {
				publishProgress(percent);
				downloadProgress = percent;
			}
			public boolean isAborted() {
				return isCancelled();
			}
		};
		
		@Override
		protected void onPreExecute() {
			int index = findNextExecute();
			// With no READY item the task cancels itself, so post later runs with currentDownload
			// null and only refreshes and ends the chain.
			if (index == -1) {
				cancel(true);
			} else {
				currentDownload = mDownloadQueue.get(index);
				Debug2.d(index + " = " + currentDownload.getFullname());
				// Recorded before the background step so an existing file is neither downloaded
				// nor deleted, and post reports it via onExists.
				isExists = isExists(currentDownload.getFullname());
				downloadProgress = 0;
				exception = null;
				// DOWNLOADING keeps findNextExecute from picking this item again and is how
				// deleteDownloadingItem finds it later.
				mDownloadStatus.put(currentDownload.getId(), DownloadStatus.DOWNLOADING);
			}
			
			Debug2.d("Queue size=" + mDownloadQueue.size() +  " : Status=" + mDownloadStatus.size());
		}

		public MetaModel getCurrentDownloadItem() {
			return currentDownload;
		}
		
		public void forceStop() {
			forceStop = true;
			cancel(true);
		}
		
		@Override
		protected String doInBackground(Void... unuse) {
			String strReturn = null;

			// When the mobile-data preference blocks the current network, the result stays null
			// with no exception, and post counts that as a failure.
			if(isExists == false) {
				if(CloudPreference.getInstance().use3GNetwork() || NetworkStatus.canUseNetworkExcept3G()) {
					try {
						// A null here means the name resolves outside the download folder;
						// throwing records it as a failure instead of writing there.
						if (resolveDownloadFile(currentDownload.getFullname()) == null) {
							throw new IOException("Invalid file name: " + currentDownload.getFullname());
						}
						strReturn = transactionDao.download(currentDownload, "/sdcard/DaumCloud/", listener);
					} catch (Exception e) {
						exception = e;
						Debug2.d(e.getMessage());
					}
				}
			}
			return strReturn;
		}
		
		@Override
		protected void onCancelled() {
			post(null);
		}
		
		@Override
		protected void onPostExecute(String fileId) {
			post(fileId);
		}
		
		@Override
		protected void onProgressUpdate(Integer... params) {
			if (mCallback != null) {
				mCallback.onProgress(params[0]);
			}
		}
		
		// 연산이 끝난 후 호출되는 메소드 
		// result 값에 따라 성공, 실패, 취소를 확인하고
		// 성공 또는 취소인 경우 다운로드 리스트에서 해당 항목을 삭제한다. 
		protected void post(String result) {
			// A failed item stays queued as FAILED, so findNextExecute skips it until
			// addDownloadList sets it back to READY.
			boolean deleteList = true;
			// After a force stop there is no listener refresh, no media broadcast and no chained
			// task.
			if(forceStop) {
				onForceStop();
			} else {
				if(isCancelled()) {
					onCancel();
				} else if(isExists) {
					onExists();
				} else if(result != null && exception == null) {
					onSuccess();
				} else {
					onFailed();
					mDownloadStatus.put(currentDownload.getId(), DownloadStatus.FAILED);
					deleteList = false;
				}
				
				if(deleteList) {
					deleteDownloadingItem();
				}
				
				if(mCallback != null) {
					mCallback.updateDownloadList();
				}
				
				// When nothing READY remains, the media-mounted broadcast asks the system to
				// rescan external storage; the platform may refuse it with a SecurityException,
				// which is only logged.
				if (findNextExecute() == -1) {
					try {
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
								.parse("file://" + Environment.getExternalStorageDirectory())));
					} catch (SecurityException e) {
						Debug2.d(e.getMessage());
					}
				} else {
					// Reassigning mTask keeps the service's getters and cancel calls pointed at
					// the task now working.
					mTask = (DownloadTask) new DownloadTask().execute();
				}
				Debug2.d("Queue size=" + mDownloadQueue.size() +  " : Status Size=" + mDownloadStatus.size());
			}
		}
		
		protected void onExists() {
			if(currentDownload != null) {
				Debug2.d("exist : " + currentDownload.getFullname());
				sendMessage(R.string.br_download_exists_on_list, currentDownload.getFullname());
			}
		}
		
		protected void onSuccess() {
			if(currentDownload != null) {
				Debug2.d("success : " + currentDownload.getFullname());
				sendMessage(R.string.br_download_success, currentDownload.getFullname());
				if (mCallback != null) {
					mCallback.onDownloadSuccess(currentDownload.getFullname());
				}
				CloudPreference.getInstance().setFirstFileboxUse(false);
				BRMessage.showNewIcon(DownloadService.this, "fileboxtab", true);
			}
		}
		
		protected void onFailed() {
			if(currentDownload != null) {
					Debug2.d("failed : " + currentDownload.getFullname());
					sendMessage(R.string.br_download_fail, currentDownload.getFullname());
					// The partial file is removed so a retry is not rejected by isExists as an
					// already downloaded file.
					File cache = resolveDownloadFile(currentDownload.getFullname());
					if (cache != null && cache.exists() && cache.delete()) {
						Debug2.d("Delete " + currentDownload.getFullname() + " success");
					}
					if (mCallback != null) {
						mCallback.onDownloadFailed();
					}
			}
		}
		
		protected void onCancel() {
			if(currentDownload != null) {
				Debug2.d("cancelled : " + currentDownload.getFullname());
				sendMessage(R.string.br_download_fail, currentDownload.getFullname());
				File cache = resolveDownloadFile(currentDownload.getFullname());
				// When the file existed before this task began, it is not this task's output and
				// is left in place.
				if (!isExists && cache != null && cache.delete()) {
					Debug2.d("Delete " + currentDownload.getFullname() + " success");
				}
				if (mCallback != null) {
					mCallback.onDownloadCancelled();
				}
			}
		}
		
		private void onForceStop() {
			if(currentDownload != null) {
				Debug2.d("force stopped");
				
				// Queue and status map are both cleared so no id survives without its item.
				mDownloadQueue.clear();				
				String downloadingFile = mTask.getCurrentDownloadFileName();
				if(currentDownload != null && !isExists) {
					File cache = resolveDownloadFile(downloadingFile);
					if (cache != null && cache.delete()) {
						Debug2.d("Delete " + currentDownload.getFullname() + " success");
					}
				}
				mDownloadStatus.clear();
			}
		}
		
		public String getCurrentDownloadFileName() {
			return currentDownload == null ? null : currentDownload.getFullname();
		}
		
		public int getDownloadProgress() {
			return downloadProgress;
		}
		
		/**
		 * Linear scan for the first READY item, -1 when none; statuses [FAILED, DOWNLOADING,
		 * READY] give 2.
		 */
		private int findNextExecute() {
			int i;
			int size = mDownloadQueue.size();
			for (i = 0; i < size; i++) {
				if (getDownloadStatus(mDownloadQueue.get(i)) == DownloadStatus.READY)
					break;
			}
			
			if (i == size) {
				i = -1;
			}
			return i;
		}

		/**
		 * At most one item has DOWNLOADING; the loop breaks right after removing it, so the
		 * shrunken list is never indexed further.
		 */
		private void deleteDownloadingItem() {
			Debug2.d("deleteDownloadingItem");
			int i;
			int size = mDownloadQueue.size();
			MetaModel tmp;
			for (i = 0; i < size; i++) {
				tmp = mDownloadQueue.get(i);
				if (getDownloadStatus(tmp) == DownloadStatus.DOWNLOADING) {
					mDownloadQueue.remove(i);
					mDownloadStatus.remove(tmp.getId());
					Debug2.d("deleteDownloadingItem, " + i);
					break;
				}
			}
		}
	}

	/**
	 * scan stores the path and connects; the actual scan starts in onMediaScannerConnected. One
	 * path at a time, since each call overwrites mPath.
	 */
	public class MediaScannerWrapper implements MediaScannerConnection.MediaScannerConnectionClient {

		private String mPath;
		private MediaScannerConnection mConnection;

		public MediaScannerWrapper(Context context) {
			mConnection = new MediaScannerConnection(context, this);
		}

		public void scan(String filePath) {
			mPath = filePath;
			mConnection.connect();
		}

		public void onMediaScannerConnected() {
			mConnection.scanFile(mPath, null);
			Debug2.d("media file scanned: " + mPath);
		}

		public void onScanCompleted(String path, Uri uri) {
			if(uri == null) {
				Debug2.d("scanned failed : " + path);
			} else {
				Debug2.d("scanned complete, path=" + path);
				Debug2.d("scanned complete, uri=" + uri.getEncodedPath());
			}
		}
	}

	public enum State {
		UNAVAILABLE_NO_EXTERNAL_STORAGE, UNAVAILABLE_3GNETWORK_RESTRICT, AVAIABLE,
		UNAVAILABLE_NETWORK, UNAVAILABLE_4GNETWORK_RESTRICT;
	}
	
	public interface DownloadServiceCallback {
		public void updateDownloadList();
		public void onDownloadFailed();
		public void onDownloadCancelled();
		public void onDownloadSuccess(String filename);
		public void onProgress(int progress);
	}
	
	/**
	 * READY when queued, DOWNLOADING while its task runs, FAILED after a failure; NONE is what
	 * lookups return for unknown ids.
	 */
	public enum DownloadStatus {
		NONE, READY, DOWNLOADING, FAILED, COMPLETE;
	}
	
	private boolean isExists(String filename) {
		File file = resolveDownloadFile(filename);
		return file != null && file.exists();
	}
	
	/**
	 * Canonical paths resolve ".." segments and links, and only paths strictly under the base plus
	 * a separator pass. So "a/../../x" or an empty name give null, as does an IOException.
	 */
	private static File resolveDownloadFile(String filename) {
		File base = new File("/sdcard/DaumCloud/");
		File file = new File("/sdcard/DaumCloud/" + filename);
		try {
			String basePath = base.getCanonicalPath();
			if (file.getCanonicalPath().startsWith(basePath + File.separator)) {
				return file;
			}
		} catch (IOException e) {
			Debug2.d(e.getMessage());
		}
		return null;
	}
	
}
