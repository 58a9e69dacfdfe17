/*
 * Saves and restores an int spinner value in a Preferences node under one key. prepare copies the
 * spinner's current number into a field, and store writes that copy, so store saves whatever the
 * last prepare read, or 0 if prepare never ran.
 */
package com.cyleno.ui.prefs;

import com.cyleno.ui.api.PreferencesStorage;

import java.util.prefs.Preferences;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Storage for JSpinner components in conjuntion with SpinnerNumberModel.
 * Value inserted will be limited to the model range.
 */
public class IntSpinnerStorage implements PreferencesStorage<JSpinner> {

    private final Preferences node;
    private final String pref;
    private final int defValue;
    private int val;

    public IntSpinnerStorage( Preferences node, String prefName, int defValue ) {
        this.defValue = defValue;
        this.node = node;
        this.pref = prefName;
    }

    public boolean prepare( JSpinner comp ) {
        val = ((Number) comp.getValue()).intValue();
        return true;
    }

    public boolean store( JSpinner comp ) {
        node.putInt( pref, val );
        return true;
    }

    public void restore(JSpinner comp) {
        int value = node.getInt( pref, defValue );
        if ( comp.getModel() instanceof SpinnerNumberModel ) {
            SpinnerNumberModel model = (SpinnerNumberModel) comp.getModel();
            int max = model.getMaximum() == null ? Integer.MAX_VALUE : ((Number) model.getMaximum()).intValue();
            int min = model.getMinimum() == null ? Integer.MIN_VALUE : ((Number) model.getMinimum()).intValue();
            // Clamps the stored value, or the default when the key is absent, to the model range;
            // a null bound counts as unbounded. With min 1, max 10 and a stored 42, min(10, 42)
            // gives 10 and max(1, 10) keeps 10.
            value = Math.max( min, Math.min( max, value ) );
            comp.setValue( value );
        }
    }
}
