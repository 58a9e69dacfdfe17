/*
 * Presents one FilterSettings, a plain filter or a group, as a node in a NetBeans explorer tree,
 * and handles its icons, HTML label, property sheet, context actions, clipboard and drag-and-drop.
 * The node's lookup is its shared state: it holds the settings, the action factory, the owning
 * ComplexFilter, a preview counter, the rejected-draws list and, for groups, index support.
 * Everything that depends on the enclosing group, such as whether the filter is active, its accept
 * or reject mode and its notes, is read from the parent node's lookup. Each structural change
 * (move, drop, delete) edits a GroupFilterSettings first and then calls
 * ComplexFilter.notifyFilterConditionChanged; on a UserException it shows the error and skips the
 * notification.
 */
package com.cyleno.filtering.complex.ui;

import com.cyleno.core.api.TicketFilter;
import com.cyleno.filtering.api.FilterProvider;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.filtering.complex.ComplexFilter;
import com.cyleno.filtering.complex.GroupFilterSettings;
import com.cyleno.filtering.complex.PreviewTicketCounter;
import com.cyleno.filtering.impl.Utils;
import com.cyleno.ui.api.ValueSupport;
import com.cyleno.ui.support.UserException;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.beans.PropertyEditor;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.NumberFormat;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;

import org.openide.actions.CopyAction;
import org.openide.actions.CutAction;
import org.openide.actions.PasteAction;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.NodeTransfer;
import org.openide.nodes.PropertySupport;
import org.openide.nodes.Sheet;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;
import org.openide.util.actions.SystemAction;
import org.openide.util.datatransfer.PasteType;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

/** Represents a filter's settings as a node */
final class FilterSettingsNode extends AbstractNode {
    /**
     * Property names used both for sheet properties and for firePropertyChange, so listeners and
     * the sheet refer to the same keys.
     */
    static final String PROP_DESCRIPTION = "filterDescription";
    static final String PROP_COUNT_ACCEPTED = "countAccepted";
    static final String PROP_COUNT_REJECTED = "countRejected";
    static final String PROP_REJECTED_DRAWS = "rejectedDraws";
    static final String PROP_MATCHING_TICKETS = "matchingTickets";
    static final String PROP_NOTES = "filterNotes";
    private final FilterSettings filter;
    /**
     * Counters from the latest preview run, written by PreviewTicketCounterImpl and read by the
     * count properties while holding this node's monitor; null means no preview, and the count
     * cells then show an empty string.
     */
    private CountingTicketFilter[] currentCounters;
    /**
     * Published in the lookup and shown as a property; when it goes between empty and non-empty it
     * refreshes the display name, because getHtmlDisplayName colours the label red while it is
     * non-empty.
     */
    private final RejectedDrawsList rejectedDraws = new RejectedDrawsListImpl();
    
    /** Responsible for supplying all actions that are available on the selected filter */
    static abstract class ActionFactory {
        /**
         * Invoked to collect the list of available actions presented to the user (usually a popup menu).
         * @param filterNode the node being processed
         * @param filter the filter configuration for the node
         * @param group the group containing this filter (null if there is no containing group)
         * @return the list of the available actions; result cannot be null
         */
        public abstract List<Action> createActions(Node filterNode, FilterSettings filter, GroupFilterSettings group);
    }

    /**
     * Creates the InstanceContent here because the private constructor must pass the lookup built
     * on it to super before it can add anything to it.
     */
    public FilterSettingsNode(ComplexFilter cf, FilterSettings filter, ActionFactory popupFactory) {
        this(cf, filter, new InstanceContent(), popupFactory);
    }
    
    private FilterSettingsNode(ComplexFilter cf, FilterSettings filter, InstanceContent ic, ActionFactory popupFactory) {
        // Starts as a leaf; a group node swaps in real children just below.
        super(Children.LEAF, new AbstractLookup(ic));
        this.filter = filter;
        ic.add(filter);
        ic.add(popupFactory);
        ic.add(cf);
        // Only group settings get child nodes and IndexSupport; leaf filters keep Children.LEAF.
        if (filter instanceof GroupFilterSettings) {
            GroupFilterSettings group = (GroupFilterSettings)filter;
            // The false flag makes the children be built synchronously rather than on a background
            // thread.
            setChildren(Children.create(new GroupChildFactory(cf, group, popupFactory), false));
            ic.add(new IndexSupport(cf, group, popupFactory));
        }
        // Every node, leaf or group, gets its own preview counter, so counts can be shown at every
        // level of the tree.
        ic.add(new PreviewTicketCounterImpl());
        ic.add(rejectedDraws);
    }
    
