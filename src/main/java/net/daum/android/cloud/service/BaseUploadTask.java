package net.daum.android.cloud.service;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;

import net.daum.android.cloud.R;
import net.daum.android.cloud.application.DaumCloudApplication;
import net.daum.android.cloud.constants.ApiConstant;
import net.daum.android.cloud.dao.TransactionDao;
import net.daum.android.cloud.dao.helper.FileInputStreamEntity;
import net.daum.android.cloud.model.FolderModel;
import net.daum.android.cloud.model.content.MediaModel;
import net.daum.android.cloud.preference.CloudPreference;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.FileUtils;
import net.daum.android.cloud.util.NetworkStatus;

public abstract class BaseUploadTask extends AsyncTask<Void, Integer, String> {
	
	public static final int UPLOAD_PROGRESS_STATUS_UNKNOWN = 0;
	public static final int UPLOAD_PROGRESS_STATUS_READY = 1;
	public static final int UPLOAD_PROGRESS_STATUS_PROGRESS = 2;
	public static final int UPLOAD_PROGRESS_STATUS_SUCCESS = 3;
	public static final int UPLOAD_PROGRESS_STATUS_FAILED = 4;
	public static final int UPLOAD_PROGRESS_STATUS_FAILED_MEDIA_IN_SHARED_FOLDER = 5;
	public static final int UPLOAD_PROGRESS_STATUS_CANCELLED = 6;
	public static final int UPLOAD_PROGRESS_STATUS_USER_STOPPED_ALL_UPLOAD = 7;

	private TransactionDao transactionDao;
	private MediaModel uploadFile;
	private FolderModel uploadFolder;
	private int id;
	private boolean isCancelledByUser;
	
	abstract protected BaseUploadTask createBaseUploadTaskObject(int id);
	abstract protected BaseUploadService getService();
	
	public BaseUploadTask() {
		Debug2.d("BaseUploadTask Constructor");
		initTask(0);
	}
	
	public BaseUploadTask(int id) {
		Debug2.d("BaseUploadTask Constructor : " + id);
		initTask(id);
	}
	
	/**
	 * taskId에 따라서 업로드 작업에 필요한 값들을 설정한다
	 * @param id Task의 id
	 */
	protected void initTask (int id) {
		this.id = id;
		uploadFolder = getService().getUploadFolderForFile(id);
		getService().setCurrentUploadTask(this);
		transactionDao = getService().getTransactionDao();
	}

	/**
	 * Task의 업로드 상태와 시작 위치 및 진행정도를 업데이트 시킨다
	 */
	@Override
	protected void onPreExecute() {
		Debug2.d("onPreExecute");
		uploadFile = getList().get(id);
		setCurrentUploadPosition(id);
		setUploadStatus(id, UPLOAD_PROGRESS_STATUS_PROGRESS);
		setCurrentUploadProgress(id, 0);
	}

	/**
	 * 업로드 진행정도를 서비스에 설정한다
	 * @param id Task의 id 값
	 * @param progress 업로드 진행정도
	 */
	protected void setCurrentUploadProgress(int id, int progress) {
		getService().setUploadProgress(id, progress);
	}

	/**
	 * 현재 timeline에서의 작업 위치를 표시하기 위해서 작업중인 Task 의 id 값을 업데이트 시킨다
	 * @param id
	 */
	protected void setCurrentUploadPosition(int id) {
		getService().setCurrentUploadTaskId(id);
	}

