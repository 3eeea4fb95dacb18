/*
 * Shows either an info text or a progress group, and showProgress and hideProgress switch between
 * them. The group holds an upload count, a bar, a percentage and a cancel button. The count text
 * reads done/total and is built from two fields that each setter updates. The cancel button is
 * handed out so callers can attach a listener.
 */
package net.daum.android.cloud.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.daum.android.cloud.R;

public class TotalProgressView extends RelativeLayout {
	private LayoutInflater mInflater;
	private TextView mProgressInfo;
	private TextView mCountView;
	private ProgressBar mProgressBar;
	private TextView mPercentView;
	private Button mCancelBtn;
	/**
	 * Both fields start at 0, so the count reads 0/0 until one of them is set.
	 */
	private int mTotalCount = 0;
	private int mCount = 0;

	public TotalProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public TotalProgressView(Context context) {
		this(context, null);
	}

	
	public TotalProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	private void init() {
		mInflater = LayoutInflater.from(getContext());
		mInflater.inflate(R.layout.total_progressview, this);
		
		mProgressInfo = (TextView) findViewById(R.id.progress_view_info);
		mCountView = (TextView) findViewById(R.id.progress_view_count);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_view_progressbar);
		mPercentView = (TextView) findViewById(R.id.progress_view_percent);
		mCancelBtn = (Button) findViewById(R.id.progress_view_cancel);
		
	}

	public void showProgress() {
		mProgressInfo.setVisibility(View.GONE);
		mCountView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.VISIBLE);
		mPercentView.setVisibility(View.VISIBLE);
		mCancelBtn.setVisibility(View.VISIBLE);
	}
	
	public void hideProgress() {
		mProgressInfo.setVisibility(View.VISIBLE);
		mCountView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
		mPercentView.setVisibility(View.GONE);
		mCancelBtn.setVisibility(View.GONE);
	}

	public void setProgress(int percent) {
		mProgressBar.setProgress(percent);
		// The label shows the number as given, while the bar limits it to its own range, so
		// getProgress may differ from the label.
		mPercentView.setText(percent + "%");
	}
	
	public void setTotalCount(int totalCount) {
		mTotalCount = totalCount;
		// Each count setter redraws the text using the other field's current value; for example,
		// setTotalCount(5) followed by setUploadCount(2) shows 2/5.
		mCountView.setText(mCount + "/" + mTotalCount);
	}
	
	public void setUploadCount(int uploadCount) {
		mCount = uploadCount;
		mCountView.setText(mCount + "/" + mTotalCount);
	}
	
	
	public View getCancelBtn() {
		return mCancelBtn;
	}
	
	public int getProgress() {
		return mProgressBar.getProgress();
	}
}