    @Override
    public String getDisplayName() {
        return _getDisplayName();
    }
    
    /**
     * A group's own name takes priority; a null or empty group name, or any non-group filter,
     * falls back to FilterSettings.getDisplayName().
     */
    private String _getDisplayName() {
        String res = null;
        if (filter instanceof GroupFilterSettings) {
            res = ((GroupFilterSettings)filter).getGroupName();
        }
        if (null == res || res.isEmpty()) {
            res = filter.getDisplayName();
        }
        return res;
    }

    @Override
    public String getHtmlDisplayName() {
        // Each prefix is added on its own: an inactive filter with rejected draws named "My group"
        // becomes "<s><font color=D80000>My&nbsp;group".
        StringBuilder res = new StringBuilder();
        if (!isActive()) {
            res.append("<s>");
        }
        if (!rejectedDraws.isEmpty()) {
            res.append("<font color=D80000>");
        }
        // Spaces become &nbsp; so the HTML renderer keeps every space in the name.
        res.append(_getDisplayName().replaceAll(" ", "&nbsp;"));
        return res.toString();
    }

    @Override
    protected Sheet createSheet() {
        Sheet.Set set = new Sheet.Set();
        set.put(new MatchingTicketsProperty());
        set.put(new DescriptionProperty());
        set.put(new AcceptedCountProperty());
        set.put(new RejectedCountProperty());
        set.put(new RejectedDrawsProperty());
        set.put(new NotesProperty());
        Sheet s = new Sheet();
        s.put(set);
        return s;
    }
    
    @Override
    public Image getIcon(int type) {
        // A group with no parent is the root complex filter and always gets the root icon,
        // whatever its active state; nested groups and leaves show a disabled icon when the parent
        // group marks them inactive.
        if (filter instanceof GroupFilterSettings) {
            if (null == getParentNode()) {
                return ImageUtilities.loadImage("com/cyleno/filtering/resources/complex_filter.png");
            }
            if (isActive()) {
                return ImageUtilities.loadImage("com/cyleno/filtering/resources/group_filter.png");
            }
            return ImageUtilities.loadImage("com/cyleno/filtering/resources/disabled_group_filter.png");
            
        }
        if (!isActive()) {
            return ImageUtilities.loadImage("com/cyleno/filtering/resources/disabled_filter.png");
        }
        return Utils.IMG_DEFAULT_FILTER;
    }

    @Override
    public Image getOpenedIcon(int type) {
        return getIcon(type);
    }
    
    @Override
    public Action[] getActions(boolean context) {
        // The factory comes from this node's lookup; when none is registered the node offers no
        // actions at all, not even clipboard ones.
        ActionFactory factory = getLookup().lookup(ActionFactory.class);
        if (null == factory) {
            return new Action[0];
        }
        // Stays null for the root node, matching the ActionFactory contract for a filter with no
        // containing group.
        GroupFilterSettings group = null;
        if (null != getParentNode()) {
            group = getParentNode().getLookup().lookup(GroupFilterSettings.class);
        }
        // The factory's list is appended to, so the list it returns must accept add.
        List<Action> actions = factory.createActions(this, filter, group);
        // A null entry becomes a separator in NetBeans popup menus, dividing factory actions from
        // the standard clipboard actions.
        actions.add(null);
        actions.add(SystemAction.get(CutAction.class));
        actions.add(SystemAction.get(CopyAction.class));
        actions.add(SystemAction.get(PasteAction.class));
        return actions.toArray(new Action[actions.size()]);
    }

