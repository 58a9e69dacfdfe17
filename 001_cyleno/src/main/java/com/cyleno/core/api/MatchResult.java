package com.cyleno.core.api;

import java.io.Serializable;

/**
 * A win class: how many main numbers and how many bonus numbers of a ticket
 * match. Shown to the user by {@link #toString()}, e.g. "5+1" or "3".
 */
public final class MatchResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int mainMatches;
    private final int bonusMatches;

    MatchResult(int mainMatches, int bonusMatches) {
        this.mainMatches = mainMatches;
        this.bonusMatches = bonusMatches;
    }

    public int getMainMatches() {
        return mainMatches;
    }

    public int getBonusMatches() {
        return bonusMatches;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof MatchResult)) {
            return false;
        }
        MatchResult mr = (MatchResult) obj;
        return mainMatches == mr.mainMatches && bonusMatches == mr.bonusMatches;
    }

    @Override
    public int hashCode() {
        return mainMatches * 31 + bonusMatches;
    }

    @Override
    public String toString() {
        return bonusMatches > 0 ? mainMatches + "+" + bonusMatches : String.valueOf(mainMatches);
    }
}
