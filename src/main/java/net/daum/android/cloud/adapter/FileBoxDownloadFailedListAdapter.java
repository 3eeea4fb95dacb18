/*
 * Shows failed file-box downloads (FileBoxItemModel) whose names carry an encoded suffix after the
 * last '#'. Rows display the name with that suffix removed. The resume button parses the suffix
 * into parent folder id and file id, builds a FileModel, queues it on the application's
 * DownloadService, and then notifies the optional resume listener. ListMode switches rows between
 * a checkbox and the resume button. Thumbnails follow the same pattern as the other adapters: a
 * full load through the inherited loader when isIdle is set, otherwise a cached one.
 */
package net.daum.android.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.daum.android.cloud.R;
import net.daum.android.cloud.activity.list.mode.ListMode;
import net.daum.android.cloud.application.DaumCloudApplication;
import net.daum.android.cloud.model.FileBoxItemModel;
import net.daum.android.cloud.model.FileModel;
import net.daum.android.cloud.model.MetaModel;
import net.daum.android.cloud.service.DownloadService;
import net.daum.android.cloud.util.FileUtils;
import net.daum.android.cloud.util.ImageUtils;
import net.daum.android.cloud.util.StringUtils;
import net.daum.android.cloud.widget.CheckableLayout;

public class FileBoxDownloadFailedListAdapter extends ImageLoadBaseAdapter {

	private Context context;
	private ArrayList<FileBoxItemModel> list;
	private ListMode mode = ListMode.NORMAL;
	/**
	 * The application context must be a DaumCloudApplication, otherwise the cast in the
	 * constructor throws.
	 */
	private DownloadService downloader;
	private OnClickListener lis;

	public FileBoxDownloadFailedListAdapter(Context context, ArrayList<FileBoxItemModel> list) {
		super();
		this.context = context;
		this.list = list;
		downloader = ((DaumCloudApplication) context.getApplicationContext()).getDownloadService();
	}
	
	public void setData(ArrayList<FileBoxItemModel> files) {
		list = files;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FileBoxItemModel item = (FileBoxItemModel) getItem(position);
		ViewHolder holder = null;

		// A recycled view whose tag holds some other type is discarded and a fresh row is
		// inflated, so the cast below gets a ViewHolder.
		if (convertView == null) {
			convertView = createView();
		} else if(convertView != null && convertView.getTag() != null
				&& !(convertView.getTag() instanceof ViewHolder)) {
			convertView = createView();
		}
		
		holder = (ViewHolder) convertView.getTag();
		String filename = getShownName(item);
		
		holder.fileName.setText(filename);
		holder.status.setText(R.string.download_failed);
		holder.icon.setTag(item.getPath());
		// The icon comes from the shown name's extension, because the raw name ends in the encoded
		// suffix rather than the real extension.
		holder.icon.setImageResource(ImageUtils.getIconResource(
				StringUtils.getExtension(filename), context.getResources()));

		if (isIdle && FileUtils.isImageFile(filename)) {
			loader.loadThumbnailImage(item, holder.icon);
		} else if (FileUtils.isImageFile(filename)) {
			loader.loadCachedThumbnailImage(item, holder.icon);
		}
		
		/* 이어받기 버튼 동작 */
		holder.resumeDownloadBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String filename = item.getName(); 
				// Example: "a.jpg#12_34_x" gives suffix "12_34_x", with the first '_' at 2 and the
				// last at 5, so the folder id is "12", the file id is "34" and the name is
				// "a.jpg". Text after the last '_' is ignored. With a single '_', both indexes
				// match and the file id is empty. A name without '#' does nothing.
				int idx = filename.lastIndexOf('#');
				if(idx != -1) {
					/* 
					 * "XX.jpg#부모폴더id_파일id_..." 와같은 형식으로되어 있으므로
					 *  이것을 파싱해서 부모 폴더 id, 파일 id, 파일 이름(XX.jpg)으로 변환해서
					 *  메타데이터정보를 만들고서 다운로더에 추가함
					 */
					String suffix = filename.substring(idx + 1);
					int idx1 = suffix.indexOf('_');
					int idx2 = suffix.lastIndexOf('_');
					if(idx1 == -1 || idx2 == -1) {
						return;
					}
					filename = filename.substring(0, idx);
					String folderid = suffix.substring(0, idx1);
					String fileid = suffix.substring(idx1 + 1, idx2);
					
					MetaModel downloadItem = new FileModel();
					downloadItem.setParentId(folderid);
					downloadItem.setId(fileid);
					downloadItem.setName(filename);
					
					// The listener runs only after the item is queued, so it can rely on the
					// DownloadService already holding the resumed download.
					downloader.addDownloadItem(downloadItem);
					if(lis != null) {
						lis.onClick(v);
					}
				}
			}
		});
		
		// check mode
		if (convertView instanceof CheckableLayout) {
			CheckableLayout v = (CheckableLayout) convertView;
			// set checkable layout accorrding to list mode
			if (mode == ListMode.NORMAL) {
				v.hideCheckable();
				holder.resumeDownloadBtn.setVisibility(View.VISIBLE);
			} else {
				v.showCheckable();
				holder.resumeDownloadBtn.setVisibility(View.GONE);
			}
		}

		return convertView;
	}
	
	private View createView() {
		View view;
		ViewHolder holder = new ViewHolder();
		view = LayoutInflater.from(context).inflate(R.layout.filebox_download_failed_item, null);
		holder.checkbox = (CheckBox) view
				.findViewById(R.id.filebox_download_failed_check_id);
		holder.icon = (ImageView) view
				.findViewById(R.id.filebox_download_failed_icon);
		holder.fileName = (TextView) view
				.findViewById(R.id.filebox_download_failed_file_name);
		holder.status = (TextView) view
				.findViewById(R.id.filebox_download_failed_status);
		holder.resumeDownloadBtn = (Button) view
				.findViewById(R.id.filebox_download_failed_resume_btn);
		view.setTag(holder);
		return view;
	}

	@Override
	public void loadImage(int position, View v) {
		FileBoxItemModel item = (FileBoxItemModel) getItem(position);
		ViewHolder holder = (ViewHolder) v.getTag();
		if (FileUtils.isImageFile(getShownName(item))) {
			loader.loadThumbnailImage(item, holder.icon);
		}
	}

	/**
	 * Cuts at the last '#', so "b#c.png#1_2_3" is shown as "b#c.png" and a name without '#' is
	 * returned unchanged.
	 */
	private static String getShownName(FileBoxItemModel item) {
		String filename = item.getName();
		int idx = filename.lastIndexOf('#');
		if(idx != -1) {
			filename = filename.substring(0, idx);
		}
		return filename;
	}

	public void setMode(ListMode mode) {
		this.mode = mode;
	}
	
	class ViewHolder {
		CheckBox checkbox;
		ImageView icon;
		TextView fileName;
		TextView status;
		Button resumeDownloadBtn;
	}

	@Override
	public void setImageDownloadProgress(int percent) {
		// do nothing
	}
	
	public void setOnResumeClickListener(OnClickListener lis) {
		this.lis = lis;
	}

}
