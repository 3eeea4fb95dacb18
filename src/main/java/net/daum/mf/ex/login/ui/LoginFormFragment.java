/*
 * Shows a login form for ID and password and hands the login itself to a LoginUiHelper from
 * LoginExManager, which reports back through onSuccess or onFailure. onCreateView reads the mode
 * flags from the fragment arguments, wires every view, and sets the initial focus and checkbox
 * state. onResume then checks whether simple login can be offered and swaps the simple-login
 * checkbox listener to match. The login button or the keyboard Done action runs startLogin, which
 * validates the input and may show a one-time auto-login notice; doStartLogin then picks the kind
 * of login and shows a loading indicator. A custom keypad panel slides in above the form and
 * slides out again, and virtualKeypadStatus tracks which keypad was last requested.
 */
package net.daum.mf.ex.login.ui;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.List;

import net.daum.mf.ex.R;
import net.daum.mf.ex.login.LoginExManager;
import net.daum.mf.ex.login.LoginUiHelper;
import net.daum.mf.ex.login.LoginUiHelperListener;
import net.daum.mf.ex.login.LoginUtil;
import net.daum.mf.ex.login.impl.LoginAccount;
import net.daum.mf.ex.login.impl.LoginAccountManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The host activity must implement LoginStatusChangedCallbacks. The fragment is also the
 * LoginUiHelperListener, so the helper calls getLoginActivity, onSuccess and onFailure on it.
 */
