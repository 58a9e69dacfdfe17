package com.cyleno.core.api.ticketpackage;

import com.cyleno.core.api.io.TicketFileDescriptor;

import java.io.IOException;

/**
 * The accessor of a task that changes the ticket package.
 */
public interface WritePackageAccessor extends PackageAccessor {

    /**
     * Make the file the new content of the package. The package takes the
     * file over (the task must not change it any more); the change can be
     * undone.
     *
     * @param newContent a binary ticket file, usually made by
     * {@link com.cyleno.core.api.io.TicketFileManager#createTempFile()}.
     * @throws IOException when the file can't be used.
     */
    void setPackageContent(TicketFileDescriptor newContent) throws IOException;
}