    @Override
    public PasteType getDropType(Transferable t, int action, final int index) {
        // Only groups accept drops, and only while the owning ComplexFilter is editable.
        if (!(filter instanceof GroupFilterSettings)) {
            return null;
        }
        ComplexFilter cf = getComplexFilter();
        if (cf.isReadonly()) {
            return null;
        }

        // nodes being copied or moved
        Node[] nodes = NodeTransfer.nodes(t, 7);
        if (null != nodes && nodes.length == 1) {
            final FilterSettings filterToMove = nodes[0].getLookup().lookup(FilterSettings.class);
            if (null != filterToMove) {
                // Dropping a group onto itself is refused; equality here uses
                // FilterSettings.equals.
                if (filter.equals(filterToMove)) {
                    return null;
                }
                // The dragged node is captured because moveFilter needs its parent to find the
                // source group.
                final Node droppedNode = nodes[0];
                return new PasteType() {
                    @Override
                    public Transferable paste() throws IOException {
                        FilterSettingsNode.this.moveFilter(filterToMove, droppedNode, index);
                        return null;
                    }
                };
            }
        }
        // A dragged FilterProvider creates a brand new filter at the drop index rather than moving
        // an existing one.
        if (t.isDataFlavorSupported(Utils.FILTER_PROVIDER_DATA_FLAVOR)) {
            return new PasteType() {
                @Override
                public Transferable paste() throws IOException {
                    try {
                        FilterProvider provider = (FilterProvider)t.getTransferData(Utils.FILTER_PROVIDER_DATA_FLAVOR);
                        FilterSettingsNode.this.addFilterFromDnd(provider, index);
                    } catch (UnsupportedFlavorException usfE) {
                        // A flavor that vanishes between the check and the paste is only logged,
                        // and nothing is added.
                        Logger.getLogger(FilterSettingsNode.class.getName()).log(Level.INFO, null, usfE);
                    }
                    return null;
                }
            };
        }
        // File lists are handed to FilterTransferable, which builds its own paste type for this
        // node.
        if (t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            return FilterTransferable.createFileListPasteType(t, this, index);
        }
        return null;
    }
    
    /**
     * Removes the filter from its source group, then inserts it into this group at dropIndex.
     * Source and target may be the same group; the remove happens first, so dropIndex applies to
     * the list without the moved filter.
     */
    private void moveFilter(FilterSettings filterToMove, Node sourceNode, int dropIndex) {
        // The source group is taken from the dragged node's parent; a node without a group above
        // it is logged and ignored.
        GroupFilterSettings sourceGroup = sourceNode.getParentNode().getLookup().lookup(GroupFilterSettings.class);
        if (null == sourceGroup) {
            Logger.getLogger(FilterSettingsNode.class.getName()).log(Level.INFO, "Cannot find source group of the filter to be moved: "+sourceNode.getDisplayName());
            return;
        }
        // Recorded before removal so a failed insert can put the filter back at its old position.
        int sourceIndex = sourceGroup.getSubFilters().indexOf(filterToMove);
        // Separates a failing remove, where there is nothing to undo, from a failing add, where
        // the filter must be restored to its source group.
        boolean removed = false;
        try {
            sourceGroup.remove(filterToMove);
            removed = true;
            GroupFilterSettings targetGroup = (GroupFilterSettings)filter;
            targetGroup.add(filterToMove, dropIndex);
        } catch (UserException uE) {
            if (removed) {
                try {
                    // A failure while restoring is only logged; the first error is still the one
                    // shown.
                    sourceGroup.add(filterToMove, sourceIndex);
                } catch (UserException restoreE) {
                    Logger.getLogger(FilterSettingsNode.class.getName()).log(Level.INFO, null, restoreE);
                }
            }
            uE.showPresenter();
            return;
        }
        // Reached only when both remove and add succeed, so listeners are not told about a change
        // that was rolled back.
        ComplexFilter cf = getLookup().lookup(ComplexFilter.class);
        cf.notifyFilterConditionChanged();
    }
    
