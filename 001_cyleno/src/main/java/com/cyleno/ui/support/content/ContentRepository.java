package com.cyleno.ui.support.content;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.LotteryConfig;
import com.cyleno.core.impl.io.AbstractFileView;
import com.cyleno.serialization.api.Serialization;
import com.cyleno.ui.impl.Utilities;
import com.cyleno.ui.support.UserException;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.awt.StatusDisplayer;
import org.openide.cookies.OpenCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataFolder;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;
import org.openide.util.Parameters;
import org.openide.util.RequestProcessor;
import org.openide.windows.WindowManager;

/**
 * Basic support for content repository handling. This class does not
 * manage content (i.e. hold registered content instances in order to
 * allow one-per-file-opened logic).
 *
 * This class cannot be instantiated, extend it instead.
 *
 * @param <T> Type of content the repository handles.
 */
public abstract class ContentRepository<T extends AbstractContent> {

    // logger for this class
    private static final Logger LOG = Logger.getLogger(ContentRepository.class.getName());

    // RequestProcessor shared by instances of ContentRepository
    static final RequestProcessor RP = new RequestProcessor("Content");

    private final Class<? extends T> contentClass;
    private final String defaultFileExtension;

    /**
     * Constructs instance of this repository.
     *
     * @param contentClass Class of content this repository handles.
     * @param defaultFileExtension Default file extension for the content
     * files. The extension must include the starting period character (.).
     */
    protected ContentRepository (Class<? extends T> contentClass, String defaultFileExtension) {
        Parameters.notNull("contentClass", contentClass);
        Parameters.notEmpty("defaultFileExtension", defaultFileExtension);

        assert defaultFileExtension.startsWith(".");

        this.contentClass = contentClass;
        this.defaultFileExtension = defaultFileExtension;
    }

    /**
     * Retrieves the version of content files saved by this repository.
     *
     * @return The file version.
     */
    protected abstract int getVersion ();

    /**
     * Determines whether the content wrapped by the specified data object
     * represents a new unsaved content.
     *
     * @param dob The data object wrapping the content to query.
     *
     * @return true, if the wrapped content is a new unsaved content. Otherwise,
     * the method returns false.
     *
     * @see #save
     */
    public final boolean isNewContent (DataObject dob) {
        return Boolean.TRUE.equals(dob.getPrimaryFile().getAttribute("TempContentFile"));
    }

    /**
     * Saves content wrapped by the specified DataObject.
     *
     * @param dob DataObject wrapping the respective content to save.
     *
     * @return true, if the content was successfully saved. Otherwise,
     * the method returns <code>false</code>.
     */
    public final boolean save (DataObject dob) {
        Parameters.notNull("DataObject", dob);

        try {

            if (isNewContent(dob)) {
                // newly created content - rename first
                if (!renameNewContent(dob))
                    return false;
            }

            final T content = dob.getLookup().lookup(contentClass);

            if (null == content)
                throw new IllegalArgumentException();   // object does not contain respective content

            beforeSaving(content, dob.getPrimaryFile().getParent());

            saveTo(content, dob.getPrimaryFile(), content.getConfig());

            dob.setModified(false);

            return true;

        } catch (IOException ioE) {
            LOG.log(Level.INFO, "Error while saving " + dob.getPrimaryFile().getPath(), ioE);
            notifyError(NbBundle.getMessage(ContentRepository.class, "Err_SaveContent", ioE.getLocalizedMessage()));
            return false;
        }
    }

    /**
     * Invoked before actually saving the content. The subclasses
     * should implement this method if needed to store dependent
     * data which must be stored in relation to the saved data file.
     *
     * @param content Content about to be saved.
     * @param folder Target folder for storing content data file.
     */
    protected abstract void beforeSaving (T content, FileObject folder) throws IOException;

    private boolean renameNewContent (final DataObject dob) throws IOException {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable () {
                @Override
                public void run () {
                    save(dob);
                }
            });

