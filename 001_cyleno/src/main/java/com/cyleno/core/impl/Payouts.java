package com.cyleno.core.impl;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.MatchResult;

import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.prefs.Preferences;

/**
 * The payouts of the current lottery: the amount paid for each win class,
 * the currency and the cost of one ticket. Kept in the lottery's preferences
 * (node "payouts"; a win class is stored under its text, e.g. "5+1").
 */
public final class Payouts {

    private static final String NODE = "payouts"; //NOI18N
    private static final String PROP_CURRENCY = "currency"; //NOI18N
    private static final String PROP_TICKET_COST = "singleTicketCost"; //NOI18N
    private static final String PAYOUT_PREFIX = "payout."; //NOI18N
    private static Payouts current;
    private final Preferences prefs;

    Payouts(Preferences prefs) {
        this.prefs = prefs;
    }

    /**
     * @return the payouts of the current lottery
     */
    public static synchronized Payouts getDefault() {
        Preferences prefs = Lottery.getCurrent().getPreferences().node(NODE);
        if (null == current || !current.prefs.equals(prefs)) {
            current = new Payouts(prefs);
        }
        return current;
    }

    /**
     * @return the amount paid for one ticket with the result; 0 for null or
     * a result with no payout set
     */
    public double getPayout(MatchResult mr) {
        if (null == mr) {
            return 0;
        }
        return prefs.getDouble(PAYOUT_PREFIX + mr, 0);
    }

    public void setPayout(MatchResult mr, double amount) {
        prefs.putDouble(PAYOUT_PREFIX + mr, amount);
    }

    public String getCurrency() {
        return prefs.get(PROP_CURRENCY, defaultCurrency());
    }

    public void setCurrency(String currency) {
        prefs.put(PROP_CURRENCY, currency);
    }

    private static String defaultCurrency() {
        try {
            return Currency.getInstance(Locale.getDefault()).getSymbol();
        } catch (IllegalArgumentException e) {
            return "$"; //NOI18N
        }
    }

    public double getSingleTicketCost() {
        return prefs.getDouble(PROP_TICKET_COST, 1);
    }

    public void setSingleTicketCost(double cost) {
        prefs.putDouble(PROP_TICKET_COST, cost);
    }

    public Counter createCounter() {
        return new Counter();
    }

    /**
     * @return the payout of all the counted tickets with the result
     */
    public double getPayout(Counter c, MatchResult mr) {
        return c.getCount(mr) * getPayout(mr);
    }

    /**
     * @return the payout of all the counted tickets
     */
    public double getTotalPayout(Counter c) {
        double res = 0;
        synchronized (c) {
            for (Map.Entry<MatchResult, Integer> e : c.counts.entrySet()) {
                res += e.getValue() * getPayout(e.getKey());
            }
        }
        return res;
    }

    /**
     * @return the cost of all the counted tickets
     */
    public double getTotalCost(Counter c) {
        return c.getTicketCount() * getSingleTicketCost();
    }

    /**
     * @return the total payout less the total cost
     */
    public double getTotalBalance(Counter c) {
        return getTotalPayout(c) - getTotalCost(c);
    }

    /**
     * Counts checked tickets and their results.
     */
    public static final class Counter {

        private final Map<MatchResult, Integer> counts = new HashMap<MatchResult, Integer>();
        private long ticketCount;

        Counter() {
        }

        public synchronized void clear() {
            counts.clear();
            ticketCount = 0;
        }

        /**
         * Counts one ticket and its result (null for none).
         */
        public synchronized void increment(MatchResult mr) {
            ticketCount++;
            if (null != mr) {
                counts.merge(mr, 1, Integer::sum);
            }
        }

        synchronized int getCount(MatchResult mr) {
            return counts.getOrDefault(mr, 0);
        }

        synchronized long getTicketCount() {
            return ticketCount;
        }
    }
}
