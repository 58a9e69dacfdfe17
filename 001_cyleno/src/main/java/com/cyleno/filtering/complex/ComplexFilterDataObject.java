/*
 * Ties complex-filter files to the shared content framework by supplying ContentDataObject with
 * the filter registry, the filter repository, a fresh ComplexFilter for new content and the
 * default filter icon. Only property changes named ComplexFilter.PROP_FILTER_CONDITION count as
 * edits to the content. createNew builds an unsaved filter in a temporary file flagged with a
 * "TempContentFile" attribute. The underscore methods let other classes in this package reach
 * inherited protected operations.
 */
package com.cyleno.filtering.complex;

import com.cyleno.filtering.impl.Utils;
import com.cyleno.ui.support.content.AbstractContent;
import com.cyleno.ui.support.content.ContentDataObject;
import com.cyleno.ui.support.content.ContentRegistry;
import com.cyleno.ui.support.content.ContentRepository;

import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.MultiFileLoader;

public class ComplexFilterDataObject extends ContentDataObject {

    /**
     * File suffix ".filter", shared with the repository and its file chooser filter.
     */
    static final String EXTENSION = '.' + "filter";

    public ComplexFilterDataObject(FileObject primaryFile, MultiFileLoader loader) throws DataObjectExistsException, IOException {
        super(primaryFile, loader);
    }

    @Override
    protected ContentRegistry getContentRegistry() {
        return FilterRegistry.getDefault();
    }

    @Override
    protected ContentRepository getContentRepository() {
        return FilterRepository.getDefault();
    }

    @Override
    protected AbstractContent createNewContent() {
        return new ComplexFilter();
    }

    @Override
    protected Image getFileIcon() {
        return Utils.IMG_DEFAULT_FILTER;
    }

    @Override
    protected boolean isContentModificationEvent(PropertyChangeEvent evt) {
        return ComplexFilter.PROP_FILTER_CONDITION.equals(evt.getPropertyName());
    }

    /**
     * Creates a new, temporary filter-data-object (a
     * data-object whose primary-file
     * is marked as "TempContentFile").
     * @return a new data-object representing a complex-filter
     * @throws IOException
     */    
    public static DataObject createNew() throws IOException {
        // The file is created empty under the temp directory with a generated name such as
        // tmp123.filter; the attribute set on the FileObject, not the file name, is what marks it
        // temporary.
        File tmpDir = getTempDir();
        File tmpFile = File.createTempFile("tmp", EXTENSION, tmpDir); //NOI18N
        tmpFile.deleteOnExit(); // to make sure the file gets deleted when platform shuts down. In case it is still there.
        FileObject fo = FileUtil.toFileObject(tmpFile);
        // toFileObject can return null when the file is not visible to the platform file system,
        // so the method fails with an IOException instead of returning null.
        if (null == fo) {
            throw new IOException("Cannot find temporary file: " + tmpFile);
        }
        fo.setAttribute("TempContentFile", Boolean.TRUE);
        // DataObject.find resolves the file through the registered loaders; the null check keeps
        // this method from ever returning null.
        DataObject dob = DataObject.find(fo);
        if (null == dob) {
            throw new IOException("Cannot resolve temporary file: " + tmpFile);
        }
        return dob;        
    }

    /**
     * Package-visible wrappers around inherited protected methods, so other classes of this
     * package can drive the data object's lifecycle.
     */
    void _assign (ComplexFilter filter) {
        assign(filter);
    }

    void _clear() {
        clear();
    }

    void _dispose() {
        dispose();
    }

    void _handleDelete() throws IOException {
        handleDelete();
    }
}
