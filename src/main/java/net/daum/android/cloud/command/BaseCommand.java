/*
 * Runs one server operation off the UI thread and reports the outcome back on it. execute creates
 * an AsyncTask whose onPreExecute calls pre (loading dialog, optional re-login, timeout timer),
 * whose doInBackground calls the subclass's onBackground against the DAO from makeDaoImpl, and
 * whose onPostExecute or onCancelled calls post to dismiss the dialog and mark the job done. A
 * null result with a captured exception goes to onFailed, which lets the callback handle it first
 * and otherwise shows a message dialog chosen by exception type; every other outcome goes to the
 * callback's onSuccess. Subclasses supply onBackground and makeDaoImpl, plus optional dialog
 * overrides.
 */
package net.daum.android.cloud.command;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import net.daum.android.cloud.R;
import net.daum.android.cloud.application.DaumCloudApplication;
import net.daum.android.cloud.dao.BaseDao;
import net.daum.android.cloud.dao.exception.CommandTimeoutException;
import net.daum.android.cloud.dao.exception.DuplicateNameException;
import net.daum.android.cloud.dao.exception.ExportFailException;
import net.daum.android.cloud.dao.exception.FileNotFoundException;
import net.daum.android.cloud.dao.exception.HaveShareSubDirectoryException;
import net.daum.android.cloud.dao.exception.InvalidResponseException;
import net.daum.android.cloud.dao.exception.MaintenanceException;
import net.daum.android.cloud.dao.exception.MoveCopyrightException;
import net.daum.android.cloud.dao.exception.NetworkErrorException;
import net.daum.android.cloud.dao.exception.QuotaOverException;
import net.daum.android.cloud.dao.exception.SendMailFailException;
import net.daum.android.cloud.dao.exception.ShareFailedSameAccountException;
import net.daum.android.cloud.dao.exception.ShareFailedSomeException;
import net.daum.android.cloud.dao.exception.ShareFailedSubDirectoryException;
import net.daum.android.cloud.util.CloudLoginUtil;
import net.daum.android.cloud.util.DateUtils;
import net.daum.android.cloud.util.NetworkStatus;
import net.daum.android.cloud.util.StringUtils;
import net.daum.android.cloud.widget.LoadingDialog;
import net.daum.android.cloud.widget.SimpleDialogBuilder;

@SuppressWarnings("deprecation")
public abstract class BaseCommand<Param, Result> {
	/**
	 * Caller-side hooks; returning true from onFailed marks the error as handled, which stops
	 * BaseCommand from showing its own dialog. The context is filled in by setCallback.
	 */
	public abstract static class CommandCallback<Result> {
		private Context context;

		public Context getContext() {
			return context;
		}

		public void setContext(Context context) {
			this.context = context;
		}

		public abstract void onSuccess(Result result);

		public boolean onFailed(Exception exception) {
			return false;
		}
	}

	/**
	 * Bridges the AsyncTask lifecycle to the command's hooks; the exception field carries a
	 * background failure over to onPostExecute on the UI thread.
	 */
	private class Task extends AsyncTask<Param, Integer, Result> {
		private Exception exception;

		@Override
		protected void onPreExecute() {
			pre();
		}

		@Override
		protected Result doInBackground(Param... params) {
			Result result = null;
			try {
				result = onBackground(params);
			} catch (Exception e) {
				exception = e;
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Only the first value of each progress batch is forwarded, and a null entry is
			// dropped.
			if (progress[0] != null) {
				BaseCommand.this.onProgress(progress[0]);
			}
		}

		@Override
		protected void onPostExecute(Result result) {
			post();
			// Only a null result together with a captured exception counts as failure; a null
			// result without one, such as a command that returns null on purpose, goes to
			// onSuccess.
			if (result == null && exception != null) {
				BaseCommand.this.onFailed(exception);
			} else {
				BaseCommand.this.onSuccess(result);
			}
		}

		@Override
		protected void onCancelled() {
			post();
		}
	}

