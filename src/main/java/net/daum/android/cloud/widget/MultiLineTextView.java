/*
 * A TextView that wraps a string into a fixed number of lines by inserting its own newlines, then
 * shortens the last line with a middle ellipsis. It keeps the measured width from each layout, and
 * maxlines comes from the MultiLineTextView styled attribute, where 0 means text is set unchanged.
 */
package net.daum.android.cloud.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import net.daum.android.cloud.R;

public class MultiLineTextView extends TextView{

	private int viewWidth = 0;
	private int maxlines = 0;
	
	public MultiLineTextView(Context context){
		this(context, null);
	}

	public MultiLineTextView(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}

	public MultiLineTextView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		
		if(attrs != null) {
			TypedArray ar = context.obtainStyledAttributes(attrs, R.styleable.MultiLineTextView);
			maxlines = ar.getInteger(0, 0);
			ar.recycle();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Set only after layout, so calls made before the first layout see 0 and skip wrapping.
		viewWidth = getMeasuredWidth();
	}

	public void setMultiLineText(String str){
		if(maxlines == 0){
			setText(str);
		} else{
			setMultiLineText(str, maxlines);
		}
	}

	public void setMultiLineText(String str, int maxline){
		float width = getPaint().measureText(str);

		if(width < viewWidth || viewWidth == 0){
			setText(str);
		} else{
			StringBuilder buf = new StringBuilder(str);
			
			int startIdx = 0;
			
			// Runs maxline minus one times: breakText counts how many remaining characters fit in
			// viewWidth and a newline goes after them, so maxline 3 places two newlines and leaves
			// the third line starting at startIdx.
			while(maxline-- > 1){
				int idx = getPaint().breakText(str.substring(startIdx), true, viewWidth, null);

				buf.insert(startIdx + idx, '\n');
				str = buf.toString();
				// The extra 1 skips over the newline just inserted.
				startIdx = startIdx + idx + 1;
			}

			// shorten the last line to "prefix...suffix" so that it fits the view width
			if(getPaint().measureText(buf.substring(startIdx)) > viewWidth){
				int len = buf.length();
				int postEllipsisIdx = len;
				String preRes = "";
				String res;

				// Each pass grows the prefix from the last line's start and the suffix from the
				// text's end by one character, trying "a...z", then "ab...yz", until they would
				// meet; the first candidate reaching the width is dropped and the previous one
				// replaces the last line.
				for(int i = 1; startIdx + i < len - i; i++){
					postEllipsisIdx--;

					String prefix = buf.substring(startIdx, startIdx + i);
					res = buf.substring(postEllipsisIdx, len);

					String testStr = prefix + "..." + res;

					if(getPaint().measureText(testStr) >= viewWidth){
						buf.delete(startIdx, len);
						buf.append(preRes);
						break;
					} else{
						preRes = testStr;
					}
				}
			}

			setText(buf);
		}
	}
}
