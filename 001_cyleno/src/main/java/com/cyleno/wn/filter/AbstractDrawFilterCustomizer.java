/*
 * A base Swing panel, using GridBagLayout, for editing one kind of draw filter. It carries the
 * display name, description and type key shown by a chooser, plus the winning numbers it edits
 * against. Subclasses turn their current settings, together with a day/label selection supplied by
 * the caller, into a filter and load settings back from one. Provider lets each kind be created on
 * demand.
 */
package com.cyleno.wn.filter;

import com.cyleno.wn.WinningNumbersImpl;

import java.awt.GridBagLayout;

import javax.swing.JPanel;

public abstract class AbstractDrawFilterCustomizer extends JPanel {

    private final String displayName;
    private final String description;
    private final String type;
    private final WinningNumbersImpl wn;
    /**
     * The property name fired when the customizer's settings change.
     */
    protected static final String PROP_FILTER = "DrawFilter";

    public AbstractDrawFilterCustomizer(WinningNumbersImpl wn, String type, String displayName, String description) {
        super(new GridBagLayout());
        setOpaque(false);
        this.wn = wn;
        this.displayName = displayName;
        this.description = description;
        this.type = type;
    }

    public final String getDisplayName() {
        return displayName;
    }

    public final String getDescription() {
        return description;
    }

    protected final WinningNumbersImpl getWinningNumbers() {
        return wn;
    }

    /**
     * The day/label selection comes from the caller; the customizer adds only its own settings,
     * such as a count.
     */
    public abstract AbstractDrawFilter getDrawFilter(int[] days, int[] labels, boolean acceptAll);

    /**
     * Implementations may reject a filter of another kind with IllegalArgumentException.
     */
    public abstract void setDrawFilter(AbstractDrawFilter filter) throws IllegalArgumentException;

    final String getType() {
        return type;
    }

    public abstract static class Provider {

        public abstract AbstractDrawFilterCustomizer create(WinningNumbersImpl wn);
    }

}
