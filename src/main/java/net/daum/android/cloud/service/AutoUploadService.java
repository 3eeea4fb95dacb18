/*
 * Runs automatic media upload. Binding starts an upload attempt and a file watcher, and each
 * reported change schedules a background scan for media not yet in the upload list. Only one scan
 * runs at a time: callbacks that arrive during a scan are queued in pendingCallbacks, and all of
 * them are answered when it completes, each told whether the list is empty, exists, or grew. With
 * the upload-without-confirm preference on, new files are uploaded by resuming at the first
 * appended index; otherwise a bottom balloon reports how many files are ready. A progress
 * notification follows the current task index and is hidden on stop or finish.
 */
package net.daum.android.cloud.service;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.FileObserver;
import android.os.Handler;
import android.os.IBinder;

import java.util.ArrayList;

import net.daum.android.cloud.R;
import net.daum.android.cloud.application.DaumCloudApplication;
import net.daum.android.cloud.model.FolderModel;
import net.daum.android.cloud.model.content.MediaModel;
import net.daum.android.cloud.preference.CloudPreference;
import net.daum.android.cloud.service.util.AutoUploadTargetFolderHelper;
import net.daum.android.cloud.util.AutoUploadFileObserver;
import net.daum.android.cloud.util.AutoUploadMediaWatcher;
import net.daum.android.cloud.util.BRMessage;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.NetworkStatus;
import net.daum.android.cloud.widget.AutoUploadNotification;

public class AutoUploadService extends BaseUploadService {

	/**
	 * Callbacks waiting on the running scan. prepareListToUpload and onPostExecute touch it under
	 * syncObj, and onPostExecute swaps in a fresh list before invoking them, so callbacks added
	 * later go to the next scan.
	 */
	private ArrayList<PrepareListCallback> pendingCallbacks;
	private final IBinder mBinder = new AutoUploadServiceBinder();
	/**
	 * True while a scan is in progress, so a second prepareListToUpload call only queues its
	 * callback instead of starting another task.
	 */
	private boolean isAlreadyMakingUploadList  = false;
	private Object syncObj = new Object();
	private AutoUploadNotification notification;
	/**
	 * Stays true until the base class reports an upload start through
	 * executeUploadStartedCallback; after that, startUpload rescans and appends instead of using
	 * the normal flow. cleanUpAllData sets it back to true.
	 */
	private boolean neverStarted = true;

	private FileObserver fileObserver;
	private Handler fileObserverHandler;

	/**
	 * Lets one tryStartUpload call skip the confirmation check; tryStartUpload clears it on that
	 * path.
	 */
	private boolean userClickedStartUploadBtn = false;
	private AutoUploadTargetFolderHelper autoUploadTargetFolderHelper;
	/**
	 * Callback for the case where a scan appended files. addedNum is how many were appended, so
	 * the first new file is at newList.size() - addedNum.
	 */
	public static interface PrepareListCallbackEx extends PrepareListCallback{
		public void actionWhenListAdded(ArrayList<MediaModel> newList,int addedNum); 
	}

	public class AutoUploadServiceBinder extends Binder {
		public AutoUploadService getService() {
			return AutoUploadService.this;
		}
	}

	public AutoUploadService() {
		super();
		pendingCallbacks = new ArrayList<PrepareListCallback>();
		autoUploadTargetFolderHelper = new AutoUploadTargetFolderHelper();
	}

	@Override
	public IBinder onBind(Intent intent) {
		Debug2.d("onBind");
		// Binding both attempts an upload and installs a new file watcher.
		keepTryingUsingFileObserver();
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Debug2.d("onUnbind");
		// Stopping the watcher here means file changes no longer schedule scans after unbind.
		if (fileObserver != null)
			fileObserver.stopWatching();
		return super.onUnbind(intent);
	}

