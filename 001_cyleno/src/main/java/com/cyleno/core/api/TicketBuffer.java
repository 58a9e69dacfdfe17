package com.cyleno.core.api;

/**
 * A mutable ticket, reused to read many tickets without creating objects.
 * The arrays returned by {@link #getMainNumbers()} and {@link #getBonusNumbers()}
 * are the buffer's own arrays: writing into them changes the buffer.
 */
public final class TicketBuffer implements TicketNumbers {

    private final TicketConfig config;
    private final int[] numbers;
    private final int[] bonuses;
    private int flags;

    TicketBuffer(TicketConfig config) {
        this.config = config;
        this.numbers = new int[config.getMainNumberCount()];
        this.bonuses = new int[config.getBonusNumberCount()];
    }

    @Override
    public TicketConfig getConfig() {
        return config;
    }

    public int[] getMainNumbers() {
        return numbers;
    }

    public int[] getBonusNumbers() {
        return bonuses;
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

    /** Masks the main number at the position. */
    public void maskAt(int position) {
        numbers[position] = config.getMaskedNumber();
    }

    @Override
    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setTagged(boolean tagged) {
        flags = tagged ? flags | FLAG_TAGGED : flags & ~FLAG_TAGGED;
    }

    /** Copies the numbers and flags of the ticket into this buffer. */
    public void set(TicketNumbers t) {
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = t.getNumberAt(i);
        }
        for (int i = 0; i < bonuses.length; i++) {
            bonuses[i] = t.getBonusAt(i);
        }
        flags = t.getFlags();
    }

    /** True when the main and bonus numbers equal those of the ticket (flags are not compared). */
    public boolean sameNumbers(TicketNumbers t) {
        if (t.getMainNumberCount() != numbers.length || t.getBonusNumberCount() != bonuses.length) {
            return false;
        }
        for (int i = 0; i < numbers.length; i++) {
            if (numbers[i] != t.getNumberAt(i)) {
                return false;
            }
        }
        for (int i = 0; i < bonuses.length; i++) {
            if (bonuses[i] != t.getBonusAt(i)) {
                return false;
            }
        }
        return true;
    }

    /** A new immutable ticket with the buffer's numbers and flags. */
    public Ticket toTicket() {
        return new Ticket(config, numbers.clone(), bonuses.clone(), flags);
    }

    @Override
    public String toString() {
        return Utilities.toString(this);
    }
}
