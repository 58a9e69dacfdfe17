package com.cyleno.core.api;

/**
 * Listens to opening and closing of lotteries. Registered by
 * {@link LotteryManager#addListener(LotteryListener)}; all methods are called on the Swing thread.
 */
public interface LotteryListener {

    /** A lottery was opened; it is {@link Lottery#getCurrent()}. */
    void lotteryOpened();

    /**
     * The current lottery is about to close.
     *
     * @param isAppClosing true when the program is closing
     * @param reason why the lottery closes, for messages to the user
     * @return false to refuse closing
     */
    boolean lotteryClosing(boolean isAppClosing, String reason);

    /** The lottery was closed; no lottery is current. */
    void lotteryClosed();
}
