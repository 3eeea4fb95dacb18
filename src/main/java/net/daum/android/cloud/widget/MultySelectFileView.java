/*
 * A MultySelectView over MetaModel entries whose showMsg reports how many selected entries are
 * files and how many are folders, in both the infobar and the description.
 */
package net.daum.android.cloud.widget;

import android.content.Context;
import android.util.AttributeSet;

import net.daum.android.cloud.model.FileModel;
import net.daum.android.cloud.model.MetaModel;

public class MultySelectFileView extends MultySelectView<MetaModel>{

	public MultySelectFileView(Context context) {
		super(context);
	}

	public MultySelectFileView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void showMsg() {
		int filecnt = 0, foldercnt = 0;

		// Anything that is not a FileModel counts as a folder; two FileModels and one other entry
		// give "2" and "1".
		for(MetaModel obj : mSelectedList){
			if(obj instanceof FileModel){
				filecnt++;
			} else{
				foldercnt++;
			}
		}

		InfobarView iv = mTitlebarItem.getInfobarView();

		// Without an infobar only the description is updated.
		if(iv != null){
			iv.setValue(String.valueOf(filecnt), String.valueOf(foldercnt));
		}

		setDescriptionValue(String.valueOf(filecnt), String.valueOf(foldercnt));
	}
}
