package com.cyleno.ui.ticketpackage;

import com.cyleno.core.api.MatchResult;
import com.cyleno.core.api.wn.Draw;

import java.util.HashMap;
import java.util.Map;

/**
 * Winnings of one ticket over a list of draws: how many times the ticket
 * reached each match result, and the latest draw (in the order added) for each.
 */
class WinResult {
    private final Map<MatchResult, Integer> counts = new HashMap<MatchResult, Integer>();
    private final Map<MatchResult, Draw> draws = new HashMap<MatchResult, Draw>();

    /**
     * Counts one match of the ticket.
     * @param mr the match result of the ticket in the draw, null for no match
     * @param d the draw
     */
    void add(MatchResult mr, Draw d) {
        if (null == mr) {
            return;
        }
        Integer count = counts.get(mr);
        counts.put(mr, null == count ? 1 : count + 1);
        draws.put(mr, d);
    }

    /**
     * @return how many times the match result was added
     */
    int getCount(MatchResult mr) {
        Integer count = counts.get(mr);
        return null == count ? 0 : count;
    }

    /**
     * @return the last draw added with the match result, null if none
     */
    Draw getDraw(MatchResult mr) {
        return draws.get(mr);
    }
}
