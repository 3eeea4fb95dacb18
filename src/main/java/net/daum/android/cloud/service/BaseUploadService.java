/*
 * Manages the upload queue for a bound Android service that subclasses turn into concrete
 * uploaders. The source of truth is a flat adapter list in which each FolderModel header is
 * followed by its MediaModel items; updateAllLists derives three parallel lists from it (media,
 * target folder, adapter row), all indexed by task id. A start goes tryStartUpload, then
 * canUploadNow, startUpload, prepareListToUpload, prepareListCallback and resumeUploadAt, which
 * builds a subclass task and calls executeNextTask. Running tasks report back through
 * setCurrentUploadTaskId, setUploadStatus, updateProgress, addTotalTransferredSize and
 * uploadFinished, and each forwards to an optional listener. Binding enables starts; unbinding and
 * destruction disable them.
 */
package net.daum.android.cloud.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.daum.android.cloud.R;
import net.daum.android.cloud.dao.TransactionDao;
import net.daum.android.cloud.dao.TransactionDaoImpl;
import net.daum.android.cloud.model.FolderModel;
import net.daum.android.cloud.model.content.MediaModel;
import net.daum.android.cloud.preference.CloudPreference;
import net.daum.android.cloud.util.BRMessage;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.NetworkStatus;

/**
 * 자동업로드 등에서 상속하여 사용하는 범용적인 업로드 서비스.
 */
public abstract class BaseUploadService extends Service {
    /**
     * Returned from onBind so that local clients can reach this service instance through
     * UploadServiceBinder.getService.
     */
    private final IBinder mBinder = new UploadServiceBinder();
    /**
     * Media in task-id order; updateAllLists rebuilds it, and index i here matches index i of
     * whereToUpload and positionsAtAdapter.
     */
    protected ArrayList<MediaModel> listToUpload = new ArrayList<MediaModel>();
    /**
     * Set true by onBind and false by onUnbind and onDestroy; while it is false, canUploadNow
     * refuses with UPLOAD_FAIL_NOT_ALLOWED.
     */
    protected boolean allowedToTryStartUpload = true;
    protected BaseUploadTask currentUploadTask;
    /**
     * Sum of sizes of items whose status is not 6 (canceled); getUploadTotalSize treats 0 as not
     * yet computed.
     */
    private long totalSizeToUpload = 0;
    /**
     * Grows through addTotalTransferredSize; it is zeroed only by resumeUploadAt(0) and
     * cleanUpAllData.
     */
    private long totalTransferredSize = 0;
    private int currentUploadTaskId;
    /**
     * Status per task id; a missing key reads as 0. Codes used here: 3 completed, 6 canceled, 7
     * stopped by user.
     */
    private HashMap<Integer, Integer> uploadStatusMap = new HashMap<Integer, Integer>();
    private HashMap<Integer, Integer> uploadProgressMap = new HashMap<Integer, Integer>();
    /**
     * Task id recorded by stopUpload or stopUploadByUser so that the next start resumes there; -1
     * means start from task 0.
     */
    protected int stoppedTaskId = -1;
    /**
     * Counted by mediaFailedUploadingToShareFolder and passed as the second argument of
     * onUploadFinished.
     */
    private int mediaFailedOnShareFolder = 0;
    /**
     * Display list: each FolderModel is followed by the MediaModel items bound for it, up to the
     * next FolderModel.
     */
    private ArrayList<Parcelable> listForAdapter = new ArrayList<Parcelable>();
    private ArrayList<FolderModel> whereToUpload;
    /**
     * positionsAtAdapter.get(taskId) is the index of that task's media inside listForAdapter.
     */
    private ArrayList<Integer> positionsAtAdapter;

    // 업로드 성공과 실패 클래스 코드를 구분하기 위해 필요한 값
    protected int uploadFailedCode = -1;

    // UPLOAD_FAIL_NOT_CONNECTED : 인터넷망 완전 연결 안됨
    // UPLOAD_FAIL_3G_FORBIDDEN : 3G 외의 망을 사용할 수 없으나 3G 사용 제한됨
    public static final int UPLOAD_FAIL_NOT_CONNECTED = 0;
    public static final int UPLOAD_FAIL_3G_FORBIDDEN = 1;
    /**
     * NOT_ALLOWED means the allowed flag is false, ALREADY_RUNNING means a task is executing;
     * UNKNOWN is only the initial value.
     */
    public static final int UPLOAD_FAIL_NOT_ALLOWED = 2;
    public static final int UPLOAD_FAIL_ALREADY_RUNNING = 3;
    public static final int UPLOAD_FAIL_UNKNOWN = -1;

