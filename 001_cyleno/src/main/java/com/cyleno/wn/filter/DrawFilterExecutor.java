/*
 * Runs a draw filter on its own thread over a copy of the given draws, then hands the result to a
 * callback. create starts the thread at once. cancel sets a flag that the filter polls through its
 * TaskController, and the same flag also stops the callback, so a run cancelled before the filter
 * returns delivers nothing.
 */
package com.cyleno.wn.filter;

import com.cyleno.core.api.TaskController;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawFilter;

import java.util.ArrayList;
import java.util.List;

import org.openide.util.Cancellable;
import org.openide.util.Exceptions;

class DrawFilterExecutor extends Thread implements Cancellable {

    private boolean abort = false;
    private final DrawFilter filter;
    private final Callback callback;
    private final List<Draw> drawsToFilter;

    private DrawFilterExecutor(DrawFilter filter, List<? extends Draw> draws, Callback callback) {
        this.filter = filter;
        // Copying into a new ArrayList lets the caller keep using its own list while the filter
        // runs in the background.
        this.drawsToFilter = new ArrayList<Draw>(draws);
        this.callback = callback;
    }

    public static DrawFilterExecutor create(DrawFilter filter, List<? extends Draw> draws, Callback callback) {
        DrawFilterExecutor counter = new DrawFilterExecutor(filter, draws, callback);
        counter.start();
        return counter;
    }

    @Override
    public void run() {
        if (abort) return;
        TaskController controller = new TaskController() {

            public boolean isCancelRequested() {
                return abort;
            }

            public void progress(String message) {
            }
        };
        try {
            List<Draw> filtered = filter.filter(drawsToFilter, controller);
            // The flag is checked again after filtering because cancel can arrive while the filter
            // is still working, and a superseded result must not reach the callback.
            if (!abort) callback.setFilteredDraws(filtered);
        } catch (ThreadDeath td) {
            throw td;
        } catch (Throwable ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    public boolean cancel() {
        this.abort = true;
        return true;
    }

    public static interface Callback {
        
        public void setFilteredDraws(List<Draw> filtered);
    }
}
