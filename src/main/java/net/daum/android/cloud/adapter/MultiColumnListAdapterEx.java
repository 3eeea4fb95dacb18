/*
 * Lays out the items of a wrapped ListAdapter as rows of four equal-width cells, so a list view
 * shows a grid. Each row is a horizontal LinearLayout of RelativeLayout cells. The cells are built
 * once per row view and kept in a Holder tag. On every bind the wrapped adapter fills each cell
 * with item row*4+cell, and cells past the last item are cleared. Clicks on a filled cell go to
 * the registered OnItemClickListener with the item index and the cell's child view.
 */
package net.daum.android.cloud.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import net.daum.android.cloud.R;

public class MultiColumnListAdapterEx extends BaseAdapter {

	/**
	 * Receives the item index, plus any offset passed to the three-argument getView, and the
	 * wrapped adapter's view for the clicked cell.
	 */
	public interface OnItemClickListener {
		public void onClick(int position, View view);
	}

	private ListAdapter adapter;
	/**
	 * Cells per row, read by getCount, both view builders and Holder's initial capacity.
	 */
	private int cloumCnt = 4;
	/**
	 * Read when a click happens rather than when views are bound, so a listener set after rows
	 * exist still receives clicks; while it is null, clicks do nothing.
	 */
	private OnItemClickListener listener;

	public MultiColumnListAdapterEx(ListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public int getCount() {
		// Rows needed to hold every item, rounded up: 10 items with 4 columns gives ceil(2.5) = 3
		// rows, and 0 items gives 0.
		return (int) Math.ceil((float) (adapter.getCount()) / cloumCnt);
	}

	@Override
	public Object getItem(int position) {
		return adapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Binds a row the same way as the two-argument getView, except that clicks report preSize +
	 * index. With preSize 5, a click on item 2 reports 7.
	 */
	public View getView(final int preSize, final int position, View convertView, final ViewGroup parent) {

		Holder holder;
		// A recycled view is reused only when its tag is this adapter's Holder; anything else is
		// replaced by a freshly built row.
		if (convertView == null || !(convertView.getTag() instanceof Holder)) {
			convertView = new LinearLayout(parent.getContext());
			holder = new Holder();
			for (int i = 0; i < cloumCnt; i++) {
				ViewGroup view = new RelativeLayout(parent.getContext());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT);
				// Both branches give weight 1, so the four cells split the row width equally; only
				// the padding differs, with the first cell getting the wider left edge.
				if (i == 0) {
					params.weight = 1;
					view.setPadding(2, 0, 1, 2);					
				} else {
					params.weight = 1.0f;
					view.setPadding(1, 0, 2, 2);
				}
				((LinearLayout) convertView).addView(view, params);
				holder.views.add(view);
			}
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// One centring layout params object is shared by every child added during this bind.
		final RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.CENTER_IN_PARENT);
		// First item index in this row: row 2 starts at 8, so its cells show items 8 to 11.
		final int preIndex = position * cloumCnt;
		final int itemCnt = adapter.getCount();

		for (int i = 0; i < cloumCnt; i++) {
			
			ViewGroup v = holder.views.get(i);
			final int p = i + preIndex;
			// With 10 items, row 2 fills the cells for items 8 and 9 and clears its last two
			// cells.
			if (itemCnt > p) {

				// The cell's current child is offered to the wrapped adapter as its convertView,
				// so that adapter can recycle its own view.
				View child = adapter.getView(i + preIndex, v.getChildAt(0), v);

				// A new child replaces the old one only when the wrapped adapter returns a different
				// view, so each cell holds at most one child at index 0.
				if (child != v.getChildAt(0)) {
				    v.removeAllViews();
				    v.addView(child, param);
					
				}
				v.setBackgroundResource(R.drawable.photo_list_item_selected);
				v.setFocusable(true);
				v.setClickable(true);
				// A new listener is attached on every bind because p, the item index, changes when
				// the row view is recycled for another position.
				v.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View view) {
						if (listener != null) {
							listener.onClick(preSize + p, ((ViewGroup)view).getChildAt(0));
						}
					}
				});
				
			} else {
				// Empty trailing cells lose their child, listener, focus and click state, so
				// nothing from a previous row shows or reacts.
				v.setBackgroundResource(android.R.color.transparent);
				v.setFocusable(false);
				v.setClickable(false);
				v.removeAllViews();
				v.setOnClickListener(null);
				
			}
		}

		// The row container stays transparent and unfocusable, leaving focus and the selection
		// drawable to the individual cells.
		convertView.setBackgroundResource(android.R.color.transparent);
		convertView.setFocusable(false);
		return convertView;
	}
	
	/**
	 * Binds a row with no offset, so clicks report the item index p directly.
	 */
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		Holder holder;
		if (convertView == null || !(convertView.getTag() instanceof Holder)) {
			convertView = new LinearLayout(parent.getContext());
			holder = new Holder();
			for (int i = 0; i < cloumCnt; i++) {
				ViewGroup view = new RelativeLayout(parent.getContext());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT);
				if (i == 0) {
					params.weight = 1;
					view.setPadding(2, 0, 1, 2);					
				} else {
					params.weight = 1;
					view.setPadding(1, 0, 2, 2);
				}
				((LinearLayout) convertView).addView(view, params);
				holder.views.add(view);
			}
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.CENTER_IN_PARENT);
		final int preIndex = position * cloumCnt;
		final int itemCnt = adapter.getCount();

		for (int i = 0; i < cloumCnt; i++) {
			
			ViewGroup v = holder.views.get(i);
			final int p = i + preIndex;
			if (itemCnt > p) {

				View child = adapter.getView(i + preIndex, v.getChildAt(0), v);

				if (child != v.getChildAt(0)) {
				    v.removeAllViews();
				    v.addView(child, param);
					
				}
				v.setBackgroundResource(R.drawable.photo_list_item_selected);
				v.setFocusable(true);
				v.setClickable(true);
				v.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View view) {
						if (listener != null) {
							listener.onClick(p, ((ViewGroup)view).getChildAt(0));
						}
					}
				});
				
			} else {
				v.setBackgroundResource(android.R.color.transparent);
				v.setFocusable(false);
				v.setClickable(false);
				v.removeAllViews();
				v.setOnClickListener(null);
				
			}
		}

		convertView.setBackgroundResource(android.R.color.transparent);
		convertView.setFocusable(false);
		return convertView;
	}

	public void setOnItemClickListener(OnItemClickListener lis) {
		listener = lis;
	}
	/**
	 * Cells of one row in left-to-right order; index i matches column i in the binding loops.
	 */
	class Holder {
		ArrayList<ViewGroup> views = new ArrayList<ViewGroup>(cloumCnt);
	}
}
