/*
 * Persists a combo box's selected index as an int preference. prepare captures the index and store
 * writes it, so they must run in that order. With no selection, the captured index is -1.
 */
package com.cyleno.ui.prefs;

import com.cyleno.ui.api.PreferencesStorage;

import java.util.prefs.Preferences;

import javax.swing.JComboBox;

/**
 * Storage for JComboBox components.
 */
public class ComboBoxSelectionStorage implements PreferencesStorage<JComboBox> {

    private final Preferences node;
    private final String pref;
    private final int defValue;
    private int val;

    public ComboBoxSelectionStorage( Preferences node, String prefName, int defValue ) {
        this.defValue = defValue;
        this.node = node;
        this.pref = prefName;
    }

    public boolean prepare( JComboBox comp ) {
        val = comp.getSelectedIndex();
        return true;
    }

    public boolean store( JComboBox comp ) {
        node.putInt( pref, val );
        return true;
    }

    public void restore(JComboBox comp) {
        int idx = node.getInt( pref, defValue );
        // An index past the end, such as 5 with three items, is skipped and the selection stays
        // unchanged. A stored -1 passes the check and clears the selection.
        if ( idx < comp.getItemCount() ) {
            comp.setSelectedIndex( idx );
        }
    }

}
