/*
 * Runs a background thread that compares one ticket against every ticket after it in a stream and
 * counts how often each match result occurs. A caller calls startAndWait, then readTicket to hand
 * over a ticket and its position, then isMatch for the verdict once the pass ends, and finally
 * finished to stop the thread. The thread holds LOCK_WORKING except while waiting on it, and
 * signals through LOCK_AVAILABLE and the available flag that it is idle. Failures during a pass
 * are kept for getError rather than thrown.
 */
package com.cyleno.filtering.matchpkg;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.MatchResult;
import com.cyleno.core.api.TicketBuffer;
import com.cyleno.core.api.TicketMatcher;
import com.cyleno.core.api.io.TicketInputStream;
import com.cyleno.util.MatchCounter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

final class Worker extends Thread {

    private final TicketMatcher matcher;
    private final TicketBuffer buffer;
    private final MatchCounter counter;
    private final ArrayList<MatchResult> matches;
    /**
     * Stays -1 until the first readTicket, which lets run ignore wakeups that arrive before any
     * ticket has been handed over.
     */
    private long ticketIndex = -1;
    private TicketBuffer ticket;
    private Throwable error;
    private final Object LOCK_WORKING = new Object();
    private final Object LOCK_AVAILABLE = new Object();
    private boolean finished = false;
    /**
     * True while run is parked waiting for work; callers block on it so they touch ticket and
     * counter only between passes.
     */
    private AtomicBoolean available = new AtomicBoolean(false);
    protected final FilterImpl impl;

    private Worker(FilterImpl filter, List<? extends MatchResult> matches, final int[] min, final int[] max) {
        this.impl = filter;
        this.matcher = TicketMatcher.createDefault();
        this.buffer = Lottery.getCurrent().getTicketFactory().createTicketBuffer();
        this.ticket = Lottery.getCurrent().getTicketFactory().createTicketBuffer();
        this.counter = MatchCounter.create(min, max);
        this.matches = new ArrayList<MatchResult>(matches);
    }

    public static Worker create(FilterImpl impl, List<? extends MatchResult> matches, int[] min, int[] max) {
        return new Worker(impl, matches, min, max);
    }

    /**
     * Blocks until run has reached its first wait, so the first readTicket finds the thread idle.
     */
    void startAndWait() {
        start();
        waitTillAvailable();
    }

    /**
     * Reads the next ticket into the shared ticket buffer and wakes the thread to compare it with
     * the tickets after ticketIndex; returns false at end of input, leaving the thread idle.
     */
    boolean readTicket(TicketInputStream input, long ticketIndex) throws IOException {
        waitTillAvailable(); // wait till LOCK_WORKING is available
        synchronized (LOCK_WORKING) {
            if (!input.read(ticket)) {
                return false;
            }

            this.ticketIndex = ticketIndex;
            // Cleared before notifying so a following isMatch or readTicket blocks until this pass
            // ends and run sets it again.
            available.set(false);
            LOCK_WORKING.notifyAll();
            return true;
        }
    }

    boolean isMatch() {
        waitTillAvailable(); // wait till LOCK_WORKING is available
        boolean match;
        synchronized (LOCK_WORKING) {
            match = counter.isMatch();
        }
        return match;
    }

    Throwable getError() {
        return error;
    }

    TicketBuffer getTicketBuffer() {
        return ticket;
    }

    @Override
    public void run() {
        // The lock is held for the whole loop and released only inside wait, which is how callers
        // get in between passes.
        synchronized (LOCK_WORKING) {
            while (true) {

                synchronized (LOCK_AVAILABLE) {
                    available.set(true);
                    LOCK_AVAILABLE.notify();
                }

                try {
                    LOCK_WORKING.wait();
                } catch (InterruptedException ie) {
                }

                if (ticketIndex < 0 && !finished) {
                    continue;
                }

                if (finished) {
                    return;
                }
                
                TicketInputStream input = null;
                try{
                    input = impl.createInput();
                    // Skipping ticketIndex + 1 tickets starts the pass just after the handed
                    // ticket; for ticketIndex 4, tickets 0 to 4 are skipped and comparison starts
                    // at ticket 5.
                    input.skip(ticketIndex + 1);
                    match(input);
                }catch(ThreadDeath td) {
                    throw td;
                }catch(Throwable e) {
                    error = e;
                }finally {
                    if(null != input) {
                        try {
                            input.close();
                        } catch (IOException ioE) {
                            Logger.getLogger(FilterImpl.class.getName()).log(Level.INFO, null, ioE);
                        }
                    }
                }
            }
        }
    }

    /**
     * The flag is set before notifying, so the woken thread returns instead of starting another
     * pass.
     */
    void finished() {
        this.finished = true;
        synchronized (LOCK_WORKING) {
            LOCK_WORKING.notifyAll();
        }
    }

    private void waitTillAvailable() {
        synchronized (LOCK_AVAILABLE) {
            while (!available.get()) {
                try {
                    LOCK_AVAILABLE.wait();
                } catch (InterruptedException ie) {
                }
            }
        }
    }

    /**
     * Counts, by each result's position in matches, the later tickets that pair with ticket,
     * stopping at end of input, on cancellation, or once the counter reports full.
     */
    private void match(final TicketInputStream input) throws IOException {
        counter.reset();

        while (input.read(buffer)
                && !impl.isCancelRequested()
                && !counter.isFull()) {
            MatchResult mr = this.matcher.match(ticket, buffer);
            if (null == mr) {
                continue;
            }

            // indexOf relies on MatchResult equality to map the matcher's result to its slot in
            // the counter.
            int matchIndex = matches.indexOf(mr);

            counter.increment(matchIndex);
        }
    }
}
