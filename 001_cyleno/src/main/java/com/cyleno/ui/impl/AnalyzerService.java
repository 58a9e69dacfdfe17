/*
 * Gives callers the AnalyzerService registered in the global Lookup. When none is registered,
 * getDefault returns a private fallback implementation, so callers never receive null. Both
 * openAnalyzer methods of the fallback only queue an error dialog.
 */
package com.cyleno.ui.impl;

import com.cyleno.core.api.io.TicketInputStreamProvider;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawFilter;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;

public abstract class AnalyzerService {

    public static AnalyzerService getDefault() {
        AnalyzerService res = Lookup.getDefault().lookup(AnalyzerService.class);
        if (null == res) {
            Logger log = Logger.getLogger(AnalyzerService.class.getName());
            // The missing service is logged at CONFIG level and not thrown, and a new fallback
            // instance is built on every such call.
            log.log(Level.CONFIG, "AnalyzerService not available."); //NOI18N
            res = new DummyAnalyzerService();
        }

        return res;
    }

    public abstract void openAnalyzer(TicketInputStreamProvider streamProvider);

    public abstract void openAnalyzer(List<Draw> draws, DrawFilter filter, String description);

    private static class DummyAnalyzerService extends AnalyzerService {

        @Override
        public void openAnalyzer(TicketInputStreamProvider streamProvider) {
            notifyNotAvailable();
        }

        @Override
        public void openAnalyzer(List<Draw> draws, DrawFilter filter, String description) {
            notifyNotAvailable();
        }

        private void notifyNotAvailable() {
            // notifyLater queues the error dialog and returns without waiting for the user; its
            // text comes from the Err_AnalyzerNotAvailable bundle key.
            DialogDisplayer.getDefault().
                    notifyLater(new NotifyDescriptor.Message(NbBundle.getMessage(AnalyzerService.class,
                    "Err_AnalyzerNotAvailable"), NotifyDescriptor.ERROR_MESSAGE));
        }
    }
}
