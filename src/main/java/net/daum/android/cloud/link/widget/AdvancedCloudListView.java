/*
 * Abstract ListView that browses a cloud account's folders with an AdvancedCloudListAdapter;
 * subclasses perform the loads and report back through successCallbackForLoadDirectory and
 * successCallbackForLoadMore. Callers first call init, which attaches the adapter, opens the root
 * folder and installs the scroll listener; bindEventListener registers the view on the event bus.
 * Folder-click events push the current directory and its scroll position onto a stack, and back
 * events pop it, reload page 1 and restore the old position. Every finished load posts a
 * directory-loaded event and rebuilds a back-capable subtitle in the title bar. returnResult hands
 * the checked files or the current folder to the ResultHandler.
 */
package net.daum.android.cloud.link.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.squareup.otto.Subscribe;

import java.util.Stack;

import net.daum.android.cloud.R;
import net.daum.android.cloud.dao.MetadataDao;
import net.daum.android.cloud.event.EventManager;
import net.daum.android.cloud.model.AccountInfo;
import net.daum.android.cloud.model.DirectoryInfo;
import net.daum.android.cloud.model.FileModel;
import net.daum.android.cloud.model.FolderModel;
import net.daum.android.cloud.preference.CloudPreference;
import net.daum.android.cloud.widget.TitlebarView;

public abstract class AdvancedCloudListView extends ListView {
    public static final int LIST_TYPE_NORMAL = 0;
    public static final int LIST_TYPE_CHECK  = 1;
    public static final int LIST_TYPE_RADIO  = 2;

    protected AdvancedCloudListAdapter adapter;

    private String rootId;
    protected DirectoryInfo currentDirectory = null;
    private Stack<DirectoryInfoItem> directoryStack = new Stack<DirectoryInfoItem>();
    /**
     * Holds the popped entry until its reload succeeds, so that callback can restore the scroll
     * position; it is then cleared.
     */
    private DirectoryInfoItem popedDirectoryInfoItem;
    private ResultHandler resultHandler;


    private TitlebarView titleBarView;
    private TitlebarView.TilebarItem subtitleItem; 

    private int titlebarRightTextResId = 0;
    
    protected MetadataDao dao;

    public AdvancedCloudListView(Context context) {
        super(context);
        // The adapter exists from construction, but it is attached to the list only in init.
        adapter = new AdvancedCloudListAdapter(getContext());
    }

