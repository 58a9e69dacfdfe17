/*
 * Adds four Sportka tickets with first numbers 1 to 4, tagging the first and third, then runs the
 * executors of TaggedTicketsAction and TicketTagsAction through write and checks the content after
 * each run and after each undo.
 */
package com.cyleno.ui.actions;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TicketFactory;
import com.cyleno.core.api.ticketpackage.TicketPackage;
import com.cyleno.ui.UiTestLottery;

import org.junit.Rule;
import org.junit.Test;

import static com.cyleno.ui.UiTestLottery.content;
import static com.cyleno.ui.UiTestLottery.write;
import static org.junit.Assert.*;

/**
 * Tag actions on Sportka: remove tagged, keep tagged, clear tags and invert tags rewrite the package.
 */
public class TagActionsTest {

    @Rule
    public final UiTestLottery lottery = new UiTestLottery();

    @Test
    public void tagJobs() throws Exception {
        Lottery sportka = lottery.openSportka();
        TicketFactory f = sportka.getTicketFactory();
        TicketPackage pkg = TicketPackage.getCurrent();
        // The third argument of createTicket sets the tag; content marks a tagged ticket with "*".
        for (int i = 0; i < 4; i++) {
            // tickets 0 and 2 are tagged
            pkg.addTicket(f.createTicket(new int[]{i + 1, 10, 20, 30, 40, 49}, new int[0], i % 2 == 0 ? 1 : 0));
        }

        // True keeps only the tagged tickets.
        write(pkg, new TaggedTicketsAction.Executor(true));
        assertEquals("1* 3*", content(pkg, f));
        // True keeps the tickets and clears their tags.
        write(pkg, new TicketTagsAction.Executor(true));
        assertEquals("1 3", content(pkg, f));
        // Each write is one undo step, so two undos restore the four original tickets.
        pkg.getUndoRedo().undo();
        assertEquals("1* 3*", content(pkg, f));
        pkg.getUndoRedo().undo();
        assertEquals("1* 2 3* 4", content(pkg, f));
        // False removes the tagged tickets.
        write(pkg, new TaggedTicketsAction.Executor(false));
        assertEquals("2 4", content(pkg, f));
        pkg.getUndoRedo().undo();
        // After the undo the four tickets are back with 1 and 3 tagged; with false this executor
        // leaves all four untagged.
        write(pkg, new TicketTagsAction.Executor(false));
        assertEquals("1 2 3 4", content(pkg, f));
    }
}