    /**
     * Set true in resumeUploadAt and cleared by the stop methods or setTaskExecuting; while true,
     * canUploadNow blocks a second start.
     */
    protected boolean isTaskExecuting;

    // callbacks
    private Callback1 onSetCurrentUploadPositionCallback;
    private Callback1 onUploadTotalPercentChanged;
    private Callback0 onSuspendUpload;
    private Callback3 onUploadFinished;
    private Callback3 onSetCurrentUploadStatusCallback;
    private Callback4 onProgressUpdate;
    private Runnable onUploadStarted;
    private Runnable onListChanged;

    /**
     * False while a run is in progress; set true by uploadFinished or when resumeUploadAt finds
     * that nothing started.
     */
    protected boolean uploadFinished = false;
    private TransactionDao transactionDao = new TransactionDaoImpl();

    /**
     * Counts tasks that entered status 6; it is never decremented when a task leaves 6 and is
     * reset only by cleanUpAllData.
     */
    private int uploadCanceledNum = 0;

    /**
     * A false return leaves the reason in uploadFailedCode. A true return only means the start
     * path was entered: with an empty list or no startable task, nothing runs.
     */
    public boolean tryStartUpload() {
        boolean success = true;
        Debug2.d("tryStartUpload");
        if (canUploadNow()) {
            Debug2.d("tryStartUpload : canUploadNow");
            startUpload();
        } else {
            Debug2.d("tryStartUpload : can't upload now. fail code : %d",
                    uploadFailedCode);
            success = false;
        }

        return success;
    }

    /**
     * The checks run in order: connection, then network permission (3G preference on, or a non-3G
     * network available), then the allowed flag, then the executing flag. For example, a 3G-only
     * connection with the preference off gives UPLOAD_FAIL_3G_FORBIDDEN whatever the flag says. A
     * success does not reset uploadFailedCode, so it keeps its previous value.
     */
    protected boolean canUploadNow() {
        boolean canUpload = false;

        if (NetworkStatus.notConnected()) {
            uploadFailedCode = UPLOAD_FAIL_NOT_CONNECTED;
        } else if (CloudPreference.getInstance().use3GNetwork()
                || NetworkStatus.canUseNetworkExcept3G()) {
            if (isAllowedToTryStartUpload()) {
                if (!isTaskExecuting) {
                    canUpload = true;
                } else {
                    uploadFailedCode = UPLOAD_FAIL_ALREADY_RUNNING;
                }
            } else {
                uploadFailedCode = UPLOAD_FAIL_NOT_ALLOWED;
            }
        } else {
            uploadFailedCode = UPLOAD_FAIL_3G_FORBIDDEN;
        }

        return canUpload;
    }

    public boolean isAllowedToTryStartUpload() {
        return allowedToTryStartUpload;
    }

    /**
     * Hook for subclasses: returning false makes prepareListCallback skip the start entirely.
     */
    protected boolean validateBeforeStartingUpload() {
        return true;
    }

    protected void startUpload() {
        Debug2.d("startUpload");

        // prepareListToUpload calls the callback synchronously, on the caller's thread.
        prepareListToUpload(prepareListCallback);
    }

    /**
     * Protected field, so a subclass can replace the start behaviour that runs once the list is
     * known.
     */
    protected PrepareListCallback prepareListCallback = new PrepareListCallback() {

        @Override
        public void actionWhenListExists(ArrayList<MediaModel> result) {
            Debug2.d("startUpload : actionWhenListExists %d", result.size());

            if (validateBeforeStartingUpload()) {
                // The total is recomputed before each start so that items canceled since the last
                // run drop out of it.
                calculateTotalSizeToUpload();
                Debug2.d("startUpload : calculated upload total size : %d",
                        totalSizeToUpload);
                Debug2.d(
                        "PercentProblem] actionWhenListExists -> result.size() : %d",
                        result.size());
                // -1 means there is nothing startable, and then no task is created.
                int taskIdToStartUpload = getTaskIdToStartUpload();

                if (!isTaskExecuting && taskIdToStartUpload >= 0) {
                    resumeUploadAt(taskIdToStartUpload);
                } else {
                    Debug2.d("isTaskExecuting : %B, taskIdToStartUpload : %d",
                            isTaskExecuting, taskIdToStartUpload);
                }
            }
        }

        @Override
        public void actionWhenListisEmpty() {
            Debug2.d("startUpload : actionWhenListIsEmpty");
        }
    };

