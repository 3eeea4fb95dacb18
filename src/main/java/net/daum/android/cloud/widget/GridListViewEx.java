/*
 * Uses the same grid-over-ListView wrapping as the plain grid view, but each row is a TableLayout
 * holding one TableRow of cloumCnt cells, and cell spacing comes from padding instead of margins.
 * The observer that forwards item-adapter changes to the row adapter is tied to the window. It is
 * removed when the view detaches and added back, followed by a refresh, when the view attaches
 * again, and oriObserverRegistered records which state holds. Item clicks arrive only from cells.
 * Scroll events and the getGrid helpers turn row positions into item positions by the column
 * count.
 */
package net.daum.android.cloud.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.ArrayList;

import net.daum.android.cloud.R;
import net.daum.android.cloud.util.Debug2;

public class GridListViewEx extends ListView implements AbsListView.OnScrollListener {
    int cloumCnt = 1;
    int vSpacing = 0;
    int hSpacing = 0;
    ListAdapter oriAdapter;
    BaseAdapter gridAdapter;
    AdapterView.OnItemClickListener onItemClicklistener;
    OnScrollListener onScrollListener;
    private DataSetObserver oriObserver;
    /**
     * True exactly while oriObserver is registered on oriAdapter. setAdapter and the attach and
     * detach hooks read it so the observer is never added twice or removed when absent.
     */
    private boolean oriObserverRegistered;

    public GridListViewEx(Context context) {
        this(context, null);
    }

