/*
 * Runs a complex filter over a ticket stream and has the parent run tab write and show the
 * results. createExecutor first asks the run tab whether existing results may be overwritten. It
 * then reads FilterSettings from the node's lookup and builds one TicketFilter per execution
 * thread. The inner executor turns those filters into runner threads that share one reader and one
 * writer, plus a thread for the writer itself. While the task runs, a Swing timer refreshes the
 * run tab's results every second.
 */
package com.cyleno.filtering.complex.ui;

import com.cyleno.core.api.StreamTaskAccessor;
import com.cyleno.core.api.TaskExecutor;
import com.cyleno.core.api.TicketFilter;
import com.cyleno.core.api.io.BatchTicketInputStream;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.filtering.complex.ComplexFilter;
import com.cyleno.filtering.impl.AbstractFilterExecutor;
import com.cyleno.filtering.impl.ApplyFilterRunner;
import com.cyleno.filtering.impl.TicketBatchReader;
import com.cyleno.filtering.impl.TicketBatchWriter;
import com.cyleno.ui.impl.Utilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.Timer;

import org.openide.nodes.Node;
import org.openide.util.NbBundle;

class ApplyPanel extends AbstractExecutionPanel {

    /*
     * ATTRIBUTES
     */
    private final RunTab runTab;

    /**
     * Creates a new <code>ApplyPanel</code> instance.
     */
    public ApplyPanel(ComplexFilter filter, RunTab parent) {
        super(NbBundle.getMessage(ApplyPanel.class, "Lbl_RunFilter"), filter, parent, true);
        runTab = parent;
    }

    /*
     * PROTECTED METHODS
     */
    @Override
    protected TaskExecutor<StreamTaskAccessor> createExecutor(Node filterNode) {
        // Returns null without building anything when the run tab refuses to overwrite its
        // results; a node without FilterSettings in its lookup also yields null.
        if (!runTab.askOverwriteResults()) {
            return null;
        }

        FilterSettings settings = filterNode.getLookup().lookup(FilterSettings.class);
        if (null == settings) {
            // Tut nichts
            return null;
        }

        // The filter count follows the configured execution thread count, and createThreads later
        // starts one runner thread per element of this array.
        TicketFilter[] filters = settings.createFilters(Utilities.getExecutionThreadCount());
        return new ApplyFilterExecutor(filterNode.getDisplayName(), settings.describe(), filters);
    }

    /*
     * INNER-CLASS ApplyFilterExecutor
     */
    private class ApplyFilterExecutor extends AbstractFilterExecutor<StreamTaskAccessor> {

        private Timer refreshTimer;
        private final String filterName;

        public ApplyFilterExecutor(String displayName, String description, TicketFilter[] filters) {
            // The panel's progress panel and its accepted, rejected and total labels are handed to
            // the base executor, which shares them with the panel.
            super(NbBundle.getMessage(ApplyPanel.class, "Lbl_FilteringTaskTitle", displayName), description, filters,
                    ApplyPanel.this.panelProgress, ApplyPanel.this.lblCountAccepted,
                    ApplyPanel.this.lblCountRejected, ApplyPanel.this.lblCountTotal, false);
            filterName = displayName;
        }

        /*
         * PROTECTED METHODS
         */
        @Override
        protected Thread[] createThreads(TicketFilter[] ticketFilters, BatchTicketInputStream input,
                TicketFilter[] streamFilters) throws IOException {
            // All runners share this writer through the run tab's output stream, and it is told
            // how many runners feed it.
            TicketBatchWriter writer = new TicketBatchWriter(runTab.createOutputStream(), ticketFilters.length,
                    this);
            // Holds one thread per filter plus a last slot for the writer; with 4 filters the
            // array has 5 entries, and the writer sits at index 4.
            Thread[] threads = new Thread[ticketFilters.length + 1];

            TicketBatchReader reader = new TicketBatchReader(input);
            for (int i = 0; i < ticketFilters.length; i++) {
                // streamFilters is indexed in step with ticketFilters, so it must be at least as
                // long. The accept toggle is read once here, so changing it later does not affect
                // running threads.
                ApplyFilterRunner runner = new ApplyFilterRunner(ticketFilters[i],
                        ApplyPanel.this.toggleAccept.isSelected(), reader, streamFilters[i], this, writer);
                threads[i] = new Thread(runner);
            }
            threads[threads.length - 1] = new Thread(writer);
            return threads;
        }

        /**
         * A call with false assumes an earlier call with true, because refreshTimer is only
         * assigned on that path.
         */
        protected void stateChanged(boolean isRunning) {
            if (isRunning) {
                // refresh the results based on a given time-span
                refreshTimer = new Timer(1000, new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        runTab.refreshResults();
                    }
                });
                refreshTimer.setRepeats(true);
                refreshTimer.start();
            } else {
                // After the timer stops, one last refresh shows results written since the final
                // tick.
                refreshTimer.stop();
                // Set final result
                runTab.refreshResults();
            }
        }

        @Override
        protected void logActivityStarted(String inputTicketsDescription) {
            // log
            StringBuilder buffer = new StringBuilder();
            // Builds a line such as "Complex Filter - <filter> - apply - <name>: <description> on
            // <input>".
            buffer.append("Complex Filter - ");
            buffer.append(ApplyPanel.this.getComplexFilter().getDisplayName());
            buffer.append(" - apply - ");
            buffer.append(filterName);
            buffer.append(": ");
            buffer.append(description);
            buffer.append(" on ");
            buffer.append(inputTicketsDescription);
            com.cyleno.core.api.Utilities.logActivity(buffer.toString());
        }

        @Override
        protected void logActivityFinished(long acceptedTicketCount) {
            StringBuilder buffer = new StringBuilder();
            // Builds a line such as "Complex Filter - <filter> - accepted 42 tickets (<name>:
            // <description>)".
            buffer.append("Complex Filter - ");
            buffer.append(ApplyPanel.this.getComplexFilter().getDisplayName());
            buffer.append(" - accepted ");
            buffer.append(acceptedTicketCount);
            buffer.append(" tickets (");
            buffer.append(filterName);
            buffer.append(": ");
            buffer.append(description);
            buffer.append(")");
            com.cyleno.core.api.Utilities.logActivity(buffer.toString());
        }
        // --- PROTECTED METHODS end ------------------------------------------
    }
}
