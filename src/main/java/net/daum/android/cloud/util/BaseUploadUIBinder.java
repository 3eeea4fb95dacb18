/*
 * Connects an upload service to one screen: a list of queued items, a total progress bar with
 * percent text, a "current/total" counter and a single transfer button that switches between
 * start, stop and done modes. Callers inject the views through the setters and then call init(),
 * which builds the adapter from the service's adapter list, wires the button, the scrolling and
 * the service callbacks, and marks the binder initialized. The service owns the list and the
 * upload state. The binder pushes that list into the adapter through notifyDataSetChanged() and
 * mirrors the service's progress callbacks into the views. Subclasses supply the adapter and the
 * service instance.
 */
package net.daum.android.cloud.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import net.daum.android.cloud.R;
import net.daum.android.cloud.adapter.SectionedListAdapter;
import net.daum.android.cloud.adapter.SectionedListAdapter.CancelButtonCallback;
import net.daum.android.cloud.model.FolderModel;
import net.daum.android.cloud.model.content.MediaModel;
import net.daum.android.cloud.preference.CloudPreference;
import net.daum.android.cloud.service.BaseUploadService;
import net.daum.android.cloud.service.BaseUploadService.Callback0;
import net.daum.android.cloud.service.BaseUploadService.Callback1;
import net.daum.android.cloud.service.BaseUploadService.Callback3;
import net.daum.android.cloud.service.BaseUploadService.Callback4;

/**
 * 이 클래스는, Upload Service를 사용자 Activity와 연결해주는 Binder 클래스이다.
 *
 */
public abstract class BaseUploadUIBinder
{
	/**
	 * Cast to Activity whenever the screen has to be closed, so it must be an Activity.
	 */
	protected Context context;

	protected ListView uploadListView;
	protected SectionedListAdapter uploadListAdapter;
	protected ListBecameEmptyCallback listBecameEmptyCallback;

	/**
	 * Becomes true only at the end of init() when a service exists; tryStartUpload() and
	 * stopUploadByUser() check it and call init() first if it is still false.
	 */
	private boolean initialized = false;

	private ProgressBar uploadTotalProgressBar;
	private UploadFinishCallback uploadFinishCallback;
	private TextView uploadTotalPercentView;
	private TextView uploadTotalProgressView;

	/**
	 * Modes of transferBtn; transferButtonType holds one of them and decides which handler a click
	 * runs.
	 */
	private static final int TYPE_START_UPLOAD = 0;
	private static final int TYPE_STOP_UPLOAD = 1;
	private static final int TYPE_DONE = 2;

	private int transferButtonType;
	private Button transferBtn;

	private Runnable onRequestToClose;
	private Runnable onListChanged;

	/**
	 * Set when the user drags the list, so progress callbacks stop moving the selection; cleared
	 * again in actionWhenUploadStarted().
	 */
	protected boolean disableAutoScroll = false;

	public BaseUploadUIBinder(Context context)
	{
		this.context = context;
	}

    /**
     * Receives the failure counts that the service passes when it reports the end of the upload.
     */
    public interface UploadFinishCallback
    {
    	public void finished(int totalFailureNum, int mediaFailureNum);
    }

	protected abstract SectionedListAdapter createListAdapter(Context context, ArrayList<Parcelable> list);
	protected abstract BaseUploadService getUploadService();