            return false;   // saving is retried on the Event Dispatch Thread
        }

        AbstractContent content = dob.getLookup().lookup(AbstractContent.class);

        JFileChooser chooser = createSaveChooser(
                NbBundle.getMessage(ContentRepository.class, "Title_SaveAs", content.getDisplayName()),
                content.getDisplayName());

        if (JFileChooser.APPROVE_OPTION != chooser.showSaveDialog(WindowManager.getDefault().getMainWindow()))
            return false;

        File newFileName = chooser.getSelectedFile();

        if (null == newFileName)
            return false;

        if (!newFileName.getName().toLowerCase().endsWith(defaultFileExtension.toLowerCase())) {
            // file name does not end with `default file extension`
            newFileName = new File(newFileName.getParent(), newFileName.getName() + defaultFileExtension);   // append default extension
        }

        Utilities.setLastUsedFolder(chooser.getCurrentDirectory());

        if (newFileName.exists()) {
            if (!canOverwriteExistingFile(NbBundle.getMessage(ContentRepository.class, "Title_Save_Content")))
                return false;

            FileObject oldFile = FileUtil.toFileObject(newFileName);

            if (null != oldFile) {
                // delete old file
                DataObject oldDob = DataObject.find(oldFile);

                if (null != oldDob)
                    oldDob.delete();
            }
        }

        String newName = newFileName.getName();

        if (newName.endsWith(defaultFileExtension))
            newName = newName.substring(0, newName.lastIndexOf(defaultFileExtension));

        FileObject folder = FileUtil.toFileObject(newFileName.getParentFile());

        if (null == folder) {
            notifyError(NbBundle.getMessage(ContentRepository.class, "Err_CannotFindFolder", newFileName.getParent()));
            return false;
        }

        DataFolder df = DataFolder.findFolder(folder);

        if (null == df) {
            notifyError(NbBundle.getMessage(ContentRepository.class, "Err_CannotFindFolder", newFileName.getParent()));
            return false;
        }

        dob.move(df);
        dob.rename(newName);

        return true;
    }

    /**
     * Saves content wrapped by the specified DataObject into another
     * file and opens the newly saved file.
     * 
     * @param dob DataObject wrapping the respective content to save.
     * @param folder Folder to save the content into.
     * @param name Name of the file to store content in.
     *
     * @exception IllegalArgumentException Passed DataObject does not
     * contain the respective content.
     */
    public final void saveAs (DataObject dob, FileObject folder, String name) throws IOException {
        if (name.indexOf('.') < 0)
            name += defaultFileExtension;

        FileObject fo = folder.getFileObject(name);

        if (null != fo) {
            if (!canOverwriteExistingFile(NbBundle.getMessage(ContentRepository.class, "Title_Save_As")))
                return;

            // destination file already exists and overwriting approved by user,
            // remove old file first
            DataObject oldDob = DataObject.find(fo);

            if (null != oldDob)
                oldDob.delete();
        }

        fo = folder.createData(name);

        T content = dob.getLookup().lookup(contentClass);

        if (null == content)
            throw new IllegalArgumentException();   // object does not contain respective content

        beforeSaving(content, folder);

        saveTo(
                content,
                fo,
                Lottery.getCurrent().getLookup().lookup(LotteryConfig.class));

        final FileObject newFile = fo;

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run () {
                try {
                    DataObject newDob = DataObject.find(newFile);

                    OpenCookie oc = newDob.getCookie(OpenCookie.class);

                    if (null == oc)
                        throw new IOException(
                                NbBundle.getMessage(ContentRepository.class, "Err_CannotOpenFile", newDob.getPrimaryFile()));

                    oc.open();

                } catch (IOException ioE) {
                    LOG.log(Level.FINE, "Cannot open content saved as " + newFile.getPath(), ioE);
                }
            }
        });
    }

    /**
     * Saves passed content to the specified file. The file version,
     * content name, description and the lottery configuration are
     * written first, followed by the data stored by
     * {@link #storeContentData}.
     *
     * @param content Content data to be stored.
     * @param contentFile File to hold content data.
     * @param config Target lottery config.
     *
     * @exception IOException Some I/O related exception raised while
     * storing data.
     */
    protected void saveTo (T content, FileObject contentFile, LotteryConfig config)
            throws IOException {
        OutputStream os = contentFile.getOutputStream();
        ObjectOutputStream oos = Serialization.getDefault().getObjectOutputStream(os);

        oos.writeInt(getVersion());         // file version
        oos.writeObject(content.getDisplayName());
        oos.writeObject(content.getDescription());
        oos.writeObject(config);

        storeContentData(oos, content);

        oos.close();

        StatusDisplayer.getDefault().setStatusText(
                NbBundle.getMessage(ContentRepository.class, "Msg_ContentSavedTo", contentFile.getPath()));
    }

    /**
     * Allows subclasses to store additional data to the content
     * data stream. This method is invoked by {@link #saveTo}
     * after basic content fields were stored.
     *
     * @param oos Output stream to store additional data into.
     * @param content Content object being saved.
     */
    protected abstract void storeContentData (ObjectOutputStream oos, T content) throws IOException;

    private JFileChooser createSaveChooser (String title, String defaultFileName) {
        JFileChooser chooser = new JFileChooser(Utilities.getLastUsedFolder());

        chooser.setAcceptAllFileFilterUsed(true);
        chooser.setDialogTitle(title);
        chooser.setFileFilter(getFileFilter());
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setMultiSelectionEnabled(false);

        if (null != defaultFileName && !defaultFileName.isEmpty())
            chooser.setSelectedFile(new File(defaultFileName));

        return chooser;
    }

    /**
     * Retrieves the FileFilter for the file(s) this repository
     * handles.
     *
     * @return The FileFilter.
     */
    protected abstract FileFilter getFileFilter ();

    private boolean canOverwriteExistingFile (String title) {
        return NotifyDescriptor.YES_OPTION == DialogDisplayer.getDefault().notify(
                new NotifyDescriptor.Confirmation(
                        NbBundle.getMessage(ContentRepository.class, "Ask_OverWriteExistingFile"),
                        title,
                        NotifyDescriptor.YES_NO_OPTION));
    }

    /**
     * See {@link #loadFrom(org.openide.loaders.DataObject, boolean, boolean) loadFrom()}.
     */
    public boolean loadFrom (DataObject dob, boolean showProgress) {
        return loadFrom(dob, showProgress, false);
    }

    /**
     * Loads the content for the specified DataObject.
     *
     * @param dob DataObject representing the content file. If another
     * dataObject wraps specified file, then this dataObject instance is
     * used to load content in instead.
     * @param showProgress Specifies, whether to display progress bar
     * while loading.
     * @param silent Specifies, whether loading failures are only logged.
     * If this flag is set to <code>false</code>, the failures are reported
     * via {@link Exceptions#printStackTrace}.
     *
     * @return <code>true</code>, if the content for the specified
     * DataObject was successfully loaded, or had been loaded before
     * the loading request. Otherwise, the method returns <code>false</code>
     *
     * @see #saveTo
     */
    public boolean loadFrom (DataObject dob, boolean showProgress, boolean silent) {
        Parameters.notNull("DataObject", dob);

        if (null != dob.getLookup().lookup(AbstractContent.class))
            return true;    // content have been loaded before

        if (showProgress) {
            if (!SwingUtilities.isEventDispatchThread())
                throw new IllegalStateException("This method must be invoked from Event Dispatch Thread.");

            return loadContentInAWT(dob);
        }

        try {
            loadFrom(dob.getPrimaryFile());
            return true;

        } catch (ThreadDeath td) {
            throw td;
        } catch (Throwable e) {
            reportLoadingFailed(e, silent);
            return false;
        }
    }

    /**
     * Loads content from the specified file.
     *
     * @param file The file to load the content from.
     *
     * @return DataObject wrapper of the respective content.
     *
     * @exception NullPointerException Parameter is <code>null</code>.
     * @exception ContentCompatibilityException Content object loaded from the
     * specified file is not compatible to the current one.
     * @exception UserException The file type is not supported, the file
     * is empty or its version is not supported.
     * @exception IOException Some IO exception occurred during loading.
     */
    public DataObject loadFrom (FileObject file)
            throws ContentCompatibilityException, UserException, IOException {
        Parameters.notNull("file", file);

        synchronized (this) {

            // create data object representing currently opened content
            DataObject dob = DataObject.find(file);

            if (!isOurDataObject(dob))
                throw new UserException(
                        NbBundle.getMessage(ContentRepository.class, "Err_UnsupportedFileType", file.getPath()));

            ContentDataObject cfdob = (ContentDataObject) dob;

            if (null != cfdob.getLookup().lookup(AbstractContent.class))
                return cfdob; // the content have been already loaded

            ObjectInputStream ois = null;

            try {
                ois = Serialization.getDefault().getObjectInputStream(file.getInputStream());
            } catch (ThreadDeath td) {
                throw td;
            } catch (Throwable e) {
                Throwable e1 = Serialization.translate(e);

                if (e1 instanceof EOFException)
                    throw new UserException(
                            NbBundle.getMessage(ContentRepository.class, "Err_EmptyFile", file.getPath()));

                if (e1 instanceof IOException)
                    throw (IOException) e1;

                throw new IOException(
                        NbBundle.getMessage(ContentRepository.class, "Err_OpenFile"),
                        e1);
            }

            int fileVersion = ois.readInt();

            if (fileVersion != getVersion())
                throw new UserException(
                        NbBundle.getMessage(ContentRepository.class, "Err_UnsupportedFileVersion", fileVersion));

            try {

                String name = (String) ois.readObject();
                String description = (String) ois.readObject();
                LotteryConfig fileConfig = (LotteryConfig) ois.readObject();

                LotteryConfig currentConfig =
                        Lottery.getCurrent().getLookup().lookup(LotteryConfig.class);

                if (!currentConfig.isCompatibleWith(fileConfig))
                    // the config saved with the content is not compatible
                    // with the current lottery
                    throw new ContentCompatibilityException(name, fileConfig);

                boolean readOnly =
                        !currentConfig.isEqualTo(fileConfig) ||
                        !file.canWrite();

                T content = createContentFrom(ois, name, description, fileConfig, readOnly);

                cfdob.assign(content);

                afterLoading(content, file.getParent());

                return cfdob;

            } catch (ThreadDeath td) {
                throw td;
            } catch (Throwable e) {
                cfdob.clear(); // remove the contents - could be damaged!

                Throwable e1 = Serialization.translate(e);

                if (e1 instanceof IOException)
                    throw (IOException) e1;

                throw new IOException(e1);

            } finally {

                try {
                    if (null != ois)
                        ois.close();
                } catch (IOException ioE) {
                    LOG.log(Level.FINE, null, ioE);
                }
            }
        }
    }

    /**
     * Invoked after loading the content. The subclasses implement if
     * necessary to load any auxiliary data related to the loaded
     * content.
     *
     * @param content Loaded content.
     * @param folder Folder of the content data file.
     */
    protected abstract void afterLoading (T content, FileObject folder) throws IOException ;

    /**
     * Allows creation of the content object store in this repository.
     * The method is invoked from the method {@link #loadFrom(org.openide.filesystems.FileObject)
     * loadFrom()}.
     *
     * @param ois Object input stream to read specific file content data from.
     * @param name Name of the loaded content.
     * @param description Description of the loaded content.
     * @param fileConfig Lottery configuration saved along with the content.
     * @param isReadOnly Specifies whether the content should be set to read-only.
     *
     * @return Loaded instance of the content.
     *
     * @exception ClassNotFoundException A class read from stream cannot be
     * found.
     * @exception IOException Some I/O errors occurred while reading data.
     */
    protected abstract T createContentFrom (
            ObjectInputStream ois,
            String name,
            String description,
            LotteryConfig fileConfig,
            boolean isReadOnly) throws ClassNotFoundException, IOException;

    /**
     * Determines whether file(s) opened for the specified
     * DataObject can be handled by this repository.
     *
     * @param dob DataObject to check.
     *
     * @return <code>true</code>, if this repository knows how
     * to handle file(s) opened for the specified DataObject.
     * Otherwise, the method returns <code>false</code>.
     */
    protected abstract boolean isOurDataObject (DataObject dob);

    /**
     * Produces the Icon for the files this repository manages.
     * This icon is overlaid over the standard icon in the file chooser.
     *
     * @return The Icon instance. If <code>null</code>, no decoration is
     * used in JFileChooser.
     */
    protected abstract Icon getIconBadge ();

    /**
     * Shows the file(s) browser dialog allowing user to
     * choose the file(s) to load. If the single file is
     * selected by user and it is not loaded into the system,
     * the appropriate UI is displayed and user can cancel
     * the operation.
     * <p>
     * This method can only be invoked from AWT-Event Dispatch Thread.
     *
     * @param allowMultiSelection See if user is allowed to select multiple
     * files in the browser.
     *
     * @return All the data-objects of the selected files. If no files
     * were selected by user or the browse operation was canceled by user,
     * the method returns <code>null</code>.
     * @throws IllegalStateException if not used from AWT-Event thread.
     */
    public DataObject[] browse (boolean allowMultiSelection) {
        if (!SwingUtilities.isEventDispatchThread())
            throw new IllegalStateException("This method must be invoked from AWT thread.");

        JFileChooser chooser = new JFileChooser(Utilities.getLastUsedFolder());

        chooser.setAcceptAllFileFilterUsed(true);
        chooser.setDialogTitle(NbBundle.getMessage(ContentRepository.class, "Title_Open"));

        FileFilter ff = getFileFilter();

        chooser.addChoosableFileFilter(ff);
        chooser.setFileFilter(ff);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setMultiSelectionEnabled(allowMultiSelection);
        chooser.setFileView(new AbstractFileView(chooser.getFileSystemView()){
            @Override
            protected Icon getIconBadgeFor (File file) {
                if (file.getName().toUpperCase().endsWith(defaultFileExtension.toUpperCase()))
                    return getIconBadge();
                else
                    return null;
            }
        });

        while (JFileChooser.APPROVE_OPTION == chooser.showOpenDialog(WindowManager.getDefault().getMainWindow())) {

            File[] selectedFiles = null;

            if (allowMultiSelection) {
                selectedFiles = chooser.getSelectedFiles();
                if (null == selectedFiles || selectedFiles.length == 0)
                    return null;    // canceled
            } else {
                selectedFiles = new File[1];
                selectedFiles[0] = chooser.getSelectedFile();
                if (null == selectedFiles[0])
                    return null;    // canceled
            }

            boolean isSingleFileSelected = selectedFiles.length == 1;

            ArrayList<DataObject> res = new ArrayList<DataObject>(selectedFiles.length);

            Utilities.setLastUsedFolder(chooser.getCurrentDirectory());

            for (File selectedFile : selectedFiles) {
                if (!loadSingleFile(selectedFile, res, isSingleFileSelected))
                    // error occured -> cancel processing
                    break;
            }

            if (!isSingleFileSelected && res.isEmpty()) {
                DialogDisplayer.getDefault().notify(
                        new NotifyDescriptor.Message(
                            NbBundle.getMessage(ContentRepository.class, "Err_CannotLoadMultipleFilters"),
                            NotifyDescriptor.ERROR_MESSAGE));
            }

            if (!res.isEmpty())
                return res.toArray(new DataObject[res.size()]);
        }

        return null;
    }

    private boolean loadSingleFile (File fileToLoad, Collection<DataObject> results, boolean isSingleFileSelected) {
        File file = FileUtil.normalizeFile(fileToLoad);

        FileObject fo = FileUtil.toFileObject(file);
        if (null == fo && isSingleFileSelected) {
            DialogDisplayer.getDefault().notify(
                    new NotifyDescriptor.Message(
                        NbBundle.getMessage(ContentRepository.class, "Err_CannotFindFile", file.toString()),
                        NotifyDescriptor.ERROR_MESSAGE));

            return false;   // cancel processing
        }

        if (null == fo)
            return true;    // skip this one and continue

        DataObject dob = null;

        try {
            dob = DataObject.find(fo);
        } catch (DataObjectNotFoundException ex) {
            if (isSingleFileSelected) {
                DialogDisplayer.getDefault().notify(
                        new NotifyDescriptor.Message(
                            NbBundle.getMessage(ContentRepository.class, "Err_UnsupportedFileType", fo.getPath()),
                            NotifyDescriptor.ERROR_MESSAGE));

                return false;   // cancel processing
            } else
                return true;    // skip this one and continue
        }

        if (!isOurDataObject(dob)) {
            if (isSingleFileSelected) {
                DialogDisplayer.getDefault().notify(
                        new NotifyDescriptor.Message(
                            NbBundle.getMessage(ContentRepository.class, "Err_UnsupportedFileType", fo.getPath()),
                            NotifyDescriptor.ERROR_MESSAGE));

                return false;   // cancel processing
            } else
                return true;    // skip this one and continue
        }

        ContentDataObject res = (ContentDataObject) dob;

        if (null != res.getLookup().lookup(contentClass)) {
            results.add(dob);
            return true;
        }

        if (!loadContentInAWT(res))
            return true;    // error occurred, however this is not
                            // root error object, so we skip it
                            // and continue

        if (null != res.getLookup().lookup(AbstractContent.class))
            results.add(dob);

        return true;
    }

    private boolean loadContentInAWT (final DataObject dob) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JLabel lbl = new JLabel(
                NbBundle.getMessage(ContentRepository.class, "Lbl_LoadingFrom", dob.getPrimaryFile().getNameExt()));

        lbl.setHorizontalAlignment(SwingConstants.CENTER);
        lbl.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        panel.add(lbl, BorderLayout.NORTH);

        JProgressBar progress = new JProgressBar(JProgressBar.HORIZONTAL);
        progress.setIndeterminate(true);

        panel.add(progress, BorderLayout.CENTER);

        JButton btnCancel =
                new JButton(NbBundle.getMessage(ContentRepository.class, "Btn_Cancel"));

        ActionListener al =
                new ActionListener() {
            public void actionPerformed (ActionEvent e) {
                // do nothing
            }
        };

        DialogDescriptor dd =
                new DialogDescriptor(
                panel,
                NbBundle.getMessage(ContentRepository.class, "Title_Loading"),
                true, // modal
                new Object[] {btnCancel},
                btnCancel,
                DialogDescriptor.DEFAULT_ALIGN,
                null, al);

        dd.setClosingOptions(new Object[] {btnCancel});

        final Dialog dlg = DialogDisplayer.getDefault().createDialog(dd);
        final Throwable[] ex = new Throwable[1];
        final boolean[] aborted = new boolean[1]; aborted[0] = true;

        SwingUtilities.invokeLater(
                new Runnable() {
            public void run () {
                RP.post(
                        new Runnable () {
                    public void run () {
                        try {
                            loadFrom(dob.getPrimaryFile());
                        } catch (ThreadDeath td) {
                            throw td;
                        } catch (Throwable e) {
                            ex[0] = e;
                        }

                        SwingUtilities.invokeLater(
                                new Runnable() {
                            public void run () {
                                aborted[0] = false;
                                dlg.setVisible(false);
                            }
                        });
                    }
                });
            }
        });

        dlg.setVisible(true);

        if (aborted[0])
            return false;

        if (null != ex[0]) {
            reportLoadingFailed(ex[0], false);
            return false;
        }

        return true;
    }

    private void reportLoadingFailed (Throwable err, boolean silent) {
        // content was not loaded -> notify about it
        if (err instanceof UserException)
            Exceptions.attachLocalizedMessage(
                    err,
                    NbBundle.getMessage(ContentRepository.class, "Err_CannotOpenContent", err.getMessage()));
        else
            Exceptions.attachLocalizedMessage(
                    err,
                    NbBundle.getMessage(ContentRepository.class, "Err_LoadingContent", err.getMessage()));

        if (silent)
            LOG.log(Level.FINE, null, err);
        else
            Exceptions.printStackTrace(err);
    }

    private void notifyError (String message) {
        DialogDisplayer.getDefault().notify(
                new NotifyDescriptor.Message(message, NotifyDescriptor.ERROR_MESSAGE));
    }
}
