/*
 * Defines the auto-upload promotion dialog on top of BaseDialog. It names the layout and maps the
 * setting button to confirm and the close button to cancel. It also dismisses the dialog when the
 * dimmed backdrop is touched outside the popup body.
 */
package net.daum.android.cloud.widget.popup;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import net.daum.android.cloud.R;
import net.daum.android.cloud.widget.BaseDialog;

public class AutoUploadPrPopup extends BaseDialog<BaseDialog.ConfirmCallback> {

    public AutoUploadPrPopup(Context context) {
        super(context);
    }

    @Override
    protected void additionalInit() {
        // Both views come from the dialog's layout, so this relies on BaseDialog having set dialog
        // up before additionalInit.
        final View backDim = dialog.findViewById(R.id.auto_upload_pr_popup_backdim);
        final View popupArea = dialog.findViewById(R.id.auto_upload_pr_popup_area);
        backDim.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isTouchOnDimOnly = false;
                
                int popupAreaLeft = popupArea.getLeft();
                int popupAreaTop = popupArea.getTop();
                int popupAreaWidth = popupArea.getWidth();
                int popupAreaHeight = popupArea.getHeight();

                float x = event.getX();
                float y = event.getY();

                // The touch point is compared with the popup area's box from its left, top, width
                // and height, and the edges count as inside. Example: left 40 and width 200 means
                // x 250 dismisses, while x 240 does not.
                if ((x < popupAreaLeft)
                    || (x > popupAreaLeft + popupAreaWidth)
                    || (y < popupAreaTop)
                    || (y > popupAreaTop + popupAreaHeight)) {
                    isTouchOnDimOnly = true;
                }

                if (isTouchOnDimOnly) {
                    dismiss();
                }

                // A touch on the dim is consumed. Touches inside the popup area return false.
                return isTouchOnDimOnly;
            }
        });
    }
    
    @Override
    protected int getLayoutResourceId() {
        return R.layout.auto_upload_pr_popup;
    }

    @Override
    protected int getMessageViewResourceId() {
        // 0 is returned instead of a view id because this layout has no message view.
        return 0;
    }

    @Override
    protected int getOkayButtonResourceId() {
        return R.id.auto_upload_pr_popup_setting_btn;
    }

    @Override
    protected int getCancelButtonResourceId() {
        return R.id.auto_upload_pr_popup_close_btn;
    }

    @Override
    protected int getEditTextResourceId() {
        // 0 is returned instead of a view id because this layout has no text input.
        return 0;
    }
}
