/*
 * Lists cloud files and folders (MetaModel) using a row layout that setListItemView can swap. The
 * current ListMode decides in isEnabled which rows can be picked, and getView uses the same rule
 * to dim disabled rows and to switch between a checkbox and the detail button. Image files get a
 * thumbnail through the inherited loader: a full load when isIdle is set, otherwise a cached one,
 * with loadImage for a deferred full load. A detail-button click is passed to the registered
 * listener with the row's item stored in the clicked view's tag. setMode and setListData only
 * store values, so the caller must refresh the list to see them.
 */
package net.daum.android.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.daum.android.cloud.R;
import net.daum.android.cloud.activity.list.mode.ListMode;
import net.daum.android.cloud.model.FolderModel;
import net.daum.android.cloud.model.MetaModel;
import net.daum.android.cloud.util.DateUtils;
import net.daum.android.cloud.util.FileUtils;
import net.daum.android.cloud.util.StringUtils;
import net.daum.android.cloud.util.ThumbnailLoader;
import net.daum.android.cloud.widget.CheckableLayout;

public class CloudListAdapter extends ImageLoadBaseAdapter {

	private Context context;
	private ArrayList<MetaModel> list;
	/**
	 * Read by isEnabled and getView; it starts in NORMAL, where no checkboxes are shown.
	 */
	private ListMode mode = ListMode.NORMAL;
	private OnClickListener detailBtnListener;
	/**
	 * Row views inflated before a change keep their old layout. Any layout set here must contain
	 * every id that getView looks up.
	 */
	private int listItemView = R.layout.cloud_list_item;

	public CloudListAdapter(Context context, ArrayList<MetaModel> list) {
		super();
		this.context = context;
		this.list = list;
		// The loader is assigned directly; cancel and every thumbnail request depend on it being
		// non-null.
		loader = new ThumbnailLoader();
	}
	
	public void setListData(ArrayList<MetaModel> files) {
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

	/**
	 * 현재 모드에서 해당 항목이 비활성화 되었는지 감지하는 메서드
	 * 삭제, 이동 모드의 경우 공유된 폴더는 비활성화 처리된다.
	 * 다운로드 모드의 경우 폴더는 아예 선택할 수 없도록 비활성화 된다.
	 */
	@Override
	public boolean isEnabled(int position) {
		boolean enabled = false;
		final MetaModel item = (MetaModel) getItem(position);

		// Each mode checks different flags. NORMAL looks only at isDisable. DELETE and MOVE
		// disable a row only when it is both a folder and shared, so a shared file stays enabled.
		// DOWNLOAD disables every folder and any disabled file. An unlisted mode leaves every row
		// disabled.
		switch (mode) {
		case NORMAL:
			if (!item.isDisable()) {
				enabled = true;
			}
			break;
		case DELETE:
		case MOVE:
			if (!item.isDir() || !item.isShared()) {
				enabled = true;
			}
			break;
		case DOWNLOAD:
			/* 다운로드는 파일이면서 잠겨있지 않은때만 다운로드 가능하게 처리함 */
			if (item.isDir() || item.isDisable()) {
				enabled = false;
			} else {
				enabled = true;
			}
			break;
		default:
			break;
		}

		return enabled;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MetaModel item = (MetaModel) getItem(position);
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context)
					.inflate(listItemView, null);
			holder = new ViewHolder();
			holder.checkbox = (CheckBox) convertView
					.findViewById(R.id.cloud_list_check_id);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.cloud_list_icon);
			holder.favoritIcon = (ImageView) convertView
					.findViewById(R.id.cloud_list_star_icon);
			holder.detailBtn = (ImageButton) convertView
					.findViewById(R.id.cloud_list_detail_btn);
			// With the button unfocusable, the list row can still take focus and item clicks.
			holder.detailBtn.setFocusable(false);
			holder.fileName = (TextView) convertView
					.findViewById(R.id.cloud_list_file_name);
			holder.fileDate = (TextView) convertView
					.findViewById(R.id.cloud_list_file_date);
			holder.fileSize = (TextView) convertView
					.findViewById(R.id.cloud_list_file_size);
			holder.fileSizeSplit = (ImageView) convertView
					.findViewById(R.id.cloud_list_file_size_split);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.fileName.setText(item.getFullname());
		holder.fileDate.setText(DateUtils.convertToDate(item.getModified()));
		holder.fileSize.setText(StringUtils.getAbbrFilesize(item.getBytes()));
		// 폴더인 경우만 사이즈를 감춤
		if (item instanceof FolderModel) {
			holder.fileSize.setVisibility(View.GONE);
			holder.fileSizeSplit.setVisibility(View.GONE);
		} else {
			holder.fileSize.setVisibility(View.VISIBLE);
			holder.fileSizeSplit.setVisibility(View.VISIBLE);
		}

