/*
 * Supplies the file choosers and the descriptors for ticket files made with one ticket factory.
 * Three Recognizer instances handle binary files, text files and both kinds; each one acts as a
 * Swing file filter and picks the descriptor class from the file's extension. browseForFile builds
 * a chooser from them and maps the chosen file to a descriptor, adding a missing extension when
 * saving. Temporary binary files go into one temp directory created on demand, and
 * isTempTicketFile checks membership by that directory; both of these methods synchronize on the
 * manager.
 */
package com.cyleno.core.impl.io;

import com.cyleno.core.api.TicketFactory;
import com.cyleno.core.api.io.TicketFileDescriptor;
import com.cyleno.core.api.io.TicketFileManager;
import com.cyleno.core.api.io.TicketFileRecognizer;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;
import org.openide.windows.WindowManager;

/**
 * The ticket files of one lottery: binary files ({@value ByteTicketFileDescriptor#EXTENSION})
 * and text files (txt, csv). Put into the lottery's lookup by the core.
 */
public final class TicketFileManagerImpl implements TicketFileManager {

    /**
     * Classpath resource of the badge icon drawn on recognized ticket files in the chooser.
     */
    private static final String BADGE = "com/cyleno/ui/resources/ticket_file_badge.png"; // NOI18N

    private final TicketFactory factory;
    private final Recognizer binary;
    private final Recognizer text;
    private final Recognizer all;
    /**
     * Created lazily by createTempFile and replaced once it no longer exists as a directory;
     * guarded by this object's monitor.
     */
    private File tempDir;

    public TicketFileManagerImpl(TicketFactory factory) {
        this.factory = factory;
        binary = new Recognizer(NbBundle.getMessage(TicketFileManagerImpl.class, "LBL_BinaryTicketFiles",
                ByteTicketFileDescriptor.EXTENSION), ByteTicketFileDescriptor.EXTENSION);
        text = new Recognizer(NbBundle.getMessage(TicketFileManagerImpl.class, "LBL_TextTicketFiles",
                TextTicketFileDescriptor.EXTENSIONS[0], TextTicketFileDescriptor.EXTENSIONS[1]),
                TextTicketFileDescriptor.EXTENSIONS);
        // The combined list puts the binary extension first and then the text ones, so with "txt"
        // and "csv" it holds three entries.
        String[] extensions = new String[TextTicketFileDescriptor.EXTENSIONS.length + 1];
        extensions[0] = ByteTicketFileDescriptor.EXTENSION;
        System.arraycopy(TextTicketFileDescriptor.EXTENSIONS, 0, extensions, 1, TextTicketFileDescriptor.EXTENSIONS.length);
        all = new Recognizer(NbBundle.getMessage(TicketFileManagerImpl.class, "LBL_AllTicketFiles"), extensions);
    }

    /**
     * @return the recognizer of all kinds of ticket files.
     */
    public TicketFileRecognizer getDefaultTicketFileRecognizer() {
        return all;
    }

