/*
 * Saves and restores a toggle button's selected state as one boolean preference. prepare captures
 * the state and store writes that captured value, so prepare must run before store. restore
 * applies the stored value, or the default when none is stored.
 */
package com.cyleno.ui.prefs;

import com.cyleno.ui.api.PreferencesStorage;

import java.util.prefs.Preferences;

import javax.swing.JToggleButton;

/**
 * Storage for JToggleButton components.
 */
public class BooleanToggleButtonStorage implements PreferencesStorage<JToggleButton> {

    private final Preferences node;
    private final String pref;
    private final boolean defValue;
    private boolean val;

    public BooleanToggleButtonStorage( Preferences node, String prefName, boolean defValue ) {
        this.defValue = defValue;
        this.node = node;
        this.pref = prefName;
    }

    public boolean prepare( JToggleButton comp ) {
        val = comp.isSelected();
        return true;
    }

    /**
     * The component argument is ignored; a store without a prior prepare writes false.
     */
    public boolean store( JToggleButton comp ) {
        node.putBoolean( pref, val );
        return true;
    }

    public void restore(JToggleButton comp) {
        comp.setSelected( node.getBoolean( pref, defValue ) );
    }

}