	protected CommandCallback<Result> commandCallback;
	protected LoadingDialog loadingDialog;
	protected Context context;
	protected boolean useReLoginLogic;
	/**
	 * Subclasses cast this to the DAO interface they need, so a replacement passed to setDao must
	 * implement that interface.
	 */
	protected BaseDao dao = null;
	protected Task task;

	private boolean useLoadingDialog = true;
	/**
	 * Milliseconds; zero or a negative value leaves the timeout off.
	 */
	private long timeout = -1;
	/**
	 * Reset by execute and set by post; the timeout runnable reads it to tell whether the task
	 * already finished.
	 */
	private boolean isJobDone = false;

	public BaseCommand(Context context) {
		this.context = context;
		this.useReLoginLogic = true;
		// makeDaoImpl runs here, before subclass field initializers, so implementations must not
		// rely on their own instance fields.
		dao = makeDaoImpl();
	}

	public BaseCommand<Param, Result> setDao(BaseDao newDao) {
		dao = newDao;
		return this;
	}

	public abstract Result onBackground(Param... params) throws Exception;

	public abstract BaseDao makeDaoImpl();

	public void pre() {
		if (useLoadingDialog) {
			showLoadingDialog();
		}
		// Re-login is skipped while the application reports its link activity running, and after
		// setUseReLoginLogic(false).
		if (useReLoginLogic && !DaumCloudApplication.getInstance().isLinkActivityRunning()) {
			CloudLoginUtil.reLoginIfExpired(context);
		}

		handleTimeout();
	}

