/*
 * Persists the integer typed into a text field. prepare parses the text and returns false when it
 * is not an integer, telling the caller the value cannot be stored. store writes the last parsed
 * value, and restore puts the stored or default number back as text.
 */
package com.cyleno.ui.prefs;

import com.cyleno.ui.api.PreferencesStorage;

import java.util.prefs.Preferences;

import javax.swing.JTextField;

/**
 * Storage for numeric JTextField components.
 */
public class IntTextFieldStorage implements PreferencesStorage<JTextField> {

    private final Preferences node;
    private final String pref;
    private final int defValue;
    private int val;

    public IntTextFieldStorage( Preferences node, String prefName, int defValue ) {
        this.defValue = defValue;
        this.node = node;
        this.pref = prefName;
    }

    public boolean prepare( JTextField comp ) {
        String text = comp.getText();
        // Resetting val first means a failed parse leaves 0 rather than the previous value, so
        // "12a" or " 7" returns false and a later store writes 0.
        val = 0;
        try {
           val = Integer.parseInt( text );
           return true;
        }
        catch ( NumberFormatException ex ) {
           return false;
        }
    }

    public boolean store( JTextField comp ) {
        node.putInt( pref, val );
        return true;
    }

    public void restore(JTextField comp) {
        comp.setText( node.getInt( pref, defValue ) + "" );
    }

}