    private void addFilterFromDnd(FilterProvider provider, int dropIndex) {
        // A provider that cannot produce settings is logged at FINER and the drop quietly does
        // nothing.
        FilterSettings droppedFilter = Utils.createFilterSettings(provider);
        if (null == droppedFilter) {
            Logger.getLogger(FilterSettingsNode.class.getName()).finer("Cannot create new filter from "+provider.getDisplayName());
            return;
        }
        GroupFilterSettings group = (GroupFilterSettings)filter;
        try {
            group.add(droppedFilter, dropIndex);
        } catch (UserException uE) {
            uE.showPresenter();
            return;
        }
        ComplexFilter cf = getLookup().lookup(ComplexFilter.class);
        cf.notifyFilterConditionChanged();
    }

    void fireDisplayNamePropertyChange() {
        // The old value is passed as null, so listeners always see the event as a change.
        fireDisplayNameChange(null, getDisplayName());
    }
    
    void fireDescriptionPropertyChange() {
        // Matching-tickets is fired together with the description so both cells of the sheet are
        // re-read.
        firePropertyChange(PROP_MATCHING_TICKETS, null, this);
        firePropertyChange(PROP_DESCRIPTION, null, this);
    }
    
    @Override
    public Transferable clipboardCopy() throws IOException {
        // The flag true selects a copy transferable; when FilterTransferable returns null, the
        // empty node's default transferable is used so the caller never gets null.
        Transferable res = FilterTransferable.createTransferable(this, true);
        if (null == res) {
            res = Node.EMPTY.clipboardCopy();
        }
        return res;
    }

    @Override
    public Transferable clipboardCut() throws IOException {
        Transferable res = FilterTransferable.createTransferable(this, false);
        if (null == res) {
            res = Node.EMPTY.clipboardCut();
        }
        return res;
    }

    @Override
    public Transferable drag() throws IOException {
        // A drag always starts as a copy; getDropType later decides from the dropped node whether
        // it becomes a move.
        return clipboardCopy();
    }
    
    @Override
    protected void createPasteTypes(Transferable t, List<PasteType> s) {
        // The filter-specific paste type is listed first, ahead of any the superclass adds.
        PasteType pt = FilterTransferable.createPasteType(t, this);
        if (null != pt) {
            s.add(pt);
        }        
        super.createPasteTypes(t, s);
    }

    @Override
    public boolean canDestroy() {
        // The root node can never be deleted or cut, and nothing can be while the complex filter
        // is read-only.
        return null != getParentNode() && !getComplexFilter().isReadonly();
    }
    
    @Override
    public boolean canCopy() {
        return true;
    }

    @Override
    public boolean canCut() {
        // Cut removes the source node, so it obeys the same rules as delete.
        return canDestroy();
    }

    @Override
    public void destroy() throws IOException {
        // For the root there is no group to remove from, but the ComplexFilter is still notified.
        Node parent = getParentNode();
        if (null != parent) {
            GroupFilterSettings group = parent.getLookup().lookup(GroupFilterSettings.class);
            try {
                group.remove(filter);
            } catch (UserException uE) {
                uE.showPresenter();
                return;
            }
        }
        getComplexFilter().notifyFilterConditionChanged();
    }
    
    private boolean isActive() {
        // A node without a parent, the root, is always active; otherwise the parent group decides
        // per filter.
        Node parentNode = getParentNode();
        if (null == parentNode) {
            return true;
        }
        GroupFilterSettings group = parentNode.getLookup().lookup(GroupFilterSettings.class);
        return group.isActive(filter);
    }

    private ComplexFilter getComplexFilter() {
        return getLookup().lookup(ComplexFilter.class);
    }
    
