package com.melsarel.base.utils.thread.async;

import android.app.Dialog;
import android.os.AsyncTask;

/** runs prepare on the UI thread, background off it, then post on the UI thread */
public class AsyncTaskEmulate {

	public interface PrepareCall<T> {
		T call();
	}

	public interface BackgroundCall<T> {
		T call(IProgressListener listener);
	}

	public interface PostCall<T> {
		void handle(T result);
	}

	public interface IProgressListener {
	}

	/** dialog, when given, is dismissed after post if it still shows */
	public static <P, R> AsyncTask<Void, Void, R> startAsyncTask(final PrepareCall<P> prepareCall,
			final BackgroundCall<R> backgroundCall, final PostCall<R> postCall, final Dialog dialog) {
		AsyncTask<Void, Void, R> task = new AsyncTask<Void, Void, R>() {
			@Override
			protected void onPreExecute() {
				if (prepareCall != null) prepareCall.call();
			}

			@Override
			protected R doInBackground(Void... params) {
				return backgroundCall == null ? null : backgroundCall.call(new IProgressListener() {
				});
			}

			@Override
			protected void onPostExecute(R result) {
				if (postCall != null) postCall.handle(result);
				if (dialog != null && dialog.isShowing()) dialog.dismiss();
			}
		};
		return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
