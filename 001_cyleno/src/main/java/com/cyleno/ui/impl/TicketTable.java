/*
 * A headerless table that shows tickets and, while number coloring is enabled, turns each finished
 * selection change into a coloring built from the selected rows' tickets. It publishes that
 * coloring to NumberColoring for this table. The table registers with NumberColoring when it joins
 * a displayable hierarchy and unregisters when it leaves. Integer cells are drawn by a
 * TicketNumberRenderer built from the same config. Rows are mapped from view to model before a
 * ticket is read, so sorting does not misalign the selection with its tickets.
 */
package com.cyleno.ui.impl;

import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.ui.api.NumberColoring;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;

import org.openide.util.NbBundle;

/**
 * Special table with displaying Ticket elements. This means, it expects the
 * model to implement getTicketAt(int row).
 */
public class TicketTable extends ExtendedTable {

    protected final TicketConfig ticketConfig;
    private boolean generateNumberColoring = true;

    /** Constructor with its model.
     * @param model Model to be set to this table.
     */
    public TicketTable ( TicketConfig config, ExtendedTableModel model ) {
        super ( model );
        ticketConfig = config;
        setDefaultRenderer ( Integer.class, new TicketNumberRenderer ( config ) );
        getSelectionModel().addListSelectionListener ( new ListSelectionListener() {

            public void valueChanged( ListSelectionEvent e ) {
                if ( !isGenerateNumberColoring()  ) {
                    return;
                }
                // Skipping adjusting events means a drag selection recomputes the coloring once,
                // at the end, rather than for every intermediate row.
                if ( !e.getValueIsAdjusting() ) {
                    calculateNumberColoring();
                }
            }
        });
    }

    /** No table header. */
    protected JTableHeader createTableHeader() {
        return null;
    }

    /** Model must implement this method. */
    public Ticket getTicketAt(int rowIndex) {
        // Callers and the selection model use view indices, so converting to the model index keeps
        // the right ticket when rows are sorted. The cast requires the model to be an
        // AbstractTicketTableModel; any other model throws ClassCastException.
        rowIndex = convertRowIndexToModel ( rowIndex );
        return ((AbstractTicketTableModel) getModel()).getTicketAt(rowIndex);
    }

    public void addNotify() {
        super.addNotify();
        NumberColoring.register( this );
    }

    public void removeNotify() {
        // Registration happens after super.addNotify and removal before super.removeNotify, so the
        // table is registered only while it is part of a displayable hierarchy.
        NumberColoring.unregister( this );
        super.removeNotify();
    }

    public final boolean isGenerateNumberColoring() {
        return generateNumberColoring;
    }

    public void setGenerateNumberColoring( boolean generateColoring ) {
        // An unchanged value returns early. Turning coloring on recomputes it at once, because
        // selection events were ignored while it was off. Turning it off leaves the last coloring
        // in place.
        if ( generateNumberColoring == generateColoring ) {
            return;
        }
        generateNumberColoring = generateColoring;
        if ( generateNumberColoring ) {
            calculateNumberColoring();
        }
    }

    private void calculateNumberColoring() {
        int selRowsCount = getSelectedRowCount();
        // With no selected rows, NONE is set instead of an empty coloring.
        if ( selRowsCount < 1 ) {
            NumberColoring.setCurrent( this, NumberColoring.NONE );
            return;
        }
        // Example: selecting view rows 0, 3 and 4 gives three tickets, and 3 is passed as the
        // argument of the title message.
        int[] selRows = getSelectedRows();
        TicketNumbers[] tickets = new TicketNumbers[ selRows.length ];
        for ( int i=0; i < selRows.length; i++ ) {
            tickets[i] = getTicketAt( selRows[i] );
        }
        NumberColoring.setCurrent( this,
                NumberColoring.create(
                    NbBundle.getMessage( TicketTable.class, "LBL_ColoringTitle", selRowsCount ),
                    tickets ) );
    }
}
