package com.cyleno.ui.openfile;

import org.openide.filesystems.FileObject;

/**
 * Interface definition for file opening support.
 */
public interface OpenFileImpl {

    /** Open a file for editing. */
    public boolean open( FileObject file );
}
