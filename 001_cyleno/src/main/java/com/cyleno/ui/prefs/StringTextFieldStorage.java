/*
 * Persists the text of any text component as a string preference. The text is captured in prepare
 * and written in store, and restore puts back the stored text or the default.
 */
package com.cyleno.ui.prefs;

import com.cyleno.ui.api.PreferencesStorage;

import java.util.prefs.Preferences;

import javax.swing.text.JTextComponent;

/**
 * Storage for JTextField components.
 */
public class StringTextFieldStorage implements PreferencesStorage<JTextComponent> {

    private final Preferences node;
    private final String pref;
    private final String defValue;
    private String val;

    public StringTextFieldStorage( Preferences node, String prefName, String defValue ) {
        this.defValue = defValue;
        this.node = node;
        this.pref = prefName;
    }

    public boolean prepare( JTextComponent comp ) {
        val = comp.getText();
        return true;
    }

    public boolean store( JTextComponent comp ) {
        // Preferences.put throws NullPointerException for a null value, so a store without a prior
        // prepare fails.
        node.put( pref, val );
        return true;
    }

    public void restore(JTextComponent comp) {
        comp.setText( node.get( pref, defValue ) );
    }

}
