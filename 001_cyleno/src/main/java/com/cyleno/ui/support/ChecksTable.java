package com.cyleno.ui.support;

import java.util.Arrays;

import javax.swing.table.AbstractTableModel;

/**
 * Table with one check box per row: the first column holds the check boxes,
 * the second one the items they stand for. Checking a box in a selected row
 * checks the boxes of all selected rows.
 * The checks can be stored with <code>PreferencesMapper</code>.
 */
public class ChecksTable extends MultiCheckTable {
    private final ChecksModel checksModel;

    /**
     * @param items the items, one row for each, all checked
     */
    public ChecksTable(Object... items) {
        super(0);
        checksModel = new ChecksModel(items);
        setModel(checksModel);
        setTableHeader(null);
        getColumnModel().getColumn(0).setMaxWidth(getRowHeight() + 4);
    }

    /**
     * @return the state of the check boxes, one for each row
     */
    public boolean[] getChecks() {
        return checksModel.checks.clone();
    }

    /**
     * Sets the check boxes, as many as the array has values and the table has rows.
     * @param checks the new state of the check boxes
     */
    public void setChecks(boolean[] checks) {
        System.arraycopy(checks, 0, checksModel.checks, 0, Math.min(checks.length, checksModel.checks.length));
        checksModel.fireTableDataChanged();
    }

    private static class ChecksModel extends AbstractTableModel {
        private final Object[] items;
        private final boolean[] checks;

        ChecksModel(Object[] items) {
            this.items = items.clone();
            this.checks = new boolean[items.length];
            Arrays.fill(checks, true);
        }

        @Override
        public int getRowCount() {
            return items.length;
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            return 0 == columnIndex ? Boolean.class : Object.class;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return 0 == columnIndex;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            return 0 == columnIndex ? Boolean.valueOf(checks[rowIndex]) : items[rowIndex];
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            if (0 == columnIndex && aValue instanceof Boolean) {
                checks[rowIndex] = (Boolean) aValue;
                fireTableCellUpdated(rowIndex, columnIndex);
            }
        }
    }
}
