/*
 * Runs a subclass's doLoad on a shared background RequestProcessor, while the loading flags are
 * set and cleared from the Swing event thread. The state listener is notified on that thread when
 * a load ends. Subclasses supply doLoad, which reports success, and getRawData, and they can poll
 * isAborted to stop early.
 */
package com.cyleno.wn.importer;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.util.RequestProcessor;

/**
 * Represents an input source for (textual) draw data.
 *
 */
abstract class InputSource {

    private final ChangeListener stateListener;
    private boolean isLoading = false;
    private boolean aborted = false;
    private boolean dataLoaded = false;

    /**
     * One processor is shared by every input source.
     */
    private static final RequestProcessor RP = new RequestProcessor("InputSource");

    protected InputSource(ChangeListener stateListener) {
        this.stateListener = stateListener;
    }

    public final void startLoading() {
        // Calls from other threads are re-posted to the event thread, so the checks below run
        // there.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    startLoading();
                }
            });
            return;
        }

        // only load if currently inactive:
        if (isLoading) {
            return;
        }

        isLoading = true;
        aborted = false;
        dataLoaded = false;
        RP.post(new Runnable() {
            @Override
            public void run() {
                try {
                    dataLoaded = doLoad();
                } finally {
                    // Because this is in finally, the flags are reset and the listener is told on
                    // the event thread even if doLoad throws. In that case dataLoaded stays false.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            isLoading = false;
                            aborted = false;
                            stateListener.stateChanged(new ChangeEvent(InputSource.this));
                        }
                    });
                }
            }
        });
    }

    /**
     * Attempts to stop loading. Note that some implementations may not immediately cancel this request but execute it completely.
     */
    public final void stopLoading() {
        // Only sets the flag. It takes effect only if doLoad checks isAborted, and startLoading
        // clears it again.
        aborted = true;
    }

    public final boolean isLoading() {
        return isLoading;
    }

    public final boolean isDataAvailable() {
        return dataLoaded;
    }

    protected final boolean isAborted() {
        return aborted;
    }

    public abstract String getRawData();

    protected abstract boolean doLoad();

}
