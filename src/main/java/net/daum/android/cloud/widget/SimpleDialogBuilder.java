/*
 * Builds alert dialogs with a message, an optional title and an OK button, or with OK and No
 * buttons, from either strings or resource IDs. Every constructor funnels into one of two. The
 * title/message/positive form gives a single OK button. The message/positive/negative form gives
 * OK and No and no title. Overloads without a listener use one that only dismisses the dialog.
 */
package net.daum.android.cloud.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import net.daum.android.cloud.R;

public class SimpleDialogBuilder extends AlertDialog.Builder {

	public SimpleDialogBuilder(Context context) {
		// Starts with an empty message and no title; the text can be set later through the
		// inherited setMessage.
		this(context, "");
	}

	public SimpleDialogBuilder(Context context, int resid) {
		this(context, context.getResources().getString(resid));
	}

	public SimpleDialogBuilder(Context context, String message) {
		this(context, message, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	public SimpleDialogBuilder(Context context, int resid, DialogInterface.OnClickListener positiveListener) {
		this(context, context.getResources().getString(resid), positiveListener);
	}

	public SimpleDialogBuilder(Context context, String message, DialogInterface.OnClickListener posListener) {
		this(context, null, message, posListener);
	}
	
	public SimpleDialogBuilder(Context context, String title, String message, DialogInterface.OnClickListener posListener) {
		super(context);

		// A null title leaves the dialog untitled; the message-only overloads pass null.
		if (title != null) {
			setTitle(title);
		}
		setMessage(message);
		setPositiveButton(R.string.alert_dialog_ok, posListener);
	}

	public SimpleDialogBuilder(Context context, int titleResid, int msgResid) {
		this(context, context.getResources().getString(titleResid), context.getResources().getString(msgResid));
	}
	
	public SimpleDialogBuilder(Context context, String title, int resid) {
		this(context, title, context.getResources().getString(resid));
	}
	

	public SimpleDialogBuilder(Context context, String title, String message) {
		this(context, title, message, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	public SimpleDialogBuilder(Context context, int resid, DialogInterface.OnClickListener posListener, DialogInterface.OnClickListener negListener) {
		this(context, context.getResources().getString(resid), posListener, negListener);
	}

	/**
	 * Does not go through the single-button chain, so this form never has a title.
	 */
	public SimpleDialogBuilder(Context context, String message, DialogInterface.OnClickListener posListener, DialogInterface.OnClickListener negListener) {
		super(context);
			
		setMessage(message);
		setPositiveButton(R.string.alert_dialog_ok, posListener);
		setNegativeButton(R.string.alert_dialog_no, negListener);
	}

	public SimpleDialogBuilder(Context context, int titleResid, int msgResid, DialogInterface.OnClickListener posListener) {
		this(context, context.getResources().getString(titleResid), context.getResources().getString(msgResid), posListener);
	}

	public SimpleDialogBuilder(Context context, int titleResid, String msg) {
		this(context, context.getResources().getString(titleResid), msg);
	}

	/**
	 * Rebinds the OK button's listener and returns this type, so chained calls keep access to
	 * these methods.
	 */
	public SimpleDialogBuilder setPositiveButtonListener(DialogInterface.OnClickListener lis) {
		setPositiveButton(R.string.alert_dialog_ok, lis);
		return this;
	}

	public SimpleDialogBuilder setNegativeButtonListener(DialogInterface.OnClickListener lis) {
		setNegativeButton(R.string.alert_dialog_no, lis);
		return this;
	}

	/**
	 * Any exception thrown while showing is swallowed and null is returned instead, so callers
	 * must check the result for null.
	 */
	@Override
	public AlertDialog show() {
		AlertDialog dialog = null;
		try {
			dialog = super.show();
		} catch (Exception e) {
		}
		return dialog;
	}
}