    @Override
    public boolean equals(Object obj) {
        // Two nodes are equal when they wrap equal FilterSettings, whatever their place in the
        // tree.
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final FilterSettingsNode other = (FilterSettingsNode) obj;
        if (this.filter != other.filter && (this.filter == null || !this.filter.equals(other.filter))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // The hash depends only on the filter, as equals does.
        hash = 41 * hash + (this.filter != null ? this.filter.hashCode() : 0);
        return hash;
    }
    
    private class MatchingTicketsProperty extends PropertySupport.ReadOnly<String> {
        public MatchingTicketsProperty() {
            // Shows whether the parent group accepts or rejects tickets that match this filter.
            super(PROP_MATCHING_TICKETS, String.class, 
                    NbBundle.getMessage(FilterSettingsNode.class, "Prop_Matching_Tickets"), 
                    NbBundle.getMessage(FilterSettingsNode.class, "Descr_Matching_Tickets"));
            // These hints keep the property sheet from offering an editor or text editing, so the
            // value is display-only.
            setValue("suppressCustomEditor", Boolean.TRUE);
            setValue("canEditAsText", Boolean.FALSE);
        }

        @Override
        public String getValue() throws IllegalAccessException, InvocationTargetException {
            // The root has no parent group and therefore no accept or reject mode, so the cell is
            // blank.
            if (getParentNode() == null) {
                return "";
            }
            GroupFilterSettings group = getParentNode().getLookup().lookup(GroupFilterSettings.class);
            if (group.isAcceptMatchingTickets(filter)) {
                return NbBundle.getMessage(FilterSettingsNode.class, "Lbl_accept");
            }
            return NbBundle.getMessage(FilterSettingsNode.class, "Lbl_reject");
        }
    }

    private class NotesProperty extends PropertySupport.ReadOnly<String> {
        public NotesProperty() {
            super(PROP_NOTES, String.class,
                    NbBundle.getMessage(FilterSettingsNode.class, "Prop_Notes"),
                    NbBundle.getMessage(FilterSettingsNode.class, "Descr_Notes"));
            setValue("suppressCustomEditor", Boolean.TRUE);
            setValue("canEditAsText", Boolean.FALSE);
        }
        
        @Override
        public String getValue() throws IllegalAccessException, InvocationTargetException {
            // Notes are stored per filter in the parent group, so the root has none.
            if (getParentNode() == null) {
                return "";
            }
            GroupFilterSettings group = getParentNode().getLookup().lookup(GroupFilterSettings.class);
            return group.getNotes(filter);
        }
    }
    
    private class DescriptionProperty extends PropertySupport.ReadOnly<String> {
        public DescriptionProperty() {
            super(PROP_DESCRIPTION, String.class, 
                    NbBundle.getMessage(FilterSettingsNode.class, "Prop_Description"), 
                    NbBundle.getMessage(FilterSettingsNode.class, "Descr_Description"));
            setValue("suppressCustomEditor", Boolean.TRUE);
            setValue("canEditAsText", Boolean.FALSE);
        }

        @Override
        public String getValue() throws IllegalAccessException, InvocationTargetException {
            // Begins with the filter's own description and appends a back-test summary only when
            // rejectedDraws reports active sub-filters.
            StringBuilder sb = new StringBuilder(filter.describe());
            // This guard also keeps total above zero for the percentage below.
            if (rejectedDraws.getActiveSubFiltersCount() > 0) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(NbBundle.getMessage(FilterSettingsNode.class, "Descr_BackTestFails"));
                // Counts sub-filters that did not fail: with 8 active and 2 failed the text ends
                // with "6/8" followed by ValueSupport's percentage of 6 out of 8 in parentheses.
                int passed = rejectedDraws.getActiveSubFiltersCount() - rejectedDraws.getFailedSubFiltersCount();
                int total = rejectedDraws.getActiveSubFiltersCount();
                sb.append(passed).append("/").append(total);
                sb.append(" (").append(ValueSupport.percentage(passed, total)).append("%)");
            }
            return sb.toString();
        }
    }
    
    private class AcceptedCountProperty extends PropertySupport.ReadOnly<String> {
        public AcceptedCountProperty() {
            super(PROP_COUNT_ACCEPTED, String.class,
                    NbBundle.getMessage(FilterSettingsNode.class, "Prop_Accepted"),
                    NbBundle.getMessage(FilterSettingsNode.class, "Descr_Accepted"));
            setValue("suppressCustomEditor", Boolean.TRUE);
            setValue("canEditAsText", Boolean.FALSE);
        }

