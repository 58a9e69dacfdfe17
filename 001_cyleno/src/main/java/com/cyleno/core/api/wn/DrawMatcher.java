package com.cyleno.core.api.wn;

import com.cyleno.core.api.MatchResult;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketMatcher;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.core.impl.Accessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Matches tickets against draws of one draw config and tells the win classes.
 * <p>
 * A result counts the ticket's main numbers found among the draw's main
 * numbers, and the draw's bonus numbers found in the ticket. A bonus number
 * drawn from the main pool only counts next to all main numbers but one
 * (e.g. "5+1" of 6 numbers); otherwise the result is the main matches alone.
 * <p>
 * Winning results, best first: for a pool per position (pick-N games) all
 * main numbers; otherwise at least half of the main numbers, or, with
 * separate bonus pools, any result with a bonus match whose main and bonus
 * matches together reach half of the main numbers, and any single separate
 * bonus matched (e.g. Powerball "0+1").
 */
public final class DrawMatcher {

    private final TicketMatcher matcher;
    private final List<MatchResult> all;
    private final List<MatchResult> winning;
    private final int mainCount;
    private final boolean mainPoolBonus;

    private DrawMatcher(TicketConfig drawConfig) {
        matcher = Accessor.DEFAULT.createTicketMatcher(drawConfig);
        all = matcher.getAllMatchResults();
        mainCount = drawConfig.getMainNumberCount();
        int separate = 0;
        for (int i = 0; i < drawConfig.getBonusNumberCount(); i++) {
            if (!TicketConfig.MAIN_POOL.equals(drawConfig.getBonusNumberPoolId(i))) {
                separate++;
            }
        }
        mainPoolBonus = separate == 0 && drawConfig.getBonusNumberCount() > 0;
        int half = (mainCount + 1) / 2;
        List<MatchResult> res = new ArrayList<MatchResult>();
        for (MatchResult mr : all) {
            int m = mr.getMainMatches();
            int b = mr.getBonusMatches();
            if (normalize(mr) != mr) {
                continue;
            }
            boolean win;
            if (!drawConfig.isSingleMainPool()) {
                win = m == mainCount;
            } else if (separate == 0) {
                win = m >= half;
            } else {
                win = m >= half || (b > 0 && (m + b >= half || separate == 1));
            }
            if (win) {
                res.add(mr);
            }
        }
        winning = Collections.unmodifiableList(res);
    }

    /**
     * @return the matcher of draws of the draw config
     */
    public static DrawMatcher createDefault(TicketConfig drawConfig) {
        return new DrawMatcher(drawConfig);
    }

    /**
     * @return the winning results, best first
     */
    public List<MatchResult> getWinningMatchResults() {
        return winning;
    }

    /**
     * @return how the ticket matches the draw
     */
    public MatchResult match(Draw draw, TicketNumbers ticket) {
        return normalize(matcher.match(WinningNumbers.getTicket(draw), ticket));
    }

    public boolean isWinning(MatchResult mr) {
        return winning.contains(mr);
    }

    /**
     * Drops a main-pool bonus match that does not make a win class of its own.
     */
    private MatchResult normalize(MatchResult mr) {
        if (!mainPoolBonus || mr.getBonusMatches() == 0
                || (mr.getMainMatches() == mainCount - 1 && mr.getBonusMatches() == 1)) {
            return mr;
        }
        for (MatchResult r : all) {
            if (r.getMainMatches() == mr.getMainMatches() && r.getBonusMatches() == 0) {
                return r;
            }
        }
        return mr;
    }
}