    public GridListViewEx(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public GridListViewEx(Context context, AttributeSet attrs, int defStyle) {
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

    
    private void init(){
        setDividerHeight(0);
        setFocusable(false);
    }
    
    @Override
    public ListAdapter getAdapter() {
        return oriAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter loses its observer before the fields change, since afterwards oriAdapter
        // no longer refers to it.
        if (oriObserverRegistered) {
            oriAdapter.unregisterDataSetObserver(oriObserver);
            oriObserverRegistered = false;
        }
        oriAdapter = adapter;
        gridAdapter = new GridListAdapter(adapter);    
        // Keeps the row adapter in step with the item adapter; the previous adapter's observer is removed.
        oriObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                Debug2.d("onChanged");
                gridAdapter.notifyDataSetChanged();
            }
            @Override
            public void onInvalidated() {
                gridAdapter.notifyDataSetInvalidated();
            }
        };
        // Registers at once, even before the view is attached; the flag lets onDetachedFromWindow
        // undo it later.
        oriAdapter.registerDataSetObserver(oriObserver);
        oriObserverRegistered = true;
        super.setAdapter(gridAdapter);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (oriAdapter != null && oriObserver != null && !oriObserverRegistered) {
            oriAdapter.registerDataSetObserver(oriObserver);
            oriObserverRegistered = true;
            gridAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (oriObserverRegistered) {
            oriAdapter.unregisterDataSetObserver(oriObserver);
            oriObserverRegistered = false;
        }
    }
    
    /**
     * Reached from a cell click with the item position and the cell's item view. The id comes from
     * the item adapter.
     */
    public void onItemClick(View v , int position) {
        if( onItemClicklistener != null )
            onItemClicklistener.onItemClick(this, v, position, oriAdapter.getItemId(position));
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClicklistener = listener;
        // Also handed to the ListView, so getOnItemClickListener returns it; whole-row clicks are
        // dropped in performItemClick.
        super.setOnItemClickListener(listener);
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        // A row click carries a row position; cells report item positions through onItemClick.
        return false;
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
     * Item index of the leftmost cell in the first visible row.
     */
    public int getGridFirstVisiblePosition(){
        int line = getFirstVisiblePosition();
        return cloumCnt * (line);
    }
    
    /**
     * Number of items shown by the visible rows, clamped to the item count.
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
     * The index counts cells from the first visible row, and cells are read straight from the
     * row's TableRow. Returns null when there is no adapter or no such row.
     */
    public View getGridChildAt(int index){
        int line = (int) Math.floor(index / (float)cloumCnt);
        View lineView = getChildAt(line);
        View childAt;
        if(oriAdapter != null && lineView != null){
            GridListAdapter.Holder holder = (GridListAdapter.Holder) lineView.getTag();
            childAt = ((ViewGroup)holder.row.getChildAt(index % cloumCnt)).getChildAt(0);
        }else{
            childAt = null;
        }
        return childAt;
    }
    
    public class GridListAdapter extends BaseAdapter{
        ListAdapter adapter;
        
        public GridListAdapter(ListAdapter adapter){
            this.adapter = adapter;    
        }
        
        @Override
        public int getCount() {
            // Rounds up, so 5 items in 2 columns give 3 rows.
            return (int) Math.ceil(adapter.getCount() / (float)cloumCnt);
        }

        @Override
        public Object getItem(int position) {
            // Items of one row; the last row may hold fewer than cloumCnt.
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
         * Holds the row's single TableRow and is stored as the row's tag.
         */
        class Holder{
            TableRow row;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Debug2.d("getView : " + position);
            Holder holder;
            TableRow.LayoutParams param;
            // A convert view whose tag is not a Holder is not reused, so only rows built here are
            // rebound.
            if(convertView == null || !(convertView.getTag() instanceof Holder)){
                convertView = new TableLayout(parent.getContext());
                holder = new Holder();
                
                holder.row = new TableRow(parent.getContext());
                ((TableLayout)convertView).addView(holder.row, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                
                // Cells get width 0 and equal weight, so they share the row width evenly, and they
                // align to the top of the row.
                param = new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT);
                param.weight = 1.0f;
                param.gravity = Gravity.TOP;
                
                for(int i = 0; i < cloumCnt; i++){
                    ViewGroup child = new LinearLayout(parent.getContext());
                    holder.row.addView(child, param);
                }
                convertView.setTag(holder);
            }else{
                holder = (Holder) convertView.getTag();
            }
            
            param = new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT);
            param.weight = 1.0f;
            param.gravity = Gravity.CENTER;
            param.setMargins(0, 0, 0, 0);
            
            // Item views fill the cell's width at their own height and are centred horizontally.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            
            int preIndex = position * cloumCnt;
            int itemCnt = adapter.getCount();
            
            for(int i = 0; i < cloumCnt; i++){
                ViewGroup col = (ViewGroup) holder.row.getChildAt(i);
                final int p = (i + preIndex);
                // Only positions below the item count get an item view; the remaining cells of a
                // short last row are cleared in the else branch.
                if( itemCnt > p ){
                    // The cell's current child is offered for reuse and is replaced only when the
                    // item adapter returns a different view.
                    View v = adapter.getView(p, col.getChildAt(0), col);
                    if(v != col.getChildAt(0)){
                        if(col != null)
                            col.removeAllViews();
                        col.addView(v, params);
                    }
                    col.setFocusable(true);
                    col.setClickable(true);
                    col.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener gets the cell's item view, not the cell itself,
                            // together with the item position captured at bind time.
                            onItemClick(((ViewGroup) v).getChildAt(0), p);
                        }
                    });
                }else{
                    col.setBackgroundResource(android.R.color.transparent);
                    col.setFocusable(false);
                    col.setClickable(false);
                    col.removeAllViews();
                    col.setOnClickListener(null);
                }
                // Half of hSpacing on each side puts a full hSpacing between neighbouring cells
                // and half at the outer edges. For example, hSpacing 10 gives 5 on each side and
                // 10 between cells; vSpacing pads the bottom.
                col.setPadding(hSpacing >> 1, 0, hSpacing >> 1, vSpacing);
            }
            // The row container itself takes no focus, which leaves focus to the cells.
            convertView.setFocusable(false);
            return convertView;
        }
        
        @Override
        public void notifyDataSetChanged() {
            // Passes the current row count to Debug2.d before the normal notification.
            Debug2.d("notifyDataSetChanged " + getCount());
            super.notifyDataSetChanged();
        }
        
    }
}