    /**
     * Every view setter must have been called first, because this dereferences the percent view,
     * progress bar, list view and transfer button. If getUploadService() returns null, the
     * activity is finished before any adapter is built and initialized stays false.
     */
    public void init()
    {
    	// An idle service shows the done mode if its upload finished and the start mode otherwise;
    	// a running task gets the stop mode further down through actionWhenUploadStarted().
    	if(getUploadService() != null && getUploadService().isTaskExecuting() == false)
    	{
    		if(getUploadService().isUploadFinished())
    		{
    			Debug2.d("setTransferButtonAsDone on init()");
    			setTransferButtonAsDone();
    		}
    		else if(!getUploadService().isTaskExecuting())
    		{
    			Debug2.d("setTransferButtonAsStartUpload on init()");
    			setTransferButtonAsStartUpload();
    		}
    	}

    	uploadTotalPercentView.setText("");
    	uploadTotalProgressBar.setProgress(0);
    	if(getUploadService() == null)
    	{
    		((Activity)context).finish();
    		return;
    	}
    	uploadListAdapter = createListAdapter(context, getListForAdapter());
    	// Cancel buttons stay hidden until initForCancelButtons() has set their callback.
    	uploadListAdapter.setShowCancelButton(false);
    	notifyDataSetChanged();

    	Debug2.d("adapter list size : %d, service list size : %d, service list for adapter size : %d", uploadListAdapter.getCount(), getUploadService().getFileListSize(), getUploadService().getListForAdapter().size());

    	uploadListView.setAdapter(uploadListAdapter);

		bindTransferButtonAction();

		bindListViewScrollAction();

        BaseUploadService uploadService = getUploadService();

        // 업로드 서비스를 사용할 수 없으면 액티비티를 닫는다.
        if(uploadService == null)
        {
        	((Activity)context).finish();
        }
        else
        {
	        // The service callbacks are bound before the running-task check, so events that arrive
	        // from here on already update these views.
	        bindCallbacksForService(uploadService);

	        if(uploadService.isTaskExecuting())
	        {
	        	Debug2.d("uploadService.isTaskExecuting() => actionWhenUploadStarted()");
	        	actionWhenUploadStarted();
	        }

	        updateBottomUI();
	        initForCancelButtons();

	        initialized = true;
        }
    }

    private ArrayList<Parcelable> getListForAdapter()
    {
    	return getUploadService().getListForAdapter();
    }
    private void setListForAdapter(ArrayList<Parcelable> list)
    {
    	getUploadService().setListForAdapter(list);
    	notifyDataSetChanged();
    }

    /**
     * Guarantees a non-null adapter list, then turns on per-row cancel buttons whose callback
     * marks the item canceled, stops it if it is the running task, and updates the empty-list
     * callback and the button mode.
     */
    private void initForCancelButtons()
    {
    	Debug2.d("2] adapter list size : %d, service list size : %d, service list for adapter size : %d", uploadListAdapter.getCount(), getUploadService().getFileListSize(), getUploadService().getListForAdapter().size());
	    if(getListForAdapter() == null)
	    	setListForAdapter(new ArrayList<Parcelable>());

    	Debug2.d("3] adapter list size : %d, service list size : %d, service list for adapter size : %d", uploadListAdapter.getCount(), getUploadService().getFileListSize(), getUploadService().getListForAdapter().size());
	    Debug2.d("init : list size is %d", getListForAdapter().size());

    	uploadListAdapter.setShowCancelButton(true);
    	uploadListAdapter.setCancelButtonCallback(new CancelButtonCallback()
    	{
			@Override
			public void run(int positionAtAdapter, MediaModel uploadFile, FolderModel uploadFolder)
			{
				Debug2.d("CANCEL] cancelButtonCallback");
				// Positions at or past the end of the current list are ignored.
				if(positionAtAdapter < getListForAdapter().size())
				{
					// Read before setAsCanceled() changes the item's state, so the check reflects
					// the item as it was when the button was pressed.
					boolean isCurrentTask = getUploadService().isCurrentTask(positionAtAdapter);

					setAsCanceled(positionAtAdapter, uploadFile, uploadFolder);

					if(isCurrentTask && getUploadService().isTaskExecuting())
					{
						Debug2.d("CANCEL] current task! so cancel it.");
						getUploadService().cancelCurrentAndResumeNext();
					}
					if(getListForAdapter().size() == 0 && listBecameEmptyCallback != null)
						listBecameEmptyCallback.run();

					// The button turns to done when nothing is left to upload or the actual total
					// is zero, for example when the last pending file is canceled.
					if(getUploadService().hasNothingToUploadMore() || getUploadService().getActualTotalNum() == 0)
						setTransferButtonAsDone();
				}
			}
    	});
		notifyDataSetChanged();
    }

	/**
	 * Converts the adapter position to a service id before marking it, then resets the total size
	 * so the next percent is computed without the canceled file, and refreshes the counter and
	 * percent.
	 */
	protected void setAsCanceled(int position, MediaModel uploadFile, FolderModel uploadFolder)
	{
		Debug2.d("setAsCanceled @ %d, name : %s", position, uploadFile.getName());
		int id = getUploadService().convertPositionToId(position);
		getUploadService().setAsCanceled(id);
		notifyDataSetChanged();
		getUploadService().resetTotalUploadSize();
		updateBottomUI();
	}

