/*
 * Runs a numeric lock screen as a chain of activity instances, one per step. Each instance reads a
 * step state, a failure flag and an expected password from its intent. It then sets its texts and
 * installs an Executor whose onValid and onInvalid start the next step or finish. When the
 * LockInputView reports a complete entry, validateLock compares it with the expected password
 * after a short delay and calls the executor. A new password is passed to its check step as
 * PARAMS_LOCK_PW and is written to CloudPreference only when the second entry matches it.
 */
package net.daum.android.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import net.daum.android.cloud.R;
import net.daum.android.cloud.preference.CloudPreference;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.StringUtils;
import net.daum.android.cloud.widget.LockInputView;
import net.daum.android.cloud.widget.SimpleDialogBuilder;
import net.daum.android.cloud.widget.TitlebarView;
import net.daum.mf.tiara.TiaraBaseActivity;

public class LockActivity extends TiaraBaseActivity {
	/**
	 * Current step, one of the STATE_ constants; initState switches on it, and onKeyDown treats
	 * STATE_CONFIRM differently.
	 */
	protected int mState;
	protected boolean mFailed;
	/**
	 * Counts wrong entries in the modify, cancel and confirm steps; from the tenth failure on,
	 * every further failure also shows a dialog.
	 */
	protected int mFailedCount = 0;
	/**
	 * Expected password. If it is null or empty by StringUtils.isNullStr, validateLock accepts any
	 * input. In the check steps it holds the entry made in the previous step.
	 */
	protected String mLockPW;
	protected Executor mExecutor;
	protected TitlebarView mTitlebar;
	protected TextView mMainText;
	protected TextView mInfoText;
	protected LockInputView mInputView;
	protected LockInputView.LockInputListener mListener;
	public static final String PARAMS_STATE = "state";
	public static final String RETURN_LOCK = "lock";
	public static final String PARAMS_INPUT_FAILED = "failed";
	public static final String PARAMS_LOCK_PW = "lock_pw";
	public static final int STATE_SETTING = 1;
	public static final int STATE_SETTING_CHECK = 2;
	public static final int STATE_MODIFY = 4;
	public static final int STATE_SETTING_NEW = 8;
	public static final int STATE_SETTING_NEW_CHECK = 16;
	public static final int STATE_CANCEL = 32;
	public static final int STATE_CONFIRM = 64;

