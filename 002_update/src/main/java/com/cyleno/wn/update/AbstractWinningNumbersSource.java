/*
 * Decides which downloader serves a local lottery directory: the id holds ';'-separated path
 * suffixes, and isSupported matches the directory's slash-normalized absolute path against them.
 * Subclasses get shared draw-day schedules and a draw-number flag that defaults to false.
 */
package com.cyleno.wn.update;

import com.cyleno.wn.DayOfWeek;
import com.cyleno.wn.update.api.WinningNumbersSource;

import java.io.File;

import org.openide.util.Parameters;

/**
 * Base class for downloading winning numbers from some Internet source
 */
public abstract class AbstractWinningNumbersSource extends WinningNumbersSource {
    protected static final DayOfWeek[] ALL_WEEK = new DayOfWeek[] { DayOfWeek.Mon, DayOfWeek.Tue, DayOfWeek.Wed, DayOfWeek.Thu, DayOfWeek.Fri, DayOfWeek.Sat, DayOfWeek.Sun };
    /**
     * Two entries per weekday mean two draws each day, 14 in total.
     */
    protected static final DayOfWeek[] TWICE_A_DAY = new DayOfWeek[] { DayOfWeek.Mon, DayOfWeek.Mon, DayOfWeek.Tue, DayOfWeek.Tue, DayOfWeek.Wed, DayOfWeek.Wed, DayOfWeek.Thu, DayOfWeek.Thu, DayOfWeek.Fri, DayOfWeek.Fri, DayOfWeek.Sat, DayOfWeek.Sat, DayOfWeek.Sun, DayOfWeek.Sun };
    /**
     * Same as TWICE_A_DAY, but Sunday appears once, giving 13 entries.
     */
    protected static final DayOfWeek[] TWICE_A_DAY_ONCE_ON_SUNDAY = new DayOfWeek[] { DayOfWeek.Mon, DayOfWeek.Mon, DayOfWeek.Tue, DayOfWeek.Tue, DayOfWeek.Wed, DayOfWeek.Wed, DayOfWeek.Thu, DayOfWeek.Thu, DayOfWeek.Fri, DayOfWeek.Fri, DayOfWeek.Sat, DayOfWeek.Sat, DayOfWeek.Sun };

    private final String id;

    /** Creates new AbstractWinningNumbersSource */
    public AbstractWinningNumbersSource(String id, String displayName, String origin) {
        super(displayName, origin);
        // Rejects a null or empty id, since isSupported splits it.
        Parameters.notEmpty("id", id);
        this.id = id;
    }

    /**
     * Checks whether this downloader supports given lottery
     *
     * @param lotteryDir lottery directory in local file system
     * @return true if supported, false if not supported
     */
    public final boolean isSupported(File lotteryDir) {
        String path = lotteryDir.getAbsolutePath();
        // Windows paths are converted so they compare with '/'-based suffixes, e.g.
        // C:\data\de\lotto becomes C:/data/de/lotto, which matches id "de/lotto;at/lotto".
        path = path.replaceAll("\\\\", "/");
        String[] split = id.split(";");
        // Plain suffix test, so "lotto" would also match ".../xlotto".
        for (String dir : split)
            if (path.endsWith(dir))
                return true;
        return false;
    }

    public final String getId() {
        return id;
    }

    protected boolean isDrawNumberUsed() {
        return false;
    }
}
