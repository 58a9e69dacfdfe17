/*
 * Lets the NetBeans node index API list and reorder the sub-filters of one group filter. getNodes
 * builds fresh nodes from the group's sub-filter list. reorder writes a permuted order back to the
 * group and then notifies the index listeners.
 */
package com.cyleno.filtering.complex.ui;

import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.filtering.complex.ComplexFilter;
import com.cyleno.filtering.complex.GroupFilterSettings;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;

import org.openide.nodes.Index;
import org.openide.nodes.Node;

class IndexSupport extends Index.Support {
    private final ComplexFilter cf;
    private final GroupFilterSettings group;
    private final FilterSettingsNode.ActionFactory popupFactory;

    public IndexSupport(final ComplexFilter cf,
                        final GroupFilterSettings group,
                        final FilterSettingsNode.ActionFactory popupFactory)
    {
        this.cf = cf;
        this.group = group;
        this.popupFactory = popupFactory;
    }

    public Node[] getNodes() {
        List<FilterSettings> filters = group.getSubFilters();
        ArrayList<Node> res = new ArrayList<Node>(filters.size());
        for (FilterSettings f : filters) {
            res.add(new FilterSettingsNode(cf, f, popupFactory));
        }
        return res.toArray(new Node[res.size()]);
    }

    public int getNodesCount() {
        return group.getSubFilterCount();
    }

    /**
     * perm[i] gives the new position of the item now at i. For example, perm {2,0,1} applied to
     * [A,B,C] yields [B,C,A].
     */
    public void reorder(int[] perm) {
        List<FilterSettings> filters = group.getSubFilters();
        FilterSettings[] newOrder = new FilterSettings[filters.size()];
        for (int i=0; i<newOrder.length; i++) {
            newOrder[perm[i]] = filters.get(i);
        }

        group.reorder(newOrder);
        fireChangeEvent(new ChangeEvent(this));
    }
}
