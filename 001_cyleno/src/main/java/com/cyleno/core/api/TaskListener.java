package com.cyleno.core.api;

/**
 * Gets told when a task starts and when it finishes. Both methods are called
 * on the thread that runs the task, not on the Swing thread.
 */
public interface TaskListener {

    /**
     * The task is about to start.
     */
    void taskStarted();

    /**
     * The task has finished.
     *
     * @param aborted true when the task was cancelled or failed.
     */
    void taskFinished(boolean aborted);
}
