/*
 * Base for hint popups that point at new features. The constructor first calls the subclass's
 * initLayout, which must inflate mNewFeatureWindowContentView, then wraps that view in a
 * non-focusable PopupWindow. The window closes when touched outside. Subclasses implement show and
 * call makeModaless after showing, so touches outside the hint still reach the screen below.
 */
package net.daum.android.cloud.widget.popup;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.Utils;

public abstract class NewFeaturePopup {

    protected Context mContext;

    protected PopupWindow mNewFeatureWindow;
    protected ViewGroup mNewFeatureWindowContentView;

    public NewFeaturePopup(Context context) {
        mContext = context;
        initLayout();
        // The order matters: init wraps the content view, so initLayout has to run first.
        init();
    }
    
    private void init(){
        mNewFeatureWindow = new PopupWindow(mNewFeatureWindowContentView);
        mNewFeatureWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mNewFeatureWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mNewFeatureWindow.setBackgroundDrawable(new BitmapDrawable());
        
        mNewFeatureWindow.setTouchable(true);
        mNewFeatureWindow.setFocusable(false);
        mNewFeatureWindow.setOutsideTouchable(true);
        mNewFeatureWindow.setTouchInterceptor(new View.OnTouchListener() {       
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                boolean isOutsiedeTouch = false;
                // An outside touch closes the hint and is consumed.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    hide();
                    isOutsiedeTouch = true;
                }
                return isOutsiedeTouch;
            }
        });
        
        // The inflated root must have a background drawable, because getBackground() is
        // dereferenced here.
        Debug2.d(mNewFeatureWindowContentView.getBackground().getCurrent().getIntrinsicHeight() + "");
        Debug2.d(mNewFeatureWindowContentView.getBackground().getCurrent().getIntrinsicWidth() + "");
    }
    
    // 팝업 바깥 영역의 터치를 아래 창으로 전달한다
    protected void makeModaless() {
        // The container exists only while the window is shown, so call this after showAsDropDown.
        FrameLayout popupContainer = (FrameLayout) mNewFeatureWindowContentView.getParent();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) popupContainer.getLayoutParams();
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.updateViewLayout(popupContainer, params);
    }

    public void hide() {
        // Any exception from dismiss is swallowed, so hide can be called at any time.
        try {
            mNewFeatureWindow.dismiss();
        } catch (Exception e) {
            // do nothing
        }
    }

    public boolean isShowing() {
        return mNewFeatureWindow.isShowing();
    }

    /**
     * The window is dismissed and re-shown at an offset that depends on orientation. In landscape,
     * x is half the anchor width minus 88dp and y is -78dp; for a 400px anchor at density 1, x is
     * 112. The other orientation swaps the two offsets.
     */
    public void update(View parent, int orient) {
        if (orient == Configuration.ORIENTATION_LANDSCAPE) {
            mNewFeatureWindow.dismiss();
            mNewFeatureWindow.showAsDropDown(parent, parent.getWidth()/2 - Utils.convertDipToPx(88), -Utils.convertDipToPx(78));
            mNewFeatureWindow.update();
        } else {
            mNewFeatureWindow.dismiss();
            mNewFeatureWindow.showAsDropDown(parent, -Utils.convertDipToPx(78), parent.getWidth()/2 - Utils.convertDipToPx(88));
            mNewFeatureWindow.update();
        }
    }
    
    /**
     * Re-shows with the non-landscape offsets without dismissing first.
     */
    public void update(View parent) {
        mNewFeatureWindow.showAsDropDown(parent, -Utils.convertDipToPx(78), parent.getWidth()/2 - Utils.convertDipToPx(88));
        mNewFeatureWindow.update();
    }
    
    public void setOnClickListener(View.OnClickListener lis) {
        mNewFeatureWindowContentView.setOnClickListener(lis);
    }
    
    protected abstract void initLayout();
    public abstract void show(View parent);
}
