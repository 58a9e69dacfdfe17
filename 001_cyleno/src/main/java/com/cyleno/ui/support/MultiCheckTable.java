package com.cyleno.ui.support;

import javax.swing.JTable;

/**
 * Table that allows check boxes in multiple rows to be checked/unchecked at the same time.<br>
 * When a check box is changed in a selected row, the same value is set in all other selected rows.
 */
public class MultiCheckTable extends JTable {
    private final int[] checkBoxColumns;

    /**
     * @param checkBoxColumns model indexes of the columns with check boxes
     */
    public MultiCheckTable(final int... checkBoxColumns) {
        this.checkBoxColumns = checkBoxColumns.clone();
    }

    private boolean isCheckBoxColumn(final int modelColumn) {
        for (int c : checkBoxColumns) {
            if (c == modelColumn) return true;
        }
        return false;
    }

    @Override
    public void setValueAt(final Object aValue, final int row, final int column) {
        if (isCheckBoxColumn(convertColumnIndexToModel(column)) && aValue instanceof Boolean) {
            // set the edited row first, then find out whether it is selected
            super.setValueAt(aValue, row, column);
            boolean isThisRowSelected = false;
            for (int i = 0; i < getColumnCount(); i++) {
                if (isCellSelected(row, i)) {
                    isThisRowSelected = true;
                    break;
                }
            }
            // propagate the value to all other selected rows
            for (int i = 0; isThisRowSelected && i < getRowCount(); i++) {
                if (i == row) continue; // the row we are editing
                boolean isSelected = false;
                for (int j = 0; j < getColumnCount(); j++) {
                    if (isCellSelected(i, j)) {
                        isSelected = true;
                        break;
                    }
                }
                if (isSelected) super.setValueAt(aValue, i, column);
            }
        } else super.setValueAt(aValue, row, column);
    }

    @Override
    public void changeSelection(final int rowIndex, final int columnIndex, final boolean toggle, final boolean extend) {
        // a plain click on a check box column keeps the current selection,
        // so setValueAt can update the other selected rows too
        if (isCheckBoxColumn(convertColumnIndexToModel(columnIndex)) && !extend) return;
        super.changeSelection(rowIndex, columnIndex, toggle, extend);
    }
}
