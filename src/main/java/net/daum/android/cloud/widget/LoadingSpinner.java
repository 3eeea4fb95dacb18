/*
 * Image view that plays a frame-animation background chosen by icon colour, at a size set directly
 * in pixels. show picks the drawable, and onDraw applies and starts it each time the view is
 * drawn.
 */
package net.daum.android.cloud.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.daum.android.cloud.R;

public class LoadingSpinner extends ImageView {
	
	/**
	 * Pixel sizes for setSize; they are not scaled by screen density.
	 */
	public static final int SIZE_BIG = 54;
	public static final int SIZE_MIDDLE = 38;
	public static final int SIZE_SMALL = 24;
	
	public static final int ICON_WHITE = 0;
	public static final int ICON_GRAY = 1;

    private int spinnerResourceId = R.anim.loading_spinner_gray;

    public LoadingSpinner(Context context) {
        super(context);
    }
    
    public LoadingSpinner(Context context, AttributeSet attr) {
        super(context, attr);
    }
    
    public void setSpinnerResource(int id){
        this.spinnerResourceId = id;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        setBackgroundResource(spinnerResourceId);
        AnimationDrawable aniDrawable = (AnimationDrawable) getBackground();
        aniDrawable.start();
        
        super.onDraw(canvas);
    }

	public void show(int iconColor) {
		setSpinnerResource(iconColor == ICON_GRAY ? R.anim.loading_spinner_gray : R.anim.loading_spinner_white);
        setVisibility(View.VISIBLE);
	}
	
	public void setSize(int size){
		// Requires existing layout params, such as those of a view inflated from a layout; width
		// and height both become size pixels.
		ViewGroup.LayoutParams params = getLayoutParams();
		params.width = size;
		params.height = size;
		setLayoutParams(params);
	}
}
