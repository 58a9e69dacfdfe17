package com.cyleno.core.api;

import com.cyleno.core.api.io.TicketInputStreamProvider;

/**
 * The accessor of a task that works on a stream of tickets. Streams created
 * through it stop reading once the task is cancelled.
 */
public interface StreamTaskAccessor extends TaskAccessor, TicketInputStreamProvider {
}