public class LoginFormFragment extends Fragment implements
		View.OnClickListener, LoginUiHelperListener {

	/**
	 * These pages open in BrowserActivity from onClick, for the join, find-ID and find-password
	 * buttons.
	 */
	public static final String FIND_PASSWORD_URL = "https://user.daum.net/finduser/mb/findpw.do";
	public static final String FIND_ID_URL = "https://user.daum.net/finduser/mb/findid.do";
	public static final String JOIN_URL = "https://user.daum.net/joinuser/mb/mobileid.do";

	/**
	 * Argument keys read by loadConfigFromBundle. RESULTRECEIVER holds a ResultReceiver that
	 * onSuccess sends code 0 with an empty bundle.
	 */
	public static final String RESULTRECEIVER = "login.result.receiver";
	public static final String EXTRA_SIMPLE_LOGIN = "extra.is_simple_account";
	public static final String EXTRA_REASON = "extra.reason";
	public static final String EXTRA_LOGIN_ID = "extra.login_id";
	public static final String EXTRA_EXPLICIT_ADD_SIMPLE_ACCOUNT = "extra.add_simple_account";
	public static final String EXTRA_CONVERT_TO_SIMPLE_ACCOUNT = "extra.convert_simple_account";
	public static final String EXTRA_DIRECT_LOGIN = "extra.direct_login";
	public static final String EXTRA_INCORRECT_ACCOUNT_RETRY = "extra.incorrect_account_retry";

	/**
	 * Values for showVirtualKeyboard and virtualKeypadStatus. KEYPAD_NONE closes the panel; KEYPAD
	 * and SPECIAL_KEYPAD choose which keypad image is shown.
	 */
	private static final int KEYPAD_NONE = 0;
	private static final int KEYPAD = 1;
	private static final int SPECIAL_KEYPAD = 2;

	/**
	 * animation duration for virtual key shown.
	 */
	private static final int ANIMATION_DURATION_KEYBOARD = 400;

	/**
	 * Gates debug(). While it is false, the argument logging in loadConfigFromBundle writes
	 * nothing.
	 */
	private static boolean DEBUG = false;

	/**
	 * Shows a field's clear button only while the field has text. The button is held weakly, so
	 * the watcher keeps no strong reference to the view.
	 */
	static class LoginTextWatcher implements TextWatcher {
		WeakReference<ImageView> editTextRef;

		public LoginTextWatcher(ImageView removeButton) {
			this.editTextRef = new WeakReference<ImageView>(removeButton);
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The weak reference may already be cleared, so each branch checks for null before
			// touching the button.
			final ImageView removeButton = this.editTextRef.get();
			if (s == null || TextUtils.isEmpty(s.toString())) {
				if (removeButton != null) {
					removeButton.setVisibility(View.GONE);
				}
			} else if (removeButton != null) {
				removeButton.setVisibility(View.VISIBLE);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

	}

	/**
	 * An AnimationListener that does nothing, so startOpenAnimation only has to override
	 * onAnimationEnd.
	 */
	class SimpleAnimationListener implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}
	}

	private View _titleBar;

	private ResultReceiver _loginResultReceiver;
	/**
	 * Mode flags from the arguments. _addSimpleAccountMode is also true whenever an account
	 * authenticator response was passed in.
	 */
	private boolean _addSimpleAccountMode;
	private boolean _convertToSimpleAccount;

	private boolean _incorrectAccountRetry;
	private boolean _isSimpleAccount;
	private String _reason;
	private String _loginId;

	private TextView _titleTextView;

	private TextView _loginReasonDesc;

	private EditText _loginIdEdit;

	private EditText _loginPasswordEdit;

	private Button _loginBtn;

	private CheckBox _autoLoginCheck;
	private CheckBox _simpleLoginCheck;
	private ViewGroup _optionCheckBoxes;

	/**
	 * Checking simple login turns auto-login on. While this listener is installed, simple login
	 * cannot stay checked with auto-login off.
	 */
	CompoundButton.OnCheckedChangeListener _simpleLoginCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (_simpleLoginCheck.isChecked() && !_autoLoginCheck.isChecked()) {
				_autoLoginCheck.setChecked(true);
			}
		}

	};

	/**
	 * Unchecking auto-login also unchecks simple login, the other half of the rule kept by the
	 * simple-login listener.
	 */
	CompoundButton.OnCheckedChangeListener _autoLoginCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (_autoLoginCheck.isChecked() == false) {
				_simpleLoginCheck.setChecked(false);
			}
		}

	};

	/**
	 * Installed when simple login is unavailable. A tap that checks the box runs the availability
	 * check again. Results 1, 2 and 9 open the install, update or system-time dialog; any other
	 * result re-runs updateSimpleLoginCheckboxStatus.
	 */
	CompoundButton.OnCheckedChangeListener _onClickDaumAppSuggestListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
			// Unchecking returns here, including the setChecked(false) at the end of this method,
			// so the handler does not run a second time.
			if (!isChecked) {
				return;
			}
			buttonView.setEnabled(false);
			// Keep the checkbox disabled briefly so it can't be clicked again while this is handled.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					buttonView.setEnabled(true);
				}
			}, 300);

			int ret = LoginUtil.isSimpleLoginAvailable(getActivity());
			switch(ret) {
				case 1: // Daum app needs to be installed
					AlertDialogUtils.showSimpleAlertDialog(getActivity(), R.string.mf_mlex_simple_login, 
							R.string.mf_mlex_need_to_install_continue, android.R.string.yes, android.R.string.no, 
							_onInstallOrUpdateListener);
				break;
				
				case 2: // Daum app needs to be updated
					AlertDialogUtils.showSimpleAlertDialog(getActivity(), R.string.mf_mlex_simple_login, 
							R.string.mf_mlex_need_to_update_continue, android.R.string.yes, android.R.string.no,
							_onInstallOrUpdateListener);
					break;
					
				case 9: // system time needs to be checked
					AlertDialogUtils.showSimpleAlertDialog(getActivity(), R.string.check_system_time);
					break;
					
				default:
					updateSimpleLoginCheckboxStatus();
					break;
			}
			// The box is left unchecked here in every case. If simple login has become available,
			// onPostExecute in updateSimpleLoginCheckboxStatus checks it later.
			buttonView.setChecked(false);
		}

	};

	/**
	 * Installed when old login accounts were found. Checking the box only opens the start-app
	 * dialog and then unchecks the box again.
	 */
	CompoundButton.OnCheckedChangeListener _onClickDaumAppStartListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				showUpdateNeedDialog();
				buttonView.setChecked(false);
			}
		}

	};

	/**
	 * Starts as a no-op implementation and returns to it after detach, so calls through _callbacks
	 * never need a null check.
	 */
	private LoginStatusChangedCallbacks _callbacks = sDummyCallbacks;
	
	static private LoginStatusChangedCallbacks sDummyCallbacks = new LoginStatusChangedCallbacks() {
		@Override
		public void onLoginStatusChanged() {
			
		}	
	}; 
	
	/**
	 * Set by the background check in updateSimpleLoginCheckboxStatus. startLogin uses it to send
	 * add and convert logins to the start-app dialog, and a change from true to false notifies the
	 * host.
	 */
	private boolean _hasOldAccount = false;
	/**
	 * Clears the password when the ID field loses focus holding a different ID from the non-empty
	 * one it held on gaining focus. For example, "abc" on focus and "abd" on blur clears it; an
	 * empty ID on focus never does.
	 */
	private View.OnFocusChangeListener _loginIdOnFocusChangeListener = new View.OnFocusChangeListener() {
		private String previousId;

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (v == _loginIdEdit) {
				String currentId = _loginIdEdit.getText().toString();
				if (hasFocus) {
					previousId = currentId;
				} else {
					if (!(previousId.equals("")) && !previousId.equals(currentId)) {
						_loginPasswordEdit.setText("");
					}
				}
			}
		}
	};

	/**
	 * The Done key on the password field submits the form like the login button. Other actions
	 * return false, so the default handling still runs.
	 */
	private TextView.OnEditorActionListener _loginPasswordOnEditorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				startLogin();
				handled = true;
			}
			return handled;
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Asks for the soft keyboard to show and sets a solid window background before checking the
	 * host. A host without LoginStatusChangedCallbacks fails at once with ClassCastException.
	 */
	@Override
	public void onAttach (Activity activity) {
		activity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE );
		activity.getWindow().setBackgroundDrawable(new ColorDrawable(0xffebebeb));
		
		if (!(activity instanceof LoginStatusChangedCallbacks)) {
			throw new ClassCastException("Activity must implement fragment's callbacks.");
		}
		_callbacks = (LoginStatusChangedCallbacks) activity;
		super.onAttach(activity);
	}
	
	/**
	 * Restores the no-op callbacks, so the fragment holds no reference to the detached activity.
	 */
	@Override
	public void onDetach() {
		super.onDetach();

		_callbacks = sDummyCallbacks;
	}
	
	/**
	 * The arguments must be set, because loadConfigFromBundle reads them without a null check. It
	 * runs before any view setup, since the title, reason text and button label depend on the mode
	 * flags.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_login_form, container, false);

		Bundle args = getArguments();
		loadConfigFromBundle(args);

		_titleBar = rootView.findViewById(R.id.mf_mlex_custom_title_bar);
		_titleTextView = (TextView) rootView
				.findViewById(R.id.mf_mlex_custom_title_bar_title);
		if (_addSimpleAccountMode) {
			_titleTextView.setText(getString(R.string.mf_mlex_add_simple_account_title));
		} else {
			_titleTextView.setText(getString(R.string.mf_mlex_login));
		}

		_titleTextView.setCompoundDrawablesWithIntrinsicBounds(getResources()
				.getDrawable(R.drawable.mf_mlex_img_login_ci), null, null, null);

		_loginReasonDesc = (TextView) rootView
				.findViewById(R.id.mf_mlex_login_desc);
		// Needs _reason and the mode flags already loaded. Depending on the mode, it may show a
		// dialog instead of inline text.
		setLoginReasonDesc(_reason);

		_loginBtn = (Button) rootView.findViewById(R.id.mf_mlex_login_btn);
		_loginBtn.setOnClickListener(this);

		rootView.findViewById(R.id.mf_mlex_regi_btn).setOnClickListener(this);

		rootView.findViewById(R.id.mf_mlex_find_id_btn).setOnClickListener(
				this);
		rootView.findViewById(R.id.mf_mlex_find_pw_btn).setOnClickListener(
				this);

		rootView.findViewById(R.id.mf_mlex_show_keyboard_button)
				.setOnClickListener(this);
		rootView.findViewById(R.id.mf_mlex_show_special_keyboard_button)
				.setOnClickListener(this);

		_autoLoginCheck = (CheckBox) rootView
				.findViewById(R.id.mf_mlex_autologin_check);
		_autoLoginCheck.setOnClickListener(this);
		_autoLoginCheck.setOnCheckedChangeListener(_autoLoginCheckedChangeListener);

		_simpleLoginCheck = (CheckBox) rootView
				.findViewById(R.id.mf_mlex_simplelogin_check);
		_simpleLoginCheck.setOnCheckedChangeListener(_simpleLoginCheckedChangeListener);

		// Tapping a label toggles its checkbox through onClick, which fires the same
		// checked-change listeners as tapping the box.
		rootView.findViewById(R.id.mf_mlex_autologin_check_label)
				.setOnClickListener(this);
		rootView.findViewById(R.id.mf_mlex_simplelogin_check_label)
				.setOnClickListener(this);

		_loginIdEdit = (EditText) rootView.findViewById(R.id.mf_mlex_login_id);

		ImageView removeIdButton = (ImageView) rootView
				.findViewById(R.id.mf_mlex_login_id_remove);
		removeIdButton.setOnClickListener(this);
		_loginIdEdit.addTextChangedListener(new LoginTextWatcher(
				removeIdButton));
		_loginIdEdit.setOnFocusChangeListener(_loginIdOnFocusChangeListener);

		_loginPasswordEdit = (EditText) rootView.findViewById(R.id.mf_mlex_login_password);

		ImageView removePasswordButton = (ImageView) rootView.findViewById(R.id.mf_mlex_login_password_remove);

		removePasswordButton.setOnClickListener(this);
		_loginPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());

		_loginPasswordEdit.setOnEditorActionListener(_loginPasswordOnEditorActionListener);
		_loginPasswordEdit.addTextChangedListener(new LoginTextWatcher(
				removePasswordButton));

		// Created once per view. doStartLogin and the loading indicator's cancel listener both use
		// it, and it reports back to this fragment as its listener.
		_loginUiHelper = LoginExManager.getInstance()
				.newLoginUiHelper(this);

		_optionCheckBoxes = (ViewGroup) rootView.findViewById(R.id.optionCheckBoxes);

		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

		// Focus the password field if an ID is given, otherwise the ID field.
		if (!TextUtils.isEmpty(_loginId)) {
			_loginIdEdit.setText(_loginId);
			_loginPasswordEdit.requestFocus();
			_loginPasswordEdit.setCursorVisible(true);
		} else {
			_loginIdEdit.requestFocus();
			_loginIdEdit.setCursorVisible(true);
		}

		// Auto-login starts checked. In add, convert and retry modes the option boxes are hidden,
		// so auto-login stays on, and doStartLogin decides simple login from the mode alone.
		_autoLoginCheck.setChecked(true);
		if (_addSimpleAccountMode || _convertToSimpleAccount || _incorrectAccountRetry) {
			_optionCheckBoxes.setVisibility(View.GONE);
			if(_addSimpleAccountMode) {
				_loginBtn.setText(R.string.add_simple_login);
			} else {
				_loginBtn.setText(R.string.mf_mlex_login);
			}
		}

		return rootView;
	}

	/**
	 * Reads the authenticator response first, because _addSimpleAccountMode depends on it. Missing
	 * booleans default to false and missing strings to null.
	 */
	private void loadConfigFromBundle(Bundle args) {

		handleAccountAuthenticatorResponse(args);
		_loginResultReceiver = (ResultReceiver) args.getParcelable(RESULTRECEIVER);
		_addSimpleAccountMode = args.getBoolean(EXTRA_EXPLICIT_ADD_SIMPLE_ACCOUNT, false)
				|| (_accountAuthenticatorResponse != null);

		_convertToSimpleAccount = args.getBoolean(EXTRA_CONVERT_TO_SIMPLE_ACCOUNT, false);
		_incorrectAccountRetry = args.getBoolean(EXTRA_INCORRECT_ACCOUNT_RETRY, false);
		_isSimpleAccount = args.getBoolean(EXTRA_SIMPLE_LOGIN, false);
		_reason = args.getString(EXTRA_REASON);
		_loginId = args.getString(EXTRA_LOGIN_ID);
		// These lines are logged only when DEBUG is true.
		debug("_addSimpleAccountMode = "
				+ _addSimpleAccountMode);
		debug("_convertToSimpleAccount = "
				+ _convertToSimpleAccount);
		debug("_incorrectAccountRetry = "
				+ _incorrectAccountRetry);
		debug("_isSimpleAccount = "
				+ _isSimpleAccount);
		debug("_loginId = "
				+ _loginId);
		debug("_reason = "
				+ _reason);
	}

	/**
	 * Non-null when the form was started through AccountManager. On success it receives the
	 * account name and type, and is then set to null so it is answered only once.
	 */
	private AccountAuthenticatorResponse _accountAuthenticatorResponse;

	/**
	 * When a response is present, it initializes LoginExManager with the application context and
	 * calls onRequestContinued, telling AccountManager that the request is still in progress until
	 * onSuccess answers it.
	 */
	private void handleAccountAuthenticatorResponse(Bundle args) {
		_accountAuthenticatorResponse = (AccountAuthenticatorResponse) args
				.getParcelable(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
		if (_accountAuthenticatorResponse != null) {
			LoginExManager loginSdk = LoginExManager.getInstance();
			loginSdk.initialize(getActivity().getApplicationContext(), "DaumApps");
			_accountAuthenticatorResponse.onRequestContinued();
		}
	}
	
	/**
	 * Sets the simple login checkbox state depending on whether simple login is available.
	 */
	private void updateSimpleLoginCheckboxStatus() {
		// A result of 0 counts as available here; any other value installs the suggest listener.
		int ret = LoginUtil.isSimpleLoginAvailable(getActivity());
		
		if(ret == 0) {
			// Kept unchecked while the background check runs. The box changes only when that
			// result arrives.
			_simpleLoginCheck.setChecked(false);
			// Check in the background whether old login accounts are still present.
			new AsyncTask<Void, Void, List<LoginAccount>>() {
				// Runs off the UI thread. onPostExecute then applies the result on the UI thread.
				@Override
				protected List<LoginAccount> doInBackground(Void... params) {
					LoginAccountManager lam = LoginAccountManager.getInstance();
					List<LoginAccount> oldAccounts = lam.getOldLoginAccounts();
					return oldAccounts;
				}
				@Override
				protected void onPostExecute(List<LoginAccount> result) {
					// Old accounts found: the box is blocked by the listener that only opens the
					// start-app dialog, and in add or convert mode that dialog is shown at once.
					if(result.size() > 0) {
						_simpleLoginCheck.setChecked(false);
						_simpleLoginCheck.setOnCheckedChangeListener(_onClickDaumAppStartListener);
						if(_convertToSimpleAccount || _addSimpleAccountMode) {
							showUpdateNeedDialog();
						}
						_hasOldAccount = true;
					} else {
						// An earlier check saw old accounts and they are now gone, so the host
						// activity is told that the login status changed.
						if(_hasOldAccount) {
							_callbacks.onLoginStatusChanged();
						}
						// The normal listener goes back on before the box is checked, so checking
						// it also forces auto-login on.
						_simpleLoginCheck.setOnCheckedChangeListener(_simpleLoginCheckedChangeListener);
						_simpleLoginCheck.setChecked(true);
						
						_hasOldAccount = false;
					}
					super.onPostExecute(result);
				}
			}.execute();
		} else {
			// Unchecked before the listener swap. The suggest listener ignores unchecking anyway,
			// since it returns early on false.
			_simpleLoginCheck.setChecked(false);
			_simpleLoginCheck.setOnCheckedChangeListener(_onClickDaumAppSuggestListener);
		}
	}

	/**
	 * Yes starts the other app's launch intent in a new task and closes the dialog. No leaves the
	 * form as it is.
	 */
	private void showUpdateNeedDialog() {
		AlertDialogUtils.showSimpleAlertDialog(getActivity(), R.string.mf_mlex_simple_login, 
				R.string.mf_mlex_need_to_start_daumapp, android.R.string.yes, android.R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("net.daum.android.daum");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							dialog.dismiss();
							break;

						case DialogInterface.BUTTON_NEGATIVE:
							break;
						}
					}
				});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Re-check the simple login state, since accounts may have changed while another screen was shown.
		updateSimpleLoginCheckboxStatus();
	}
	
	/**
	 * In add and convert modes the reason shows inline under the title. Otherwise it is shown once
	 * as a dialog and the inline text stays hidden. A null or empty reason just hides the text.
	 */
	private void setLoginReasonDesc(String reason) {

		if (!TextUtils.isEmpty(reason)) {
			if (_addSimpleAccountMode || _convertToSimpleAccount) {
				_loginReasonDesc.setText(reason);
				_loginReasonDesc.setVisibility(View.VISIBLE);
			} else {
				_loginReasonDesc.setVisibility(View.GONE);
				AlertDialogUtils.showSimpleAlertDialog(getActivity(), reason);
			}
		} else {
			_loginReasonDesc.setVisibility(View.GONE);
		}

	}

	/**
	 * Dispatches by view id. The remove buttons clear only non-empty fields, and clearing lets
	 * LoginTextWatcher hide the button again.
	 */
	@Override
	public void onClick(View v) {

		int viewId = v.getId();
		if (viewId == R.id.mf_mlex_login_btn) {
			startLogin();
		} else if (viewId == R.id.mf_mlex_regi_btn) {
			startBrowserActivity(JOIN_URL);
		} else if (viewId == R.id.mf_mlex_find_id_btn) {
			startBrowserActivity(FIND_ID_URL);
		} else if (viewId == R.id.mf_mlex_find_pw_btn) {
			startBrowserActivity(FIND_PASSWORD_URL);
		} else if (viewId == R.id.mf_mlex_autologin_check) {
		} else if (viewId == R.id.mf_mlex_show_keyboard_button) {
			showVirtualKeyboard(KEYPAD);
		} else if (viewId == R.id.mf_mlex_show_special_keyboard_button) {
			showVirtualKeyboard(SPECIAL_KEYPAD);
		} else if (viewId == R.id.mf_mlex_custom_title_bar_left) {
		} else if (viewId == R.id.mf_mlex_login_id_remove) {
			Editable idEditable = _loginIdEdit.getText();
			if (idEditable != null
					&& !TextUtils.isEmpty(idEditable.toString())) {
				_loginIdEdit.setText(null);
			}
		} else if (viewId == R.id.mf_mlex_login_password_remove) {
			Editable idEditable = _loginPasswordEdit.getText();
			if (idEditable != null
					&& !TextUtils.isEmpty(idEditable.toString())) {
				_loginPasswordEdit.setText(null);
			}
		} else if (viewId == R.id.mf_mlex_autologin_check_label) {
			_autoLoginCheck.toggle();
		} else if (viewId == R.id.mf_mlex_simplelogin_check_label) {
			_simpleLoginCheck.toggle();
		}
	}

	/**
	 * The last keypad type requested. showVirtualKeyboard compares against it to decide whether a
	 * second tap on the same button closes the panel.
	 */
	private int virtualKeypadStatus = KEYPAD_NONE;

	/**
	 * Uses do/while(false) so that break can skip straight to the status update. Example: with the
	 * panel closed, a KEYPAD tap opens it; a later SPECIAL_KEYPAD tap only swaps the image;
	 * another SPECIAL_KEYPAD tap closes it. After that close the status stays SPECIAL_KEYPAD, so
	 * the next tap finds the panel hidden and opens it again.
	 */
	public void showVirtualKeyboard(int keypadType) {
		View rootView = getView();
		View keyboard = rootView.findViewById(R.id.mf_mlex_virtual_keyboard);
		ImageView keypadImage = (ImageView) rootView
				.findViewById(R.id.mf_mlex_keypad_image);
		TextView showKeyBoardButton = (TextView) rootView
				.findViewById(R.id.mf_mlex_show_keyboard_button);
		TextView showSpecialKeyBoardButton = (TextView) rootView
				.findViewById(R.id.mf_mlex_show_special_keyboard_button);

		do {
			if (keypadType == KEYPAD) {
				// The pressed button gets the "on" arrow and the other button the normal arrow.
				showKeyBoardButton.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						getResources()
								.getDrawable(
										R.drawable.mf_mlex_ico_arr_keypad_on),
						null);
				showSpecialKeyBoardButton
						.setCompoundDrawablesWithIntrinsicBounds(
								null,
								null,
								getResources().getDrawable(
										R.drawable.mf_mlex_ico_arr_keypad),
								null);
				// Open on the same keypad: close it. Open on the other keypad: only swap the
				// image, with no animation.
				if (keyboard.getVisibility() == View.VISIBLE) {
					if (virtualKeypadStatus == keypadType) {
						_closeVirtualKeypad();
						break;
					}

					keypadImage
							.setImageResource(R.drawable.mf_mlex_btn_keypad_spel);
				} else {
					keypadImage
							.setImageResource(R.drawable.mf_mlex_btn_keypad_spel);
					_openVirtualKeypad();
				}
			} else if (keypadType == SPECIAL_KEYPAD) {
				showKeyBoardButton.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						getResources().getDrawable(
								R.drawable.mf_mlex_ico_arr_keypad), null);
				showSpecialKeyBoardButton.setCompoundDrawablesWithIntrinsicBounds(null, 
						null, getResources().getDrawable(
								R.drawable.mf_mlex_ico_arr_keypad_on), null);
				if (keyboard.getVisibility() == View.VISIBLE) {
					if (virtualKeypadStatus == keypadType) {
						_closeVirtualKeypad();
						break;
					}

					keypadImage
							.setImageResource(R.drawable.mf_mlex_img_keypad_special);
				} else {
					keypadImage
							.setImageResource(R.drawable.mf_mlex_img_keypad_special);
					_openVirtualKeypad();
				}
			} else if (keypadType == KEYPAD_NONE) {
				// Closing with KEYPAD_NONE relies on _closeVirtualKeypad to reset both arrows.
				_closeVirtualKeypad();
			}
		} while (false);
		virtualKeypadStatus = keypadType;

	}

	/**
	 * Starts the slide-up, hides the panel and sets both arrow icons back to the normal state.
	 */
	private void _closeVirtualKeypad() {
		View rootView = getView();
		View keyboard = rootView.findViewById(R.id.mf_mlex_virtual_keyboard);
		View layout = rootView.findViewById(R.id.mf_mlex_login_layout);
		startCloseAnimation(keyboard, layout);

		TextView showKeyBoardButton = (TextView) rootView
				.findViewById(R.id.mf_mlex_show_keyboard_button);
		TextView showSpecialKeyBoardButton = (TextView) rootView
				.findViewById(R.id.mf_mlex_show_special_keyboard_button);
		showKeyBoardButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
				getResources().getDrawable(R.drawable.mf_mlex_ico_arr_keypad),
				null);
		showSpecialKeyBoardButton.setCompoundDrawablesWithIntrinsicBounds(null,
				null,
				getResources().getDrawable(R.drawable.mf_mlex_ico_arr_keypad),
				null);
	}

	/**
	 * The form animates from keyboardHeight minus the title height back to 0, while its top margin
	 * is reset at once, so it ends where the animation ends. Example: a 300 px panel and a 50 px
	 * title give 250 px to 0 over 400 ms. The form's layout params must be
	 * LinearLayout.LayoutParams.
	 */
	private void startCloseAnimation(View keyboard, View layout) {
		int titleheight = _titleBar.getHeight();
		int keyboardHeight = getResources().getDimensionPixelSize(
				R.dimen.virtual_keyboard_height);

		TranslateAnimation layoutAnim = new TranslateAnimation(
				0, 0, keyboardHeight - titleheight, 0);
		layoutAnim.setDuration(ANIMATION_DURATION_KEYBOARD);

		layout.setAnimation(layoutAnim);
		keyboard.setAnimation(AnimationUtils.loadAnimation(getActivity(),
				R.anim.mf_mlex_slide_up));
		keyboard.setVisibility(View.GONE);

		((LinearLayout.LayoutParams) layout.getLayoutParams()).topMargin = 0;
		layout.requestLayout();
	}

	/**
	 * The animations are set before the panel becomes visible, so the panel and the form move
	 * together.
	 */
	private void _openVirtualKeypad() {
		View rootView = getView();
		View keyboard = rootView.findViewById(R.id.mf_mlex_virtual_keyboard);
		View layout = rootView.findViewById(R.id.mf_mlex_login_layout);
		startOpenAnimation(keyboard, layout);
		keyboard.setVisibility(View.VISIBLE);
	}

	/**
	 * Moves the form down by keyboardHeight minus the title height, then applies the same amount
	 * as its top margin, posted 10 ms after the animation ends, so the form stays in place. With a
	 * 300 px panel and a 50 px title the margin becomes 250. The title height is read now, so it
	 * counts as 0 if the title bar has not been laid out.
	 */
	private void startOpenAnimation(final View keyboard, final View layout) {
		final int keyboardHeight = getResources().getDimensionPixelSize(
				R.dimen.virtual_keyboard_height);
		final int titleHeight = _titleBar.getHeight();

		TranslateAnimation layoutAnim = new TranslateAnimation(
				0, 0, 0, keyboardHeight - titleHeight);
		layoutAnim.setDuration(ANIMATION_DURATION_KEYBOARD);
		Animation.AnimationListener listener = new SimpleAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout
								.getLayoutParams();
						params.topMargin = keyboardHeight - titleHeight;
						layout.requestLayout();
					}
				}, 10);
			}
		};
		layoutAnim.setAnimationListener(listener);
		keyboard.setAnimation(AnimationUtils.loadAnimation(getActivity(),
				R.anim.mf_mlex_slide_down));

		layout.setAnimation(layoutAnim);

	}

	/**
	 * The ID of the current attempt. onSuccess returns it to AccountManager as the account name.
	 */
	private String _daumId;

	/**
	 * Validates the input, then either redirects to the start-app dialog, logs in directly, or
	 * first shows the auto-login notice. Fields holding only spaces count as empty, because
	 * trimmed lengths are compared.
	 */
	private void startLogin() {

		_daumId = _loginIdEdit.getText().toString();
		final String password = _loginPasswordEdit.getText().toString();
		final boolean isAutoLogin = _autoLoginCheck.isChecked();

		if (TextUtils.getTrimmedLength(_daumId) <= 0
				|| TextUtils.getTrimmedLength(password) <= 0) {
			AlertDialogUtils.showSimpleAlertDialog(getActivity(),
					R.string.mf_mlex_account_edit_text_empty_notification);
			return;
		}

		// With an old account present, ask the user to continue in the Daum app instead.
		if(_hasOldAccount && (_convertToSimpleAccount || _addSimpleAccountMode)) {
			showUpdateNeedDialog();
			return;
		}

		// Stops if the fragment is detached or the activity is closing, before any dialog is
		// shown.
		Activity activity = getActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}

		// The notice is skipped if it was already shown, if auto-login is off, or in the modes
		// that hide the option boxes.
		if (_autoLoginCheckShown
				|| !_autoLoginCheck.isChecked() 
				|| _addSimpleAccountMode
				|| _convertToSimpleAccount
				|| _incorrectAccountRetry) {
			doStartLogin(password, isAutoLogin);
			return;
		}

		// Set before the dialog opens, so even a No answer counts as shown, and the next attempt
		// logs in directly. The flag lives per fragment instance.
		_autoLoginCheckShown = true;
		AlertDialogUtils.showSimpleAlertDialog(getActivity(),
				R.string.mf_mlex_title_info,
				R.string.mf_mlex_auto_login_alert, android.R.string.yes, android.R.string.no, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							doStartLogin(password, isAutoLogin);
							break;

						case DialogInterface.BUTTON_NEGATIVE:
							break;
						}
					}

				});

	}

	private Log log = LogFactory.getLog(LoginFormFragment.class);

	/**
	 * Shows a cancelable loading indicator whose cancel stops the helper's task. It then starts
	 * either an add-simple-account request or a normal login. onSuccess or onFailure closes the
	 * indicator.
	 */
	private void doStartLogin(final String password, final boolean isAutoLogin) {
		DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				_loginUiHelper.cancelTask();
			}
		};
		if (_addSimpleAccountMode) {
			LoadingIndicator indicator = LoadingIndicator.getInstance();
			indicator.startLoadingIndicator(getActivity(), null, getResources()
					.getString(R.string.mf_mlex_login_message), true, cancelListener);
			_loginUiHelper
					.startAddSimpleLoginAccount(_daumId, password);
		} else {

			LoadingIndicator indicator = LoadingIndicator.getInstance();
			indicator.startLoadingIndicator(getActivity(), null, getResources()
					.getString(R.string.mf_mlex_login_message), true, cancelListener);

			// In plain mode the checkbox decides, convert mode forces true, and retry mode follows
			// _isSimpleAccount. For example, a retry with _isSimpleAccount false gives false. Any
			// mode falls back to false unless availability returns 0.
			boolean isSimpleLogin = false;
			
			// Simple login when adding, converting to, or logging in with a simple login account
			if (_addSimpleAccountMode || _isSimpleAccount || _convertToSimpleAccount) {
				isSimpleLogin = true;
			}

			if (!_addSimpleAccountMode && !_convertToSimpleAccount && !_incorrectAccountRetry) {
				isSimpleLogin = _simpleLoginCheck.isChecked();
			}

			if (isSimpleLogin && LoginUtil.isSimpleLoginAvailable(getActivity()) != 0) {
				// Simple login was requested but is not available on this system
				isSimpleLogin = false;
			}

			log.debug("startLogin with isAutoLogin = " + isAutoLogin
					+ " isSimpleLogin = " + isSimpleLogin);

			_loginUiHelper.startLogin(_daumId, password, isAutoLogin, isSimpleLogin);
		}
	}

	/**
	 * Opens the given URL in the browser activity.
	 */
	private void startBrowserActivity(String url) {
		Intent intent = new Intent(getActivity(), BrowserActivity.class);
		intent.putExtra("URL", url);
		startActivity(intent);
	}

	/**
	 * Gives the helper the host activity. It is null while the fragment is detached.
	 */
	@Override
	public Activity getLoginActivity() {
		return getActivity();
	}

	/**
	 * Sets the result code before finishing, so the caller sees OK or CANCELED. It does nothing
	 * when detached.
	 */
	private void finishActivity(boolean loginSuccess) {
		Activity activity = getActivity();
		if (activity != null) {
			activity.setResult(loginSuccess ? Activity.RESULT_OK
					: Activity.RESULT_CANCELED);
			activity.finish();
		}
	}

	/**
	 * Ignored if the activity is gone or finishing. Otherwise it stops the indicator, signals the
	 * result receiver, answers any AccountManager request with the account name and type, and
	 * finishes with RESULT_OK.
	 */
	@Override
	public void onSuccess(int action) {
		final Activity activity = getActivity();
		if (activity != null && !activity.isFinishing()) {
			LoadingIndicator indicator = LoadingIndicator.getInstance();
			indicator.stopLoadingIndicator(getActivity());

			if (_loginResultReceiver != null) {
				Bundle bundle = new Bundle();
				_loginResultReceiver.send(0, bundle);
			}

			Intent data = new Intent();
			if (_accountAuthenticatorResponse != null) {
				data.putExtra(AccountManager.KEY_ACCOUNT_NAME, _daumId);
				data.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "net.daum.android.account");
				if (_accountAuthenticatorResponse != null) {
					_accountAuthenticatorResponse.onResult(data.getExtras());
					_accountAuthenticatorResponse = null;

				}
			} else {
				data.putExtra("URL", "");
			}
			finishActivity(true);
		}
	}

	/**
	 * Keeps the form open so the user can retry: it closes only the indicator and shows the
	 * message. It does nothing if the activity is gone.
	 */
	@Override
	public void onFailure(int action, int errCode, String errMsg) {
		final Activity activity = getActivity();
		if (activity != null && !activity.isFinishing()) {
			LoadingIndicator indicator = LoadingIndicator.getInstance();
			indicator.stopLoadingIndicator(getActivity());
			AlertDialogUtils.showSimpleAlertDialog(getActivity(), errMsg);
		}
	}

	/**
	 * Writes to logcat only when DEBUG is true.
	 */
	private void debug(String msg) {
		if (DEBUG) {
			android.util.Log.d("SimpleLogin", msg);
		}
	}

	/**
	 * Starts false for each fragment instance, so a new instance shows the auto-login notice
	 * again.
	 */
	private boolean _autoLoginCheckShown = false;
	private LoginUiHelper _loginUiHelper = null;

	/**
	 * Shared by the install and update dialogs. Yes opens the app's store page in a new task; any
	 * other button does nothing here.
	 */
	DialogInterface.OnClickListener _onInstallOrUpdateListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch(which) {
				case DialogInterface.BUTTON_POSITIVE: {
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, 
							Uri.parse("market://details?id=net.daum.android.daum"));
					goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(goToMarket); 
					dialog.dismiss();
					break;					
				}
			}
		}
	};

}
