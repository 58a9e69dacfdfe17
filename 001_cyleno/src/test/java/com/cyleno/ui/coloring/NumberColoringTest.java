/*
 * Opens Sportka, replaces its winning numbers with three draws, and checks HotColdColoring against
 * the frequency thresholds in HotColdSettings, then the odd/even and high/low colourings. In these
 * draws 1 and 2 are drawn three times and 3 twice, while 49 appears only as the bonus.
 */
package com.cyleno.ui.coloring;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawDate;
import com.cyleno.ui.UiTestLottery;
import com.cyleno.wn.WinningNumbersImpl;

import java.awt.Color;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Number colouring on Sportka: hot/cold numbers by the thresholds of the Options over the winning numbers,
 * odd/even and high/low.
 */
public class NumberColoringTest {

    @Rule
    public final UiTestLottery lottery = new UiTestLottery();

    @Test
    public void hotColdThresholdsOddEvenHighLow() throws Exception {
        lottery.openSportka();
        WinningNumbersImpl wn = Lottery.getCurrent().getLookup().lookup(WinningNumbersImpl.class);
        Draw d1 = wn.getDrawFactory().createDraw(date(wn, 48), new int[]{1, 2, 3, 4, 5, 6}, new int[]{49});
        Draw d2 = wn.getDrawFactory().createDraw(date(wn, 49), new int[]{1, 2, 3, 10, 20, 30}, new int[]{49});
        Draw d3 = wn.getDrawFactory().createDraw(date(wn, 50), new int[]{1, 2, 11, 12, 13, 14}, new int[]{49});
        // waitFinished makes sure the draws are in place before the colourings count them.
        wn.set(Arrays.asList(d1, d2, d3), Collections.<Draw>emptyList(), Collections.<DrawDate>emptyList()).waitFinished();

        HotColdSettings settings = HotColdSettings.getDefault();
        // Both bounds are inclusive here: 0 draws is cold, 3 or more is hot, so only 1 and 2 are
        // hot.
        settings.setMaxColdFrequency(0);
        settings.setMinHotFrequency(3);
        HotColdColoring hotCold = new HotColdColoring();
        Color hot = settings.getHotColor(), cold = settings.getColdColor();
        assertEquals(hot, hotCold.getColor(1, "main"));      // drawn 3 times
        assertNull(hotCold.getColor(3, "main"));             // twice: neither
        assertNull(hotCold.getColor(4, "main"));             // once: neither
        assertEquals(cold, hotCold.getColor(49, "main"));    // only as the bonus, which is not counted
        settings.setMaxColdFrequency(2);
        // Called after the threshold change and before the next getColor; 3, drawn twice, is now
        // within the cold maximum of 2.
        hotCold.needsRefresh();
        assertEquals(cold, hotCold.getColor(3, "main"));
        // 2, drawn three times, stays hot under the new cold threshold.
        assertEquals(hot, hotCold.getColor(2, "main"));

        OddEvenColoring oddEven = new OddEvenColoring();
        // 1 and 49 are both odd and get the same colour.
        assertEquals(oddEven.getColor(1, "main"), oddEven.getColor(49, "main"));
        assertNotEquals(oddEven.getColor(1, "main"), oddEven.getColor(2, "main"));
        HighLowColoring highLow = new HighLowColoring();
        // 1 and 24 are in the same half; the colour changes between 24 and 25.
        assertEquals(highLow.getColor(1, "main"), highLow.getColor(24, "main"));
        assertNotEquals(highLow.getColor(24, "main"), highLow.getColor(25, "main"));
    }

    private static DrawDate date(WinningNumbersImpl wn, int week) {
        // The three draws fall on Wednesdays of weeks 48, 49 and 50 of one year.
        return DrawDate.create(wn, (short) 2026, (short) week, (short) Calendar.WEDNESDAY, (short) 0);
    }
}
