/*
 * Table model for a three-column package matrix with blank headers. Column 1 hands back the row's
 * Ticket object itself, column 2 is typed Integer but holds no value, and column 0 is left to
 * PackageTableModel.
 */
package com.cyleno.ui.ticketpackage;

import com.cyleno.core.api.Ticket;

class MatrixPackageTableModel extends PackageTableModel {
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        if (1 == columnIndex) {
            return Ticket.class;
        }

        // Declared as Integer so the table picks a matching renderer, even though getValueAt gives
        // null here.
        if (2 == columnIndex) {
            return Integer.class;
        }

        return super.getColumnClass(columnIndex);
    }

    @Override
    public int getColumnCount() {
        return 3;
    }

    @Override
    public String getColumnName(int col) {
        // Every column gets the same single-space header, so no column titles show.
        return " "; //NOI18N
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (1 == columnIndex) {
            return getTicketAt(rowIndex);
        }

        if (2 == columnIndex) {
            return null;
        }

        return super.getValueAt(rowIndex, columnIndex);
    }
}
