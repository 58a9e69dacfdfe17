/*
 * Adds, copies and replaces ticket panel layouts while Sportka is open, then checks they are gone
 * under another lottery and come back when Sportka is reopened.
 */
package com.cyleno.ui.ticketpanel;

import com.cyleno.core.api.LotteryManager;
import com.cyleno.ui.UiTestLottery;

import org.junit.Rule;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Ticket panel layouts: the layouts managed in Manage layouts (add, edit, duplicate, remove) are kept per lottery.
 */
public class LayoutRepositoryTest {

    @Rule
    public final UiTestLottery lottery = new UiTestLottery();

    @Test
    public void layoutsAreKeptPerLottery() throws Exception {
        lottery.openSportka();
        LayoutRepository repo = LayoutRepository.getDefault();
        assertEquals("[Default]", repo.list().toString());

        UserTicketPanelLayout wide = new UserTicketPanelLayout("Wide", new int[][]{{1, 2, 3, -1}, {4, 5, 6, -1}});
        assertTrue(repo.add(wide));
        // createPanelLayout(null) yields a copy named "Wide (copy)", which the repository takes as
        // a second entry.
        assertTrue(repo.add(wide.createPanelLayout(null)));
        UserTicketPanelLayout edited = new UserTicketPanelLayout("Narrow", new int[][]{{1, 2}, {3, 4}, {5, 6}});
        // The later list puts Narrow after the copy, not in Wide's first place.
        assertTrue(repo.replace(wide, edited));

        LotteryManager.getDefault().close(true, "test");
        lottery.open("_usa/NY_lotto");
        // Under NY lotto only the built-in Default is listed.
        assertEquals("[Default]", repo.list().toString());
        lottery.openSportka();
        assertEquals("[Default, Wide (copy), Narrow]", repo.list().toString());
        assertEquals(edited, repo.list().get(2));

        // Index 1 is the copy, so Default and Narrow remain.
        assertTrue(repo.remove((UserTicketPanelLayout) repo.list().get(1)));
        assertEquals("[Default, Narrow]", repo.list().toString());
    }
}
