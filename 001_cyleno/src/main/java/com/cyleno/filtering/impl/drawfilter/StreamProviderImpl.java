/*
 * Supplies the stored winning-number draws as a ticket input stream. It is valid only while at
 * least one draw exists. Each stream is built over the draw list at creation time. It offers no
 * batch input and no filter factory, and reports -1 as its ticket count.
 */
package com.cyleno.filtering.impl.drawfilter;

import com.cyleno.core.api.TaskController;
import com.cyleno.core.api.TicketFilterFactory;
import com.cyleno.core.api.io.BatchTicketInputStream;
import com.cyleno.core.api.io.TicketInputStream;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.ui.api.CustomizableStreamProvider;
import com.cyleno.wn.WinningNumbersImpl;

import java.io.IOException;
import java.util.List;

import org.openide.util.NbBundle;

class StreamProviderImpl extends CustomizableStreamProvider {

    public boolean isValidStream() {
        // Invalid while there are no draws.
        return !WinningNumbersImpl.getInstance().getDraws().isEmpty();
    }

    public TicketInputStream createStream(TaskController controller) throws IOException {
        List<Draw> draws = WinningNumbersImpl.getInstance().getDraws();
        // The stream copies the list, so later changes to the stored draws do not affect a stream
        // already created.
        return new TicketInputStreamImpl(draws);
    }

    public boolean isBatchInputSupported() {
        return false;
    }

    public BatchTicketInputStream createBatchStream(TaskController controller) throws IOException {
        // Callers must check isBatchInputSupported, which is always false here.
        throw new UnsupportedOperationException();
    }

    public TicketFilterFactory getTicketFilterFactory() {
        return null;
    }

    public long getTicketCount() {
        return -1;
    }

    public String getDescription() {
        return NbBundle.getMessage(StreamProviderImpl.class, "Descr_Stream"); // NOI18N
    }
}
