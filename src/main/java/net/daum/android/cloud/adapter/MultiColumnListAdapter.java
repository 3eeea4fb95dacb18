/*
 * Turns a wrapped ListAdapter into rows of four cells, each cell hosting the wrapped adapter's
 * view for one item. getCount is the number of rows, and row r covers items r*4 through r*4+3. The
 * four-argument getView lays the cells into a TableRow and reports clicks offset by a
 * caller-supplied base. The three-argument getView uses a LinearLayout of four weighted
 * RelativeLayouts. In both, cells past the last item are cleared and made unclickable, and clicks
 * go to the OnItemClickListener with an item index and the cell's first child.
 */
package net.daum.android.cloud.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.ArrayList;

import net.daum.android.cloud.R;
import net.daum.android.cloud.application.DaumCloudApplication;

public class MultiColumnListAdapter extends ImageLoadBaseAdapter {
	private int cloumCnt = 4;

	private ListAdapter adapter;
	private OnItemClickListener listener;

	public MultiColumnListAdapter(ListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public int getCount() {
		// Rounded up so a partial last row still counts: 10 items give ceil(2.5) = 3 rows.
		return (int) Math.ceil((float) adapter.getCount() / cloumCnt);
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
	 * preSize is added to the item index reported on click, so a merged list can report positions
	 * that include the rows placed before this adapter.
	 */
	public View getView(final int preSize, int position, View convertView, ViewGroup parent) {

		Holder holder;
		if (convertView != null && convertView.getTag() instanceof Holder) {
			holder = (Holder) convertView.getTag();
		} else {
			convertView = new TableLayout(parent.getContext());

			holder = new Holder();
			holder.row = new TableRow(parent.getContext());

			((TableLayout) convertView).addView(holder.row, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			convertView.setTag(holder);
		}

		// Each cell's height is a quarter of the display width, matching the width it gets from
		// the four equal-weight columns.
		int imageWidth = ((DaumCloudApplication) parent.getContext().getApplicationContext()).getDisplayWidth() / 4;

		final TableRow.LayoutParams param = new TableRow.LayoutParams(0, imageWidth);
		param.weight = 1;
		param.gravity = Gravity.CENTER;

		final int preIndex = position * cloumCnt;
		final int itemCnt = adapter.getCount();

		for (int i = 0; i < cloumCnt; i++) {
			// The existing cell at index i, if any, is offered to the wrapped adapter for reuse; a
			// different returned view replaces it at the same index.
			ViewGroup col = (ViewGroup) holder.row.getChildAt(i);

			final int p = i + preIndex;
			// For row 2 of 10 items, p runs from 8 to 11: cells 8 and 9 are filled and the rest
			// are cleared.
			if (itemCnt > p) {
				View v = adapter.getView(p, col, holder.row);
				if (v != col) {
					if (col != null) {
						holder.row.removeViewAt(i);
					}
					holder.row.addView(v, i, param);
					col = (ViewGroup) v;
				}

				col.setPadding(4, 4, 4, 4);
				col.setBackgroundResource(R.drawable.photo_list_item_selected);
				col.setFocusable(true);
				col.setClickable(true);
				col.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onClick(preSize + p, (View) ((ViewGroup) v).getChildAt(0));
						}
					}
				});
			} else if (col != null) {
				// Drops this cell and every later one from the row, since all later positions are
				// past the end as well.
				holder.row.removeViews(i, holder.row.getChildCount() - i);

				col.setBackgroundResource(android.R.color.transparent);
				col.setFocusable(false);
				col.setClickable(false);
				col.removeAllViews();
				col.setOnClickListener(null);
			}
		}

		convertView.setFocusable(false);

		return convertView;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView != null && convertView.getTag() instanceof Holder) {
			holder = (Holder) convertView.getTag();
		} else {
			convertView = new LinearLayout(parent.getContext());

			holder = new Holder();

			ViewGroup child;
			LinearLayout.LayoutParams params;
			// Four equal-weight columns are built once per new row; the first column pads 2 on the
			// left, the others pad 1.
			for (int i = 0; i < cloumCnt; i++) {
				child = new RelativeLayout(parent.getContext());
				params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				params.weight = 1;

				if (i == 0) {
					child.setPadding(2, 0, 1, 2);
				} else {
					child.setPadding(1, 0, 2, 2);
				}

				((LinearLayout) convertView).addView(child, params);
				holder.views.add(child);
			}

			convertView.setTag(holder);
		}

		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.CENTER_IN_PARENT);

		View v;
		ViewGroup col;
		final int preIndex = position * cloumCnt;
		final int itemCnt = adapter.getCount();

		for (int i = 0; i < cloumCnt; i++) {
			col = holder.views.get(i);

			final int p = i + preIndex;
			if (itemCnt > p) {
				// The column's current child is passed as the recycled view so the wrapped adapter
				// can rebind it instead of building a new one.
				v = adapter.getView(i + preIndex, col.getChildAt(0), col);

				if (v != col.getChildAt(0)) {
					// The new view replaces any previous child, and clicks report
					// getChildAt(0) to the listener.
					col.removeAllViews();
					col.addView(v, param);
				}

				col.setBackgroundResource(R.drawable.photo_list_item_selected);
				col.setFocusable(true);
				col.setClickable(true);
				col.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							// Reports the item's index in the wrapped adapter with no offset,
							// unlike the TableRow variant.
							listener.onClick(p, (View) ((ViewGroup) v).getChildAt(0));
						}
					}
				});
			} else {
				col.setBackgroundResource(android.R.color.transparent);
				col.setFocusable(false);
				col.setClickable(false);
				col.removeAllViews();
				col.setOnClickListener(null);
			}
		}

		convertView.setBackgroundResource(android.R.color.transparent);
		convertView.setFocusable(false);

		return convertView;
	}

	public void setOnItemClickListener(OnItemClickListener lis) {
		listener = lis;
	}

	public interface OnItemClickListener {
		public void onClick(int pos, View view);
	}

	/**
	 * row is filled only by the TableRow variant and views only by the LinearLayout variant.
	 */
	class Holder {
		TableRow row;
		ArrayList<ViewGroup> views = new ArrayList<ViewGroup>(cloumCnt);
	}

	@Override
	public void loadImage(int position, View view) {
		// no impl
	}

	@Override
	public void setImageDownloadProgress(int progress) {
		// no impl
	}
}
