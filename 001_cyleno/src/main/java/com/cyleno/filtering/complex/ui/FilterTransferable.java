/*
 * Moves and copies filter settings between filter nodes by drag and drop or clipboard, and imports
 * filter files dropped from the file system. The static factories wrap either one filter with its
 * owning group, or a bare array of filters, in a Transferable, and build the matching PasteType
 * for a drop target. Each paste resolves a target group from the drop node or its parent, adds the
 * filters there, and tells the affected ComplexFilter that its conditions changed. Copies are made
 * by writing a filter to a shared preferences slot and reading it back, so that step runs under a
 * class-wide lock.
 */
package com.cyleno.filtering.complex.ui;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.filtering.api.FilterProvider;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.filtering.complex.ComplexFilter;
import com.cyleno.filtering.complex.FilterRepository;
import com.cyleno.filtering.complex.GroupFilterSettings;
import com.cyleno.filtering.complex.ReferenceFilterProvider;
import com.cyleno.filtering.complex.ReferenceFilterSettings;
import com.cyleno.filtering.impl.Accessor;
import com.cyleno.filtering.impl.Utils;
import com.cyleno.serialization.api.Serialization;
import com.cyleno.ui.support.UserException;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.TransferHandler;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.NbPreferences;
import org.openide.util.datatransfer.PasteType;

public final class FilterTransferable {
    
    public static Transferable createTransferable(final FilterSettings settings)
    {
        // The lone filter is put into a fresh group so that paste can read its accept, active and
        // notes values from a group, as it does for a node transfer; if adding fails, the
        // UserException is only logged at INFO level and the transfer is still built.
        GroupFilterSettings group = GroupFilterSettings.create();
        try {
            group.add(settings);
        } catch (UserException ex) {
            Logger.getLogger(FilterTransferable.class.getName()).log(Level.INFO, null, ex);
        }
        // A null source node marks this as a copy, so paste adds a clone and leaves the original
        // untouched.
        FilterTransferData ft = new FilterTransferData(settings, group, null);
        return new TransferableImpl(ft);
    }
    
    public static Transferable createTransferable(final FilterSettings[] settings)
    {
        return new ArrayTransferableImpl(settings);
    }

    /**
     * Returns null for a root node or when the node or its parent lacks the needed lookup entries;
     * when isCopy is false the node itself is kept, which turns the later paste into a move.
     */
    static Transferable createTransferable(final FilterSettingsNode node, final boolean isCopy) {
        if(null == node.getParentNode())
        {
            return null;
        }
        final FilterSettings filter = node.getLookup().lookup(FilterSettings.class);        
        final GroupFilterSettings group = node.getParentNode().getLookup().lookup(GroupFilterSettings.class);
        if(null != filter && null != group)
        {
            FilterTransferData ft = new FilterTransferData(filter, group, isCopy ? null : node);
            return new TransferableImpl(ft);
        } else 
            return null;
    }

    /**
     * Checks the single-filter flavor before the array flavor, and offers a paste only when the
     * drop target carries a ComplexFilter that is not read-only; otherwise it returns null.
     */
    static PasteType createPasteType(final Transferable t, final FilterSettingsNode dropTarget) {
        ComplexFilter cf = dropTarget.getLookup().lookup(ComplexFilter.class);
        if(null != cf && !cf.isReadonly() && t.isDataFlavorSupported(FILTER_FLAVOR))
        {
            return new PasteTypeImpl(t, dropTarget);   
        }
        if (null != cf && !cf.isReadonly() && t.isDataFlavorSupported(FILTER_ARRAY_FLAVOR)) {
            return new ArrayPasteTypeImpl(t, dropTarget);
        }
        return null;
    }

    /**
     * Unlike createPasteType, this does not look for a ComplexFilter or check that it is writable;
     * it tests only the flavor.
     */
    public static PasteType createGenericPasteType(final Transferable t, final Node dropTarget) {
        if (t.isDataFlavorSupported(FILTER_FLAVOR)) {
            return new PasteTypeImpl(t, dropTarget);
        }
        if (t.isDataFlavorSupported(FILTER_ARRAY_FLAVOR)) {
            return new ArrayPasteTypeImpl(t, dropTarget);
        }
        return null;
    }

