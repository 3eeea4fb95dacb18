/*
 * A four-digit numeric lock entry widget: a masked EditText collects digits while four ImageViews
 * act as dots that fill as digits are typed. Every text change redraws all four dots from the
 * current length, and exactly four characters call the listener's onComplete, so setListener must
 * be called before the user can type. Tapping any dot reopens the soft keyboard after a short
 * delay, and clear empties the field, which hides every dot through the same watcher.
 */
package net.daum.android.cloud.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.daum.android.cloud.R;

public class LockInputView extends LinearLayout {

	private EditText mInput;
	/**
	 * Dot images in display order, where index i shows whether the i-th digit has been entered;
	 * the list must hold exactly four entries to match the loop in afterTextChanged.
	 */
	private ArrayList<ImageView> mInputView;
	private LockInputListener mListener;

	public interface LockInputListener{
		void onComplete();
	}

	public LockInputView(Context context) {
		this(context, null);
	}

	public LockInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
		// init wires listeners onto mInput and mInputView, which initLayout sets, so these two
		// calls must stay in this order.
		init();
	}

	private void initLayout() {
		final LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.lock_input_view, this);

		mInput = (EditText)findViewById(R.id.lock_input);

		mInputView = new ArrayList<ImageView>();
		mInputView.add((ImageView)findViewById(R.id.lock_input_1));
		mInputView.add((ImageView)findViewById(R.id.lock_input_2));
		mInputView.add((ImageView)findViewById(R.id.lock_input_3));
		mInputView.add((ImageView)findViewById(R.id.lock_input_4));
	}

	private void init() {
		mInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		mInput.setTransformationMethod(PasswordTransformationMethod.getInstance());

		mInput.setFocusable(true);
		mInput.setFocusableInTouchMode(true);
		mInput.requestFocus();

		//4자리가 입력됐을때는 자동으로 다음스탭으로 넘어감.
		mInput.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				final int len = s.length();

				// Redraws every dot from the length rather than only the changed one, so deletions
				// and pastes are handled alike; going from three characters to two leaves dots 0
				// and 1 shown and hides dots 2 and 3.
				for(int i = 0; i < 4; i++){
					if(i < len){
						showPointImg(mInputView.get(i));
					} else{
						hidePointImg(mInputView.get(i));
					}
				}

				if(s.length() == 4){
					mListener.onComplete();
				}
			}
		});

		mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning true consumes every editor action, so the keyboard's enter or done key
				// does nothing and reaching four digits is the only way forward.
				return true;
			}
		});

		final int size = mInputView.size();
		for(int i = 0; i < size; i++){
			mInputView.get(i).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showKeyboard();
				}
			});
		}
	}

	private void hidePointImg(ImageView img){
		img.setImageDrawable(null);
	}

	private void showPointImg(ImageView img){
		img.setImageResource(R.drawable.img_pw_point);
	}

	public void setListener(LockInputListener listener){
		mListener = listener;
	}

	public String getInputText() {
		return mInput.getText().toString();
	}

	public void setInputHint(int resid){
		mInput.setHint(resid);
	}

	public void showKeyboard() {
		// The request is posted to mInput's message queue and runs 200 ms later, not at once;
		// SHOW_FORCED keeps the keyboard up until it is hidden explicitly, for example through
		// hideKeyboard.
		mInput.postDelayed(new Runnable() {
			@Override
			public void run() {
				final InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mInput, InputMethodManager.SHOW_FORCED);
			}
		}, 200L);
	}

	public void hideKeyboard() {
		final InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
	}

	public EditText getInputView(){
		return mInput;
	}

	public void clear() {
		// Setting empty text runs afterTextChanged with length 0, which hides all four dots and
		// does not reach onComplete.
		mInput.setText("");
	}
}
