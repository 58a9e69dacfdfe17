/*
 * Builds the right-click menu for an OutlineView of filter nodes. A single selected node gets the
 * standard Outline menu, while a multiple selection gets a menu whose actions work on all the
 * selected nodes together. Most actions capture the selected Node array, get each node's
 * FilterSettings and its parent's GroupFilterSettings through node lookups, and change them. They
 * then send one notifyFilterConditionChanged to the ComplexFilter taken from the first node's
 * lookup. Draw selection walks group settings recursively to find the WN filters beneath them, and
 * actions from PopupActionsFactory services are placed in the middle of the menu.
 */
package com.cyleno.filtering.complex.ui;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.filtering.api.WnFilterSettings;
import com.cyleno.filtering.complex.ComplexFilter;
import com.cyleno.filtering.complex.GroupFilterSettings;
import com.cyleno.filtering.complex.ReferenceFilterSettings;
import com.cyleno.filtering.impl.Accessor;
import com.cyleno.ui.api.DrawSelector;
import com.cyleno.ui.impl.DrawSelectorFactory;
import com.cyleno.ui.support.content.AbstractContent;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.actions.CopyAction;
import org.openide.actions.CutAction;
import org.openide.explorer.view.NodePopupFactory;
import org.openide.explorer.view.OutlineView;
import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;
import org.openide.util.actions.Presenter;
import org.openide.util.actions.SystemAction;

class MultiNodePopupFactory extends NodePopupFactory {

    /**
     * Its expansion state decides whether Expand and Collapse are enabled, and it is passed to
     * actionsToPopup along with the actions.
     */
    private final OutlineView view;

    public MultiNodePopupFactory(final OutlineView view) {
        setShowQuickFilter(false);

        this.view = view;
    }

    @Override
    public JPopupMenu createPopupMenu(int row, int column, final Node[] selectedNodes, Component component) {
        // With one node, super builds the menu from that node's own actions; everything below
        // expects at least two nodes and reads shared state from the first one.
        if (selectedNodes.length == 1) {
            // We try to reuse standard Outline's behaviour.
            return super.createPopupMenu(row, column, selectedNodes, component);
        }

        // The ComplexFilter in the lookup is cast to AbstractContent so that its read-only flag
        // can gate Enable, Disable and Remove for the whole selection.
        AbstractContent complexFilter = (AbstractContent)selectedNodes[0].getLookup().
                lookup(ComplexFilter.class);
        boolean isReadonly = complexFilter.isReadonly();

        // Now we build a menu for the case of multiple selection.
        ArrayList<Action> popupActions = new ArrayList<Action>(10);

        // Select filtered draws.
        AbstractAction selectDraws = new AbstractAction(NbBundle.getMessage(MultiNodePopupFactory.class, "Menu_SelectDraws")) {

                @Override
                public void actionPerformed(ActionEvent e) {
                    changeDrawSelection(selectedNodes);
                }
            };
        // Enabled when any selected node holds a WnFilterSettings, either directly or anywhere
        // beneath a selected group.
        selectDraws.setEnabled(containsWnNodes(selectedNodes));
        popupActions.add(selectDraws);

        // Matching tickets handling
        MatchingTicketsPopupAction matchingTicketsAction = new MatchingTicketsPopupAction(selectedNodes);
        // Shown as a submenu through Presenter.Popup, so its two items carry out the work instead
        // of the action itself.
        popupActions.add(matchingTicketsAction);

        // Separator
        popupActions.add(null);

        // Actions provided by other modules.
        Collection<? extends PopupActionsFactory> actionsFactories =
                Lookup.getDefault().lookupAll(PopupActionsFactory.class);
        // The flattened filter list is built only when some factory is registered, and every
        // factory gets the same collection; a null result from a factory adds nothing.
        if (!actionsFactories.isEmpty()) {
            Collection<FilterSettings> selectedFilters = collectFilters(selectedNodes);
            for (PopupActionsFactory factory : actionsFactories) {
                Action[] actions = factory.createActions(complexFilter, selectedFilters);
                if (null != actions)
                    popupActions.addAll(Arrays.asList(actions));
            }
        }
        // Utilities.actionsToPopup turns each null entry into a separator.
        popupActions.add(null);

        AbstractAction expandAll = new AbstractAction(NbBundle.getMessage(MultiNodePopupFactory.class, "Menu_Expand")) {

                @Override
                public void actionPerformed(ActionEvent e) {
                    for (Node n : selectedNodes) {
                        view.expandNode(n);
                    }
                }
            };
        // Only non-leaf nodes count, so Expand is enabled if any of them is collapsed; a selection
        // made up only of leaves disables both Expand and Collapse.
        expandAll.setEnabled(containsCollapsedNodes(selectedNodes));
        popupActions.add(expandAll);

        AbstractAction collapseAll = new AbstractAction(NbBundle.getMessage(MultiNodePopupFactory.class, "Menu_Collapse")) {

                @Override
                public void actionPerformed(ActionEvent e) {
                    for (Node n : selectedNodes) {
                        view.collapseNode(n);
                    }
                }
            };
        collapseAll.setEnabled(containsExpandedNodes(selectedNodes));
        popupActions.add(collapseAll);
        popupActions.add(null);

        AbstractAction enableAll = new AbstractAction(NbBundle.getMessage(MultiNodePopupFactory.class, "Menu_Enable")) {

                @Override
                public void actionPerformed(ActionEvent e) {
                    changeActiveStatus(selectedNodes, true);
                }
            };
        // Enable is offered if some selected filter is inactive in its parent group, and Disable
        // if some filter is active; a mixed selection enables both.
        enableAll.setEnabled(containsNodes(selectedNodes, false) && !isReadonly);
        popupActions.add(enableAll);

        AbstractAction disableAll = new AbstractAction(NbBundle.getMessage(MultiNodePopupFactory.class, "Menu_Disable")) {

                @Override
                public void actionPerformed(ActionEvent e) {
                    changeActiveStatus(selectedNodes, false);
                }
            };
        disableAll.setEnabled(containsNodes(selectedNodes, true) && !isReadonly);
        popupActions.add(disableAll);

        AbstractAction removeAll = new AbstractAction(NbBundle.getMessage(MultiNodePopupFactory.class, "Menu_Remove")) {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // The try surrounds the whole loop, so an IOException from one node skips the
                    // nodes after it, and the failure is only logged at INFO.
                    try {
                        for (Node n : selectedNodes)
                            n.destroy();
                    } catch (IOException ioE) {
                        Logger.getLogger(MultiNodePopupFactory.class.getName()).log(
                                Level.INFO, "Error while removing filter.", ioE);
                    }
                }
            };
        removeAll.setEnabled(!isReadonly);
        popupActions.add(removeAll);
        popupActions.add(null);