    /**
     * 재실행시 호출되는 메서드로서 TaskId에 해당하는 아이템부터 순차적 업로드를 실행한다.
     * 
     * @param taskIdToStartUpload 업로드를 시작할 task id
     */
    protected void resumeUploadAt(int taskIdToStartUpload) {
        // Only AutoUploadService instances show the balloon.
        showBalloonMessageIfAutoUpload();

        // Starting at task 0 is a fresh run, so the share-folder failure count and the transferred
        // bytes are zeroed; resuming at a later task keeps them.
        if (taskIdToStartUpload == 0) {
            mediaFailedOnShareFolder = 0;
            totalTransferredSize = 0;
        }

        // The flag is set before executeNextTask and read again after it; if it was cleared by
        // then, the run is marked finished and the started callback does not fire.
        setTaskExecuting(true);
        // Uses the no-argument factory; the start id is passed to executeNextTask instead.
        BaseUploadTask createdUploadTaskObject = createUploadTaskObject();
        createdUploadTaskObject.executeNextTask(taskIdToStartUpload);
        if (isTaskExecuting()) {
            Debug2.d("before executing setOnUploadStarted - 1");
            uploadFinished = false;
            executeUploadStartedCallback();
        } else {
            uploadFinished = true;
        }
    }

    /**
     * return upload target folder for the given file
     */
    public FolderModel getUploadFolderForFile(int fileId) {
        Debug2.d("BaseUploadService : getUploadFolderForFile %d", fileId);
        // fileId is a task id. Requires whereToUpload to have been filled by updateAllLists or
        // setWhereToUpload.
        return whereToUpload.get(fileId);
    }

    /**
     * Stores the id that calcUploadTotalPercent and the stop methods read, then notifies the
     * position listener.
     */
    public void setCurrentUploadTaskId(int currentUploadTaskId) {
        this.currentUploadTaskId = currentUploadTaskId;
        if (onSetCurrentUploadPositionCallback != null) {
            onSetCurrentUploadPositionCallback.action(currentUploadTaskId);
        }
    }

    public void setOnSetCurrentUploadPositionCallback(
            Callback1 onSetCurrentUploadPositionCallback) {
        this.onSetCurrentUploadPositionCallback = onSetCurrentUploadPositionCallback;
    }

    public void resetStatusAndProgressFor(int id) {
        uploadStatusMap.remove(id);
        uploadProgressMap.remove(id);
    }

    /**
     * A cancellation is counted only on the transition into 6, so setting 6 twice for the same id
     * adds one, not two.
     */
    public void setUploadStatus(int id, int status) {
        // 6 : 취소됨
        if (getUploadStatus(id) != 6
                && status == 6) {
            uploadCanceledNum++;
        }

        uploadStatusMap.put(id, status);

        if (onSetCurrentUploadStatusCallback != null) {
            onSetCurrentUploadStatusCallback.action(id, status);
        }
    }

    public int getUploadStatus(int id) {
        Integer uploadStatus = uploadStatusMap.get(id);
        // Returns 0 for an id that has no recorded status.
        return uploadStatus == null ? 0 : uploadStatus.intValue();
    }

    /**
     * The percent handed to the listener is computed from completed item counts, not from these
     * bytes.
     */
    public void addTotalTransferredSize(long size) {
        Debug2.d("PercentProblem] addTotalTransferedSize : %d", size);
        totalTransferredSize += size;

        if (onUploadTotalPercentChanged != null) {
            onUploadTotalPercentChanged.action(calcUploadTotalPercent());
        }
    }

    public void SetOnUploadTotalPercentChanged(Callback1 onUploadTotalPercent) {
        this.onUploadTotalPercentChanged = onUploadTotalPercent;
    }

    /**
     * Uses the id stored by setCurrentUploadTaskId; a value of -1 after cleanUpAllData is clamped
     * to 0.
     */
    public int calcUploadTotalPercent() {
        return calcUploadTotalPercentById(currentUploadTaskId);
    }

    /**
     * A system-side stop followed by the suspend listener; unlike stopUploadByUser, it does not
     * set status 7.
     */
    public void suspendUpload() {
        Debug2.d("suspendUpload");
        stopUpload();

        if (onSuspendUpload != null) {
            onSuspendUpload.action();
        }
    }

    public void setOnSuspendUpload(Callback0 onSuspendUpload) {
        this.onSuspendUpload = onSuspendUpload;
    }

    public void setOnUploadFinished(Callback3 onUploadFinished) {
        this.onUploadFinished = onUploadFinished;
    }

    // Task 에서 progress 받을때마다 콜백을 부를 메서드 파라미터 맞춤.
    public void updateProgress(MediaModel mediaModel, int taskId, int progress) {
        // Progress is stored before the listener runs, so a listener that calls getUploadProgress
        // sees the new value.
        setUploadProgress(taskId, progress);

        if (onProgressUpdate != null) {
            onProgressUpdate.action(mediaModel, taskId, progress);
        }
    }

