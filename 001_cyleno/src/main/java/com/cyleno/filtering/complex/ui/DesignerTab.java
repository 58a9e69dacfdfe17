/*
 * Builds the design tab of a complex-filter editor. It holds a collapsible name and description
 * pane, a row with the validation hint and the add-group and add-filter link buttons, a vertical
 * split with the filter tree (or a drop hint while the root group is empty) above a customizer for
 * the selected node, and a collapsible preview pane. The tree is an OutlineView driven by the
 * ExplorerManager from findExplorerManager; init wires it once, on the first addNotify. Selection
 * changes go to showCustomizer, and changes to the root group's subFilters go to switchContent.
 * Edits change a GroupFilterSettings, then call notifyFilterConditionChanged and select the new
 * node later through the event queue.
 */
package com.cyleno.filtering.complex.ui;

import com.cyleno.filtering.api.FilterProvider;
import com.cyleno.filtering.api.FilterSelector;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.filtering.api.FilterValidationResult;
import com.cyleno.filtering.complex.ComplexFilter;
import com.cyleno.filtering.complex.GroupFilterSettings;
import com.cyleno.filtering.impl.Accessor;
import com.cyleno.filtering.impl.Utils;
import com.cyleno.ui.api.ControlsFactory;
import com.cyleno.ui.api.TaskInputSelector;
import com.cyleno.ui.impl.Utilities;
import com.cyleno.ui.support.ScrollablePanel;
import com.cyleno.ui.support.UserException;
import com.cyleno.ui.support.content.ContentValidator;
import com.cyleno.ui.support.content.NameAndDescriptionPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.TransferHandler;
import javax.swing.UIManager;

import org.jdesktop.swingx.JXTaskPane;
import org.openide.actions.DeleteAction;
import org.openide.explorer.ExplorerManager;
import org.openide.explorer.view.OutlineView;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.actions.SystemAction;
import org.openide.util.datatransfer.PasteType;

/**
 * Tab for designing complex filter.
 */
class DesignerTab extends AbstractFilterTab {
    
