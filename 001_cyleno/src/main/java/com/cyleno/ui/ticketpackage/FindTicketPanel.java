/*
 * Searches the current package for a ticket by its numbers. A search runs FindExecutor under read
 * access to the package. The executor streams tickets from just after the start index and stops at
 * the first ticket with the same numbers. The result goes to ticketFoundAt on the Swing event
 * thread, and the executor's running state is forwarded to the panel. Ticket lookup and selection
 * are delegated to the package top component.
 */
package com.cyleno.ui.ticketpackage;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.TicketBuffer;
import com.cyleno.core.api.io.TicketInputStream;
import com.cyleno.core.api.ticketpackage.PackageAccessor;
import com.cyleno.core.api.ticketpackage.TicketPackage;
import com.cyleno.ui.api.ControlsFactory;
import com.cyleno.ui.api.ExtendedTaskExecutor;
import com.cyleno.ui.impl.AbstractFindTicketPanel;
import com.cyleno.ui.impl.Utilities;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;

final class FindTicketPanel extends AbstractFindTicketPanel {

    private final AbstractPackageTopComponent packageTc;

    public FindTicketPanel(AbstractPackageTopComponent packageTc, int startIndex) {
        super(ControlsFactory.createDefaultTicketEditor(), ControlsFactory.createPanelTicketEditor(), startIndex);
        this.packageTc = packageTc;
    }

    @Override
    protected void findTicket(Ticket t, int searchFromIndex) {
        FindExecutor finder = new FindExecutor(t, searchFromIndex);
        TicketPackage.getCurrent().readAccess(finder);
    }

    @Override
    protected Ticket getInitialTicket(int ticketIndex) {
        // A negative index means no starting ticket, so the editor begins with a freshly
        // initialized ticket.
        if (ticketIndex >= 0) {
            return packageTc.getTicketAt(ticketIndex);
        }
        return Utilities.createInitializedTicket(Lottery.getCurrent().getTicketFactory());
    }

    @Override
    protected Ticket getTicketAt(int ticketIndex) {
        return packageTc.getTicketAt(ticketIndex);
    }

    @Override
    protected void selectTicketAt(int ticketIndex) {
        packageTc.selectTicketAt(ticketIndex);
    }

    private class FindExecutor extends ExtendedTaskExecutor<PackageAccessor> {

        private final Ticket ticketToSearchFor;
        /**
         * The search begins after the ticket at this index, and a negative value searches from the
         * first ticket.
         */
        private final long startIndex;

        public FindExecutor(Ticket ticketToSearchFor, long startIndex) {
            super(NbBundle.getMessage(FindTicketPanel.class, "Task_SearchingFor", ticketToSearchFor), FindTicketPanel.this.progressPanel, true, //NOI18N
                    NbBundle.getMessage(FindTicketPanel.class, "Task_Searching")); //NOI18N
            this.ticketToSearchFor = ticketToSearchFor;
            this.startIndex = startIndex;
        }

        public void execute(PackageAccessor accessor) throws IOException {


            TicketBuffer tb = Lottery.getCurrent().getTicketFactory().createTicketBuffer();
            TicketInputStream input = null;
            try {
                input = accessor.createStream(accessor);
                long index = 0;
                boolean found = false;
                if (startIndex >= 0) {
                    // Skipping startIndex + 1 tickets starts the search after the start ticket.
                    // index takes the count actually skipped, so a shorter package is not
                    // overcounted.
                    index += input.skip(startIndex + 1);
                }
                // Progress covers only the tickets left after the skip.
                initProgress(accessor.getTicketCount() - index);
                while (input.read(tb)) {

                    incrementProgress();

                    // Only numbers are compared. index advances only on a mismatch, so on a match
                    // it holds that ticket's position: with startIndex 4, five tickets are skipped
                    // and a match on the next read leaves index 5.
                    if (tb.sameNumbers(ticketToSearchFor)) {
                        found = true;
                        break;
                    }
                    index++;
                }
                // A cancelled search reports nothing.
                if (!accessor.isCancelRequested()) {
                    // The result is -1 when nothing was found. The second value is one-based, so
                    // index 5 becomes 6 and -1 becomes 0.
                    final long resultIndex = found ? index : -1;
                    // ticketFoundAt is panel code, so it is posted to the event dispatch thread
                    // rather than called from the task.
                    SwingUtilities.invokeLater(new Runnable() {

                        public void run() {
                            ticketFoundAt(resultIndex, new Long(resultIndex + 1));
                        }
                    });
                }
            } finally {
                if (null != input) {
                    try {
                        input.close();
                    } catch (IOException ioE) {
                        Logger.getLogger(FindTicketPanel.class.getName()).log(Level.FINE, "Error while closing ticket stream", ioE);
                    }
                }
            }
        }

        @Override
        protected void stateChanged(boolean isRunning) {
            // The executor's running state is forwarded to the panel's own stateChanged handler.
            FindTicketPanel.this.stateChanged(isRunning);
        }
    };
}
