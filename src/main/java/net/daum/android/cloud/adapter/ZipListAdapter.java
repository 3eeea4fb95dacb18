/*
 * Binds each ZipList.File of the given list to a row, with the icon chosen from the name. The list
 * is held by reference, so the caller's changes show after notifyDataSetChanged.
 */
package net.daum.android.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.daum.android.cloud.R;
import net.daum.android.cloud.model.ZipList;
import net.daum.android.cloud.util.ImageUtils;
import net.daum.android.cloud.util.StringUtils;

/**
 * Read-only rows of the entries of a zip file on the server: a type icon, the file name and the
 * folder path inside the zip. A folder entry (empty name) shows the folder icon.
 */
public class ZipListAdapter extends BaseAdapter {

	/**
	 * Cached child views of one row, stored as the row's tag so that a recycled row skips
	 * findViewById.
	 */
	class ViewHolder {
		ImageView icon;
		TextView fileName;
		TextView filePath;
	}

	private Context context;
	private ArrayList<ZipList.File> list;

	public ZipListAdapter(Context context, ArrayList<ZipList.File> list) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * The position doubles as the id, as rows have no stable key.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View reuseItem, ViewGroup parent) {
		ZipList.File item = (ZipList.File) getItem(position);

		ViewHolder holder;
		if (reuseItem == null) {
			reuseItem = LayoutInflater.from(context).inflate(R.layout.ziplist_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) reuseItem.findViewById(R.id.ziplist_item_icon);
			holder.fileName = (TextView) reuseItem.findViewById(R.id.ziplist_item_file_name);
			holder.filePath = (TextView) reuseItem.findViewById(R.id.ziplist_item_file_path);
			reuseItem.setTag(holder);
		} else {
			holder = (ViewHolder) reuseItem.getTag();
		}

		// Otherwise the icon comes from ImageUtils, looked up by the extension of the file name.
		if (StringUtils.isNullStr(item.getFileName())) {
			holder.icon.setImageResource(R.drawable.ico_folder_normal_small);
		} else {
			holder.icon.setImageResource(ImageUtils.getIconResource(StringUtils.getExtension(item.getFileName()),
					context.getResources()));
		}
		// Both texts are set on every call, since a recycled row still shows its previous entry.
		holder.fileName.setText(item.getFileName());
		holder.filePath.setText(item.getPath());

		return reuseItem;
	}
}
