package com.cyleno.core.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Matches a ticket against a reference ticket (another ticket, or a draw
 * turned into a ticket): main matches are the ticket's main numbers found
 * among the reference's main numbers (a pool per position: equal numbers at
 * equal positions); bonus matches are the reference's bonus numbers found in
 * the ticket: among its main numbers for a bonus from the main pool, among
 * its bonus numbers of the same pool otherwise. Masked positions never match.
 */
public final class TicketMatcher {

    private final TicketConfig config;
    private final MatchResult[][] results;
    private final List<MatchResult> all;

    TicketMatcher(TicketConfig config) {
        this.config = config;
        int main = config.getMainNumberCount();
        int bonus = config.getBonusNumberCount();
        results = new MatchResult[main + 1][bonus + 1];
        List<MatchResult> list = new ArrayList<>((main + 1) * (bonus + 1));
        for (int m = main; m >= 0; m--) {
            for (int b = bonus; b >= 0; b--) {
                results[m][b] = new MatchResult(m, b);
                list.add(results[m][b]);
            }
        }
        all = Collections.unmodifiableList(list);
    }

    /** The matcher of the current lottery's tickets. */
    public static TicketMatcher createDefault() {
        return new TicketMatcher(Lottery.getCurrent().getTicketConfig());
    }

    /** Every possible match result, best first: most main matches, then most bonus matches. */
    public List<MatchResult> getAllMatchResults() {
        return all;
    }

    /** How the ticket matches the reference. */
    public MatchResult match(TicketNumbers reference, TicketNumbers ticket) {
        TicketConfig refConfig = reference.getConfig();
        int main = 0;
        for (int i = 0; i < ticket.getMainNumberCount(); i++) {
            if (ticket.isMaskedAt(i)) {
                continue;
            }
            int n = ticket.getNumberAt(i);
            if (refConfig.isSingleMainPool()) {
                for (int j = 0; j < reference.getMainNumberCount(); j++) {
                    if (reference.getNumberAt(j) == n) {
                        main++;
                        break;
                    }
                }
            } else if (i < reference.getMainNumberCount() && reference.getNumberAt(i) == n) {
                main++;
            }
        }
        int bonus = 0;
        TicketConfig tConfig = ticket.getConfig();
        for (int i = 0; i < reference.getBonusNumberCount(); i++) {
            int b = reference.getBonusAt(i);
            String pool = refConfig.getBonusNumberPoolId(i);
            if (TicketConfig.MAIN_POOL.equals(pool)) {
                for (int j = 0; j < ticket.getMainNumberCount(); j++) {
                    if (!ticket.isMaskedAt(j) && ticket.getNumberAt(j) == b) {
                        bonus++;
                        break;
                    }
                }
            } else {
                for (int j = 0; j < ticket.getBonusNumberCount(); j++) {
                    if (ticket.getBonusAt(j) == b && pool.equals(tConfig.getBonusNumberPoolId(j))) {
                        bonus++;
                        break;
                    }
                }
            }
        }
        return result(main, bonus);
    }

    private MatchResult result(int main, int bonus) {
        if (main < results.length && bonus < results[main].length) {
            return results[main][bonus];
        }
        return new MatchResult(main, bonus);
    }
}
