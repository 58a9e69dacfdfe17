/*
 * Defines an abstract API for a Swing component that lets the user choose task input and runs a
 * task on it, with a static factory that returns a private adapter. The adapter forwards the
 * input-enabled query, task runs and stream-provider access to a DefaultTaskInputSelector, and
 * returns that same delegate as its component. The adapter owns a PropertyChangeSupport and hands
 * it to the delegate at construction, so the delegate and the adapter's listener methods share one
 * listener list.
 */
package com.cyleno.ui.api;

import com.cyleno.core.api.StreamTaskAccessor;
import com.cyleno.core.api.TaskExecutor;
import com.cyleno.core.api.TaskListener;
import com.cyleno.ui.impl.DefaultTaskInputSelector;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JComponent;

import org.openide.util.Cancellable;

/**
 * Component for selecting task input and running a task on it.
 */
public abstract class TaskInputSelector {

    /**
     * Property name that listeners can compare against PropertyChangeEvent names to recognize the
     * input-enabled state.
     */
    public static final String PROP_INPUT_ENABLED = "inputIsEnabled";

    /**
     * The title goes to DefaultTaskInputSelector.create, and the selector it returns is wrapped in
     * the private adapter.
     */
    public static TaskInputSelector createDefault(String title) {
        return new TaskInputSelectorImpl(DefaultTaskInputSelector.create(title));
    }
    
    private static class TaskInputSelectorImpl extends TaskInputSelector {

        private final DefaultTaskInputSelector delegate;
        /**
         * Because the support is built with this, events it fires name the adapter, not the
         * delegate component, as their source.
         */
        private final PropertyChangeSupport propSupport = new PropertyChangeSupport(this);
        
        public TaskInputSelectorImpl(DefaultTaskInputSelector delegate) {
            this.delegate = delegate;
            // Handing the support over in the constructor means the delegate holds it before any
            // listener is added or any task is run.
            delegate.setPropertySupport(propSupport);
        }
        
        @Override
        public boolean isInputEnabled() {
            return delegate.isInputEnabled();
        }

        @Override
        public Cancellable run(TaskExecutor<StreamTaskAccessor> task, TaskListener callback) {
            return delegate.run(task, callback);
        }

        @Override
        public CustomizableStreamProvider getStreamProvider() {
            return delegate.getStreamProvider();
        }

        @Override
        public void setStreamProvider(CustomizableStreamProvider streamProvider) {
            delegate.setStreamProvider(streamProvider);
        }

        @Override
        public JComponent getComponent() {
            // The delegate itself is returned, so every call yields the same component instance
            // that does the forwarded work.
            return delegate;
        }

        @Override
        public void addPropertyChangeListener(PropertyChangeListener l) {
            propSupport.addPropertyChangeListener(l);
        }

        @Override
        public void removePropertyChangeListener(PropertyChangeListener l) {
            propSupport.removePropertyChangeListener(l);
        }
    }

    
    public abstract boolean isInputEnabled();
    
    /**
     * The Cancellable returned is whatever the delegate's run produces for this task and callback.
     */
    public abstract Cancellable run(TaskExecutor<StreamTaskAccessor> task, TaskListener callback) throws IllegalStateException;

    public abstract CustomizableStreamProvider getStreamProvider();

    public abstract void setStreamProvider(CustomizableStreamProvider streamProvider) throws NullPointerException;

    public abstract JComponent getComponent();

    public abstract void addPropertyChangeListener(PropertyChangeListener l);

    public abstract void removePropertyChangeListener(PropertyChangeListener l);
}
