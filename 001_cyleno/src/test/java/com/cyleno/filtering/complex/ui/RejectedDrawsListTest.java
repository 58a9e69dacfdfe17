package com.cyleno.filtering.complex.ui;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The back-test's rejected draws of a node: change events tell when the list
 * becomes empty or non-empty (the node's name turns red), and a group keeps
 * how many of its active sub-filters rejected a draw.
 */
public class RejectedDrawsListTest {

    @Test
    public void reportsEmptyStatusChangesAndSubFilterCounts() {
        final List<Boolean> events = new ArrayList<Boolean>();
        RejectedDrawsList list = new RejectedDrawsList() {
            @Override
            void fireChangeEvent(boolean emptyStatusChanged) {
                events.add(emptyStatusChanged);
            }
        };
        assertTrue(list.isEmpty());
        list.add(null);
        list.add(null);
        assertFalse(list.isEmpty());
        assertEquals(2, list.getDraws().size());
        list.setFailedSubFiltersCount(1, 3);
        assertEquals(1, list.getFailedSubFiltersCount());
        assertEquals(3, list.getActiveSubFiltersCount());
        list.clear();
        assertTrue(list.isEmpty());
        assertEquals(0, list.getActiveSubFiltersCount());
        list.clear();
        assertEquals("[true, false, false, true, false]", events.toString());
    }
}
