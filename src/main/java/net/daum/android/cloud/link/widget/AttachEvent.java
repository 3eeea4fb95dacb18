/*
 * Defines the event type strings used by the attach and save-to-cloud screens, and factory methods
 * that build each event with the payload its subscribers read. Widgets in this package tell events
 * apart by comparing getType() with these constants. They then cast getData() to the type that the
 * matching factory put in.
 */
package net.daum.android.cloud.link.widget;

import net.daum.android.cloud.event.BaseEvent;
import net.daum.android.cloud.model.DirectoryInfo;
import net.daum.android.cloud.model.FolderModel;

public class AttachEvent extends BaseEvent {
    
    public static final String ATTACH_REQUEST_TO_REFRESH_CURRENT_DIRECTORY  = "attach_request_to_refresh_current_directory";
    public static final String ATTACH_BACK_PRESSED                         = "attach_back_pressed";
    public static final String ATTACH_REQUEST_TO_LOAD_MORE                 = "attach_request_to_load_more";
    public static final String ATTACH_CHECKED_NUM_CHANGED                  = "attach_checked_num_changed";
    public static final String ATTACH_RADIO_SELECTION_CHANGED              = "attach_radio_selection_changed";
    public static final String ATTACH_FOLDER_CLICKED                       = "attach_folder_clicked";
    public static final String ATTACH_REQUEST_TO_FINISH_ACTIVITY           = "attach_request_to_finish_activity";
    public static final String ATTACH_DIRECTORY_LOADED                     = "attach_directory_loaded";

    /**
     * Used for events with no payload; subscribers of these types read only the type.
     */
    public AttachEvent(String type) {
        super(type);
    }
    
    public AttachEvent(String type, Object data) {
        super(type, data);
    }
    
    public static AttachEvent requestToRefreshCurrentDirectory() {
        return new AttachEvent(ATTACH_REQUEST_TO_REFRESH_CURRENT_DIRECTORY);
    }
    
    public static AttachEvent backPressed() {
        return new AttachEvent(ATTACH_BACK_PRESSED);
    }
    
    public static AttachEvent requestToLoadMore() {
        return new AttachEvent(ATTACH_REQUEST_TO_LOAD_MORE);
    }
    
    /**
     * Boxes the count as an Integer, which NumCheckedFilesView unboxes; any other data under this
     * type would fail that cast.
     */
    public static AttachEvent checkedNumChanged(int numCheckedItem) {
        return new AttachEvent(ATTACH_CHECKED_NUM_CHANGED, numCheckedItem);
    }
    
    public static AttachEvent radioSelectionChanged(int radioSelectedPosition) {
        return new AttachEvent(ATTACH_RADIO_SELECTION_CHANGED, radioSelectedPosition);
    }
    
    public static AttachEvent folderClicked(FolderModel folderItem) {
        return new AttachEvent(ATTACH_FOLDER_CLICKED, folderItem);
    }
    
    public static AttachEvent requestToFinishActivity() {
        return new AttachEvent(ATTACH_REQUEST_TO_FINISH_ACTIVITY);
    }
    
    /**
     * Carries the DirectoryInfo instance itself, so a subscriber such as SortButton that keeps and
     * edits it changes the same object the sender holds.
     */
    public static AttachEvent directoryLoaded(DirectoryInfo currentDirectory) {
        return new AttachEvent(ATTACH_DIRECTORY_LOADED, currentDirectory);
    }
}
