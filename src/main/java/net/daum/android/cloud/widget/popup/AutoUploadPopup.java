/*
 * Shows a small non-focusable popup anchored to a view that announces how many files are pending
 * auto upload. The layout is inflated once in the constructor. show places the window and then
 * changes its window flags so touches outside it reach the screen below. A click listener can be
 * attached to the whole content area.
 */
package net.daum.android.cloud.widget.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.daum.android.cloud.R;
import net.daum.android.cloud.util.StringUtils;
import net.daum.android.cloud.util.Utils;

public class AutoUploadPopup {

    /**
     * Used for inflation, resource strings and the WindowManager lookup.
     */
    private Context mContext;

    private PopupWindow mAutoUploadWindow;
    private ViewGroup mAutoUploadWindowContentView;
    private TextView mAutoUploadPopupText;

    public AutoUploadPopup(Context context) {
        mContext = context;
        initLayout();
    }

    private void initLayout() {
        mAutoUploadWindowContentView = (ViewGroup) LayoutInflater.from(mContext)
                .inflate(R.layout.auto_upload_popup, null);
        mAutoUploadPopupText = (TextView) mAutoUploadWindowContentView
                .findViewById(R.id.auto_upload_popup_text);
        mAutoUploadWindow = new PopupWindow(mAutoUploadWindowContentView);
        mAutoUploadWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mAutoUploadWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside-touch handling on a PopupWindow needs a background, so an empty BitmapDrawable
        // is supplied.
        mAutoUploadWindow.setBackgroundDrawable(new BitmapDrawable());

        mAutoUploadWindow.setTouchable(true);
        // Not focusable, so key input stays with the window underneath.
        mAutoUploadWindow.setFocusable(false);
        mAutoUploadWindow.setOutsideTouchable(true);
    }

    public void show(View parent) {
        // The window is placed 3dp right of the anchor's bottom-left corner and 93dp above it.
        mAutoUploadWindow.showAsDropDown(parent, Utils.convertDipToPx(3), -Utils.convertDipToPx(93));
        // 팝업 바깥 영역의 터치를 아래 창으로 전달한다
        FrameLayout popupContainer = (FrameLayout) mAutoUploadWindowContentView.getParent();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) popupContainer.getLayoutParams();
        // FLAG_NOT_TOUCH_MODAL lets touches outside the popup pass to the window beneath instead
        // of being consumed.
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.updateViewLayout(popupContainer, params);
    }

    public void show(View parent, int filecnt) {
        // The count is passed as text to the auto_upload_popup_text template before showing.
        mAutoUploadPopupText.setText(StringUtils.getTemplateMessage(mContext, R.string.auto_upload_popup_text, filecnt + ""));

        show(parent);
    }

    public void hide() {
        mAutoUploadWindow.dismiss();
    }

    public void setOnClickListener(View.OnClickListener lis) {
        mAutoUploadWindowContentView.setOnClickListener(lis);
    }

}
