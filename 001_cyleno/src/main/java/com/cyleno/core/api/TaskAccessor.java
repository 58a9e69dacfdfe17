package com.cyleno.core.api;

/**
 * The accessor a task gets from the framework that runs it.
 */
public interface TaskAccessor extends TaskController {

    /**
     * Ask the task to stop, the same as cancelling it from the progress bar.
     */
    void abort();
}
