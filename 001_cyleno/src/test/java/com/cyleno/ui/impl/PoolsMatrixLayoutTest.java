/*
 * Checks a number matrix layout on two lotteries: which shape indices a ticket fills, which shape
 * type a cell gets, and how highlighted numbers are counted per pool. The filled helper lists the
 * filled shape indices as text.
 */
package com.cyleno.ui.impl;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.Ticket;
import com.cyleno.ui.UiTestLottery;
import com.cyleno.ui.api.NumberHighlightProvider;
import com.cyleno.ui.api.NumberMatrixLayout;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The number matrix shows every pool of a ticket: the cells a ticket fills and the highlighted numbers it matches,
 * per position on a pick-3 ticket and with the Powerball as a circle of its own block on a Powerball ticket.
 */
public class PoolsMatrixLayoutTest {

    @Rule
    public final UiTestLottery lottery = new UiTestLottery();

    @Test
    public void cellsAndHighlightsPerPool() throws Exception {
        Lottery ny = lottery.open("_usa/NY_numbers");
        NumberMatrixLayout layout = NumberMatrixLayout.getLayouts(ny.getTicketConfig())[0];
        Ticket t = ny.getTicketFactory().createTicket(new int[]{4, 4, 5}, new int[0]);
        // Three blocks of ten, one per position: 4 4 5 fills shape 4 in the first block, 14 in the
        // second and 25 in the third.
        assertEquals("[10, 20]", Arrays.toString(layout.getSeparators()));
        assertEquals("4 14 25 ", filled(layout, t));
        // highlight selection of 4 4 5, as the matrix does it
        NumberHighlightProvider highlights = ny.getLookup().lookup(NumberHighlightProvider.class);
        for (int i = 0; i < layout.getShapeCount(); i++) {
            if (layout.isShapeFilled(i, t)) {
                // Each filled shape highlights its number in the pool of its own position, so 4 is
                // highlighted in the first two pools and 5 in the third.
                highlights.setHighlighted(layout.getNumberAt(i), layout.getPoolsAt(i)[0], true);
            }
        }
        assertEquals(3, layout.countHighlights(highlights));
        // For 5 4 4 only the middle 4 matches a highlight of its own pool.
        assertEquals(1, layout.countHighlights(ny.getTicketFactory().createTicket(new int[]{5, 4, 4}, new int[0]), highlights));

        Lottery pb = lottery.open("_usa/MULTISTATE_powerball");
        layout = NumberMatrixLayout.getLayouts(pb.getTicketConfig())[0];
        t = pb.getTicketFactory().createTicket(new int[]{1, 2, 3, 4, 26}, new int[]{26});
        assertEquals("0 1 2 3 25 94 ", filled(layout, t));
        assertEquals(NumberMatrixLayout.ShapeType.Circle, layout.getShape(94, t));
        assertEquals(NumberMatrixLayout.ShapeType.Square, layout.getShape(25, t));
        highlights = pb.getLookup().lookup(NumberHighlightProvider.class);
        highlights.setHighlighted(26, "pb", true);
        highlights.setHighlighted(5, "main", true);
        // Only the Powerball 26 counts: 26 is also a main number here, but the main pool
        // highlights only 5, which this ticket lacks.
        assertEquals(1, layout.countHighlights(t, highlights));
        // Six is the five main numbers plus one Powerball of this ticket shape.
        assertEquals(6, layout.getMaxHighlightCount());
    }

    private static String filled(NumberMatrixLayout layout, Ticket t) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < layout.getShapeCount(); i++) {
            sb.append(layout.isShapeFilled(i, t) ? i + " " : "");
        }
        return sb.toString();
    }
}
