/*
 * Shows a flat list that mixes folder headers and media files: folder rows act as section headers.
 * Each media row shows an icon or thumbnail, the file name, and either upload progress or a status
 * message. Row type follows the item's class, and a recycled view is dropped when its stored type
 * differs. Every progress, status and current-task query goes through getUploadService, which
 * subclasses supply, and maps list positions to service ids. Cancel buttons are wired only while
 * showCancelButton is already true at inflation, and notifyUploadFinished hides all of them
 * afterwards.
 */
package net.daum.android.cloud.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import net.daum.android.cloud.R;
import net.daum.android.cloud.application.DaumCloudApplication;
import net.daum.android.cloud.model.FolderModel;
import net.daum.android.cloud.model.content.MediaModel;
import net.daum.android.cloud.service.BaseUploadService;
import net.daum.android.cloud.service.BaseUploadTask;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.ImageUtils;
import net.daum.android.cloud.util.StringUtils;
import net.daum.android.cloud.util.ThumbnailLoader;

public abstract class SectionedListAdapter extends ImageLoadBaseAdapter {

	public interface CancelButtonCallback {
		void run(int position, MediaModel item, FolderModel folderModel);
	}

	/**
	 * Shared by both row layouts: folder rows fill only icon and fileName, and type records which
	 * layout the view was inflated from.
	 */
	class ViewHolder {
		TextView fileName;
		ImageView icon;
		ProgressBar progressBar;
		TextView status;
		TextView percent;
		Button cancelBtn;
		int type;
	}

	// Types
	private static final int TYPE_FOLDER = 0;

	private static final int TYPE_MEDIA = 1;
	/**
	 * Items that are neither folders nor media get this type and no view.
	 */
	private static final int TYPE_UNKNOWN = -1;
	private ArrayList<Parcelable> list;

	private Context context;
	private boolean showCancelButton;

	private CancelButtonCallback cancelButtonCallback;

	/**
	 * Set by notifyUploadFinished and never cleared in this class; once set,
	 * reallyShowCancelButton returns false for every row.
	 */
	private boolean uploadFinished;

	public SectionedListAdapter(Context context) {
		this.showCancelButton = false;
		this.uploadFinished = false;
		init(context, new ArrayList<Parcelable>());
	}

	public SectionedListAdapter(Context context, ArrayList<Parcelable> list) {
		this.showCancelButton = false;
		this.uploadFinished = false;
		init(context, list);
	}

	protected void init(Context context, ArrayList<Parcelable> list) {
		this.context = context;
		this.list = list;
		// Each adapter gets its own thumbnail loader in the inherited loader field.
		loader = new ThumbnailLoader();
	}

	/**
	 * Swaps in the given list as is and redraws.
	 */
	public void setList(ArrayList<Parcelable> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return list.size();
	}