	@Override
	public boolean tryStartUpload() {
		// When confirmation is required and the user has not pressed start, only a scan runs,
		// which may show a balloon, and true is returned. Otherwise the click flag is consumed, so
		// it applies to a single attempt.
		if (!CloudPreference.getInstance().canAutoUploadWithoutConfirm() && !hasUserClickedStartUploadBtn()) {
			checkNewFiles();
			return true;
		}  else {
			setUserClickedStartUploadBtn(false);
			return super.tryStartUpload();
		}
	}

	/**
	 * Any earlier watcher is stopped before it is replaced, so repeated binds do not leave several
	 * observers scheduling scans. The handler is created once, on the calling thread's looper, and
	 * then reused.
	 */
	public void keepTryingUsingFileObserver() {
		tryStartUpload();

		if (fileObserverHandler == null) {
			fileObserverHandler = new Handler();
		}
		if (fileObserver != null)
			fileObserver.stopWatching();
		fileObserver = new AutoUploadFileObserver(fileObserverHandler) {
			@Override
			public void onChange() {
				Debug2.d("AutoUploadFileObserver::onChange");
				// 3초 지연 후 새 파일 확인
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						checkNewFiles();
					}
				}, 3000);
			}
		};
		fileObserver.startWatching();
	}

	/**
	 * Does nothing without account info. When confirmation is required, it also does nothing while
	 * uploading is not allowed or a task is running.
	 */
	private void checkNewFiles() {
		Debug2.d("checkNewFiles");
		if (!DaumCloudApplication.getInstance().hasAccountInfo())
			return;
		if (CloudPreference.getInstance().needConfirmBeforeUpload() && (!canUploadNow() || isTaskExecuting()))
			return;
		prepareListToUpload(new PrepareListCallbackEx() {

			@Override
			public void actionWhenListisEmpty() {
				// An empty result is passed to the base callback only when uploading is allowed
				// right now.
				Debug2.d("actionWhenListisEmpty");
				if (canUploadNow())
					prepareListCallback.actionWhenListisEmpty();
				Debug2.d(String.format("listSize : %d, isTaskExecuting : %B, canUploadNow() : %B, uploadFailedCode : %d", getFileListSize(), isTaskExecuting(), canUploadNow(),
						uploadFailedCode));
			}

			@Override
			public void actionWhenListExists(ArrayList<MediaModel> totalList) {
				Debug2.d("actionWhenListExists");
				if (canUploadNow()) {
					if (CloudPreference.getInstance().canAutoUploadWithoutConfirm()) {
						prepareListCallback.actionWhenListExists(totalList);
					} else {
						// When confirmation is required, the balloon is shown only while a task
						// runs or the previous run has not finished, so a completed run is not
						// prompted again.
						boolean isUploadFinished = !isTaskExecuting && uploadFinished;
						if (!isUploadFinished)
							showUploadPreparedBalloonMessage(getFileListSize());
					}
				}
				Debug2.d(String.format("listSize : %d, isTaskExecuting : %B, canUploadNow() : %B, uploadFailedCode : %d", getFileListSize(), isTaskExecuting(), canUploadNow(),
						uploadFailedCode));
			}

			@Override
			public void actionWhenListAdded(ArrayList<MediaModel> totalList, int numAdded) {
				Debug2.d("actionWhenListAdded " + totalList.size() + " ( " + numAdded + " )");
				if (CloudPreference.getInstance().canAutoUploadWithoutConfirm()) {
					if (canUploadNow() && !isTaskExecuting()) {
						// Example: 10 files after 3 were appended gives 7, the 0-based index of
						// the first new file.
						int positionToResumeAt = totalList.size() - numAdded;
						Debug2.d("upload is finished. so resuming at " + positionToResumeAt);
						resumeUploadAt(positionToResumeAt);
					}
				} else
					showUploadPreparedBalloonMessage(getFileListSize());
				
				Debug2.d(String.format("listSize : %d, isTaskExecuting : %B, canUploadNow() : %B, isUploadFinished() : %B, uploadFailedCode : %d", getFileListSize(), isTaskExecuting(), canUploadNow(), isUploadFinished(),
						uploadFailedCode));
			}
		});
	}

	public void showUploadPreparedBalloonMessage() {
		showUploadPreparedBalloonMessage(getFileListSize());
	}
	
	public void showUploadPreparedBalloonMessage(int num) {
		String template = getResources().getString(R.string.upload_prepared_balloon_noti);
		BRMessage.sendBottomBallonMessage(this, String.format(template, num), 2);
	}

	@Override
	public void prepareListToUpload(PrepareListCallback prepareListCallback2) {
		Debug2.d("makeListToUpload");
		// With a null callback the task starts right away, without the busy check. doInBackground
		// still sets the busy flag.
		if (prepareListCallback2 == null) {
			Debug2.d("callback is null. so just make a request and return");
			requestMakeListToUpload();
			return;
		}

		// Check and set under one lock, so only the first caller starts a task and later callers
		// join the running scan.
		synchronized (syncObj) {
			if (isAlreadyMakingUploadList) {
				Debug2.d("already making a list now.. so just return");
				pendingCallbacks.add(prepareListCallback2);
				return;
			}
			isAlreadyMakingUploadList = true;
		}

		synchronized (syncObj) {
			// The starter's callback is queued too, so every callback is delivered in the same
			// loop in onPostExecute.
			pendingCallbacks.add(prepareListCallback2);
		}

		requestMakeListToUpload();
	}

	protected void requestMakeListToUpload() {
		Debug2.d("requestMakeListToAutoUpload");
		// The media query runs in doInBackground. onPostExecute, which changes the list and runs
		// callbacks, runs on the thread AsyncTask posts results to.
		AsyncTask<Void, Integer, ArrayList<MediaModel>> prepareToUploadTask = new AsyncTask<Void, Integer, ArrayList<MediaModel>>() {
			@Override
			protected ArrayList<MediaModel> doInBackground(Void... params) {
				Debug2.d("requestMakeListToAutoUpload - asyncTask in background");
				synchronized (syncObj) {
					isAlreadyMakingUploadList = true;
				}
				return AutoUploadMediaWatcher.getInstance().getAutoUploadData(AutoUploadService.this);
			}

			@Override
			protected void onPostExecute(ArrayList<MediaModel> result) {
				Debug2.d("requestMakeListToAutoUpload - asyncTask on post execute - " + result.size() + " new files");
				// Drops results whose path is already in the upload list, so repeated scans do not
				// add duplicates.
				ArrayList<MediaModel> realNewList = extractReallyNewFiles(result);
				boolean hasItemsToAppend = realNewList.size() > 0;
				boolean canDownloadWithoutConfirm = CloudPreference.getInstance().canAutoUploadWithoutConfirm();

				// With confirmation off, any new files are appended. With it on, they are appended
				// only when no task runs and uploadFinished is false. Example: confirmation on,
				// idle and uploadFinished true means nothing is appended, and callbacks see the
				// existing list or an empty one.
				boolean itemsAppended = hasItemsToAppend && (canDownloadWithoutConfirm || !canDownloadWithoutConfirm && !isTaskExecuting() && !uploadFinished);
				if (itemsAppended) {
					// The null folder is replaced by this class's addAllFiles override.
					addAllFiles(realNewList,null);
					updateAllLists();
				}

				synchronized (syncObj) {
					isAlreadyMakingUploadList = false;
					// Swapping before the loop lets the next scan collect its own callbacks.
					ArrayList<PrepareListCallback> callbacks = pendingCallbacks;
					pendingCallbacks = new ArrayList<PrepareListCallback>();
					for (PrepareListCallback callback : callbacks) {
						Debug2.d("looping callbacks");
						// Each callback gets one outcome: empty if the list has no files; added
						// only for extended callbacks when this scan appended files; otherwise
						// exists.
						boolean listIsEmpty = getFileListSize() == 0;
						if (listIsEmpty) {
							callback.actionWhenListisEmpty();
							continue;
						}

						if (itemsAppended && callback instanceof PrepareListCallbackEx)
							((PrepareListCallbackEx) callback).actionWhenListAdded(getFileListToUpload(), realNewList.size());
						else
							callback.actionWhenListExists(getFileListToUpload());
					}
				}

				Debug2.d("requestMakeListToAutoUpload - asyncTask on post execute - end");
			}

			private ArrayList<MediaModel> extractReallyNewFiles(ArrayList<MediaModel> result) {
				ArrayList<MediaModel> realNewList = new ArrayList<MediaModel>();
				for (MediaModel item : result) {
					if (isReallyNew(item))
						realNewList.add(item);
				}
				return realNewList;
			}

			// A file counts as new when no file in the current upload list has the same path,
			// checked one by one.
			private boolean isReallyNew(MediaModel item) {
				boolean isNew = true;
				for (MediaModel existingItem : getFileListToUpload()) {
					if (existingItem.getPath().equals(item.getPath())) {
						isNew = false;
						break;
					}
				}
				return isNew;
			}

		};
		prepareToUploadTask.execute();
	}

	@Override
	public void removeAllCallbacks() {
		// Only queued callbacks are dropped. A running scan still clears the busy flag when it
		// ends.
		pendingCallbacks = new ArrayList<PrepareListCallback>();
		super.removeAllCallbacks();
	}

	@Override
	public FolderModel getUploadFolderForFile(int index) {
		Debug2.d("AutoUploadService::getUploadFolderForFile " + index);
		// An index past the end gives null instead of an exception. Each file's target folder
		// comes from the helper.
		if (getFileListSize() <= index)
			return null;

		MediaModel file = getFileListToUpload().get(index);
		Debug2.d("autoUploadTargetFolderHelper.getUploadFolder] from AutoUploadService::getUploadFolderForFile()");
		FolderModel folder = autoUploadTargetFolderHelper.getUploadFolder(file);
		return folder;
	}

	@Override
	protected boolean canUploadNow() {
		Debug2.d(String.format("isAllowedToStartUpload : %B", isAllowedToTryStartUpload()));
		// Uploading needs the auto-upload preference on and a base folder that exists or can be
		// made. An exception from the helper counts as not ready. The base class checks run after
		// these.
		if (!CloudPreference.getInstance().useAutoUpload()) {
			Debug2.d("canUploadNow :: not allowed to use auto upload");
			return false;
		}
		
		//test upload folder creatable
		boolean uploadFolderNotReady = true;
		try {
			uploadFolderNotReady = !autoUploadTargetFolderHelper.makeSureBaseFolderExists();
		} catch (Exception e) {

		}

		if (uploadFolderNotReady) {
			Debug2.d("canUploadNow :: upload folder is not prepared");
			return false;
		}

		return super.canUploadNow();
	}

	@Override
	public void stopUpload() {
		Debug2.d("stopUpload");
		hideNotification();
		super.stopUpload();
	} 

	private void showNotification(int index) {
		// Converts to a 1-based position. Example: actual id 4 of 10 shows "(5/10)". Nothing is
		// shown when the total is 0 or the position is past it.
		int nowIdx = getActualFileId(index) + 1;
		int totalNum = getActualTotalNum();
		if (totalNum == 0 || nowIdx > totalNum) // totalNum을 못가져왔을때
			return;

		String title = String.format(getResources().getString(R.string.upload_balloon_noti), totalNum);
		String description = String.format(getResources().getString(R.string.upload_balloon_noti2) + " (%d/%d)", nowIdx, totalNum);

		// Title and total are set only when the notification is first created. Later calls update
		// just the description.
		if (notification == null) {
			notification = new AutoUploadNotification(this);
			notification.show(title, description);
		} else
			notification.updateDescription(description);

	}

	public void hideNotification() {
		Debug2.d("hideNotification");
		if (notification != null)
			notification.hide();
		notification = null;
	}


	@Override
	protected BaseUploadTask createUploadTaskObject(int index) {
		return new AutoUploadTask(index);
	}

	@Override
	protected BaseUploadTask createUploadTaskObject() {
		return new AutoUploadTask();
	}


	@Override
	protected void startUpload() {
		// Before the first reported start, the base flow runs. Afterwards, a rescan appends new
		// files and resumes at the first one if idle.
		if (neverStarted) {
			Debug2.d("startUpload] never started. so uploading via normal flow");
			super.startUpload();
		}
		else {
			Debug2.d("startUpload] trying to append");
			prepareListToUpload(new PrepareListCallbackEx() {
				@Override
				public void actionWhenListisEmpty() {
					prepareListCallback.actionWhenListisEmpty();
				}

				@Override
				public void actionWhenListExists(ArrayList<MediaModel> totalList) {
					prepareListCallback.actionWhenListExists(totalList);
				}

				@Override
				public void actionWhenListAdded(ArrayList<MediaModel> totalList, int numAdded) {
					// Resumes whenever no task is running, whatever the confirmation preference.
					if (!isTaskExecuting()){
						int positionToResumeAt = totalList.size() - numAdded;
						Debug2.d("upload is finished. so resuming at " + positionToResumeAt);
						resumeUploadAt(positionToResumeAt);
					}
				}
			});

		}
	}
	@Override
	protected void executeUploadStartedCallback() {
		neverStarted = false;
		super.executeUploadStartedCallback();
	}

	@Override
	public void suspendUpload() {
		Debug2.d("suspendUpload");
		// Before suspending, a balloon gives the cause: no connection, or 3G not allowed while no
		// other network is usable.
		if (NetworkStatus.notConnected())
			DaumCloudApplication.getInstance().setBottomBalloonMessage(R.string.upload_fail_network_noti, 1);
		else if (!CloudPreference.getInstance().use3GNetwork() && !NetworkStatus.canUseNetworkExcept3G()) {
			DaumCloudApplication.getInstance().setBottomBalloonMessage(R.string.upload_fail_3g_noti, 1);
		}
		super.suspendUpload();
	}

	@Override
	public void setCurrentUploadTaskId(int index) {
		// The notification is updated before the base class records the new index.
		showNotification(index);
		super.setCurrentUploadTaskId(index);
	}

	@Override
	public void uploadFinished(int result) {
		Debug2.d("uploadFinished : (fail " + result + ")");
		hideNotification();
		super.uploadFinished(result);
	}

	@Override
	public void onDestroy() {
		Debug2.d("onDestroy");
		super.onDestroy();
	}

	public void refreshNotification() {
		Debug2.d("refreshNotification");
		int nowIdx = getCurrentUploadTaskId();
		// Clearing the reference forces a new notification with a fresh title and total, not just
		// a description update.
		notification = null;
		showNotification(nowIdx);
	}

	@Override
	public void cleanUpAllData() {
		// Resets scan state, notification and first-start tracking before the base class clears
		// its data.
		isAlreadyMakingUploadList = false;
		pendingCallbacks = new ArrayList<PrepareListCallback>();
		notification = null;
		neverStarted = true;
		super.cleanUpAllData();
	}

	public void setUserClickedStartUploadBtn(boolean b) {
		this.userClickedStartUploadBtn = b;
	}

	public boolean hasUserClickedStartUploadBtn() {
		return this.userClickedStartUploadBtn ;
	}

	@Override
	public void addAllFiles(final ArrayList<MediaModel> fileList, FolderModel folderModel) {
		// The passed folder is ignored. Files are always added under a new FolderModel that
		// carries only a fixed name.
		FolderModel fakeFolderModel = new FolderModel();
		fakeFolderModel.setName("자동 올리기");
		super.addAllFiles(fileList, fakeFolderModel);
	}
	
	public void resetTargetFolderHelper(){
		// Later folder lookups use a new helper instance.
		autoUploadTargetFolderHelper = new AutoUploadTargetFolderHelper();
	}

}