    public AdvancedCloudListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new AdvancedCloudListAdapter(getContext());
    }
    
    public AdvancedCloudListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        adapter = new AdvancedCloudListAdapter(getContext());
    }
    
    public void init(AccountInfo accountInfo, MetadataDao dao) {
        this.rootId = accountInfo.getRootId();
        this.dao = dao;
        // The adapter must be attached before the first load, because the success callback pushes
        // data into it.
        setAdapter(adapter);
        loadDirectory(rootId);
        initThumbnailLoader();
    }
    
    private void initThumbnailLoader() {
        // Any non-idle state, touch scroll or fling, cancels pending thumbnail tasks and switches
        // rows to cached thumbnails.
        setOnScrollListener(new OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                case OnScrollListener.SCROLL_STATE_IDLE:
                    adapter.setIdle(true);
                    break;
                default:
                    adapter.resetThumbnailLoader();
                    adapter.setIdle(false);
                    break;
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private void stackCurrentAndLoadDirectory(String id) {
        // The current directory is pushed before loading, because the success callback replaces
        // currentDirectory.
        stackCurrentDirectory();
        loadDirectory(id);
    }

    protected abstract void loadDirectory(DirectoryInfo directoryInfo, boolean scrollToTop);

    private void loadDirectory(DirectoryInfo directoryInfo) {
        loadDirectory(directoryInfo, true);
    }

    private void loadDirectory(String id) {
        DirectoryInfo directoryInfo = new DirectoryInfo();
        directoryInfo.getMetaInfo().setId(id);
        // The new folder takes the current folder's sort, or the saved preference when nothing is
        // loaded yet.
        directoryInfo.setSort(getSortType());
        directoryInfo.setSortOrder(getSortOrder());
        directoryInfo.setToPage(1);
        loadDirectory(directoryInfo);
    }

    private void refresh() {
        // Needs a loaded currentDirectory; reloads from page 1 and scrolls to the top.
        currentDirectory.setToPage(1);
        loadDirectory(currentDirectory);
    }

    public void setListType(int type) {
        adapter.setListType(type);
    }

    protected void displayDirectory(DirectoryInfo directoryInfo) {
        adapter.setDirectoryInfo(directoryInfo);
    }

    private int getSortOrder() {
        return (currentDirectory == null) ? CloudPreference.getInstance().getSortOrder()
                : currentDirectory.getSortOrder();
    }

    private String getSortType() {
        return (currentDirectory == null) ? CloudPreference.getInstance().getSortType()
                : currentDirectory.getSort();
    }

    private void stackCurrentDirectory() {
        // On the very first load nothing is pushed, so the root leaves the stack empty.
        if(currentDirectory != null) {
            DirectoryInfoItem directoryInfoItem = new DirectoryInfoItem();
            directoryInfoItem.info = this.currentDirectory;
            directoryInfoItem.firstVisiblePosition = getFirstVisiblePosition();
            // Saves the first visible row's pixel offset, which is negative when it is partly
            // scrolled off; this requires at least one child view.
            directoryInfoItem.top = getChildAt(0).getTop();
            directoryStack.push(directoryInfoItem);
        }
    }

    private boolean hasHistoryStack() {
        return directoryStack.size() > 0;
    }

    private void goBackToParentDirectory() {
        popedDirectoryInfoItem = directoryStack.pop();
        popedDirectoryInfoItem.info.setToPage(1);
        // Only page 1 is reloaded, with scrollToTop false, so the success callback restores the
        // saved position where it still fits.
        loadDirectory(popedDirectoryInfoItem.info, false);
    }


    public void bindEventListener() {
        EventManager.getBus().register(this);
    }

    public void unbindEventListener() {
        EventManager.getBus().unregister(this);
    }

    @Subscribe
    public abstract void handleEvent(AttachEvent e);

    protected void handleEventInternal(AttachEvent e) {
        // Events are matched by their type string; other types are ignored here.
        if("attach_folder_clicked".equals(e.getType())) {
            FolderModel folder = (FolderModel) e.getData();
            stackCurrentAndLoadDirectory(folder.getId());
        } else if("attach_back_pressed".equals(e.getType())) {
            if(hasHistoryStack()) {
                goBackToParentDirectory();
            } else {
                // At the root, back finishes the activity through an event instead of navigating.
                AttachEvent.requestToFinishActivity().post();
            }
        } else if("attach_request_to_refresh_current_directory".equals(e.getType())) {
            refresh();
        } else if("attach_request_to_load_more".equals(e.getType())) {
            loadMore();
        }
    }

    protected abstract void loadMore();

    protected void notifyDirectoryLoaded() {
        AttachEvent.directoryLoaded(currentDirectory).post();
        updateTitleBar();
    }

    protected void updateTitleBar() {
        if(titleBarView == null) return ;
        // Below the root, the title bar's top item is popped and a fresh subtitle with back and
        // confirm actions is put on every load.
        if(hasHistoryStack()) {
            subtitleItem = new TitlebarView.TilebarItem(getContext());
            subtitleItem.setTitleText(currentDirectory.getMetaInfo().getName());
            subtitleItem.setLeftActionView(R.string.title_bar_back_btn, R.drawable.btn_top_back, new OnClickListener() {
                public void onClick(View v) {
                    goBackToParentDirectory();
                }
            });
            subtitleItem.setRightActionView(getTitlebarRightTextResId(), R.drawable.btn_top, new OnClickListener() {
                public void onClick(View v) {
                    returnResult();
                }
            });
            titleBarView.pop();
            titleBarView.put(subtitleItem);
        } else {
            // At the root, the subtitle is popped only if it is still in the title bar.
            if(subtitleItem != null && titleBarView.isContain(subtitleItem)) {
                titleBarView.pop();
            }
        }
    }
    
    
    protected int getTitlebarRightTextResId() {
        return titlebarRightTextResId;
    }
    
    public void setTitlebarRightTextResId(int id)
    {
    	this.titlebarRightTextResId = id;
    }
    public void setTitleBarView(TitlebarView titleBarView) {
        this.titleBarView = titleBarView;
    }

    public static interface ResultHandler {
        void run(Object data, boolean isChecked);
    }


    public void returnResult() {
        Object data = null;
        // In radio mode no branch matches, so data stays null.
        if(adapter.getListType() == LIST_TYPE_CHECK) {
            data = joinCheckedItemsIntoString();
        } else if(adapter.getListType() == LIST_TYPE_NORMAL) {
            data = currentDirectory.getMetaInfo();
        }

        if(resultHandler != null) {
            // The second argument is true when the checked set is empty.
            resultHandler.run(data, adapter.getCheckedItems().isEmpty());
        }
    }

    protected String joinCheckedItemsIntoString() {
        String result = "";
        for(FileModel file : adapter.getCheckedItems()) {
            if(!result.equals("")) {
                result += "&";
            }
            // Joins the entries with "&", for example "12/345&12/346", in the adapter's map order.
            result += String.format("%s/%s", file.getParentId(), file.getId());
        }
        return result;
    }
    
    protected void successCallbackForLoadMore(DirectoryInfo result) {
        // An empty page marks the listing complete, which turns the footer into the loaded-all
        // row.
        if(result.getFiles().size() == 0) {
            adapter.setLoadedAll(true);
            adapter.notifyDataSetChanged();
        } else {
            // Files are added to currentDirectory, which the adapter already holds, so a refresh
            // is enough to show them; the event is posted again with the new count.
            currentDirectory.addAllFiles(result.getFiles());
            adapter.notifyDataSetChanged();
            notifyDirectoryLoaded();
        }
    }
    
    protected void successCallbackForLoadDirectory(DirectoryInfo directoryInfo, boolean scrollToTop, DirectoryInfo result) {
        this.currentDirectory = result;
        // The request's sort settings are copied onto the result, so the next folder inherits
        // them.
        this.currentDirectory.setSort(directoryInfo.getSort());
        this.currentDirectory.setSortOrder(directoryInfo.getSortOrder());
        // displayDirectory also resets the radio selection and the loaded-all flag.
        displayDirectory(this.currentDirectory);
        notifyDirectoryLoaded();
        if(scrollToTop) {
            setSelection(0);
        } else {
            if(popedDirectoryInfoItem != null) {
                int firstVisibleItem = popedDirectoryInfoItem.firstVisiblePosition;
                int top = popedDirectoryInfoItem.top;
                // The reload holds only page 1, so a saved position past the new row count is
                // skipped; for example, row 45 with 31 rows is not restored.
                if (firstVisibleItem < adapter.getCount()) {
                    setSelectionFromTop(firstVisibleItem, top);
                }
                popedDirectoryInfoItem = null;
            }
        }
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }
    
    /**
     * Snapshot of a directory and its scroll position, taken from getFirstVisiblePosition and the
     * first child's top.
     */
    class DirectoryInfoItem {
        DirectoryInfo info;
        int firstVisiblePosition;
        int top;
    }
}