    /**
     * The target group is the drop node's own group or, failing that, its parent's group, so
     * dropping onto a leaf filter inserts into the group that holds it.
     */
    static PasteType createFileListPasteType(final Transferable t, final Node dropTarget, final int dropIndex) {
        ComplexFilter cf = dropTarget.getLookup().lookup(ComplexFilter.class);
        if (null != cf && !cf.isReadonly() && t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            GroupFilterSettings targetGroup = dropTarget.getLookup().lookup(GroupFilterSettings.class);
            if(null == targetGroup) {
                if(null == dropTarget.getParentNode())
                {
                    return null;
                }
                targetGroup = dropTarget.getParentNode().getLookup().lookup(GroupFilterSettings.class);
                if(null == targetGroup)
                {
                    return null;
                }
            }
            return new FileListPasteTypeImpl(t, targetGroup, dropIndex);
        }
        return null;
    }

    /**
     * Passes -1 as the drop index; FileListPasteTypeImpl hands that value on to
     * GroupFilterSettings.add.
     */
    static PasteType createFileListPasteType(final Transferable t, final GroupFilterSettings targetGroup) {
        if (t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            return new FileListPasteTypeImpl(t, targetGroup, -1);
        }
        return null;
    }
    
    /**
     * A DataFlavor built from a class compares by its representation class, so these two private
     * marker classes keep single-filter and array transfers apart.
     */
    private static final DataFlavor FILTER_FLAVOR = new DataFlavor(FilterTransferData.class, "Filter Transfer");
    private static final DataFlavor FILTER_ARRAY_FLAVOR = new DataFlavor(FilterArrayTransferData.class, "Filter Array Transfer");

    /**
     * Accepts the provider flavor and the single-filter flavor; the array flavor is not among
     * them.
     */
    public static boolean canImport(TransferHandler.TransferSupport support) {
        return
            support.isDataFlavorSupported(Utils.FILTER_PROVIDER_DATA_FLAVOR) ||
            support.isDataFlavorSupported(FILTER_FLAVOR)
        ;
    }

    /**
     * Serves only as the representation class of FILTER_ARRAY_FLAVOR; the data actually handed out
     * for that flavor is a FilterSettings array.
     */
    private static class FilterArrayTransferData {
        
    }
    
    private static class TransferableImpl implements Transferable {

        private final FilterTransferData data;
        
