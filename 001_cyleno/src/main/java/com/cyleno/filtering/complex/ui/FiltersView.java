/*
 * Shows the filter table as a NetBeans outline view and keeps each column's width, stored as a
 * fraction of the table width, in module preferences. In addNotify the view attaches a column
 * model listener and a one-shot resize listener. That listener calls readSettings once the view
 * has a real width; readSettings restores the widths and sets settingsLoaded. After that, column
 * margin changes made while the view is showing call writeSettings, which stores the new ratios.
 * removeNotify detaches the column listener again.
 */
package com.cyleno.filtering.complex.ui;

import java.awt.dnd.DnDConstants;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.prefs.Preferences;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.openide.explorer.view.OutlineView;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;

/**
 * View component for filter table. Handles persistence of column widths.
 */
class FiltersView extends OutlineView {

    private final TableColumnModelListener columnListener;

    FiltersView() {
        super(NbBundle.getMessage(FiltersView.class, "LBL_FILTERS"));
        // With this mode, dragging a column edge resizes only the adjacent column, so the table's
        // total width stays the same.
        getOutline().setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
        
        getOutline().setRootVisible(false);
        getOutline().setColumnHidingAllowed(false);
        getOutline().getTableHeader().setReorderingAllowed(false);
        setBorder(new JScrollPane().getBorder());
        setNodePopupFactory(new MultiNodePopupFactory(this));
        setAllowedDragActions(DnDConstants.ACTION_MOVE);
        setAllowedDropActions(DnDConstants.ACTION_COPY_OR_MOVE);

        columnListener = new TableColumnModelListener() {

            public void columnAdded(TableColumnModelEvent e) {
            }

            public void columnRemoved(TableColumnModelEvent e) {
            }

            public void columnMoved(TableColumnModelEvent e) {
            }

            // Setting widths in readSettings can also fire margin changes, so the settingsLoaded
            // check stops layout-time widths from overwriting the stored ratios before they have
            // been restored.
            public void columnMarginChanged(ChangeEvent e) {
                if(isShowing() && settingsLoaded)
                {
                    writeSettings();
                }
            }

            public void columnSelectionChanged(ListSelectionEvent e) {
            }
        };
        
        setDropTarget(true);
    }
    
    /**
     * Starts false and is set only by readSettings, so widths are never written before they have
     * been restored once.
     */
    private boolean settingsLoaded = false;
    
    private void readSettings() {
        int totalWidth = getOutline().getWidth();
        // Below 80 pixels this returns without setting settingsLoaded, so width changes made
        // afterwards are not saved.
        if(totalWidth < 80)
            return;
        Preferences prefs = NbPreferences.forModule(FiltersView.class).node("FiltersView");
        TableColumnModel tcm = getOutline().getColumnModel();
        int colCount = tcm.getColumnCount();        
        for (int i = 0; i < colCount; i++) {
            // Keys look like column_width_2; with no stored value the default is used, so at a
            // total width of 500 column 2 gets a preferred width of 500 * 0.5 = 250.
            final double widthRatio = prefs.getDouble(PROP_COL_WIDTH + i, getDefaultWidthRatio(i));
            // A negative ratio, which is the default for indexes 5 and up, leaves that column's
            // width unchanged.
            if(widthRatio < 0)
                continue;
            TableColumn tc = tcm.getColumn(i);
            tc.setPreferredWidth((int) (totalWidth * widthRatio));
        }
        settingsLoaded = true;        
    }
    private static final String PROP_COL_WIDTH = "column_width_";
    private static final String PREFS_NODE_NAME = "FiltersView";
            
    /**
     * Stores each column's current width divided by the table width, so a 120-pixel column in a
     * 600-pixel table is saved as 0.2 and scales with the table on the next read.
     */
    private void writeSettings() {
        Preferences prefs = NbPreferences.forModule(FiltersView.class).node(PREFS_NODE_NAME);
        TableColumnModel tcm = getOutline().getColumnModel();
        int colCount = tcm.getColumnCount();
        double width = getOutline().getWidth();
        for (int i = 0; i < colCount; i++) {
            TableColumn tc = tcm.getColumn(i);
            prefs.putDouble(PROP_COL_WIDTH + i, tc.getWidth() / width);
        }
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Removing before adding keeps a repeated addNotify from registering the same listener
        // twice.
        getOutline().getTableHeader().getColumnModel().removeColumnModelListener(columnListener);
        getOutline().getTableHeader().getColumnModel().addColumnModelListener(columnListener);
        // The width is still 0 before layout, so this waits for the first resize with a positive
        // width, then loads the settings and unregisters itself.
        addComponentListener(new ComponentAdapter() {

            @Override
            public void componentResized(ComponentEvent e) {
                if(getWidth() < 1)
                    return;
                readSettings();
                removeComponentListener(this);
            }        
        });
    }

    @Override
    public void removeNotify() {
        getOutline().getTableHeader().getColumnModel().removeColumnModelListener(columnListener);
        super.removeNotify();
    }

    /**
     * The defaults for columns 0 to 4 add up to 1.0; any other index returns -1, which
     * readSettings treats as keep the current width.
     */
    private static double getDefaultWidthRatio(final int columnIndex)
    {
        switch(columnIndex)
        {
            case 0:
                return 0.2;
            case 1:
                return 0.1;
            case 2:
                return 0.5;
            case 3:
                return 0.1;
            case 4:
                return 0.1;
        }
        return -1d;
    }
    
}
