package com.cyleno.core.api;

/**
 * Control of a running task: cancellation requests and progress messages.
 */
public interface TaskController {

    /**
     * Check whether the user asked to stop the task.
     *
     * @return true when the task should stop as soon as possible.
     */
    boolean isCancelRequested();

    /**
     * Show a progress message of the running task.
     *
     * @param message the message to show.
     */
    void progress(String message);
}
