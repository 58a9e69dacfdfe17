package com.cyleno.ui.impl;

import com.cyleno.ui.api.ValueSupport;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Ratios, pairs and triplets show as text and sort by their numbers in order.
 */
public class NumberPairTest {

    @Test
    public void textAndOrder() {
        assertEquals("3:2", ValueSupport.ratio(3, 2).toString());
        assertEquals("3-2", ValueSupport.pair(3, 2).toString());
        assertEquals("2:3:1", ValueSupport.triplet(2, 3, 1).toString());
        assertTrue(ValueSupport.ratio(2, 9).compareTo(ValueSupport.ratio(3, 0)) < 0);
        assertTrue(ValueSupport.ratio(3, 1).compareTo(ValueSupport.ratio(3, 0)) > 0);
        assertTrue(ValueSupport.triplet(1, 2, 3).compareTo(ValueSupport.triplet(1, 2, 4)) < 0);
        assertEquals(0, ValueSupport.triplet(1, 2, 3).compareTo(ValueSupport.triplet(1, 2, 3)));
        assertTrue(ValueSupport.pair(1, 1).compareTo(ValueSupport.NA) > 0);
    }
}
