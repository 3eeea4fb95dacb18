/*
 * Text view that shows how many items are checked, refreshing itself from checked-count events
 * while it is registered on the event bus.
 */
package net.daum.android.cloud.link.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import net.daum.android.cloud.R;
import net.daum.android.cloud.event.EventManager;
import net.daum.android.cloud.util.StringUtils;

public class NumCheckedFilesView extends TextView {
    
    public NumCheckedFilesView(Context context) {
        super(context);
    }

    public NumCheckedFilesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumCheckedFilesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Fills the count, as a decimal string, into the select-file template resource.
     */
    public void update(int numSelected) {
        setText(StringUtils.getTemplateMessage(getContext(), R.string.info_view_template_select_file,
                Integer.toString(numSelected)));
    }
    
    /**
     * Register and unregister must be paired; while registered, every AttachEvent reaches
     * handleEvent, which ignores all types but the checked-count one.
     */
    public void bindEventListener() {
        EventManager.getBus().register(this);
    }
    
    public void unbindEventListener() {
        EventManager.getBus().unregister(this);
    }
    
    @Subscribe
    public void handleEvent(final AttachEvent event) {
        if (AttachEvent.ATTACH_CHECKED_NUM_CHANGED.equals(event.getType())) {
            // Unboxing assumes the data is a non-null Integer, as checkedNumChanged supplies.
            int num = (Integer)event.getData();
            update(num);
        }
    }
}
