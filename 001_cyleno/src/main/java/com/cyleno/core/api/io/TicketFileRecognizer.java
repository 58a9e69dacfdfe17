package com.cyleno.core.api.io;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Tells ticket files from other files.
 */
public interface TicketFileRecognizer {

    /**
     * @return a filter that accepts the ticket files (and folders).
     */
    FileFilter getFileFilter();

    /**
     * @param f a file.
     * @return the descriptor of the ticket file, null when it isn't one.
     */
    TicketFileDescriptor createFileDescriptor(File f);
}
