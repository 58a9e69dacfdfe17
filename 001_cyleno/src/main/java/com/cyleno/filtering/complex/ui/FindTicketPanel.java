/*
 * Searches a ticket file for a ticket with the same numbers as a given one, starting after a
 * chosen table row, and then selects the matching row. findTicket starts a FindExecutor on a new
 * thread through TaskRunnable. The executor reads the stream, reports progress to the inherited
 * progressPanel, and posts the result to the Swing thread through ticketFoundAt. The other
 * overrides map the base class's row indexes onto the TicketTable: they read a row's ticket, and
 * they select and scroll to a row.
 */
package com.cyleno.filtering.complex.ui;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.StreamTaskAccessor;
import com.cyleno.core.api.TaskRunnable;
import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.TicketBuffer;
import com.cyleno.core.api.io.TicketFileDescriptor;
import com.cyleno.core.api.io.TicketInputStream;
import com.cyleno.ui.api.ControlsFactory;
import com.cyleno.ui.api.ExtendedTaskExecutor;
import com.cyleno.ui.impl.AbstractFindTicketPanel;
import com.cyleno.ui.impl.TicketTable;
import com.cyleno.ui.impl.Utilities;

import java.awt.Rectangle;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;

/**
 * Panel for search ticket process. It starts a search task showing the
 * progress.
 */
final class FindTicketPanel extends AbstractFindTicketPanel {

    private final TicketTable table;
    private final TicketFileDescriptor ticketFile;

    public FindTicketPanel(final TicketTable tableTickets, final TicketFileDescriptor ticketFile, final int startIndex) {
        super(ControlsFactory.createDefaultTicketEditor(), ControlsFactory.createPanelTicketEditor(), startIndex);
        table = tableTickets;
        this.ticketFile = ticketFile;
    }

    @Override
    protected void findTicket(final Ticket t, final int searchFromIndex) {
        // Each search runs on its own new thread, and the file is opened through a stream provider
        // that carries a localized label.
        final FindExecutor finder = new FindExecutor(t, searchFromIndex);
        new Thread(TaskRunnable.create(finder, ticketFile.toInputStreamProvider(
            NbBundle.getMessage(FindTicketPanel.class, "Lbl_Search_FILTERED_TICKETS")), null)).start();
    }

    @Override
    protected Ticket getInitialTicket(final int ticketIndex) {
        // A negative index means no row is chosen, so the editor starts from a new initialized
        // ticket made by the current lottery's factory.
        if(ticketIndex >= 0)
            return table.getTicketAt(ticketIndex);
        return Utilities.createInitializedTicket(Lottery.getCurrent().getTicketFactory());
    }

    @Override
    protected Ticket getTicketAt(final int ticketIndex) {
        return table.getTicketAt(ticketIndex);
    }

    @Override
    protected void selectTicketAt(final int ticketIndex) {
        table.getSelectionModel().setSelectionInterval(ticketIndex, ticketIndex);
        // getCellRect needs a real row, so scrolling happens only for a non-negative index.
        if(ticketIndex >= 0)
        {
            final Rectangle rect = table.getCellRect(ticketIndex, 0, true);
            table.scrollRectToVisible(rect);
        }
    }

    private class FindExecutor extends ExtendedTaskExecutor<StreamTaskAccessor> {

        private final Ticket ticketToSearchFor;
        /**
         * The row the search starts after; a negative value searches from the first ticket.
         */
        private final long startIndex;

        public FindExecutor(final Ticket ticketToSearchFor, final long startIndex) {
            super(NbBundle.getMessage(FindTicketPanel.class, "Task_SearchingFor", ticketToSearchFor),
                FindTicketPanel.this.progressPanel,
                true, 
                NbBundle.getMessage(FindTicketPanel.class, "Task_Searching")
            );
            this.ticketToSearchFor = ticketToSearchFor;
            this.startIndex = startIndex;
        }

        @Override
        public void execute(final StreamTaskAccessor accessor) throws IOException {
            final TicketBuffer tb = Lottery.getCurrent().getTicketFactory().createTicketBuffer();
            TicketInputStream input = null;
            try
            {
                input = accessor.createStream(accessor);
                long index = 0;
                boolean found = false;
                if(startIndex >= 0) {                    
                    // Skipping startIndex + 1 leaves out the starting row itself; for example,
                    // with startIndex 4 the skip is 5, index becomes 5 and the first ticket read
                    // is at position 5, and index adds the count actually skipped.
                    index += input.skip(startIndex + 1);
                }
                // The progress total is only the tickets that remain after the skip.
                initProgress(accessor.getTicketCount() - index);
                while(input.read(tb))
                {
                    incrementProgress();
                    if(tb.sameNumbers(ticketToSearchFor))
                    {
                        found = true;
                        break;
                    }
                    // index grows only for tickets that do not match, so on a match it holds the
                    // matched ticket's position: searching from the start, if the third ticket
                    // matches, index is 2.
                    ++index;
                }
                // A cancelled search reports nothing to the panel.
                if(!accessor.isCancelRequested())
                {
                    // -1 signals no match; the second argument is the one-based position, so index
                    // 2 is passed as 3.
                    final long resultIndex = found ? index : -1;
                    SwingUtilities.invokeLater(new Runnable() {

                        public void run() {
                            ticketFoundAt(resultIndex, new Long(resultIndex + 1));
                        }
                    });
                }  
            }
            finally
            {
                if(null != input)
                {
                    // A failure on close is logged at FINE and not rethrown, so it cannot replace
                    // an exception from the search itself.
                    try {
                        input.close();
                    }
                    catch(IOException ioE)
                    {
                        Logger.getLogger(FindTicketPanel.class.getName()).log(
                            Level.FINE, "Error while closing ticket stream", ioE);
                    }
                }
            }
        }

        @Override
        protected void stateChanged(final boolean isRunning) {
            // Passes the task's running state on to the enclosing panel's own stateChanged.
            FindTicketPanel.this.stateChanged(isRunning);
        }
    }
}
