/*
 * Lists the items waiting in the application's DownloadService. The row whose file name matches
 * the current download and whose status is DOWNLOADING shows a progress bar and percentage; all
 * other rows show a status text. That row's view is kept in progressView, so
 * setImageDownloadProgress can update the bar and percentage without a full rebind. Each row's
 * cancel button asks the service to cancel its own item. Thumbnails come from the inherited
 * loader: a full load when isIdle is set, otherwise a cached one.
 */
package net.daum.android.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import net.daum.android.cloud.R;
import net.daum.android.cloud.application.DaumCloudApplication;
import net.daum.android.cloud.model.MetaModel;
import net.daum.android.cloud.service.DownloadService;
import net.daum.android.cloud.util.FileUtils;
import net.daum.android.cloud.util.ImageUtils;
import net.daum.android.cloud.util.StringUtils;

public class FileBoxDownloadListAdapter extends ImageLoadBaseAdapter {

	private Context context;
	private ArrayList<MetaModel> downloadList;
	private DownloadService downloader;
	/**
	 * Holds the last view bound as the active download. It is never cleared, so it may still point
	 * to that row after the download ends.
	 */
	private View progressView;

	public FileBoxDownloadListAdapter(Context context,
			ArrayList<MetaModel> downloadList) {
		super();
		this.context = context;
		this.downloadList = downloadList;
		downloader = ((DaumCloudApplication) context.getApplicationContext())
				.getDownloadService();
	}
	
	public void setData(ArrayList<MetaModel> list) {
		downloadList = list;
	}

	public void cancel() {
		loader.cancelAllTask();
	}
	
	@Override
	public int getCount() {
		return downloadList.size();
	}

	@Override
	public Object getItem(int position) {
		return downloadList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MetaModel item = (MetaModel) getItem(position);
		String filename = item.getFullname();
		
		// The current download's row always gets a newly inflated view instead of a recycled one.
		// Recycled views with a foreign tag are also replaced.
		if (convertView == null) {
			convertView = createView();
		} else if(convertView != null && convertView.getTag() != null 
				&& !(convertView.getTag() instanceof ViewHolder)) {
			convertView = createView();
		} else if(convertView != null && filename.equals(downloader
				.getCurrentDownloadFileName())) {
			convertView = createView();
		}

		// Both the file name and the DOWNLOADING status must match. A queued item that merely
		// shares the current file name keeps the status layout.
		if (filename.equals(downloader.getCurrentDownloadFileName())
				&& (downloader.getDownloadStatus(item) == DownloadService.DownloadStatus.DOWNLOADING)) {
			progressView = convertView;
			int progress = downloader.getDownloadProgress();
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.progressbar.setVisibility(View.VISIBLE);
			holder.percent.setVisibility(View.VISIBLE);
			holder.status.setVisibility(View.GONE);
			holder.progressbar.setProgress(progress);
			// A progress of 42 shows as "42%", and the bar is set to the same value.
			holder.percent.setText(new StringBuilder()
					.append(progress).append("%").toString());
		} else {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.progressbar.setVisibility(View.GONE);
			holder.percent.setVisibility(View.GONE);
			holder.status.setVisibility(View.VISIBLE);
			holder.status.setText(R.string.download_ready);
		}

		/* Set elements */
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.fileName.setText(filename);
		holder.icon.setImageResource(ImageUtils.getIconResource(
				StringUtils.getExtension(item.getFullname()), context.getResources()));

		// Here the image check uses item.isImageFile(), while loadImage checks
		// FileUtils.isImageFile on the full name.
		if (isIdle && item.isImageFile()) {
			loader.loadThumbnailImage(item, holder.icon);
		} else if (item.isImageFile()) {
			loader.loadCachedThumbnailImage(item, holder.icon);
		}

		// Each bind attaches a listener that captures this row's item, so cancel acts on the item
		// shown, not on one from a recycled view.
		holder.cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				downloader.cancelDownload(item);
			}
		});

		// This overrides the text set above: READY shows "ready" and any other status shows
		// "failed". For the downloading row the status view is hidden, so that text is not
		// visible.
		if(downloader.getDownloadStatus(item) == DownloadService.DownloadStatus.READY) {
			holder.status.setText(R.string.download_ready);
		} else {
			holder.status.setText(R.string.download_failed);
		}
		
		return convertView;
	}
	
	private View createView() {
		View view;
		ViewHolder holder = new ViewHolder();
		view = LayoutInflater.from(context).inflate(R.layout.filebox_download_item, null);
		holder.icon = (ImageView) view.findViewById(R.id.filebox_download_icon);
		holder.fileName = (TextView) view.findViewById(R.id.filebox_download_file_name);
		holder.status = (TextView) view.findViewById(R.id.filebox_download_status);
		holder.progressbar = (ProgressBar) view.findViewById(R.id.filebox_download_progress);
		holder.cancelBtn = (Button) view.findViewById(R.id.filebox_download_cancel_btn);
		holder.percent = (TextView) view.findViewById(R.id.filebox_download_percent);
		view.setTag(holder);
		return view;
	}

	@Override
	public void loadImage(int position, View v) {
		MetaModel item = (MetaModel) getItem(position);
		ViewHolder holder = (ViewHolder) v.getTag();
		if (FileUtils.isImageFile(item.getFullname())) {
			loader.loadThumbnailImage(item, holder.icon);
		}
	}

	@Override
	public void setImageDownloadProgress(int percent) {
		// Nothing happens until some row has been bound as the active download.
		if (progressView != null) {
			Object obj = progressView.getTag();
			if (obj != null) {
				((ViewHolder) obj).percent.setText(new StringBuilder()
						.append(percent).append("%").toString());
				((ViewHolder) obj).progressbar.setProgress(percent);
			}
		}
	}

	public class ViewHolder {
		ImageView icon;
		TextView fileName;
		TextView status;
		public ProgressBar progressbar;
		Button cancelBtn;
		public TextView percent;
	}

}
