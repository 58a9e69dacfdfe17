package com.cyleno.core.api;

import com.cyleno.core.api.wn.WinningNumbers;
import com.cyleno.core.impl.LotteryPreferences;

import java.io.File;
import java.util.prefs.Preferences;

import org.openide.util.Lookup;

/**
 * An open lottery: its folder, its definition (lottery.xml) and its Lookup,
 * which holds what the core and the registered {@link LotteryParser}s made of
 * the definition. Opened and closed by {@link LotteryManager}.
 */
public final class Lottery {

    private final File lotteryDir;
    private final LotteryDescription description;
    private final TicketConfig ticketConfig;
    private final TicketConfig drawConfig;
    private final TicketFactory ticketFactory;
    private final Lookup lookup;
    private final LotteryPreferences preferences;

    Lottery(File lotteryDir, LotteryDescription description, TicketConfig ticketConfig, TicketConfig drawConfig, Lookup lookup) {
        this.lotteryDir = lotteryDir;
        this.description = description;
        this.ticketConfig = ticketConfig;
        this.drawConfig = drawConfig;
        this.ticketFactory = new TicketFactory(ticketConfig);
        this.lookup = lookup;
        this.preferences = new LotteryPreferences(new File(lotteryDir, ".settings")); // NOI18N
    }

    /** The open lottery; null when none is open. */
    public static Lottery getCurrent() {
        return LotteryManager.getDefault().getCurrent();
    }

    public Lookup getLookup() {
        return lookup;
    }

    /** The folder of the lottery, holding lottery.xml and the lottery's data. */
    public File getLotteryDir() {
        return lotteryDir;
    }

    public String getDisplayName() {
        return description.getDisplayName();
    }

    public LotteryDescription getDescription() {
        return description;
    }

    /** The config of the tickets the user plays. */
    public TicketConfig getTicketConfig() {
        return ticketConfig;
    }

    /** The config of the draws (winning numbers); may have more bonus numbers than the ticket. */
    public TicketConfig getDrawConfig() {
        return drawConfig;
    }

    public TicketFactory getTicketFactory() {
        return ticketFactory;
    }

    /** The winning numbers of the lottery (from the Lookup). */
    public WinningNumbers getWinningNumbers() {
        return lookup.lookup(WinningNumbers.class);
    }

    /** Preferences of this lottery, stored in its folder (.settings). */
    public Preferences getPreferences() {
        return preferences;
    }

    void flushPreferences() {
        preferences.flushAll();
    }

    @Override
    public String toString() {
        return getDisplayName() + " [" + lotteryDir + "]";
    }
}