		// favorite item
		if (item.isStarred()) {
			holder.favoritIcon.setVisibility(View.VISIBLE);
		} else {
			holder.favoritIcon.setVisibility(View.GONE);
		}

		// A new listener is attached on each bind so it captures this position's item rather than
		// the one the recycled view showed before.
		holder.detailBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (detailBtnListener != null) {
					// The button's tag is overwritten with the MetaModel, which lets the shared
					// listener find out which item was clicked.
					v.setTag(item);
					detailBtnListener.onClick(v);
				}
			}
		});
		
		holder.icon.setTag(item.getFullname());
		// The placeholder icon goes in before any thumbnail request, and setDimmedIfDisabled below
		// changes the alpha of this drawable.
		holder.icon.setImageResource(item.getIconDrawableId(context.getResources()));

		if (isIdle && FileUtils.isImageFile(item.getFullname())) {
			loader.loadThumbnailImage(item, holder.icon);
		} else if (FileUtils.isImageFile(item.getFullname())) {
			loader.loadCachedThumbnailImage(item, holder.icon);
		}
		
		// This has to run after the icon is set, because it mutates whichever drawable the
		// ImageView holds at that moment.
		setDimmedIfDisabled(position, holder);
		
		// Only a CheckableLayout root switches between checkbox and detail button. Other row
		// layouts leave the button as it was.
		if(convertView instanceof CheckableLayout) {
			CheckableLayout v = (CheckableLayout) convertView;
			if(mode == ListMode.NORMAL) {
				v.hideCheckable();
				holder.detailBtn.setVisibility(View.VISIBLE);
			} else {
				v.showCheckable();
				holder.detailBtn.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}
	
	protected void setDimmedIfDisabled(int position, ViewHolder holder) {
		// 255 is fully opaque and 128 is about half, so disabled rows appear dimmed in icon, name
		// and date.
		int level = 255;
		if(isEnabled(position)) {
			level = 255;
		} else {
			level = 128;
		}
		// mutate() gives this view its own drawable state, so the alpha change does not carry over
		// to other views sharing the same resource.
		holder.icon.getDrawable().mutate().setAlpha(level);
		holder.fileName.setTextColor(holder.fileName.getTextColors().withAlpha(level));
		holder.fileDate.setTextColor(holder.fileDate.getTextColors().withAlpha(level));
	}
	
	/**
	 * Stops every pending thumbnail task on the loader, for example when the list is left.
	 */
	public void cancel() {
		loader.cancelAllTask();
	}

	public void setMode(ListMode mode) {
		this.mode = mode;
	}
	
	@Override
	public void loadImage(int position, View v) {
		MetaModel item = (MetaModel) getItem(position);
		ViewHolder holder = (ViewHolder) v.getTag();
		// Views whose tag is not a holder are skipped, so a deferred load never dereferences a
		// missing holder.
		if (holder != null
				&& FileUtils.isImageFile(item.getFullname())) {
			loader.loadThumbnailImage(item, holder.icon);
		}
	}

	class ViewHolder {
		CheckBox checkbox;
		ImageView icon;
		TextView fileName;
		TextView fileDate;
		TextView fileSize;
		ImageView fileSizeSplit;
		ImageButton detailBtn;
		ImageView favoritIcon;
	}

	@Override
	public void setImageDownloadProgress(int percent) {
		// do nothing	
	}

	public void setDetailBtnListener(OnClickListener lis) {
		this.detailBtnListener = lis;
	}
	
	public void setListItemView(int resId) {
		this.listItemView = resId;
	}

}