	/**
	 * 실제 파일을 Upload 하는 작업을 수행
	 */
	@Override
	protected String doInBackground(Void... unuse) {

		Debug2.d("doInBackground");

		// 업로드할 파일 사이즈 조절
		int quality = CloudPreference.getInstance().getImageUploadSize();		// 이미지 업로드시, 사용, 설정시 설정된 siz로 설정
		// Quality value 3 means the original file is sent unscaled; any other value triggers an
		// attempt to create a scaled copy under getTempPath().
		boolean useOriginalSize = (quality == 3);

		Debug2.d("doInBackground : quality is " + quality);

		// 새로 업로드 url을 얻어옴
		String uploadUrl = transactionDao.getUploadPath();
		Debug2.d("doInBackground : uploadUrl is " + uploadUrl);

		if (uploadUrl != null) {
			// workaround for modifying quality of imagefile before uploading it
			// if there occurs no error on image processing, than use scaled image file

			String uploadFilePath = uploadFile.getPath();

			// 원본 사이즈가 아닐때는 사진 사이즈 조절
			if (!useOriginalSize) {
				// Scaling failures, including OutOfMemoryError, are swallowed on purpose so the
				// upload falls back to the original path instead of aborting.
				try {
					String tmpFilePath = FileUtils.createScaledImageFile(new File(uploadFile.getPath()), quality, getTempPath());

					if (tmpFilePath != null && new File(tmpFilePath).exists()) {
						uploadFilePath = tmpFilePath;
					}
				} catch (OutOfMemoryError oom) {
				} catch (Exception e) {
				}
			}

			String uploadedFileInfo = null;

			// 업로드를 시작한다
			// 최대 2번 시도하며, 업로드에 성공시 업로드된 파일의 정보(JSON String)를 반환한다
			for (int i = 0; i < 2; i++) {
                // At most two attempts are made; after a failed attempt the server is told via
                // setUploadFailed() and a fresh upload path is requested before retrying.
                Debug2.d("#%d trying upload to " + ApiConstant.getURL("{#}/file/u.json", uploadUrl), i + 1);
				try {
					// API 파라미터 규격에 맞게 폴더 ID, 파일명을 같이 보내 실제 업로드 작업을 수행
					uploadedFileInfo = transactionDao.upload(uploadUrl, uploadFolder.getId(), uploadFilePath, listener);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// A null result after both attempts makes doInBackground return null, which
				// onPostExecute treats as failure and suspends the whole queue.
				if (uploadedFileInfo != null) {
					return uploadedFileInfo;
				} else {
					transactionDao.setUploadFailed();
					// The refreshed path is not null-checked here, so the second attempt may run
					// with a null uploadUrl.
					uploadUrl = transactionDao.getUploadPath();
				}
			}
			return null;
		}	else {
			return null;
		}
	}
	
	/**
	 * The upload stream polls isAborted(), so cancel(true) on this task stops the transfer through
	 * isCancelled().
	 */
	private FileInputStreamEntity.ProgressListener listener = new FileInputStreamEntity.ProgressListener() {
		
		@Override
		public void updateProgress(int precent) {
			
			publishProgress(precent);
		}

		@Override
		public boolean isAborted() {
			
			return isCancelled();
		}
	};
	
	/**
	 * onCancelled 함수 : 업로드 취소시 호출됨
	 */
	@Override
	protected void onCancelled() {
		Debug2.d("onCancelled");
		
		if (uploadFile != null) {
			Debug2.d("onCancelled : uploadFile is not null : " + uploadFile.getName());
			
			// 이미지 파일 사이즈 조절시 임시 저장했던 파일 삭제
			FileUtils.deleteFile(getTempPath() + uploadFile.getName());
			

			// 사용자에 의해서 취소된 작업인경우
			if (isCancelledByUser) {
				// 하지만 현재 상태가 Stop 인경우 상태를 바꾸지 않는다.
				if (getUploadStatus(id) != UPLOAD_PROGRESS_STATUS_USER_STOPPED_ALL_UPLOAD) {
					setUploadStatus(id, UPLOAD_PROGRESS_STATUS_CANCELLED);
				}
			} else {
				// 업로드 실패 상태로 설정한다
				setUploadStatus(id,UPLOAD_PROGRESS_STATUS_FAILED);
			}
		}
	}

	/**
	 * temporary path for saving resized image file
	 * @return
	 */
	protected String getTempPath() {
		return "/sdcard/DaumCloud/.tmp/";
	}

	/**
	 * 이 함수는 이미지 사이즈 조절시 사용하던 임시 파일들을 삭제하게 됩니다.
	 * @param result
	 */
	@Override
	protected void onPostExecute(String result) {
		Debug2.d("onPostExecute");
		
		// 이미지 파일 사이즈 조절시 임시 저장했던 파일을 삭제하게 됩니다.
		FileUtils.deleteFile(getTempPath() + uploadFile.getName());
		
		if (result != null) {
			Debug2.d("onPostExecute : success : " + result);
			setUploadStatus(id, UPLOAD_PROGRESS_STATUS_SUCCESS);

			// 업로드 이미지 목록 Refresh 필요한 경우 refresh
			if (FileUtils.isImageFile(uploadFile.getName())) {
				DaumCloudApplication.getInstance().setNeedImageListRefresh(true);
			}


			// 업로드 성공한 파일 폴더 id를 refresh 갱신 폴더 id 목록에 추가한다
			DaumCloudApplication.getInstance().addFutureRefreshFolderID(uploadFolder.getId());

			// 동영상 이미지 업로드 성공시 리프레쉬 등의 동작
			actionOnUploadSuccess(uploadFile);

			// 업로드 진행 정보에 지금 끝낸 업로드 파일의 size 값을 더한다.
			updateTotalProgressView();

			// 다음 업로드 Task 실행 (결국 다음 번호를 가진 Task를 실행한다)
			executeNextTask();
		} else {
			Debug2.d("onPostExecute : failed : " + result);
			
			suspendUpload();
		}
	}

	/**
	 * Do some action(Refresh, etc) on upload success
	 * @param uploadFile
	 */
	protected void actionOnUploadSuccess(MediaModel uploadFile) {
	}
	
	/**
	 * 업로드 실패상황때 업로드 상태와 백그라운드 서비스 업로드 상태를 업데이트 시키는 함수
	 */
	private void suspendUpload() {
		Debug2.d("suspendUpload");

		setUploadStatus(id, UPLOAD_PROGRESS_STATUS_FAILED);
		getService().suspendUpload();
	}

	private void setUploadStatus(int id, int status) {
		getService().setUploadStatus(id, status);
	}

	private int getUploadStatus(int id) {
		return getService().getUploadStatus(id);
	}

	protected void updateTotalProgressView() {
		Debug2.d("adding transferred2 : " + uploadFile.getSize());
		getService().addTotalTransferredSize(uploadFile.getSize());
	}
	
	/**
	 * 업로드가 종료됐을 경우 다음 업로드 Task를 실행시키는 함수
	 */
	protected void executeNextTask() {
		// Indexes follow the service list, so id + 1 is the next file in getList().
		executeNextTask(id + 1);
	}
	
	/**
	 * 업로드가 종료됐을 경우 다음 업로드 Task를 실행시키는 함수
	 * @param nextTaskId 다음 task의 id
	 */
	protected void executeNextTask(int nextTaskId) {
		Debug2.d("executeNextTask : " + nextTaskId);
        if (uploadFolder == null) {
            Debug2.d("uploadFolder is null!!!");
        }

		// 다음 타스크부터 목록 끝까지 업로드를 시작할 수 있는 항목을 찾는 loop
		for (int i = nextTaskId; i < getList().size(); i++) {

			// 네트워크 상태가 이상을 및 서버가 불안정한 상태인경우 처리 중단
			if (isNetworkNotAvailable() || !getService().isAllowedToTryStartUpload()) {
                Debug2.d("isNetworkNotAvailable() : %B, getService().isAllowedToTryStartUpload() : %B",
                        isNetworkNotAvailable(), getService().isAllowedToTryStartUpload());
				suspendUpload();
				return;
			}

			int uploadStatus = getUploadStatus(i);
			FolderModel nextUploadFolder = getService().getUploadFolderForFile(i);
			if (nextUploadFolder == null) {
				Debug2.d("nextUploadFolder is null!!!");
				setUploadStatus(i, UPLOAD_PROGRESS_STATUS_FAILED);
				continue;
			}

			// 업로드 폴더가 공유 폴더가 아니거나 파일이 동영상/오디오가 아닌 경우 - 일반적인 경로
			if (!(nextUploadFolder.isShared()
                    && (FileUtils.isVideoFile(getList().get(i).getName())
                        || FileUtils.isPlayableAudioFile(getList().get(i).getName())))) {

				// Entries with status unknown, ready, failed or stopped-all are restarted;
				// success, in-progress, cancelled and media-in-shared-folder entries are skipped.
				if (canStartUploadFromThis(uploadStatus)) {
                    Debug2.d("normal case");
					// 다음 Task를 생성하여 실행시킨다
					getService().createUploadTaskObject(i).execute();
					return;
				} else {
					// 취소된 항목이 아니면 전송량에 포함시키고 위치를 갱신한다
					if (getService().getUploadStatus(i) != BaseUploadTask.UPLOAD_PROGRESS_STATUS_CANCELLED) {
						Debug2.d("adding transferred2 : " + getList().get(i).getSize());

						getService().addTotalTransferredSize(getList().get(i).getSize());

						setCurrentUploadPosition(i);
					}
				}
			} else {
				Debug2.d("media in shared folder");
				setUploadStatus(i, BaseUploadTask.UPLOAD_PROGRESS_STATUS_FAILED_MEDIA_IN_SHARED_FOLDER);
				
				Debug2.d("adding transferred1 : " + getList().get(i).getSize());
				getService().addTotalTransferredSize(getList().get(i).getSize());

				getService().mediaFailedUploadingToShareFolder();
				
				setCurrentUploadPosition(i);

				// 동영상인 경우 추가 동작을 수행한다
				if (FileUtils.isVideoFile(getList().get(i).getName())) {
					actionOnVideoInSharedFolder(i);
				}
			}
		}

		// 전체 업로드 작업 종료
		getService().setTaskExecuting(false);
		
		uploadFinished();
	}

	/**
	 * 사용자 데이터 설정 및 다양한 상황에 따른 현재 네트워크 사용가능 여부 확인
	 * 연결이 없거나, 3G 사용 불가 설정인데 3G 외의 네트워크를 사용할 수 없는 경우 return true
	 * @return 업로드 중단 필요 여부
     */
	private boolean isNetworkNotAvailable() {
		boolean needToStop = false;

		// Stops when there is no connection, or when 3G is disallowed in preferences and no non-3G
		// network is available.
		if (NetworkStatus.notConnected()) {
			needToStop = true;
		} else {
			if (!CloudPreference.getInstance().use3GNetwork()) {
				if (!NetworkStatus.canUseNetworkExcept3G()) {
					needToStop = true;
				}
			}
		}
		return needToStop;
	}

	protected void actionOnVideoInSharedFolder(int nextId) {
	}
	
	private void uploadFinished() {
		// Failed counts include both generic failures and media-in-shared-folder failures across
		// the whole list, not just this run.
		int numOfFailedUpload = countFailedUploads();
		
		getService().uploadFinished(numOfFailedUpload);
	}

	private int countFailedUploads() {
		int uploadFailed = 0;
		ArrayList<MediaModel> list = getList();
		
		// A null list counts as zero failures.
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				int status = getUploadStatus(i);

				// 현재 상태가 실패 상태이면 실패 카운트를 증가시킨다
				if (isFailedStatus(status)) {
					uploadFailed++;
				}
			}
			return uploadFailed;
		} else {
			return uploadFailed;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... params) {
		// Only the first value is used; it is the percent passed through publishProgress by the
		// listener.
		int currentTransferredPercent = params[0];
		getService().updateProgress(uploadFile, id, currentTransferredPercent);
	}
	
