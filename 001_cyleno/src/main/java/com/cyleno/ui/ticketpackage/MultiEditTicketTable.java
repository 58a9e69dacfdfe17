/*
 * Ticket table whose column 0 checkbox can tag several tickets at once. Editing column 0 on a row
 * that is part of a multi-row selection sends the Boolean and all selected row indices to the
 * package component's tagTickets instead of setting one cell. Clicks in column 0 never change the
 * selection, so toggling a checkbox keeps the multi-row selection that this bulk edit depends on.
 */
package com.cyleno.ui.ticketpackage;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.ui.impl.ExtendedTableModel;
import com.cyleno.ui.impl.TicketTable;

public class MultiEditTicketTable extends TicketTable {
    private final AbstractPackageTopComponent pkgTc;

    public MultiEditTicketTable(final TicketConfig config,
        final ExtendedTableModel model, AbstractPackageTopComponent pkgTc) {
        super(config, model);
        this.pkgTc = pkgTc;
    }

    @Override
    public void setValueAt(Object aValue, int row, int column) {
        // Bulk tagging applies only when the edited row is itself selected and at least two rows
        // are selected; otherwise the edit is a normal single-cell update.
        if ((column == 0) && (isRowSelected(row) && (getSelectedRowCount() > 1))) {
            if (aValue instanceof Boolean) {
                // getSelectedRows gives view indices, so tagTickets receives view rows, not model
                // rows.
                pkgTc.tagTickets(getSelectedRows(), (Boolean) aValue);

                return;
            }
        }

        super.setValueAt(aValue, row, column);
    }

    @Override
    public void changeSelection(int rowIndex, int columnIndex,
        boolean toggle, boolean extend) {
        // Ignoring selection requests from column 0 lets a checkbox click keep the current
        // multi-row selection.
        if (0 == columnIndex) {
            return;
        }

        super.changeSelection(rowIndex, columnIndex, toggle, extend);
    }
}
