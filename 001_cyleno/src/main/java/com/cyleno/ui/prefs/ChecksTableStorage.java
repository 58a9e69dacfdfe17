/*
 * Persists a ChecksTable's check flags as one boolean preference per row, keyed by the name with
 * the row index appended, for example "checks0" and "checks1". prepare captures nothing, and store
 * reads the flags straight from the table.
 */
package com.cyleno.ui.prefs;

import com.cyleno.ui.api.PreferencesStorage;
import com.cyleno.ui.support.ChecksTable;

import java.util.prefs.Preferences;

/**
 * Storage for ChecksTable components.
 */
public class ChecksTableStorage implements PreferencesStorage<ChecksTable> {

    private final Preferences node;
    private final String pref;

    public ChecksTableStorage( Preferences node, String prefName ) {
        this.node = node;
        this.pref = prefName;
    }

    public boolean prepare( ChecksTable comp ) {
        return true;
    }

    public boolean store( ChecksTable comp ) {
        boolean[] checks = comp.getChecks();
        // Only keys below the current length are written, so entries left by an earlier, longer
        // table stay in the node.
        for ( int i=0; i < checks.length; i++ ) {
            node.putBoolean( pref + i, checks[i] );
        }
        return true;
    }

    public void restore( ChecksTable comp ) {
        int rowCount = comp.getRowCount();
        // The array is sized by the current row count, and any missing key counts as checked, so
        // new rows start checked.
        boolean[] newChecks = new boolean[ rowCount ];
        for ( int i = 0; i < rowCount; i++ ) {
            boolean sel = node.getBoolean(pref + i, true);
            newChecks[i] = sel;
        }
        comp.setChecks( newChecks );
    }
}
