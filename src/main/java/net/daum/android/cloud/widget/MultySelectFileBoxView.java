/*
 * A MultySelectView for file box items in an ExpandableListView, reporting selection counts
 * against one group. showMsg puts the selected count and the child count of the group chosen by
 * setGroupId into the infobar, then updates the description. groupId is 0 until setGroupId is
 * called.
 */
package net.daum.android.cloud.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import net.daum.android.cloud.model.FileBoxItemModel;

public class MultySelectFileBoxView extends MultySelectView<FileBoxItemModel> {

	private int groupId;

	public MultySelectFileBoxView(Context context) {
		super(context);
	}

	public MultySelectFileBoxView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void showMsg() {
		InfobarView iv = mTitlebarItem.getInfobarView();

		ExpandableListAdapter adapter = ((ExpandableListView)mAdapterView).getExpandableListAdapter();
		// Shows the selected count against the group's total, so 3 picked out of 10 children gives
		// "3" and "10".
		iv.setValue(String.valueOf(mSelectedList.size()), String.valueOf(adapter.getChildrenCount(groupId)));

		setDescriptionValue(String.valueOf(mSelectedList.size()));
	}

	public void setGroupId(int groupId){
		this.groupId = groupId;
	}
}
