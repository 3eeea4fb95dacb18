/*
 * Hint for the export feature. It is placed at half the anchor's width minus 88dp horizontally and
 * 78dp above the anchor's bottom. Outside touches then pass to the window below.
 */
package net.daum.android.cloud.widget.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.daum.android.cloud.R;
import net.daum.android.cloud.util.Utils;

public class NewFeaturePopupExport extends NewFeaturePopup {

    public NewFeaturePopupExport(Context context) {
        super(context);
    }

    @Override
    protected void initLayout() {
        mNewFeatureWindowContentView = (ViewGroup) LayoutInflater.from(mContext)
                .inflate(R.layout.new_feature_popup_export, null);
    }
    
    @Override
    public void show(View parent) {
        mNewFeatureWindow.showAsDropDown(parent, parent.getWidth()/2 - Utils.convertDipToPx(88), -Utils.convertDipToPx(78));
        makeModaless();
    }
}