	private void handleTimeout() {
		if (timeout > 0) {
			// The Handler binds to the calling thread's looper, the UI thread since pre runs from
			// onPreExecute; with setTimeout(30000) the check runs 30 seconds after the task
			// starts.
			Handler timeoutHandler = new Handler();
			timeoutHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (!isJobDone) {
						// cancel leads to onCancelled and post; the CommandTimeoutException is
						// then routed through the same onFailed path as any background failure.
						cancel();
						BaseCommand.this.onFailed(new CommandTimeoutException());
					}
				}
			}, timeout);
		}
	}

	public BaseCommand<Param, Result> setTimeout(long timeout) {
		this.timeout = timeout;
		return this;
	}

	public BaseCommand<Param, Result> setUseLoadingDialog(boolean use) {
		useLoadingDialog = use;
		return this;
	}

	public BaseCommand<Param, Result> setUseReLoginLogic(boolean use) {
		useReLoginLogic = use;
		return this;
	}

	protected void showLoadingDialog() {
		try {
			loadingDialog = createAndShowLoadingDialog();
		} catch (Exception e) {
			loadingDialog = null;
		}
	}

	protected LoadingDialog createAndShowLoadingDialog() {
		return LoadingDialog.show(context);
	}

	protected void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	private void post() {
		// The dialog is left alone while the activity is finishing, since its window is being torn
		// down; a non-Activity context always counts as not finishing.
		if (!isActivityFinished()) {
			dismissLoadingDialog();
		}

		isJobDone = true;
	}

	private void onSuccess(Result result) {
		if (getCallback() != null) {
			getCallback().onSuccess(result);
		}
	}

	private boolean onFailed(Exception exception) {
		boolean handled = true;

		// The callback gets first chance; the chain below runs only when there is no callback or
		// it returns false. handled becomes false only for an exception that matches none of the
		// branches.
		if (!(getCallback() != null && getCallback().onFailed(exception))) {
			if (exception instanceof NetworkErrorException) {
				// Network errors show one of two messages, depending on
				// NetworkStatus.notConnected().
				if (NetworkStatus.notConnected()) {
					new SimpleDialogBuilder(context, R.string.exception_network_none).show();
				} else {
					new SimpleDialogBuilder(context, R.string.exception_network_error).show();
				}
			} else if (exception instanceof MoveCopyrightException) {
				new SimpleDialogBuilder(context, R.string.exception_move_copyrightfolder).show();
			} else if (exception instanceof SendMailFailException) {
				new SimpleDialogBuilder(context, R.string.exception_send_mail).show();
			} else if (exception instanceof DuplicateNameException) {
				new SimpleDialogBuilder(context, R.string.exception_duplicate_name).show();
			} else if (exception instanceof InvalidResponseException) {
				new SimpleDialogBuilder(context, R.string.exception_network_error).show();
			} else if (exception instanceof FileNotFoundException) {
				new SimpleDialogBuilder(context, R.string.exception_file_folder_not_found).show();
			} else if (exception instanceof ExportFailException) {
				new SimpleDialogBuilder(context, R.string.exception_export_failed).show();
			} else if (exception instanceof ShareFailedSubDirectoryException) {
				new SimpleDialogBuilder(context, R.string.exception_share_failed_subdirectory).show();
			} else if (exception instanceof ShareFailedSameAccountException) {
				new SimpleDialogBuilder(context, R.string.exception_share_failed_same_account).show();
			} else if (exception instanceof ShareFailedSomeException) {
				new SimpleDialogBuilder(context, R.string.exception_share_failed_some).show();
			} else if (exception instanceof MaintenanceException) {
				MaintenanceException e = (MaintenanceException) exception;
				String starttime = e.getStartTime();
				String endtime = e.getEndTime();
				String msg = context.getText(R.string.exception_maintenance).toString();
				// The period is shown only when both times are present. Times use the pattern
				// yyyyMMddHHmm, for example 201201011230 for 1 January, 12:30.
				if (!(StringUtils.isNull(starttime) || StringUtils.isNull(endtime))) {
					starttime = DateUtils.convertToDate("yyyyMMddHHmm", "MM월 dd일 HH:mm", starttime);
					endtime = DateUtils.convertToDate("yyyyMMddHHmm", "MM월 dd일 HH:mm", endtime);
					msg += "\n(" + starttime + " ~ " + endtime + ")";
				}

				new SimpleDialogBuilder(context, R.string.exception_maintenance_title, msg).show(); 					
			} else if (exception instanceof HaveShareSubDirectoryException) {
				new SimpleDialogBuilder(context, R.string.exception_have_share_sub_directory).show();
			}else if (exception instanceof QuotaOverException) {
				new SimpleDialogBuilder(context, R.string.exception_quota_over_exception).show();
			} else {
				handled = false;
			}
		}

		return handled;
	}

	/**
	 * Empty hook that subclasses override to receive progress values on the UI thread.
	 */
	public void onProgress(Integer progress) {
	}

	public void cancel() {
		if (task != null) {
			// Passing true lets AsyncTask interrupt the background thread; before the first
			// execute there is no task and this does nothing.
			task.cancel(true);
		}
	}

	public boolean isCancelled() {
		if (task != null) {
			return task.isCancelled();
		}
		return false;
	}

	public void execute(Param... params) {
		isJobDone = false;
		// A fresh AsyncTask per call, because an AsyncTask instance can run only once; cancel,
		// isCancelled and getStatus then refer to the latest task.
		task = new Task();
		task.execute(params);
	}

	public AsyncTask.Status getStatus() {
		// Null before the first execute.
		return task != null ? task.getStatus() : null;
	}

	public Context getContext() {
		return context;
	}

	public CommandCallback<Result> getCallback() {
		return commandCallback;
	}

	private boolean isActivityFinished() {
		if (!(context instanceof Activity)) {
			return false;
		}
		return ((Activity) context).isFinishing();
	}

	public BaseCommand<Param, Result> setCallback(CommandCallback<Result> callback) {
		this.commandCallback = callback;
		// The callback must not be null, since its context is set here to this command's context.
		commandCallback.setContext(context);
		return this;
	}
}
