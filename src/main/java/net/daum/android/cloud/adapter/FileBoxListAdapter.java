/*
 * Binds a list of FileBoxItemModel entries to list rows that show the name, modification date,
 * abbreviated size and an icon. getView reuses or inflates a row and fills it through a ViewHolder
 * stored in the row's tag. For image files it asks the inherited thumbnail loader for a thumbnail:
 * a full load when the adapter is idle, and only the cached one otherwise. loadImage later
 * requests the full thumbnail for a single row, and setMode decides whether rows show their check
 * boxes.
 */
package net.daum.android.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.daum.android.cloud.R;
import net.daum.android.cloud.activity.list.mode.ListMode;
import net.daum.android.cloud.model.FileBoxItemModel;
import net.daum.android.cloud.util.DateUtils;
import net.daum.android.cloud.util.FileUtils;
import net.daum.android.cloud.util.ImageUtils;
import net.daum.android.cloud.util.StringUtils;
import net.daum.android.cloud.widget.CheckableLayout;

public class FileBoxListAdapter extends ImageLoadBaseAdapter {

	private ArrayList<FileBoxItemModel> list;
	private Context context;
	/**
	 * NORMAL hides the check area of CheckableLayout rows; any other mode shows it.
	 */
	private ListMode mode = ListMode.NORMAL;

	class ViewHolder {
		CheckBox checkbox;
		ImageView icon;
		TextView fileName;
		TextView fileDate;
		TextView fileSize;
	}

	public FileBoxListAdapter(Context context, ArrayList<FileBoxItemModel> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Only swaps the list reference and notifies no observers, so the list redraws only after a
	 * caller invokes notifyDataSetChanged.
	 */
	public void setData(ArrayList<FileBoxItemModel> files) {
		this.list = files;
	}

	@Override
	public View getView(int position, View targetView, ViewGroup parent) {
		FileBoxItemModel item = (FileBoxItemModel) getItem(position);
		View view = null;

		if (targetView == null) {
			view = createView();
		} else if (targetView.getTag() == null || targetView.getTag() instanceof ViewHolder) {
			view = targetView;
		} else {
			view = createView();
		}

		ViewHolder holder = (ViewHolder) view.getTag();
		holder.fileName.setText(item.getName());
		holder.fileDate.setText(DateUtils.convertToDate(item.getLastModified()));
		holder.fileSize.setText(StringUtils.getAbbrFilesize(item.getSize()));
		holder.icon.setTag(item.getPath());

		// Resetting to the extension-based icon first keeps a recycled row from showing the
		// previous item's image.
		holder.icon.setImageResource(ImageUtils.getIconResource(StringUtils.getExtension(item.getName()), context.getResources()));

		// While not idle, loadCachedThumbnailImage is used instead of loadThumbnailImage;
		// non-image files keep the extension icon.
		if (isIdle && FileUtils.isImageFile(item.getName())) {
			loader.loadThumbnailImage(item, holder.icon);
		} else if (FileUtils.isImageFile(item.getName())) {
			loader.loadCachedThumbnailImage(item, holder.icon);
		}

		if (view instanceof CheckableLayout) {
			CheckableLayout cv = (CheckableLayout) view;
			if (mode == ListMode.NORMAL) {
				cv.hideCheckable();
			} else {
				cv.showCheckable();
			}
		}
		return view;
	}

	private View createView() {
		ViewHolder holder = new ViewHolder();
		View view = LayoutInflater.from(context).inflate(R.layout.filebox_list_item, null);
		holder.checkbox = (CheckBox) view.findViewById(R.id.filebox_list_check_id);
		holder.icon = (ImageView) view.findViewById(R.id.filebox_list_icon);
		holder.fileName = (TextView) view.findViewById(R.id.filebox_list_file_name);
		holder.fileDate = (TextView) view.findViewById(R.id.filebox_list_file_date);
		holder.fileSize = (TextView) view.findViewById(R.id.filebox_list_file_size);
		view.setTag(holder);

		return view;
	}

	@Override
	public void loadImage(int position, View view) {
		FileBoxItemModel item = (FileBoxItemModel) getItem(position);
		ViewHolder holder = (ViewHolder) view.getTag();

		if (FileUtils.isImageFile(item.getName())) {
			loader.loadThumbnailImage(item, holder.icon);
		}
	}

	public void setMode(ListMode mode) {
		this.mode = mode;
	}

	@Override
	public void setImageDownloadProgress(int progress) {
		// no impl
	}
}
