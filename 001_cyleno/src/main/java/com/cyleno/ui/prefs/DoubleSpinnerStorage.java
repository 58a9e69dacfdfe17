/*
 * Persists a spinner's value as a double preference. prepare reads the value through Number, so
 * the spinner must hold numbers. store writes the captured value, and restore sets a Double from
 * the stored value or the default.
 */
package com.cyleno.ui.prefs;

import com.cyleno.ui.api.PreferencesStorage;

import java.util.prefs.Preferences;

import javax.swing.JSpinner;

/**
 * Storage for JSpinner components.
 */
public class DoubleSpinnerStorage implements PreferencesStorage<JSpinner> {

    private final Preferences node;
    private final String pref;
    private final double defValue;
    private double val;

    public DoubleSpinnerStorage( Preferences node, String prefName, double defValue ) {
        this.defValue = defValue;
        this.node = node;
        this.pref = prefName;
    }

    public boolean prepare( JSpinner comp ) {
        val = ((Number) comp.getValue()).doubleValue();
        return true;
    }

    public boolean store( JSpinner comp ) {
        node.putDouble( pref, val );
        return true;
    }

    public void restore(JSpinner comp) {
        comp.setValue( new Double( node.getDouble( pref, defValue ) ) );
    }

}
