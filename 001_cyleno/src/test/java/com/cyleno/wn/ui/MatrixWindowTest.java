/*
 * Two Sportka draws are stored out of date order, then the matrix top component is opened on the
 * event thread and its JTable is read directly.
 */
package com.cyleno.wn.ui;

import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawDate;
import com.cyleno.ui.UiTestLottery;
import com.cyleno.wn.WinningNumbersImpl;

import java.util.Arrays;
import java.util.Calendar;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The winning-numbers matrix window on Sportka: one row for each draw, with its date and numbers.
 */
public class MatrixWindowTest {

    @Rule
    public final UiTestLottery lottery = new UiTestLottery();

    @Test
    public void showsTheDraws() throws Exception {
        lottery.openSportka();
        WinningNumbersImpl wn = WinningNumbersImpl.getInstance();
        Draw first = wn.getDrawFactory().createDraw(DrawDate.create(wn, (short) 2026, (short) 49, (short) Calendar.SUNDAY, (short) 0),
                new int[]{1, 2, 3, 4, 5, 6}, new int[]{7});
        Draw second = wn.getDrawFactory().createDraw(DrawDate.create(wn, (short) 2026, (short) 50, (short) Calendar.WEDNESDAY, (short) 0),
                new int[]{10, 20, 30, 40, 45, 49}, new int[]{11});
        // Added as second then first, yet row 0 shows the week-49 draw, so rows follow the draws'
        // dates, not the order of adding.
        wn.addDraws(Arrays.asList(second, first));

        final MatrixTopComponent tc = MatrixTopComponent.getDefault();
        // invokeAndWait returns only after componentOpened has run on the event thread; the close
        // in finally leaves the shared default component closed.
        SwingUtilities.invokeAndWait(() -> tc.componentOpened());
        try {
            JTable table = tc.getTable();
            assertEquals(2, table.getRowCount());
            assertEquals(first.getDate(), table.getValueAt(0, 0));
            assertEquals(second.getDate(), table.getValueAt(1, 0));
            // Column 1 shows the main numbers separated by spaces, then " + " and the bonus.
            assertEquals("10 20 30 40 45 49 + 11", String.valueOf(table.getValueAt(1, 1)));
        } finally {
            SwingUtilities.invokeAndWait(() -> tc.componentClosed());
        }
    }
}