    /**
     * Returns the map itself, so callers see later changes, until cleanUpAllData swaps in a new
     * map.
     */
    public HashMap<Integer, Integer> getUploadStatusMap() {
        return uploadStatusMap;
    }

    public void setOnProgressUpdate(Callback4 onProgressUpdate) {
        this.onProgressUpdate = onProgressUpdate;
    }

    public void setUploadTotalSize(long size) {
        this.totalSizeToUpload = size;
    }

    public long getUploadTotalSize() {
        // When every item is canceled, or the list is empty, the sum stays 0 and the recompute
        // repeats on each call.
        if (totalSizeToUpload == 0) {
            calculateTotalSizeToUpload();
        }
        return totalSizeToUpload;
    }

    public long getUploadTotalTransferred() {
        return totalTransferredSize;
    }

    /**
     * onListChanged is not cleared here; set it to null through setOnListChanged if needed.
     */
    public void removeAllCallbacks() {
        onSetCurrentUploadPositionCallback = null;
        onUploadTotalPercentChanged = null;
        onSuspendUpload = null;
        onProgressUpdate = null;
        onUploadFinished = null;
        onSetCurrentUploadStatusCallback = null;
        onUploadStarted = null;
    }

    public int getCurrentUploadTaskId() {
        return currentUploadTaskId;
    }

    /**
     * The loop index is the task id. Example: sizes 10, 20 and 30 with task 1 canceled give 40. A
     * null list leaves the previous total in place.
     */
    protected void calculateTotalSizeToUpload() {
        if (getFileListToUpload() != null) {
            long sum = 0;

            for (int i = 0; i < getFileListSize(); i++) {
                MediaModel item = getFileListToUpload().get(i);
                if (getUploadStatus(i) != 6) {
                    sum += item.getSize();
                }
            }

            totalSizeToUpload = sum;
            Debug2.d("calculateTotalSizeToUpload : %d files, %d bytes",
                    getFileListSize(), totalSizeToUpload);
        }
    }

    public void setTaskExecuting(boolean isTaskExecuting) {
        this.isTaskExecuting = isTaskExecuting;
    }

    public boolean isTaskExecuting() {
        return isTaskExecuting;
    }

    protected abstract BaseUploadTask createUploadTaskObject();

    // 특정 파일부터 업로드 할수 있도록 작업
    protected abstract BaseUploadTask createUploadTaskObject(int taskId);

    public void setCurrentUploadTask(BaseUploadTask currentUploadTask) {
        this.currentUploadTask = currentUploadTask;
    }

    /**
     * Does nothing without a current task. Otherwise it records the id for resuming, cancels as
     * the user, and marks the item 7; whether 7 can restart is decided by
     * BaseUploadTask.canStartUploadFromThis.
     */
    public void stopUploadByUser() {
        if (currentUploadTask != null) {
            stoppedTaskId = getCurrentUploadTaskId();
            Debug2.d("stopUpload. stoppedTaskId : %d", stoppedTaskId);

            currentUploadTask.cancelByUser();
            currentUploadTask = null;
            isTaskExecuting = false;

            // 7 : 사용자에 의해 중지됨
            setUploadStatus(stoppedTaskId, 7);
        }
    }

    public void stopUpload() {
        if (currentUploadTask != null) {
            stoppedTaskId = getCurrentUploadTaskId();
            Debug2.d("stopUpload. stoppedTaskId : %d", stoppedTaskId);

            currentUploadTask.cancelBySystem();
            currentUploadTask = null;
            isTaskExecuting = false;
        }
    }

    public int getFileListSize() {
        return getFileListToUpload() == null ? 0 : getFileListToUpload().size();
    }

    /**
     * Example with 5 items and stoppedTaskId 2: if task 2 is 6 and task 3 is startable, it returns
     * 3. A non-startable status other than 6 returns -1, and so does a stoppedTaskId of 5 or more.
     * Only a canceled item triggers the forward scan.
     */
    protected int getTaskIdToStartUpload() {

        int taskIdToStartUpload = 0;
        if (stoppedTaskId >= 0) {
            taskIdToStartUpload = stoppedTaskId;
        }

        if (taskIdToStartUpload >= getFileListSize()) {
            Debug2.d("taskIdToStartUpload is -1. because : taskId >= getListSize()  == %d >= %d ",
                    taskIdToStartUpload, getFileListSize());
            taskIdToStartUpload = -1;
        } else {
            int currentUploadStatus = getUploadStatus(taskIdToStartUpload);

            if (!BaseUploadTask
                    .canStartUploadFromThis(currentUploadStatus)) {
                // 취소된 항목이면 이후에서 시작 가능한 항목을 찾는다.
                if (currentUploadStatus == 6) {
                    for (int i = taskIdToStartUpload + 1; i < getFileListSize(); i++) {
                        if (BaseUploadTask
                                .canStartUploadFromThis(getUploadStatus(i))) {
                            return i;
                        }
                    }
                }

                taskIdToStartUpload = -1;
            }
        }

        return taskIdToStartUpload;
    }

