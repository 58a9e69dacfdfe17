/*
 * A read-only table for the raw import rows. It keeps fixed column widths, disables selection and
 * header reordering, and shades cells that have no value.
 */
package com.cyleno.wn.importer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.SystemColor;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

class FieldMappingTable extends JTable {

    public FieldMappingTable() {
        setPreferredScrollableViewportSize(new Dimension(100, 100));
        // With auto-resize off, columns keep the widths FieldMapPanel sets, and the table scrolls
        // horizontally instead of squeezing its columns.
        setAutoResizeMode(AUTO_RESIZE_OFF);
        setRowSelectionAllowed(false);
        setColumnSelectionAllowed(false);
        setCellSelectionEnabled(false);
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component c = super.prepareRenderer(renderer, row, column);
        if (c instanceof JLabel && !isCellSelected(row, column)) {
            JLabel lbl = (JLabel) c;
            Object value = getValueAt(row, column);
            // FieldMappingModel returns null for cells past the end of a short row, and those
            // cells get the system control colour.
            if (null == value) {
                lbl.setBackground(SystemColor.control);
            } else {
                lbl.setBackground(getBackground());
            }
        }
        return c;
    }

    @Override
    protected JTableHeader createDefaultTableHeader() {
        JTableHeader th = super.createDefaultTableHeader();
        // The column order stays fixed, so column i keeps lining up with combo i in
        // FieldMapPanel's mapping strip.
        th.setReorderingAllowed(false);
        return th;
    }

}
