package com.cyleno.ui.api;

import com.cyleno.core.api.TaskAccessor;
import com.cyleno.core.api.TaskExecutor;
import com.cyleno.ui.impl.Utilities;
import com.cyleno.util.ProgressHandleWrapper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import org.netbeans.api.progress.ProgressHandle;
import org.netbeans.api.progress.ProgressHandleFactory;
import org.openide.awt.StatusDisplayer;
import org.openide.util.Cancellable;
import org.openide.util.NbBundle;

public abstract class ExtendedTaskExecutor <T extends TaskAccessor> extends TaskExecutor<T> {
    private T accessor;
    private final JPanel progressPanel;
    private ProgressHandle statusProgress;
    private ProgressHandle dialogProgress;
    private ProgressHandleWrapper statusProgressWrapper;
    private ProgressHandleWrapper dialogProgressWrapper;
    private String successMessage;
    private final String workingText;
    private final boolean isCancelable;
    private final AncestorListener ancestorListener;
    /**
     * Constructor.
     * @param displayName display name of the task
     * @param progressHolder - a panel which will have its content replaced by the progress
     * @param cancelable - if task is cancelable
     * @param workingText - specific message about the work being currently done, e.g. "Fetching data"
     */
    public ExtendedTaskExecutor(String displayName, JPanel progressHolder, boolean cancelable, String workingText) {
        this (displayName, progressHolder, cancelable, workingText, true);
    }
    /**
     * Constructor.
     * @param displayName display name of the task
     * @param progressHolder - a panel which will have its content replaced by the progress
     * @param cancelable - if task is cancelable
     * @param workingText - specific message about the work being currently done, e.g. "Fetching data"
     * @param abortOnComponentRemove - stop/abort the task on progressHolder removed
     */
    public ExtendedTaskExecutor(String displayName, JPanel progressHolder, boolean cancelable, String workingText, boolean abortOnComponentRemove) {
        super(displayName);
        this.progressPanel = progressHolder;
        this.isCancelable = cancelable;
        this.workingText = null == workingText ? NbBundle.getMessage(ExtendedTaskExecutor.class, "Task_Working") : workingText;
        if (abortOnComponentRemove) {
            ancestorListener = new AncestorListener() {
                public void ancestorAdded(AncestorEvent event) {}
                public void ancestorRemoved(AncestorEvent event) {
                    if (null != accessor)
                        accessor.abort();
                }
                public void ancestorMoved(AncestorEvent event) {}
            };
            Container parent = progressPanel.getParent();
            if (parent instanceof JComponent)
                ((JComponent)parent).addAncestorListener(ancestorListener);
        } else ancestorListener = null;
    }
    
    public final void execute (T accessor, ProgressHandle progress) throws IOException {
        this.accessor = accessor;
        this.statusProgress = progress;
        try {
            SwingUtilities.invokeLater(new Runnable() {
                public void run () {
                    stateChanged(true);
                }
            });
            execute (accessor);
        } finally {
            SwingUtilities.invokeLater(new Runnable() {
                public void run () {
                    stateChanged(false);
                    Window w = SwingUtilities.getWindowAncestor(progressPanel);
                    if (null == w || !w.isVisible())
                        return;
                    progressPanel.removeAll();
                    if (null != successMessage) {
                        JLabel lbl = new JLabel(successMessage);
                        lbl.setHorizontalAlignment(SwingConstants.CENTER);
                        progressPanel.add(lbl, BorderLayout.CENTER);
                    }
                    repaint();
                }
            });
            if (null != ancestorListener) {
                Container parent = progressPanel.getParent();
                if (parent instanceof JComponent)
                    ((JComponent)parent).removeAncestorListener(ancestorListener);
            }
            if (null != dialogProgress)
                dialogProgress.finish();
            if (null != successMessage)
                StatusDisplayer.getDefault().setStatusText(successMessage);
        }
    }
    
    /**
     * Performs the work of the task.
     */
    protected abstract void execute(T presenter) throws IOException;
    
    /**
     * Called on the event thread when the task starts and when it finishes.
     * @param active - true when the task starts, false when it finishes
     */
    protected abstract void stateChanged(boolean active);
    
    /**
     * Initializes progress bar that the task can control in the dialog and the status.
     * The method has to be called after task is started. Without calling it no progress
     * will be shown, but the task itself can execute.
     * @param stepsCount - number of progress steps
     */
    protected final void initProgress(final long stepsCount) {
        if (accessor.isCancelRequested())
            return;
        statusProgressWrapper = new ProgressHandleWrapper(statusProgress, stepsCount);
        if (isCancelable)
            dialogProgress = ProgressHandleFactory.createHandle(workingText, new Cancellable() {
                public boolean cancel() {
                    if (null != accessor)
                        accessor.abort();
                    return true;
                }
            });
        else
            dialogProgress = ProgressHandleFactory.createHandle(workingText);
        final Component progressComponent = 
            ProgressHandleFactory.createProgressComponent(dialogProgress);
        dialogProgress.start();
        dialogProgressWrapper = new ProgressHandleWrapper(dialogProgress, stepsCount);
        
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                progressPanel.removeAll();
                progressPanel.setLayout(new BorderLayout());
                JLabel lbl = new JLabel(workingText);
                lbl.setHorizontalAlignment(SwingConstants.CENTER);
                progressPanel.add(lbl, BorderLayout.NORTH);
                progressPanel.add(progressComponent, BorderLayout.CENTER);
                if (isCancelable)
                    progressPanel.add(createAbortButton(), BorderLayout.EAST);
                repaint();
            }
        });
    }
    
    /**
     * Increments progress by 1 unit.
     */
    protected final void incrementProgress () {
        dialogProgressWrapper.increment();
        statusProgressWrapper.increment();
    }
    
    /**
     * Increments progress by specific number of units with a label.
     * @param workUnits - number of units to add
     * @param progressLabel - new label
     */
    protected final void incrementProgress (long workUnits, String progressLabel) {
        dialogProgressWrapper.increment(workUnits, progressLabel);
        statusProgressWrapper.increment(workUnits, progressLabel);
    }
    
    /**
     * Signalize successful completion with a message. It is printed into the central
     * panel area and displayed in the status bar.
     * @param message - non-mandatory success message, e.g. "12000 ticket pairs have been found"
     */
    protected final void success(String message) {
        successMessage = message;
    }
    
    private void repaint () {
        Window w = SwingUtilities.getWindowAncestor(progressPanel);
        if (null != w) {
            w.invalidate();
            w.validate();
            w.repaint();
        }
    }
    
    private JButton createAbortButton () {
        JButton abortButton = Utilities.createAbortProgressButton();
        abortButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                accessor.abort();
            }
        });
        return abortButton;
    }
}
