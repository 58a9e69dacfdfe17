/*
 * Base NetBeans window that shows lottery draws in a table and swaps its whole content between a
 * draw view and a "no lottery" placeholder as the lottery opens and closes. On open it puts its
 * find and delete actions into the action map, listens to the lottery manager, and builds the top
 * selector, main content and status bar from subclass hooks. Each "selectedDraws" event from the
 * draw selector rebuilds the main content when the draw configuration object changes, then tells
 * the subclass. An InstanceContent behind a single activated node holds the current configuration,
 * filter and single selected draw with its ticket. Subclasses supply the model and table and must
 * call drawSelectionChanged from their table selection listener.
 */
package com.cyleno.wn.ui;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.LotteryListener;
import com.cyleno.core.api.LotteryManager;
import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.ticketpackage.TicketPackage;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawDate;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.ui.api.ControlsFactory;
import com.cyleno.ui.api.DrawSelector;
import com.cyleno.ui.api.PreferencesMapper;
import com.cyleno.ui.impl.DrawSelectorFactory;
import com.cyleno.ui.impl.Utilities;
import com.cyleno.wn.WinningNumbersImpl;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import org.openide.actions.DeleteAction;
import org.openide.actions.FindAction;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Parameters;
import org.openide.util.WeakListeners;
import org.openide.util.actions.SystemAction;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.windows.CloneableTopComponent;

public abstract class AbstractTopComponent extends CloneableTopComponent {
    /**
     * Created lazily; opens a FindDrawPanel on the selected draw and is bound to the global Find
     * action key while this window is open.
     */
    private Action findTicketAction;

    /**
     * Created lazily and disabled until drawSelectionChanged sees at least one selected row.
     */
    private Action deleteTicketAction;

    /**
     * One instance is kept so that componentClosed removes exactly the listener that
     * componentOpened added.
     */
    private LotteryListener lotteryListener;

    /**
     * Held strongly here because the selector only gets a weak wrapper around it; without this
     * field the listener could be garbage collected and selection events would stop arriving.
     */
    private PropertyChangeListener drawListener;

    /**
     * Null until createTopContent runs; replaced by a new selector each time the content is
     * rebuilt for an open lottery.
     */
    protected DrawSelector drawSelector;

    /**
     * The draw whose objects are in the activated node lookup; set only when exactly one row is
     * selected and cleared when the lottery closes.
     */
    private Draw currentDraw;

    /**
     * Remembered so the exact instance added to the lookup can be removed again before a new one
     * is added.
     */
    private TicketConfig currentDrawConfig;

    private DrawFilter currentDrawFilter;

    /**
     * Saves the draw table sort order into the lottery preferences; stored and dropped on every
     * content switch.
     */
    private PreferencesMapper prefsMapper;

    /**
     * Backs the lookup of the current activated node; null while no lottery content is shown.
     */
    private InstanceContent activatedNodeContent;
    
    private javax.swing.JPanel bottomPanel;
    private javax.swing.JSeparator bottomSepator;
    private javax.swing.JPanel mainContent;
    private javax.swing.JPanel statusContent;
    private javax.swing.JPanel topPanel;

    /** Creates a new instance of AbstractTopComponent */
    protected AbstractTopComponent() {
        currentDraw = null;
        currentDrawConfig = null;
        currentDrawFilter = null;
        activatedNodeContent = null;

        initComponents();
        // On the Aqua look and feel the top and bottom bars take the control background instead of
        // the text field background set for the window.
        if (Utilities.isAquaLaF()) {
            topPanel.setBackground(Utilities.getControlBackground());
            bottomPanel.setBackground(Utilities.getControlBackground());
        }
    }

