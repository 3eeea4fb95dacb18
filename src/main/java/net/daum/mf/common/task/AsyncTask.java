package net.daum.mf.common.task;

/**
 * The framework's AsyncTask: doInBackground runs on a worker thread, onPostExecute and onCancelled
 * run on the UI thread, and getStatus reports PENDING, RUNNING or FINISHED through the nested
 * Status enum (AsyncTask.Status). All of it is the platform's own AsyncTask, whose queue accepts
 * any number of waiting tasks.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
