/*
 * Presents the imported rows, a possibly ragged String[][], as a read-only table of strings. Each
 * header shows the mapped field, or the 1-based column number when the column is unmapped.
 */
package com.cyleno.wn.importer;

import javax.swing.table.AbstractTableModel;

class FieldMappingModel extends AbstractTableModel {

    private final String[][] fields;

    private final int maxCol;

    private final FieldMapping fm;

    public FieldMappingModel(String[][] fields, FieldMapping fm) {
        this.fields = fields;
        int cols = 0;
        // The width is that of the longest row, capped at 300 columns. For example, rows of 3 and
        // 5 values give 5 columns, and cell (0, 4) is then null.
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].length > cols) {
                cols = fields[i].length;
            }
        }
        maxCol = Math.min(cols, 300);
        this.fm = fm;
    }

    @Override
    public int getRowCount() {
        return fields.length;
    }

    @Override
    public int getColumnCount() {
        // safety limitation, only display 300 columns at most
        return maxCol;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (fields[rowIndex].length > columnIndex) {
            return fields[rowIndex][columnIndex];
        } else {
            return null;
        }
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return String.class;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    @Override
    public String getColumnName(int column) {
        if (null != fm) {
            FieldType field = fm.getFieldTypeAt(column);
            if (null != field && !FieldType.NONE.equals(field)) {
                return field.toString();
            }
        }
        // An unmapped column 0 gets the heading "1".
        return String.valueOf(column + 1);
    }

}