    private void initComponents() {

        topPanel = new javax.swing.JPanel();
        bottomPanel = new javax.swing.JPanel();
        bottomSepator = new javax.swing.JSeparator();
        statusContent = new javax.swing.JPanel();
        mainContent = new javax.swing.JPanel();

        setBackground(UIManager.getDefaults().getColor("TextField.background")); // NOI18N
        setOpaque(true);
        setLayout(new java.awt.BorderLayout());

        // Top panel sits NORTH, main content CENTER, and the bottom panel SOUTH with the separator
        // in row 0 spanning two columns and the status area in row 1.
        topPanel.setLayout(new java.awt.BorderLayout());
        add(topPanel, java.awt.BorderLayout.NORTH);

        bottomPanel.setOpaque(false);
        bottomPanel.setLayout(new java.awt.GridBagLayout());

        java.awt.GridBagConstraints gridBagConstraints;
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        bottomPanel.add(bottomSepator, gridBagConstraints);

        statusContent.setOpaque(false);
        statusContent.setLayout(new java.awt.BorderLayout());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        bottomPanel.add(statusContent, gridBagConstraints);

        add(bottomPanel, java.awt.BorderLayout.SOUTH);

        mainContent.setBackground(UIManager.getDefaults().getColor("Table.background")); // NOI18N
        mainContent.setLayout(new java.awt.BorderLayout());
        add(mainContent, java.awt.BorderLayout.CENTER);
    }

    @Override
    public int getPersistenceType() {
        // The window is always persisted by the window system, whether or not it is open when the
        // session ends.
        return PERSISTENCE_ALWAYS;
    }

    @Override
    public void componentOpened() {
        // Putting these under the global Find and Delete action keys makes those menu actions run
        // the ticket actions while this window is active.
        FindAction find = SystemAction.get(FindAction.class);
        getActionMap().put(find.getActionMapKey(), getFindTicketAction());

        DeleteAction delete = SystemAction.get(DeleteAction.class);
        getActionMap().put(delete.getActionMapKey(), getDeleteTicketAction());

        LotteryManager.getDefault().addListener(getLotteryListener());

        // Builds content right away so the window matches the lottery state at open time rather
        // than waiting for the next lottery event.
        switchContent(true);
    }

    @Override
    public void componentClosed() {
        // Only the lottery listener is removed; the action map entries stay in place.
        LotteryManager.getDefault().removeListener(getLotteryListener());
    }

    @Override
    public boolean requestFocusInWindow() {
        // Focus goes to the subclass table when there is one, so keyboard use starts in the draw
        // list.
        JTable table = getTable();
        if (null != table) {
            return table.requestFocusInWindow();
        }
        return super.requestFocusInWindow();
    }

    private LotteryListener getLotteryListener() {
        if (null == lotteryListener) {
            lotteryListener = new LotteryListener() {
                @Override
                public boolean lotteryClosing(boolean isAppClosing, String reason) {
                    // Never vetoes closing a lottery.
                    return true;
                }

                @Override
                public void lotteryOpened() {
                    switchContent(true);
                }

                @Override
                public void lotteryClosed() {
                    switchContent(false);
                }
            };
        }
        return lotteryListener;
    }

