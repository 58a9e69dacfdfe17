/*
 * Colors every number by parity and ignores the pool id: a remainder of 1 after division by two
 * gives the odd color, and any other remainder, zero included, gives the even color.
 */
package com.cyleno.ui.coloring;

import com.cyleno.ui.api.NumberColoring;

import java.awt.Color;

import org.openide.util.NbBundle;

public class OddEvenColoring extends NumberColoring {
    private static final Color colorOdd = new Color(0xa8, 0xa8, 0xff);
    private static final Color colorEven = new Color(0xa8, 0xff, 0xa8);

    public OddEvenColoring() {
        super(NbBundle.getMessage(OddEvenColoring.class, "LBL_Odd/Even"));
    }

    @Override
    public Color getColor(int number, String poolId) {
        return number % 2 == 1 ? colorOdd : colorEven;
    }
}
