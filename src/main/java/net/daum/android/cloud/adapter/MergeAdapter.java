/*
 * Joins child ListAdapters end to end into one list. Each position is resolved by walking the
 * children in the order added and subtracting each child's count, so children of 2 and 4 rows map
 * position 3 to the second child's position 1. The children's view types are stacked into disjoint
 * ranges, and child data changes are forwarded to this adapter's observers. Loader, idle state and
 * progress are passed on to children that are ImageLoadBaseAdapters.
 */
package net.daum.android.cloud.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.ArrayList;

import net.daum.android.cloud.util.ThumbnailLoader;

public class MergeAdapter extends ImageLoadBaseAdapter {
	protected ArrayList<ListAdapter> adapters = new ArrayList<ListAdapter>();

	public MergeAdapter() {
	}

	public void addAdapter(ListAdapter adapter) {
		adapters.add(adapter);
		adapter.registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				notifyDataSetChanged();
			}

			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});

	}

	/**
	 * A single fixed view is wrapped in a SimpleViewAdapter so it can sit in line between the
	 * other children.
	 */
	public void addView(View view) {
		addAdapter(new SimpleViewAdapter(view, true));
	}

	/**
	 * Positions past the total count return null; getAdapter, getPosition, isEnabled, getView and
	 * getItemId use the same walk.
	 */
	@Override
	public Object getItem(int position) {
		for (ListAdapter adapter : adapters) {
			int size = adapter.getCount();
			if (position < size) {
				return (adapter.getItem(position));
			}
			position -= size;
		}
		return (null);
	}

	public int getPosition(int position) {
		for (ListAdapter adapter : adapters) {
			int size = adapter.getCount();
			if (position < size) {
				return position;
			}
			position -= size;
		}
		return -1;
	}

	public ListAdapter getAdapter(int position) {
		for (ListAdapter adapter : adapters) {
			int size = adapter.getCount();
			if (position < size) {
				return adapter;
			}
			position -= size;
		}
		return null;
	}

	@Override
	public int getCount() {
		int total = 0;
		for (ListAdapter adapter : adapters) {
			total += adapter.getCount();
		}

		return total;
	}

	public int getViewTypeCount() {
		int total = 0;
		for (ListAdapter adapter : adapters) {
			total += adapter.getViewTypeCount();
		}

		return (Math.max(total, 1));
	}

	/**
	 * With a first child of 3 types, the second child's type 1 reports as 4; -1 means the position
	 * lies past the end.
	 */
	public int getItemViewType(int position) {
		int typeOffset = 0;
		int result = -1;

		for (ListAdapter adapter : adapters) {
			int size = adapter.getCount();

			if (position < size) {
				result = typeOffset + adapter.getItemViewType(position);
				break;
			}

			position -= size;
			typeOffset += adapter.getViewTypeCount();
		}

		return result;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	public boolean isEnabled(int position) {
		for (ListAdapter adapter : adapters) {
			int size = adapter.getCount();
			if (position < size) {
				return adapter.isEnabled(position);
			}
			position -= size;
		}

		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The child receives its local position and the recycled view unchanged, so the stacked
		// view types are what keep recycled views with the child that made them.
		for (ListAdapter adapter : adapters) {
			int size = adapter.getCount();
			if (position < size) {
				return adapter.getView(position, convertView, parent);
			}
			position -= size;
		}

		return (null);
	}

	@Override
	public long getItemId(int position) {
		for (ListAdapter adapter : adapters) {
			int size = adapter.getCount();

			if (position < size) {
				return (adapter.getItemId(position));
			}

			position -= size;
		}

		return (-1);
	}

	@Override
	public void setThumbnailLoader(ThumbnailLoader loader) {
		// The merged adapter keeps its own reference too, then shares the same loader with every
		// image-loading child.
		super.setThumbnailLoader(loader);

		for (ListAdapter adapter : adapters) {
			if (adapter instanceof ImageLoadBaseAdapter) {
				((ImageLoadBaseAdapter) adapter).setThumbnailLoader(loader);
			}
		}
	}

	@Override
	public void setIdle(boolean isIdle) {
		super.setIdle(isIdle);

		for (ListAdapter adapter : adapters) {
			if (adapter instanceof ImageLoadBaseAdapter) {
				((ImageLoadBaseAdapter) adapter).setIdle(isIdle);
			}
		}
	}

	@Override
	public void loadImage(int position, View view) {
		// The merged position is split into the owning child and its local position, so the child
		// binds the right item.
		ListAdapter adapter = getAdapter(position);
		if (adapter != null && adapter instanceof ImageLoadBaseAdapter) {
			((ImageLoadBaseAdapter) adapter).loadImage(getPosition(position), view);
		}
	}

	@Override
	public void setImageDownloadProgress(int progress) {
		for (ListAdapter adapter : adapters) {
			if (adapter instanceof ImageLoadBaseAdapter) {
				((ImageLoadBaseAdapter) adapter).setImageDownloadProgress(progress);
			}
		}
	}
}
