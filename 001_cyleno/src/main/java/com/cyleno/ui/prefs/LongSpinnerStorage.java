/*
 * Keeps a long spinner value in a Preferences node under one key. prepare captures the spinner's
 * current number into a field, and store writes that captured copy, so prepare has to run first or
 * store writes 0.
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
public class LongSpinnerStorage implements PreferencesStorage<JSpinner> {

    private final Preferences node;
    private final String pref;
    private final long defValue;
    private long val;

    public LongSpinnerStorage( Preferences node, String prefName, long defValue ) {
        this.defValue = defValue;
        this.node = node;
        this.pref = prefName;
    }

    public boolean prepare( JSpinner comp ) {
        val = ((Number) comp.getValue()).longValue();
        return true;
    }

    public boolean store( JSpinner comp ) {
        node.putLong( pref, val );
        return true;
    }

    public void restore(JSpinner comp) {
        long value = node.getLong( pref, defValue );
        // For any model other than SpinnerNumberModel, the value read is dropped and the spinner
        // is left as it was.
        if ( comp.getModel() instanceof SpinnerNumberModel ) {
            SpinnerNumberModel model = (SpinnerNumberModel) comp.getModel();
            long max = model.getMaximum() == null ? Long.MAX_VALUE : ((Number) model.getMaximum()).longValue();
            long min = model.getMinimum() == null ? Long.MIN_VALUE : ((Number) model.getMinimum()).longValue();
            // A null bound falls back to Long's extreme, so only the set bound limits the value.
            // With max 100, no min and a stored -5, min(100, -5) gives -5, which max keeps.
            value = Math.max( min, Math.min( max, value ) );
            comp.setValue( value );
        }
    }
}
