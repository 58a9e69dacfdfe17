/*
 * Filters the current ticket package against the selected match settings, using one Worker per
 * execution thread. The constructor clamps negative minimum match counts to 1 and gives every
 * worker the same matches and bounds. execute may first load all tickets into memory, then feeds
 * one ticket to each worker per pass and collects the verdicts in worker order. Unless
 * preview-only, it writes the kept tickets to a temp file, which replaces the package content only
 * if the run was not cancelled. createInput reopens the source, reading from the cache when one
 * was built.
 */
package com.cyleno.filtering.matchpkg;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.MatchResult;
import com.cyleno.core.api.TicketBuffer;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.core.api.io.Cache;
import com.cyleno.core.api.io.TicketFileDescriptor;
import com.cyleno.core.api.io.TicketFileManager;
import com.cyleno.core.api.io.TicketInputStream;
import com.cyleno.core.api.io.TicketOutputStream;
import com.cyleno.core.api.ticketpackage.TicketPackage;
import com.cyleno.core.api.ticketpackage.WritePackageAccessor;
import com.cyleno.filtering.impl.FilterProgress;
import com.cyleno.ui.impl.Utilities;
import com.cyleno.util.LowMemory;

import java.io.IOException;
import java.util.List;

import org.openide.util.NbBundle;

class FilterImpl {
    private final WritePackageAccessor accessor;
    private final FilterProgress progress;
    private final boolean previewOnly;
    private final Worker[] workers;
    /**
     * Stays null unless cacheTickets succeeds; createInput checks it to choose between the cache
     * and the accessor stream.
     */
    private TicketNumbers[] cache = null;
    private final boolean acceptMatchingTickets;

    public FilterImpl(final Settings settings, final boolean previewOnly, final boolean acceptMatchingTickets, final WritePackageAccessor accessor, final FilterProgress progress) {
        this.previewOnly = previewOnly;
        this.acceptMatchingTickets = acceptMatchingTickets;
        this.accessor = accessor;
        this.progress = progress;

        final List<? extends MatchResult> matches  = settings.getSelectedMatches();
        final int[] min = settings.getMinMatch();
        final int[] max = settings.getMaxMatch();

        // Replaces negative minimums in place, so min {-1, 3} becomes {1, 3} before the workers
        // receive the array.
        for (int i = 0; i < min.length; i++) {
            if (min[i] < 0) {
                min[i] = 1;
            }
        }

        int threadCount;
        threadCount = Utilities.getExecutionThreadCount();

        workers = new Worker[ threadCount ];

        // All workers share the same matches, min and max arrays rather than per-worker copies.
        for (int i = 0; i < workers.length; i++) {
            workers[i] = Worker.create(FilterImpl.this, matches, min, max);
        }
    }

    void execute(final TicketInputStream input) throws IOException {
        long count = TicketPackage.getCurrent().getTicketCount();
        final TicketInputStream includedInput;

        // Packages at or below the cache limit are read into memory first. A null result means
        // caching ran out of memory or was cancelled, so nothing is filtered.
        if (count <= Utilities.getMaxPackageTicketCountToCache()) {
            includedInput = cacheTickets(input);

            if (null == includedInput) {
                return;
            }
        } else {
            includedInput = input;
        }

        @SuppressWarnings("UnusedAssignment")
		TicketFileDescriptor tmpFile = null;
        TicketOutputStream output = null;

        // In preview mode there is no temp file and output stays null, so only counts are
        // reported.
        if (! previewOnly) {
            TicketFileManager fm = Lottery.getCurrent().getLookup().lookup(TicketFileManager.class);
            tmpFile = fm.createTempFile();
            output = tmpFile.getOutputStream();
        }

        long index = 0;
        boolean done = false;

        for (Worker w : workers)
            w.startAndWait();

        while (!done && !progress.isCancelRequested()) {
            int readCount = 0;

            // Each pass hands consecutive indices to workers 0..n-1, so with 4 workers the second
            // pass reads indices 4 to 7. If readTicket returns false, readCount covers only the
            // workers that received a ticket.
            for (int i = 0; (i < workers.length) && !progress.isCancelRequested(); i++) {
                final Worker worker = workers[i];

                if (! worker.readTicket(includedInput, index++)) {
                    done = true;
                    break;
                }

                readCount++;
            }

            if (progress.isCancelRequested()) {
                break;
            }

            int acceptedCount = 0;

            // Verdicts are collected in worker order, so written tickets keep their input order.
            for (int i = 0; i < readCount; i++) {
                final boolean accepted = workers[i].isMatch();

                if (null != workers[i].getError()) {
                    progress.report(workers[i].getError());
                }

                if (accepted) {
                    acceptedCount++;
                }

                // A ticket is written when its match result equals acceptMatchingTickets: matching
                // tickets are kept in accept mode and non-matching ones in reject mode.
                if ((null != output) && ((accepted && acceptMatchingTickets) || (!accepted && !acceptMatchingTickets))) {
                    output.write(workers[i].getTicketBuffer());
                }
            }

            progress.increment(readCount, acceptedCount);
        }

        for (Worker w : workers) {
            w.finished();
        }

        // Output is closed even after cancellation, but the temp file is installed only when the
        // run finished uncancelled.
        if (null != output) {
            output.close();

            if (! progress.isCancelRequested()) {
                accessor.setPackageContent(tmpFile);
            }
        }
    }

    private TicketInputStream cacheTickets(TicketInputStream input) throws IOException {
        progress.progress(NbBundle.getMessage(FilterImpl.class, "CACHING TICKETS..."));
        // The cast relies on execute calling this only when the count is within the cache limit.
        int count = (int) TicketPackage.getCurrent().getTicketCount();

        try {
            cache = new TicketNumbers[count];
            TicketBuffer buffer = Lottery.getCurrent().getTicketFactory().createTicketBuffer();
            int index = 0;

            // Stops early on cancellation, leaving later slots null; the check below then returns
            // null.
            while ((input.read(buffer)) && !isCancelRequested()) {
                cache[index++] = buffer.toTicket();
            }

            input.close();
            progress.progress(NbBundle.getMessage(FilterImpl.class, "FILTERING TICKETS..."));
        } catch (OutOfMemoryError oomE) {
            cache = null;
            LowMemory.warn(oomE);

            return null;
        }

        if (isCancelRequested()) {
            return null;
        } else {
            return Cache.createStream(cache, false);
        }
    }

    /**
     * Returns a fresh stream over the cached tickets when they exist, otherwise a new stream from
     * the package accessor that reports to the same progress.
     */
    TicketInputStream createInput() throws IOException {
        if (null == cache) {
            return accessor.createStream(progress);
        } else {
            return Cache.createStream(cache, false);
        }
    }

    boolean isCancelRequested() {
        return progress.isCancelRequested();
    }

}
