package com.cyleno.util;

import org.junit.Test;

import static org.junit.Assert.*;

public class UtilTest {

    @Test
    public void countsWithinLimits() {
        // match 0: at least 1, at most 2; match 1: at least 1, no maximum
        MatchCounter c = MatchCounter.create(new int[]{1, 1}, new int[]{2, Integer.MAX_VALUE});
        c.increment(0);
        c.increment(-1); // a result that is not counted
        assertFalse(c.isMatch());
        c.increment(1);
        assertTrue(c.isMatch());
        assertFalse(c.isFull()); // a third match 0 would still spoil it
        c.increment(0);
        c.increment(0);
        assertFalse(c.isMatch());
        assertTrue(c.isFull());
        c.reset();
        assertFalse(c.isMatch());

        MatchCounter noMax = MatchCounter.create(new int[]{1}, new int[]{Integer.MAX_VALUE});
        noMax.increment(0);
        assertTrue(noMax.isFull());
    }

    @Test
    public void mailToEncodesSubjectAndBody() throws Exception {
        assertEquals("mailto:bugs@example.org?subject=Bug%20report&body=a%26b%0D%0Ac",
                Postman.createMailToURI("bugs@example.org", "Bug report", "a&b\r\nc").toString());
    }
}
