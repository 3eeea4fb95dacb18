/*
 * Base adapter that prepares a LayoutInflater from the given context and gives each instance its
 * own new ThumbnailLoader.
 */
package net.daum.android.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import net.daum.android.cloud.util.ThumbnailLoader;

public abstract class MediaBrowserListAdapter extends ImageLoadBaseAdapter {
	protected LayoutInflater inflater;

	public MediaBrowserListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		loader = new ThumbnailLoader();
	}
}
