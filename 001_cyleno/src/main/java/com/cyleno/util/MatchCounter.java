package com.cyleno.util;

/**
 * Counts occurrences of match results (by their index) and tells whether
 * every count lies within its minimum and maximum.
 */
public final class MatchCounter {

    private final int[] min;
    private final int[] max;
    private final int[] counts;
    private final boolean maxUsed;

    private MatchCounter(int[] min, int[] max) {
        this.min = min.clone();
        this.max = max.clone();
        this.counts = new int[min.length];
        boolean used = false;
        for (int m : max) {
            if (m != Integer.MAX_VALUE) {
                used = true;
            }
        }
        this.maxUsed = used;
    }

    /**
     * @param min - minimal count for each match index
     * @param max - maximal count for each match index
     * (<code>Integer.MAX_VALUE</code> means no limit)
     */
    public static MatchCounter create(int[] min, int[] max) {
        return new MatchCounter(min, max);
    }

    public void reset() {
        java.util.Arrays.fill(counts, 0);
    }

    /**
     * Counts one occurrence of the match with the given index;
     * a negative index (a match that is not counted) is ignored.
     */
    public void increment(int matchIndex) {
        if (matchIndex >= 0 && matchIndex < counts.length && counts[matchIndex] != Integer.MAX_VALUE) {
            counts[matchIndex]++;
        }
    }

    /**
     * @return true when every count is within its limits
     */
    public boolean isMatch() {
        for (int i = 0; i < counts.length; i++) {
            if (counts[i] < min[i] || counts[i] > max[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return true when further counting can't change {@link #isMatch()}:
     * a count is over its maximum, or all minimums are reached and
     * there is no maximum.
     */
    public boolean isFull() {
        boolean minReached = true;
        for (int i = 0; i < counts.length; i++) {
            if (counts[i] > max[i]) {
                return true;
            }
            if (counts[i] < min[i]) {
                minReached = false;
            }
        }
        return minReached && !maxUsed;
    }
}
