/*
 * A shared volatile flag links the pool thread and the main thread: cancel sets cancelled and, if
 * asked, interrupts the worker thread recorded while the work runs.
 */
package cn.obvifen.sdk.common.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务：doInBackground 在共享线程池里执行，结果回到主线程交给 onPostExecute；
 * 已取消时改为调用 onCancelled。
 */
public abstract class SdkAsyncTask<T> {

	/**
	 * Cached pool: threads are created as needed and shared by every task.
	 */
	private static final ExecutorService POOL = Executors.newCachedThreadPool();

	private volatile boolean cancelled = false;
	private volatile Thread worker;

	protected abstract T doInBackground();

	protected abstract void onPostExecute(T result);

	protected abstract void onCancelled();

	public abstract Activity getOwnerActivity();

	public void execute() {
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				worker = Thread.currentThread();
				// A task cancelled before its turn in the pool skips the work and still reaches
				// onCancelled on the main thread.
				final T result = cancelled ? null : doInBackground();
				worker = null;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// Checked again on the main thread, so a cancel that arrives during the
						// work still turns the result into onCancelled.
						if (cancelled) {
							onCancelled();
						} else {
							onPostExecute(result);
						}
					}
				});
			}
		});
	}

	public void cancel(boolean mayInterruptIfRunning) {
		cancelled = true;
		Thread t = worker;
		if (mayInterruptIfRunning && t != null) {
			t.interrupt();
		}
	}
}
