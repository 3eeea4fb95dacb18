/*
 * Binds each MediaModel in the list to a row that shows its bucket name and either its stored
 * thumbnail bitmap or an icon chosen from the path's extension. For image paths without a stored
 * bitmap, the inherited loader is asked for a thumbnail: a full load when the inherited isIdle
 * flag is set, otherwise only a cached one. loadImage lets the caller request the full load later
 * for a row that is already on screen. setData only swaps the list reference and does not call
 * notifyDataSetChanged itself.
 */
package net.daum.android.cloud.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.daum.android.cloud.R;
import net.daum.android.cloud.model.content.MediaModel;
import net.daum.android.cloud.util.FileUtils;
import net.daum.android.cloud.util.ImageUtils;
import net.daum.android.cloud.util.StringUtils;
import net.daum.android.cloud.util.ThumbnailLoader;

public class AutoUploadFolderListAdapter extends ImageLoadBaseAdapter {

	private Context context;
	private ArrayList<MediaModel> list;

	public AutoUploadFolderListAdapter(Context context, ArrayList<MediaModel> list) {
		super();
		this.context = context;
		this.list = list;
		// getView and loadImage both go through the inherited loader, so it is installed here
		// before any row can be drawn.
		setThumbnailLoader(new ThumbnailLoader());
	}
	
	public void setData(ArrayList<MediaModel> list) {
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
		// The position doubles as the id, so ids are not stable once setData replaces the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.auto_upload_folder_list_item, null);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.auto_upload_folder_list_item_icon);
			holder.name = (TextView) convertView
					.findViewById(R.id.auto_upload_folder_list_item_name);
			convertView.setTag(holder);
		}
		
		// Both new and recycled views read their holder back from the tag, so every row layout
		// must carry a ViewHolder tag.
		holder = (ViewHolder) convertView.getTag();
		MediaModel item = (MediaModel) getItem(position);
		holder.name.setText(item.getBucketName());

		Bitmap thumbnail = item.getThumbnail();
		if (thumbnail != null) {
			holder.icon.setImageBitmap(thumbnail);
		} else {
			holder.icon.setImageResource(ImageUtils.getIconResource(
				StringUtils.getExtension(item.getPath()), context.getResources()));
			
			if(isIdle && FileUtils.isImageFile(item.getPath())) {
				loader.loadThumbnailImage(item, holder.icon);
			} else if(FileUtils.isImageFile(item.getPath())) {
				loader.loadCachedThumbnailImage(item, holder.icon);
			}
		}

		return convertView;
	}
	 
	@Override
	public void setImageDownloadProgress(int percent) {
		
	}

	@Override
	public void loadImage(int position, View v) {
		MediaModel item = (MediaModel) getItem(position);
		// v must be a row built by getView, because its tag is cast straight to ViewHolder.
		ViewHolder holder = (ViewHolder) v.getTag();
		if(FileUtils.isImageFile(item.getPath())) {
			loader.loadThumbnailImage(item, holder.icon);
		}
	}
	
	class ViewHolder {
		ImageView icon;
		TextView name;
	}

}
