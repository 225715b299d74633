/*
 * Gives subclasses a fixed callback order: onPreExecute runs on the calling thread, doInBackground
 * on the shared executor, then onPostExecute on the main looper. Along the way, status moves from
 * PENDING to RUNNING to FINISHED.
 */
package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground on one background thread shared by all tasks, in the order they were
 * started, then onPostExecute with its result on the main thread.
 */
public abstract class BackgroundTask {
	public enum TaskStatus {
		PENDING, RUNNING, FINISHED
	}

	/**
	 * One thread serves the whole process, so tasks never overlap and a slow task delays every
	 * later one.
	 */
	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

	public volatile TaskStatus status = TaskStatus.PENDING;

	protected void onPreExecute() {
	}

	protected abstract Object doInBackground();

	protected void onPostExecute(Object result) {
	}

	protected void onCancelled() {
	}

	public final void execute() {
		status = TaskStatus.RUNNING;
		onPreExecute();
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Object result = doInBackground();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						onPostExecute(result);
						// FINISHED is set only after onPostExecute returns, so polling status
						// shows when the result has been delivered.
						status = TaskStatus.FINISHED;
					}
				});
			}
		});
	}
}
