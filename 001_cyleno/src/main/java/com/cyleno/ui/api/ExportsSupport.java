package com.cyleno.ui.api;

import com.cyleno.ui.impl.ExportsImpl;

import javax.swing.JComponent;
import javax.swing.JTable;

/**
 * Support for exporting and printing data of tables and components.
 * 
 * @see Exportable
 */
public class ExportsSupport {
    private ExportsSupport() {}
    
    /**
     * Makes a table exportable and printable.
     * @param title - text to title the table with
     * @param table - the table that exports its current data
     */
    public static void makeExportable (String title, JTable table) {
        ExportsImpl.getDefault().register(title, table, false);
    }
    
    /**
     * Makes a table printable, but not exportable.
     * @param title - text to title the table with
     * @param table - the table that exports its current data
     */
    public static void makePrintableOnly (String title, JTable table) {
        ExportsImpl.getDefault().register(title, table, true);
    }
    
    /**
     * Makes a table exportable together with a bottom table.
     * @param title - text to title the table with
     * @param mainTable - the table that exports its current data
     * @param bottomTable - a table that displays additive data in the same context as
     * the main table
     */
    public static void makeExportable (String title, JTable mainTable, JTable bottomTable) {
        ExportsImpl.getDefault ().register(title, mainTable, bottomTable);
    }
    
    /**
     * Registers an <code>Exportable</code> for a component.
     * 
     * @param focusableComponent a component where focus is associated with the data you present
     */
    public static void makeExportable(JComponent focusableComponent, Exportable exportable) {
        ExportsImpl.getDefault().register(focusableComponent, exportable);
    }
    
    
}
