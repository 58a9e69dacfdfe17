/*
 * Persists complex filters as ".filter" files through the generic ContentRepository, writing only
 * the root GroupFilterSettings with Java serialization under format version 1. Before saving and
 * after loading, every ReferenceFilterSettings anywhere in the tree gets the file's folder as its
 * parent folder. Loading also resolves references against that folder first. A loaded tree
 * receives the current lottery's ticket configuration at every node before it is wrapped in a new
 * ComplexFilter. The file filter limits file choosers to directories and ".filter" files.
 */
package com.cyleno.filtering.complex;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.LotteryConfig;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.filtering.impl.Accessor;
import com.cyleno.ui.support.UserException;
import com.cyleno.ui.support.content.ContentRepository;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.Icon;
import javax.swing.filechooser.FileFilter;

import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

public class FilterRepository extends ContentRepository<ComplexFilter> {

    private FilterRepository() {
        super(ComplexFilter.class, ComplexFilterDataObject.EXTENSION);        
    }
    
    public static FilterRepository getDefault() {
        return Holder.theInstance;
    }

    private static final class Holder {
        private static final FilterRepository theInstance = new FilterRepository();
    }
    /**
     * Reported to the base class through getVersion.
     */
    private static final int VERSION = 1;

    @Override
    protected int getVersion() {
        return VERSION;
    }

    @Override
    protected boolean isOurDataObject(DataObject dob) {
        return dob instanceof ComplexFilterDataObject;
    }

    @Override
    protected void beforeSaving(ComplexFilter filter, FileObject folder) throws IOException {
        adjustRelativePaths(filter.getRoot(), folder);
    }
    
    @Override
    protected void storeContentData(ObjectOutputStream oos, ComplexFilter filter) throws IOException {
        // The settings tree is the only payload written here; the name, description, config and
        // read-only flag reach createContentFrom as parameters rather than being read from this
        // stream.
        oos.writeObject(filter.getRoot());
    }

    @Override
    protected ComplexFilter createContentFrom(ObjectInputStream ois, String displayName, String description, LotteryConfig config, boolean readOnly) throws ClassNotFoundException, IOException {
        Object rootObj = ois.readObject();
        // Any other object type, null included, is rejected with a UserException carrying a
        // localized message.
        if (!(rootObj instanceof GroupFilterSettings)) {
            throw new UserException(NbBundle.getMessage(FilterRepository.class, "Err_UnrecognizedFilterImplementation."));
        }
        GroupFilterSettings root = (GroupFilterSettings)rootObj;
        // The ticket config comes from Lottery.getCurrent(), not from the config parameter, which
        // is only passed on to the ComplexFilter constructor.
        initialize(root, Lottery.getCurrent().getTicketConfig());
        return new ComplexFilter(displayName, description, config, root, readOnly);
    }

    @Override
    protected FileFilter getFileFilter() {
        return FILTER_FILE_FILTER;
    }

    @Override
    protected void afterLoading(ComplexFilter filter, FileObject folder) throws IOException {
        // Both steps use the folder the file was loaded from: references are loaded from the root
        // first, then each reference filter is given that folder.
        filter.getRoot().loadReferences(folder);
        adjustRelativePaths(filter.getRoot(), folder);
    }

    @Override
    protected Icon getIconBadge() {
        return ImageUtilities.loadImageIcon("com/cyleno/filtering/resources/complex_filter_badge.png", true);
    }

    /**
     * Walks all sub-filters, active or not, recursing into nested groups and leaving other filter
     * types untouched. For example, if the root holds one reference plus a group containing
     * another reference, both references receive parentFolder.
     */
    private void adjustRelativePaths(GroupFilterSettings group, FileObject parentFolder) {
        for (FilterSettings f : group.getSubFilters()) {
            if (f instanceof ReferenceFilterSettings) {
                ReferenceFilterSettings ref = (ReferenceFilterSettings) f;
                ref.setParentFolder(parentFolder);
            } else if (f instanceof GroupFilterSettings) {
                adjustRelativePaths((GroupFilterSettings) f, parentFolder);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void initialize(FilterSettings filter, TicketConfig config) {
        Accessor.DEFAULT.setTicketConfig(filter, config);
        if (filter instanceof GroupFilterSettings) {
            for (FilterSettings fs : ((GroupFilterSettings) filter).getSubFilters()) {
                initialize(fs, config);
            }
        }
    }

    private final static FileFilter FILTER_FILE_FILTER = new FileFilter() {

        @Override
        public boolean accept(File f) {
            // The name is lower-cased before the check, so "Rules.FILTER" is accepted as well as
            // "rules.filter".
            return f.isDirectory() || f.getName().toLowerCase().endsWith(ComplexFilterDataObject.EXTENSION);
        }

        @Override
        public String getDescription() {
            // The extension is passed as a message argument to build the localized description.
            return NbBundle.getMessage(FilterRepository.class, "Filter_File_Filter", ComplexFilterDataObject.EXTENSION);
        }
    };
}