    @Override
    public TicketFileDescriptor browseForFile(Component parent, boolean openFile, File initialDir, String title) {
        JFileChooser chooser = new JFileChooser(initialDir);
        chooser.setDialogTitle(title);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setMultiSelectionEnabled(false);
        // Opening offers the accept-all filter and the combined filter and starts on the combined
        // one. Saving offers only the binary and text filters and starts on binary.
        chooser.setAcceptAllFileFilterUsed(openFile);
        if (openFile) {
            chooser.addChoosableFileFilter(all.getFileFilter());
        }
        chooser.addChoosableFileFilter(binary.getFileFilter());
        chooser.addChoosableFileFilter(text.getFileFilter());
        chooser.setFileFilter(openFile ? all.getFileFilter() : binary.getFileFilter());
        chooser.setFileView(new AbstractFileView(chooser.getFileSystemView()) {
            @Override
            protected Icon getIconBadgeFor(File file) {
                return !file.isDirectory() && all.accepts(file) ? ImageUtilities.loadImageIcon(BADGE, true) : null;
            }
        });
        // Without a parent, the dialog is owned by the main window.
        Component owner = null == parent ? WindowManager.getDefault().getMainWindow() : parent;
        int result = openFile ? chooser.showOpenDialog(owner) : chooser.showSaveDialog(owner);
        File file = chooser.getSelectedFile();
        // Cancel, closing the dialog or an empty selection yields null.
        if (JFileChooser.APPROVE_OPTION != result || null == file) {
            return null;
        }
        if (openFile) {
            // Opening never fails on the extension: a file the combined filter does not recognize,
            // such as "draws.dat", is read as a text file.
            TicketFileDescriptor descriptor = all.createFileDescriptor(file);
            return null == descriptor ? new TextTicketFileDescriptor(file) : descriptor;
        }
        // When saving, a name that already ends in a text extension stays text. Otherwise the
        // selected filter decides and a missing extension is appended, so "mine" saved with the
        // text filter becomes "mine.txt".
        if (text.accepts(file)) {
            return new TextTicketFileDescriptor(file);
        }
        if (chooser.getFileFilter() == text.getFileFilter()) {
            return new TextTicketFileDescriptor(withExtension(file, TextTicketFileDescriptor.EXTENSIONS[0]));
        }
        return new ByteTicketFileDescriptor(withExtension(file, ByteTicketFileDescriptor.EXTENSION), factory);
    }

    /**
     * The check ignores case, so "A.TXT" is kept as it is.
     */
    private static File withExtension(File file, String extension) {
        if (file.getName().toLowerCase(Locale.ENGLISH).endsWith("." + extension)) { // NOI18N
            return file;
        }
        return new File(file.getParentFile(), file.getName() + "." + extension); // NOI18N
    }

    @Override
    public synchronized TicketFileDescriptor createTempFile() throws IOException {
        // Recreated if it was deleted while the program runs; files made in the earlier directory
        // then no longer count as temporary.
        if (null == tempDir || !tempDir.isDirectory()) {
            tempDir = Files.createTempDirectory("cyleno").toFile(); // NOI18N
            // Registered before its files. Because deleteOnExit removes entries in reverse order
            // of registration, the files are deleted first and the emptied directory after them.
            tempDir.deleteOnExit();
        }
        File file = File.createTempFile("pkg", "." + ByteTicketFileDescriptor.EXTENSION, tempDir); // NOI18N
        file.deleteOnExit();
        return new ByteTicketFileDescriptor(file, factory);
    }

    @Override
    public synchronized boolean isTempTicketFile(TicketFileDescriptor f) {
        // False before the first temp file is made; otherwise true only for binary descriptors
        // whose file lies directly in the current temp directory.
        return f instanceof ByteTicketFileDescriptor && null != tempDir
                && tempDir.equals(f.getFile().getAbsoluteFile().getParentFile());
    }

    /**
     * Matches names by extension, ignoring case. It is its own file filter, which lets
     * browseForFile compare the chooser's selected filter by identity.
     */
    private final class Recognizer extends FileFilter implements TicketFileRecognizer {

        private final String description;
        private final String[] extensions;

        Recognizer(String description, String... extensions) {
            this.description = description;
            this.extensions = extensions;
        }

        boolean accepts(File f) {
            String name = f.getName().toLowerCase(Locale.ENGLISH);
            for (String extension : extensions) {
                if (name.endsWith("." + extension)) { // NOI18N
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean accept(File f) {
            // Directories pass so the chooser can still navigate into them.
            return f.isDirectory() || accepts(f);
        }

        @Override
        public String getDescription() {
            return description;
        }

        @Override
        public FileFilter getFileFilter() {
            return this;
        }

        @Override
        public TicketFileDescriptor createFileDescriptor(File f) {
            // Returns null for directories and unmatched names. Otherwise the binary extension
            // gives a binary descriptor, and any other accepted extension gives a text descriptor.
            if (f.isDirectory() || !accepts(f)) {
                return null;
            }
            if (f.getName().toLowerCase(Locale.ENGLISH).endsWith("." + ByteTicketFileDescriptor.EXTENSION)) { // NOI18N
                return new ByteTicketFileDescriptor(f, factory);
            }
            return new TextTicketFileDescriptor(f);
        }
    }
}
