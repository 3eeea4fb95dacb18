/*
 * Presents one prebuilt view as a single-row list, returning that same view for any position.
 */
package net.daum.android.cloud.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class SimpleViewAdapter extends BaseAdapter {

	private View view;
	private boolean enable;

	public SimpleViewAdapter(View view, boolean isEnable) {
		this.view = view;
		this.enable = isEnable;
	}

	public int getCount() {
		return 1;
	}

	public Object getItem(int position) {
		return view;
	}

	/**
	 * Gives the same answer for every position, fixed at construction; false makes the row
	 * unselectable.
	 */
	public boolean isEnabled(int position) {
		return enable;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * The recycled view is ignored and the stored view is returned every time.
	 */
	public View getView(int position, View reuseItem, ViewGroup parent) {
		
		return view;
	}

}
