package com.cyleno.core.api;

/**
 * Read access to the numbers of a ticket: main numbers in position order,
 * bonus numbers in position order, masked positions and flags.
 */
public interface TicketNumbers {

    /** The flag bit of a tagged ticket. */
    int FLAG_TAGGED = 1;

    TicketConfig getConfig();

    int getMainNumberCount();

    int getBonusNumberCount();

    /** The main number at the position; {@link TicketConfig#getMaskedNumber()} when masked. */
    int getNumberAt(int position);

    int getBonusAt(int position);

    /** True when the main number at the position is masked. */
    default boolean isMaskedAt(int position) {
        return getConfig().isMaskedNumber(getNumberAt(position));
    }

    /** The flags of the ticket; bit {@link #FLAG_TAGGED} tells a tagged ticket. */
    int getFlags();

    /** True when the flag {@link #FLAG_TAGGED} is set. */
    default boolean isTagged() {
        return (getFlags() & FLAG_TAGGED) != 0;
    }
}
