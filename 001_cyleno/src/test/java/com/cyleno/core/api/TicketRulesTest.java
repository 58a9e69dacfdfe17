/*
 * Checks ticket rules through the default accessor: validation messages per number pool, masking,
 * tagging and sorting of buffers, batches with their iterators, and the match results a matcher
 * reports. Each test builds tickets from one of four fixed configs with the factory of that
 * config. Then it passes them to the validator, sorter or matcher made for the same config. A
 * validator returns a null message for a valid ticket and a text for the first rule it finds
 * broken.
 */
package com.cyleno.core.api;

import com.cyleno.core.impl.Accessor;

import java.util.Collections;

import org.junit.Test;

import static org.junit.Assert.*;

public class TicketRulesTest {

    private static final Accessor ACCESSOR = Accessor.DEFAULT;
    /** 6/49 tickets. */
    private static final TicketConfig LOTTO = ACCESSOR.createTicketConfig(1, 49, 6, true, new int[0], new int[0], new String[0], null, true, false);
    /** 6/49 draws with one bonus from the main pool. */
    private static final TicketConfig LOTTO_DRAW = ACCESSOR.createTicketConfig(1, 49, 6, true, new int[]{1}, new int[]{49}, new String[]{"main"}, null, true, true);
    /** 5/69 + Powerball 1-26. */
    private static final TicketConfig PB = ACCESSOR.createTicketConfig(1, 69, 5, true, new int[]{1}, new int[]{26}, new String[]{"pb"},
            Collections.singletonMap("pb", "Powerball"), true, false);
    /** pick-3 digits. */
    private static final TicketConfig PICK3 = ACCESSOR.createTicketConfig(0, 9, 3, false, new int[0], new int[0], new String[0], null, false, false);

    /**
     * Builds a ticket with the factory of the given config, so the config used here must match the
     * one the validator or matcher is made from.
     */
    private static Ticket t(TicketConfig c, int[] main, int... bonus) {
        return ACCESSOR.createTicketFactory(c).createTicket(main, bonus);
    }

    /**
     * Returns the validator's message for the ticket: null when it is valid, otherwise the text of
     * the rule it broke.
     */
    private static String validate(TicketConfig c, int[] main, int... bonus) {
        return ACCESSOR.createTicketValidator(c).validate(t(c, main, bonus)).getMessage();
    }

    @Test
    public void validationPerPool() {
        assertNull(validate(LOTTO, new int[]{1, 2, 3, 4, 5, 49}));
        assertEquals("Number 50 is out of range 1-49.", validate(LOTTO, new int[]{1, 2, 3, 4, 5, 50}));
        assertEquals("Duplicate number 7.", validate(LOTTO, new int[]{7, 2, 3, 4, 5, 7}));
        assertNull(validate(PB, new int[]{1, 2, 3, 4, 69}, 26));
        assertEquals("Bonus number 27 is out of range 1-26.", validate(PB, new int[]{1, 2, 3, 4, 69}, 27));
        assertNull(validate(PB, new int[]{1, 2, 3, 4, 5}, 5)); // separate pool may repeat a main number
        assertEquals("Bonus number 5 repeats a main number.", validate(LOTTO_DRAW, new int[]{1, 2, 3, 4, 5, 6}, 5));
        assertNull(validate(PICK3, new int[]{0, 0, 9})); // repeats allowed per position
        assertEquals("Number 10 is out of range 0-9.", validate(PICK3, new int[]{0, 10, 9}));
        // A -1 in a main position marks it masked, and the validator skips it instead of reporting
        // it out of range.
        assertNull(validate(LOTTO, new int[]{1, -1, 3, 4, 5, 6})); // masked position
    }

    @Test
    public void bufferMaskTagsAndSorting() {
        TicketFactory f = ACCESSOR.createTicketFactory(LOTTO);
        TicketBuffer b = f.createTicketBuffer(t(LOTTO, new int[]{9, 3, 7, 1, 5, 2}));
        // Masks position 2, which holds 7, so the sorter leaves a "*" there and sorts 9 3 1 5 2
        // into the other five slots, giving "1 2 * 3 5 9".
        b.maskAt(2);
        b.setTagged(true);
        ACCESSOR.createTicketSorter(LOTTO).sort(b);
        Ticket s = b.toTicket();
        assertEquals("1 2 * 3 5 9", s.toString());
        assertTrue(s.isMaskedAt(2));
        assertEquals(TicketNumbers.FLAG_TAGGED, s.getFlags() & TicketNumbers.FLAG_TAGGED);
        assertTrue(b.sameNumbers(s));
        Ticket p3 = t(PICK3, new int[]{9, 0, 9});
        // The sorter returns the same ticket instance for a PICK3 ticket, so 9 0 9 stays as it is.
        assertSame(p3, ACCESSOR.createTicketSorter(PICK3).sort(p3)); // order is significant

        // A batch of capacity 2 is full after two adds; its iterator starts before the first
        // entry, so moveNext must be called before each read.
        TicketBatch batch = f.createTicketBatch(2);
        batch.add(s);
        batch.add(t(LOTTO, new int[]{1, 2, 3, 4, 5, 6}));
        assertTrue(batch.isFull());
        TicketBatch.Iterator it = batch.iterator();
        assertTrue(it.moveNext());
        assertTrue(it.isMaskedAt(2));
        // The first entry is the tagged, masked ticket, and its flags read back as 1.
        assertEquals(1, it.getFlags());
        assertTrue(it.moveNext());
        assertEquals("1 2 3 4 5 6", it.toString());
        assertFalse(it.moveNext());
    }

    @Test
    public void matchingAndMatchResults() {
        Ticket draw = t(LOTTO_DRAW, new int[]{1, 2, 3, 4, 5, 6}, 7);
        TicketMatcher drawMatcher = ACCESSOR.createTicketMatcher(LOTTO_DRAW);
        // The draw is 1-6 with bonus 7: five main hits plus the bonus 7 give "5+1", while three
        // main hits without the bonus print as "3" with no "+0" part.
        assertEquals("5+1", drawMatcher.match(draw, t(LOTTO, new int[]{1, 2, 3, 4, 5, 7})).toString());
        assertEquals("3", drawMatcher.match(draw, t(LOTTO, new int[]{1, 2, 3, 40, 41, 42})).toString());

        TicketMatcher pb = ACCESSOR.createTicketMatcher(PB);
        assertEquals("5+1", pb.getAllMatchResults().get(0).toString());
        // The list starts with the best result "5+1"; its 12 entries fit the main counts 0 to 5
        // times the bonus counts 0 and 1.
        assertEquals(12, pb.getAllMatchResults().size());
        MatchResult r = pb.match(t(PB, new int[]{1, 2, 3, 4, 5}, 9), t(PB, new int[]{1, 2, 30, 40, 50}, 9));
        assertEquals("2+1", r.toString());
        // Match results compare by value, so a freshly made 2+1 equals the matcher's result.
        assertEquals(ACCESSOR.createMatchResult(2, 1), r);

        TicketMatcher p3 = ACCESSOR.createTicketMatcher(PICK3);
        // Digits are compared position by position: positions 0 and 2 agree, giving 2.
        assertEquals("2", p3.match(t(PICK3, new int[]{1, 2, 3}), t(PICK3, new int[]{1, 3, 3})).toString()); // by position
    }
}