    /**
     * Rebuilds the whole window: real content only when a ticket package is current and the
     * lottery is opened, otherwise the placeholder. The old preferences mapper is stored first so
     * the previous table's sort order is saved before that table is replaced.
     */
    private void switchContent(boolean lotteryOpened) {
        if (null != prefsMapper) {
            prefsMapper.store();
        }
        prefsMapper = null;

        TicketPackage pkg = TicketPackage.getCurrent();
        if ((null != pkg) && lotteryOpened) {
            // Top content is built before getDrawFilter below so that the new drawSelector exists
            // and its filter is used; a null top component hides the top bar entirely.
            Component top = createTopContent();
            topPanel.removeAll();
            if (null == top) {
                topPanel.setVisible(false);
            } else {
                topPanel.add(top, BorderLayout.CENTER);
                topPanel.add(new JSeparator(JSeparator.HORIZONTAL), BorderLayout.SOUTH);
                topPanel.setVisible(true);
            }

            currentDrawConfig = getDrawFilter().getDrawConfig();
            mainContent.removeAll();
            mainContent.add(createContent(), BorderLayout.CENTER);

            // A null status component hides the whole bottom panel, separator included.
            Component status = createStatusBarContent();
            statusContent.removeAll();
            if (null == status) {
                bottomPanel.setVisible(false);
            } else {
                statusContent.add(status, BorderLayout.CENTER);
                bottomPanel.setVisible(true);
            }

            // This overwrites currentDrawConfig with the winning numbers config; the node is a
            // leaf whose lookup is the instance content, so later add and remove calls update the
            // lookup without creating a new node.
            activatedNodeContent = createActivatedNodeContent();
            setActivatedNodes(new Node[]{
                        new AbstractNode(Children.LEAF,
                        new AbstractLookup(activatedNodeContent))});

            // Sort order is mapped only when the subclass exposes a draw table.
            JTable currentTable = getDrawTable();
            if (null != currentTable) {
                prefsMapper = createPreferencesMapper();
                prefsMapper.map("sortOrder", currentTable);
            }
        } else {
            // Subclass clean-up runs before its content is removed and replaced by the
            // placeholder.
            clearContent();
            mainContent.removeAll();
            mainContent.add(ControlsFactory.createNoLotteryComponent(),
                    BorderLayout.CENTER);

            topPanel.removeAll();
            topPanel.setVisible(false);

            statusContent.removeAll();
            bottomPanel.setVisible(false);

            // Selection state is reset so a reopened lottery does not show objects from the
            // previous one.
            currentDraw = null;
            currentDrawFilter = null;
            activatedNodeContent = null;
            setActivatedNodes(new Node[]{});
        }

        // Needed after swapping child components so the layout is recomputed and the new content
        // painted.
        invalidate();
        revalidate();
        repaint();
    }

    protected abstract Component createContent();

    protected void clearContent() {
        // to be overriden by subclass
    }

    protected Component createTopContent() {
        drawSelector = createDrawSelector();
        // The weak wrapper is tied to this component and lets the listener be dropped from the
        // selector once drawListener itself is no longer held.
        drawSelector.addPropertyChangeListener(WeakListeners.propertyChange(
                getDrawListener(), AbstractTopComponent.this));
        JPanel res = new JPanel(new BorderLayout(5, 5));
        res.add(drawSelector.getComponent(), BorderLayout.CENTER);
        res.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        res.setOpaque(false);

        return res;
    }

    protected DrawSelector createDrawSelector() {
        // A selector factory registered in the current lottery lookup takes precedence; without
        // one the stock default selector is used.
        DrawSelectorFactory selectorFactory =
                Lottery.getCurrent().getLookup().lookup(
                DrawSelectorFactory.class);
        if (null == selectorFactory) {
            return ControlsFactory.createDefaultDrawSelector();
        }
        return selectorFactory.createDefault(Lottery.getCurrent(), true);
    }

    protected abstract Component createStatusBarContent();

    /**
     * Called whenever user changes draw (and/or filter) selections.
     * 
     * @param selDraws current draws selection by user
     */
    protected abstract void onDrawFilterChanged(List<Draw> selDraws);

    /**
     * Builds a fresh lookup content: always the winning numbers draw config, the current draw plus
     * its ticket only when the draw converts to a non-null ticket, and the draw filter. The
     * currentDrawConfig and currentDrawFilter fields are updated to the added instances so later
     * removals hit the same objects.
     */
    protected InstanceContent createActivatedNodeContent() {
        InstanceContent ic = new InstanceContent();

        currentDrawConfig = getWinningNumbers().getDrawConfig();
        ic.add(currentDrawConfig);

        if (null != currentDraw) {
            Ticket t = WinningNumbersImpl.draw2ticket(currentDraw);
            if (null != t) {
                ic.add(currentDraw);
                ic.add(t);
            }
        }

        DrawFilter drawFilter = getDrawFilter();
        if (null != drawFilter) {
            currentDrawFilter = drawFilter;
            ic.add(drawFilter);
        }

        return ic;
    }