    public void setAllowedToTryStartUpload(boolean allowedToTryStartUpload) {
        Debug2.d("setAllowedToTryStartUpload : %B", allowedToTryStartUpload);
        this.allowedToTryStartUpload = allowedToTryStartUpload;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Debug2.d("upload service bind");
        // Binding re-enables starts, even after onUnbind disabled them.
        setAllowedToTryStartUpload(true);
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Debug2.d("upload service unbind");
        // The return value comes from super, so this class does not request onRebind.
        setAllowedToTryStartUpload(false);
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Debug2.d("upload service destroy");
        setAllowedToTryStartUpload(false);
        super.onDestroy();
    }

    /**
     * Gives local clients the concrete service instance.
     */
    public class UploadServiceBinder extends Binder {
        public BaseUploadService getService() {
            return BaseUploadService.this;
        }
    }

    public void prepareListToUpload(PrepareListCallback callback) {
        Debug2.d("prepareListToUpload");

        // Uses the size rather than the list, so a null list also takes the empty branch.
        if (getFileListSize() == 0) {
            Debug2.d("list is empty");
            callback.actionWhenListisEmpty();
        } else {
            Debug2.d("list has elements!");
            callback.actionWhenListExists(getFileListToUpload());
        }
    }

    /**
     * Callbacks used by prepareListToUpload; the list passed to actionWhenListExists is the
     * current upload list.
     */
    public static interface PrepareListCallback {
        void actionWhenListisEmpty();

        void actionWhenListExists(
                ArrayList<MediaModel> listToCheckDuplciatedUploadFile);
    }

    public ArrayList<MediaModel> getFileListToUpload() {
        return listToUpload;
    }

    /**
     * Stores the given list itself, not a copy, with null replaced by an empty list; the derived
     * lists are always rebuilt from it.
     */
    public void setListForAdapter(ArrayList<Parcelable> listForAdapter) {
        if (listForAdapter != null) {
            this.listForAdapter = listForAdapter;
        } else {
            this.listForAdapter = new ArrayList<Parcelable>();
        }
        updateAllLists();
    }

    public ArrayList<Parcelable> getListForAdapter() {
        return listForAdapter;
    }

    /**
     * Null becomes an empty list. This does not update whereToUpload or positionsAtAdapter, so
     * outside updateAllLists the caller must keep them in step.
     */
    public void setFileListToUpload(ArrayList<MediaModel> listToUpload) {
        Debug2.d("setFileListToUpload.. listToUpload : %d",
                listToUpload == null ? 0 : listToUpload.size());
        this.listToUpload = listToUpload;

        if (this.listToUpload == null) {
            this.listToUpload = new ArrayList<MediaModel>();
        }
    }

    public void setWhereToUpload(ArrayList<FolderModel> whereToUpload) {
        this.whereToUpload = whereToUpload;
    }

    public void setPositionsAtAdapter(ArrayList<Integer> positionsAtAdapter) {
        this.positionsAtAdapter = positionsAtAdapter;
    }

    public ArrayList<Integer> getPositionsAtAdapter() {
        return positionsAtAdapter;
    }

    // 위치값 기반으로 현재 업로드 파일인지 확인.
    public boolean isCurrentTask(int positionAtAdapter) {
        // Maps the current task's id through positionsAtAdapter and compares the result with an
        // adapter row; any missing piece gives false.
        if (currentUploadTask == null) {
            return false;
        }

        if (positionsAtAdapter == null) {
            return false;
        }

        if (positionsAtAdapter.size() <= currentUploadTask.getId()) {
            return false;
        }

        // The Integer is unboxed, so the rows are compared by value.
        return positionsAtAdapter.get(currentUploadTask.getId()) == positionAtAdapter;
    }

    public int getUploadFailedCode() {
        return this.uploadFailedCode;
    }

    public void mediaFailedUploadingToShareFolder() {
        mediaFailedOnShareFolder++;
    }

    public void setOnUploadStarted(Runnable onUploadStarted) {
        this.onUploadStarted = onUploadStarted;
    }

