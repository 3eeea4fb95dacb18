/*
 * A linear layout that caps the area its children get. When the measured width or height exceeds a
 * maximum read from its styled attributes, it adds half of the excess to the padding on each side,
 * which centers the content, and then measures normally. The constructor remembers the padding
 * declared in XML as the base, so each measure pass starts from that base and earlier passes do
 * not add up.
 */
package net.daum.mf.ex.login.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import net.daum.mf.ex.R;

public class LimitedSizeLinearLayout extends LinearLayout {

    private final int _maxWidth;
    private final int _maxHeight;
    private int _topPadding;
    private int _leftPadding;
    private int _rightPadding;
    private int _bottomPadding;
    private int _topPaddingDefault;
    private int _leftPaddingDefault;
    private int _rightPaddingDefault;
    private int _bottomPaddingDefault;
    
    public LimitedSizeLinearLayout(Context context) {
        super(context);
        // When the layout is built from code, both maximums are 0, which turns the limit off, and
        // the base paddings stay 0.
        _maxWidth = 0;
        _maxHeight = 0;
    }
    
    public LimitedSizeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.LimitedSizeLinearLayout);
        
        // Indexes 0 and 1 of the styleable array give the maximum width and height; each defaults
        // to 0, which means no limit.
        _maxWidth = a.getDimensionPixelSize(0, 0);
        _maxHeight = a.getDimensionPixelSize(1, 0);
        
        _topPaddingDefault = getPaddingTop();
        _leftPaddingDefault = getPaddingLeft();
        _rightPaddingDefault = getPaddingRight();
        _bottomPaddingDefault = getPaddingBottom();
        
        a.recycle();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        
        // 가로크기가 _maxWidth 를 넘는 경우에는 계산이 필요하다.
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (_maxWidth <= 0 || measuredWidth <= _maxWidth ) {
            _leftPadding = _leftPaddingDefault;
            _rightPadding = _rightPaddingDefault;
        } else {
            // Example: 1000 pixels available with an 800 maximum gives 100 extra pixels on each
            // side; with an odd excess, integer division drops the last pixel.
            int sidePadding = (measuredWidth - _maxWidth) / 2;
            _leftPadding = _leftPaddingDefault + sidePadding;
            _rightPadding = _rightPaddingDefault + sidePadding;
        }
        
        // 세로크기가 _maxHeight 를 넘는 경우에는 계산이 필요하다.
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (_maxHeight <= 0 || measuredHeight <= _maxHeight ) {
            _topPadding = _topPaddingDefault;
            _bottomPadding = _bottomPaddingDefault;
        } else {
            int sidePadding = (measuredHeight - _maxHeight) / 2;
            _topPadding = _topPaddingDefault + sidePadding;
            _bottomPadding = _bottomPaddingDefault + sidePadding;
        }
        
        // The padding must be set before super.onMeasure so the children are measured inside the
        // reduced area.
        setPadding(_leftPadding, _topPadding, _rightPadding, _bottomPadding);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