        // Cut and Copy are the shared system actions, which work on the current node selection by
        // themselves.
        popupActions.add(SystemAction.get(CutAction.class));
        popupActions.add(SystemAction.get(CopyAction.class));

        return Utilities.actionsToPopup(popupActions.toArray(new Action[popupActions.size()]), view);
    }

    /**
     * Returns true at the first non-leaf node that the view reports as expanded.
     */
    private boolean containsExpandedNodes(Node[] selectedNodes) {
        for (Node n : selectedNodes) {
            if (!n.isLeaf() && (view.isExpanded(n))) {
                return true;
            }
        }

        return false;
    }

    private boolean containsCollapsedNodes(Node[] selectedNodes) {
        for (Node n : selectedNodes) {
            if (!n.isLeaf() && !view.isExpanded(n)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true at the first node whose filter has the requested active state in its parent's
     * group; nodes without a parent are skipped, and the parent's lookup is expected to hold
     * GroupFilterSettings.
     */
    private boolean containsNodes(Node[] selectedNodes, boolean active) {
        for (Node n : selectedNodes) {
            FilterSettings settings = n.getLookup().lookup(FilterSettings.class);
            Node parent = n.getParentNode();
            if (null != parent) {
                GroupFilterSettings group =
                        parent.getLookup().lookup(GroupFilterSettings.class);
                if (group.isActive(settings) == active)
                    return true;
            }
        }

        return false;
    }

    /**
     * Each node with a parent is switched inside its parent group, then a single change
     * notification is sent, however many nodes changed.
     */
    private void changeActiveStatus(Node[] selectedNodes, boolean activate) {
        for (Node n : selectedNodes) {
            FilterSettings settings = n.getLookup().lookup(FilterSettings.class);
            Node parent = n.getParentNode();
            if (null != parent) {
                GroupFilterSettings group =
                        parent.getLookup().lookup(GroupFilterSettings.class);
                group.setActive(settings, activate);
            }
        }
        selectedNodes[0].getLookup().lookup(ComplexFilter.class).notifyFilterConditionChanged();
    }

    /**
     * The list is built only to test whether it is empty; one WN filter deep inside a selected
     * group is enough to return true.
     */
    private boolean containsWnNodes(Node[] selectedNodes) {
        ArrayList<WnFilterSettings> wnFilters = new ArrayList<WnFilterSettings>(selectedNodes.length);
        for (Node n : selectedNodes) {
            FilterSettings settings = n.getLookup().lookup(FilterSettings.class);
            collectWnFilters(settings, wnFilters);
        }
        return !wnFilters.isEmpty();
    }

    /**
     * Both tests are checked separately and depth-first, so a settings object is added if it is a
     * WnFilterSettings and its sub-filters are searched if it is a group.
     */
    private void collectWnFilters(FilterSettings parent, Collection<WnFilterSettings> filters) {
        if (parent instanceof WnFilterSettings)
            filters.add((WnFilterSettings)parent);
        if (parent instanceof GroupFilterSettings) {
            GroupFilterSettings group = (GroupFilterSettings)parent;
            for (FilterSettings child : group.getSubFilters())
                collectWnFilters(child, filters);
        }
    }

    /**
     * If a group and one of its children are both selected, the child appears twice in the result,
     * once on its own and once through the group.
     */
    private Collection<FilterSettings> collectFilters(Node[] selectedNodes) {
        ArrayList<FilterSettings> filters = new ArrayList<FilterSettings>(selectedNodes.length);
        for (Node n : selectedNodes) {
            FilterSettings settings = n.getLookup().lookup(FilterSettings.class);
            collectFilters(settings, filters);
        }
        return filters;
    }

    /**
     * Pre-order walk in which each group is added before its sub-filters; a null value fails both
     * instanceof tests and so is added as it is.
     */
    private void collectFilters(FilterSettings parent, Collection<FilterSettings> filters) {
        if (parent instanceof GroupFilterSettings) {
            filters.add(parent);
            GroupFilterSettings group = (GroupFilterSettings)parent;
            for (FilterSettings child : group.getSubFilters())
                collectFilters(child, filters);
        } else if (!(parent instanceof ReferenceFilterSettings)){
            // References themselves are not collected.
            filters.add(parent);
        }
    }

    /**
     * Collects WN filters the same way containsWnNodes does and does nothing when there are none.
     */
    private void changeDrawSelection(Node[] selectedNodes) {
        ArrayList<WnFilterSettings> wnFilters = new ArrayList<WnFilterSettings>(selectedNodes.length);
        for (Node n : selectedNodes) {
            FilterSettings settings = n.getLookup().lookup(FilterSettings.class);
            collectWnFilters(settings, wnFilters);
        }
        if (wnFilters.isEmpty())
            return;

        // The first filter's draw selection is the starting point.
        DrawFilter startingFilter =
                Accessor.DEFAULT.getDrawFilter(wnFilters.get(0));
        // The selector is built for the current lottery and starts from the first WN filter's draw
        // filter, so the dialog opens with that filter's present selection.
        DrawSelectorFactory factory = Lottery.getCurrent().getLookup().lookup(DrawSelectorFactory.class);
        DrawSelector drawSelector = factory.createExtended(Lottery.getCurrent());
        drawSelector.setDrawFilter(startingFilter);
        DialogDescriptor dd = new DialogDescriptor(drawSelector.getComponent(),
                NbBundle.getMessage(MultiNodePopupFactory.class, "Title_SELECT_DRAWS"));
        final Dialog dlg = DialogDisplayer.getDefault().createDialog(dd);
        // dd.getValue() is read straight after setVisible, which relies on the dialog blocking
        // while it is open, as a DialogDescriptor is modal by default.
        dlg.setVisible(true);

        // Cancelling or closing the dialog leaves every filter unchanged.
        if (dd.getValue() != DialogDescriptor.OK_OPTION)
            return;

        DrawFilter newFilter = drawSelector.getDrawFilter();
        List<Draw> filteredDraws = drawSelector.getSelectedDraws();
        // The same DrawFilter and draw list go to every collected WN filter, so three filters with
        // different draw ranges all end up with the one chosen here.
        for (WnFilterSettings filter : wnFilters)
            Accessor.DEFAULT.setDrawFilter(filter, newFilter, filteredDraws);

        selectedNodes[0].getLookup().lookup(ComplexFilter.class).notifyFilterConditionChanged();
    }

    /**
     * Action whose popup presenter is a JMenu with Accept and Reject items.
     */
    private static class MatchingTicketsPopupAction extends AbstractAction implements Presenter.Popup
    {
        private final JMenu popup;

        /**
         * Both listeners capture the selection that existed when the menu was built, not whatever
         * is selected when they are clicked.
         */
        public MatchingTicketsPopupAction(final Node[] selectedNodes) {
            popup = new JMenu(NbBundle.getMessage(MultiNodePopupFactory.class, "Prop_Matching_Tickets"));

            // Accept matching tickets
            JMenuItem tmpItem = popup.add(new JMenuItem(
                    NbBundle.getMessage(MultiNodePopupFactory.class, "CustomizerWrapperPanel.toggleAccept.text")));
            tmpItem.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    changeMatchingTickets(selectedNodes, true);
                }
            });

            // Reject matching tickets
            tmpItem = popup.add(new JMenuItem(
                    NbBundle.getMessage(MultiNodePopupFactory.class, "CustomizerWrapperPanel.toggleReject.text")));
            tmpItem.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    changeMatchingTickets(selectedNodes, false);
                }
            });
       }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Do nothing; the popup presenter handles the actions.
        }

        @Override
        public JMenuItem getPopupPresenter() {
            return popup;
        }
    }

    /**
     * Same per-parent-group pattern as changeActiveStatus: nodes without a parent are skipped, and
     * one notification follows the loop.
     */
    private static void changeMatchingTickets(Node[] selectedNodes, boolean accept) {
        for (Node n : selectedNodes) {
            FilterSettings settings = n.getLookup().lookup(FilterSettings.class);
            Node parent = n.getParentNode();
            if (null != parent) {
                GroupFilterSettings group =
                        parent.getLookup().lookup(GroupFilterSettings.class);
                group.setAcceptMatchingTickets(settings, accept);
            }
        }
        selectedNodes[0].getLookup().lookup(ComplexFilter.class).notifyFilterConditionChanged();
    }
}
