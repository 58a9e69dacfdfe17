/*
 * A winnings table model whose rows map one-to-one to package tickets. A row's winnings are
 * computed by matching its ticket against every given draw. The result for the most recently
 * requested ticket is cached, so repeated requests for the same row skip rematching.
 */
package com.cyleno.ui.ticketpackage;

import com.cyleno.core.api.MatchResult;
import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.wn.Draw;

import java.util.List;

class DefaultPkgWinningsTableModel extends AbstractPkgWinningsTableModel {

    private Ticket currentTicket;
    private WinResult currentResult;
    private final List<Draw> draws;

    public DefaultPkgWinningsTableModel(TicketConfig drawConfig, List<Draw> draws) {
        super(drawConfig);
        this.draws = draws;
    }

    protected WinResult getWinnings(int rowIndex) {
        Ticket t = getTicketAt(rowIndex);
        // The cache check compares ticket identity, so a different Ticket object with equal
        // numbers is matched again.
        if (null == currentResult || t != currentTicket) {
            currentTicket = t;
            currentResult = new WinResult();
            for (Draw d : draws) {
                MatchResult mr = matcher.match(d, t);
                currentResult.add(mr,d);
            }
        }
        return currentResult;
    }

    int toPackageIndex(int rowIndex) {
        return rowIndex;
    }

    /**
     * This is a narrowing cast, so indexes above Integer.MAX_VALUE wrap.
     */
    int toModelIndex(long ticketIndex) {
        return (int) ticketIndex;
    }
}
