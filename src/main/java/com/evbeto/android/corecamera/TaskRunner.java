/*
 * Moves action codes from any thread onto the main thread: post wraps each code in an ActionTask
 * queued on a main-looper Handler, and the task reaches the listener through its runner.
 */
package com.evbeto.android.corecamera;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands each action code it is given to its listener, on the main thread. A code posted while no
 * listener is set is dropped.
 */
public final class TaskRunner {
	private final Handler handler = new Handler(Looper.getMainLooper());
	OnActionListener listener;

	public final void setListener(OnActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Safe to call from any thread; the listener runs later on the main thread.
	 */
	public final void post(int action) {
		handler.post(new ActionTask(this, action));
	}

	static final class ActionTask implements Runnable {
		final TaskRunner runner;
		final int action;

		ActionTask(TaskRunner runner, int action) {
			this.runner = runner;
			this.action = action;
		}

		@Override
		public final void run() {
			// The listener is read when the task runs, not when it was posted, so a listener set
			// or cleared in between decides who gets the code.
			OnActionListener listener = runner.listener;
			if (listener != null) {
				listener.onAction(action);
			}
		}
	}
}
