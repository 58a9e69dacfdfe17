/*
 * Presents a table model plus one or more sets of extension columns as one wider table. The
 * wrapped model's columns come first, then each extension's columns in array order. A global
 * column index is mapped to its owner by subtracting the widths of the parts before it. Row count
 * comes from the wrapped model, and its change events are re-fired as this model's own. Extension
 * columns are never editable.
 */
package com.cyleno.ui.impl;

import com.cyleno.ui.api.PresentationHints;
import com.cyleno.ui.api.TableModelExtension;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.openide.util.Parameters;

final class ExpandedTableModel extends ExtendedTableModel {

    private final ExtendedTableModel        orig;
    private final TableModelExtension[]     extensions;

    /**
     * Reuses the wrapped model's preferencesId and rejects a null or empty extension array. Events
     * from the wrapped model are re-fired as the same event object, so their column indexes refer
     * to the wrapped model's columns.
     */
    ExpandedTableModel (ExtendedTableModel orig, TableModelExtension... extensions){
        super (orig.preferencesId);
        Parameters.notNull("extensions", extensions);
        if (extensions.length < 1)
            throw new IllegalArgumentException ("Extensions list is empty.");
        this.orig = orig;
        this.extensions = extensions;
        orig.addTableModelListener(new TableModelListener() {

            public void tableChanged(TableModelEvent tme) {
                ExpandedTableModel.this.fireTableChanged (tme);
            }
        });
    }

    public int getRowCount() {
        return orig.getRowCount();
    }

    /**
     * Widths are summed on every call rather than cached, so the total follows any change in a
     * part's column count.
     */
    public int getColumnCount() {
        int cols = orig.getColumnCount();
        for (TableModelExtension e:extensions)
            cols += e.getColumnCount();
        return cols;
    }

    /**
     * Example: a wrapped model with 3 columns and extensions of 2 and 4 columns. Index 6 is not
     * below 3, not below 3+2=5, but is below 5+4=9, so it maps to column 1 of the second
     * extension. Indexes beyond the total width of 9 return null.
     */
    public Object getValueAt(int row, int columnIndex) {
        int cols = orig.getColumnCount();
        if (columnIndex < cols)
            return orig.getValueAt (row, columnIndex);
        for (TableModelExtension e:extensions){
            if (columnIndex < (cols + e.getColumnCount()))
                return e.getValueAt (row, columnIndex - cols);
            cols += e.getColumnCount();
        }
        return null;
    }

    /**
     * Uses the same index mapping as getValueAt. Indexes beyond all parts get the default hints.
     */
    @Override
    protected PresentationHints getPresentationHints(int columnIndex) {
        int cols = orig.getColumnCount();
        if (columnIndex < cols)
            return orig.getPresentationHints(columnIndex);
        for (TableModelExtension e:extensions){
            if (columnIndex < (cols + e.getColumnCount()))
                return e.getPresentationHints(columnIndex - cols);
            cols += e.getColumnCount();
        }
        return PresentationHints.DEFAULT_HINTS;
    }

    /**
     * Same mapping; indexes beyond all parts report String.
     */
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        int cols = orig.getColumnCount();
        if (columnIndex < cols)
            return orig.getColumnClass(columnIndex);
        for (TableModelExtension e:extensions){
            if (columnIndex < (cols + e.getColumnCount()))
                return e.getColumnClass(columnIndex - cols);
            cols += e.getColumnCount();
        }
        return String.class;
    }

    @Override
    public String getColumnName(int columnIndex) {
        // Same mapping; indexes beyond all parts have no name and return null.
        int cols = orig.getColumnCount();
        if (columnIndex < cols)
            return orig.getColumnName (columnIndex);
        for (TableModelExtension e:extensions){
            if (columnIndex < (cols + e.getColumnCount()))
                return e.getColumnName(columnIndex - cols);
            cols += e.getColumnCount();
        }
        return null;
    }

    @Override
    public boolean isCellEditable(int row, int columnIndex) {
        // Columns of the wrapped model defer to the inherited isCellEditable of this class, not to
        // the wrapped model's own check.
        if (columnIndex < orig.getColumnCount())
            return super.isCellEditable(row, columnIndex);
        // We don't allow edits of extension columns.
        return false;
    }
}
