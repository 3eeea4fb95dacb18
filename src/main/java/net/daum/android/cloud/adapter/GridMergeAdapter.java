/*
 * Concatenates child ListAdapters into one adapter: with child A of 3 rows and child B of 5,
 * merged position 4 maps to B's position 1. Every lookup walks the children in insertion order,
 * subtracting each child's count until the position falls inside one. Children's change events
 * refresh the merged adapter. Thumbnail loader, idle state and download progress are pushed down
 * to children that are ImageLoadBaseAdapters. getView hands SimpleViewAdapter children the local
 * position directly, and MultiColumnListAdapter children also the summed counts of the children
 * before them.
 */
package net.daum.android.cloud.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.ArrayList;

import net.daum.android.cloud.util.ThumbnailLoader;

public class GridMergeAdapter extends ImageLoadBaseAdapter {

	protected ArrayList<ListAdapter> adapters = new ArrayList<ListAdapter>();
	private int columns = 4;

	public GridMergeAdapter() {
	}

	public void addAdapter(ListAdapter adapter) {
		adapters.add(adapter);
		// Each added child gets its own observer forwarding change and invalidation, so the merged
		// list refreshes when that child's data changes.
		adapter.registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				notifyDataSetChanged();
			}

			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});

	}

	public void addView(View view) {
		addAdapter(new SimpleViewAdapter(view, true));
	}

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

	/**
	 * Returns the position local to the owning child, or -1 past the end; loadImage pairs it with
	 * getAdapter to reach the right child and row.
	 */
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

		// Children's type ranges are stacked end to end; the floor of 1 covers an empty child
		// list, since a list view needs at least one view type.
		return (Math.max(total, 1));
	}

	public int getItemViewType(int position) {
		int typeOffset = 0;
		int result = -1;

		for (ListAdapter adapter : adapters) {
			int size = adapter.getCount();

			if (position < size) {
				// Offset by the type counts of earlier children: if the first child has 2 types,
				// the second child's type 0 becomes 2.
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
		// Returning false makes the list ask isEnabled for each position, so each child decides
		// for its own rows.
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
		// offset sums the counts of the children already passed and is handed to
		// MultiColumnListAdapter as the base for the positions it reports on click.
		int offset = 0;

		for (ListAdapter adapter : adapters) {
			int size = adapter.getCount();
			if (position < size) {
				if (adapter instanceof SimpleViewAdapter) {
					return adapter.getView(position, convertView, parent);
				} else if (adapter instanceof MultiColumnListAdapter) {
					return ((MultiColumnListAdapter) adapter).getView(offset, position, convertView, parent);
				}

			}
			offset += size;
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

	public void setOnItemClickListenerForMultiColumn(MultiColumnListAdapter.OnItemClickListener lis) {
		for (ListAdapter adapter : adapters) {
			if (adapter instanceof MultiColumnListAdapter) {
				((MultiColumnListAdapter) adapter).setOnItemClickListener(lis);
			}
		}
	}
}
