/*
 * Shows the current ticket package as a table model. Tickets are read on demand, row by row, into
 * one reusable buffer, and the last row read is cached. A property listener on the package is
 * registered weakly and reacts to changes in content, in a single ticket, or in the read/write
 * lock. It clears the cache and refreshes either one row or the whole table. The visible row count
 * is capped by getMaxPossibleRows, and a dialog warns when the package holds more tickets than
 * that. Only the first (picked) column can be edited; an edit writes the ticket's tagged flag back
 * to the package.
 */
package com.cyleno.ui.ticketpackage;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.TicketBuffer;
import com.cyleno.core.api.ticketpackage.TicketPackage;
import com.cyleno.ui.impl.AbstractTicketTableModel;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.TableModelEvent;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;
import org.openide.util.WeakListeners;

public class PackageTableModel extends AbstractTicketTableModel {

    private final TicketPackage pkg;
    private final PropertyChangeListener propListener;
    protected final TicketBuffer buffer;
    /**
     * currentIndex names the package row whose data is in buffer, and currentTicket is that row as
     * a Ticket; -1 means nothing is cached, so the next access reads from the package.
     */
    private Ticket currentTicket;
    private long currentIndex = -1;
    /**
     * Package size as of the last refresh; getRowCount uses this value instead of asking the
     * package each time.
     */
    private long ticketCount = 0;


    public PackageTableModel (  ) {
        super( Lottery.getCurrent().getTicketConfig(), true );
        final Lottery l = Lottery.getCurrent();
        buffer = l.getTicketFactory().createTicketBuffer();
        pkg = TicketPackage.getCurrent();
        ticketCount = pkg.getTicketCount();
        // Kept in a field because WeakListeners holds the listener only weakly, so this reference
        // keeps it alive as long as the model.
        propListener = new PropertyChangeListener() {

            public void propertyChange ( PropertyChangeEvent evt ) {
                if ( "packageContent".equals( evt.getPropertyName() ) ) {
                    PackageTableModel.this.ticketCount = pkg.getTicketCount();
                    // Rows may have moved or changed, so the cached row is discarded before the
                    // table re-reads.
                    currentIndex = -1;
                    fireTableDataChanged();
                    warnLargeFile( ticketCount );
                } else if ( "packageTicket".equals( evt.getPropertyName() ) ) {
                    long row = -1;
                    // If the event does not carry a Long, row stays -1 and ticketUpdated ignores
                    // it.
                    if ( evt.getNewValue() instanceof Long ) {
                        row = ((Long) evt.getNewValue()).longValue();
                    }
                    ticketUpdated( row );
                    /* general request change row count */
                } else if ( "readInProgress".equals( evt.getPropertyName() ) ||
                        "writeAccessLocked".equals( evt.getPropertyName() ) ) {
                    ticketCount = pkg.getTicketCount();
                    // Update event for rows 0 through the row count in column 0 only, so the
                    // picked checkboxes repaint once their editability changes with the read/write
                    // state.
                    TableModelEvent e = new TableModelEvent( PackageTableModel.this, 0, getRowCount(), 0 );
                    fireTableChanged( e);
                }
            }
        };
        pkg.addPropertyChangeListener( WeakListeners.propertyChange( propListener, pkg ) );
    }

    @Override
    public int getRowCount () {
        // Clamps the count so the int cast stays in range: with a cap of 100000 and 250000
        // tickets, the table shows 100000 rows.
        final long maxRowCount = (long) getMaxPossibleRows();
        long res = ticketCount;
        if ( res>maxRowCount )
            res = maxRowCount;
        return (int)res;
    }


    @Override
    public boolean isCellEditable ( int rowIndex, int columnIndex ) {
        // The picked flag can be edited only while the package is neither being read nor written.
        if ( 0==columnIndex ) // only first column (picked)
            return !pkg.isReadingInProgress() && !pkg.isWritingInProgress();
        else
            return false;
    }

