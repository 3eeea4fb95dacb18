/*
 * Hint for the auto-upload feature. It inflates its own layout, then shows 3dp right of and 93dp
 * above the anchor's bottom-left corner and opens outside touches to the window below.
 */
package net.daum.android.cloud.widget.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.daum.android.cloud.R;
import net.daum.android.cloud.util.Utils;

public class NewFeaturePopupAutoUpload extends NewFeaturePopup {

    public NewFeaturePopupAutoUpload(Context context) {
        super(context);
    }

    @Override
    protected void initLayout() {
        mNewFeatureWindowContentView = (ViewGroup) LayoutInflater.from(mContext)
                .inflate(R.layout.new_feature_popup_auto_upload, null);
    }

    @Override
    public void show(View parent) {
        mNewFeatureWindow.showAsDropDown(parent, Utils.convertDipToPx(3), -Utils.convertDipToPx(93));
        makeModaless();
    }
}
