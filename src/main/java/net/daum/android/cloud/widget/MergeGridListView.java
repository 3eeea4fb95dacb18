/*
 * A ListView set up from the GridListView styled attributes, with no divider and no focus of its
 * own. Column count and vertical and horizontal spacing are read in the constructor; inflated from
 * XML without the column attribute the count defaults to 2, while instances made in code keep 1.
 * onItemClick lets callers report a click at a position to the registered OnItemClickListener.
 */
package net.daum.android.cloud.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import net.daum.android.cloud.R;

public class MergeGridListView extends ListView{

	ListAdapter oriAdapter;
	
	OnItemClickListener onItemClicklistener;
	OnScrollListener onScrollListener;
	
	BaseAdapter gridAdapter;

	int cloumCnt = 1;
	int vSpacing = 0; // 상하간격
	int hSpacing = 0; // 좌우간격


	public MergeGridListView(Context context){
		this(context, null);
	}

	public MergeGridListView(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}

	public MergeGridListView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);

		if(attrs != null) {
			TypedArray ar = context.obtainStyledAttributes(attrs, R.styleable.GridListView);
			// Indices 0, 1 and 2 are positions in the GridListView styleable array, so its order
			// must match these reads.
			cloumCnt = ar.getInteger(0, 2);
			vSpacing = ar.getDimensionPixelOffset(1, 0);
			hSpacing = ar.getDimensionPixelOffset(2, 0);
			ar.recycle();
		}

		init();
	}

	private void init(){
		setDividerHeight(0);
		setFocusable(false);
	}
	
	public void onItemClick(View v, int position){
		if(onItemClicklistener != null){
			// oriAdapter must be set whenever a listener is, since the item id is taken from it.
			onItemClicklistener.onItemClick(this, v, position, oriAdapter.getItemId(position));
		}
	}
}
