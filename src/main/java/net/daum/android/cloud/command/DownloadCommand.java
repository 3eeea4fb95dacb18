/*
 * Downloads one item while a horizontal progress dialog replaces the base loading dialog. pre
 * builds and wires that dialog before super.pre shows it, cancelling the dialog cancels the task,
 * and onBackground chooses the DAO call from the storage choice made at construction.
 */
package net.daum.android.cloud.command;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import net.daum.android.cloud.R;
import net.daum.android.cloud.dao.BaseDao;
import net.daum.android.cloud.dao.TransactionDao;
import net.daum.android.cloud.dao.TransactionDaoImpl;
import net.daum.android.cloud.dao.helper.FileInputStreamEntity;
import net.daum.android.cloud.model.MetaModel;

public class DownloadCommand extends BaseCommand<MetaModel, String> {
	public static final int EXTERNAL_STORAGE = 0;
	public static final int EXTERNAL_STORAGE_TEMP = 1;
	private ProgressDialog mProgressDialog;
	private int mDownloadPath;

	/**
	 * Forwards the DAO's progress reports to the dialog and answers abort checks from this
	 * command's cancelled state; only the temporary-file path passes this listener.
	 */
	private FileInputStreamEntity.ProgressListener listener = new FileInputStreamEntity.ProgressListener() {
		@Override
		public void updateProgress(int progress) {
			mProgressDialog.setProgress(progress);
		}

		@Override
		public boolean isAborted() {
			return isCancelled();
		}
	};

	public DownloadCommand(Context context) {
		this(context, EXTERNAL_STORAGE);
	}

	public DownloadCommand(Context context, int downloadPath) {
		super(context);
		mDownloadPath = downloadPath;
	}
	
	@Override
	protected void showLoadingDialog() {
		// Any exception or error while showing the dialog is swallowed, so a dialog problem does
		// not end the command; dismissLoadingDialog does the same.
		try {
			mProgressDialog.show();
		} catch (Exception e) {
		} catch (Error e) {
		}
	}
	
	@Override
	protected void dismissLoadingDialog() {
		try {
			mProgressDialog.dismiss();
		} catch (Exception e) {
		} catch (Error e) {
		}
	}

	@Override
	public String onBackground(MetaModel... params) throws Exception {
		MetaModel model = params[0];

		if (model == null) {
			return null;
		}
		// A null item, or a storage value other than the two constants, yields null, which reaches
		// onSuccess rather than onFailed.
		if (mDownloadPath == EXTERNAL_STORAGE) {
			return ((TransactionDao) dao).downloadFile(model, null);
		} else if (mDownloadPath == EXTERNAL_STORAGE_TEMP) {
			return ((TransactionDao) dao).downloadTmpFile(model, listener);
		}
		return null;
	}

	@Override
	public void pre() {
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setTitle(R.string.dialog_msg_downloading);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the task leads to onCancelled and post, which dismisses this dialog.
				cancel();
			}
		});

		// Must come after the dialog setup, since super.pre calls the overridden
		// showLoadingDialog, which shows mProgressDialog.
		super.pre();
	}

	@Override
	public BaseDao makeDaoImpl() {
		return new TransactionDaoImpl();
	}
}
