/*
 * Each call wraps the Handler in a new Timer and posts the task after delayMillis; cancel() on the
 * returned Timer drops only that task.
 */
package async;

import android.os.Handler;

import timing.Timer;

/** Runs tasks on the thread of its Handler. */
public final class TaskQueue {
    private final Handler handler;

    public TaskQueue(Handler handler) {
        this.handler = handler;
    }

    public Timer enqueueAfterDelay(TimerKind kind, long delayMillis, Runnable task) {
        return new Timer(handler, null, null).post(delayMillis, task);
    }
}
