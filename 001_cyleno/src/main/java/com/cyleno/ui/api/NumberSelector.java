package com.cyleno.ui.api;

import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

/**
 * Swing-backed selector that keeps a separate selection per pool id, shown through getComponent.
 */
public abstract class NumberSelector {
    
    /** Get selected numbers from pool with given ID.
     * @param pool
     * @return 
     */
    public abstract int[] getSelectedNumbers(String pool);

    /** Set numbers selected for given pool
     * 
     * @param pool
     * @param values 
     */
    public abstract void setSelectedNumbers(String pool, int[] values);
    
    public abstract void setEnabled(String pool, boolean flg);
    
    /** Set enabled numbers for given pool
     * 
     * @param pool
     * @param values 
     */
    public abstract void setEnabled(String pool, boolean flg, int... values);

    /** Property name for notifications when user modifies selection.
     * 
     */
    public static final String PROP_SELECTED_NUMBERS = "selectedNumbers";
    
    public abstract JComponent getComponent();
        
    /**
     * Listeners receive PROP_SELECTED_NUMBERS events when the user changes a selection.
     */
    public abstract void addPropertyChangeListener(PropertyChangeListener listener);
    
    public abstract void removePropertyChangeListener(PropertyChangeListener listener);
    
}
