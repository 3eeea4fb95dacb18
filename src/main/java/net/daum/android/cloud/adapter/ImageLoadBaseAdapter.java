/*
 * Base for adapters that show thumbnails: holds the shared ThumbnailLoader and an idle flag,
 * starting true, that subclasses read to choose between full and cached loading, plus abstract
 * hooks for per-row loading and download progress.
 */
package net.daum.android.cloud.adapter;

import android.view.View;
import android.widget.BaseAdapter;

import net.daum.android.cloud.util.ThumbnailLoader;

public abstract class ImageLoadBaseAdapter extends BaseAdapter {

	protected ThumbnailLoader loader;
	protected boolean isIdle = true;

	public void setThumbnailLoader(ThumbnailLoader loader) {
		this.loader = loader;
	}

	public ThumbnailLoader getThumbnailLoader() {
		return this.loader;
	}

	public void setIdle(boolean isIdle) {
		this.isIdle = isIdle;
	}

	public boolean isIdle() {
		return this.isIdle;
	}

	public abstract void loadImage(int position, View view);

	public abstract void setImageDownloadProgress(int progress);

}
