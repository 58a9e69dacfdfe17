package com.cyleno.ui.support;

import javax.swing.table.DefaultTableModel;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Checking a box in a selected row checks the boxes of all selected rows, and only in check box columns.
 */
public class MultiCheckTableTest {

    @Test
    public void checkPropagatesToSelectedRows() {
        DefaultTableModel m = new DefaultTableModel(new Object[][]{
            {false, "a"}, {false, "b"}, {false, "c"}}, new Object[]{"x", "y"});
        MultiCheckTable table = new MultiCheckTable(0);
        table.setModel(m);
        table.setRowSelectionInterval(0, 0);
        table.addRowSelectionInterval(2, 2);
        // Rows 0 and 2 are selected and row 1 is not, so only row 2 follows the check.
        table.setValueAt(Boolean.TRUE, 0, 0);
        assertEquals(Boolean.TRUE, m.getValueAt(2, 0));
        assertEquals(Boolean.FALSE, m.getValueAt(1, 0));
        // Column 1 holds no check boxes, so the other selected row keeps "c".
        table.setValueAt("z", 0, 1);
        assertEquals("c", m.getValueAt(2, 1));
        // a row that is not selected changes alone
        table.setValueAt(Boolean.TRUE, 1, 0);
        assertEquals(Boolean.TRUE, m.getValueAt(1, 0));
    }
}