	public Parcelable getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View reuseItem, ViewGroup parent) {
		Parcelable item = getItem(position);
		int type = TYPE_UNKNOWN;

		if (item instanceof FolderModel)
			type = TYPE_FOLDER;
		else if (item instanceof MediaModel)
			type = TYPE_MEDIA;

		// Recycling
		if (reuseItem != null) {
			// The cast expects every recycled view to carry this adapter's ViewHolder tag. On a
			// type mismatch the view is discarded, so a folder layout is never bound as a media
			// row or the reverse.
			ViewHolder viewHolder = (ViewHolder) reuseItem.getTag();
			if (type != viewHolder.type) {
				reuseItem = null;
			}
		}

		if (type == TYPE_FOLDER) {
			// Media rows look up the folder header preceding their own position as their upload
			// folder.
			return getFolderView(position, (FolderModel) item, reuseItem);
		} else if (type == TYPE_MEDIA) {
			return getMediaView(position, (MediaModel) item, reuseItem);
		} else {
			// Any other item type, including a null entry, is logged and gets null instead of a
			// view.
			Debug2.d("unknown item type");
			if (item == null) Debug2.d("item is null!!! at " + position);
			
			return null;
		}
	}

	private View getMediaView(int position, MediaModel item, View reuseView) {
		ViewHolder holder;

		FolderModel uploadFolder = null;
		// Walks backward from this row to the nearest folder header: in [F0, M1, M2, F3, M4], row
		// 4 finds F3 and row 2 finds F0. With no header above, uploadFolder stays null.
		for (int i = position; i >= 0 && uploadFolder == null; i--) {
			if (list.get(i) instanceof FolderModel) {
				uploadFolder = (FolderModel) list.get(i);
			}
		}
		
		// MediaView
		if (reuseView == null) {
			reuseView = LayoutInflater.from(context).inflate(R.layout.sectioned_list_media, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) reuseView.findViewById(R.id.sectioned_list_media_icon);
			holder.fileName = (TextView) reuseView.findViewById(R.id.sectioned_list_media_name);
			holder.progressBar = (ProgressBar) reuseView.findViewById(R.id.sectioned_list_media_progressbar);
			holder.status = (TextView) reuseView.findViewById(R.id.sectioned_list_media_status);
			holder.percent = (TextView) reuseView.findViewById(R.id.sectioned_list_media_percent);			
			holder.type = TYPE_MEDIA;
			holder.cancelBtn = (Button) reuseView.findViewById(R.id.sectioned_list_media_cancelbtn);
			if (showCancelButton) {
				// Attached only to views inflated while showCancelButton is true, so
				// setShowCancelButton(true) must be called before rows are created; buttons
				// inflated earlier keep no listener.
				holder.cancelBtn.setOnTouchListener(new View.OnTouchListener() {


					public boolean onTouch(View v, MotionEvent event) {
						Debug2.d("onTouch @ adapter : %s %B %B", v.toString(), (cancelButtonCallback != null), (event.getAction() == MotionEvent.ACTION_DOWN));

						// Acts only on ACTION_DOWN and returns false, so the event still reaches
						// the button's normal handling. The tag is read at touch time, so a
						// recycled button reports the row it currently shows.
						if (cancelButtonCallback != null && event.getAction() == MotionEvent.ACTION_DOWN) {
							ArrayList<Object> tag = (ArrayList<Object>) v.getTag();
							if (tag != null && tag.size() == 3) {
								int position = (Integer)tag.get(0);
								MediaModel item = (MediaModel)tag.get(1);
								FolderModel uploadFolder = (FolderModel)tag.get(2);
								cancelButtonCallback.run(position, item, uploadFolder);
							}
						}
						return false;
					}

					
				});
			}
			
			
			reuseView.setTag(holder);
		} else {
			holder = (ViewHolder) reuseView.getTag();
		}
		
		if (showCancelButton) {
			// Position, item and folder go into the tag in this order; the touch listener unpacks
			// them by index and checks for size 3.
			ArrayList<Object> cancelButtonTag = new ArrayList<Object>();
			cancelButtonTag.add(Integer.valueOf(position));
			cancelButtonTag.add(item);
			cancelButtonTag.add(uploadFolder);
			holder.cancelBtn.setTag(cancelButtonTag);
		}

		
		// The text after the last dot picks the icon: "a.b.jpg" gives "jpg". With no dot,
		// lastIndexOf is -1, so the whole name is used.
		String extension = item.getName().substring(item.getName().lastIndexOf(".") + 1);
		int imageResourceId = ImageUtils.getIconResource(extension, context.getResources());

		// Icon
		holder.icon.setImageResource(imageResourceId);
		// The type icon set just above serves as the placeholder, so a recycled row does not keep
		// the previous file's thumbnail. When isIdle is false, the loader's cached-image call is
		// used instead.
		if (isIdle) {
			loader.loadThumbnailImage(item, holder.icon);
		} else {
			loader.loadCachedThumbnailImage(item, holder.icon);
		}

		// Name
		holder.fileName.setText(item.getName());

		// Upload Status
		if (reallyShowCancelButton(position)) {
			holder.cancelBtn.setVisibility(View.VISIBLE);
		} else {
			holder.cancelBtn.setVisibility(View.GONE);
		}

		
		// Only the row of the executing task shows the bar and percentage. The status text uses
		// INVISIBLE rather than GONE, so the row keeps its layout when switching.
		if (isCurrentUploadFile(position, item) && getUploadService().isTaskExecuting()) {
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.percent.setVisibility(View.VISIBLE);
			holder.status.setVisibility(View.INVISIBLE);
			
			int percent = getUploadProgress(position);
			// A progress of 42 is shown as "42%" and set directly on the bar.
			holder.percent.setText(String.format("%d%%", percent));
			holder.progressBar.setProgress(percent);
		} else {
			holder.status.setText(getStatusString(position));
			holder.status.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.percent.setVisibility(View.INVISIBLE);
		}
		
		return reuseView;
	}

	/**
	 * Returns true only when showCancelButton is set, the upload has not finished, the row is at
	 * or after the current task's position, and its status is neither 3 nor 6. With the current
	 * task at position 5, row 3 gets false; row 7 with status 1 gets showCancelButton.
	 */
	protected boolean reallyShowCancelButton(int position) {
		// reallyShowCancelButton is true if
		// - this is current upload file
		// - this is not yet uploaded file
		int currentOngoingTaskPosition = getUploadService().convertIdToPosition(getUploadService().getCurrentUploadTaskId());
		int status = getCurrentUploadStatus(position);
		
		return (position >= currentOngoingTaskPosition) && !uploadFinished && (status != 3) 
			&& (status != 6) ? showCancelButton : false;
	}

	/**
	 * mediaModel is not consulted; the service decides from the position alone.
	 */
	protected boolean isCurrentUploadFile(int position, MediaModel mediaModel) {
		return getUploadService().isCurrentTask(position);
	}

	private View getFolderView(int position, FolderModel item, View reuseView) {
		ViewHolder holder;
		if (reuseView == null) {
			reuseView = LayoutInflater.from(context).inflate(R.layout.sectioned_list_folder, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) reuseView.findViewById(R.id.sectioned_list_folder_icon);
			holder.fileName = (TextView) reuseView.findViewById(R.id.sectioned_list_folder_name);
			holder.type = TYPE_FOLDER;
			reuseView.setTag(holder);
		} else {
			holder = (ViewHolder) reuseView.getTag();
		}
		// Icon
		if (item.isShared()) {
			holder.icon.setImageResource(R.drawable.sectioned_list_ico_folder_shared);
		} else {
			holder.icon.setImageResource(R.drawable.sectioned_list_ico_folder);
		}

		// Name
		holder.fileName.setText(getFolderName(item));

		return reuseView;
	}

	/**
	 * Prefers the folder's full name. Otherwise it shows a fixed home label when the id equals the
	 * account's root id, and an empty string for any other unnamed folder. The account lookup
	 * casts the context, so it must be an Activity.
	 */
	protected String getFolderName(FolderModel item) {
		return StringUtils.isNotNull(item.getFullname()) ? item.getFullname() : ((item.getId() != null && item.getId().equals(((DaumCloudApplication) DaumCloudApplication.getInstance()).getAccountInfo((Activity)context).getRootId())) ? "클라우드 홈"
				: "");
	}

	/**
	 * Refreshes the icon of an already bound row. Media rows request the thumbnail through the
	 * full loader call regardless of isIdle, and folders get their shared or plain icon again.
	 * Other items are cleared with resource 0, and views without a tag are left alone.
	 */
	public void loadImage(int position, View view) {

		Parcelable item = getItem(position);
		ViewHolder holder = (ViewHolder) view.getTag();
		if (holder != null) {
			if (item instanceof MediaModel) {
				loader.loadThumbnailImage((MediaModel) item, holder.icon);
			} else if (item instanceof FolderModel) {
				if (((FolderModel)item).isShared()) {
					holder.icon.setImageResource(R.drawable.sectioned_list_ico_folder_shared);
				} else {
					holder.icon.setImageResource(R.drawable.sectioned_list_ico_folder);
	
				}
			} else {
				holder.icon.setImageResource(0);
			}
		}

	}

	public void setImageDownloadProgress(int progress) {

	}


	
	public boolean isShowCancelButton() {
		return showCancelButton;
	}

	public void setShowCancelButton(boolean showCancelButton) {
		this.showCancelButton = showCancelButton;
	}

	/**
	 * The position is mapped to the service's task id before asking for progress; the status
	 * lookup below uses the same mapping.
	 */
	protected int getUploadProgress(int position) {
		int id = getUploadService().convertPositionToId(position);
		int progress = getUploadService().getUploadProgress(id);
		return progress;
	}

	private int getCurrentUploadStatus(int position) {
		int id = getUploadService().convertPositionToId(position);
		int status = getUploadService().getUploadStatus(id);
		return status;
	}

	private String getStatusString(int position) {
		int status = getCurrentUploadStatus(position);
		return BaseUploadTask.getStatusMessage(status);
	}

	
	/**
	 * Redraws every row so the cancel buttons disappear at once.
	 */
	public void notifyUploadFinished() {
		uploadFinished = true;
		notifyDataSetChanged();
	}

	/**
	 * Chooses which upload service answers the progress, status and current-task queries.
	 */
	public abstract BaseUploadService getUploadService();

	public void setCancelButtonCallback(CancelButtonCallback cancelButtonCallback) {
		this.cancelButtonCallback = cancelButtonCallback;
	}

	
}
