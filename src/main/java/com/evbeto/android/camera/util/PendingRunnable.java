/*
 * Runs a task posted by CameraUtils.postOnceDelayed, then removes its id from pendingIds so that
 * id can be posted again.
 */
package com.evbeto.android.camera.util;

final class PendingRunnable implements Runnable {
    final Runnable task;
    final Integer id;

    PendingRunnable(Runnable task, Integer id) {
        this.task = task;
        this.id = id;
    }

    @Override
    public final void run() {
        // The id stays pending until the task returns, so posts with the same id during the run
        // are still dropped.
        this.task.run();
        synchronized (CameraUtils.class) {
            CameraUtils.pendingIds.remove(this.id);
        }
    }
}
