/*
 * The tests work the models and panels behind the dialogs without showing them. The first test
 * stores three NY draws near today, lists the missing draws, adds one and ignores one. It then
 * edits the stored draws and saves them with wn.set. Closing and reopening the lottery checks what
 * was kept. The second test stores two Powerball draws, sets a payout and a ticket cost, and
 * clicks the panel's check button; it reads the panel's private fields by reflection.
 */
package com.cyleno.wn.ui;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.LotteryManager;
import com.cyleno.core.api.MatchResult;
import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawDate;
import com.cyleno.core.api.wn.DrawMatcher;
import com.cyleno.core.impl.Payouts;
import com.cyleno.ui.UiTestLottery;
import com.cyleno.ui.api.TicketEditor;
import com.cyleno.wn.WinningNumbersImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Winning numbers through the models and panels the dialogs use:
 * add missing draws (the scheduled dates not stored, each added or ignored),
 * edit the draws (replace, remove, hide) kept in winningnumbers.db across a
 * reopening, and the past winnings of one ticket.
 */
public class WinningNumbersJobsTest {

    @Rule
    public UiTestLottery lottery = new UiTestLottery();

    /**
     * Rebuilds the day from year, month and day only, which drops the time of day; drawId picks
     * the draw of that day, 0 or 1 for NY's two draws.
     */
    private static DrawDate nyDate(WinningNumbersImpl wn, int daysAgo, int drawId) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        Date day = new java.util.GregorianCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).getTime();
        return wn.getDrawDateFactory().createDrawDate(day, drawId);
    }

    @Test
    public void addMissingDrawsThenEditThemAndReopen() throws Exception {
        lottery.open("_usa/NY_numbers");
        WinningNumbersImpl wn = WinningNumbersImpl.getInstance();
        // m and e are draws 0 and 1 on days 2, 1 and 0 ago. With m2, m1 and e1 stored, e2, m0 and
        // e0 are the last three missing rows.
        DrawDate m2 = nyDate(wn, 2, 0), e2 = nyDate(wn, 2, 1), m1 = nyDate(wn, 1, 0), e1 = nyDate(wn, 1, 1);
        DrawDate m0 = nyDate(wn, 0, 0), e0 = nyDate(wn, 0, 1);
        Draw dm2 = wn.getDrawFactory().createDraw(m2, new int[]{4, 0, 7}, new int[0]);
        Draw dm1 = wn.getDrawFactory().createDraw(m1, new int[]{9, 9, 0}, new int[0]);
        Draw de1 = wn.getDrawFactory().createDraw(e1, new int[]{5, 5, 5}, new int[0]);
        wn.addDraws(Arrays.asList(dm2, dm1, de1));

        // Add missing draws: every scheduled date up to today that is neither stored nor ignored
        DrawTableModel missing = DrawTableModel.createMissingDrawsModel(wn);
        int n = missing.getRowCount();
        assertEquals(Arrays.asList(e2, m0, e0), Arrays.asList(missing.getDrawDateAt(n - 3), missing.getDrawDateAt(n - 2), missing.getDrawDateAt(n - 1)));
        // The first missing row is not before the schedule's first draw date.
        assertTrue(wn.getDrawSchedule().getFirstDrawDate().getTime() <= ((com.cyleno.wn.DrawDateImpl) missing.getDrawDateAt(0)).getCalendarDate().getTime());
        Draw dm0 = wn.getDrawFactory().createDraw(m0, new int[]{1, 1, 2}, new int[0]);
        // These change only the model; wn gets the added draw and the ignored date when AddPanel's
        // Save runs at 341.
        missing.addOrReplace(dm0);
        missing.ignoreDates(Collections.singletonList(e2));
        wn.add(missing.getVisibleDraws(), missing.getIgnoredDates()); // AddPanel's Save
        assertEquals(Arrays.asList(dm2, dm1, de1, dm0), wn.getDraws());
        DrawTableModel stillMissing = DrawTableModel.createMissingDrawsModel(wn);
        assertEquals(e0, stillMissing.getDrawDateAt(stillMissing.getRowCount() - 1));
        // With m0 stored and e2 ignored, the row before e0 is the evening draw three days ago, and
        // the count drops by two.
        assertEquals(nyDate(wn, 3, 1), stillMissing.getDrawDateAt(stillMissing.getRowCount() - 2)); // e2 is ignored now
        assertEquals(n - 2, stillMissing.getRowCount());

        // Edit: replace a draw, remove one, hide one; ManagePanel's Save
        DrawTableModel edit = DrawTableModel.createDefaultDrawsModel(wn, false);
        Draw dm2b = wn.getDrawFactory().createDraw(m2, new int[]{4, 0, 8}, new int[0]);
        edit.addOrReplace(dm2b);
        edit.removeDates(Collections.singletonList(e1));
        edit.setValueAt(Boolean.TRUE, Arrays.asList(m2, m1, m0).indexOf(m1), edit.getColumnCount() - 1);
        // waitFinished blocks until the save has finished, before the lottery is closed at 356.
        wn.set(edit.getVisibleDraws(), edit.getHiddenDraws(), edit.getIgnoredDates()).waitFinished();

        // Reopening makes a new instance, which must load the draws from winningnumbers.db.
        LotteryManager.getDefault().close(false, "test");
        lottery.open("_usa/NY_numbers");
        WinningNumbersImpl reopened = WinningNumbersImpl.getInstance();
        assertNotSame(wn, reopened);
        // Removed e1 is gone; hidden m1 appears only in getHiddenDraws, and ignored e2 is still
        // kept.
        assertEquals(Arrays.asList(dm2b, dm0), reopened.getDraws());
        assertEquals(Collections.singleton(m1), reopened.getHiddenDraws().keySet());
        assertEquals(Collections.singleton(e2), reopened.getIgnoredDates());
        assertTrue(new File(Lottery.getCurrent().getLotteryDir(), "winningnumbers.db").isFile());
    }

    /**
     * getDeclaredField looks only at the object's own class, not its superclasses.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void pastWinningsOfOneTicket() throws Exception {
        lottery.open("_usa/MULTISTATE_powerball");
        WinningNumbersImpl wn = WinningNumbersImpl.getInstance();
        // GregorianCalendar months count from 0, so 9 is October and 10 is November.
        Draw oct28 = wn.getDrawFactory().createDraw(wn.getDrawDateFactory().createDrawDate(new java.util.GregorianCalendar(2026, 9, 28).getTime(), -1),
                new int[]{5, 12, 23, 44, 61}, new int[]{14});
        Draw nov21 = wn.getDrawFactory().createDraw(wn.getDrawDateFactory().createDrawDate(new java.util.GregorianCalendar(2026, 10, 21).getTime(), -1),
                new int[]{9, 21, 34, 47, 66}, new int[]{18});
        wn.addDraws(Arrays.asList(oct28, nov21));
        DrawMatcher matcher = DrawMatcher.createDefault(wn.getDrawConfig());
        MatchResult threePlusOne = null;
        // The ticket 1 2 5 12 23 + 14 matches 5, 12, 23 and bonus 14 on Oct 28, a 3+1, and nothing
        // on Nov 21.
        for (MatchResult mr : matcher.getWinningMatchResults()) {
            if ("3+1".equals(mr.toString())) {
                threePlusOne = mr;
            }
        }
        // One winning draw pays 100; two draws at 2 each cost 4, leaving a balance of 96, as
        // asserted below.
        Payouts.getDefault().setPayout(threePlusOne, 100);
        Payouts.getDefault().setSingleTicketCost(2);

        final PastWinningsPanel panel = new PastWinningsPanel();
        TicketEditor editor = (TicketEditor) field(panel, "editor");
        Ticket t = com.cyleno.core.api.Lottery.getCurrent().getTicketFactory().createTicket(new int[]{1, 2, 5, 12, 23}, new int[]{14});
        editor.setTicket(t);
        // The click runs on the event thread, and a checked exception from reflection is rethrown
        // as an AssertionError so the test fails.
        SwingUtilities.invokeAndWait(() -> {
            try {
                ((JButton) field(panel, "btnCheck")).doClick();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The message takes 1 winning draw out of 2 checked.
        assertEquals(org.openide.util.NbBundle.getMessage(PastWinningsPanel.class, "Lbl_PastWinningDraws", 1, 2),
                ((JLabel) field(panel, "lblResult")).getText());
        assertEquals(1, ((javax.swing.JTable) field(panel, "tableResults")).getRowCount()); // Oct 28: 3+1
        // The expected texts use the default-locale number format.
        java.text.NumberFormat money = java.text.DecimalFormat.getNumberInstance();
        assertEquals(money.format(100), ((JTextField) field(panel, "txtWinnings")).getText());
        assertEquals(money.format(4), ((JTextField) field(panel, "txtCosts")).getText());
        assertEquals(money.format(96), ((JTextField) field(panel, "txtBalance")).getText());
    }
}
