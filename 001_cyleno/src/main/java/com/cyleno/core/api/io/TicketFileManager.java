package com.cyleno.core.api.io;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

/**
 * The ticket files of a lottery. Found in the lottery's lookup.
 */
public interface TicketFileManager {

    /**
     * Let the user pick a ticket file.
     *
     * @param parent the parent of the file chooser, may be null.
     * @param openFile true to pick an existing file to read, false to pick a
     * file to write.
     * @param initialDir the folder shown first, may be null.
     * @param title the title of the file chooser.
     * @return the picked file, null when the user cancelled.
     */
    TicketFileDescriptor browseForFile(Component parent, boolean openFile, File initialDir, String title);

    /**
     * Create a new empty temporary ticket file in the binary format.
     *
     * @return the new file.
     * @throws IOException when the file can't be created.
     */
    TicketFileDescriptor createTempFile() throws IOException;

    /**
     * @param f a ticket file.
     * @return true when the file was made by {@link #createTempFile()}.
     */
    boolean isTempTicketFile(TicketFileDescriptor f);
}
