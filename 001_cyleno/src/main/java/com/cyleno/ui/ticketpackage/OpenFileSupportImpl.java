/*
 * Connects ticket files to the open-file support. The file filter and the badge icon both come
 * from the default ticket file recognizer of the lottery's ticket file manager. open() shows an
 * insert-ticket-file dialog for a file that recognizer accepts. Every method gives up, returning
 * null or false, when no TicketFileManagerImpl is found in the current lottery's lookup.
 */
package com.cyleno.ui.ticketpackage;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.io.TicketFileDescriptor;
import com.cyleno.core.api.io.TicketFileRecognizer;
import com.cyleno.core.impl.io.TicketFileManagerImpl;
import com.cyleno.ui.impl.InsertTicketFilePanel;
import com.cyleno.ui.openfile.OpenFileImpl;
import com.cyleno.ui.openfile.OpenFileSupport;

import java.io.File;

import javax.swing.Icon;
import javax.swing.filechooser.FileFilter;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.ImageUtilities;

/**
 * Implementation of OpenFileImpl.
 */
public class OpenFileSupportImpl extends OpenFileSupport implements OpenFileImpl {
    @Override
    public FileFilter getFileFilter() {
        TicketFileManagerImpl manager = Lottery.getCurrent()
                   .getLookup().lookup(TicketFileManagerImpl.class);

        if (null == manager) {
            return null;
        }

        TicketFileRecognizer recognizer = manager.getDefaultTicketFileRecognizer();

        return recognizer.getFileFilter();
    }

    @Override
    public Icon getIconBadgeFor(File file) {
        TicketFileManagerImpl manager = Lottery.getCurrent()
                   .getLookup().lookup(TicketFileManagerImpl.class);

        if (null == manager) {
            return null;
        }

        TicketFileRecognizer recognizer = manager.getDefaultTicketFileRecognizer();

        // Folders and files rejected by the recognizer's filter get no badge.
        if (file.isDirectory() || !recognizer.getFileFilter().accept(file)) {
            return null;
        }

        return ImageUtilities.loadImageIcon("com/cyleno/ui/resources/ticket_file_badge.png", // NOI18N
            true);
    }

    @Override
    public boolean open(FileObject fileObject) {
        if (fileObject.isFolder()) {
            return false;
        }

        // FileUtil.toFile returns null for a FileObject not backed by a local disk file, and such
        // a file is not opened here.
        File fileToOpen = FileUtil.toFile(fileObject);

        if (null == fileToOpen) {
            return false;
        }

        // check if we can handle the file
        TicketFileManagerImpl manager = Lottery.getCurrent()
                   .getLookup().lookup(TicketFileManagerImpl.class);

        if (null == manager) {
            return false;
        }

        TicketFileRecognizer recognizer = manager.getDefaultTicketFileRecognizer();

        if (!recognizer.getFileFilter().accept(fileToOpen)) {
            return false;
        }

        // create descriptor
        TicketFileDescriptor descriptor = recognizer.createFileDescriptor(fileToOpen);

        // A null descriptor means the recognizer produced no description for the accepted file, so
        // it is reported as not opened.
        if (null == descriptor) {
            return false;
        }

        InsertTicketFilePanel panel = new InsertTicketFilePanel(descriptor,
                false);
        panel.showDialog();

        // True is returned once the dialog has been shown for the file.
        return true;
    }
}
