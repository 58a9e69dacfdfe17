package com.cyleno.ui.ticketpackage;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.MatchResult;
import com.cyleno.core.api.TaskExecutor;
import com.cyleno.core.api.TicketBuffer;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.io.TicketInputStream;
import com.cyleno.core.api.ticketpackage.PackageAccessor;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawMatcher;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.util.NbBundle;

/**
 * Task to read winning tickets from the current package. To use this task
 * create an instance, execute it on the <code>TicketPackage</code>, then
 * call <code>createModel()</code> to get the filtered model to display
 * the found tickets. Call <code>getLastIndex()</code> on this task instance
 * to get the index of the last ticket for which the count of winning numbers
 * was evaluated.
 */
class FindWinningTicketsTask extends TaskExecutor<PackageAccessor> {
    private static final int MAX_TICKET_COUNT = 100;

    /**
     * Indexes of the winning tickets found so far.
     */
    private final List<Long> indexes = new ArrayList<Long>(MAX_TICKET_COUNT);

    /**
     * Index of the ticket currently being processed.
     */
    private long currentIndex;
    private final List<WinResult> wins = new ArrayList<WinResult>(MAX_TICKET_COUNT);
    private final long startIndex;
    private final DrawMatcher matcher;
    private final List<? extends MatchResult> winnings;
    private final TicketConfig drawConfig;
    private final List<Draw> draws;
    private final TicketBuffer tb;
    private final int lowestMatchResult;

    public FindWinningTicketsTask(TicketConfig drawConfig, List<Draw> draws,
        int lowestMatchResult, long startIndex) {
        super(NbBundle.getMessage(FindWinningTicketsTask.class, "Task_SearchWinnings"));
        this.draws = draws;
        this.drawConfig = drawConfig;
        this.startIndex = startIndex;
        this.matcher = DrawMatcher.createDefault(drawConfig);
        this.winnings = matcher.getWinningMatchResults();
        this.tb = Lottery.getCurrent().getTicketFactory().createTicketBuffer();
        this.lowestMatchResult = lowestMatchResult;
        this.currentIndex = startIndex - 1;
    }

    @Override
    public void execute(PackageAccessor accessor, ProgressHandle progress)
        throws IOException {
        TicketInputStream input = accessor.createStream(accessor);
        long skipped = input.skip(startIndex);

        if (skipped != startIndex) {
            // skip stopped short, read the remaining tickets up to the start index
            while (skipped != startIndex) {
                if (!input.read(tb)) {
                    break;
                }

                skipped++;
            }
        }

        while (input.read(tb) && !accessor.isCancelRequested()) {
            currentIndex++;

            WinResult wr = new WinResult();

            for (Draw d : draws) {
                MatchResult mr = matcher.match(d, tb);

                if ((null != mr) && winnings.contains(mr)) {
                    wr.add(mr, d);
                }
            }

            if (isWinning(wr)) {
                indexes.add(currentIndex);
                wins.add(wr);

                if (indexes.size() >= MAX_TICKET_COUNT) {
                    break;
                }
            }
        }

        input.close();
    }

    AbstractPkgWinningsTableModel createModel() {
        long[] indexArr = new long[indexes.size()];

        for (int i = 0; i < indexArr.length; i++) {
            indexArr[i] = indexes.get(i);
        }

        return new FilteredPkgWinningsTableModel(drawConfig, indexArr,
                wins.toArray(new WinResult[wins.size()]));
    }

    private boolean isWinning(WinResult win) {
        for (int i = 0; i <= lowestMatchResult; i++) {
            if (win.getCount(winnings.get(i)) > 0) {
                return true;
            }
        }

        return false;
    }

    long getLastIndex() {
        return currentIndex;
    }
}
