/*
 * Collects a search term in a small screen and forces the keyboard open shortly after start. The
 * edit box's done key, Enter and the button all run the same length check. A term that passes
 * hides the keyboard, opens SearchListActivity with the text under its parameter key and finishes
 * this screen. The titlebar's back action hides the keyboard and finishes with a cancelled result.
 */
package net.daum.android.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.daum.android.cloud.R;
import net.daum.android.cloud.activity.base.BaseActivity;
import net.daum.android.cloud.widget.SimpleDialogBuilder;
import net.daum.android.cloud.widget.TitlebarView;

public class SearchPopupActivity extends BaseActivity {
	private TitlebarView titleView;
	private TextView mTextView;
	private Button mSearchBtn;
	
    /**
     * Views are looked up first, because the titlebar and listener setup both use them.
     */
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	initLayout();
    	initTitlebar();
    	init();
    }
    
	private void initLayout() {
		setContentView(R.layout.search_popup);

		titleView = (TitlebarView)findViewById(R.id.search_popup_titlebar);
		// The EditText is kept as a TextView, which is all the listener and text reads here need.
		mTextView = (EditText)findViewById(R.id.search_popup_text);
		mSearchBtn = (Button)findViewById(R.id.search_popup_btn);
	}
	
	private void initTitlebar() {
		titleView.getTitlebarItem().setLeftAction(new View.OnClickListener() {
			public void onClick(View v) {
				hide();
			}
		});
	}
	
	private void init() {
		mTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false lets the editor go on handling the event after the search check.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
    				search();
                }
                return false;
            }
        });
		// The keyboard is shown 100 ms later through a post on the edit box. SHOW_FORCED keeps it
		// open until it is hidden explicitly, which both exit paths do.
		mTextView.postDelayed(new Runnable() {
            @Override
            public void run() {
                final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mTextView, InputMethodManager.SHOW_FORCED);
            }
		}, 100);
		mSearchBtn.setOnClickListener(new  View.OnClickListener() {
			@Override
            public void onClick(View v) {
			    search();
			}
		});
	}
	
	private void search() {
		// Same rule as the result list: OTHER_LETTER characters count double and at least 3 is
		// needed. One such letter counts 2 and is refused, while two count 4 and pass.
		String value = mTextView.getText().toString().trim();
		int length = value.length();
        final int len = value.length();
        for (int i = 0; i < len; i++) {
            if (Character.getType(value.charAt(i)) == Character.OTHER_LETTER) length++;
        }
        if(length < 3) {
			new SimpleDialogBuilder(this, R.string.dialog_title_invalid_search_value).show();
		} else {
		    // The forced keyboard is hidden before the result screen opens.
		    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mTextView.getWindowToken(), 0);
			
			Intent intent = new Intent(this, SearchListActivity.class);
			intent.putExtra(SearchListActivity.SEARCH_PARAM_NAME, value);
			startActivity(intent);
			finish();
		}
	}
	
	private void hide() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mTextView.getWindowToken(), 0);
        
        // An empty intent is returned as result data with the cancelled code.
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
		finish();
	}
	
	@Override
	public boolean onSearchRequested() {
		return false;
	}
}
