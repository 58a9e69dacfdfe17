/*
 * Runs each draw filter over ten NY Numbers draws, two a day for five days, and checks which list
 * positions it returns. Also checks that a converting filter can fold the Powerball into the main
 * numbers. The filters run with a controller that never cancels.
 */
package com.cyleno.wn.filter;

import com.cyleno.core.api.TaskController;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.ui.UiTestLottery;
import com.cyleno.wn.DrawDateImpl;
import com.cyleno.wn.WinningNumbersImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The draw selector of the winning-numbers matrix (and the other windows):
 * all, latest N, latest range, all except the latest, oldest, date range, every
 * n-th draw, one draw of the day only, and the bonus numbers counted as main.
 */
public class DrawSelectorsTest {

    @Rule
    public UiTestLottery lottery = new UiTestLottery();

    /**
     * Never asks to cancel and drops progress messages.
     */
    private static final TaskController RUN = new TaskController() {
        public boolean isCancelRequested() {
            return false;
        }

        public void progress(String message) {
        }
    };

    /** Positions of the selected draws in the list. */
    private static List<Integer> selected(DrawFilter f, List<Draw> draws) {
        List<Integer> res = new ArrayList<Integer>();
        for (Draw d : f.filter(draws, RUN)) {
            res.add(draws.indexOf(d));
        }
        return res;
    }

    @Test
    public void selectorsOnPick3DrawnTwiceADay() throws Exception {
        lottery.open("_usa/NY_numbers");
        WinningNumbersImpl wn = WinningNumbersImpl.getInstance();
        // The index is 2 × (day − 1) + label: even indexes are midday and odd ones evening. The
        // numbers {day, label, 9} make each draw distinct.
        List<Draw> draws = new ArrayList<Draw>(); // Dec 1..5, Midday then Evening
        for (int day = 1; day <= 5; day++) {
            for (int label = 0; label < 2; label++) {
                draws.add(wn.getDrawFactory().createDraw(
                        wn.getDrawDateFactory().createDrawDate(new GregorianCalendar(2026, 11, day).getTime(), label),
                        new int[]{day, label, 9}, new int[0]));
            }
        }
        int[] none = new int[0];
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9), selected(new AllDrawFilter(none, none, true), draws));
        // The last four of ten.
        assertEquals(Arrays.asList(6, 7, 8, 9), selected(new LatestDrawFilter(none, none, true, 4), draws));
        // The 2nd to 4th latest, counting index 9 as the 1st.
        assertEquals(Arrays.asList(6, 7, 8), selected(new LatestRangeDrawFilter(none, none, true, 2, 4), draws));
        // All but the latest four.
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5), selected(new AllDrawsExceptFilter(none, none, true, 4), draws));
        assertEquals(Arrays.asList(0, 1, 2), selected(new OldestDrawFilter(none, none, true, 3), draws));
        // Both ends count: index 3 is Dec 2 evening and index 6 is Dec 4 midday.
        assertEquals(Arrays.asList(3, 4, 5, 6), selected(new DateRangeDrawFilter(none, none, true,
                (DrawDateImpl) draws.get(3).getDate(), (DrawDateImpl) draws.get(6).getDate()), draws));
        // Every third position. In ten draws it is 0, 3, 6, 9 whichever end is counted from.
        assertEquals(Arrays.asList(0, 3, 6, 9), selected(new NthDrawFilter(none, none, true, 3), draws));

        // Evening only: every day of the week with the second draw of the day
        int days = wn.getDrawSchedule().getDaysOfWeek().length;
        int[] allDays = new int[days];
        int[] evening = new int[days];
        for (int i = 0; i < days; i++) {
            allDays[i] = i;
            evening[i] = 1;
        }
        // Label 1 on every day leaves only the odd indexes, the latest two of which are 7 and 9.
        assertEquals(Arrays.asList(7, 9), selected(new LatestDrawFilter(allDays, evening, false, 2), draws));
        assertEquals(Arrays.asList(1, 3, 5, 7, 9), selected(new AllDrawFilter(allDays, evening, false), draws));
    }

    @Test
    public void powerballCountedAsSixMainNumbers() throws Exception {
        lottery.open("_usa/MULTISTATE_powerball");
        WinningNumbersImpl wn = WinningNumbersImpl.getInstance();
        Draw d = wn.getDrawFactory().createDraw(wn.getDrawDateFactory().createDrawDate(new GregorianCalendar(2026, 10, 21).getTime(), -1),
                new int[]{9, 21, 34, 47, 66}, new int[]{18});
        int[] none = new int[0];
        // Built with a single false, the convertor moves the one bonus number into the main
        // numbers, giving 6 main and 0 bonus.
        DrawFilter merged = new ConvertingDrawFilter(new AllDrawFilter(none, none, true), new BonusDrawConvertor(new boolean[]{false}));
        assertEquals(6, merged.getDrawConfig().getMainNumberCount());
        assertEquals(0, merged.getDrawConfig().getBonusNumberCount());
        Draw converted = merged.filter(Arrays.asList(d), RUN).get(0);
        // The Powerball 18 is placed in order among the main numbers, and the date stays the same.
        assertEquals("[9, 18, 21, 34, 47, 66]", Arrays.toString(converted.getNumbers(null)));
        assertEquals(d.getDate(), converted.getDate());
    }
}
