package com.cyleno.core.api.ticketpackage;

import com.cyleno.core.api.StreamTaskAccessor;

/**
 * The accessor of a task that reads the ticket package. Its streams read the
 * current content of the package; several may be open at once.
 */
public interface PackageAccessor extends StreamTaskAccessor {
}