        public TransferableImpl(final FilterTransferData data) {
            this.data = data;
        }
        
        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[] {FILTER_FLAVOR};
        }

        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return FILTER_FLAVOR.equals(flavor);
        }

        /**
         * Returns the shared FilterTransferData itself, so every paste of one transfer sees the
         * same filter, group and source node.
         */
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
            if(FILTER_FLAVOR.equals(flavor))
                return data;
            throw new UnsupportedFlavorException(flavor);
        }
        
    }

    private static class ArrayTransferableImpl implements Transferable {

        private final FilterSettings[] filters;
        
        public ArrayTransferableImpl(final FilterSettings[] filters) {
            this.filters = filters;
        }
        
        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[] {FILTER_ARRAY_FLAVOR};
        }

        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return FILTER_ARRAY_FLAVOR.equals(flavor);
        }

        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
            if(FILTER_ARRAY_FLAVOR.equals(flavor))
                return filters;
            return filters;
        }
        
    }
        
    /**
     * Carries the transferred filter with the group it is read from; sourceNode is non-null only
     * for a move.
     */
    private static class FilterTransferData {
        private final FilterSettings filter;
        private final GroupFilterSettings group;
        private final Node sourceNode;
        
        public FilterTransferData(final FilterSettings filter, final GroupFilterSettings group, final Node sourceNode) {
            this.filter = filter;
            this.group = group;
            this.sourceNode = sourceNode;
        }
    }

    private static class PasteTypeImpl extends PasteType {

        private final Transferable t;
        private final Node node;
        
        public PasteTypeImpl(final Transferable t, final Node targetNode) {
            this.t = t;
            node = targetNode;
        }
        
        /**
         * Returns null in every case; a missing target group or an unreadable transfer ends as an
         * IOException or UnsupportedFlavorException that is printed and not rethrown.
         */
        @Override
        public Transferable paste() throws IOException {
            try
            {
                FilterTransferData ft = (FilterTransferData) t.getTransferData(FILTER_FLAVOR);
                GroupFilterSettings targetGroup = node.getLookup().lookup(GroupFilterSettings.class);
                // The drop node may be a group or a leaf filter; for a leaf, the parent's group
                // receives the filter.
                if(null == targetGroup) {
                    if(null == node.getParentNode())
                    {
                        throw new IOException();
                    }
                    targetGroup = node.getParentNode().getLookup().lookup(GroupFilterSettings.class);
                    if(null == targetGroup)
                    {
                        throw new IOException();
                    }
                }
                GroupFilterSettings sourceGroup = ft.group;
                FilterSettings sourceFilter = ft.filter;
                // For a move the same instance is added to the target; for a copy a serialized
                // clone is added.
                FilterSettings targetFilter = ft.sourceNode == null ? createCopy(sourceFilter) : sourceFilter;
                targetGroup.add(targetFilter);
                // The flags and notes are read from the source group before the filter is removed
                // from it below, because after removal the source group would no longer hold them.
                targetGroup.setAcceptMatchingTickets(targetFilter, sourceGroup.isAcceptMatchingTickets(sourceFilter));
                targetGroup.setActive(targetFilter, sourceGroup.isActive(sourceFilter));
                targetGroup.setNotes(targetFilter, sourceGroup.getNotes(sourceFilter));
                // A move removes the filter from its old group only after it has been added to the
                // new one, and the source ComplexFilter is notified too, since its conditions
                // changed as well.
                if(ft.sourceNode != null)
                {
                    sourceGroup.remove(sourceFilter);
                    ComplexFilter cf = ft.sourceNode.getLookup().lookup(ComplexFilter.class);
                    if(null != cf)
                        cf.notifyFilterConditionChanged();
                }
                ComplexFilter cf = node.getLookup().lookup(ComplexFilter.class);
                if(null != cf)
                    cf.notifyFilterConditionChanged();
            }
            catch (UnsupportedFlavorException ex) {
               Exceptions.printStackTrace(ex);
            }
            catch (IOException ex) {
               Exceptions.printStackTrace(ex);
            }
            return null;
        }
        
    }
    
    private static class ArrayPasteTypeImpl extends PasteType {

        private final Transferable t;
        private final Node node;

        public ArrayPasteTypeImpl(final Transferable t, final Node targetNode) {
            this.t = t;
            node = targetNode;
        }

        /**
         * Each array element is cloned and appended to the target group; no accept, active or
         * notes values are carried over, because the array has no source group to read them from.
         */
        @Override
        public Transferable paste() throws IOException {
            try {
                FilterSettings[] filters = (FilterSettings[]) t.getTransferData(FILTER_ARRAY_FLAVOR);
                GroupFilterSettings targetGroup = node.getLookup().lookup(GroupFilterSettings.class);
                if (null == targetGroup) {
                    if (null == node.getParentNode()) {
                        throw new IOException();
                    }
                    targetGroup = node.getParentNode().getLookup().lookup(GroupFilterSettings.class);
                    if (null == targetGroup) {
                        throw new IOException();
                    }
                }
                for (int i = 0; i < filters.length; i++) {
                    FilterSettings filter = filters[i];
                    filter = createCopy(filter);
                    targetGroup.add(filter);
                }
                // Only the drop target's ComplexFilter is notified, since the originals are never
                // removed.
                ComplexFilter cf = node.getLookup().lookup(ComplexFilter.class);
                if (null != cf) {
                    cf.notifyFilterConditionChanged();
                }
            } catch (UnsupportedFlavorException ex) {
                Exceptions.printStackTrace(ex);
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
            return null;
        }
    }

    /**
     * Makes a deep copy by serializing the filter into the module's preferences under the single
     * key "dnd" and deserializing it back; the lock keeps two concurrent copies from overwriting
     * that shared slot between write and read.
     */
    private static FilterSettings createCopy(FilterSettings original) {
        FilterSettings copy;
        synchronized (FilterTransferable.class) {
            Preferences prefs = NbPreferences.forModule(FilterTransferData.class);
            Serialization ser = Serialization.getDefault();
            //almost a clone :)
            ser.writeObject(original, prefs, "dnd");
            copy = ser.readObject(FilterSettings.class, prefs, "dnd");
            // The ticket config is copied from the original onto the clone and, through
            // setTicketConfig, onto every nested sub-filter.
            setTicketConfig(copy, Accessor.DEFAULT.getTicketConfig(original));
            // A reference copy is loaded again from the original's parent folder; the cast assumes
            // the original is of the same reference type as the copy.
            if (copy instanceof ReferenceFilterSettings) {
                ReferenceFilterSettings reference = (ReferenceFilterSettings) copy;
                reference.load(((ReferenceFilterSettings) original).getParentFolder());
            }
        }
        return copy;
    }

    /**
     * Walks the group tree depth first, so a group holding a group holding a filter sets the
     * config on all three.
     */
    private static void setTicketConfig(FilterSettings settings, TicketConfig config) {
        Accessor.DEFAULT.setTicketConfig(settings, config);
        if (settings instanceof GroupFilterSettings) {
            GroupFilterSettings group = (GroupFilterSettings) settings;
            for (FilterSettings child : group.getSubFilters()) {
                setTicketConfig(child, config);
            }
        }
    }

    private static class FileListPasteTypeImpl extends PasteType {

        private final Transferable t;
        private final GroupFilterSettings targetGroup;
        private final int dropIndex;

        public FileListPasteTypeImpl(final Transferable t, final GroupFilterSettings targetGroup, final int dropIndex) {
            this.t = t;
            this.targetGroup = targetGroup;
            this.dropIndex = dropIndex;
        }

        /**
         * Non-File entries and files that loadFilter cannot turn into a filter are skipped; only
         * when nothing usable remains does the user see a message.
         */
        @Override
        public Transferable paste() throws IOException {

            try {
                List filesToPaste = (List) t.getTransferData(DataFlavor.javaFileListFlavor);
                List<FilterSettings> filtersToPaste = new ArrayList<FilterSettings>(filesToPaste.size());
                for (Object obj : filesToPaste) {
                    if(obj instanceof File)
                    {
                        File file = (File) obj;
                        FilterSettings filter = loadFilter(file);
                        if(null != filter)
                        {
                            filtersToPaste.add(filter);
                        }
                    }

                }
                if(filtersToPaste.isEmpty())
                {
                    DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message("No suitable filter files found."));
                }
                else {
                    // The loaded filters are inserted at consecutive indexes so they keep their
                    // order; with dropIndex 2 and three files they go to positions 2, 3 and 4.
                    int position = 0;
                    for (FilterSettings filter : filtersToPaste) {
                        targetGroup.add(filter, dropIndex + position);
                        position++;
                    }
                }
            } catch (UnsupportedFlavorException ex) {
                Exceptions.printStackTrace(ex);
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
            return null;
        }
    }
    
    /**
     * Returns null for anything that does not yield a usable filter, so callers can skip such
     * entries.
     */
    private static FilterSettings loadFilter(final File filterFile)
    {
        // A directory becomes a group of whatever its children load as, recursively, so nested
        // folders become nested groups.
        if(filterFile.isDirectory())
        {
            final GroupFilterSettings group = GroupFilterSettings.create();
            for (File child : filterFile.listFiles()) {
                FilterSettings filter = loadFilter(child);
                if (null != filter) {
                    try {
                        group.add(filter);
                    } catch (UserException e) {
                        // The first child the group rejects ends the loop, so the remaining
                        // children of that directory are not added.
                        break;
                    }
                }
            }
            // An empty group is reported as null, so a folder with no usable filters contributes
            // nothing to its parent.
            if(group.isEmpty())
                return null;
            return group;
        }
        try
        {
            FileObject fo = FileUtil.toFileObject(filterFile);
            final DataObject dob = FilterRepository.getDefault().loadFrom(fo);
            // Only files that load into a data object carrying a ComplexFilter count as filters;
            // the filter is then wrapped as a reference provider.
            if(null == dob.getLookup().lookup(ComplexFilter.class))
                return null;            
            final FilterProvider provider = ReferenceFilterProvider.create(dob);
            return Utils.createFilterSettings(provider);
        }
        catch(Exception e)
        {
            return null;
        }        
    }
    
}
