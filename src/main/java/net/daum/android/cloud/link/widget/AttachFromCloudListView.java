/*
 * Cloud list view for picking files: it loads a directory's contents through CloudListCommand and
 * pages in further results on demand. Loaded results go back to the inherited success callbacks,
 * and incoming AttachEvents are passed to the shared handler.
 */
package net.daum.android.cloud.link.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.squareup.otto.Subscribe;

import net.daum.android.cloud.command.BaseCommand;
import net.daum.android.cloud.command.CloudListCommand;
import net.daum.android.cloud.model.DirectoryInfo;

public class AttachFromCloudListView extends AdvancedCloudListView {
    
    public AttachFromCloudListView(Context context) {
        super(context);
    }

    public AttachFromCloudListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AttachFromCloudListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void loadDirectory(final DirectoryInfo info, final boolean srollToTop) {
        new CloudListCommand(getContext())
                .setDao(dao)
                .setCallback(new BaseCommand.CommandCallback<DirectoryInfo>() {
                    @Override
                    public void onSuccess(DirectoryInfo result) {
                        successCallbackForLoadDirectory(info, srollToTop, result);
                    }
                })
                .execute(info);
    }
    
    @Override
    protected void loadMore() {
        // The page is advanced before the request because the command is executed with
        // currentDirectory itself, so the next page number must already be in it; e.g. toPage 2
        // becomes 3.
        currentDirectory.setToPage(currentDirectory.getToPage() + 1);
        new CloudListCommand(getContext())
                .setDao(dao)
                .setCallback(new BaseCommand.CommandCallback<DirectoryInfo>() {
                    @Override
                    public void onSuccess(DirectoryInfo result) {
                        successCallbackForLoadMore(result);
                    }

                    @Override
                    public boolean onFailed(Exception e) {
                        // Rolls the page back on failure so the next load-more asks for the same
                        // page again, e.g. 3 back to 2, instead of skipping it.
                        currentDirectory.setToPage(currentDirectory.getToPage() - 1);
                        return false;
                    }
                })
                .execute(currentDirectory);
    }
    
    @Subscribe
    @Override
    public void handleEvent(AttachEvent event) {
        handleEventInternal(event);
    }
}
