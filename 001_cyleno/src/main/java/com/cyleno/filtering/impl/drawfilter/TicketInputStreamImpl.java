/*
 * Reads winning-number draws one at a time as tickets from a private copy of the draw list. An
 * index cursor advances through the copy. read returns false once the cursor passes the end. skip
 * moves the cursor but never beyond the end. close empties the copy.
 */
package com.cyleno.filtering.impl.drawfilter;

import com.cyleno.core.api.TicketBuffer;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.core.api.io.TicketInputStream;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.wn.WinningNumbersImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class TicketInputStreamImpl implements TicketInputStream {

    private int index = 0;
    private final List<Draw> draws;

    public TicketInputStreamImpl(List<Draw> draws) {
        // Copying keeps the stream independent of later changes to the caller's list.
        this.draws = new ArrayList<Draw>(draws);
    }

    @Override
    public boolean read(TicketBuffer tb) throws IOException {
        if(index >= draws.size()) {
            return false;
        }
        Draw d = draws.get(index);
        TicketNumbers tn = WinningNumbersImpl.draw2ticket(d);
        tb.set(tn);
        ++index;
        return true;
    }

    @Override
    public long skip(long ticketCount) throws IOException {
        int prevIndex = index;
        // Computed in long before the cast; with 10 draws and the index at 8, skipping 5 gives
        // min(10, 13) = 10, so 2 is returned.
        index = (int) Math.min(draws.size(), index + ticketCount);
        return index - prevIndex;
    }

    @Override
    public void close() throws IOException {
        // After close, read returns false because the list is empty.
        draws.clear();
    }
}