    /**
     * Creates new instance of DesignerTab
     * @param filter
     * @param lkp
     * @param popupFactory
     */
    @SuppressWarnings("OverridableMethodCallInConstructor")
    public DesignerTab(ComplexFilter filter, Lookup lkp, FilterSettingsNode.ActionFactory popupFactory) {
        // The tab lays out its four stacked sections with a GridBagLayout and takes its title from
        // the bundle key Title_Design.
        super(new GridBagLayout(), NbBundle.getMessage(DesignerTab.class, "Title_Design"), filter, lkp);
        
        // Reacts to the filter's contentReadOnly property, so the add buttons and the current
        // selection follow the read-only flag while the tab is open, not just at construction.
        filter.addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if ("contentReadOnly".equals(evt.getPropertyName())) {
                    enableEditing();
                }
            }
        });
        
        // Stored unwrapped; init wraps it in PopupFactory so tree popups gain the contributed,
        // toggle and remove entries.
        this.popupFactory = popupFactory;

        //the name and description task pane
        NameAndDescriptionPanel nad = new NameAndDescriptionPanel(filter);
        tpNameAndDescription = new JXTaskPane();
        tpNameAndDescription.setTitle(NbBundle.getMessage(DesignerTab.class, "Lbl_NameAndDescription"));
        tpNameAndDescription.setAnimated(true);

        // The pane starts expanded only while the filter still has a default name, so a new filter
        // invites naming while a named one keeps the pane out of the way.
        tpNameAndDescription.setCollapsed(!ComplexFilter.isDefaultName(filter.getDisplayName()));

        tpNameAndDescription.add(nad);
        // The content background is copied from a fresh JPanel so the pane matches ordinary panel
        // colour instead of the task pane's own.
        tpNameAndDescription.getContentPane().setBackground(new JPanel().getBackground());

        //preview task pane
        previewPanel = new PreviewPanel(filter, this);
        tpPreview = new JXTaskPane();
        tpPreview.setTitle(NbBundle.getMessage(DesignerTab.class, "Lbl_Preview"));
        tpPreview.setAnimated(true);
        // Preview starts collapsed; the action from createExecuteAction expands it before a run.
        tpPreview.setCollapsed(true);
        tpPreview.add(previewPanel);
        tpPreview.getContentPane().setBackground(new JPanel().getBackground());

        //some GUI for the validation messages
        FilterValidationResult fvr = Accessor.DEFAULT.createFilterValidationResult();
        panelHint = new JPanel(new BorderLayout());
        panelHint.setOpaque(false);
        panelHint.add(Accessor.DEFAULT.toSimpleComponent(fvr), BorderLayout.CENTER);

        //filter tree
        btnAddGroup = ControlsFactory.createLinkButton(NbBundle.getMessage(DesignerTab.class, "Btn_Add_group"));
        btnAddGroup.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                addFilterGroup();
            }
        });
        // Only the initial state; enableEditing updates both buttons when the read-only flag
        // changes later.
        btnAddGroup.setEnabled(!filter.isReadonly());

        btnAddFilter = ControlsFactory.createLinkButton(NbBundle.getMessage(DesignerTab.class, "Btn_Add_filter"));
        btnAddFilter.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                addFilter();
            }
        });
        btnAddFilter.setEnabled(!filter.isReadonly());

        panelTop = new JPanel(new GridBagLayout());
        // The hint column alone has horizontal weight 1, so it takes the spare width and pushes
        // both buttons to the right edge.
        panelTop.add(panelHint, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 1, 1));
        panelTop.add(btnAddGroup, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 1, 1));
        panelTop.add(btnAddFilter, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 1, 1));

        scrollCustomizer = new JScrollPane();
        scrollCustomizer.setOpaque(false);
        scrollCustomizer.getViewport().setOpaque(false);

        // A no-selection placeholder stays here until showCustomizer puts a real customizer in the
        // viewport.
        scrollCustomizer.setViewportView(ControlsFactory.createNoSelectionComponent());
        scrollCustomizer.setWheelScrollingEnabled(true);

        // Under the Aqua look and feel the pane and viewport are made opaque and painted with the
        // ordinary panel background.
        if (Utilities.isAquaLaF()) {
            scrollCustomizer.setOpaque(true);
            scrollCustomizer.getViewport().setOpaque(true);

            scrollCustomizer.setBackground(new JPanel().getBackground());
            scrollCustomizer.getViewport().setBackground(new JPanel().getBackground());
        }

        // The split pane comes from ControlsFactory, which is given the key complexFilterDesigner
        // along with the orientation.
        splitMain = ControlsFactory.createSplitPane(JSplitPane.VERTICAL_SPLIT, "complexFilterDesigner");

        splitMain.setContinuousLayout(true);

        splitMain.setOpaque(false);
        splitMain.setBottomComponent(scrollCustomizer);
        scrollCustomizer.setMinimumSize(new Dimension(50, 50));

        splitMain.setBorder(BorderFactory.createEmptyBorder());
        // Weight 1 hands all extra height to the top component, the tree or drop hint, when the
        // tab grows.
        splitMain.setResizeWeight(1);
        splitMain.setOneTouchExpandable(true);

        splitMain.setMinimumSize(new Dimension(50, 50));

        // The top starts with the drop hint; switchContent swaps in the outline once init has run
        // and the root group has children.
        splitMain.setTopComponent(createDropFiltersHereHint());

        //lay out outer gui elements
        add(tpNameAndDescription, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 1, 1));
        add(panelTop, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 1, 1));
        add(splitMain, new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 1, 1));
        add(tpPreview, new GridBagConstraints(0, 3, 1, 1, 1, 0, GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 1, 1));

        //filter tree view with its key bindings
        outline = new FiltersView();

        // Binds the platform DeleteAction on the outline, using its own accelerator or plain
        // Delete when it has none, so the key works whenever focus is inside the tree.
        DeleteAction delete = SystemAction.get(DeleteAction.class);
        outline.getActionMap().put(delete.getActionMapKey(), delete);

        KeyStroke del = (KeyStroke) delete.getValue(Action.ACCELERATOR_KEY);
        if (null == del) {
            del = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
        }
        outline.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(del, delete.getActionMapKey());

        // Ctrl+E, the same stroke shown on the popup's enable/disable item, toggles every selected
        // filter.
        outline.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(TOGGLE_FILTER_ENABLE_KEY_STROKE, "toggleFilterEnabled");
        outline.getActionMap().put("toggleFilterEnabled", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                toggleSelectedFiltersEnabled();
            }
        });

        // Created here but registered on the ExplorerManager in init, which runs from addNotify.
        selectionListener = new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (ExplorerManager.PROP_SELECTED_NODES.equals(evt.getPropertyName())) {
                    showCustomizer(findExplorerManager().getSelectedNodes());
                }
            }
        };

        // Registered on the root group in init; adding or removing top-level filters makes
        // switchContent pick between tree and drop hint.
        rootListener = new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if ("subFilters".equals(evt.getPropertyName())) {
                    switchContent();
                }
            }
        };

        // For Aqua the top row gets the control background while the hint stays transparent over
        // it.
        if (Utilities.isAquaLaF()) {
            panelHint.setOpaque(false);
            panelTop.setBackground(Utilities.getControlBackground());
        }
    }

    /**
     * init runs after super.addNotify so the component is already in its hierarchy; its own guard
     * keeps a second addNotify from adding listeners and columns again.
     */
    @Override
    public void addNotify() {
        super.addNotify();
        init();
    }

    /**
     * True until the split has been laid out once while showing with a real height.
     */
    private boolean firstLayout = true;

    @Override
    public void doLayout() {
        super.doLayout();

        // JSplitPane.setDividerLocation(double) has no effect before the pane is realized on
        // screen, so the divider is centred only at the first layout where the pane is showing
        // with height above zero.
        if (firstLayout && splitMain.isShowing() && splitMain.getHeight() > 0) {
            firstLayout = false;
            splitMain.setDividerLocation(0.5);
        }
    }

    /**
     * Wraps the preview panel's action under the same name; its enabled state is copied once here,
     * and at click time the wrapper checks the preview action again and does nothing if that is
     * disabled.
     */
    @Override
    public Action createExecuteAction(Node filterNode) {
        Action preview = previewPanel.createExecutionAction(filterNode);
        AbstractAction res = new AbstractAction(preview.getValue(Action.NAME).toString()) {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (!preview.isEnabled()) {
                    return;
                }

                //show the preview pane before executing
                tpPreview.setCollapsed(false);
                preview.actionPerformed(e);
            }
        };

        res.setEnabled(preview.isEnabled());
        return res;
    }

    @Override
    protected void filterValidated() {
        previewPanel.setExecutionEnabled(isFilterValid());
    }

    @Override
    protected void showValidationDetails(ContentValidator<FilterSettings> validator) {
        // The hint is rebuilt each time; an empty validator leaves it blank, otherwise one message
        // row is added at the west.
        panelHint.removeAll();
        if (!validator.isEmpty()) {
            panelHint.add(toComponent(validator), BorderLayout.WEST);
        }

        // The hint's size changes, so the tab is invalidated, revalidated and repainted to reflow
        // the layout.
        invalidate();
        revalidate();
        repaint();
    }

    @Override
    void close() {
        // Closing stops any preview run; canClose never objects.
        previewPanel.abort();
    }

    @Override
    boolean canClose() {
        return true;
    }

    /**
     * While a task runs, a timer repaints the outline every 1000 ms after a 500 ms initial delay,
     * so the tree can show progress; the timer also stops itself once isTaskRunning turns false.
     */
    @Override
    public void taskStarted() {
        setTaskRunning(true);
        previewPanel.setTaskRunning(true);

        // repaintTimer is read and written only under REPAINT_LOCK.
        synchronized (REPAINT_LOCK) {
            repaintTimer = new Timer(1000, new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    outline.repaint();
                    if (!isTaskRunning()) {
                        repaintTimer.stop();
                    }
                }
            });

            repaintTimer.setRepeats(true);
            repaintTimer.setInitialDelay(500);
            repaintTimer.start();
        }
    }

    @Override
    public void taskFinished(boolean aborted) {
        setTaskRunning(false);
        previewPanel.setTaskRunning(false);

        // Stops and clears the timer under the lock, then repaints once so the tree shows the
        // final state.
        synchronized (REPAINT_LOCK) {
            if (null != repaintTimer) {
                repaintTimer.stop();
                repaintTimer = null;
            }
        }

        outline.repaint();
    }

    /**
     * Decorates the supplied factory: its actions come first, then a separator, then actions
     * contributed by every PopupActionsFactory in the default lookup, another separator when any
     * were added, and finally the enable/disable and remove items.
     */
    private class PopupFactory extends FilterSettingsNode.ActionFactory {

        private final FilterSettingsNode.ActionFactory factory;

        public PopupFactory(FilterSettingsNode.ActionFactory orig) {
            factory = orig;
        }

        @Override
        public List<Action> createActions(Node filterNode, FilterSettings filter, GroupFilterSettings group) {
            ArrayList<Action> res = new ArrayList<Action>(20);

            res.addAll(factory.createActions(filterNode, filter, group));

            // A null entry in a NetBeans action list is shown as a menu separator.
            res.add(null);

            Collection<? extends PopupActionsFactory> factories = Lookup.getDefault().lookupAll(PopupActionsFactory.class);

            if (!factories.isEmpty()) {
                ArrayList<Action> extraActions = new ArrayList<Action>(10);
                // Each contributed factory receives the complex filter and a one-element list
                // holding this node's filter.
                ArrayList<FilterSettings> selFilter = new ArrayList<FilterSettings>(1);
                selFilter.add(filter);

                for (PopupActionsFactory paf : factories) {
                    Action[] actions = paf.createActions(complexFilter, selFilter);

                    // A factory returning null contributes nothing and is skipped.
                    if (null == actions) {
                        continue;
                    }

                    for (Action a : actions) {
                        extraActions.add(a);
                    }
                }

                //append all actions in the list to the current popup menu
                if (!extraActions.isEmpty()) {
                    res.addAll(extraActions);
                    res.add(null);
                }
            }

            // The read-only flag is taken from the ComplexFilter in the node's lookup, not from
            // the tab.
            boolean isReadonly = filterNode.getLookup().lookup(ComplexFilter.class).isReadonly();
            // A node without a parent group, such as the root, counts as inactive; both items
            // below are then disabled.
            final boolean isFilterActive = (null == group) ? false : group.isActive(filter);

            // The label reflects the state when the menu is built: an active filter shows Disable,
            // an inactive one Enable, and pressing it flips that captured state.
            Action disable = new AbstractAction(isFilterActive ? NbBundle.getMessage(DesignerTab.class, "Menu_Disable") : NbBundle.getMessage(DesignerTab.class, "Menu_Enable")) {

                @Override
                public void actionPerformed(ActionEvent e) {
                    //the action is disabled when 'group' is null
                    group.setActive(filter, !isFilterActive);
                    //the following line is needed to present change of filter status immediately in UI
                    if (filterNode instanceof FilterSettingsNode) {
                        ((FilterSettingsNode) filterNode).fireDisplayNamePropertyChange();
                    }

                    // Notifying the complex filter lets validation and preview see the new
                    // condition.
                    getComplexFilter().notifyFilterConditionChanged();
                }
            };
            disable.setEnabled((null != group) && !isReadonly);
            // Shows Ctrl+E in the menu, matching the binding installed on the outline.
            disable.putValue(Action.ACCELERATOR_KEY, TOGGLE_FILTER_ENABLE_KEY_STROKE);
            res.add(disable);


            // Removal goes through Node.destroy; an IOException is only logged at INFO and the
            // menu closes without further notice.
            Action del = new AbstractAction(NbBundle.getMessage(DesignerTab.class, "Menu_Remove")) {

                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        filterNode.destroy();
                    } catch (IOException ioE) {
                        Logger.getLogger(DesignerTab.class.getName()).log(Level.INFO, "Error while removing filter.", ioE);
                    }
                }
            };
            del.setEnabled((null != group) && !isReadonly);

            res.add(del);
            return res;
        }
    }

    private final JXTaskPane tpNameAndDescription;
    private final JXTaskPane tpPreview;
    private final JPanel panelTop;
    private final JPanel panelHint;
    private final JSplitPane splitMain;
    private final JScrollPane scrollCustomizer;
    private final JButton btnAddGroup;
    private final JButton btnAddFilter;
    private final OutlineView outline;
    private final PropertyChangeListener selectionListener;
    private final PropertyChangeListener rootListener;
    private final PreviewPanel previewPanel;
    private final FilterSettingsNode.ActionFactory popupFactory;
    /**
     * Node whose customizer is in the viewport; null when the placeholder is shown. It lets
     * showCustomizer skip rebuilding for the same node.
     */
    private Node currentNode;
    /**
     * Created in taskStarted, cleared in taskFinished; guarded by REPAINT_LOCK.
     */
    private Timer repaintTimer;
    private final Object REPAINT_LOCK = new Object();
    private Action deleteAction;
    private static KeyStroke TOGGLE_FILTER_ENABLE_KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK);

    private static final Logger LOGGER = Logger.getLogger(DesignerTab.class.getName());
    /**
     * Set by init so the tree, columns and listeners are wired only once.
     */
    private boolean initialized = false;

    /**
     * Builds the root node over the root group with the wrapping PopupFactory, hooks the root and
     * selection listeners, sets the explorer root, and then calls switchContent so the split
     * matches the current child count.
     */
    private void init() {
        if (initialized) {
            return;
        }
        initialized = true;

        Node root = new FilterSettingsNode(complexFilter, complexFilter.getRoot(), new PopupFactory(popupFactory));
        complexFilter.getRoot().addPropertyChangeListener(rootListener);

        // Outline columns come from the first property set of the root node, one column per
        // property, with its name, display name and short description.
        for (Node.Property p : root.getPropertySets()[0].getProperties()) {
            outline.addPropertyColumn(p.getName(), p.getDisplayName(), p.getShortDescription());
        }

        ExplorerManager em = findExplorerManager();
        em.addPropertyChangeListener(selectionListener);
        em.setRootContext(root);

        switchContent();
    }

    /**
     * Picks the top of the split from the root group's child count: with 0 the drop hint shows,
     * with 1 the outline shows with the root hidden so the single child appears at top level, and
     * with 2 or more the root node is visible as well. The divider is re-centred only when the
     * component actually changes.
     */
    private void switchContent() {
        boolean showOutline = (complexFilter.getRoot().getSubFilterCount() > 0);
        boolean showRootNode = (complexFilter.getRoot().getSubFilterCount() > 1);

        if (showOutline) {
            if (splitMain.getLeftComponent() != outline) {
                splitMain.setLeftComponent(outline);
                splitMain.setDividerLocation(0.5);
            }
            outline.getOutline().setRootVisible(showRootNode);
        } else {
            if (splitMain.getLeftComponent() == outline) {
                splitMain.setLeftComponent(createDropFiltersHereHint());
                splitMain.setDividerLocation(0.5);
            }
        }
    }

    /**
     * Selection is deferred to the event queue through selectLater.
     */
    final void goToFilter(Node filterNode) {
        selectLater(filterNode);
    }

    /**
     * With no selection, several selected nodes, or a node without FilterSettings, a placeholder
     * is shown and currentNode is cleared; reselecting currentNode keeps the existing customizer.
     * Otherwise a CustomizerWrapperPanel is built with the parent's group, which is null for the
     * root, and the complex filter's read-only flag at this moment.
     */
    private void showCustomizer(Node[] selectedNodes) {
        if (selectedNodes.length == 0) {
            currentNode = null;
            scrollCustomizer.setViewportView(ControlsFactory.createNoSelectionComponent());
            return;
        }

        if (selectedNodes.length > 1) {
            currentNode = null;
            scrollCustomizer.setViewportView(ControlsFactory.createMultipleSelectionComponent());
            return;
        }

        FilterSettings filter = selectedNodes[0].getLookup().lookup(FilterSettings.class);

        if (null == filter) {
            currentNode = null;
            scrollCustomizer.setViewportView(ControlsFactory.createNoSelectionComponent());
            return;
        }

        if (selectedNodes[0].equals(currentNode)) {
            return;
        }
        currentNode = selectedNodes[0];

        Node parentNode = selectedNodes[0].getParentNode();
        GroupFilterSettings group = null;

        if (null != parentNode) {
            group = parentNode.getLookup().lookup(GroupFilterSettings.class);
        }

        CustomizerWrapperPanel panel;
        panel = new CustomizerWrapperPanel(selectedNodes[0], filter, group, getComplexFilter().isReadonly());

        // The customizer is placed in the centre of a ScrollablePanel with a BorderLayout before
        // it goes into the viewport.
        JPanel panelOuter = new ScrollablePanel();
        panelOuter.setLayout(new BorderLayout());
        panelOuter.add(panel, BorderLayout.CENTER);
        scrollCustomizer.setViewportView(panelOuter);

    }

    /**
     * Runs later because a just-added filter may not have a tree node yet. The node is found
     * depth-first from the explorer root; its ancestors are expanded outermost first, and
     * selection is queued again through selectLater(Node) so it happens after expansion. If no
     * node holds the filter, nothing happens.
     */
    private void selectLater(final FilterSettings filter) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                ExplorerManager em = findExplorerManager();
                Node filterNode = findFilterNode(em.getRootContext(), filter);

                if (null != filterNode) {
                    List<Node> parents = new LinkedList<Node>();
                    for (Node n = filterNode.getParentNode(); null != n; n = n.getParentNode()) {
                        parents.add(n);
                    }

                    // Ancestors were collected upward, so for a path root, A, B above the filter
                    // the list [B, A, root] becomes [root, A, B].
                    Collections.reverse(parents);
                    for (Node pn : parents) {
                        if (!outline.isExpanded(pn)) {
                            outline.expandNode(pn);
                        }
                    }

                    selectLater(filterNode);
                }

            }
        });
    }

    /**
     * Pre-order depth-first search comparing each node's FilterSettings with equals; the first
     * match wins, and null is returned when none matches.
     */
    private Node findFilterNode(Node node, FilterSettings filter) {
        if (filter.equals(node.getLookup().lookup(FilterSettings.class))) {
            return node;
        }

        for (Node child : node.getChildren().getNodes()) {
            Node res = findFilterNode(child, filter);
            if (null != res) {
                return res;
            }
        }

        return null;
    }

    /**
     * A vetoed selection is logged at FINE; on success focus moves to the outline so the Delete
     * and Ctrl+E bindings act on the new selection.
     */
    private void selectLater(final Node nodeToSelect) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                ExplorerManager em = findExplorerManager();
                try {
                    em.setSelectedNodes(new Node[]{nodeToSelect});
                    outline.requestFocusInWindow();
                } catch (PropertyVetoException ex) {
                    LOGGER.log(Level.FINE, null, ex);
                }
            }
        });
    }

    /**
     * Adds a new empty group to the group found by findCurrentFilterGroup. A UserException from
     * add is presented to the user and ends the method before notifying or selecting.
     */
    private void addFilterGroup() {
        GroupFilterSettings group = findCurrentFilterGroup();
        if (null == group) {
            return;
        }

        GroupFilterSettings filter = GroupFilterSettings.create();
        try {
            group.add(filter);
        } catch (UserException uE) {
            uE.showPresenter();
            return;
        }

        selectLater(filter);
        getComplexFilter().notifyFilterConditionChanged();
    }

    /**
     * The user picks a filter through the default FilterSelector; a null result, such as a
     * cancelled choice, adds nothing.
     */
    private void addFilter() {
        GroupFilterSettings group = findCurrentFilterGroup();
        if (null == group) {
            return;
        }

        FilterSelector fs = FilterSelector.getDefault();
        FilterSettings filter = fs.selectTicketFilter(false);
        if (null != filter) {
            try {
                group.add(filter);
            } catch (UserException uE) {
                uE.showPresenter();
                return;
            }

            selectLater(filter);
            getComplexFilter().notifyFilterConditionChanged();
        }
    }

    /**
     * Builds a fresh disabled, table-coloured label inside a scroll pane each time it is called.
     * Its transfer handler accepts filter providers and file lists, and only while the complex
     * filter is writable.
     */
    private Component createDropFiltersHereHint() {
        JLabel lbl = new JLabel(NbBundle.getMessage(DesignerTab.class, "Hint_DropFiltersHere"));
        lbl.setHorizontalAlignment(SwingConstants.CENTER);
        lbl.setOpaque(true);
        lbl.setBackground(UIManager.getColor("Table.background"));
        lbl.setEnabled(false);
        lbl.setTransferHandler(new TransferHandler() {

            @Override
            public boolean canImport(TransferSupport support) {
                return (support.isDataFlavorSupported(Utils.FILTER_PROVIDER_DATA_FLAVOR) ||
                        support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) && !getComplexFilter().isReadonly();
            }

            @Override
            public boolean importData(TransferSupport support) {
                // A provider drop is turned into settings and added to the root group; when no
                // settings can be made the import fails.
                if (support.isDataFlavorSupported(Utils.FILTER_PROVIDER_DATA_FLAVOR)) {
                    try {
                        FilterProvider provider = (FilterProvider) support.getTransferable().getTransferData(Utils.FILTER_PROVIDER_DATA_FLAVOR);
                        FilterSettings filter = Utils.createFilterSettings(provider);

                        if (null == filter) {
                            return false;
                        }

                        getComplexFilter().getRoot().add(filter);
                        selectLater(filter);
                        getComplexFilter().notifyFilterConditionChanged();

                        return true;

                    } catch (UnsupportedFlavorException ufE) {
                        LOGGER.log(Level.FINE, null, ufE);
                    } catch (IOException ioE) {
                        LOGGER.log(Level.FINE, null, ioE);
                    }
                }

                // A file list is pasted into the root group through the PasteType from
                // FilterTransferable, when one can be created.
                if (support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                    GroupFilterSettings group = getComplexFilter().getRoot();
                    PasteType paste = FilterTransferable.createFileListPasteType(support.getTransferable(), group);
                    if (null != paste) {
                        try {
                            paste.paste();
                        } catch (IOException ex) {
                            Exceptions.printStackTrace(ex);
                        }

                    }
                }

                return false;
            }
        });

        JScrollPane scroll = new JScrollPane(lbl);
        scroll.setOpaque(false);
        scroll.getViewport().setOpaque(false);
        scroll.setMinimumSize(new Dimension(50, 50));

        return scroll;
    }

    /**
     * With exactly one selected node, walks up from it to the nearest node whose lookup holds a
     * GroupFilterSettings, which is the node itself when it is a group. With none or several
     * selected, the root context is used. A filter selected inside group G yields G.
     */
    private GroupFilterSettings findCurrentFilterGroup() {
        ExplorerManager em = findExplorerManager();
        Node groupNode = em.getRootContext();
        Node[] selNodes = em.getSelectedNodes();
        if (selNodes.length == 1) {
            groupNode = selNodes[0];
            while (groupNode != null && groupNode.getLookup().lookup(GroupFilterSettings.class) == null) {
                groupNode = groupNode.getParentNode();
            }
        }

        return groupNode.getLookup().lookup(GroupFilterSettings.class);
    }

    /**
     * Removes the node's filter from the group in its parent's lookup; a UserException is
     * presented and the notification is skipped.
     */
    private void deleteNode(Node filterNode) {
        GroupFilterSettings group = filterNode.getParentNode().getLookup().lookup(GroupFilterSettings.class);
        FilterSettings filter = filterNode.getLookup().lookup(FilterSettings.class);

        try {
            group.remove(filter);
        } catch (UserException uE) {
            uE.showPresenter();
            return;
        }
        getComplexFilter().notifyFilterConditionChanged();
    }

    /**
     * Creates one cached Remove action on first use; it deletes only when exactly one node is
     * selected.
     */
    private Action getDeleteTicketAction() {
        if (null == deleteAction) {
            deleteAction = new AbstractAction(NbBundle.getMessage(DesignerTab.class, "Lbl_Remove")) {

                @Override
                public void actionPerformed(ActionEvent e) {
                    Node[] selNodes = findExplorerManager().getSelectedNodes();

                    if (selNodes.length != 1) {
                        return;
                    }

                    deleteNode(selNodes[0]);
                }
            };

        }
        return deleteAction;
    }

    @Override
    TaskInputSelector getInputSelector() {
        // The task input selector is the one held by the preview panel.
        return previewPanel.inputSelector;
    }

    /**
     * Add buttons follow the read-only flag. Clearing the selection makes showCustomizer drop its
     * panel, which was built with the old read-only flag, and show the placeholder.
     */
    private void enableEditing() {
        boolean editingEnabled = !complexFilter.isReadonly();
        btnAddFilter.setEnabled(editingEnabled);
        btnAddGroup.setEnabled(editingEnabled);

        try {
            //unselect all the selected nodes
            findExplorerManager().setSelectedNodes(new Node[0]);
        } catch (PropertyVetoException ex) {
            LOGGER.log(Level.FINER, null, ex);
        }
    }

    /**
     * Shows an error icon for errors and a warning icon otherwise, with the text "display name -
     * message"; the Show details link selects the invalid filter in the tree.
     */
    private Component toComponent(ContentValidator<FilterSettings> validator) {
        Icon icon = validator.isError() ? Utilities.ICON_ERROR : Utilities.ICON_WARNING;
        String msg = validator.getMessage();
        final FilterSettings filter = validator.getInvalidItem();

        JPanel panel = new JPanel(new BorderLayout());
        panel.setOpaque(false);
        JLabel lbl = new JLabel(filter.getDisplayName() + " - " + msg);
        lbl.setIcon(icon);
        panel.add(lbl, BorderLayout.CENTER);

        JButton btn = ControlsFactory.createLinkButton(NbBundle.getMessage(DesignerTab.class, "Btn_Show_details"));
        btn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                selectLater(filter);
            }
        });
        panel.add(btn, BorderLayout.EAST);
        return panel;
    }

    /**
     * Scans the focused input map of a fresh JTextField for a keystroke bound to the given action
     * key; returns the first match, or null if none is bound.
     */
    private static KeyStroke findKey(Object actionMapKey) {
        JTextField dummy = new JTextField();
        InputMap keyMap = dummy.getInputMap(JComponent.WHEN_FOCUSED);
        for (KeyStroke ks : keyMap.allKeys()) {
            if (actionMapKey.equals(keyMap.get(ks))) {
                return ks;
            }
        }

        return null;
    }

    /**
     * Returns at once when nothing is selected or the complex filter is read-only. Every selected
     * filter whose parent holds a group has its active flag flipped and its display name
     * refreshed; the root and non-filter nodes are skipped. The complex filter is then notified
     * once.
     */
    private void toggleSelectedFiltersEnabled() {
        Node[] selNodes = findExplorerManager().getSelectedNodes();

        if ((null == selNodes) || (selNodes.length == 0)) {
            return;
        }

        if (complexFilter.isReadonly()) {
            return;
        }

        boolean wasChange = false;

        for (Node n : selNodes) {
            FilterSettings filter = n.getLookup().lookup(FilterSettings.class);
            if (null != filter) {
                Node parentNode = n.getParentNode();

                if (null != parentNode) {
                    GroupFilterSettings group = parentNode.getLookup().lookup(GroupFilterSettings.class);

                    if (null != group) {
                        group.setActive(filter, !group.isActive(filter));
                        ((FilterSettingsNode) n).fireDisplayNamePropertyChange();
                        wasChange = true;
                    }
                }
            }
        }

        complexFilter.notifyFilterConditionChanged();
    }

    @Override
    void abortRunningTask() {
        // Aborting a running task stops the preview panel's run.
        previewPanel.abort();
    }
}
