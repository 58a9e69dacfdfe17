package com.cyleno.core.api;

import java.io.Serializable;

/**
 * Identifies a lottery and the shape of its tickets; saved with content
 * (e.g. filter files) to tell whether the content fits the current lottery.
 */
public final class LotteryConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The lottery id: the path of the lottery folder below the lotteries root, e.g. "_europe/_cz/sportka". */
    private final String lotteryId;
    /** The shape of the tickets, {@link TicketConfig#toString()}. */
    private final String ticketShape;

    LotteryConfig(String lotteryId, String ticketShape) {
        this.lotteryId = lotteryId;
        this.ticketShape = ticketShape;
    }

    /** True when content made for the other config works with tickets of this one (same ticket shape). */
    public boolean isCompatibleWith(LotteryConfig other) {
        return null != other && ticketShape.equals(other.ticketShape);
    }

    /** True when the other config is of the same lottery with the same tickets. */
    public boolean isEqualTo(LotteryConfig other) {
        return isCompatibleWith(other) && lotteryId.equals(other.lotteryId);
    }

    @Override
    public String toString() {
        return lotteryId + " " + ticketShape;
    }
}
