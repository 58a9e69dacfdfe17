/*
 * Highlights a fixed set of numbers in a single pool. getColor returns the highlight color only
 * when both the pool id and the number match, and null otherwise. The given array is copied into a
 * hash set, so duplicates collapse and later changes to the array have no effect.
 */
package com.cyleno.ui.coloring;

import com.cyleno.ui.api.NumberColoring;

import java.awt.Color;
import java.util.HashSet;
import java.util.Set;

import org.openide.util.Parameters;

public class SimpleNumberColoring extends NumberColoring {
    private final String poolId;
    private final Set<Integer> numbers;
    private static final Color colorHighlight = new Color(0xff, 0xff, 0x80);

    public SimpleNumberColoring(String displayName, String poolId, int[] _numbers) {
        super(displayName);
        // The pool id must be non-null and non-empty; Parameters throws otherwise.
        Parameters.notEmpty("pool id", poolId);
        this.poolId = poolId;
        this.numbers = new HashSet<Integer>(_numbers.length);
        for (int num : _numbers) {
            this.numbers.add(num);
        }
    }

    @Override
    public Color getColor(int number, String poolId) {
        Color bkColor = null;
        if (this.poolId.equals(poolId) && numbers.contains(number)) {
            bkColor = colorHighlight;
        }
        return bkColor;
    }
}
