/*
 * Checks where layouts put each number as a row and a column, with −1 for a number they don't
 * hold. The default layout builds its grid from a TicketPanelConfig; a user layout reads its given
 * grid, where −1 marks an empty cell.
 */
package com.cyleno.ui.ticketpanel;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.impl.Accessor;

import java.util.Collections;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The default layout places the numbers as the lottery's panel config says; a user layout places them as its
 * grid says, and compares by name and grid.
 */
public class TicketPanelLayoutTest {

    @Test
    public void defaultLayoutFollowsPanelConfig() {
        TicketConfig cfg = Accessor.DEFAULT.createTicketConfig(1, 49, 6, true, new int[0], new int[0], new String[0],
                Collections.<String, String>emptyMap(), true, false);
        TicketPanelConfig pc = new TicketPanelConfig(7, 7, TicketPanelConfig.Ordering.leftToRight,
                TicketPanelConfig.FirstNumberPosition.topLeft, Collections.<Integer, Integer>emptyMap(), "main");
        // 7 × 7, left to right from the top left: number n sits at row (n−1)/7 and column (n−1)%7.
        // So 8 is at row 1, column 0, and 49 is at column 6.
        TicketPanelLayout layout = new TicketPanelSetup(pc, Collections.<String, TicketPanelConfig>emptyMap()).getMainPanelLayout(cfg);
        assertTrue(layout.isDefault());
        assertEquals(7, layout.getRowCount());
        assertEquals(0, layout.getRowForNumber(1, "main"));
        assertEquals(0, layout.getColumnForNumber(1, "main"));
        assertEquals(1, layout.getRowForNumber(8, "main"));
        assertEquals(0, layout.getColumnForNumber(8, "main"));
        assertEquals(6, layout.getColumnForNumber(49, "main"));
        // 50 is outside 1–49, so it has no row.
        assertEquals(-1, layout.getRowForNumber(50, "main"));

        TicketPanelConfig topToBottom = new TicketPanelConfig(7, 7, TicketPanelConfig.Ordering.topToBottom,
                TicketPanelConfig.FirstNumberPosition.topRight, Collections.<Integer, Integer>emptyMap(), "main");
        // Top to bottom from the top right: 1 at column 6 and 2 below it at row 1. A column holds
        // 1–7, so 8 starts column 5.
        TicketPanelLayout l2 = new DefaultTicketPanelLayout(cfg, topToBottom);
        assertEquals(6, l2.getColumnForNumber(1, "main"));
        assertEquals(1, l2.getRowForNumber(2, "main"));
        assertEquals(5, l2.getColumnForNumber(8, "main"));
    }

    @Test
    public void userLayout() {
        // Row 0 is 3, empty, 1 and row 1 is 2, 4, empty, so 1 is at column 2 and 4 at column 1. 5
        // is absent and gets −1.
        UserTicketPanelLayout l = new UserTicketPanelLayout("Mine", new int[][]{{3, -1, 1}, {2, 4, -1}});
        assertFalse(l.isDefault());
        assertEquals(2, l.getRowCount());
        assertEquals(3, l.getColumnCount());
        assertEquals(0, l.getRowForNumber(1, "main"));
        assertEquals(2, l.getColumnForNumber(1, "main"));
        assertEquals(1, l.getColumnForNumber(4, "main"));
        assertEquals(-1, l.getRowForNumber(5, "main"));
        assertEquals("Mine", l.toString());
        // Equality compares name and grid. A copy under the same name is equal, while moving 4 to
        // another cell is not.
        assertEquals(l, l.createPanelLayout("Mine"));
        assertEquals(l, new UserTicketPanelLayout("Mine", new int[][]{{3, -1, 1}, {2, 4, -1}}));
        assertNotEquals(l, new UserTicketPanelLayout("Mine", new int[][]{{3, -1, 1}, {2, -1, 4}}));
        // A null name gives "<name> (copy)" with the same grid.
        UserTicketPanelLayout copy = l.createPanelLayout(null);
        assertEquals("Mine (copy)", copy.toString());
        assertEquals(2, copy.getColumnForNumber(1, "main"));
    }
}
