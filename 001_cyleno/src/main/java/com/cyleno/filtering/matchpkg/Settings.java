/*
 * Stores the mutual-match filter's choices: a list of selected match results plus parallel minimum
 * and maximum arrays, where -1 and Integer.MAX_VALUE mean no bound. initialize selects every
 * result from the default matcher with no bounds, describe turns the choices into readable text,
 * and the static validate is shared with Customizer so it can check edits before they are saved.
 * The customizer writes its changes back through setMatch. createFilters fills every slot with one
 * shared filter that accepts every ticket.
 */
package com.cyleno.filtering.matchpkg;

import com.cyleno.core.api.MatchResult;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFilter;
import com.cyleno.core.api.TicketMatcher;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.filtering.api.FilterCustomizer;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.filtering.api.FilterValidationResult;
import com.cyleno.ui.impl.Utilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.openide.util.HelpCtx;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;

class Settings extends FilterSettings {
    private final ArrayList<MatchResult> selMatches = new ArrayList<>(50);
    private int[] minMatch, maxMatch;

    /** Creates new Settings */
    public Settings() {
        super(
            NbBundle.getMessage(Settings.class, "TITLE_MUTUAL_MATCH"),
            new HelpCtx(Settings.class.getName())
        );
    }

    @Override
    protected void initialize(final TicketConfig config) {
        // Clearing first means calling initialize again resets the selection to every match result
        // with no bounds.
        selMatches.clear();
        selMatches.addAll(TicketMatcher.createDefault().getAllMatchResults());
        minMatch = new int[ selMatches.size() ];
        maxMatch = new int[ selMatches.size() ];
        Arrays.fill(minMatch, -1);
        Arrays.fill(maxMatch, Integer.MAX_VALUE);
    }

    @Override
    public String describe() {
        StringBuilder res = new StringBuilder();
        res.append(NbBundle.getMessage(Settings.class, "DESCR_MATCH"));
        res.append(" ");
        boolean commaNeeded = false;
        int index = 0;

        for (MatchResult mr : selMatches) {
            if (commaNeeded) {
                res.append(", ");
            }

            res.append(mr);

            // Parentheses appear only when at least one bound is set; for example A with min 2 and
            // B with max 4 give "A (min text), B (max text)", with bundle text for the bound
            // labels.
            if ((minMatch[index] >= 0) || (maxMatch[index] != Integer.MAX_VALUE)) {
                res.append(" (");

                if (minMatch[index] >= 0) {
                    res.append(NbBundle.getMessage(Settings.class, "DESCR_MIN", minMatch[index]));
                }

                if (maxMatch[index] != Integer.MAX_VALUE) {
                    // The space separates the two bounds only when both are present.
                    if (minMatch[index] >= 0) {
                        res.append(" ");
                    }

                    res.append(NbBundle.getMessage(Settings.class, "DESCR_MAX", maxMatch[index]));
                }

                res.append(")");
            }

            commaNeeded = true;
            index++;
        }

        return res.toString();
    }

    @Override
    public void validate(FilterValidationResult fvr) {
        validate(fvr, selMatches, minMatch, maxMatch);
    }

    /**
     * Checks run in order and the first two return early: an empty selection, then null or
     * length-mismatched arrays. After that, each row whose minimum exceeds its maximum adds its
     * own error, so two such rows give two errors. The -1 and Integer.MAX_VALUE defaults never
     * trigger that check.
     */
    static void validate(FilterValidationResult fvr, List<? extends MatchResult> selMatches, int[] minMatch, int[] maxMatch) {
        if (selMatches.isEmpty()) {
            fvr.addError(NbBundle.getMessage(Settings.class, "ERR_NO_MATCH_SELECTED"));

            return;
        }

        if ((null == minMatch) || (null == maxMatch) || (minMatch.length != maxMatch.length) || (minMatch.length != selMatches.size())) {
            fvr.addError(NbBundle.getMessage(Settings.class, "ERR_INVALID_PARAMS"));

            return;
        }

        for (int i = 0; i < minMatch.length; i++) {
            if (minMatch[i] > maxMatch[i]) {
                fvr.addError(NbBundle.getMessage(Settings.class, "ERR_INVALID_MATCH_COUNT"));
            }
        }
    }

    @Override
    public FilterCustomizer createCustomizer() {
        return new Customizer(this);
    }

    @Override
    public TicketFilter[] createFilters(int filterCount) {
        TicketFilter[] res = new TicketFilter[filterCount];

        for (int i = 0; i < res.length; i++) {
            res[i] = ACCEPT_ALL_FILTER;
        }

        return res;
    }

    int[] getMinMatch() {
        return Utilities.copyArray(minMatch);
    }

    int[] getMaxMatch() {
        return Utilities.copyArray(maxMatch);
    }

    List<MatchResult> getSelectedMatches() {
        return new ArrayList<MatchResult>(selMatches);
    }

    void setMatch(List<? extends MatchResult> selMatches, int[] minMatch, int[] maxMatch) {
        // The length check runs only when assertions are enabled; otherwise mismatched arrays are
        // stored as given.
        assert (minMatch.length == maxMatch.length) && (minMatch.length == selMatches.size());

        this.minMatch = Utilities.copyArray(minMatch);
        this.maxMatch = Utilities.copyArray(maxMatch);
        this.selMatches.clear();
        this.selMatches.addAll(selMatches);
    }

    /**
     * A single instance shared by both createFilters methods; prepare and finish do nothing, and
     * accept returns true for every ticket.
     */
    private static TicketFilter ACCEPT_ALL_FILTER = new TicketFilter() {
            @Override
            public void prepare(TicketConfig config, Lookup context) throws IOException {
                //nop
            }

            @Override
            public boolean accept(TicketNumbers t) throws IOException {
                return true;
            }

            @Override
            public void finish() {
                //nop
            }
        };

    static TicketFilter getFilter() {
        return ACCEPT_ALL_FILTER;
    }
}
