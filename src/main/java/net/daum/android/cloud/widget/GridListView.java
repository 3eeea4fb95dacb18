/*
 * Lays out the items of an ordinary list adapter as a grid. It wraps the adapter in a row adapter
 * whose rows each hold cloumCnt cells, and shows those rows in a ListView. setAdapter keeps the
 * caller's adapter, wraps it and forwards its change notices to the wrapper. Clicks are taken per
 * cell and reported with the item's position, and the scroll callbacks and getGrid helpers turn
 * row positions back into item positions by multiplying by the column count. The column count and
 * spacings are read once at construction and used by every row built later.
 */
package net.daum.android.cloud.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import net.daum.android.cloud.R;

public class GridListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Columns per row. It is 1 when the view is built without attributes, and every row and
     * position formula below divides or multiplies by it.
     */
    int cloumCnt = 1;
    int vSpacing = 0;
    int hSpacing = 0;
    ListAdapter oriAdapter;
    BaseAdapter gridAdapter;
    AdapterView.OnItemClickListener onItemClicklistener;
    OnScrollListener onScrollListener;
    private DataSetObserver dataObserver;

    public GridListView(Context context) {
        this(context, null);
    }

    public GridListView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * Attributes are read by index from the GridListView styleable. Index 0 is the column count,
     * which falls back to 2 when attributes exist but omit it; indices 1 and 2 are the vertical
     * and horizontal spacing in pixels.
     */
    public GridListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if(attrs != null){
            TypedArray ar = context.obtainStyledAttributes(attrs, R.styleable.GridListView);
            cloumCnt = ar.getInteger(0, 2);
            vSpacing = ar.getDimensionPixelOffset(1, 0);
            hSpacing = ar.getDimensionPixelOffset(2, 0);
            ar.recycle();
        }
        init();
    }

    
    /**
     * The list and its rows take neither focus nor clicks and no divider is drawn, so only the
     * cells built in getView react to touch, and rows are spaced only by cell margins.
     */
    private void init(){
        setFocusable(false);
        setClickable(false);
        setDividerHeight(0);
    }
    
    @Override
    public ListAdapter getAdapter() {
        return oriAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (oriAdapter != null && dataObserver != null)
            oriAdapter.unregisterDataSetObserver(dataObserver);
        dataObserver = null;
        oriAdapter = adapter;
        // A null adapter clears both adapter references and the ListView, and leaves no observer
        // registered.
        if (adapter == null) {
            gridAdapter = null;
            super.setAdapter(null);
            return;
        }
        gridAdapter = new GridListAdapter(adapter);
        // Forwards changes from the item adapter so the row adapter recomputes its row count;
        // without it the grid keeps stale rows. The observer of the previous adapter is removed
        // before a new one is added.
        dataObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                gridAdapter.notifyDataSetChanged();
            }
            @Override
            public void onInvalidated() {
                gridAdapter.notifyDataSetInvalidated();
            }
        };
        oriAdapter.registerDataSetObserver(dataObserver);
        super.setAdapter(gridAdapter);
    }
    
    /**
     * Called by a cell's click listener with an item position, not a row position. The id comes
     * from the item adapter, and nothing happens when no listener is set.
     */
    public void onItemClick(View v , int position) {
        if( onItemClicklistener != null )
            onItemClicklistener.onItemClick(this, v, position, oriAdapter.getItemId(position));
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClicklistener = listener;
    }
    
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
        super.setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if( onScrollListener != null )
            onScrollListener.onScrollStateChanged(view, scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if( onScrollListener != null ){
            int fcnt = (firstVisibleItem * cloumCnt);
            int vcnt = (visibleItemCount * cloumCnt);
            int count = (oriAdapter != null)? oriAdapter.getCount() : 0;
            if(count < fcnt + vcnt)
                vcnt = count - fcnt;
            onScrollListener.onScroll(view, fcnt, vcnt, count);
        }
    }
    
    /**
     * Index of the item in the leftmost cell of the first visible row; for example, row 5 with 3
     * columns gives 15.
     */
    public int getGridFirstVisiblePosition(){
        int line = getFirstVisiblePosition();
        return cloumCnt * (line);
    }
    
    /**
     * Number of items in the visible rows. It is computed like onScroll, from the child row count,
     * and clamped to the item count so a short last row is not overcounted.
     */
    public int getGridChildCount(){
        int fcnt = getGridFirstVisiblePosition();
        int vcnt = (getChildCount() * cloumCnt);
        int count = (oriAdapter != null)? oriAdapter.getCount() : 0;
        if(count < fcnt + vcnt)
            vcnt = count - fcnt;
        return vcnt;
    }
    
    /**
     * The index counts cells from the first visible row: with 3 columns, index 4 is row child 1,
     * column 1. Returns the cell's item view, or null when there is no adapter or no such row.
     */
    public View getGridChildAt(int index){
        int line = (int) Math.floor(index / (float)cloumCnt);
        View lineView = getChildAt(line);
        View childAt;
        if(oriAdapter != null && lineView != null){
            GridListAdapter.Holder holder = (GridListAdapter.Holder) lineView.getTag();
            childAt = ((ViewGroup)holder.views.get(index % cloumCnt)).getChildAt(0);
        }else{
            childAt = null;
        }
        return childAt;
    }
    
    
    /**
     * Presents the item adapter as rows of cloumCnt items each.
     */
    class GridListAdapter extends BaseAdapter{
        ListAdapter adapter;
        
        public GridListAdapter(ListAdapter adapter){
            this.adapter = adapter;    
        }
        
        @Override
        public int getCount() {
            // Rounds up so a partial last row still counts: 7 items in 3 columns give 3 rows, and
            // 0 items give 0.
            return (int) Math.ceil(adapter.getCount() / (float)cloumCnt);
        }

        @Override
        public Object getItem(int position) {
            // Collects the items of one row. The last row can be shorter; for example, row 2 of 7
            // items in 3 columns holds only item 6.
            ArrayList<Object> list = new ArrayList<Object>();
            for(int i = position * cloumCnt; i < (position + 1) * cloumCnt; i++){
                if(i < adapter.getCount()) list.add(adapter.getItem(i));
            }
            return list;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are row positions, not item ids.
            return position;
        }

        /**
         * Cell containers of one row in column order. The holder is stored as the row's tag so
         * reused rows and getGridChildAt can find the cells.
         */
        class Holder{
            ArrayList<ViewGroup> views = new ArrayList<ViewGroup>();
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // A new row gets cloumCnt equally weighted cells. Every cell has a right margin of
            // hSpacing and only the first has a left one, so the outer edges and the gaps are each
            // hSpacing wide, with vSpacing below each row.
            if(convertView == null){
                convertView = new LinearLayout(parent.getContext());
                holder = new Holder();
                for(int i = 0; i < cloumCnt; i++){
                    ViewGroup child = new RelativeLayout(parent.getContext());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    params.weight = 1.0f;
                    params.bottomMargin = vSpacing;
                    params.rightMargin = hSpacing;
                    if(i == 0) params.leftMargin = hSpacing;
                    else params.leftMargin = 0;
                    ((LinearLayout)convertView).addView(child, params);
                    holder.views.add(child);
                }
                convertView.setTag(holder);
            }else{
                holder = (Holder) convertView.getTag();
            }
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Item views are centred in their cell.
            param.addRule(RelativeLayout.CENTER_IN_PARENT);
            int preIndex = position * cloumCnt;
            int itemCnt = adapter.getCount();
            
            for(int i = 0; i < cloumCnt; i++){
                ViewGroup col = holder.views.get(i);
                // Captured by the click listener, so each cell reports the item position it showed
                // when it was last bound.
                final int p = (i + preIndex);
                
                if( itemCnt > p ){
                    // The cell's current child is given as the view to reuse; it is replaced
                    // only when the item adapter returns another one.
                    View v = adapter.getView(i + preIndex, col.getChildAt(0), col);
                    if(v != col.getChildAt(0)) {
                        col.removeAllViews();
                        col.addView(v, param);
                    }
                    // Filled cells get the platform list selector as background, which gives
                    // pressed feedback.
                    col.setBackgroundResource(android.R.drawable.list_selector_background);
                    col.setFocusable(true);
                    col.setClickable(true);
                    col.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onItemClick(v, p);
                        }
                    });
                }else{
                    // Cells past the last item, as in a short last row, are emptied, made
                    // transparent and stop taking clicks.
                    col.setBackgroundResource(android.R.color.transparent);
                    col.setFocusable(false);
                    col.setClickable(false);
                    col.removeAllViews();
                    col.setOnClickListener(null);
                }
            }
            return convertView;
        }
    }
}
