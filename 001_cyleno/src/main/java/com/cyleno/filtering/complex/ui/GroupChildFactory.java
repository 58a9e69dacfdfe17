/*
 * Supplies the child nodes of a group filter's node in a NetBeans explorer tree, with one
 * FilterSettingsNode per sub-filter of the group. Any property change on the group triggers an
 * immediate refresh, which rebuilds the keys from the group's current sub-filter list. Each key is
 * itself the node that is returned.
 */
package com.cyleno.filtering.complex.ui;

import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.filtering.complex.ComplexFilter;
import com.cyleno.filtering.complex.GroupFilterSettings;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.openide.nodes.ChildFactory;
import org.openide.nodes.Node;
import org.openide.util.WeakListeners;

class GroupChildFactory extends ChildFactory<FilterSettingsNode> {

    private final ComplexFilter cf;
    private final GroupFilterSettings group;
    private final FilterSettingsNode.ActionFactory popupFactory;
    /**
     * Kept in a field because the group holds it only through a weak listener; without this strong
     * reference it could be garbage collected and refreshes would stop.
     */
    private final PropertyChangeListener childrenListener;

    public GroupChildFactory(final ComplexFilter cf,
                             final GroupFilterSettings group,
                             final FilterSettingsNode.ActionFactory popupFactory) {
        this.cf = cf;
        this.group = group;
        this.popupFactory = popupFactory;

        childrenListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                refresh(true);
            }
        };
        group.addPropertyChangeListener(WeakListeners.
            propertyChange(childrenListener, group));
    }
    
    @Override
    protected boolean createKeys(List<FilterSettingsNode> toPopulate) {
        for (FilterSettings f : group.getSubFilters()) {
            toPopulate.add(new FilterSettingsNode(cf, f, popupFactory));
        }
        return true;
    }
    
    @Override
    protected Node createNodeForKey(FilterSettingsNode key) {
        // A key whose filter has left the group since the keys were built yields null, so no node
        // is shown for it.
        if (group.getSubFilters().contains(
                key.getLookup().lookup(FilterSettings.class)))
        {
            return key;
        }
        return null;
    }
}
