package net.daum.android.cloud.util;

import net.daum.mf.common.task.AsyncTask;

/**
 * The app's name for the framework task (net.daum.mf.common.task.AsyncTask), used by the
 * thumbnail and cover loaders; AsyncTaskEx.Status is the same enum.
 */
public abstract class AsyncTaskEx<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
