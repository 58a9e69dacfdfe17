/*
 * Maps tickets onto table columns: an optional leading tag column holding a Boolean, then one
 * Integer column per main number and one per bonus number of the TicketConfig. Subclasses supply
 * the rows through getTicketAt. getValueAt and getPreferredColumnWidth first drop the tag column
 * from the index, then split it into a main or bonus position. Number columns get a fixed width
 * and no column can be resized.
 */
package com.cyleno.ui.impl;

import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.TicketConfig;

import javax.swing.JTable;

import org.openide.util.Parameters;

public abstract class AbstractTicketTableModel extends ExtendedTableModel {

    protected final TicketConfig config;
    protected final boolean showTicketTags;

    public AbstractTicketTableModel(TicketConfig config, boolean showTicketTags) {
        // The table id handed to the superclass is a prefix, chosen by whether the config is a
        // draw config, followed by the config's hash code.
        super((config.isDrawConfig() ? "wnTable" : "pkgTable") + config.hashCode()); //NOI18N

        Parameters.notNull("config", config); //NOI18N
        this.config = config;
        this.showTicketTags = showTicketTags;
    }

    @Override
    public int getColumnCount() {
        // For example, 6 main and 1 bonus numbers with tags shown give 6 + 1 + 1 = 8 columns.
        int res = config.getMainNumberCount() + config.getBonusNumberCount();

        if (showTicketTags) {
            res++;
        }

        return res;
    }

    @Override
    public int getPreferredColumnWidth(int columnIndex) {
        // The tag column is as wide as the default row height of a fresh JTable.
        if (showTicketTags && columnIndex == 0) {
            return new JTable().getRowHeight();
        }

        if (showTicketTags) {
            columnIndex--;
        }

        // Here the index no longer counts the tag column, so 6 main and 1 bonus numbers make
        // indexes 0 to 6 number columns and anything above goes to the superclass.
        if (columnIndex < config.getMainNumberCount() + config.getBonusNumberCount()) { //number column: look up preferred width
            int colWidth = Utilities.getPreferredTicketNumberFieldWidth(config);
            // The first bonus column gets the first-bonus distance in place of the normal field
            // distance.
            if (isFirstBonusNumberColumn(columnIndex)) {
                colWidth += Utilities.getFirstBonusNumberFieldDistance();
            } else {
                colWidth += Utilities.getTicketNumberFieldDistance();
            }

            return colWidth;
        } else { //not a number cell
            if (showTicketTags) {
                // Restores the table index so the superclass sees the column as the table numbers
                // it.
                columnIndex++;
            }

            return super.getPreferredColumnWidth(columnIndex);
        }
    }

    @Override
    public boolean isColumnResizable(int columnIndex) {
        return false;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // A missing ticket leaves every cell of the row empty, including the tag cell.
        Ticket t = getTicketAt(rowIndex);
        if (null == t) {
            return null;
        }

        if (showTicketTags) {
            if (columnIndex == 0) {
                return t.isTagged();
            } else {
                columnIndex--;
            }
        }

        // Worked example with tags and 6 main numbers: column 7 becomes 6 above, is not below 6,
        // and becomes bonus index 0.
        if (columnIndex < config.getMainNumberCount()) {
            return t.getNumberAt(columnIndex);
        } else {
            columnIndex -= config.getMainNumberCount();
            assert columnIndex < config.getBonusNumberCount();
            assert columnIndex >= 0;
            return t.getBonusAt(columnIndex);
        }
    }

    /**
     * Returns the ticket shown in the given row, or null for an empty row.
     */
    public abstract Ticket getTicketAt(int rowIndex);

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Column 0 is Boolean only when tags are shown; every other index reports Integer.
        if (0 == columnIndex && showTicketTags) {
            return Boolean.class;
        } else {
            return Integer.class;
        }
    }
    /**
     * Cached row height plus row margin; -1 means not yet measured, so the JTable is created at
     * most once per model.
     */
    private int rowHeight = -1;

    protected int getMaxPossibleRows() {
        if (rowHeight < 0) {
            JTable tbl = new JTable();
            rowHeight = tbl.getRowHeight() + tbl.getRowMargin();
        }

        // Caps the row count so rows times row pitch fits in an int; a non-positive pitch avoids
        // the division, and a pitch of 16 gives 134217727 rows.
        if (rowHeight <= 0) {
            return Integer.MAX_VALUE;
        } else {
            return Integer.MAX_VALUE / rowHeight;
        }
    }

    /**
     * Takes an index without the tag column; true only if bonus numbers exist and the index is the
     * first one after the main numbers.
     */
    protected boolean isFirstBonusNumberColumn(int columnIndex) {
        return columnIndex == config.getMainNumberCount() && config.getBonusNumberCount() > 0;
    }

    public final TicketConfig getTicketConfig() {
        return config;
    }

    /**
     * Takes a table index, tag column included; indexes past the bonus numbers return null.
     */
    protected String getNumberPoolAt(int column) {
        if (showTicketTags) {
            column--;
        }

        if (column < config.getMainNumberCount()) {
            return config.getMainNumberPoolId(column);
        } else {
            column -= config.getMainNumberCount();
            if (column < config.getBonusNumberCount()) {
                return config.getBonusNumberPoolId(column);
            } else {
                return null;
            }
        }
    }
}
