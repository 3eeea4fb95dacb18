/*
 * Maps the files loaded so far in a DirectoryInfo to list rows, plus one footer row that either
 * asks for the next page or shows the total count once every file is loaded. Row clicks first pass
 * a 300 ms repeat-tap filter, then toggle a checkbox, move the radio selection or post a folder
 * event, depending on the list type. Checked files are kept in a map keyed by parent id and file
 * id, so checks outlive paging and directory changes. The check counter and radio position post
 * AttachEvents only when their values change. The owning list view sets the idle or scrolling
 * state, which decides whether thumbnails are fetched or only taken from cache.
 */
package net.daum.android.cloud.link.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.daum.android.cloud.R;
import net.daum.android.cloud.link.CloudLinkValidator;
import net.daum.android.cloud.model.DirectoryInfo;
import net.daum.android.cloud.model.FileModel;
import net.daum.android.cloud.model.FolderModel;
import net.daum.android.cloud.model.MetaModel;
import net.daum.android.cloud.util.DateUtils;
import net.daum.android.cloud.util.FileUtils;
import net.daum.android.cloud.util.StringUtils;
import net.daum.android.cloud.util.ThumbnailLoader;
import net.daum.android.cloud.widget.SimpleDialogBuilder;

public class AdvancedCloudListAdapter extends BaseAdapter {
    /**
     * The view type values run from 0 to ITEM_TYPE_TOTAL_COUNT - 1, as ListView expects from
     * getItemViewType and getViewTypeCount.
     */
    private static final int ITEM_VIEW_TYPE_LOAD_MORE_VIEW = 1;
    private static final int ITEM_VIEW_TYPE_LOADED_ALL = 2;
    private static final int ITEM_VIEW_TYPE_NORMAL = 0;
    private static final int ITEM_TYPE_TOTAL_COUNT = 3;
    private Context context;
    private DirectoryInfo directoryInfo;
    private ThumbnailLoader loader;
    /**
     * Keys are "parentId/id", for example "12/345", so an entry does not depend on row position or
     * on which directory is shown.
     */
    private HashMap<String, FileModel> checkMap = new HashMap<String, FileModel>();
    /**
     * Kept apart from checkMap and changed only through setNumCheckedItem, which posts an event
     * when the value changes.
     */
    private int numCheckedItem;
    private int listType;
    /**
     * -1 means no row is selected; setDirectoryInfo resets it to -1.
     */
    private int radioSelectedPosition = -1;
    /**
     * Set from outside when a load-more page comes back empty; setDirectoryInfo clears it again.
     */
    private boolean loadedAll = false;
    /**
     * False while the list scrolls, so rebinding rows then uses cached thumbnails only.
     */
    private boolean isIdle = true;
    private boolean inDoubleTabDelay = false;

    public AdvancedCloudListAdapter(Context context) {
        this.context = context;
        loader = new ThumbnailLoader();
    }

    private int realFileCount() {
        return (directoryInfo == null) ? 0 : directoryInfo.getFiles().size();
    }

    private int getFooterViewCount() {
        return (hasLoadMoreView() || hasLoadedAllView()) ? 1 : 0;
    }
    
    protected boolean hasLoadedAllView() {
        // The && is evaluated before ?:, so this is true when loadedAll is set, or when the
        // directory exists and its loaded count equals its total, e.g. 20 of 20.
        return !loadedAll 
                && (directoryInfo == null || realFileCount() != directoryInfo.getTotalSize()) ? false : true;
    }
    
    protected boolean hasLoadMoreView() {
        // True only when more pages are not yet marked loaded and fewer files are loaded than the
        // total, e.g. 20 of 50; it and hasLoadedAllView are never both true, so the footer is at
        // most one row.
        return loadedAll ? false : 
               (directoryInfo == null)                         ? false :
               (realFileCount() >= directoryInfo.getTotalSize()) ? false : true;
    }

    @Override
    public int getCount() {
        // An empty directory shows no rows, not even the footer; 20 loaded files of 50 give 21
        // rows, with row 20 as the load-more footer.
        return realFileCount() == 0 ? 0 : realFileCount() + getFooterViewCount();
    }

