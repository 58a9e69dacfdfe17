package com.cyleno.core.api.ticketpackage;

import com.cyleno.core.api.TaskController;

/**
 * The controller of a stream opened before the package task that reads it
 * starts. Until the task starts, the stream is not cancelled and its progress
 * messages are dropped; then both follow the task.
 */
public final class PackageTaskController implements TaskController {

    private volatile TaskController task;

    private PackageTaskController() {
    }

    /**
     * @return a new controller, not yet bound to a task.
     */
    public static PackageTaskController create() {
        return new PackageTaskController();
    }

    /** Bind the controller to the running task. */
    void attach(TaskController task) {
        this.task = task;
    }

    @Override
    public boolean isCancelRequested() {
        TaskController t = task;
        return null != t && t.isCancelRequested();
    }

    @Override
    public void progress(String message) {
        TaskController t = task;
        if (null != t) {
            t.progress(message);
        }
    }
}
