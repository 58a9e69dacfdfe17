package com.cyleno.ui.impl;

/**
 * Array of numbers rendered in a single table cell.
 * @see NumberArrayRenderer
 */
public interface NumberArray {
    /**
     * Total number of elements in array.
     */
    public int getSize();

    /**
     * @param idx from 0 to <code>getSize() - 1</code>
     */
    public int getNumberAt(int idx);

    /**
     * String drawn between items.
     */
    public String getSeparator();
}
