package com.cyleno.core.api;

import java.util.Arrays;

/**
 * Puts ticket numbers into their canonical order: the main numbers of a
 * single pool ascending (masked positions stay where they are), the bonus
 * numbers of each separate pool ascending. Numbers of a pool per position
 * keep their order. Nothing is sorted when the config says the numbers are
 * not sorted.
 */
public final class TicketSorter {

    private final TicketConfig config;

    TicketSorter(TicketConfig config) {
        this.config = config;
    }

    /** The sorter of the current lottery's tickets. */
    public static TicketSorter createDefault() {
        return Lottery.getCurrent().getLookup().lookup(TicketSorter.class);
    }

    public void sort(TicketBuffer t) {
        sort(t.getMainNumbers(), t.getBonusNumbers());
    }

    /** The ticket itself when already sorted, otherwise a sorted copy. */
    public Ticket sort(Ticket t) {
        int[] main = t.getNumbers(null);
        int[] bonus = t.getBonuses(null);
        sort(main, bonus);
        Ticket res = new Ticket(t.getConfig(), main, bonus, t.getFlags());
        return res.equals(t) ? t : res;
    }

    void sort(int[] main, int[] bonus) {
        if (!config.numbersAreSorted()) {
            return;
        }
        if (config.isSingleMainPool()) {
            int[] values = new int[main.length];
            int count = 0;
            for (int n : main) {
                if (!config.isMaskedNumber(n)) {
                    values[count++] = n;
                }
            }
            Arrays.sort(values, 0, count);
            for (int i = 0, k = 0; i < main.length; i++) {
                if (!config.isMaskedNumber(main[i])) {
                    main[i] = values[k++];
                }
            }
        }
        for (String pool : config.getSeparateBonusPoolIds()) {
            // insertion sort among the positions of the pool
            for (int i = 0; i < bonus.length; i++) {
                if (!pool.equals(config.getBonusNumberPoolId(i))) {
                    continue;
                }
                for (int j = i + 1; j < bonus.length; j++) {
                    if (pool.equals(config.getBonusNumberPoolId(j)) && bonus[j] < bonus[i]) {
                        int tmp = bonus[i];
                        bonus[i] = bonus[j];
                        bonus[j] = tmp;
                    }
                }
            }
        }
    }
}