    /**
     * id 값을 리스트의 위치값으로 변환해준다. id 가 -1 인 경우 -1로 리턴한다. 그 외에는 리스트에서 포지션을
     * 찾을수 없는 경우이므로 확인후 적절한 처리가 필요하다.
     * 
     * @param id
     * @return int
     */
    public int convertIdToPosition(int id) {
        // Returns -1 when there is no mapping, when the id is negative, or when the id is out of
        // range.
        if (positionsAtAdapter == null || positionsAtAdapter.size() <= id
                || id < 0) {
            return -1;
        }
        return positionsAtAdapter.get(id);
    }

    public int convertPositionToId(int position) {
        // Linear search for the first task at that row; a folder header row, or a row not in the
        // mapping, gives -1. The Integer is unboxed for the comparison.
        if (positionsAtAdapter != null) {
            for (int i = 0; i < positionsAtAdapter.size(); i++) {
                if (positionsAtAdapter.get(i) == position) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void setUploadProgress(int taskId, int progress) {
        uploadProgressMap.put(taskId, progress);
    }

    public int getUploadProgress(int id) {
        Integer uploadProgress = uploadProgressMap.get(id);
        return uploadProgress == null ? 0 : uploadProgress.intValue();
    }

    public void setOnSetCurrentUploadStatusCallback(
            Callback3 onSetCurrentUploadStatusCallback) {
        this.onSetCurrentUploadStatusCallback = onSetCurrentUploadStatusCallback;
    }

    /**
     * Hides the balloon before notifying; the Callback3 parameters carry the failure count and the
     * share-folder failure count here.
     */
    public void uploadFinished(int totalFailureNum) {
        uploadFinished = true;
        BRMessage.hideBottomBalloonMessage(this);
        if (onUploadFinished != null) onUploadFinished.action(totalFailureNum, mediaFailedOnShareFolder);
    }

    /**
     * Assigns new empty lists instead of clearing the old ones, so holders of earlier references
     * keep the old contents.
     */
    protected void clearList() {
        listForAdapter = new ArrayList<Parcelable>();
        whereToUpload = new ArrayList<FolderModel>();
        positionsAtAdapter = new ArrayList<Integer>();
        listToUpload = new ArrayList<MediaModel>();
    }

    /**
     * Resets run state to its initial values. Callbacks, the allowed flag and isTaskExecuting are
     * left as they are, and currentUploadTaskId becomes -1.
     */
    public void cleanUpAllData() {
        Debug2.d("cleanUpAllData");
        Debug2.dump();

        stoppedTaskId = -1;
        clearList();
        uploadStatusMap = new HashMap<Integer, Integer>();
        uploadProgressMap = new HashMap<Integer, Integer>();
        currentUploadTaskId = -1;
        currentUploadTask = null;
        totalTransferredSize = 0;
        totalSizeToUpload = 0;
        mediaFailedOnShareFolder = 0;
        uploadFinished = false;
        uploadCanceledNum = 0;
    }

    public boolean isUploadFinished() {
        return uploadFinished;
    }

    protected void executeUploadStartedCallback() {
        if (onUploadStarted != null) {
            Debug2.d("before executing setOnUploadStarted - 2");
            onUploadStarted.run();
        }
    }

    /**
     * True when every item is 3 (completed) or 6 (canceled), and also true for an empty list.
     */
    public boolean hasNothingToUploadMore() {
        // 3 : 완료됨, 6 : 취소됨
        for (int i = 0; i < getFileListSize(); i++) {
            if (getUploadStatus(i) != 3
                    && getUploadStatus(i) != 6) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only not-connected and 3G-forbidden have their own messages; every other code falls back to
     * the generic alert.
     */
    public int getUploadFailedAlertMsg() {
        int msgId = R.string.upload_fail_alert;
        int failCode = this.getUploadFailedCode();

        if (failCode == UPLOAD_FAIL_NOT_CONNECTED) {
            msgId = R.string.upload_fail_network;
        } else if (failCode == UPLOAD_FAIL_3G_FORBIDDEN) {
            msgId = R.string.upload_fail_3g_alert;
        }

        return msgId;
    }

    public void resetTotalUploadSize() {
        // Zeroing first makes the total end at 0 when the list is null, rather than keeping a
        // stale value.
        setUploadTotalSize(0);
        calculateTotalSizeToUpload();
    }

    /**
     * The same task object is asked to move on after the user cancel; nothing happens when no task
     * is current.
     */
    public void cancelCurrentAndResumeNext() {
        int id = getCurrentUploadTaskId();
        Debug2.d("cancelCurrentAndResumeNext : current id = %d", id);
        if (currentUploadTask != null) {
            currentUploadTask.cancelByUser();
            currentUploadTask.executeNextTask();
        }
    }

    public TransactionDao getTransactionDao() {
        return transactionDao;
    }

    /**
     * Missing files are skipped. For a new folder, a header and the file are appended. For a known
     * folder, the file goes just before the next header. Example: [F1,a,F2,b] plus c for F1 gives
     * findAnyFolder(1)=2, so the result is [F1,a,c,F2,b]. The derived lists stay stale until
     * updateAllLists runs.
     */
    public void addFile(MediaModel uploadFile, FolderModel folderModel) {
        if (!new File(uploadFile.getPath()).exists()) {
            Debug2.d("Skip file due to non-existence : %s", uploadFile.getPath());
            return;
        }

        int positionInListForAdapter = findFolderInList(folderModel);
        boolean isNewFolder = positionInListForAdapter == -1;

        if (isNewFolder) {
            if (folderModel != null && uploadFile != null) {
                listForAdapter.add(folderModel);
                listForAdapter.add(uploadFile);
            } else {
                Debug2.d("something is null....");
            }
        } else {
            int nextFolderIndex = findAnyFolder(positionInListForAdapter + 1);

            boolean needToAddFileAtTheEnd = nextFolderIndex == -1;

            if (needToAddFileAtTheEnd) {
                if (uploadFile != null) {
                    listForAdapter.add(uploadFile);
                } else {
                    Debug2.d("uploadFile is null...");
                }
            } else {
                if (uploadFile != null) {
                    listForAdapter.add(nextFolderIndex, uploadFile);
                } else {
                    Debug2.d("uploadFile is null...");
                }
            }
        }
    }

    public void addAllFiles(ArrayList<MediaModel> listForFolder,
            FolderModel folderModel) {

        // Removes missing files from the caller's own list through the iterator, so that list
        // shrinks as a side effect.
        Iterator<MediaModel> iterator = listForFolder.iterator();
        while (iterator.hasNext()) {
            MediaModel item = iterator.next();
            String path = item.getPath();

            if (!new File(path).exists()) {
                Debug2.d("Skip file due to non-existence : %s", path);
                iterator.remove();
            }
        }

        Debug2.d("addAllFiles. before add : %d", getListForAdapter().size());

        int positionInListForAdapter = findFolderInList(folderModel);
        boolean isNewFolder = positionInListForAdapter == -1;
        // 해당 폴더의 리스트가 처음 추가될때

        if (isNewFolder) {
            if (folderModel != null && listForFolder != null) {
                listForAdapter.add(folderModel);
                listForAdapter.addAll(listForFolder);
            } else {
                Debug2.d("something is null...");
            }

        } else {
            // Same placement rule as addFile: the whole batch lands at the end of the folder's
            // existing group.
            int nextFolderIndex = findAnyFolder(positionInListForAdapter + 1);

            boolean needToAddFileAtTheEnd = nextFolderIndex == -1;
            if (needToAddFileAtTheEnd) {
                if (listForFolder != null) {
                    listForAdapter.addAll(listForFolder);
                } else {
                    Debug2.d("files is null");
                }
            } else {
                if (listForFolder != null) {
                    listForAdapter.addAll(nextFolderIndex, listForFolder);
                } else {
                    Debug2.d("files is null");
                }
            }
        }

        Debug2.d("addAllFiles. after add : %d (files were %d)",
                getListForAdapter().size(), listForFolder.size());

    }

    /**
     * Index of the first FolderModel at or after from, or -1 if there is none, meaning the group
     * runs to the end of the list.
     */
    private int findAnyFolder(int from) {
        for (int i = from; i < listForAdapter.size(); i++) {
            Object folderOrMedia = listForAdapter.get(i);

            if (folderOrMedia instanceof FolderModel) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Matches headers with FolderModel.isSameFolder and returns the first match, or -1.
     */
    private int findFolderInList(FolderModel folderModel) {
        for (int i = 0; i < listForAdapter.size(); i++) {
            Object object = listForAdapter.get(i);

            if (object instanceof FolderModel) {
                if (FolderModel.isSameFolder((FolderModel) object, folderModel)) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * One pass in which each media item takes the nearest preceding folder, or null if no folder
     * comes before it. Example: [F1,a,b,F2,c] gives media [a,b,c], folders [F1,F1,F2] and
     * positions [1,2,4]. Items that are neither type are logged and skipped.
     */
    public void updateAllLists() {
        Debug2.d("updateAllLists - begin");

        ArrayList<MediaModel> extracted = new ArrayList<MediaModel>();
        ArrayList<FolderModel> rootFolderList = new ArrayList<FolderModel>();
        ArrayList<Integer> positionAtAdapter = new ArrayList<Integer>();

        FolderModel currentFolderModel = null;

        Debug2.d("listForAdapter.size() : %d", listForAdapter.size());

        for (int i = 0; i < listForAdapter.size(); i++) {
            Object listItem = listForAdapter.get(i);

            if (listItem instanceof FolderModel) {
                currentFolderModel = (FolderModel) listItem;
            } else if (listItem instanceof MediaModel) {
                extracted.add((MediaModel) listItem);
                rootFolderList.add(currentFolderModel);
                positionAtAdapter.add(i);
            } else {
                if (listItem == null) {
                    Debug2.d("item is null ! position at %d", i);
                } else {
                    Debug2.e("what is this???? %s (%s)", listItem.getClass().getSimpleName(), listItem.toString());
                }
            }
        }

        Debug2.d("extracted : %d", extracted.size());
        // The three lists are set together so that indexes match; the total is recomputed before
        // listeners are told.
        setFileListToUpload(extracted);
        setWhereToUpload(rootFolderList);
        setPositionsAtAdapter(positionAtAdapter);
        calculateTotalSizeToUpload();

        if (onListChanged != null) {
            onListChanged.run();
        }

        Debug2.d("getList() : %d", getFileListToUpload().size());
        Debug2.d("updateAllLists - end");
    }

    public void showBalloonMessageIfAutoUpload() {
        // The balloon text is formatted with the current number of files to upload.
        if (this instanceof AutoUploadService) {
            Debug2.d("startUpload : %d", getFileListSize());
            String str = getResources().getString(R.string.upload_balloon_noti);
            Debug2.d("notionstart] actionWhenListExists @ BaseUploadService");
            BRMessage.sendBottomBallonMessage(getApplicationContext(),
                    String.format(str, getFileListSize()), 0);
        }
    }

    /**
     * Fired at the end of each updateAllLists.
     */
    public void setOnListChanged(Runnable runnable) {
        this.onListChanged = runnable;
    }

    /**
     * Gives an item's ordinal among the non-canceled items. Example: statuses [6,3,6,0] and id 3
     * give 2 canceled before it, so 3-2=1. A canceled id also counts itself.
     */
    public int getActualFileId(int id) {
        int canceledNum = getCanceledNum(id);
        if (getUploadStatus(id) == 6) {
            canceledNum++;
        }

        Debug2.d("getActualFileId => id : %d, canceledNum : %d", id, canceledNum);

        return id - canceledNum;
    }

    public int getActualTotalNum() {
        // uploadCanceledNum counts transitions into 6, so it can differ from the number of items
        // currently in status 6.
        return getFileListSize() - uploadCanceledNum;
    }

    /**
     * Counts status-6 items with ids strictly below id.
     */
    private int getCanceledNum(int id) {
        int canceledNum = 0;
        for (int i = 0; i < id; i++) {
            if (getUploadStatus(i) == 6) {
                canceledNum++;
            }
        }
        return canceledNum;
    }

    /**
     * The mediaModel and percent arguments are ignored; only taskId is used.
     */
    public int calcUploadTotalPercent(MediaModel mediaModel, int taskId, int percent) {
        return calcUploadTotalPercentById(taskId);
    }

    /**
     * Percent is the number of completed items among ids 0..taskId, times 100, divided by the
     * non-canceled count, rounded down. Example: 5 items with one canceled gives a base of 4; at
     * taskId 2 with two completed, the result is 200/4=50. A taskId at or past the list size gives
     * 0.
     */
    private int calcUploadTotalPercentById(int taskId) {
        if (taskId < 0) taskId = 0;
        int total = 0;
        for (int i = 0; i < getFileListSize(); i++) {
            if (getUploadStatus(i) != 6) {
                total++;
            }
        }

        int upload = 0;

        if (total != 0) {
            for (int i = 0; i <= taskId && getFileListSize() > taskId; i++) {
                if (getUploadStatus(i) == 3) {
                    upload++;
                }
            }

            return (upload * 100) / total;
        }

        return 0;
    }

    /**
     * Progress is zeroed first; the status change then updates the cancel count and fires the
     * status listener.
     */
    public void setAsCanceled(int taskId) {
        setUploadProgress(taskId, 0);
        setUploadStatus(taskId, 6);
    }

    /**
     * Receives the media, its task id and its current percent from updateProgress.
     */
    public static interface Callback4 {
        void action(MediaModel uploadFile, int uploadIndex, int currentTransferredPercent);
    }

    /**
     * Used both for status changes (id, status) and for the finish report (failure count,
     * share-folder failures).
     */
    public static interface Callback3 {
        void action(int taskId, int status);
    }

    public static interface Callback2 {
        void action(MediaModel uploadFile, int fileId);
    }

    public static interface Callback1 {
        void action(int id);
    }

    public static interface Callback0 {
        void action();
    }
}
