package com.cyleno.core.api.wn;

import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.TicketConfig;

import java.util.Arrays;

/**
 * One draw of winning numbers: its date, and the main and bonus numbers
 * in the order of their positions. Draws are immutable; they are created
 * by a {@link DrawFactory} and sort by date.
 */
public final class Draw implements Comparable<Draw> {

    private final DrawDate date;
    private final DrawFactory factory;
    private final int[] numbers;
    private final int[] bonuses;
    /** The draw as a ticket, created on first request (see WinningNumbers.getTicket). */
    private Ticket ticket;

    Draw(DrawDate date, DrawFactory factory, int[] numbers, int[] bonuses) {
        this.date = date;
        this.factory = factory;
        this.numbers = numbers.clone();
        this.bonuses = bonuses.clone();
    }

    public DrawDate getDate() {
        return date;
    }

    public TicketConfig getConfig() {
        return factory.getTicketConfig();
    }

    DrawFactory getFactory() {
        return factory;
    }

    public int getMainNumberCount() {
        return numbers.length;
    }

    public int getBonusNumberCount() {
        return bonuses.length;
    }

    /** The main number at the position. */
    public int getNumberAt(int index) {
        return numbers[index];
    }

    /** The bonus number at the position. */
    public int getBonusAt(int index) {
        return bonuses[index];
    }

    /**
     * Copies the main numbers into the buffer, or into a new array when the
     * buffer is null or too short.
     */
    public int[] getNumbers(int[] buffer) {
        return copy(numbers, buffer);
    }

    /**
     * Copies the bonus numbers into the buffer, or into a new array when the
     * buffer is null or too short.
     */
    public int[] getBonuses(int[] buffer) {
        return copy(bonuses, buffer);
    }

    private static int[] copy(int[] source, int[] buffer) {
        if (null == buffer || buffer.length < source.length) {
            return source.clone();
        }
        System.arraycopy(source, 0, buffer, 0, source.length);
        return buffer;
    }

    int[] numbers() {
        return numbers;
    }

    int[] bonuses() {
        return bonuses;
    }

    Ticket getTicket() {
        return ticket;
    }

    void setTicket(Ticket ticket) {
        this.ticket = ticket;
    }

    @Override
    public int compareTo(Draw o) {
        return date.compareTo(o.date);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Draw)) {
            return false;
        }
        Draw other = (Draw) obj;
        return date.equals(other.date) && Arrays.equals(numbers, other.numbers)
                && Arrays.equals(bonuses, other.bonuses);
    }

    @Override
    public int hashCode() {
        return 31 * date.hashCode() + Arrays.hashCode(numbers);
    }

    /** The date and the numbers, e.g. "12.3.2010: 1, 5, 17, 23, 40, 44 + 12". */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(date).append(": "); //NOI18N
        for (int i = 0; i < numbers.length; i++) {
            if (i > 0) {
                sb.append(", "); //NOI18N
            }
            sb.append(numbers[i]);
        }
        for (int i = 0; i < bonuses.length; i++) {
            sb.append(i == 0 ? " + " : ", ").append(bonuses[i]); //NOI18N
        }
        return sb.toString();
    }
}