        @Override
        public String getValue() throws IllegalAccessException, InvocationTargetException {
            // Only the array reference is read under the lock; summing happens outside it, so
            // counts can be read while a preview run is still updating them.
            CountingTicketFilter[] filters;
            synchronized (FilterSettingsNode.this) {
                filters = currentCounters;
            }
            if (null != filters) {
                // Summed in a long so that counts from several counters can exceed the int range.
                long count = 0;
                for (CountingTicketFilter f : filters) {
                    count += f.getAcceptedCount();
                }
                return NumberFormat.getIntegerInstance().format(count);
            }
            return "";
        }
    }
    
    private class RejectedCountProperty extends PropertySupport.ReadOnly<String> {
        public RejectedCountProperty() {
            super(PROP_COUNT_REJECTED, String.class,
                    NbBundle.getMessage(FilterSettingsNode.class, "Prop_Rejected"),
                    NbBundle.getMessage(FilterSettingsNode.class, "Descr_Rejected"));
            setValue("suppressCustomEditor", Boolean.TRUE);
            setValue("canEditAsText", Boolean.FALSE);
        }

        @Override
        public String getValue() throws IllegalAccessException, InvocationTargetException {
            // Same snapshot-and-sum approach as the accepted count, but adding rejected counts.
            CountingTicketFilter[] filters;
            synchronized (FilterSettingsNode.this) {
                filters = currentCounters;
            }
            if (null != filters) {
                long count = 0;
                for (CountingTicketFilter f : filters) {
                    count += f.getRejectedCount();
                }
                return NumberFormat.getIntegerInstance().format(count);
            }
            return "";
        }
    }
    
    private class RejectedDrawsProperty extends PropertySupport.ReadOnly<RejectedDrawsList> {
        public RejectedDrawsProperty() {
            super(PROP_REJECTED_DRAWS, RejectedDrawsList.class,
                    NbBundle.getMessage(FilterSettingsNode.class, "Prop_RejectedDraws"),
                    NbBundle.getMessage(FilterSettingsNode.class, "Descr_RejectedDraws"));
        }

        @Override
        public RejectedDrawsList getValue() throws IllegalAccessException, InvocationTargetException {
            return rejectedDraws;
        }
        
        /**
         * Created lazily and then reused for the life of this property object.
         */
        private PropertyEditor editor;
        @Override
        public PropertyEditor getPropertyEditor() {
            if (null == editor) {
                editor = new RejectedDrawsList.PropertyEditorImpl();
            }
            return editor;
        }
    }

    private class PreviewTicketCounterImpl implements PreviewTicketCounter {
        @Override
        public TicketFilter[] createFilters(int count, boolean acceptMatchingTickets) {
            final TicketFilter[] previewFilters;
            if (filter instanceof GroupFilterSettings) {
                GroupFilterSettings group = (GroupFilterSettings)filter;
                previewFilters = group.createPreviewFilters(count, getChildren().getNodes());
            } else {
                previewFilters = filter.createFilters(count);
            }
            CountingTicketFilter[] counters = CountingTicketFilter.create(previewFilters, acceptMatchingTickets);
            // The counters are swapped and both count change events are fired while holding the
            // lock that the count properties use to read them.
            synchronized (FilterSettingsNode.this) {
                currentCounters = counters;
                firePropertyChange(PROP_COUNT_ACCEPTED, null, this);
                firePropertyChange(PROP_COUNT_REJECTED, null, this);
            }
            return counters;
        }

        @Override
        public void clear() {
            synchronized (FilterSettingsNode.this) {
                currentCounters = null;
            }
            // Fired outside the lock; the properties then read null and show blank cells.
            firePropertyChange(PROP_COUNT_ACCEPTED, null, this);
            firePropertyChange(PROP_COUNT_REJECTED, null, this);
            for (Node n : getChildren().getNodes()) {
                PreviewTicketCounter ptc = n.getLookup().lookup(PreviewTicketCounter.class);
                if (null != ptc) {
                    ptc.clear();
                }
            }
        }
    }
    
    private class RejectedDrawsListImpl extends RejectedDrawsList {
        @Override
        void fireChangeEvent(boolean emptyStatusChanged) {
            FilterSettingsNode.this.firePropertyChange(PROP_REJECTED_DRAWS, null, this);
            if (emptyStatusChanged) {
                FilterSettingsNode.this.fireDisplayNamePropertyChange();
            }
        }        
    }
}
