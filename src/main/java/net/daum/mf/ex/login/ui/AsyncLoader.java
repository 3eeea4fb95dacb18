package net.daum.mf.ex.login.ui;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * A loader that runs loadInBackground once and keeps the result: later starts deliver the kept
 * result, and a content change or reset loads again.
 */
public abstract class AsyncLoader<D> extends AsyncTaskLoader<D> {

	private D _data;

	public AsyncLoader(Context context) {
		super(context);
	}

	@Override
	public void deliverResult(D data) {
		if (isReset()) {
			// Arrived after the loader was reset; nobody wants it any more.
			return;
		}

		_data = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected void onStartLoading() {
		if (_data != null) {
			deliverResult(_data);
		}
		if (takeContentChanged() || _data == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		_data = null;
	}
}
