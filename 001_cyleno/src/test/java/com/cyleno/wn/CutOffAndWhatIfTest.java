/*
 * Adds three Powerball draws and checks that a cut-off draw hides the later ones from getDraws but
 * not from getDrawsNoCutoff. It also checks that CutOffNumberColoring and WhatIfNumberColoring
 * colour only the numbers of their draw, in the pool they belong to.
 */
package com.cyleno.wn;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.ui.UiTestLottery;
import com.cyleno.ui.impl.WhatIfProvider;
import com.cyleno.wn.ui.impl.WhatIfNumberColoring;

import java.util.Arrays;
import java.util.GregorianCalendar;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Cut-off date and what-if draw: the cut-off date hides the later draws from
 * everything that reads the draws and colours the numbers of the next draw;
 * a what-if draw colours its numbers.
 */
public class CutOffAndWhatIfTest {

    @Rule
    public UiTestLottery lottery = new UiTestLottery();

    /**
     * The month is Calendar's 0-based month (10 is November). −1 is passed as the draw date's
     * second argument, and the single extra number goes in as the bonus ball.
     */
    private static Draw pb(WinningNumbersImpl wn, int month, int day, int[] numbers, int powerball) {
        return wn.getDrawFactory().createDraw(wn.getDrawDateFactory().createDrawDate(new GregorianCalendar(2026, month, day).getTime(), -1),
                numbers, new int[]{powerball});
    }

    @Test
    public void cutOffHidesLaterDrawsAndColoursTheNextOne() throws Exception {
        lottery.open("_usa/MULTISTATE_powerball");
        WinningNumbersImpl wn = WinningNumbersImpl.getInstance();
        Draw nov18 = pb(wn, 10, 18, new int[]{6, 16, 28, 50, 63}, 1);
        Draw nov21 = pb(wn, 10, 21, new int[]{9, 21, 34, 47, 66}, 18);
        Draw nov25 = pb(wn, 10, 25, new int[]{4, 13, 25, 42, 57}, 11);
        wn.addDraws(Arrays.asList(nov18, nov21, nov25));

        // With the cut-off at Nov 18, only that draw is left in getDraws; the 21st and 25th are
        // hidden.
        wn.setCutOffDraw(nov18);
        assertEquals(Arrays.asList(nov18), wn.getDraws());
        assertEquals(3, wn.getDrawsNoCutoff().size());
        assertTrue(wn.hasHiddenDraws());
        wn.setCutOffDraw(null);
        assertEquals(3, wn.getDraws().size());

        TicketConfig config = wn.getDrawConfig();
        String mainPool = config.getMainNumberPoolId(0), pbPool = config.getBonusNumberPoolId(0);
        CutOffNumberColoring next = new CutOffNumberColoring();
        next.setCurrentDraw(nov21); // as CutOffDatePanel does for the draw after the cut-off date
        // 9 is a main number of Nov 21 and 18 is its Powerball. 18 asked for in the main pool gets
        // no colour, so the pool counts as well as the number.
        assertNotNull(next.getColor(9, mainPool));
        assertNotNull(next.getColor(18, pbPool));
        assertNull(next.getColor(18, mainPool));
        // 6 belongs only to Nov 18, not to the current draw.
        assertNull(next.getColor(6, mainPool));
        // With no draw, nothing is coloured.
        next.setCurrentDraw(null);
        assertNull(next.getColor(9, mainPool));
    }

    @Test
    public void whatIfDrawColoursItsNumbers() throws Exception {
        lottery.open("_usa/MULTISTATE_powerball");
        WinningNumbersImpl wn = WinningNumbersImpl.getInstance();
        WhatIfNumberColoring coloring = new WhatIfNumberColoring();
        // Off until a what-if draw arrives.
        assertFalse(coloring.isEnabled());
        Draw whatIf = pb(wn, 11, 12, new int[]{1, 2, 5, 12, 23}, 14); // typed in the what-if toolbar
        WhatIfProvider.getDefault().setDraw(whatIf);
        for (int i = 0; i < 3; i++) {
            SwingUtilities.invokeAndWait(() -> { }); // the provider delivers on the EDT, twice removed
        }
        TicketConfig config = wn.getDrawConfig();
        assertTrue(coloring.isEnabled());
        // 12 and 14 are the typed main and Powerball numbers. 13 is not in the draw.
        assertNotNull(coloring.getColor(12, config.getMainNumberPoolId(0)));
        assertNotNull(coloring.getColor(14, config.getBonusNumberPoolId(0)));
        assertNull(coloring.getColor(13, config.getMainNumberPoolId(0)));
        // Clears the draw set on the default provider.
        WhatIfProvider.getDefault().reset();
    }
}
