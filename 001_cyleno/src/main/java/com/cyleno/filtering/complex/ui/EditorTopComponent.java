/*
 * Hosts a four-tab editor for a complex filter: a toolbar of toggle buttons switches a CardLayout
 * between designer, run, back-test and performance panels, all built on the loaded content. The
 * panels are built in onEditorInit and wired so that selecting a button shows its panel, publishes
 * that panel's active node and swaps the find action. The filter is revalidated on activation, on
 * condition changes, and on draw changes when its root is a winning numbers filter, and every tab
 * gets the result. Each panel's "taskRunning" change marks its button busy, and Ctrl+Q aborts
 * running tasks.
 */
package com.cyleno.filtering.complex.ui;

import com.cyleno.core.api.Lottery;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.filtering.complex.ComplexFilter;
import com.cyleno.filtering.complex.ComplexFilterValidator;
import com.cyleno.filtering.complex.FilterRegistry;
import com.cyleno.filtering.complex.GroupFilterSettings;
import com.cyleno.filtering.impl.Utils;
import com.cyleno.ui.api.TaskInputSelector;
import com.cyleno.ui.impl.Utilities;
import com.cyleno.ui.support.BusyToggleButton;
import com.cyleno.ui.support.EditorToolbar;
import com.cyleno.ui.support.content.ContentEditorTopComponent;
import com.cyleno.ui.support.content.ContentRegistry;
import com.cyleno.ui.support.content.ContentValidator;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.actions.FindAction;
import org.openide.explorer.ExplorerUtils;
import org.openide.loaders.DataObject;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;
import org.openide.util.actions.SystemAction;

