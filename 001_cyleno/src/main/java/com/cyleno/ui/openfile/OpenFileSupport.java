package com.cyleno.ui.openfile;

import java.io.File;

import javax.swing.Icon;
import javax.swing.filechooser.FileFilter;

/**
 * Interface definition for file opening support.
 */
public abstract class OpenFileSupport {

    /** Returns a suitable icon for the file. */
    public abstract Icon getIconBadgeFor( File f );

    /** Returns a path filter to extract that open file module's files. */
    public abstract FileFilter getFileFilter();
}