    @Override
    public Object getItem(int position) {
        // The footer position and any later position return null.
        return ((directoryInfo == null) || (realFileCount() <= position)) ? null :
               (realFileCount() == 0) ? null :
               directoryInfo.getFile(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getItemViewType(int position) {
        if (position < realFileCount())                       return ITEM_VIEW_TYPE_NORMAL;
        if ((position == realFileCount()) && hasLoadMoreView()) return ITEM_VIEW_TYPE_LOAD_MORE_VIEW;
        if ((position == realFileCount()) && hasLoadedAllView())return ITEM_VIEW_TYPE_LOADED_ALL;
        
        // Positions past the footer also fall back to the normal type.
        return ITEM_VIEW_TYPE_NORMAL;
    }
    
    @Override
    public int getViewTypeCount() {
        return ITEM_TYPE_TOTAL_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Because there are three view types, a recycled convertView always comes from the same
        // type, so its tag matches the holder cast below.
        View view = convertView;
        int type = getItemViewType(position);
        if(type == ITEM_VIEW_TYPE_NORMAL) {
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.attach_list_item, null);
                tagNormalViewHolder(view);
            }
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.updateView((MetaModel) getItem(position),position, isIdle);
            // A new listener is bound on every bind, because it captures this row's position.
            bindClickEvents(view, position);
            
        } else if(type == ITEM_VIEW_TYPE_LOAD_MORE_VIEW || type == ITEM_VIEW_TYPE_LOADED_ALL) {
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.list_more_view, null);
                tagLoadMoreViewHolder(view);
            }
            LoadMoreViewHolder holder = (LoadMoreViewHolder) view.getTag();
            holder.updateView(type, view, context);
            if(type == ITEM_VIEW_TYPE_LOAD_MORE_VIEW) {
                bindClickEventForLoadMoreView(view);
            }
        }

        return view;
    }
    
    private void bindClickEventForLoadMoreView(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only the load-more footer gets this listener; the loaded-all footer is also
                // disabled in LoadMoreViewHolder.
                AttachEvent.requestToLoadMore().post();
            }
        });
    }

    // Returns true when a second tap arrives within 300 ms of the previous one
    private boolean checkDoubleTab(){
    	boolean doubleTab = false;
    	// The first tap opens a 300 ms window on the calling thread's Looper; taps inside the
    	// window are swallowed and do not extend it.
    	if(!inDoubleTabDelay){	//delay OFF
    		inDoubleTabDelay = true;
	    	Handler handler = new Handler();
	        handler.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	               inDoubleTabDelay = false;
	            }
	        }, 300);
    	}
    	else {	//delay ON
    		doubleTab = true;
    	}
    	return doubleTab;
    }
    
    protected void bindClickEvents(View view, final int position) {
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if(checkDoubleTab()){
	                return ;
	            }
                Object item = getItem(position);
                // Footer rows and null items are ignored.
                if(getItemViewType(position) != ITEM_VIEW_TYPE_NORMAL || !(item instanceof MetaModel)) return ;

                // Check mode toggles only files; radio mode can select folders and any file that
                // is not disabled.
                if(listType == AdvancedCloudListView.LIST_TYPE_CHECK && (item instanceof FileModel)) {
                    toggleCheckAt(position);
                } else if(listType == AdvancedCloudListView.LIST_TYPE_RADIO
                        && !(item instanceof FileModel && ((FileModel) item).isDisable())) {
                    setRadioSelectedPosition(position);
                }
                // Folder clicks post their event in every list type, after any radio selection.
                if(item instanceof FolderModel)
                	AttachEvent.folderClicked((FolderModel)item).post();
            }

            protected void toggleCheckAt(int position) {
                FileModel fileModel = (FileModel) getItem(position);

                if(fileModel.isDisable()) return ;

                // Only checking is validated, against the files already checked plus the
                // candidate; unchecking always goes through.
                boolean isChecked = isChecked(position);
                if(!isChecked) {
                    CloudLinkValidator.ValidateResult validateResult = CloudLinkValidator.getInstance()
                            .validate(context, getCheckedItems(), fileModel);
                    if(!validateResult.isSuccess()) {
                        new SimpleDialogBuilder(context, validateResult.getMessage()).show();
                        return ;
                    }
                }

                // The map and the counter are updated separately, and each toggle moves the
                // counter by exactly one.
                setCheck(position, !isChecked);
                if(!isChecked) {
                    setNumCheckedItem(getNumCheckedItem() + 1);
                } else {
                    setNumCheckedItem(getNumCheckedItem() - 1);
                }
                notifyDataSetChanged();
            }

        });
    }

    protected boolean isChecked(int position) {
        Object item = getItem(position);
        if(item instanceof FileModel) {
            FileModel fileModel = (FileModel) item;
            // The same key format is used in setCheck, so checks made in another directory or on
            // an earlier page are found again.
            String key = String.valueOf(fileModel.getParentId()) + "/" + fileModel.getId();
            return (checkMap.containsKey(key) && checkMap.get(key) != null) ? true : false;
        }

        
        return false;
    }

    protected void setCheck(int position, boolean checked) {
        Object item = getItem(position);
        if(item instanceof FileModel) {
            FileModel fileModel = (FileModel) item;
            String key = String.valueOf(fileModel.getParentId()) + "/" + fileModel.getId();
            if(!checked && checkMap.get(key) != null) {
                checkMap.remove(key);
            } else {
                checkMap.put(key, fileModel);
            }
        }
    }

    /**
     * Runs only when a new row view is inflated; recycled views reuse the tagged holder.
     */
    private void tagNormalViewHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.icon      = (ImageView) view.findViewById(R.id.attach_list_icon);
        holder.starIcon = (ImageView) view.findViewById(R.id.attach_list_star_icon);
        holder.date      = (TextView)  view.findViewById(R.id.attach_list_file_date);
        holder.fileName  = (TextView)  view.findViewById(R.id.attach_list_file_name);
        holder.fileSize  = (TextView)  view.findViewById(R.id.attach_list_file_size);
        holder.fileSizeSplit = (ImageView) view.findViewById(R.id.attach_list_file_size_split);
        holder.check = (CheckBox) view.findViewById(R.id.attach_list_checkbox);
        holder.radio = (RadioButton) view.findViewById(R.id.attach_list_radio);
        view.setTag(holder);
    }

    private void tagLoadMoreViewHolder(View view) {
        LoadMoreViewHolder holder = new LoadMoreViewHolder();
        holder.text = (TextView) view.findViewById(R.id.list_more_text);
        view.setTag(holder);
    }

    public void setDirectoryInfo(DirectoryInfo directoryInfo) {
        // checkMap is not cleared here, so checked files stay checked across directories.
        this.directoryInfo = directoryInfo;
        // Resetting to -1 posts a radio change event if a row was selected.
        setRadioSelectedPosition(-1);
        loadedAll = false;
        notifyDataSetChanged();
    }

    public void setListType(int listType) {
        this.listType = listType;
        notifyDataSetChanged();
    }

    public int getListType() {
        return listType;
    }

    public int getNumCheckedItem() {
        return numCheckedItem;
    }

    public void setNumCheckedItem(int numCheckedItem) {
        // The event fires only when the count actually changes, so setting the same value posts
        // nothing.
        int oldValue = this.numCheckedItem;
        this.numCheckedItem = numCheckedItem;
        if(oldValue != numCheckedItem) {
            AttachEvent.checkedNumChanged(numCheckedItem).post();
        }
    }

    public int getRadioSelectedPosition() {
        return radioSelectedPosition;
    }

    public void setRadioSelectedPosition(int radioSelectedPosition) {
        int oldValue = this.radioSelectedPosition;
        this.radioSelectedPosition = radioSelectedPosition;
        // Listeners and the list refresh only on a real change.
        if(oldValue != radioSelectedPosition) {
            AttachEvent.radioSelectionChanged(getRadioSelectedPosition()).post();
            notifyDataSetChanged();
        }
    }

    public ArrayList<FileModel> getCheckedItems() {
        // Returns a new list, in HashMap iteration order rather than the order in which files were
        // checked.
        ArrayList<FileModel> checkedItems = new ArrayList<FileModel>();
        for (FileModel fileModel : checkMap.values()) {
            checkedItems.add(fileModel);
        }
        return checkedItems;
    }

    public void setLoadedAll(boolean loadedAll) {
        // Does not refresh the list by itself; the caller must call notifyDataSetChanged
        // afterwards.
        this.loadedAll = loadedAll;
    }

    protected class ViewHolder {
        ImageView icon; 
        ImageView starIcon;
        TextView  date;
        TextView  fileName;
        TextView  fileSize;
        ImageView fileSizeSplit;
        CheckBox  check;
        RadioButton radio;

        public void updateView(MetaModel item, int position, boolean isIdle) {
            // The type icon is set first, so a row always shows an icon before or without a
            // thumbnail.
            icon.setImageResource(item.getIconDrawableId(context.getResources()));
            if(item instanceof FileModel && FileUtils.isImageFile(item.getFullname())) {
                // While scrolling, only cached thumbnails are drawn; once the list is idle, the
                // rebind starts full thumbnail loads.
                if (isIdle) {
                    loader.loadThumbnailImage(item, icon);
                } else {
                    loader.loadCachedThumbnailImage(item, icon);
                }
            }
            // starIcon and fileName are null-checked, but date, fileSize and fileSizeSplit are
            // used directly, so the layout must contain them.
            if(starIcon != null) {
                starIcon.setVisibility(item.isStarred() ? View.VISIBLE : View.GONE);
            }
            if(fileName != null) {
                fileName.setText(item.getFullname());
            }
            date.setText(DateUtils.convertToDate(item.getModified()));
            // Folders hide the size text and its divider.
            if(item instanceof FolderModel) {
                fileSize.setVisibility(View.GONE);
                fileSizeSplit.setVisibility(View.GONE);
            } else {
                fileSize.setText(StringUtils.getAbbrFilesize(item.getBytes()));
                fileSize.setVisibility(View.VISIBLE);
                fileSizeSplit.setVisibility(View.VISIBLE);
            }

            if(listType == AdvancedCloudListView.LIST_TYPE_NORMAL) {
                if(check != null) check.setVisibility(View.GONE);
                if(radio != null) radio.setVisibility(View.GONE);
            } else if(listType == AdvancedCloudListView.LIST_TYPE_CHECK) {
                if(check != null) {
                    check.setChecked(isChecked(position));
                    check.setVisibility(View.VISIBLE);
                    // Folders get a disabled checkbox, though setDimmedIfDisabled runs last and
                    // sets the enabled state again from isDisable.
                    if(item instanceof FolderModel) {
                        check.setEnabled(false);
                    } else {
                        check.setEnabled(true);
                    }
                }
                if(radio != null) radio.setVisibility(View.GONE);
            } else if(listType == AdvancedCloudListView.LIST_TYPE_RADIO) {
                if(check != null) check.setVisibility(View.GONE);
                if(radio != null) {
                    radio.setChecked(position == getRadioSelectedPosition());
                    radio.setVisibility(View.VISIBLE);
                }
            }
            // Runs after the list-type branch, so its enabled and alpha values win.
            setDimmedIfDisabled(position);
        }

        @SuppressLint("NewApi")
        private void setDimmedIfDisabled(int position) {
            Object item = getItem(position);
            if(item instanceof MetaModel) {
                MetaModel fileModel = (MetaModel) item;
                // A disabled item is drawn at alpha 128 of 255, so the checkbox and radio get
                // 128/255f, about 0.5.
                int a = fileModel.isDisable() ? 128 : 255;
                // mutate() stops the alpha change from reaching other rows that share the same
                // drawable resource.
                if(icon.getDrawable() != null) icon.getDrawable().mutate().setAlpha(a);
                fileName.setTextColor(fileName.getTextColors().withAlpha(a));
                if(check != null) {
                    // View.setAlpha exists only from Honeycomb on; older devices keep full opacity
                    // but still get the enabled state.
                    if(Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT) {
                        check.setAlpha(a / 255f);
                    }
                    check.setEnabled(!fileModel.isDisable());
                }
                if(radio != null) {
                    if(Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT) {
                        radio.setAlpha(a / 255f);
                    }
                    radio.setEnabled(!fileModel.isDisable());
                }
            }
        }
    }

    protected class LoadMoreViewHolder {
        TextView text;

        public void updateView(int type, View v, Context context) {
            if (type == ITEM_VIEW_TYPE_LOAD_MORE_VIEW) {
                text.setText(R.string.more_list);
                v.setEnabled(true);
            } else if (type == ITEM_VIEW_TYPE_LOADED_ALL) {
                // Shows the directory's total size in the count template; the footer is disabled
                // so it does not react to taps.
                text.setText(StringUtils.getTemplateMessage(context, R.string.list_total_cnt_template, String.valueOf(directoryInfo.getTotalSize())));
                v.setEnabled(false);
            }
        }
    }

    public void setIdle(boolean isIdle) {
        boolean oldValue = this.isIdle;
        this.isIdle = isIdle;
        // Rebinds only on a real change; becoming idle rebinds the visible rows so their
        // thumbnails load fully.
        if(this.isIdle != oldValue) {
            notifyDataSetChanged();
        }
    }

    public void resetThumbnailLoader() {
        loader.cancelAllTask();
    }
}
