/*
 * An empty holder that Timer's constructor takes as its device argument.
 */
package tasks;

import messaging.Messenger;

/** The device-level event sender; no job here sends device events, so it holds nothing. */
public final class TaskRunner {
    public TaskRunner(Messenger messenger, int kind) {
    }
}