	/**
	 * Order matters: the views must exist before anything else runs. The extras must be read
	 * before initState switches on mState. initState must set mExecutor before init installs the
	 * listener that calls it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout();
		initParams();
		initTitlebar();
		initState();
		init();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The keyboard is shown again on every resume because onPause hides it.
		mInputView.showKeyboard();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Hides the soft keyboard through the window token, and also asks the input view to hide
		// its own keyboard.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm != null) {
			Debug2.d("hide keyboard");
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		}
		mInputView.hideKeyboard();
	}

	private void initLayout() {
		setContentView(R.layout.lock);

		mTitlebar = (TitlebarView) findViewById(R.id.lock_titlebar);
		mMainText = (TextView) findViewById(R.id.lock_main_text);
		mInfoText = (TextView) findViewById(R.id.lock_info_text);
		mInputView = (LockInputView) findViewById(R.id.lock_input_view);
	}

	private void initParams() {
		Intent intent = getIntent();
		if (intent != null) {
			// Without a state extra the screen starts the first-time setting flow.
			mState = intent.getIntExtra(PARAMS_STATE, STATE_SETTING);
			mFailed = intent.getBooleanExtra(PARAMS_INPUT_FAILED, false);
			mLockPW = intent.getStringExtra(PARAMS_LOCK_PW);
		}
	}

	private void initTitlebar() {
		TitlebarView.TilebarItem titlebar = mTitlebar.getTitlebarItem();
		titlebar.setLeftAction(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mInputView.hideKeyboard();
				// finish is posted 100 ms after the hide request rather than called at once.
				mInputView.postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 100);
			}
		});
	}

	protected void initState() {
		switch (mState) {
		case STATE_SETTING:
			mInputView.setInputHint(R.string.lock_input_hint);
			mMainText.setText(R.string.lock_input);

			if (mFailed) {
				mInfoText.setText(R.string.lock_invalid);
			}

			// First entry of a new lock. Since no expected password is normally supplied here,
			// validateLock accepts the input and the entry is carried forward to the check step.
			mExecutor = new Executor() {
				@Override
				public void onValid() {
					Intent intent = new Intent(LockActivity.this, LockActivity.class);
					// NO_HISTORY keeps the step out of the back stack. FORWARD_RESULT sends the
					// check step's result straight to whoever started this instance.
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
					intent.putExtra(PARAMS_STATE, STATE_SETTING_CHECK);
					intent.putExtra(PARAMS_LOCK_PW, mInputView.getInputText());
					startActivity(intent);
					finish();
				}

				@Override
				public void onInvalid() {
				}
			};
			break;
		case STATE_SETTING_CHECK:
			mInputView.setInputHint(R.string.lock_input_hint);
			mMainText.setText(R.string.lock_reinput);
			mInfoText.setText(R.string.lock_reinput_info);

			mExecutor = new Executor() {
				@Override
				public void onValid() {
					mInputView.hideKeyboard();
					// The second entry matched the first, so the lock flag and the first entry are
					// stored.
					CloudPreference.getInstance().setLock(true);
					CloudPreference.getInstance().setLockPW(mLockPW);
					
					Intent intent = new Intent();
					// RETURN_LOCK true reaches the original caller through the forwarded result.
					intent.putExtra(RETURN_LOCK, true);
					setResult(RESULT_OK, intent);
					finish();
				}

				@Override
				public void onInvalid() {
					// On a mismatch the flow restarts at STATE_SETTING with the failed flag, which
					// shows lock_invalid; the first entry is dropped.
					Intent intent = new Intent(LockActivity.this, LockActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
					intent.putExtra(PARAMS_STATE, STATE_SETTING);
					intent.putExtra(PARAMS_INPUT_FAILED, true);
					startActivity(intent);
					finish();
				}
			};
			break;
		case STATE_MODIFY:
			mInputView.setInputHint(R.string.lock_input_hint);
			mMainText.setText(R.string.lock_input);

			// Here mLockPW must be the current password, taken from the intent, for the
			// wrong-entry counting to apply.
			mExecutor = new Executor() {
				@Override
				public void onValid() {
					Intent intent = new Intent(LockActivity.this, LockActivity.class);
					// Unlike the setting flow there is no FORWARD_RESULT, and the final step sets
					// no result.
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					intent.putExtra(PARAMS_STATE, STATE_SETTING_NEW);
					startActivity(intent);
					finish();
				}

				@Override
				public void onInvalid() {
					mFailedCount ++;
					// Example: on the third wrong entry the lock_failed template is filled with
					// "3".
					mInfoText.setText(StringUtils.getTemplateMessage(LockActivity.this, R.string.lock_failed, String.valueOf(mFailedCount)));
				
					if (mFailedCount >= 10) {
						new SimpleDialogBuilder(LockActivity.this, R.string.dialog_title_default, R.string.dialog_msg_lock_confirm_failed).show();
					}
					
					// The field is cleared so the next attempt starts empty, while the count keeps
					// growing.
					mInputView.clear();
				}
			};
			break;
		case STATE_SETTING_NEW:
			mInputView.setInputHint(R.string.lock_input_hint_new);
			mMainText.setText(R.string.lock_input_new_pw);

			if (mFailed) {
				mInfoText.setText(R.string.lock_invalid);
			}

			mExecutor = new Executor() {
				@Override
				public void onValid() {
					Intent intent = new Intent(LockActivity.this, LockActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					intent.putExtra(PARAMS_STATE, STATE_SETTING_NEW_CHECK);
					intent.putExtra(PARAMS_LOCK_PW, mInputView.getInputText());
					startActivity(intent);
					finish();
				}

				@Override
				public void onInvalid() {
				}
			};
			break;
		case STATE_SETTING_NEW_CHECK:
			mInputView.setInputHint(R.string.lock_input_hint_new);
			mMainText.setText(R.string.lock_reinput_new_pw);
			mInfoText.setText(R.string.lock_reinput_info);

			mExecutor = new Executor() {
				@Override
				public void onValid() {
					mInputView.hideKeyboard();
					CloudPreference.getInstance().setLock(true);
					CloudPreference.getInstance().setLockPW(mLockPW);
					// The new password is saved and the screen closes without a result.
					finish();
				}

				@Override
				public void onInvalid() {
					Intent intent = new Intent(LockActivity.this, LockActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					intent.putExtra(PARAMS_STATE, STATE_SETTING_NEW);
					intent.putExtra(PARAMS_INPUT_FAILED, true);
					startActivity(intent);
					finish();
				}
			};
			break;
		case STATE_CANCEL:
			mInputView.setInputHint(R.string.lock_input_hint);
			mMainText.setText(R.string.lock_input);

			mExecutor = new Executor() {
				@Override
				public void onValid() {
					mInputView.hideKeyboard();
					// Deletes the stored entries under the keys "lock" and "lock_pw".
					CloudPreference.getInstance().removePreferce("lock");
					CloudPreference.getInstance().removePreferce("lock_pw");
					
					Intent intent = new Intent();
					// RETURN_LOCK false tells the caller the lock is now off.
					intent.putExtra(RETURN_LOCK, false);
					setResult(RESULT_OK, intent);
					finish();
				}

				@Override
				public void onInvalid() {
					mFailedCount ++;
					mInfoText.setText(StringUtils.getTemplateMessage(LockActivity.this, R.string.lock_failed, String.valueOf(mFailedCount)));
					
					if (mFailedCount >= 10) {
						new SimpleDialogBuilder(LockActivity.this, R.string.dialog_title_default, R.string.dialog_msg_lock_confirm_failed).show();
					}
					
					mInputView.clear();
				}
			};
			break;
		case STATE_CONFIRM:
			mInputView.setInputHint(R.string.lock_input_hint);
			mMainText.setText(R.string.lock_input);
			// With the titlebar hidden there is no back action here; the back key is handled in
			// onKeyDown instead.
			mTitlebar.setVisibility(View.GONE);

			mExecutor = new Executor() {
				@Override
				public void onValid() {
					mInputView.hideKeyboard();
					// The result is set before the delayed finish, so the caller receives
					// RESULT_OK.
					setResult(RESULT_OK);
					mInputView.postDelayed(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					}, 100);
				}

				@Override
				public void onInvalid() {
					mFailedCount ++;
					mInfoText.setText(StringUtils.getTemplateMessage(LockActivity.this, R.string.lock_failed, String.valueOf(mFailedCount)));
					
					if (mFailedCount >= 10) {
						new SimpleDialogBuilder(LockActivity.this, R.string.dialog_title_default, R.string.dialog_msg_lock_confirm_failed).show();
					}
					
					mInputView.clear();
				}
			};
			break;
		}
	}

	protected void init() {
		mInputView.setListener(new LockInputView.LockInputListener() {
			@Override
			public void onComplete() {
				// The input text is read only when the delayed runnable runs, 100 ms after
				// completion.
				mInputView.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (validateLock(mInputView.getInputText()))
							mExecutor.onValid();
						else
							mExecutor.onInvalid();
					}
				}, 100);
			}
		});

		// A fresh instance starts counting failures from zero.
		mFailedCount = 0;
		mInputView.showKeyboard();
	}

	protected boolean validateLock(String lock) {
		if (StringUtils.isNullStr(mLockPW))
			return true;
		else
			return mLockPW.equals(lock);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// In STATE_CONFIRM, back moves the whole task to the background instead of finishing,
			// so this screen stays on top of its task.
			if (mState == STATE_CONFIRM) {
				moveTaskToBack(true);
			} else {
				finish();
			}
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	protected void prepareReinput() {
		// Takes the current entry as the expected password, resets the failure count and empties
		// the info text and field.
		mLockPW = mInputView.getInputText();
		mFailedCount = 0;
		mInfoText.setText("");
		mInputView.clear();
	}

	protected void invalidate() {
		// Same failure handling as the executors, without the dialog at ten failures.
		mFailedCount ++;
		mInfoText.setText(StringUtils.getTemplateMessage(this, R.string.lock_failed, String.valueOf(mFailedCount)));
		mInputView.clear();
	}

	/**
	 * Per-step behaviour chosen in initState and called from the input listener set up in init.
	 */
	interface Executor {
		void onValid();

		void onInvalid();
	}
}
