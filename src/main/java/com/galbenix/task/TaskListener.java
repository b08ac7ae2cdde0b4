package com.galbenix.task;

/**
 * Interface that listens to when an {@link android.os.AsyncTask} completes and passes back the result.
 *
 * @param <Result> type of the task's result.
 */
public interface TaskListener<Result> {
	
	/**
	 * The tasks call this from onPostExecute, on the UI thread. result is null when loading
	 * failed.
	 */
	public void onComplete(Result result);
	
}