	@SuppressWarnings("unused")
	private void removeFileFromListForAdapter(int position, MediaModel uploadFile, FolderModel uploadFolder)
	{
		Debug2.d("CANCEL] removeFileFromListForAdapter");
		getListForAdapter().remove(position);
		boolean prevItemIsMyFolderModel = false;
		boolean nextItemIsAnotherFolderModel = false;
		boolean isPastEnd = false;
		if(position - 1 >= 0 && getListForAdapter().get(position - 1) instanceof FolderModel)
		{
			FolderModel modelAbove = (FolderModel)getListForAdapter().get(position - 1);
			if(FolderModel.isSameFolder(modelAbove, uploadFolder))
			{
				prevItemIsMyFolderModel = true;
			}
		}
		if(position < getListForAdapter().size() - 1 && getListForAdapter().get(position) instanceof FolderModel)
		{
			nextItemIsAnotherFolderModel = true;
		}
		if(position >= getListForAdapter().size())
			isPastEnd = true;
		if(prevItemIsMyFolderModel && (nextItemIsAnotherFolderModel || isPastEnd))
		{
			getListForAdapter().remove(position - 1);
		}
	}

	private void bindCallbacksForService(final BaseUploadService uploadService)
	{
		// Each new current item moves the list selection (unless auto-scroll is off) and updates
		// the counter.
		uploadService.setOnSetCurrentUploadPositionCallback(new Callback1() {
			@Override
			public void action(int id) {
	    		setCurrentUploadFileNumber(id);
			}
		});


		uploadService.SetOnUploadTotalPercentChanged(new Callback1() {
			@Override
			public void action(int percent) {
				updateUploadTotalPercent(percent);
			}
		});

    	// Zero tells stopByNetwork() not to show a toast.
    	uploadService.setOnSuspendUpload(new Callback0() {
			@Override
			public void action()
			{
				stopByNetwork(0);
			}
		});

        uploadService.setOnProgressUpdate(new Callback4() {
        	// Flipped to true after the first scroll, so this progress callback scrolls to the
        	// running item only once for the life of the binding.
        	private boolean neverDone = false;

			@Override
			public void action(MediaModel uploadFile, int currentUploadTaskId, int currentTransferredPercent)
			{
				if(uploadFile != null)
				{
					moveToCurrentScrollJustOnce(currentUploadTaskId);

					// The service turns the current file's percent into an overall percent;
					// updateUploadTotalPercent() caps it at 100.
					int totalPercent = uploadService.calcUploadTotalPercent(uploadFile, currentUploadTaskId, currentTransferredPercent);
					updateUploadTotalPercent(totalPercent);

					uploadListAdapter.notifyDataSetChanged();
				}
			}

			protected void moveToCurrentScrollJustOnce(int currentUploadTaskId)
			{
				if(!neverDone)
				{
					int currentUploadFileNum = getUploadService().convertIdToPosition(currentUploadTaskId);
		    		gotoListSelection(currentUploadFileNum);
					neverDone = true;
				}
			}
		});

        uploadService.setOnSetCurrentUploadStatusCallback(new Callback3() {
			@Override
			public void action(int id, int status)
			{
				uploadListAdapter.notifyDataSetChanged();
			}
		});

        uploadService.setOnUploadFinished(new Callback3() {
			@Override
			public void action(int totalFailureNum, int mediaFailureNum)
			{
				if(uploadFinishCallback != null)
				{
					uploadFinishCallback.finished(totalFailureNum, mediaFailureNum);
				}

				uploadListAdapter.notifyUploadFinished();
			}
		});

        // Switches the button to stop mode and may show the 3G notice each time the service
        // reports a start.
        uploadService.setOnUploadStarted(new Runnable() {
			@Override
			public void run()
			{
				actionWhenUploadStarted();
			}
		});

        // Re-pushes the service list into the adapter whenever the service changes it.
        uploadService.setOnListChanged(new Runnable() {
			@Override
			public void run()
			{
				notifyDataSetChanged();
			}
		});
	}