    @Override
    public void setValueAt ( Object aValue, int rowIndex, int columnIndex ) {
        if ( columnIndex > 0 )
            return; // only first column (picked)

        // only when Boolean object received
        if ( aValue instanceof Boolean ) {
            try {
                // The whole buffer is written back below, so the row must be loaded first;
                // otherwise another row's numbers would be written into this one.
                if ( rowIndex!=currentIndex ) {
                    pkg.readTicketAt( rowIndex, buffer );
                    currentIndex=rowIndex;
                }
                final boolean newValue = ((Boolean)aValue).booleanValue();
                buffer.setTagged( newValue );
                pkg.writeTicketAt( rowIndex, buffer );
            } catch (IOException ioE) {
                Logger.getLogger( PackageTableModel.class.getName() ).log( Level.INFO,"Error while writing to package file", ioE );
                DialogDisplayer.getDefault().notifyLater( new NotifyDescriptor.Message( NbBundle.getMessage( PackageTableModel.class,"Err_WriteTicketToFile"), NotifyDescriptor.ERROR_MESSAGE ));
            }
        }
    }

    @Override
    public String getColumnName ( int column ) {
        // Column 0 is the picked column with a blank header, main numbers follow, then bonus
        // numbers; with 6 main and 2 bonus numbers, columns 1–6 read "1".."6" and 7–8 read
        // "B1","B2".
        if ( 0==column )
            return " ";
        column--;
        if ( column<config.getMainNumberCount() )
            return String.valueOf( column + 1 );
        else {
            column -= config.getMainNumberCount();
            assert column<config.getBonusNumberCount();
            return "B" + String.valueOf( column + 1 );
        }
    }

    /**
     * Warns only when the package exceeds the row cap and the "warnLargeFile" preference is still
     * true; ticking the checkbox stores false at once, which suppresses later warnings.
     */
    private void warnLargeFile ( long ticketCount ) {
        final long maxRowCount = (long)getMaxPossibleRows();
        if(ticketCount <= maxRowCount)
            return;
        if(!NbPreferences.forModule( PackageTableModel.class).getBoolean( "warnLargeFile", true ))
            return;
        JPanel panel = new JPanel( new BorderLayout() );
        panel.add( new JLabel( NbBundle.getMessage( PackageTableModel.class,"LBL_TooManyTicketsToShow", maxRowCount) ), BorderLayout.CENTER );
        final JCheckBox box = new JCheckBox( NbBundle.getMessage( PackageTableModel.class,"LBL_DoNotShowNextTime") );
        box.addItemListener( new ItemListener() {
            public void itemStateChanged ( ItemEvent e ) {
                NbPreferences.forModule( PackageTableModel.class).putBoolean( "warnLargeFile", !box.isSelected() );
            }
        } );
        panel.add( box, BorderLayout.SOUTH );
        DialogDisplayer.getDefault().notifyLater( new NotifyDescriptor.Message( panel, NotifyDescriptor.INFORMATION_MESSAGE ) );
    }


    @Override
    public Ticket getTicketAt ( int index ) {
        try {
            if ( index!=currentIndex ) {
                // When readTicketAt returns false the cache is left as it was, so whatever ticket
                // was cached before (or null) is returned.
                if ( pkg.readTicketAt( index, buffer ) ) {
                    currentIndex = index;
                    currentTicket = buffer.toTicket();
                }
            }
            return currentTicket;
        } catch (IOException ioE) {
            Logger.getLogger( PackageTableModel.class.getName() ).log( Level.INFO,"Error while reading from ticket file", ioE );
            DialogDisplayer.getDefault().notifyLater( new NotifyDescriptor.Message( NbBundle.getMessage(PackageTableModel.class,"Err_ReadTicketFromFile"), NotifyDescriptor.ERROR_MESSAGE ));
        }
        return null;
    }

    /**
     * Rejects the -1 sentinel and rows beyond int range, then drops the cache so the repainted row
     * is read afresh.
     */
    void ticketUpdated ( long row ) {
        if ( row < 0 || row  > Integer.MAX_VALUE)
            return;
        currentIndex = -1;
        fireTableRowsUpdated( (int)row, (int)row );
    }
}
