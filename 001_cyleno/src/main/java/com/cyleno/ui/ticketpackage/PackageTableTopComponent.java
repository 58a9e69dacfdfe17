/*
 * Window-system component that shows the current ticket package as a selectable, exportable table.
 * getDefault and findInstance keep one instance, and serialization replaces it with
 * ResolvableHelper, which resolves back to that instance. createContent builds the table through
 * createTable and createTableModel, wraps it in a scroll pane, and forwards settled selection
 * changes to ticketSelectionChanged. It also registers export and the default actions. The
 * selection overrides turn index requests from the base class into calls on the table's selection
 * model, and most of them use ticketTable without a null check, so they need createContent to have
 * run first.
 */
package com.cyleno.ui.ticketpackage;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.Ticket;
import com.cyleno.ui.api.ExportsSupport;
import com.cyleno.ui.impl.ExtendedTableModel;
import com.cyleno.ui.impl.TicketTable;

import java.awt.Component;
import java.io.Serializable;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.openide.util.HelpCtx;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * Top component which displays the ticket package as a table.
 */
public class PackageTableTopComponent extends AbstractPackageTopComponent {


    /**
     * Set only by getDefault, lazily, on first request.
     */
    private static PackageTableTopComponent instance;
    /**
     * Must match the id under which the window system registers this component; findInstance looks
     * it up by this value.
     */
    private static final String PREFERRED_ID = "PackageTableTopComponent"; // NOI18N
    // members
    private TicketTable ticketTable;
    private JScrollPane tableScroll;


    protected PackageTableTopComponent () {
        setName( NbBundle.getMessage( PackageTableTopComponent.class, "CTL_PackageTableTopComponent" ) );
        setToolTipText( NbBundle.getMessage( PackageTableTopComponent.class, "HINT_PackageTableTopComponent" ) );
        setIcon( ImageUtilities.loadImage( "com/cyleno/ui/resources/pkg_show_table.png", true ) );
        HelpCtx.setHelpIDString( this, PackageTableTopComponent.class.getName() );
    }

    /**
     * Gets default instance. Do not use directly: reserved for *.settings files only,
     * i.e. deserialization routines; otherwise you could get a non-deserialized instance.
     * To obtain the singleton instance, use {@link #findInstance}.
     */
    public synchronized static PackageTableTopComponent getDefault () {
        // The method is synchronized on the class, so concurrent callers cannot create two
        // instances.
        if (instance == null) {
            instance = new PackageTableTopComponent();
        }
        return instance;
    }

    /**
     * Obtain the PackageTableTopComponent instance. Never call {@link #getDefault} directly!
     */
    public static synchronized PackageTableTopComponent findInstance () {
        // Prefers the component the window system already holds; when none is found, or a
        // different type sits under the same id, it logs a warning and falls back to getDefault.
        TopComponent win = WindowManager.getDefault().findTopComponent( PREFERRED_ID );
        if (win == null) {
            Logger.getLogger( PackageTableTopComponent.class.getName() ).warning(
                    "Cannot find PackageTableTopComponent component. It will not be located properly in the window system." ); // NOI18N
            return getDefault();
        }
        if (win instanceof PackageTableTopComponent) {
            return (PackageTableTopComponent) win;
        }
        Logger.getLogger( PackageTableTopComponent.class.getName() ).warning(
                "There seem to be multiple components with the '" + PREFERRED_ID +
                "' ID. That is a potential source of errors and unexpected behavior." ); // NOI18N
        return getDefault();
    }

    /**
     * Request focus for first component in window
     */
    @Override
    public boolean requestFocusInWindow () {
       // ticketTable is null until createContent runs; once it exists, it gets focus before the
       // base result is returned.
       if ( null!=ticketTable )
           ticketTable.requestFocusInWindow();
       return super.requestFocusInWindow();
    }


    /**
     * Replaces this in object stream.
     */
    @Override
    public Object writeReplace () {
        // The stream carries no state; on reading, ResolvableHelper hands back the singleton.
        return new ResolvableHelper();
    }

    @Override
    protected String preferredID () {
        return PREFERRED_ID;
    }

    @Override
    protected Component createContent () {
        // by default create scroll pane with table
        ticketTable = createTable();
        tableScroll = new JScrollPane( ticketTable );
        tableScroll.setBorder( BorderFactory.createEmptyBorder() ); // get rid of the outside frame
        tableScroll.getViewport().setBackground(UIManager.getColor("Table.background"));

        // handle change in ticket selection
        ticketTable.getSelectionModel().addListSelectionListener( new ListSelectionListener() {
            public void valueChanged ( ListSelectionEvent e ) {
                // Skips intermediate events while the user drags, so only the final selection is
                // reported.
                if ( e.getValueIsAdjusting() )
                    return;
                ticketSelectionChanged( ticketTable.getSelectedRows() );
            }
        } );
        // make table exportable
        ExportsSupport.makeExportable(  NbBundle.getMessage( PackageTableTopComponent.class,"Export_PackageTable" ), ticketTable );
        bindDefaultActions( ticketTable );
        return tableScroll;
    }

    @Override
    protected Ticket getTicketAt ( int ticketIndex ) {
       if( null!=ticketTable )
           return ticketTable.getTicketAt( ticketIndex );
       else
           return null;
    }


    @Override
    protected int getSelectedTicketIndex () {
        // Returns -1 unless exactly one row is selected, e.g. selecting rows 3 and 5 yields -1.
        int res = -1;
        if(ticketTable.getSelectedRowCount()==1 )
            res = ticketTable.getSelectedRow();
        return res;
    }

    @Override
    protected int[] getSelectedTicketsIndexes () {
        return ticketTable.getSelectedRows();
    }

    @Override
    protected void selectTicketAt ( int index ) {
        ticketTable.getSelectionModel().setSelectionInterval(index, index);
        // getCellRect needs a real row, so scrolling happens only for non-negative indexes.
        if ( index >= 0 ) {
            ticketTable.scrollRectToVisible(ticketTable.getCellRect(index, 0, true));
        }
    }

    @Override
    protected void selectTickets ( int[] ticketIndexes ) {
        ListSelectionModel selModel = ticketTable.getSelectionModel();
        // Marking the model as adjusting makes the listener above ignore each per-row event;
        // resetting it fires one final event, so ticketSelectionChanged runs once, and an empty
        // array leaves nothing selected.
        selModel.setValueIsAdjusting( true );
        selModel.clearSelection();
        for (int index : ticketIndexes) {
            selModel.addSelectionInterval(index, index);
        }
        selModel.setValueIsAdjusting( false );
    }



    @Override
    protected Component createTopContent () {
        return null;
    }

    @Override
    protected Component createStatusBarContent () {
        return null;
    }


    /**
     * Subclasses can override this or createTable to supply another model or table; createTable
     * passes this component to the table.
     */
    protected ExtendedTableModel createTableModel() {
        return new PackageTableModel();
    }

    protected TicketTable createTable() {
       return new MultiEditTicketTable( Lottery.getCurrent().getTicketConfig(), createTableModel(), this );
    }



    /**
     * Resolves a deserialized component to the default instance.
     */
    final static class ResolvableHelper implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Returns the shared instance, so deserialization never yields a second component.
         */
        public Object readResolve () {
            return PackageTableTopComponent.getDefault();
        }
    }
}