	private void bindListViewScrollAction()
	{
    	uploadListView.setOnScrollListener(new OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
				// Only a finger drag disables auto-scroll; flings and programmatic scrolls leave
				// it as it is.
				if(scrollState == SCROLL_STATE_TOUCH_SCROLL)
				{
					disableAutoScroll = true;
				}

                switch (scrollState)
                {
                    case OnScrollListener.SCROLL_STATE_IDLE:
                    {
                        // When scrolling stops, images are loaded for each visible child; mFirst +
                        // i is the adapter position of child i, and indexes past the adapter count
                        // are skipped.
                        int mFirst = view.getFirstVisiblePosition();
                        int mCount = view.getChildCount();
                        for (int i = 0; i < mCount; i++)
                        {
                        	if(mFirst + i < uploadListAdapter.getCount())
                        		uploadListAdapter.loadImage(mFirst + i, view.getChildAt(i));
                        }

                        // Any state other than idle marks the adapter busy.
                        uploadListAdapter.setIdle(true);
                    }
                    break;
                    default:
                    	uploadListAdapter.setIdle(false);
                    	break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
            }
        });
	}

	private void bindTransferButtonAction()
	{
		// The click handler acts on the current mode, not on the button text.
		transferBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(transferButtonType == TYPE_START_UPLOAD)
				{
					startUploadBtnClicked();
				}
				else if(transferButtonType == TYPE_STOP_UPLOAD)
				{
					stopUploadBtnClicked();
				}
				else if(transferButtonType == TYPE_DONE)
				{
					uploadDoneBtnClicked();
				}

				// 버튼 클릭 비활성화했다가 활성화시키기
				transferBtn.setEnabled(false);
				// The button stays disabled for 500 ms after each click, so a second tap in that
				// window does nothing.
				transferBtn.postDelayed(new Runnable() {
					@Override
					public void run()
					{
						transferBtn.setEnabled(true);
					}
				}, 500);
			}
		});
	}

	/**
	 * If onRequestToClose is set, it handles the close on its own. Otherwise the service data is
	 * cleaned up only when no task is running, and the activity is finished either way.
	 */
	protected void uploadDoneBtnClicked()
	{
		Debug2.d("transferDone Button Clicked");
		if(onRequestToClose != null)
		{
			Debug2.d("transferDone Button Clicked - executing a callback");
			onRequestToClose.run();
		}
		else
		{
			Debug2.d("transferDone Button Clicked - otherwise..");

			if(!getUploadService().isTaskExecuting())
			{
				Debug2.d("transferDone Button Clicked - cleaning up all data");
				getUploadService().cleanUpAllData();
			}

			Debug2.d("transferDone Button Clicked - finish the activity");
			((Activity)context).finish();
		}
	}

	protected void stopUploadBtnClicked()
	{
		Debug2.d("uploadBtn clicked : stopping upload...");
		stopUploadByUser();
	}

	/**
	 * Start permission is granted before the attempt; stopUploadByUser() withdraws it.
	 */
	protected void startUploadBtnClicked()
	{
		Debug2.d("uploadBtn clicked : starting upload!");
		getUploadService().setAllowedToTryStartUpload(true);
		tryStartUpload();
	}

	protected void actionWhenUploadStarted()
	{
		disableAutoScroll = false;

		setTransferButtonAsStopUpload();
		notifyIfUsing3g();
	}

	private void notifyIfUsing3g()
	{
		// The notice appears when the preference allows 3G and canUseNetworkExcept3G() reports
		// false.
		if(CloudPreference.getInstance().use3GNetwork() && NetworkStatus.canUseNetworkExcept3G() == false)
		{
			Debug2.d("showing toast from BaseUploadUIBinder::notifyIfUsing3g");
			Toast.makeText(context, R.string.upload_now_using_3g4g, Toast.LENGTH_LONG).show();
		}
	}

	public void updateBottomUI()
	{
		BaseUploadService uploadService = getUploadService();

    	if(uploadService != null)
    	{
    		// With an empty list the counter is cleared. Otherwise the current id is capped at
    		// listSize - 1: with listSize 5, id 7 becomes 4, id 4 stays 4 and id 3 stays 3.
    		int listSize = uploadService.getFileListSize();
    		if(listSize == 0)
    		{
    			setCurrentUploadFileNumber(0, false);
    		}
    		else
    		{
    			int id = uploadService.getCurrentUploadTaskId();
    			id = id + 1 >= listSize ? listSize - 1 : id;
    			setCurrentUploadFileNumber(id, false);
    		}

    		Debug2.d("TP] percent from updateBottomUI @ BaseUploadUIBinder : %d", uploadService.calcUploadTotalPercent());
    		updateUploadTotalPercent(uploadService.calcUploadTotalPercent());
    	}
	}

	public void tryStartUpload()
	{
		Debug2.d("tryStartUpload");

		if(initialized == false)
			init();

		BaseUploadService uploadService = getUploadService();
		if(uploadService.tryStartUpload() == false)
		{
			int failCode = uploadService.getUploadFailedCode();
			// Fail codes 0 and 1 lead to the alert dialog; any other code is only logged.
			if(failCode == 1 || failCode == 0)
			{
				showStartUploadFailedMsg();
			}
			else
			{
				Debug2.d("fail.. code : " + failCode);
			}
		}
	}

	public void stopUploadByUser()
	{
		if(initialized == false)
			init();

		BaseUploadService uploadService = getUploadService();
		uploadService.stopUploadByUser();
		// After a user stop the service is not allowed to start again until the start button is
		// pressed.
		uploadService.setAllowedToTryStartUpload(false);
		Debug2.d("setTransferButtonAsStartUpload on stopUploadByUser()");
		setTransferButtonAsStartUpload();
	}

	protected void setCurrentUploadFileNumber(int id)
	{
		setCurrentUploadFileNumber(id, true);
	}
	/**
	 * Shows the one-based actual file number over the actual total, capped at the total. If
	 * getActualFileId() gives 2 and the total is 5 the text is "3/5"; if it gives 5 with a total
	 * of 5, the 6 is capped to "5/5".
	 */
	protected void setCurrentUploadFileNumber(int id, boolean gotoSelection)
	{
		int position = getUploadService().convertIdToPosition(id);
		if(gotoSelection && disableAutoScroll == false)
			gotoListSelection(position);

		int totalNum = getUploadService().getFileListSize();
		if(totalNum > 0)
		{
			int current = getUploadService().getActualFileId(id);
			current += 1;

			int total = getUploadService().getActualTotalNum();

			if(current > total)
				current = total;

			uploadTotalProgressView.setText(String.format("%d/%d", current, total));
		}
		else
		{
			uploadTotalProgressView.setText("");
		}
	}

	@SuppressLint("NewApi")
	public void gotoListSelection(int position)
	{
		// smoothScrollToPosition is only used from API level 8; older devices jump straight to the
		// row with setSelection.
		boolean sdkSupports = Build.VERSION.SDK_INT >= 8;
		// For a jump of more than three rows the list first moves directly to the row just before
		// the target and then smooth-scrolls the last step. With the selection at 0 and a target
		// of 10, it calls setSelection(9) and then smooth-scrolls to 10.
		boolean tooMany = Math.abs(uploadListView.getSelectedItemPosition() - position) > 3;

		if(sdkSupports)
		{
			if(tooMany && position > 0)
			{
				uploadListView.requestFocusFromTouch();
				uploadListView.setSelection(position - 1);
			}
			uploadListView.smoothScrollToPosition(position);
		}
		else
		{
			uploadListView.requestFocusFromTouch();
			uploadListView.setSelection(position);
		}
	}

	private void updateUploadTotalPercent(int percent)
	{
		if(percent > 100)
			percent = 100;

		uploadTotalPercentView.setText(String.format("%d%%", percent));
		uploadTotalProgressBar.setProgress(percent);

		getUploadService().getUploadTotalTransferred();
		getUploadService().getUploadTotalSize();
	}

	/**
	 * After the files are added, the service rebuilds its lists before the adapter is refreshed,
	 * so the adapter sees the new rows.
	 */
	public void addAllFiles(ArrayList<MediaModel> files, FolderModel folder)
	{
		Debug2.d("addAllFiles - begin");
		getUploadService().addAllFiles(files, folder);
		getUploadService().updateAllLists();
		notifyDataSetChanged();
	}

	/**
	 * Before init() there is no adapter, so only the onListChanged listener runs.
	 */
	private void notifyDataSetChanged()
	{
		if(uploadListAdapter != null)
			uploadListAdapter.setList(getList());

		if(onListChanged != null)
			onListChanged.run();
	}

    /**
     * Each mode setter changes only the stored mode and the button's look; the click handler reads
     * the mode.
     */
    public void setTransferButtonAsStartUpload()
    {
    	Debug2.d("setTransferButtonAsStartUpload");

    	transferButtonType = TYPE_START_UPLOAD;
    	transferBtn.setText("전송시작");
    	transferBtn.setTextColor(Color.WHITE);
    	transferBtn.setBackgroundResource(R.drawable.btn_normal_blue);
    }

    public void setTransferButtonAsStopUpload()
    {
    	Debug2.d("setTransferButtonAsStopUpload");

    	transferButtonType = TYPE_STOP_UPLOAD;
    	transferBtn.setText("전송중지");
    	transferBtn.setTextColor(Color.BLACK);
    	transferBtn.setBackgroundResource(R.drawable.btn_normal);
    }

    public void setTransferButtonAsDone()
    {
    	Debug2.d("setTransferButtonAsDone");

    	transferButtonType = TYPE_DONE;
    	transferBtn.setText("전송완료");
    	transferBtn.setTextColor(Color.WHITE);
    	transferBtn.setBackgroundResource(R.drawable.btn_normal_blue);
    }

	public void setTotalPercentTextView(TextView uploadTotalPercentView)
	{
		this.uploadTotalPercentView = uploadTotalPercentView;
	}

	public void setTotalProgressBar(ProgressBar uploadTotalProgressBar)
	{
		this.uploadTotalProgressBar = uploadTotalProgressBar;
	}

	public void setUploadListView(ListView uploadListView)
	{
		this.uploadListView = uploadListView;
	}

	public void setUploadTotalProgressView(TextView uploadTotalProgressView)
	{
		this.uploadTotalProgressView = uploadTotalProgressView;
	}

	public void setOnUploadFinishCallback(UploadFinishCallback callback)
	{
		this.uploadFinishCallback = callback;
	}

	public void setTransferBtn(Button transferBtn)
	{
		this.transferBtn = transferBtn;
	}

	public void disableTransferBtn()
	{
		transferBtn.setEnabled(false);
	}

	public void setOnRequestToClose(Runnable onRequestToClose)
	{
		this.onRequestToClose = onRequestToClose;
	}

	/**
	 * message is a string resource id; zero skips the toast. Any toast is posted two seconds later
	 * through a Handler created on the calling thread, while the upload is stopped and the button
	 * reset right away.
	 */
	public void stopByNetwork(final int message)
	{
		Debug2.d("STOP] stopByNetwork " + message);

		if(message != 0)
		{
			Handler h = new Handler();
			h.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText(context, context.getResources().getString(message), Toast.LENGTH_LONG).show();
				}
			}, 2000);
		}

		Debug2.d("stopByNetwork from BaseUploadUIBinder -> autoUploadService.stopByNetwork()");

		Debug2.d("setTransferButtonAsStartUpload on stopByNetwork()");
		getUploadService().stopUpload();
		setTransferButtonAsStartUpload();
	}

	public void networkReady()
	{

	}

	protected void showStartUploadFailedMsg()
	{
		// A resource id of zero from the service means no dialog is shown.
		int uploadFailedAlertMsg = getUploadService().getUploadFailedAlertMsg();
		if(uploadFailedAlertMsg != 0)
		{
			new AlertDialog.Builder(context).setMessage(uploadFailedAlertMsg).setPositiveButton("확인", null).show();
		}
	}

	public boolean hasNoFile()
	{
		return getList() == null || getList().size() == 0;
	}

	public ArrayList<Parcelable> getList()
	{
		return getUploadService().getListForAdapter();
	}

	/**
	 * Reads a flat list in which each FolderModel sets the folder for the MediaModel items after
	 * it, up to the next FolderModel; files before any folder are added with a null folder. Other
	 * item types are logged and skipped.
	 */
	public void addObjectList(ArrayList<Parcelable> list)
	{
		FolderModel uploadFolder = null;
		for(Parcelable item : list)
		{
			if(item instanceof FolderModel)
			{
				uploadFolder = (FolderModel)item;
			}
			else if(item instanceof MediaModel)
			{
				MediaModel file = (MediaModel)item;
				getUploadService().addFile(file, uploadFolder);
			}
			else
			{
				Debug2.d("what kind of item is this ? %s", item.toString());
			}
		}
		// The lists are rebuilt once after the loop rather than after each file.
		getUploadService().updateAllLists();

		notifyDataSetChanged();
	}

	/**
	 * Only switches the button to done; it never switches it back to another mode.
	 */
	public void updateUI()
	{
		BaseUploadService uploadService = getUploadService();

		if(uploadService != null)
		{
			if(uploadService.isUploadFinished())
			{
				setTransferButtonAsDone();
			}
		}
	}

	public void setOnListChanged(Runnable callback)
	{
		this.onListChanged = callback;
	}

	/**
	 * Called from the cancel-button callback when the adapter list becomes empty.
	 */
	public interface ListBecameEmptyCallback
	{
		public void run();
	}

	public void setListBecameEmptyCallback(
			ListBecameEmptyCallback listBecameEmptyCallback)
	{
		this.listBecameEmptyCallback = listBecameEmptyCallback;
	}
}
