/*
 * Task input selector that always feeds tasks from the winning-number draws, with no user choice.
 * Each run call starts a new thread for a fresh draw stream provider. The runnable it returns
 * doubles as the cancel handle. There is no component, the provider setter keeps nothing, and
 * listener registration is ignored.
 */
package com.cyleno.filtering.impl.drawfilter;

import com.cyleno.core.api.StreamTaskAccessor;
import com.cyleno.core.api.TaskExecutor;
import com.cyleno.core.api.TaskListener;
import com.cyleno.core.api.TaskRunnable;
import com.cyleno.ui.api.CustomizableStreamProvider;
import com.cyleno.ui.api.TaskInputSelector;

import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

import org.openide.util.Cancellable;

public class TaskInputSelectorImpl extends TaskInputSelector {

    @Override
    public boolean isInputEnabled() {
        return true;
    }

    @Override
    public Cancellable run(TaskExecutor<StreamTaskAccessor> task, TaskListener callback) throws IllegalStateException {
        // The TaskRunnable is returned as the Cancellable, so the caller stops the task through
        // it.
        TaskRunnable r = TaskRunnable.create(task, new StreamProviderImpl(), callback);
        // A new plain thread per call, not the shared filter request processor.
        new Thread(r).start();
        return r;
    }

    @Override
    public CustomizableStreamProvider getStreamProvider() {
        // A new provider on every call, reading the current draws.
        return new StreamProviderImpl();
    }

    @Override
    public void setStreamProvider(CustomizableStreamProvider provider) throws NullPointerException {
    }

    @Override
    public JComponent getComponent() {
        return null;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener l) {
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
    }
}
