/*
 * Single-line prompt for a file name, built on AlertDialog. The positive button and the IME
 * Done/Enter key both run the same validation. When the name passes, the listener gets the trimmed
 * text and close() clears the field, hides the keyboard and really dismisses the dialog. When it
 * fails, an error dialog is shown and this dialog stays open. The soft keyboard is shown on every
 * show and hidden on cancel or dismiss.
 */
package net.daum.android.cloud.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import net.daum.android.cloud.R;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.StringUtils;

public class EditDialog extends AlertDialog {
	/**
	 * Set only through setPositiveButton. Both confirm paths check it for null, so a dialog
	 * without it just validates and closes.
	 */
	private OnSuccessListener mListener;
	private EditText mEditText;
	/**
	 * Starts true so that dismiss() ignores the automatic dismissal after a button click; only
	 * close() or cancel() clear it and really close the dialog, which sets it back for the next use.
	 */
	private boolean mStayOpen = true;

	public EditDialog(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		mEditText = new EditText(getContext());
		mEditText.setSingleLine();
		mEditText.setFocusable(true);
		mEditText.setFocusableInTouchMode(true);
		mEditText.requestFocus();
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Either the IME Done action or a hardware Enter key confirms; returning false
				// leaves the event unconsumed.
				if ( (actionId == EditorInfo.IME_ACTION_DONE) ||
						(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
				) {
					if (checkValidation()) {
						if (mListener != null) {
							mListener.onSuccess(getText());
						}
						close();
					}
				}
				return false;
			}
		});
		
		// Caps the input at 256 characters.
		InputFilter[] filters = {new InputFilter.LengthFilter(256)};
		mEditText.setFilters(filters);
		setView(mEditText);
		// Cancel goes through close(), so the text is cleared rather than kept for the next
		// opening.
		setButton2(getContext().getResources().getString(R.string.alert_dialog_cancel),
				new OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						close();
					}
			});
		setOnShowListener(new OnShowListener() {
			public void onShow(DialogInterface dialog) {
		        showKeyboard();
			}
		});
		setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				hideKeyboard();
			}
		});
		setOnDismissListener(new OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				hideKeyboard();
			}
		});
	}
	
	public EditText getEditTextView() {
		return mEditText;
	}
	
	public void close() {
		mEditText.setText("");
		hideKeyboard();
		// Clearing the flag before dismiss() is what lets this call pass the override.
		mStayOpen = false;
		dismiss();
	}
	
	@Override
	public void cancel() {
		mStayOpen = false;
		super.cancel();
	}
	
	@Override
	public void dismiss() {
		if(!mStayOpen) {
			super.dismiss();
			mStayOpen = true;
		}
	}
	
	/**
	 * Applied 100ms later on the EditText's queue, with the caret moved to the end, so calling
	 * getText right after this still returns the old text.
	 */
	public void setText(final String text) {
		mEditText.postDelayed(new Runnable() {
			public void run() {
				mEditText.setText(text);
				mEditText.setSelection(mEditText.length());
			}
		}, 100);
	}
	
	/**
	 * Trimmed, so a name made only of spaces reaches checkValidation as an empty string.
	 */
	public String getText() {
		return mEditText.getText().toString().trim();
	}

	public void setPositiveButton(String text, OnSuccessListener listener) {
		mListener = listener;
		setButton(text, new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (checkValidation()) {
					if (mListener != null) {
						mListener.onSuccess(getText());
					}
					close();
				}
			}
		});
	}

	/**
	 * Checks in this order: empty, special characters, then StringUtils.isValidFilename. Only the
	 * first failure shows its message. Returns true only when all three checks pass.
	 */
	public boolean checkValidation() {
		boolean result = false;
		String filename = getText();
		if(StringUtils.isNull(filename)) {
	      	new SimpleDialogBuilder(getContext(), R.string.filename_empty).show();
		}
		else if(StringUtils.containSpecialChar(filename)) {
			new SimpleDialogBuilder(getContext(), R.string.filename_invalid_special).show();
		}else if(!StringUtils.isValidFilename(filename)){
	      	new SimpleDialogBuilder(getContext(), R.string.filename_invalid).show();
		}else{
			result = true;
		}
		return result;
	}

	public void showKeyboard() {
		Debug2.d("show keyboard");
        // The forced keyboard show is posted 100ms later on the EditText's queue, while
        // hideKeyboard acts at once on the decor window's token.
        mEditText.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
            }
        }, 100);
	}

	public void hideKeyboard() {
		Debug2.d("hide keyboard");
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
	}
	
	public interface OnSuccessListener {
		void onSuccess(String result);
	}
}