	public void cancelProgress() {
		
		// uploadFile stays null until onPreExecute runs, so a task cancelled before starting
		// reports no progress reset.
		if (uploadFile != null) {
			getService().updateProgress(uploadFile, id, 0);
		}
	}
	
	public int getId() {
		return id;
	}
	
	public MediaModel getUploadFile() {
		return uploadFile;
	}
	
	/**
	 * 사용자에 의해서 업로드 작업이 취소된 경우 BaseUploadTask 클래스의 cancel 함수 호출 (onCancelled 가 호출됨)
	 */
	public void cancelByUser() {
		// The flag must be set before cancel(true) because onCancelled reads it to choose between
		// cancelled and failed.
		isCancelledByUser = true;
		cancel(true);
		cancelProgress();
	}
	
	public void cancelBySystem() {
		isCancelledByUser = false;
		cancel(true);
		cancelProgress();
	}

	public static String getStatusMessage(int status) {
		Context context = DaumCloudApplication.getInstance();
		int stringId = -1;
		if (status == UPLOAD_PROGRESS_STATUS_UNKNOWN) {
			stringId = R.string.upload_status_unknown;
		} else if (status == UPLOAD_PROGRESS_STATUS_READY) {
			stringId = R.string.upload_status_ready;
		} else if (status == UPLOAD_PROGRESS_STATUS_PROGRESS) {
			stringId = R.string.upload_status_progress;
		} else if (status == UPLOAD_PROGRESS_STATUS_SUCCESS) {
			stringId = R.string.upload_status_success;
		} else if (status == UPLOAD_PROGRESS_STATUS_FAILED) {
			stringId = R.string.upload_status_failed;
		} else if (status == UPLOAD_PROGRESS_STATUS_FAILED_MEDIA_IN_SHARED_FOLDER) {
			stringId = R.string.upload_status_failed_media_in_shared_folder;
		} else if (status == UPLOAD_PROGRESS_STATUS_CANCELLED) {
			stringId = R.string.upload_status_cancelled;
		} else if (status == UPLOAD_PROGRESS_STATUS_USER_STOPPED_ALL_UPLOAD) {
			stringId = R.string.upload_status_user_stopped_all_upload;
		}
		// Unrecognized status codes map to an empty string instead of throwing.
		return  stringId == -1 ? "" :  context.getResources().getString(stringId);
	}

	protected ArrayList<MediaModel> getList() {
		return getService().getFileListToUpload();
	}

	public static boolean canStartUploadFromThis(int status) {
		return  status == UPLOAD_PROGRESS_STATUS_UNKNOWN || status == UPLOAD_PROGRESS_STATUS_READY
				|| status == UPLOAD_PROGRESS_STATUS_FAILED
				|| status == BaseUploadTask.UPLOAD_PROGRESS_STATUS_USER_STOPPED_ALL_UPLOAD;
	}

	public static boolean isFailedStatus(int status) {
		return status == UPLOAD_PROGRESS_STATUS_FAILED || status == UPLOAD_PROGRESS_STATUS_FAILED_MEDIA_IN_SHARED_FOLDER;
	}
}
