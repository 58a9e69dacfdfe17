package com.cyleno.ui.api;

import com.cyleno.core.api.TicketNumbers;
import com.cyleno.ui.coloring.FrequencyNumberColoring;
import com.cyleno.ui.coloring.MultiPoolNumberColoring;
import com.cyleno.ui.coloring.NumberColoringManager;
import com.cyleno.ui.coloring.SimpleNumberColoring;

import java.awt.Color;
import java.awt.Component;

import org.openide.util.NbBundle;
import org.openide.util.Parameters;

/**
 * Definition of number coloring. Suggested way of using coloring:
 * <ul>
 * <li/>Create a colored component that displays numbers
 * <li/>Register the component to NumberColoring service by calling <code>register()</code>
 * <li/>Call <code>getCurrent()</code> to get the current coloring
 * <li/>Use <code>getColor()</code> to return the color for the number being displayed
 * <li/>When the component is no more in use, please unregister using <code>unregister()</code> method.
 * </ul>
 */
public abstract class NumberColoring implements Comparable<NumberColoring> {
    /**
     * No number coloring. Use instead of null if no number coloring is preferred.
     */
    public static final NumberColoring NONE = new NumberColoring(
        NbBundle.getMessage(NumberColoring.class, "LBL_NoColoring")) {
        public Color getColor(int number, String poolId) {
            return null;
        }};
    
    /**
     * Returns current coloring.
     */
    public static NumberColoring getCurrent () {
        return NumberColoringManager.getDefault().getCurrentColoring();
    }
    
    /**
     * Sets new coloring.
     * @param source source component where the coloring comes from
     * @param coloring new coloring
     */
    public static void setCurrent(Component source, NumberColoring coloring) {
        NumberColoringManager.getDefault().useColoringFrom(source, coloring);
    }
    
    /**
     * Registers component to receive notification about changes of current 
     * number coloring.
     * @param colorable a component that is colorable
     */
    public static void register (Component colorable) {
        NumberColoringManager.getDefault().register(colorable);
    }
    
    /**
     * Unregisters component from receiving notification about changes of 
     * current number coloring.
     * @param colorable a component that is colorable
     */
    public static void unregister (Component colorable) {
        NumberColoringManager.getDefault().unregister(colorable);
    }
    
    /**
     * Returns a simple number coloring of the given numbers in the given pool.
     */
    public static NumberColoring create (String displayName, String poolId, final int... numbers) {
        return new SimpleNumberColoring (displayName, poolId, numbers);
    }
    
    /**
     * Returns a simple number coloring of the given numbers in the given pools.
     */
    public static NumberColoring create(String name, String[] pools, int[] numbers) {
        return new MultiPoolNumberColoring(name, pools, numbers);
    }
    
    /**
     * Returns a coloring based on how often numbers appear in the given tickets.
     * @param name display name for the coloring
     * @param draws tickets to use for coloring
     */
    public static NumberColoring create(String name, TicketNumbers[] draws) {
        return new FrequencyNumberColoring(name, draws);
    }
    
    private final String displayName;
    
    protected NumberColoring (String displayName) {
        Parameters.notEmpty("displayName", displayName);
        if (displayName.toLowerCase().contains ("<html>"))
            throw new IllegalArgumentException ("Display name cannot contain HTML tags.");
        this.displayName = displayName;
    }
    public final int compareTo (NumberColoring other) {
        return displayName.compareTo(other.displayName);
    }
    
    /**
     * Returns display name for this coloring.
     */
    public final String getDisplayName() {
        return displayName;
    }

    /**
     * Returns the associated color.
     * @param number the number to color
     * @param poolId ID of the pool that the number comes from
     * @return color that corresponds to the number and pool, or null
     */
    public abstract Color getColor(int number, String poolId);

    /**
     * Let the coloring enable or disable itself.
     */
    public boolean isEnabled() {
        return true;
    }

    /**
     * Called when the coloring becomes the current coloring.
     * By default this method does nothing.
     * @return true if coloring can be selected
     */
    protected boolean onActivate() {
        return true;
    }
    
    /**
     * Called after the coloring stops being current coloring.
     * By default this method does nothing.
     */
    protected void onDeactivate() {}
    
    /**
     * Returns a description of the coloring.
     * When a subclass does not implement this method, null will be returned.
     */
    public String getDescription() { return null; }
    
    /**
     * Display name of the coloring. Disabled ones are rendered in italic
     */
    @Override
    public final String toString() {
        return isEnabled() ? displayName : "<html><i>" + displayName;
    }
    
    /**
     * Notifies that this coloring has changed.
     */
    protected final void fireColoringChanged () {
        NumberColoringManager.getDefault().notifyColoringChanged(this);
    }
    
}
