/*
 * A hidden panel that lets the user pick several media items to upload, wrapping a
 * MultySelectView. show picks a media type object and swaps a list or grid layout into the
 * container before asking that type for an adapter, so setListViewMode must run before setAdapter
 * looks up the list view. Confirming passes the checked items to OnSelectedListener.onSelected
 * after rejecting an empty selection, and tapping an item already on the upload list broadcasts a
 * message. The left action and hide both collapse the select view and set the panel GONE.
 */
package net.daum.android.cloud.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import net.daum.android.cloud.R;
import net.daum.android.cloud.adapter.MediaBrowserListAdapter;
import net.daum.android.cloud.model.FolderModel;
import net.daum.android.cloud.model.content.AudioMediaType;
import net.daum.android.cloud.model.content.ImageMediaType;
import net.daum.android.cloud.model.content.MediaModel;
import net.daum.android.cloud.model.content.MediaType;
import net.daum.android.cloud.model.content.VideoMediaType;
import net.daum.android.cloud.util.BRMessage;

public class MediaBrowserView extends RelativeLayout {

	/**
	 * Modes for setListViewMode; any value other than LIST_MODE inflates the grid layout.
	 */
	public final static int LIST_MODE = 1;
	public final static int GRID_MODE = 2;

	public static final int MEDIA_IMAGE = 1;
	public static final int MEDIA_VIDEO = 2;
	public static final int MEDIA_AUDIO = 3;

	private MultySelectView<MediaModel> mSelectView;
	private LayoutInflater mInflater;
	private OnSelectedListener mOnSelectedListener;

	/**
	 * Set by show and read by setAdapter to decide whether to add the image-loading scroll
	 * listener; null until show is first called.
	 */
	private MediaType mMediaType = null;
	/**
	 * Holder that setListViewMode empties and refills with the list or grid layout.
	 */
	private ViewGroup container;

	public interface OnSelectedListener{
		void onSelected(ArrayList<MediaModel> selectedList);
		boolean isSelected(MediaModel item);
	}

	public MediaBrowserView(Context context){
		this(context, null);
	}

	public MediaBrowserView(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}

	public MediaBrowserView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init();
	}

	private void init(){
		// Starts hidden; only show makes the panel visible.
		setVisibility(GONE);

		mInflater = LayoutInflater.from(getContext());
		mInflater.inflate(R.layout.media_browser, this);
		mSelectView = (MultySelectView<MediaModel>)findViewById(R.id.media_browser_view);
		mSelectView.setOnSelectListener(new MultySelectView.OnSelectListener() {

			@Override
			public void onLeftAction(MultySelectView<?> view){
				hide();
			}

			@Override
			public void onAction(MultySelectView<?> view){
				ArrayList<MediaModel> items = (ArrayList<MediaModel>)view.getCheckedItem();

				// An empty selection shows a dialog and returns without calling the listener.
				if(items.size() == 0){
					new SimpleDialogBuilder(view.getContext(), R.string.dialog_msg_select_upload_file)
					.show();
					return;
				}

				// mOnSelectedListener must be set before the user can confirm, since it is called
				// here without a check.
				mOnSelectedListener.onSelected(items);
			}

			@Override
			public boolean onItemClick(MultySelectView view, Object item, boolean isCheck){
				MediaModel modelItem = (MediaModel)item;
				boolean toastShow = false;

				// The callback returns true only when the item is already on the upload list and
				// the message has been sent, false otherwise.
				if(mOnSelectedListener.isSelected(modelItem)){
					BRMessage.sendMessage(getContext(), R.string.br_upload_exists_on_list);
					toastShow = true;//항목이 업로드 리스트에 있는 경우
				}

				return toastShow;
			}
		});

		container = (ViewGroup)findViewById(R.id.media_browser_contaniner);
	}

	public void hide(){
		mSelectView.hide();
		setVisibility(GONE);
	}

	public void show(int mediaType, ArrayList<MediaModel> mMediaList) {
		// This default prompt is kept when mediaType matches none of the cases.
		int selectMsg = R.string.info_view_template_select_file;

		switch(mediaType){
		case MEDIA_IMAGE:
			mMediaType = new ImageMediaType();
			setListViewMode(MediaBrowserView.GRID_MODE);
			selectMsg = R.string.info_view_template_select_img;
			break;
		case MEDIA_VIDEO:
			mMediaType = new VideoMediaType();
			setListViewMode(MediaBrowserView.LIST_MODE);
			selectMsg = R.string.info_view_template_select_video;
			break;
		case 4:
			mMediaType = new AudioMediaType();
			setListViewMode(MediaBrowserView.LIST_MODE);
			selectMsg = R.string.info_view_template_select_audio;
			break;
		}

		setAdapter((MediaBrowserListAdapter)mMediaType.getAdapter(getContext(), mMediaList, mSelectView));
		mSelectView.setDescriptionTemplate(selectMsg);
		// Resets the select view before it is shown again for a new list.
		mSelectView.clear();
		mSelectView.show();
		setVisibility(VISIBLE);
	}

	private void setAdapter(final MediaBrowserListAdapter adapter){
		// The view at this id comes from whichever layout setListViewMode just inflated, so it is
		// a ListView or a GridView depending on the mode.
		final AbsListView view = (AbsListView)findViewById(R.id.media_browser_list);

		if(view instanceof ListView){
			final ListView listView = (ListView)view;
			listView.setAdapter(adapter);
		} else if(view instanceof GridView){
			final GridView gridView = (GridView)view;
			gridView.setAdapter(adapter);
		}

		// Only image browsing gets this listener: while scrolling the adapter is told it is not
		// idle, and when scrolling stops it loads each visible child's image, so a first visible
		// position of 12 with 9 children loads positions 12 through 20, then idle becomes true.
		if (mMediaType instanceof ImageMediaType) {
			view.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						final int first = view.getFirstVisiblePosition();
						int count = view.getChildCount();
						for (int i = 0; i < count; i++) {
							adapter.loadImage(first + i, view.getChildAt(i));
						}
						adapter.setIdle(true);
						break;
					default:
						adapter.setIdle(false);
						break;
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}
			});
		}

		// The select view must be pointed at the newly inflated view each time, because
		// setListViewMode discards the old one.
		mSelectView.setAdapterView(view);
		mSelectView.bindAdapterViewListener();
	}

	/**
	 * 그리드 뷰나 리스트 뷰 중 어떤 뷰를 사용할 것인지 설정한다.
	 * @param viewMode MediaBrowserView.LIST_MODE or MediaBrowserView.GRID_MODE
	 */
	public void setListViewMode(final int viewMode){
		// Removing the old child first keeps a single list view in the container, so the lookup in
		// setAdapter finds the fresh one.
		if(container.getChildCount() > 0){
			container.removeAllViews();
		}

		if(viewMode == MediaBrowserView.LIST_MODE){
			mInflater.inflate(R.layout.media_browser_list, container);
		} else{
			mInflater.inflate(R.layout.media_browser_grid, container);
		}
	}

	public void setOnSelectedListener(OnSelectedListener lis){
		mOnSelectedListener = lis;
	}

	public void setCurrentUploadFolder(FolderModel uploadFolder){
		mSelectView.setCurrentUploadFolder(uploadFolder);
	}

	public void selectAll(){
		mSelectView.selectAll();
	}

	public void deselectAll(){
		mSelectView.deselectAll();
	}
}
