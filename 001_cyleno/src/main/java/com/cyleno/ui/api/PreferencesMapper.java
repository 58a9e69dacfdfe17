/*
 * Binds Swing components to entries in a Preferences subtree, restoring each component from
 * preferences as soon as it is mapped and writing all of them back on store. forClass roots a
 * mapper at component_storage, then at a node named after the class with com.cyleno shortened to
 * ce. Key strings may contain slashes. Every segment before the last names a child node, with
 * spaces turned into underscores, and the last segment is the key. Each map call registers one
 * PreferencesStorage per component, keyed by the component object, so mapping a component again
 * replaces its storage. store runs a prepare pass over all storages first and writes only if every
 * prepare succeeds.
 */
package com.cyleno.ui.api;

import com.cyleno.ui.prefs.BooleanToggleButtonStorage;
import com.cyleno.ui.prefs.ChecksTableStorage;
import com.cyleno.ui.prefs.ComboBoxSelectionStorage;
import com.cyleno.ui.prefs.DoubleSpinnerStorage;
import com.cyleno.ui.prefs.IntSpinnerStorage;
import com.cyleno.ui.prefs.IntTextFieldStorage;
import com.cyleno.ui.prefs.LongSpinnerStorage;
import com.cyleno.ui.prefs.StringTextFieldStorage;
import com.cyleno.ui.prefs.TableSortOrderStorage;
import com.cyleno.ui.prefs.WindowStorage;
import com.cyleno.ui.support.ChecksTable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.text.JTextComponent;

/** Provides easy-to-use storage of literal-type components to Preferences subtree.
 * 
 */
public final class PreferencesMapper {
    /**
     * Raw storage type, because each component kind has a differently typed storage.
     */
    private final Map<Object, PreferencesStorage> component2storage = new HashMap<Object, PreferencesStorage>();
    private final Preferences prefs;
    
    private static final String COMPONENT_STORAGE_NODE_NAME = "component_storage";

    private PreferencesMapper(Preferences node) {
        this.prefs = node;
    }
    
    /**
     * Example: the class com.cyleno.ui.Foo gets the node component_storage/ce.ui.Foo under the
     * given preferences.
     */
    public static PreferencesMapper forClass(Class clss, Preferences prefs) {
        return new PreferencesMapper(prefs.node(COMPONENT_STORAGE_NODE_NAME).node(toPreferencesName(clss)));
    }

    private static String toPreferencesName(Class clss) {
        String res = clss.getName();
        // The argument is a regular expression; the escaped dot matches only a literal dot, and
        // every occurrence is replaced.
        res = res.replaceAll("com\\.cyleno", "ce");
        return res;
    }
    
    /** Erase all stored properties
     * 
     * @return 
     */
    public static boolean clearAll(Preferences prefs) {
        // Removes the shared component_storage node, which wipes the stored values of every class
        // at once, not just one mapper's.
        try {
            prefs.node(COMPONENT_STORAGE_NODE_NAME).removeNode();
            return true;
        } catch (BackingStoreException e) {
            Logger.getLogger(PreferencesMapper.class.getName()).log(Level.INFO, "Failed to clear component storage", e);
            return false;
        }
    }
    
    /** Store values of all mapped components to preferences.
     * 
     * @return false if any component failed to prepare its data
     */
    public boolean store() {
        // perform prepare/commit in two stages
        for (Object comp : component2storage.keySet()) {
            // First pass: any failing prepare stops the method before anything has been written.
            PreferencesStorage storage = component2storage.get(comp);
            if (!storage.prepare(comp)) {
                Logger.getLogger(PreferencesMapper.class.getName()).log(Level.FINE,
                        "prepare failed for " + comp);
                return false;
            }
        }
        for (Object comp : component2storage.keySet()) {
            PreferencesStorage storage = component2storage.get(comp);
            // Second pass: a failed store is only logged and does not change the return value.
            if (!storage.store(comp)) {
                Logger.getLogger(PreferencesMapper.class.getName()).log(Level.FINE,
                        "commit failed for " + comp);
            }
        }
        
        return true;
    }
    
    /**
     * The value is restored straight away, so the component shows its stored state from the moment
     * it is mapped; the type parameter ties each storage to its component type.
     */
    public <T> void map(PreferencesStorage<T> storage, T comp) {
        component2storage.put(comp, storage);
        storage.restore(comp);
    }
    
    public void map(String pref, ChecksTable checksTable) {
        // Must run before pref is cut down to its last segment, because the node path comes from
        // the full string.
        Preferences pn = nodeFor(pref);
        pref = lastComponent(pref);
        PreferencesStorage<ChecksTable> pm = new ChecksTableStorage(pn, pref);
        pm.restore(checksTable);
        component2storage.put(checksTable, pm);
        return;
    }

