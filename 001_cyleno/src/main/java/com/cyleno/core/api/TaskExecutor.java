package com.cyleno.core.api;

import java.io.IOException;

import org.netbeans.api.progress.ProgressHandle;

/**
 * A background task. The framework that runs it picks the thread, creates the
 * accessor and starts and finishes the progress handle.
 *
 * @param <T> the kind of accessor the task works with.
 */
public abstract class TaskExecutor<T extends TaskAccessor> {

    private final String displayName;

    protected TaskExecutor(String displayName) {
        this.displayName = displayName;
    }

    /**
     * @return the name of the task shown in the progress bar.
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Do the work.
     *
     * @param accessor the accessor of the task.
     * @param progress the started progress handle of the task; the task must
     * not finish it.
     * @throws IOException when the task fails.
     */
    public abstract void execute(T accessor, ProgressHandle progress) throws IOException;
}
