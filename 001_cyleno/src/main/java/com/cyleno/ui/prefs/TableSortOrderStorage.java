/*
 * Persists a table's row-sorter keys as a count plus, for each key i, its column under
 * name+"col"+i and its SortOrder name under name+"order"+i. prepare copies the sorter's keys so
 * that store writes a snapshot. A table without a sorter keeps the earlier snapshot, or stores a
 * count of 0 if there is none. restore rebuilds the keys, gives up on all of them if any entry is
 * missing or out of range, and otherwise applies them to the sorter.
 */
package com.cyleno.ui.prefs;

import com.cyleno.ui.api.PreferencesStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.RowSorter.SortKey;
import javax.swing.SortOrder;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Storage for the sort order of TableRowSorter components.
 */
public class TableSortOrderStorage implements PreferencesStorage<JTable> {

    private final Preferences node;
    private final String pref;
    private List<SortKey> sortKeys;

    public TableSortOrderStorage( Preferences node, String prefName ) {
        this.node = node;
        this.pref = prefName;
    }

    public boolean prepare( JTable comp ) {
        RowSorter<? extends TableModel> sorter = comp.getRowSorter();
        if ( null == sorter ) {
            return true;
        }
        sortKeys = new ArrayList<SortKey>( sorter.getSortKeys() );
        return true;
    }

    public boolean store( JTable comp ) {
        int count = (null == sortKeys) ? 0 : sortKeys.size();
        // Example: with name "t", keys for column 2 ascending and column 0 descending store
        // tcount=2, tcol0=2, torder0=ASCENDING, tcol1=0 and torder1=DESCENDING.
        node.putInt( pref + "count", count ); // NO18N
        for ( int i=0; i < count; i++ ) {
            SortKey sk = sortKeys.get( i );
            int col = sk.getColumn();
            String order = sk.getSortOrder().name();
            node.putInt( pref + "col" + i, col );
            node.put( pref + "order" + i, order );
        }
        return true;
    }

    public void restore(JTable comp) {
        RowSorter<? extends TableModel> sorter = comp.getRowSorter();
        if ( null == sorter ) {
            return;
        }
        int count = node.getInt( pref + "count", 0 ); // NO18N
        if ( count == 0 ) {
            return ;
        }
        sortKeys = new ArrayList<SortKey>( count );
        for ( int i=0; i < count; i++ ) {
            int col = node.getInt( pref + "col" + i, -1 ); // NO18N
            String order = node.get( pref + "order" + i, null ); // NO18N
            // One bad entry, such as column 5 in a four-column table, returns before setSortKeys,
            // so the sorter keeps its current order.
            if ( (col < 0) || (order == null) || (col >= comp.getColumnCount() ) ) {
                return ;
            }
            // SortOrder.valueOf throws IllegalArgumentException for a stored name that is not a
            // SortOrder constant.
            sortKeys.add( new SortKey( col, SortOrder.valueOf( order ) ) );
        }
        sorter.setSortKeys( sortKeys );
        if ( sorter instanceof TableRowSorter ) {
            ((TableRowSorter) sorter).sort();
        }
    }
}
