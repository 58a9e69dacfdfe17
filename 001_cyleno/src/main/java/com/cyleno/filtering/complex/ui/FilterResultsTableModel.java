/*
 * A table model that reads tickets from a random-access ticket file one row at a time: getTicketAt
 * seeks to the row and reads a single ticket into a reused buffer, caching the last row read. The
 * row count comes from ticketCount, which refresh() reloads from the file; it is capped by
 * getMaxPossibleRows. refresh fires inserts or deletes for the change in visible rows and may warn
 * when the file exceeds the cap. setFile swaps files and resets the cache and count, leaving the
 * old file for the caller to close.
 */
package com.cyleno.filtering.complex.ui;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.TicketBuffer;
import com.cyleno.core.api.io.TicketRandomAccessFile;
import com.cyleno.ui.impl.AbstractTicketTableModel;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;

/**
 * TableModel for the filter's filterTreeExecute result.
 *
 */
class FilterResultsTableModel extends AbstractTicketTableModel {
    /**
     * Null until setFile is called; getTicketAt reads from it without a null check.
     */
    private TicketRandomAccessFile ticketFile;
    
    /**
     * Created once from the lottery's ticket factory and reused for every read; the Ticket made
     * from it is cached in currentTicket.
     */
    private final TicketBuffer buffer;
    
    /**
     * Holds the currently read Ticket.
     */
    private Ticket currentTicket;
    
    /**
     * Holds the index of the currently held Ticket.
     */
    private long currentIndex = -1;
    
    /**
     * Ticket count of the current file.
     */
    private long ticketCount = 0;
    
    public FilterResultsTableModel() {
        super(Lottery.getCurrent().getTicketConfig(), false);
        Lottery l = Lottery.getCurrent();
        buffer = l.getTicketFactory().createTicketBuffer();
        ticketCount = 0;
    }
    
    /**
     * Sets the file whichs tickets should be shown. The old file
     * will remain open. You should close it yourself as soon as
     * new file is set!
     * 
     * @param file The file to be shown.
     * @return The previous file.
     */
    public TicketRandomAccessFile setFile(TicketRandomAccessFile file) {
        TicketRandomAccessFile oldFile = ticketFile;
        
        // Resetting the cached index forces the next getTicketAt to read from the new file, and a
        // zero count shows an empty table until refresh runs.
        currentIndex = -1;
        ticketCount = 0;
        ticketFile = file;
        
        fireTableDataChanged();
        
        return oldFile;
    }
    
    @Override
    public int getRowCount() {
        // If getMaxPossibleRows returned 1000 and the file held 2500 tickets, the table would
        // report 1000 rows.
        long maxRows = getMaxPossibleRows();
        long res = ticketCount;
        
        if (res > maxRows)
            res = maxRows;
        
        return (int) res;
    }
    
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    @Override
    public String getColumnName(int column) {
        // Main-number columns are numbered from 1, then bonus columns follow as B1, B2 and so on.
        // With 6 main numbers and 1 bonus number, column 5 gives "6" and column 6 gives "B1".
        if (column < config.getMainNumberCount())
            return String.valueOf(column + 1);
        
        column -= config.getMainNumberCount();
        assert (column < config.getBonusNumberCount());
                    
        return "B" + (column + 1); //NOI18N
    }
    
    private void warnLargeFile(long ticketCount) {
        long maxRows = getMaxPossibleRows();
        if (ticketCount <= maxRows)
            return;
        
        // The preference defaults to true, and the checkbox stores its inverse, so ticking it
        // turns off later warnings.
        if (!NbPreferences.forModule(FilterResultsTableModel.class).
                getBoolean("warnLargeFile", true)) //NOI18N
            return;
        
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JLabel(NbBundle.getMessage(FilterResultsTableModel.class, 
                "LBL_TooManyTicketsToShow", maxRows)), //NOI18N
                BorderLayout.CENTER);
        final JCheckBox box = new JCheckBox(NbBundle.getMessage(FilterResultsTableModel.class, 
                "LBL_DoNotShowNextTime")); //NOI18N
        box.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                NbPreferences.forModule(FilterResultsTableModel.class).
                        putBoolean("warnLargeFile", !box.isSelected()); //NOI18N
            }
        });
        
        panel.add(box, BorderLayout.SOUTH);
        
        // notifyLater shows the dialog asynchronously, so refresh does not wait for it.
        DialogDisplayer.getDefault().notifyLater(new NotifyDescriptor.Message(panel,
                NotifyDescriptor.INFORMATION_MESSAGE));
    }
    
    public Ticket getTicketAt(int index) {
        try {
            // Asking again for the same index returns the cached ticket without I/O, so reading
            // every column of one row costs a single file read. Indexes past the file's ticket
            // count give null.
            if (index != currentIndex) {
                // read new ticket from ticketRandomAccessFile
                if (index >= ticketFile.getTicketCount())
                    return null;
                try {
                    // A seek that throws IllegalArgumentException is logged at FINE level and the
                    // row comes back as null.
                    ticketFile.seekToTicketPosition(index);
                } catch (IllegalArgumentException iaE) {
                    Logger.getLogger(FilterResultsTableModel.class.getName()).log(
                            Level.FINE, null, iaE);
                    
                    return null;
                }
                currentIndex = index;
                
                ticketFile.read(buffer);
                currentTicket = buffer.toTicket();
            }

            return currentTicket;
        } catch (IOException ioE) {
            // Read failures are logged, the user is shown an error dialog later, and the row comes
            // back as null.
            Logger.getLogger(FilterResultsTableModel.class.getName()).log(Level.INFO, 
                    "Error while reading from ticket file", ioE); //NOI18N
            DialogDisplayer.getDefault().notifyLater(new NotifyDescriptor.Message(
                    NbBundle.getMessage(FilterResultsTableModel.class, "Err_ReadTicketFromFile"), //NOI18N
                    NotifyDescriptor.ERROR_MESSAGE));
            
            return null;
        }
    }

    void refresh() {
        // Re-posts itself to the event dispatch thread, so the count change and the table events
        // always happen there.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    refresh();
                }
            });
            return;
        }
        
        long oldCount = ticketCount;
        
        try {
            if (null != ticketFile)
                ticketCount = ticketFile.getTicketCount();
        } catch (IOException ioE) {
            Logger.getLogger(FilterResultsTableModel.class.getName()).log(Level.INFO, 
                    "Error while reading from ticket file", ioE); //NOI18N
            // On a read failure the count is left unchanged and no events are fired.
            return;
        }
        
        warnLargeFile(ticketCount);
        
        // Events use the capped counts: with a cap of 1000, going from 800 to 1200 tickets inserts
        // rows 800 to 999, and if both counts are above the cap nothing is fired.
        long maxRows = getMaxPossibleRows();
        long oldRows = Math.min(oldCount, maxRows);
        long newRows = Math.min(ticketCount, maxRows);
        if (newRows > oldRows) {
            fireTableRowsInserted((int) oldRows, (int) (newRows - 1));
        } else if (newRows < oldRows) {
            fireTableRowsDeleted((int) newRows, (int) (oldRows - 1));
        }
    }

    void close() {
        if (null != ticketFile) {
            try {
                ticketFile.close();
            } catch (IOException ioE) {
                Logger.getLogger(FilterResultsTableModel.class.getName()).log(Level.FINE, 
                        null, ioE);
                return;
            }
        }
        // Dropping the reference makes later refresh calls keep the current count instead of
        // reading from a closed file.
        ticketFile = null;
    }
}
