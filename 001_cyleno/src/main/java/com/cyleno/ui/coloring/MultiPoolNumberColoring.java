package com.cyleno.ui.coloring;

import com.cyleno.ui.api.NumberColoring;
import com.cyleno.ui.impl.Utilities;

import java.awt.Color;

import org.openide.util.Parameters;

/**
 * Simply highlights the numbers set in that implementation.
 */
public class MultiPoolNumberColoring extends NumberColoring {

    private final String[] pools;
    private final int[] numbers;

    private static final Color colorHighlight = new Color(255, 255, 128);

    /**
     * Constructor.
     * @param displayName the name that will be used in the number coloring
     *  choosing combobox.
     * @param pools the pool of each number, same length as numbers.
     * @param numbers numbers to highlight.
     */
    public MultiPoolNumberColoring(String displayName, String[] pools, int[] numbers) {
        super(displayName);
        Parameters.notNull("pools", pools);
        Parameters.notNull("numbers", numbers);
        if (pools.length != numbers.length) {
            throw new IllegalArgumentException("Arrays must have same count of elements.");
        }
        this.pools = Utilities.copyArray(pools);
        this.numbers = Utilities.copyArray(numbers);
    }

    @Override
    public Color getColor(int number, String poolId) {
        for (int i = 0; i < numbers.length; i++) {
            if (number == numbers[i] && pools[i].equals(poolId)) {
                return colorHighlight;
            }
        }

        return null;
    }
}