    PropertyChangeListener getDrawListener() {
        if (null == drawListener) {
            drawListener = new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // Only changes to the "selectedDraws" property are handled; other selector
                    // properties are ignored.
                    if ("selectedDraws".equals(
                            evt.getPropertyName())) {
                        // Let's go through following steps:
                        //   1. Disable old DrawFilter instance in our global context.
                        //   2. If we have a new DrawConfig object in DrawSelector:
                        //       a. clear page content
                        //       b. recreate new page content
                        //       c. revalidate the window
                        //   3. Enable new DrawFilter instance in our global context.

                        if (null != currentDrawFilter) {
                            // The old filter and config are removed first so the lookup never
                            // holds two of either at once.
                            activatedNodeContent.remove(currentDrawFilter);
                        }
                        if (null != currentDrawConfig) {
                            activatedNodeContent.remove(currentDrawConfig);
                        }

                        // We need to clear content only if lottery configuration
                        // changes. If only draws are selected / unselected, we needn't
                        // recreate whole page content.
                        if (currentDrawConfig != drawSelector.
                                getDrawConfig()) {
                            clearContent();
                            currentDrawFilter = drawSelector.getDrawFilter();
                            currentDrawConfig = drawSelector.
                                    getDrawConfig();
                            mainContent.removeAll();
                            mainContent.add(createContent(),
                                    BorderLayout.CENTER);
                            invalidate();
                            revalidate();
                        }

                        // Reassigned after the branch so the fields also follow the selector when
                        // only the draws changed.
                        currentDrawFilter = drawSelector.getDrawFilter();
                        currentDrawConfig = drawSelector.
                                getDrawConfig();

                        // The subclass is notified after any rebuild, so it works on the newly
                        // created content.
                        onDrawFilterChanged(drawSelector.
                                getSelectedDraws());

                        // Re-added only when a lookup exists, that is while lottery content is
                        // shown.
                        if (null != activatedNodeContent) {
                            activatedNodeContent.add(currentDrawFilter);
                            activatedNodeContent.add(currentDrawConfig);
                        }

                        // The table may have been replaced by createContent, so its sort order is
                        // mapped again.
                        JTable currentTable = getDrawTable();
                        if ((null != prefsMapper) && (null != currentTable)) {
                            prefsMapper.map("sortOrder", currentTable);
                        }
                    }
                }
            };
        }
        return drawListener;
    }

    /**
     * Clients are supposed to call this method from JTable selection listener.
     * 
     * @param selDraws 
     */
    protected final void drawSelectionChanged(int[] selDraws) {
        // A null array throws immediately through Parameters.notNull.
        Parameters.notNull("selDraw", selDraws);

        // The previous draw and its ticket are removed from the lookup before any new selection is
        // applied.
        if (null != currentDraw) {
            activatedNodeContent.remove(currentDraw);
            Ticket t = WinningNumbersImpl.draw2ticket(currentDraw);
            if (null != t) {
                activatedNodeContent.remove(t);
            }
        }

        // Only a single selected row replaces the lookup with one holding the new draw; for zero
        // or several rows no new node is set. For example, selecting rows 3 and 5 removes the
        // previous draw entries and just enables delete.
        if (selDraws.length == 1) {
            currentDraw = getDrawAt(selDraws[0]);
            if (null != currentDraw) {
                activatedNodeContent = createActivatedNodeContent();
                setActivatedNodes(new Node[]{
                            new AbstractNode(Children.LEAF,
                            new AbstractLookup(activatedNodeContent))});
            }
        }

        // Delete is enabled whenever at least one row is selected.
        getDeleteTicketAction().setEnabled(selDraws.length > 0);
    }

    protected final WinningNumbersImpl getWinningNumbers() {
        return WinningNumbersImpl.getInstance();
    }

    /**
     * Expects a model index, not a view index; anything outside 0 to rowCount-1, such as -1 for no
     * selection, returns null.
     */
    protected final Draw getDrawAt(int drawIndex) {
        DrawTableModel model = getModel();
        if ((drawIndex >= 0) && (drawIndex < model.getRowCount())) {
            // return value is maybe NULL but no assertion thrown
            return model.getDrawAt(drawIndex);
        }
        return null;
    }

    /**
     * Never returns null: falls back to a default filter when there is no selector yet or the
     * selector has no filter.
     */
    protected final DrawFilter getDrawFilter() {
        if (null == drawSelector) {
            return DrawFilter.createDefault();
        }

        DrawFilter res = drawSelector.getDrawFilter();
        if (null == res) {
            res = DrawFilter.createDefault();
        }
        return res;
    }

    protected abstract DrawTableModel
            getModel();

    protected abstract JTable
            getTable();

    /**
     * Hook for subclasses whose draw table differs from getTable; used for sort order mapping.
     */
    protected JTable getDrawTable() {
        return getTable();
    }

    /**
     * Keyed by the runtime subclass so each kind of window keeps its own settings in the current
     * lottery preferences.
     */
    protected final PreferencesMapper createPreferencesMapper() {
        return PreferencesMapper.forClass(getClass(),
                Lottery.getCurrent().getPreferences());
    }

    /**
     * Returns -1 when nothing is selected; otherwise converts from view to model order, since a
     * sorted table may show model row 7 at view row 0.
     */
    protected final int getSelectedDrawIndex() {
        JTable table = getTable();
        int res = table.getSelectedRow();
        if (res >= 0) {
            res = table.convertRowIndexToModel(res);
        }
        return res;
    }

    protected final int[] getSelectedDrawIndexes() {
        JTable table = getTable();

        // The returned array from the table is converted in place to model indexes.
        int[] selRows = table.getSelectedRows();
        for (int i = 0; i < selRows.length; i++) {
            selRows[i] = table.
                    convertRowIndexToModel(selRows[i]);
        }
        return selRows;
    }

    /**
     * Assigns a DELETE action key stroke to return
     * associated action of this component.
     * 
     * @param c 
     */
    protected final void bindDefaultActions(JComponent c) {
        // The Delete key is bound only while c itself has focus, in addition to the global Delete
        // action key set on open.
        c.getInputMap(JComponent.WHEN_FOCUSED).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete");
        c.getActionMap().put("delete", getDeleteTicketAction());
    }

    private Action getFindTicketAction() {
        if (null == findTicketAction) {
            findTicketAction =
                    new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The panel gets the table, model and current model selection index so it can
                    // search from the selected draw.
                    FindDrawPanel panel =
                            new FindDrawPanel(getWinningNumbers(), getTable(),
                            getModel(), getSelectedDrawIndex());
                    panel.showDialog();
                }
            };
        }
        return findTicketAction;
    }

    protected Action getDeleteTicketAction() {
        if (null == deleteTicketAction) {
            deleteTicketAction =
                    new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // With no selected rows the action only beeps.
                    int[] selDraws = getSelectedDrawIndexes();
                    if (selDraws.length == 0) {
                        java.awt.Toolkit.getDefaultToolkit().beep();
                        return;
                    }

                    // All dates are collected before any removal, so removing one draw cannot
                    // shift the indexes of the others.
                    List<DrawDate> toRemove = new ArrayList<DrawDate>(selDraws.length);
                    for (int index : selDraws) {
                        toRemove.add(getDrawAt(index).getDate());
                    }

                    getModel().removeDates(toRemove);
                }
            };
            // Starts disabled until a selection exists.
            deleteTicketAction.setEnabled(false);
        }
        return deleteTicketAction;
    }

    /**
     * @return current draw configuration
     */
    protected final TicketConfig getDrawConfig() {
        // The value last taken from the winning numbers or the draw selector; null until content
        // is first built.
        return currentDrawConfig;
    }
}