public final class EditorTopComponent extends ContentEditorTopComponent<ComplexFilter>
 {
    /**
     * Loaded as a classpath resource for the window icon; package-visible so other classes in this
     * package can use the same image.
     */
    static final String ICON_PATH = "com/cyleno/filtering/resources/complex_filter.png";
    private static final String PREFERRED_ID = "FilterDesignerTopComponent";
    
    /**
     * Created once in componentOpened and then reused, so componentClosed removes the same
     * instance that was added.
     */
    private PropertyChangeListener wnListener;
    private PropertyChangeListener filterListener;
    /**
     * Parallel arrays: tabs[i] is the button for tabPanels[i]. Both stay null until onEditorInit,
     * which is why componentActivated and selectFilter check for null.
     */
    private AbstractFilterTab[] tabPanels;
    private BusyToggleButton[] tabs;
    private final ButtonGroup tabsGroup = new ButtonGroup();
    private final CardLayout contentLayout = new CardLayout();
    /**
     * Null until a button is first selected; onEditorInit and onContentLoaded use that to decide
     * whether to select tab 0.
     */
    private AbstractFilterTab currentTab;
    private static final KeyStroke ABORT_TASK_KEYSTROKE = KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeyEvent.CTRL_DOWN_MASK);
    /**
     * Shown as the tooltip of a busy tab button; the key name is passed in as a message argument.
     */
    private final String ABORT_TOOLTIP_TEXT = NbBundle.getMessage(EditorTopComponent.class, 
            "ABORT_TASK_TOOLTIP_TEXT", "Ctrl+Q");
    /**
     * Creates a new designer for a new or existing filter file.
     */
    public EditorTopComponent(DataObject dob) {
        super(dob, ComplexFilter.class);
        
        initComponents();
        setIcon(ImageUtilities.loadImage(ICON_PATH, true));
        setDisplayName(NbBundle.getMessage(EditorTopComponent.class, "Filter_Editor_Title"));
        
        putClientProperty("_filter_consumer", new Object()); //NOI18N
        
        AbstractAction abortAction = new AbstractAction() {

            // Aborts the running task in every tab, not only in the selected one.
            public void actionPerformed(ActionEvent e) {
                for (AbstractFilterTab tab : tabPanels) {
                    if (tab.isTaskRunning())
                        tab.abortRunningTask();
                }
            }
        };
        
        ActionMap map = getActionMap();
        // Clipboard and delete keys are routed to the explorer manager, so they act on the nodes
        // selected in the tab views.
        map.put("copy-to-clipboard", ExplorerUtils.actionCopy(em));
        map.put("cut-to-clipboard", ExplorerUtils.actionCut(em));
        map.put("paste-from-clipboard", ExplorerUtils.actionPaste(em));
        map.put("delete", ExplorerUtils.actionDelete(em, true));
        map.put("taskAbort", abortAction);
        
        // WHEN_IN_FOCUSED_WINDOW makes Ctrl+Q work while any component in this window has focus.
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ABORT_TASK_KEYSTROKE, "taskAbort");
        
        // Publishes a FilterNodeSelector in the lookup so code holding this component's lookup can
        // jump to a filter node; calls land in selectFilter.
        lkpContent.add(new FilterNodeSelector() {

            public void goToFilter(Node filterNode) {
                selectFilter(filterNode);
            }
        });
    }
    
    
    private JPanel panelContent;
    private JToolBar toolbar;

    /**
     * Builds only the shell, with the toolbar at the north and the content panel in the centre;
     * onEditorInit later replaces the content panel's layout with the card layout.
     */
    private void initComponents() {
        panelContent = new JPanel();
        toolbar = new EditorToolbar();

        setLayout(new BorderLayout());

        panelContent.setLayout(new BorderLayout());
        add(panelContent, BorderLayout.CENTER);

        toolbar.setRollover(true);
        add(toolbar, BorderLayout.NORTH);
    }
    
    @Override
    public void componentOpened() {
        super.componentOpened();
        
        if (null == wnListener) {
            wnListener = new PropertyChangeListener() {

                public void propertyChange(PropertyChangeEvent evt) {
                    // Only draw changes matter, and only when the loaded filter's root is a
                    // winning numbers filter, since only then can the validation result change.
                    if ("wn_DrawsModified".equals(evt.getPropertyName())) { //NOI18N
                        if (null != getContent() && Utils.isWinningNumbersFilter(getContent().getRoot()))
                            validateFilter();
                    }
                }
            };
        }
        // Registered on each open and removed in componentClosed, so the listener is attached only
        // while the window is open.
        Lottery.getCurrent().getWinningNumbers().addPropertyChangeListener(wnListener);
    }

    @Override
    public void componentClosed() {
        if (null != wnListener) {
            Lottery.getCurrent().getWinningNumbers().removePropertyChangeListener(wnListener);
        }
        super.componentClosed(); 
    }

    @Override
    public void componentActivated() {
        // Deferred to the event queue and skipped until both content and panels exist.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                if (null != getContent() && null != tabPanels)
                    validateFilter();
            }
        });
    }
    
    @Override
    protected ContentRegistry getContentRegistry() {
        return FilterRegistry.getDefault();
    }

    @Override
    protected void onEditorInit() {
        // Clears whatever the content panel held and switches it to the card layout, whose cards
        // are named by tab index.
        panelContent.removeAll();
        panelContent.setLayout(contentLayout);
        tabPanels = createPanels();
        tabs = createTabs();
        connectPanelsWithTabs();
        
        // getFilterListener returns a single shared instance, so the listener is created only
        // once.
        if (null != getContent())
            getContent().addPropertyChangeListener(getFilterListener());
        // Selecting tab 0 fires its item listener, which shows the designer card and sets
        // currentTab; this is skipped when a tab was already chosen.
        if (null == currentTab)
            tabs[0].setSelected(true);
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                validateFilter();
            }
        });
    }

    @Override
    protected void onEditorCleanup() {
        for (AbstractFilterTab tab : tabPanels)
            tab.close();
    }

    @Override
    protected boolean canEditorClose() {
        // Two checks in order: a running task in any tab asks for confirmation first, then every
        // tab's canClose must agree, and the first false vetoes the close.
        boolean isRunning = false;
        for (AbstractFilterTab tab : tabPanels) {
            if (tab.isTaskRunning()) {
                isRunning = true;
                break;
            }
        }
        if (isRunning) {
            // Only an explicit NO keeps the window open; any other answer goes on to the per-tab
            // checks.
            if (NotifyDescriptor.NO_OPTION.equals(DialogDisplayer.getDefault().notify(
                    new NotifyDescriptor.Confirmation(NbBundle.getMessage(EditorTopComponent.class, 
                            "Ask_AbortFiltering", 
                            getContent().getDisplayName()), 
                    NbBundle.getMessage(EditorTopComponent.class, "Btn_Close"), NotifyDescriptor.YES_NO_OPTION))))
                return false;
        }
        
        for (AbstractFilterTab tab : tabPanels) {
            if (!tab.canClose())
                return false;
        }
        
        return true;
    }
    
    @Override
    protected String preferredID() {
        return PREFERRED_ID;
    }
    
    private AbstractFilterTab[] createPanels() {
        // The order fixes the indices: 0 designer, 1 run, 2 back-test, 3 performance. selectFilter
        // relies on index 0 being the designer.
        AbstractFilterTab[]res = new AbstractFilterTab[4];
        
        // The designer gets a PopupFactory, so its node menus offer one action per tab.
        res[0] = new DesignerTab(getContent(), lkp, new PopupFactory());
        res[1] = new RunTab(getContent(), lkp);
        res[2] = new BackTestTab(getContent(), lkp);
        res[3] = new PerformanceTab(getContent(), lkp);
        
        return res;
    }
    
    private BusyToggleButton[] createTabs() {
        // One button per panel, titled from the panel and placed in a shared ButtonGroup, so only
        // one can be selected at a time.
        BusyToggleButton[] res = new BusyToggleButton[tabPanels.length];
        
        for (int i = 0; i < res.length; i++) {
            String title = tabPanels[i].getTitle();
            BusyToggleButton btn = Utilities.createBusyTabButton(title);
            tabsGroup.add(btn);
            res[i] = btn;
        }
        
        return res;
    }
    
    /**
     * Guards against re-entry: setting a provider on another selector may fire a change back into
     * this listener, and those nested events return at once.
     */
    private boolean adjustingTaskInput = false;
    private final PropertyChangeListener taskInputListener = new PropertyChangeListener() {

        public void propertyChange(final PropertyChangeEvent evt) {
            if (adjustingTaskInput) {
                return;
            }
            adjustingTaskInput = true;
            // Copies the source's stream provider to every other selector whose tab is idle. If a
            // file is chosen in the run tab while the back-test runs, the back-test keeps its
            // input.
            TaskInputSelector source = (TaskInputSelector) evt.getSource();
            for (AbstractFilterTab tab : tabPanels) {
                TaskInputSelector selector = tab.getInputSelector();
                if ((null != selector) && (evt.getSource() != selector))
                    if (!tab.isTaskRunning())
                        selector.setStreamProvider(source.getStreamProvider());
            }
            adjustingTaskInput = false;
        }
    };
    
    private void connectPanelsWithTabs() {
        GridBagLayout grid = new GridBagLayout();
        toolbar.setLayout(grid);
        
        // Track the largest preferred width and height over all buttons, so that all buttons can
        // be given the same size below.
        int prefHeight = -1;
        int prefWidth = -1;
        
        for (int i = 0; i < tabs.length; i++) {
            final BusyToggleButton tab = tabs[i];
            final AbstractFilterTab panel = tabPanels[i];
            final int index = i;
            // The card name is the index as a string, the same key the item listener later shows.
            panelContent.add(panel, String.valueOf(index));
            tabs[i].addItemListener(new ItemListener() {

                public void itemStateChanged(ItemEvent e) {
                    // Item events also fire on deselection, so only the newly selected button
                    // acts.
                    if (tab.isSelected())  {
                        contentLayout.show(panelContent, String.valueOf(index));
                        currentTab = panel;
                        setActivatedNodes(new Node[] {currentTab.getActiveNode()});
                        // The tab's find-ticket action is bound to the find key, or the key is
                        // removed when the tab has none, so Find never runs the previously
                        // selected tab's action.
                        FindAction find = SystemAction.get(FindAction.class);
                        Action findTicket = currentTab.getFindTicketAction();
                        if (null == findTicket)
                            getActionMap().remove(find.getActionMapKey());
                        else
                            getActionMap().put(find.getActionMapKey(), findTicket);
                    }
                }
            });
            
            GridBagConstraints cons = new GridBagConstraints();
            cons.anchor = GridBagConstraints.WEST;
            cons.insets = new Insets(0, 2, 2, 0);
            
            prefHeight = Math.max(tab.getPreferredSize().height, prefHeight);
            
            toolbar.add(tab, cons);
            
            prefWidth = Math.max(tab.getPreferredSize().width, prefWidth);
            
            panel.addPropertyChangeListener("taskRunning", new PropertyChangeListener() {

                public void propertyChange(PropertyChangeEvent evt) {
                    // The new value is a Boolean; true marks the button busy and adds the abort
                    // tooltip, while false clears both.
                    boolean isRunning = (Boolean) evt.getNewValue();
                    tab.setBusy(isRunning);
                    tab.setToolTipText(isRunning ? ABORT_TOOLTIP_TEXT : null);
                }
            });

            // Tabs without an input selector take no part in sharing the stream provider.
            if (null != panel.getInputSelector()) {
                panel.getInputSelector().addPropertyChangeListener(taskInputListener);
            }
        }
        
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setPreferredSize(new Dimension(prefWidth, prefHeight));
            tabs[i].setMinimumSize(new Dimension(prefWidth, prefHeight));
        }
        
        // An empty label at grid column 1000 with weightx 1 takes up the spare width, so the
        // buttons stay packed at the left.
        toolbar.add(new JLabel(), new GridBagConstraints(1000, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    }
    
    private void validateFilter() {
        // A new validator is built on each call so it sees the current content, and the same
        // instance is passed to every tab.
        ContentValidator<FilterSettings> validator = new ComplexFilterValidator(getContent());
        for (AbstractFilterTab tab : tabPanels)
            tab.filterValidated(validator);
    }
    
    private PropertyChangeListener getFilterListener() {
        if (null == filterListener) {
            filterListener = new PropertyChangeListener() {

                public void propertyChange(PropertyChangeEvent evt) {
                    // A condition change triggers revalidation; a display name change only
                    // refreshes the root node's name, and only when that node is a
                    // FilterSettingsNode.
                    if ("complexFilterCondition".equals(evt.getPropertyName())) { //NOI18N
                        validateFilter();
                    } else if ("contentDisplayName".equals(evt.getPropertyName())) { //NOI18N
                        Node rootNode = getExplorerManager().getRootContext();
                        if (rootNode instanceof FilterSettingsNode) {
                            ((FilterSettingsNode) rootNode).fireDisplayNamePropertyChange();
                        }
                    }
                }
            };
        }
        return filterListener;
    }
    
    @Override
    protected void onContentLoaded() {
        // Same first-selection rule as in onEditorInit, but validation here runs right away rather
        // than being deferred.
        if (null == currentTab)
            tabs[0].setSelected(true);
        
        ContentValidator<FilterSettings> validator = new ComplexFilterValidator(getContent());
        for (AbstractFilterTab tab : tabPanels)
            tab.filterValidated(validator);
    }

    public HelpCtx getHelpCtx() {
        return new HelpCtx("com.cyleno.filtering.complex.ui.EditorTopComponent"); //NOI18N
    }
    
    private void selectFilter(Node filterNode) {
        // Returns silently when called before onEditorInit has built the tabs.
        if (null == tabs || tabs.length == 0)
            return;
        if (null == tabPanels || tabPanels.length == 0)
            return;
        
        // Selects tab 0 first, so the designer card is visible before the designer navigates to
        // the node.
        if (tabPanels[0] instanceof DesignerTab) {
            DesignerTab designer = (DesignerTab) tabPanels[0];
            tabs[0].setSelected(true);
            designer.goToFilter(filterNode);
        }
    }
    
    interface FilterNodeSelector {
        public void goToFilter(Node filterNode);
    }
    
    private class PopupFactory extends FilterSettingsNode.ActionFactory {

        @Override
        public List<Action> createActions(final Node filterNode, FilterSettings filter, 
                GroupFilterSettings group) {
            // One action per tab in tab order, each named after the action that panel creates for
            // the node.
            ArrayList<Action> actions = new ArrayList<Action>(tabs.length);
            
            for (int i = 0; i < tabs.length; i++) {
                final BusyToggleButton toggle = tabs[i];
                final Action panelAction = tabPanels[i].createExecuteAction(filterNode);
                
                AbstractAction action = new AbstractAction(panelAction.getValue(Action.NAME).toString()) {

                    public void actionPerformed(final ActionEvent e) {
                        // Selects the tab first so its card and currentTab are switched, then runs
                        // the panel's action later on the event queue, after the selection events
                        // have been handled.
                        toggle.setSelected(true);
                        SwingUtilities.invokeLater(new Runnable() {

                            public void run() {
                                panelAction.actionPerformed(e);
                            }
                        });
                    }
                };
                
                actions.add(action);
            }
            return actions;
        }
    }
}