    public void map(String pref, int def, JTextField comp) {
        Preferences pn = nodeFor(pref);
        pref = lastComponent(pref);
        // The int default and the key go to the storage, which restores the field at once.
        PreferencesStorage<JTextField> pm = new IntTextFieldStorage(pn, pref, def);
        pm.restore(comp);
        component2storage.put(comp, pm);
    }

    public void map(String pref, String def, JTextComponent comp) {
        Preferences pn = nodeFor(pref);
        pref = lastComponent(pref);
        PreferencesStorage<JTextComponent> pm = new StringTextFieldStorage(pn, pref, def);
        pm.restore(comp);
        component2storage.put(comp, pm);
    }

    public void map(String pref, int def, JComboBox comp) {
        Preferences pn = nodeFor(pref);
        pref = lastComponent(pref);
        PreferencesStorage<JComboBox> pm = new ComboBoxSelectionStorage(pn, pref, def);
        pm.restore(comp);
        component2storage.put(comp, pm);
    }

    public void map(String pref, int def, JSpinner comp) {
        Preferences pn = nodeFor(pref);
        pref = lastComponent(pref);
        PreferencesStorage<JSpinner> pm = new IntSpinnerStorage(pn, pref, def);
        pm.restore(comp);
        component2storage.put(comp, pm);
    }

    public void map(String pref, long def, JSpinner comp) {
        Preferences pn = nodeFor(pref);
        pref = lastComponent(pref);
        PreferencesStorage<JSpinner> pm = new LongSpinnerStorage(pn, pref, def);
        pm.restore(comp);
        component2storage.put(comp, pm);
    }

    public void map(String pref, double def, JSpinner comp) {
        Preferences pn = nodeFor(pref);
        pref = lastComponent(pref);
        PreferencesStorage<JSpinner> pm = new DoubleSpinnerStorage(pn, pref, def);
        pm.restore(comp);
        component2storage.put(comp, pm);
    }

    public void map(String pref, boolean def, JToggleButton comp) {
        Preferences pn = nodeFor(pref);
        pref = lastComponent(pref);
        PreferencesStorage<JToggleButton> pm = new BooleanToggleButtonStorage(pn, pref, def);
        pm.restore(comp);
        component2storage.put(comp, pm);
    }

    /**
     * Split panes use an inline storage. prepare always succeeds, store writes the current divider
     * location as an int, and restore reads it back with defloc as the fallback. The component
     * argument is ignored in favor of the captured spl.
     */
    public void map(final String prefn, final int defloc, final JSplitPane spl) {
        final Preferences pn = nodeFor(prefn);
        final String pref = lastComponent(prefn);
        PreferencesStorage<Component> pm = new PreferencesStorage<Component>() {
            
            // Only a copy of the location last written by store; restore does not read it.
            int val;
            
            @Override
            public boolean prepare(Component comp) {
                return true;
            }
            
            @Override
            public boolean store(Component comp) {
                val = spl.getDividerLocation();
                pn.putInt(pref, val);
                return true;
            }
            
            @Override
            public void restore(Component comp) {
                int nloc = pn.getInt(pref, defloc);

                spl.setDividerLocation(nloc);
                
                // Asks for a new layout and repaint so the restored divider position shows at
                // once.
                spl.revalidate();
                spl.repaint();
            }
        };
        pm.restore(spl);
        component2storage.put(spl, pm);
    }

    
    public void map(String pref, Point loc, Dimension sz, Window w) {
        Preferences pn = nodeFor(pref);
        pref = lastComponent(pref);
        PreferencesStorage<Window> pm = new WindowStorage(pn, pref, loc, sz);
        pm.restore(w);
        component2storage.put(w, pm);
    }

    public void map(String pref, Window w) {
        // Uses the window's current location and size as the defaults for its stored bounds.
        map(pref, w.getLocation(), w.getSize(), w);
    }

    public void map(String pref, JTable table) {
        Preferences pn = nodeFor(pref);
        pref = lastComponent(pref);
        PreferencesStorage<JTable> pm = new TableSortOrderStorage(pn, pref);
        pm.restore(table);
        component2storage.put(table, pm);
    }
    
    // -------------------------------------------------------
    // utility methods
    // -------------------------------------------------------
    
    private Preferences nodeFor(String pref) {
        // Without a slash, the key lives directly in this mapper's node.
        if (pref.indexOf("/") == -1) {
            return prefs;
        }
        Preferences pn = prefs;
        String[] arr = pref.split("/");
        for (int i = 0; i < arr.length - 1; i++) {
            // Example: "main dialog/split" gives the child node main_dialog with the key split;
            // spaces are replaced only in node names, never in the key.
            pn = pn.node(arr[i].replace(' ', '_'));
        }
        
        return pn;
    }
    
    
    /**
     * Returns the text after the last slash, or the whole string when there is none.
     */
    private String lastComponent(String pref) {
        if (pref.indexOf("/") == -1) {
            return pref;
        }
        String[] arr = pref.split("/");
        return arr[arr.length - 1];
    }
    
}
