/*
 * Cloud list view that loads only folders through FolderListCommand and shows them as one complete
 * page. Results go through the inherited success callback, and incoming AttachEvents go to the
 * shared handler.
 */
package net.daum.android.cloud.link.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.squareup.otto.Subscribe;

import net.daum.android.cloud.command.BaseCommand;
import net.daum.android.cloud.command.FolderListCommand;
import net.daum.android.cloud.model.DirectoryInfo;

public class SaveToCloudListView extends AdvancedCloudListView {
    
    public SaveToCloudListView(Context context) {
        super(context);
    }

    public SaveToCloudListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SaveToCloudListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void loadDirectory(final DirectoryInfo info, final boolean srollToTop) {
        // No failure handler is set here.
        new FolderListCommand(getContext())
                .setDao(dao)
                .setCallback(new BaseCommand.CommandCallback<DirectoryInfo>() {
                    @Override
                    public void onSuccess(DirectoryInfo result) {
                        // Must run before the shared callback, so that it receives a result whose
                        // total already equals the number of loaded folders; e.g. 12 folders give
                        // a total of 12.
                        disableLoadMoreDueToAPIError(result);
                        successCallbackForLoadDirectory(info, srollToTop, result);
                    }
                    
                    // Treat the loaded folders as the whole list so no further page is requested.
                    private void disableLoadMoreDueToAPIError(DirectoryInfo result) {
                        result.setTotalSize(result.getFiles().size());
                    }
                })
                .execute(info);
    }
    
    @Override
    protected void loadMore() {
        // Paging is not used for the folder list.
    }
    
    @Subscribe
    @Override
    public void handleEvent(AttachEvent event) {
        handleEventInternal(event);
    }
}
