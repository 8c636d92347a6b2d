/*
 * The one kind that TaskQueue.enqueueAfterDelay takes as its first argument.
 */
package async;

/** What a timer of the TaskQueue is for. */
public enum TimerKind {
    CONNECTIVITY_ATTEMPT_TIMER
}
