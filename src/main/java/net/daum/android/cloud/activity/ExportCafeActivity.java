/*
 * Lets the user pick a cafe and one of its boards and type a body text. On creation it fetches the
 * cafe list asynchronously; the cafe button does nothing until that list arrives and the picker
 * dialog has been built. Choosing a cafe stores it, labels the button and fetches that cafe's
 * board list, which is stored on the cafe object itself. The board button works only after a cafe
 * is chosen, and it rebuilds its dialog from that list on every press. The keyboard is shown on
 * resume and hidden on pause, and the screen finishes on a canceled result or a false "r_result".
 */
package net.daum.android.cloud.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.daum.android.cloud.R;
import net.daum.android.cloud.activity.base.BaseActivity;
import net.daum.android.cloud.command.BaseCommand;
import net.daum.android.cloud.command.CafeBoardListCommand;
import net.daum.android.cloud.command.CafeListCommand;
import net.daum.android.cloud.model.cafe.Cafe;
import net.daum.android.cloud.model.cafe.CafeBoardList;
import net.daum.android.cloud.model.cafe.CafeList;
import net.daum.android.cloud.util.Debug2;

public class ExportCafeActivity extends BaseActivity {
	public static final String PARAMS_SERVICE = "service";

	private static final int EXPORT_JOIN_REQUEST = 1;

	private CafeList mCafeList;
	private Button mCafeListBtn;
	private Button mBoardListBtn;
	private EditText mBody;
	/**
	 * Null until getCafeList's callback runs initCafeListDialog.
	 */
	private AlertDialog mCafeListDialog;
	private AlertDialog mBoardListDialog;
	/**
	 * Set only from the cafe dialog; the board button checks it before building its dialog.
	 */
	private Cafe mSelectedCafe;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initLayout();
		init();
		getCafeList();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Deferred 100 ms through the body view's queue rather than requested directly during
		// onResume.
		mBody.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mBody, InputMethodManager.SHOW_FORCED);
			}
		}, 100);
	}

	@Override
	public void onPause() {
		super.onPause();

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			Debug2.d("hide keyboard");
			// Uses the decor view's token, so the keyboard is hidden whichever view holds focus.
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		}
	}

	protected void initLayout() {
		setContentView(R.layout.export_cafe);

		mBody = (EditText) findViewById(R.id.export_cafe_body);
		mCafeListBtn = (Button) findViewById(R.id.export_cafe_list);
		mBoardListBtn = (Button) findViewById(R.id.export_cafe_boardlist);
	}

	protected void init() {
		// These listeners only log, and the two key listeners return false so normal editing
		// proceeds.
		mBody.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Debug2.d("onTextChanged : " + s.length());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				Debug2.d("beforeTextChanged : " + s.length());
			}

			@Override
			public void afterTextChanged(Editable s) {
				Debug2.d("afterTextChanged : " + s.length());
			}
		});

		mBody.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Debug2.d("onKey : ");
				return false;
			}
		});

		mBody.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Debug2.d("onEditorAction : ");
				return false;
			}
		});

		mCafeListBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCafeListDialog != null) {
					mCafeListDialog.show();
				}
			}
		});

		mBoardListBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 카페를 먼저 선택해야 게시판 목록을 보여줄 수 있음.
				if (mSelectedCafe == null) {
					return;
				}
				initCafeBoardListDialog();
				mBoardListDialog.show();
			}
		});
	}

	private void getCafeList() {
		CafeListCommand cmd = new CafeListCommand(this);
		cmd.setCallback(new BaseCommand.CommandCallback<CafeList>() {
			@Override
			public void onSuccess(CafeList result) {
				mCafeList = result;
				initCafeListDialog();
			}
		});
		cmd.execute();
	}

	private void getCafeBoardList() {
		// Captured in a final local so the board list is stored on the cafe that was selected when
		// the request was made, even if the selection changes before the reply.
		final Cafe cafe = mSelectedCafe;
		CafeBoardListCommand cmd = new CafeBoardListCommand(this);
		cmd.setCallback(new BaseCommand.CommandCallback<CafeBoardList>() {
			@Override
			public void onSuccess(CafeBoardList result) {
				cafe.setBoardList(result);
			}
		});
		cmd.execute(mSelectedCafe);
	}

	protected void initCafeListDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(mCafeList.getCafeNameList(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String name = (String) ((AlertDialog) dialog).getListView().getAdapter().getItem(which);
				mCafeListBtn.setText(name);
				// Relies on getCafeNameList and getList being in the same order, so the row index
				// picks the matching cafe.
				mSelectedCafe = mCafeList.getList().get(which);
				dialog.dismiss();

				getCafeBoardList();
			}
		});

		mCafeListDialog = builder.create();
	}

	protected void initCafeBoardListDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(mSelectedCafe.getBoardList().getCafeNameList(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String name = (String) ((AlertDialog) dialog).getListView().getAdapter().getItem(which);
				// Only the button label changes; no board object is kept.
				mBoardListBtn.setText(name);
				dialog.dismiss();
			}
		});

		mBoardListDialog = builder.create();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case EXPORT_JOIN_REQUEST:
				boolean result = data.getBooleanExtra("r_result", false);
				if (result == false) {
					finish();
				}
				break;
			}
		} else {
			// Any result other than RESULT_OK finishes this screen.
			finish();
		}
	}
}
