/*
 * Removes from the current ticket package every ticket whose count of highlighted numbers has its
 * checkbox selected in the panel. filter() hands a FilterExecutor to the package's write access.
 * The executor streams each ticket, counts its highlights through the matrix layout and provider,
 * and copies only the kept tickets into a temporary ticket file. That file replaces the package
 * content only when the run was not cancelled and at least one ticket matched. Running state
 * changes are forwarded to the panel.
 */
package com.cyleno.ui.ticketpackage;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.TicketBuffer;
import com.cyleno.core.api.io.TicketFileDescriptor;
import com.cyleno.core.api.io.TicketFileManager;
import com.cyleno.core.api.io.TicketInputStream;
import com.cyleno.core.api.io.TicketOutputStream;
import com.cyleno.core.api.ticketpackage.TicketPackage;
import com.cyleno.core.api.ticketpackage.WritePackageAccessor;
import com.cyleno.ui.api.ExtendedTaskExecutor;
import com.cyleno.ui.api.NumberHighlightProvider;
import com.cyleno.ui.api.NumberMatrixLayout;
import com.cyleno.ui.impl.AbstractNumberHighlightFilterPanel;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.NbBundle;

public class NumberHighlightFilterPanel extends AbstractNumberHighlightFilterPanel {
    public NumberHighlightFilterPanel(NumberMatrixLayout matrixLayout, NumberHighlightProvider higlightProvider) {
        super(matrixLayout, higlightProvider);
    }

    @Override
    protected void filter() {
        NumberHighlightFilterPanel.FilterExecutor filter = new FilterExecutor();
        // The removal runs under the package's write access, which passes a WritePackageAccessor
        // to the executor.
        TicketPackage.getCurrent().writeAccess(filter);
    }

    @Override
    protected String getPreferencesId() {
        return "_package_"; // NOI18N
    }

    private class FilterExecutor extends ExtendedTaskExecutor<WritePackageAccessor> {
        public FilterExecutor() {
            super(NbBundle.getMessage(NumberHighlightFilterPanel.class,
                    "Removing_Matching_Tickets_Progress"),
                NumberHighlightFilterPanel.this.progressPanel, true,
                NbBundle.getMessage(NumberHighlightFilterPanel.class,
                    "Lbl_WorkInProgress"));
        }

        @Override
        protected void execute(WritePackageAccessor accessor)
            throws IOException {
            // Progress counts one step per ticket read, out of the package's ticket count.
            initProgress(accessor.getTicketCount());

            TicketInputStream input = null;
            TicketOutputStream output = null;
            long matchingTicketsCount = 0;

            try {
                input = accessor.createStream(accessor);

                // Kept tickets go to a temporary file first, so the package is untouched until the
                // whole pass completes.
                TicketFileDescriptor resultFile = Lottery.getCurrent()
                    .getLookup().lookup(TicketFileManager.class).createTempFile();
                output = resultFile.getOutputStream();

                TicketBuffer tb = Lottery.getCurrent().getTicketFactory()
                    .createTicketBuffer();

                while (input.read(tb)) {
                    Ticket t = tb.toTicket();

                    int matchCount = matrixLayout.countHighlights(t,
                            higlightProvider);
                    incrementProgress();

                    // A count outside the checks array keeps the ticket. For example, with seven
                    // checks and checks[3] selected, a ticket with three highlights is counted as
                    // removed and not written, while one with nine highlights is copied.
                    if (
                        ((matchCount >= 0) && (matchCount < checks.length)) &&
                                checks[matchCount].isSelected()
                    ) {
                        matchingTicketsCount++;
                    } else {
                        output.write(tb);
                    }
                }

                // The output must be closed before its file is handed to the package as the new
                // content.
                output.close();

                // After a cancel neither branch runs, so the package keeps its content and no
                // message is shown.
                if (!accessor.isCancelRequested() && (matchingTicketsCount > 0)) {
                    accessor.setPackageContent(resultFile);
                    success(NbBundle.getMessage(NumberHighlightFilterPanel.class,
                            "Lbl_MatchingTicketsRemoved", matchingTicketsCount));
                } else if (!accessor.isCancelRequested() && (matchingTicketsCount == 0)) {
                    success(NbBundle.getMessage(NumberHighlightFilterPanel.class,
                            "Lbl_NoMatchingTickets"));
                }
            } finally {
                // Closing in finally also covers an IOException thrown mid-pass. Close errors are
                // only logged at FINE and are not rethrown.
                try {
                    if (null != input) {
                        input.close();
                    }

                    if (null != output) {
                        output.close();
                    }
                } catch (IOException ioE) {
                    Logger.getLogger(NumberHighlightFilterPanel.class.getName())
                          .log(Level.FINE, "Error while closing ticket streams",
                        ioE);
                }
            }
        }

        @Override
        protected void stateChanged(boolean isRunning) {
            // Lets the panel react to the task starting and finishing.
            NumberHighlightFilterPanel.this.stateChanged(isRunning);
        }
    }
}
