package app.roster;

import android.os.AsyncTask;

/**
 * Passes the result object to a listener after the work is complete or cancelled.
 * @param <Params> the task input type.
 * @param <Progress> the task progress type.
 * @param <Result> the task result type.
 */
public abstract class BaseScanTask<Params, Progress, Result>
	extends AsyncTask<Params, Progress, Result>
{
	public ResultListener<Result> listener = null;

	/**
	 * Cancellation is reported through onError with whatever result the task produced.
	 */
	public final @Override void onCancelled(Result result)
	{
		// The listener is read once, so clearing it mid-call does not cause a null dereference.
		final ResultListener<Result> handler = listener;

		if (handler != null) {
			handler.onError(result);
		}
	}

	public final @Override void onPostExecute(Result result)
	{
		super.onPostExecute(result);
		final ResultListener<Result> handler = listener;

		if (handler != null) {
			handler.onSuccess(result);
		}
	}

	/**
	 * Receives a task's result on the main thread.
	 */
	public interface ResultListener<R>
	{
		void onSuccess(R result);

		void onError(R result);
	}
}
