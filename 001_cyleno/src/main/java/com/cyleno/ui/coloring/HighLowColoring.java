/*
 * Colors a lottery number by whether it falls in the lower or upper half of its pool's range,
 * using the current lottery's ticket configuration to find that range.
 */
package com.cyleno.ui.coloring;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.ui.api.NumberColoring;

import java.awt.Color;

import org.openide.util.NbBundle;

public class HighLowColoring extends NumberColoring {
    private static final Color colorHigh = new Color(168, 168, 255);
    private static final Color colorLow = new Color(168, 255, 168);

    public HighLowColoring() {
        super(NbBundle.getMessage(HighLowColoring.class, "LBL_HighLow"));
    }

    @Override
    public Color getColor(int number, String poolId) {
        TicketConfig config = Lottery.getCurrent().getTicketConfig();
        int maxNumber;
        // A separate bonus pool in a single-main-pool lottery is split by its own maximum; any
        // other non-main pool there gets no color, and every other case uses the main maximum.
        if (config.isSingleMainPool() && !"main".equals(poolId)) {
            if (config.getSeparateBonusPoolIds().contains(poolId)) {
                maxNumber = config.getMaxBonus(poolId);
            } else {
                return null;
            }
        } else {
            maxNumber = config.getMaxNumber();
        }
        // Integer halving puts the middle number in the low half: with a maximum of 49, 49/2 is
        // 24, so 1 to 24 are low and 25 to 49 are high.
        if (number <= (maxNumber/2)) {
            return colorLow;
        } else {
            return colorHigh;
        }
    }
}
