/*
 * Text view that shows an account's used and total quota as abbreviated sizes inside the disk-size
 * template.
 */
package net.daum.android.cloud.link.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import net.daum.android.cloud.R;
import net.daum.android.cloud.model.AccountInfo;
import net.daum.android.cloud.util.StringUtils;

public class TotalUsedSizeView extends TextView {
    
    public TotalUsedSizeView(Context context) {
        super(context);
    }

    public TotalUsedSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TotalUsedSizeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * accountInfo must be non-null; the raw quota strings are each abbreviated through StringUtils
     * and filled in, used first and total second.
     */
    public void update(AccountInfo accountInfo) {
        String used = accountInfo.getQuotaUsed();
        String total = accountInfo.getQuota();
        setText(StringUtils.getTemplateMessage(getContext(), R.string.info_view_template_disk_size, 
                                                    StringUtils.getAbbrFilesize(used),
                                                    StringUtils.getAbbrFilesize(total)));
    }
}
