/*
 * Posts tasks to a Handler with itself as the token, and sends camera events through a CameraRef
 * on that Handler's thread.
 */
package timing;

import android.os.Handler;

import refs.CameraRef;
import tasks.TaskRunner;

/** Posts through its Handler, so what it runs runs on that thread; cancel() drops what has not run. */
public final class Timer {
    public final Handler handler;
    private final CameraRef events;

    public Timer(Handler handler, TaskRunner device, CameraRef events) {
        this.handler = handler;
        this.events = events;
    }

    public Timer post(long delayMillis, Runnable task) {
        // Using this as the token is what lets cancel() remove exactly this Timer's pending tasks.
        handler.postDelayed(task, this, delayMillis);
        return this;
    }

    /** Sends a camera event to the CameraRef on the Handler's thread. */
    public void send(String event, Object data) {
        // A zero delay still queues the send, so events keep their posting order and run after the
        // current task.
        post(0, () -> events.send(event, data));
    }

    public void cancel() {
        handler.removeCallbacksAndMessages(this);
    }
}
