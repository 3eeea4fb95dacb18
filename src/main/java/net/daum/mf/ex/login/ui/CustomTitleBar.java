/*
 * A title bar built from an inflated layout that holds a title view and left and right buttons,
 * which onFinishInflate looks up by resource name. Every other method works on those three views,
 * so none of them can run before inflation finishes. The button methods change visibility, text,
 * background and size, and sizes pass through DipUtils.fromHighDensityPixel. setTitle measures the
 * text against the screen width left between the buttons and, when the text does not fit, sets
 * title margins that clear both buttons. A configuration change reapplies the title so this check
 * runs again against the new width.
 */
package net.daum.mf.ex.login.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.daum.mf.common.ResourceMappingUtils;
import net.daum.mf.common.graphics.DipUtils;

public class CustomTitleBar extends RelativeLayout {

    private TextView _titleView;
    private Button _leftButton;
    private Button _rightButton;
    /**
     * Application context; isEllipseNeed uses it only to reach the window service for the display
     * width.
     */
    private Context _context;

    public CustomTitleBar(Context context) {
        super(context);
        _context = context.getApplicationContext();
    }

    public CustomTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context.getApplicationContext();
    }

    @Override
    protected void onFinishInflate() {
        _titleView = (TextView) findViewById(ResourceMappingUtils.getResId("id.mf_mlex_custom_title_bar_title"));
        _leftButton = (Button) findViewById(ResourceMappingUtils.getResId("id.mf_mlex_custom_title_bar_left"));
        _rightButton = (Button) findViewById(ResourceMappingUtils.getResId("id.mf_mlex_custom_title_bar_right"));
    }

    public void showLeftButton(boolean show) {
        _leftButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showRightButton(boolean show) {
        _rightButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void updateLeftButton(int textResId) {
        _leftButton.setText(textResId);
    }

    public void updateLeftButton(int textResId, int resId) {
        _leftButton.setText(textResId);
        _leftButton.setBackgroundResource(resId);
    }

    /**
     * Width and height pass through DipUtils.fromHighDensityPixel before they are stored in the
     * button's existing layout params.
     */
    public void updateLeftButton(int textResId, int resId, int width, int height) {
        ViewGroup.LayoutParams lp = _leftButton.getLayoutParams();
        lp.height = DipUtils.fromHighDensityPixel(height);
        lp.width = DipUtils.fromHighDensityPixel(width);
        _leftButton.setLayoutParams(lp);
        _leftButton.setText(textResId);
        _leftButton.setBackgroundResource(resId);
    }

    public void updateRightButton(int textResId) {
        _rightButton.setText(textResId);
    }

    public void updateRightButton(int textResId, int resId) {
        _rightButton.setText(textResId);
        _rightButton.setBackgroundResource(resId);
    }

    public void updateRightButton(int textResId, int resId, int width, int height) {
        ViewGroup.LayoutParams lp = _rightButton.getLayoutParams();
        lp.height = DipUtils.fromHighDensityPixel(height);
        lp.width = DipUtils.fromHighDensityPixel(width);
        _rightButton.setLayoutParams(lp);
        _rightButton.setText(textResId);
        _rightButton.setBackgroundResource(resId);
    }
    
    /**
     * Resizes the button the same way as the four-argument updateRightButton, leaving its text and
     * background unchanged.
     */
    public void resizeRightButton(int width, int height) {
        ViewGroup.LayoutParams lp = _rightButton.getLayoutParams();
        lp.height = DipUtils.fromHighDensityPixel(height);
        lp.width = DipUtils.fromHighDensityPixel(width);
        _rightButton.setLayoutParams(lp);
    }

    public void setTitle(String title) {
        if (title != null) {
            LayoutParams lp = (LayoutParams) _titleView.getLayoutParams();
            // When the text is too wide, each side margin is set to that side's button width plus
            // 16, so the title does not run under the buttons, and 16 more is added as inner
            // padding on each side. Otherwise the title simply spans the parent.
            if (isEllipseNeed(title)) {
                int pad = 16;
                lp.leftMargin = _leftButton.getWidth() + pad;
                lp.rightMargin = _rightButton.getWidth() + pad;
                _titleView.setPadding(pad, 0, pad, 0);
                _titleView.setLayoutParams(lp);
            } else {
                lp.width = LayoutParams.MATCH_PARENT;
                _titleView.setLayoutParams(lp);
            }
        }
        // The text is set even when it is null; only the layout adjustment above is skipped in
        // that case.
        _titleView.setText(title);
    }

    public void setTitle(int resid) {
        _titleView.setText(resid);
    }

    public TextView getTitleView() {
        return _titleView;
    }

    public void setTitleView(TextView _titleView) {
        this._titleView = _titleView;
    }

    public Button getLeftButton() {
        return _leftButton;
    }

    public void setLeftButton(Button _leftButton) {
        this._leftButton = _leftButton;
    }

    public Button getRightButton() {
        return _rightButton;
    }

    public void setRightButton(Button _rightButton) {
        this._rightButton = _rightButton;
    }
    
    /**
     * Returns true when the text's measured width is at least the screen width minus both button
     * widths and 32 pixels. Example: a 720-pixel screen with two 100-pixel buttons leaves 488
     * pixels, so text 500 pixels wide needs the narrowed layout. Button widths read 0 before the
     * first layout pass, so an early call compares the text against nearly the full screen.
     */
    public boolean isEllipseNeed(String title) {
        int displayWidth;
        int totalPadding = 32;
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager mWindowManager = (WindowManager)  _context.getSystemService(Context.WINDOW_SERVICE);
        Display mDisplay = mWindowManager.getDefaultDisplay();
        mDisplay.getMetrics(metrics); 
        displayWidth = metrics.widthPixels;
        displayWidth = displayWidth - (_leftButton.getWidth() + _rightButton.getWidth() + totalPadding);
        Rect bounds = new Rect();
        Paint textPaint = _titleView.getPaint();
        textPaint.getTextBounds(title, 0, title.length(), bounds);
        int textWidth = bounds.width();
        if (displayWidth <= textWidth) {
            return true;
        }
        return false;
    }
    
    @TargetApi(Build.VERSION_CODES.FROYO)
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Reapplies the current title so the fit check runs against the display width after a
        // rotation; an empty title is skipped.
        String title = _titleView.getText().toString();
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        super.onConfigurationChanged(newConfig);
    }
}
