package net.daum.mf.ex.login.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * The one progress dialog shown by the login screens. Starting it again replaces the dialog that
 * is showing.
 */
public final class LoadingIndicator {

	private static final LoadingIndicator sInstance = new LoadingIndicator();

	private ProgressDialog _dialog;
	private Activity _owner;

	private LoadingIndicator() {
	}

	public static LoadingIndicator getInstance() {
		return sInstance;
	}

	/**
	 * @param title may be null for none
	 * @param cancelListener called when the user cancels a cancelable indicator; may be null
	 */
	public synchronized void startLoadingIndicator(Activity activity, String title, String message, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		dismiss();
		if (activity == null || activity.isFinishing()) {
			return;
		}

		ProgressDialog dialog = new ProgressDialog(activity);
		if (title != null) {
			dialog.setTitle(title);
		}
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();

		_dialog = dialog;
		_owner = activity;
	}

	/**
	 * Hides the indicator started for activity; null hides whatever indicator is showing.
	 */
	public synchronized void stopLoadingIndicator(Activity activity) {
		if (activity == null || activity == _owner) {
			dismiss();
		}
	}

	private void dismiss() {
		if (_dialog != null && _dialog.isShowing()) {
			_dialog.dismiss();
		}
		_dialog = null;
		_owner = null;
	}
}
