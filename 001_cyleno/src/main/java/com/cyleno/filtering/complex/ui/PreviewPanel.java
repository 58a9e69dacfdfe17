/*
 * Previews how many tickets a filter node accepts by running its filters over the ticket input on
 * several threads. createExecutor needs a PreviewTicketCounter in the node's lookup and returns
 * null without one. Otherwise it makes one filter per execution thread and an executor that
 * reports into this panel's progress area and count labels, and it disables the input selector
 * while running.
 */
package com.cyleno.filtering.complex.ui;

import com.cyleno.core.api.StreamTaskAccessor;
import com.cyleno.core.api.TaskExecutor;
import com.cyleno.core.api.TicketFilter;
import com.cyleno.core.api.io.BatchTicketInputStream;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.filtering.complex.ComplexFilter;
import com.cyleno.filtering.complex.PreviewTicketCounter;
import com.cyleno.filtering.impl.AbstractFilterExecutor;
import com.cyleno.filtering.impl.PreviewFilterRunner;
import com.cyleno.ui.impl.Utilities;

import java.io.IOException;

import org.openide.nodes.Node;
import org.openide.util.NbBundle;

class PreviewPanel extends AbstractExecutionPanel {

    public PreviewPanel(ComplexFilter filter, AbstractFilterTab parent) {
        super(NbBundle.getMessage(PreviewPanel.class, "Lbl_Preview"), filter, parent, false);
    }

    @Override
    protected TaskExecutor<StreamTaskAccessor> createExecutor(Node filterNode) {
        PreviewTicketCounter ptc = filterNode.getLookup().lookup(PreviewTicketCounter.class);
        // A null executor means the node offers nothing to preview.
        if (null == ptc) {
            return null;
        } else {
            // The node must also carry FilterSettings in its lookup, since describe() is called on
            // the result without a null check.
            FilterSettings filterSettings = filterNode.getLookup().lookup(FilterSettings.class);
            TicketFilter[] filters = ptc.createFilters(Utilities.getExecutionThreadCount(), true);
            return new FilterPreviewExecutor(filterNode.getDisplayName(), filterSettings.describe(), filters);
        }
    }

    private class FilterPreviewExecutor extends AbstractFilterExecutor<StreamTaskAccessor> {

        public FilterPreviewExecutor(String displayName, String description, TicketFilter[] filters) {
            // Uses the panel's own progress area and count labels, so the accepted, rejected and
            // total counts show up in this panel.
            super(NbBundle.getMessage(PreviewPanel.class, "Task_Filter_Preview", displayName),
                    description, filters, panelProgress, lblCountAccepted,
                    lblCountRejected, lblCountTotal, false);
        }

        @Override
        protected Thread[] createThreads(TicketFilter[] ticketFilters, 
                BatchTicketInputStream input, TicketFilter[] streamFilters)
                throws IOException {
            Thread[] filterThreads = new Thread[ticketFilters.length];
            for (int i = 0; i < ticketFilters.length; i++) {
                // Each runner pairs the ticket filter and the stream filter at the same index with
                // the shared input; the threads are returned unstarted.
                PreviewFilterRunner fe = new PreviewFilterRunner(ticketFilters[i],
                        input, streamFilters[i], this);
                filterThreads[i] = new Thread(fe);
            }
            return filterThreads;
        }

        /**
         * Allows changing the input only when not running.
         */
        protected void stateChanged(boolean isRunning) {
            inputSelector.getComponent().setEnabled(!isRunning);
        }

    }
}
