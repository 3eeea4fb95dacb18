/*
 * Backs an upload confirmation dialog that lists the chosen files and shows the destination
 * folder. setFile wraps one file in a list and goes through setFiles, which swaps the list the
 * adapter reads, refreshes it, then updates the folder row via setUploadFolder. The inner adapter
 * reads mFiles on every call, so replacing the reference and calling notifyDataSetChanged is
 * enough to redraw. additionalInit must have run before any setter, because the setters use
 * mAdapter and the folder views it looks up. A folder picked elsewhere comes back only when the
 * hosting activity calls setUploadFolder.
 */
package net.daum.android.cloud.widget.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import net.daum.android.cloud.R;
import net.daum.android.cloud.activity.UploadFolderSelectorActivity;
import net.daum.android.cloud.model.FolderModel;
import net.daum.android.cloud.model.content.MediaModel;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.ImageUtils;
import net.daum.android.cloud.util.StringUtils;
import net.daum.android.cloud.widget.BaseDialog;
import net.daum.android.cloud.widget.TitlebarView;
import net.daum.android.cloud.widget.UploadBrowser;

/**
 * Confirm popup shown before files are queued for upload: the files and the target folder. The
 * upload button means okay, the title bar's left button means cancel. "Change folder" opens
 * UploadFolderSelectorActivity (request UPLOAD_FOLDER_CHANGE_REQUEST); the hosting activity hands
 * the chosen folder back through setUploadFolder.
 */
public class UploadBrowserPreview extends BaseDialog<BaseDialog.ConfirmCallback> {

	// set in additionalInit, which BaseDialog's constructor runs before field initialisers
	private ArrayList<MediaModel> mFiles;
	/**
	 * May be null; it is passed as-is to the folder selector and returned by getUploadFolder.
	 */
	private FolderModel mUploadFolder;
	private PreviewListAdapter mAdapter;
	private ImageView mFolderIcon;
	private TextView mFolderPath;

	public UploadBrowserPreview(Context context) {
		super(context);
	}

	@Override
	protected void additionalInit() {
		TitlebarView titlebar = (TitlebarView) dialog.findViewById(R.id.upload_browser_preview_titlebar);
		titlebar.getTitlebarItem().setLeftAction(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelClicked();
			}
		});

		mFolderIcon = (ImageView) dialog.findViewById(R.id.upload_browser_preview_folder_icon);
		mFolderPath = (TextView) dialog.findViewById(R.id.upload_browser_preview_folderpath);

		mFiles = new ArrayList<MediaModel>();
		mAdapter = new PreviewListAdapter();
		ListView list = (ListView) dialog.findViewById(R.id.upload_browser_preview_list);
		list.setAdapter(mAdapter);

		// The cast below needs the dialog to have been built with an Activity context. The
		// selector's result goes to that activity's onActivityResult, not to this dialog.
		dialog.findViewById(R.id.upload_browser_preview_changefolder).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Debug2.d("UploadBrowserPreview : change folder");
				Intent intent = new Intent(context, UploadFolderSelectorActivity.class);
				intent.putExtra(UploadFolderSelectorActivity.PARAMS_DEST_FOLDER, mUploadFolder);
				((Activity) context).startActivityForResult(intent, UploadBrowser.UPLOAD_FOLDER_CHANGE_REQUEST);
			}
		});
	}

	public void setFile(MediaModel file, FolderModel uploadFolder) {
		ArrayList<MediaModel> files = new ArrayList<MediaModel>();
		files.add(file);
		setFiles(files, uploadFolder);
	}

	public void setFiles(ArrayList<MediaModel> files, FolderModel uploadFolder) {
		// A null list becomes an empty one, so getCount returns 0 instead of throwing. The
		// caller's list is kept, not copied, so the caller's later changes appear at the next
		// refresh.
		mFiles = (files == null) ? new ArrayList<MediaModel>() : files;
		mAdapter.notifyDataSetChanged();
		setUploadFolder(uploadFolder);
	}

	/**
	 * Also called by the hosting activity with the selector's result, which updates both the
	 * stored folder and the visible row.
	 */
	public void setUploadFolder(FolderModel uploadFolder) {
		mUploadFolder = uploadFolder;
		if (uploadFolder != null) {
			mFolderPath.setText(uploadFolder.getName());
			mFolderIcon.setImageResource(uploadFolder.getIconDrawableId(context.getResources()));
		} else {
			mFolderPath.setText("");
		}
	}

	public FolderModel getUploadFolder() {
		return mUploadFolder;
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.upload_browser_preview;
	}

	@Override
	protected int getMessageViewResourceId() {
		// no message view and no edit text in this layout
		return 0;
	}

	@Override
	protected int getEditTextResourceId() {
		return 0;
	}

	@Override
	protected int getOkayButtonResourceId() {
		return R.id.upload_browser_preview_upload_btn;
	}

	@Override
	protected int getCancelButtonResourceId() {
		// cancel is the title bar's left button, bound in additionalInit
		return 0;
	}

	private class PreviewListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mFiles.size();
		}

		@Override
		public Object getItem(int position) {
			return mFiles.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids point to different files after setFiles
			// replaces the list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and every field is set again below, so no text or icon
			// from an earlier file remains.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.upload_browser_preview_item, parent, false);
			}
			MediaModel item = mFiles.get(position);
			String name = item.getName();
			// a file that did not exist when the model was made has only its path
			if (name == null) {
				// Falls back to the last path segment, e.g. "/sdcard/DCIM/a.jpg" gives "a.jpg",
				// whose extension then selects the icon. With no path either, the name is empty.
				name = (item.getPath() == null) ? "" : new File(item.getPath()).getName();
			}

			((TextView) convertView.findViewById(R.id.upload_item_name)).setText(name);
			((TextView) convertView.findViewById(R.id.upload_item_size)).setText(StringUtils.getAbbrFilesize(item.getSize()));
			((ImageView) convertView.findViewById(R.id.upload_item_icon)).setImageResource(
					ImageUtils.getIconResource(StringUtils.getExtension(name), context.getResources()));
			return convertView;
		}
	}
}
