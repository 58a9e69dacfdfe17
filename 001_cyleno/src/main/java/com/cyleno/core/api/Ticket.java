package com.cyleno.core.api;

import java.util.Arrays;

/**
 * An immutable ticket. Created by {@link TicketFactory} or {@link TicketBuffer#toTicket()}.
 */
public final class Ticket implements TicketNumbers {

    private final TicketConfig config;
    private final int[] numbers;
    private final int[] bonuses;
    private final int flags;

    Ticket(TicketConfig config, int[] numbers, int[] bonuses, int flags) {
        this.config = config;
        this.numbers = numbers;
        this.bonuses = bonuses;
        this.flags = flags;
    }

    @Override
    public TicketConfig getConfig() {
        return config;
    }

    @Override
    public int getMainNumberCount() {
        return numbers.length;
    }

    @Override
    public int getBonusNumberCount() {
        return bonuses.length;
    }

    @Override
    public int getNumberAt(int position) {
        return numbers[position];
    }

    @Override
    public int getBonusAt(int position) {
        return bonuses[position];
    }

    @Override
    public int getFlags() {
        return flags;
    }

    /**
     * Copies the main numbers into the buffer if it is long enough,
     * otherwise into a new array.
     */
    public int[] getNumbers(int[] buffer) {
        return copy(numbers, buffer);
    }

    /** Copies the bonus numbers, the same way as {@link #getNumbers(int[])}. */
    public int[] getBonuses(int[] buffer) {
        return copy(bonuses, buffer);
    }

    private static int[] copy(int[] src, int[] buffer) {
        int[] res = null == buffer || buffer.length < src.length ? new int[src.length] : buffer;
        System.arraycopy(src, 0, res, 0, src.length);
        return res;
    }

    /** Equal numbers and bonus numbers (flags are not compared). */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Ticket)) {
            return false;
        }
        Ticket t = (Ticket) obj;
        return Arrays.equals(numbers, t.numbers) && Arrays.equals(bonuses, t.bonuses);
    }

    @Override
    public int hashCode() {
        return 31 * Arrays.hashCode(numbers) + Arrays.hashCode(bonuses);
    }

    @Override
    public String toString() {
        return Utilities.toString(this);
    }
}
