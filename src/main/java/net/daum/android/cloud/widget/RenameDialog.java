/*
 * Rename flow for a file or folder shown in a DetailInfoView. openDialog builds one EditDialog and
 * reuses it, filling in the item's current full name each time it opens. Confirming runs a
 * RenameCommand. On success the model is updated and handed back to the calling view for display.
 * setMetaInfo points the same dialog at another item.
 */
package net.daum.android.cloud.widget;

import android.content.Context;

import net.daum.android.cloud.R;
import net.daum.android.cloud.command.BaseCommand;
import net.daum.android.cloud.command.RenameCommand;
import net.daum.android.cloud.model.FileModel;
import net.daum.android.cloud.model.MetaModel;
import net.daum.android.cloud.util.DateUtils;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.StringUtils;

public class RenameDialog {
	private Context context;
	private MetaModel mMetaInfo;
	private EditDialog mRenameDialog;
	private DetailInfoView callerView;
	
	public RenameDialog(DetailInfoView callerView, MetaModel mMetaInfo) {
		this.callerView = callerView;
		this.mMetaInfo = mMetaInfo;
		context = this.callerView.getContext();
	}
	
	public void openDialog() {
		// The title is chosen only when the dialog is first built, so after setMetaInfo switches
		// between a file and a folder the old title remains.
		if(mRenameDialog == null) {
			mRenameDialog = new EditDialog(context);
			
			if(mMetaInfo instanceof FileModel) {
				mRenameDialog.setTitle(R.string.dialog_title_rename_file);
			} else {
				mRenameDialog.setTitle(R.string.dialog_title_rename_folder);
			}
			
			mRenameDialog.setPositiveButton(context.getResources().getString(R.string.dialog_rename_btn), new EditDialog.OnSuccessListener() {
				@Override
				public void onSuccess(String renamedFilename) {
					rename(renamedFilename);
				}
			});
		}
		
		Debug2.d(mRenameDialog == null ? "mRenameDialog is null" : "");
		Debug2.d(mMetaInfo == null ? "mMetaInfo is null" : "");
		
		// Refilled on every open so the text matches the current item.
		mRenameDialog.setText(mMetaInfo.getFullname());
		mRenameDialog.show();
	}
	
	/**
	 * On success, a file's new name is split into base name and extension, while a folder keeps
	 * the whole string. The modified time is set to the current date before the caller view is
	 * refreshed.
	 */
	protected void rename(String renamedFilename) {
		new RenameCommand(context).setCallback(new BaseCommand.CommandCallback<String>() {
			@Override
			public void onSuccess(String rename) {
				if(mMetaInfo instanceof FileModel) {
					mMetaInfo.setName(StringUtils.getFilename(rename));
					mMetaInfo.setExtension(StringUtils.getExtension(rename));
				} else {
					mMetaInfo.setName(rename);
				}
				mMetaInfo.setModified(DateUtils.getCurrentDate());
				callerView.setData(mMetaInfo);
			}
		}).execute(mMetaInfo, renamedFilename);
	}
	
	public void hideKeyboard() {
		if(mRenameDialog != null && mRenameDialog.isShowing()) {
			mRenameDialog.hideKeyboard();
		}
	}
	
	public void showKeyboard() {
		if(mRenameDialog != null && mRenameDialog.isShowing()) {
			mRenameDialog.showKeyboard();
		}
	}

	public void closeDialog() {
		if(mRenameDialog != null) {
			mRenameDialog.close();
		}
	}

	public void setMetaInfo(MetaModel mMetaInfo) {
		this.mMetaInfo = mMetaInfo;
	}
}
