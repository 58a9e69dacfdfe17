/*
 * Counts, over every ticket of the current package, how many tickets have each number of
 * highlighted numbers, and shows the tallies in the panel's results table. execute() does nothing
 * when no package is open. Otherwise a SummaryExecutor reads the package under read access and
 * adds to results while it streams. It also asks the table, on the Swing event thread, to refresh
 * periodically and once at the end.
 */
package com.cyleno.ui.ticketpackage;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.TicketBuffer;
import com.cyleno.core.api.io.TicketInputStream;
import com.cyleno.core.api.ticketpackage.PackageAccessor;
import com.cyleno.core.api.ticketpackage.TicketPackage;
import com.cyleno.ui.api.ExtendedTaskExecutor;
import com.cyleno.ui.api.NumberHighlightProvider;
import com.cyleno.ui.api.NumberMatrixLayout;
import com.cyleno.ui.impl.AbstractNumberHighlightMatchSummaryPanel;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;

public class NumberHighlightMatchSummaryPanel
        extends AbstractNumberHighlightMatchSummaryPanel {
    public NumberHighlightMatchSummaryPanel(NumberMatrixLayout matrixLayout,
        NumberHighlightProvider higlightProvider) {
        super(matrixLayout, higlightProvider);
    }

    @Override
    protected void execute() {
        TicketPackage pkg = TicketPackage.getCurrent();

        if (null != pkg) {
            pkg.readAccess(new SummaryExecutor());
        }
    }

    private class SummaryExecutor extends ExtendedTaskExecutor<PackageAccessor> {
        public SummaryExecutor() {
            super(NbBundle.getMessage(NumberHighlightMatchSummaryPanel.class,
                    "Task_Match_Summary"),
                NumberHighlightMatchSummaryPanel.this.panelProgress, false,
                NbBundle.getMessage(NumberHighlightMatchSummaryPanel.class,
                    "Lbl_WorkInProgress"));
        }

        /**
         * Running state is not forwarded to the panel by this executor.
         */
        @Override
        protected void stateChanged(boolean isRunning) {
        }

        @Override
        public void execute(PackageAccessor accessor) throws IOException {
            long ticketCount = accessor.getTicketCount();
            initProgress(ticketCount);

            TicketInputStream input = null;
            long counter = 0;
            // For 1000 tickets increment is 100. Since counter is tested before it is incremented,
            // a refresh is queued every 101 tickets. With fewer than 10 tickets increment is 0 and
            // every ticket queues one.
            long increment = ticketCount / 10; // update table after 10 percent

            try {
                input = accessor.createStream(accessor);

                TicketBuffer tb = Lottery.getCurrent().getTicketFactory()
                    .createTicketBuffer();

                while (input.read(tb)) {
                    Ticket t = tb.toTicket();

                    int matchCount = matrixLayout.countHighlights(t,
                            higlightProvider);
                    incrementProgress();

                    // results is indexed by highlight count; counts outside its range are not
                    // tallied.
                    if ((matchCount >= 0) && (matchCount < results.length)) {
                        results[matchCount] += 1;
                    }

                    if (counter++ >= increment) {
                        counter = 0;
                        // fireTableDataChanged is a Swing model event, so it is posted to the
                        // event dispatch thread instead of firing from the worker thread.
                        SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    resultsModel.fireTableDataChanged();
                                }
                            });
                    }
                }

                // Final refresh, so counts added after the last periodic update are shown.
                SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            resultsModel.fireTableDataChanged();
                        }
                    });
            } finally {
                // Only the input needs closing here; a close failure is logged at FINE and not
                // rethrown.
                try {
                    if (null != input) {
                        input.close();
                    }
                } catch (IOException ioE) {
                    Logger.getLogger(NumberHighlightMatchSummaryPanel.class.getName())
                          .log(Level.FINE,
                        "Error while closing ticket streams", ioE);
                }
            }
        }
    }
}
