/*
 * Hint for the new auto-upload feature with replaceable message text. It shows at the same anchor
 * offsets as the auto-upload hint, and any exception from showing is swallowed.
 */
package net.daum.android.cloud.widget.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.daum.android.cloud.R;
import net.daum.android.cloud.util.Utils;

public class NewFeaturePopupNewAutoUpload extends NewFeaturePopup {

    /**
     * This field has no initializer, so the value set in initLayout during the superclass
     * constructor is kept.
     */
    private TextView msgTextView;

    public NewFeaturePopupNewAutoUpload(Context context) {
        super(context);
    }

    @Override
    protected void initLayout() {
        mNewFeatureWindowContentView = (ViewGroup) LayoutInflater.from(mContext)
                .inflate(R.layout.new_feature_popup_new_auto_upload, null);
        msgTextView = (TextView)mNewFeatureWindowContentView.findViewById(R.id.new_feature_popup_new_auto_upload_msg);
    }

    @Override
    public void show(View parent) {
        try {
            mNewFeatureWindow.showAsDropDown(parent, Utils.convertDipToPx(3), -Utils.convertDipToPx(93));
            makeModaless();
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Works at any time after construction, because initLayout fills msgTextView before the
     * constructor returns.
     */
    public void setMessage(String msg) {
        msgTextView.setText(msg);
    }
}
