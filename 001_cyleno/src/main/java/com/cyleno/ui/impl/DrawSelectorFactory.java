/*
 * Declares three abstract methods that build a DrawSelector for a Lottery, one of them taking a
 * flag for range selection, and leaves the construction to subclasses.
 */
package com.cyleno.ui.impl;

import com.cyleno.core.api.Lottery;
import com.cyleno.ui.api.DrawSelector;

/**
 * Factory used to create draw selectors.
 */
public abstract class DrawSelectorFactory {
    public abstract DrawSelector createDefault(Lottery lottery);
    public abstract DrawSelector createDefault(Lottery lottery, boolean allowRangeSelection);
    public abstract DrawSelector createExtended(Lottery lottery);
}
