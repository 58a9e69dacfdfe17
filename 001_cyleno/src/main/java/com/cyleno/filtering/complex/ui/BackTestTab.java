/*
 * A Swing tab that back-tests a complex filter against a user-chosen set of past draws and lists
 * which draws it accepted and which it rejected. The Back-test button, or an action from
 * createExecuteAction, calls execute. execute checks for FilterSettings and a valid license,
 * blanks the table and hands the work to BackTester.start. BackTester then calls back taskStarted,
 * showResults and taskFinished on this listener. showResults keeps the draw lists, rejected dates
 * and date-to-node map in fields that switchTableModel reads each time the accepted-only toggle
 * changes. Button enablement is recomputed by run(), which filterValidated posts to the event
 * thread and the draw-selection listener calls directly.
 */
package com.cyleno.filtering.complex.ui;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawDate;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.filtering.complex.ComplexFilter;
import com.cyleno.license.License;
import com.cyleno.license.LicenseManager;
import com.cyleno.ui.api.ActionFactory;
import com.cyleno.ui.api.ControlsFactory;
import com.cyleno.ui.api.DrawSelector;
import com.cyleno.ui.api.ExportsSupport;
import com.cyleno.ui.api.PreferencesMapper;
import com.cyleno.ui.api.TaskInputSelector;
import com.cyleno.ui.impl.DrawSelectorFactory;
import com.cyleno.ui.impl.Utilities;
import com.cyleno.wn.WinningNumbersImpl;
import com.cyleno.wn.filter.DefaultDrawSelector;
import com.cyleno.wn.ui.DrawTable;
import com.cyleno.wn.ui.DrawTableModel;
import com.cyleno.wn.ui.FindDrawPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.openide.explorer.ExplorerManager;
import org.openide.nodes.Node;
import org.openide.util.Cancellable;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;

/**
 * Implements Runnable so the tab itself can be posted to SwingUtilities.invokeLater to refresh the
 * Back-test button state.
 */
class BackTestTab extends AbstractFilterTab implements BackTester.Listener, Runnable {
    private JTable tableDraws;
    private final JScrollPane scrollTable;
    private final JToggleButton toggleShowAcceptedOnly;
    private final DrawSelector drawSelector;
    private final JLabel lblAccepted, lblRejected, lblFilter;
    private final JButton btnBackTest, btnAnalyze;
    private final JPanel panelProgress;
    /**
     * Placeholder model shown while a back-test runs, built once from the winning-numbers draw
     * config.
     */
    private final DrawTableModel EMPTY_MODEL;
    /**
     * The one ticket currently published in lookupContent; switchCurrentDraw keeps at most one
     * there and swaps it as the selection changes.
     */
    private Ticket currentDraw;
    /**
     * Handle from BackTester.start; close and abortRunningTask cancel it, and taskFinished clears
     * it.
     */
    private Cancellable currentTask;
    private final PreferencesMapper prefsMapper = PreferencesMapper.forClass(BackTestTab.class, Lottery.getCurrent().getPreferences());
    /**
     * Results of the last non-aborted run, all null until showResults first stores them.
     */
    private List<Draw> allDraws;
    private List<Draw> acceptedDraws;
    private Set<DrawDate> rejectedDates;
    private Map<DrawDate, Node> date2filter;
    /**
     * Created lazily by getFindTicketAction; disabled while a task runs and re-enabled when it
     * finishes.
     */
    private Action findAction;
    /**
     * One listener shared by every table createDrawsTable builds; showResults detaches it from the
     * old table before making a new one.
     */
    private final MouseListener showFilterListener;
    private static final Logger LOG = Logger.getLogger(BackTestTab.class.getName());

    public BackTestTab(ComplexFilter filter, Lookup lkp) {
        super(new BorderLayout(), NbBundle.getMessage(BackTestTab.class, "Lbl_Back-test"),filter, lkp);
        this.toggleShowAcceptedOnly = new JToggleButton(NbBundle.getMessage(BackTestTab.class, "Lbl_Show_accepted_draws_only"));
        this.toggleShowAcceptedOnly.setEnabled(false);
        // A lottery-specific DrawSelectorFactory from the lookup takes precedence, with the
        // generic default selector as fallback.
        DrawSelectorFactory factory = Lottery.getCurrent().getLookup().lookup(DrawSelectorFactory.class);
        if (null == factory) {
            this.drawSelector = ControlsFactory.createDefaultDrawSelector();
        } else {
            this.drawSelector = factory.createDefault(Lottery.getCurrent(), true);
        }
        this.lblAccepted = new JLabel();
        this.lblRejected = new JLabel();
        this.lblFilter = new JLabel();
        this.lblFilter.setHorizontalAlignment(JLabel.CENTER);
        this.btnBackTest = new ExecuteButton(this);
        this.btnBackTest.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The button tests the explorer's root node, so the whole filter tree runs,
                // whereas createExecuteAction tests a single node.
                ExplorerManager em = findExplorerManager();
                execute(em.getRootContext());
            }
        });
        this.btnBackTest.setText(NbBundle.getMessage(BackTestTab.class, "Btn_Back-test"));
        this.panelProgress = new JPanel();
        this.panelProgress.setOpaque(false);
        JPanel panelTop = new JPanel(new GridBagLayout());
        panelTop.setOpaque(false);
        panelTop.add(new JLabel(NbBundle.getMessage(BackTestTab.class, "Lbl_Draws")), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        // A DefaultDrawSelector is split so its description field and select button fill columns
        // 1–3 as separate cells; any other selector component spans those three columns whole.
        if (drawSelector.getComponent() instanceof DefaultDrawSelector) {
            DefaultDrawSelector dds = (DefaultDrawSelector) drawSelector.getComponent();
            panelTop.add(dds.getDescriptionField(), new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));
            panelTop.add(dds.getSelectButton(), new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
        } else {
            panelTop.add(drawSelector.getComponent(), new GridBagConstraints(1, 0, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
        }
        drawSelector.addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // isExecutionEnabled needs a non-empty draw selection, so a change of the selected
                // draws must re-evaluate the button.
                if ("selectedDraws".equals(evt.getPropertyName())) {
                    run();
                }
            }
        });
        panelTop.add(lblFilter, new GridBagConstraints(0, 1, 3, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0));
        panelTop.add(new JLabel(NbBundle.getMessage(BackTestTab.class, "Lbl_Accepted")), new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        panelTop.add(lblAccepted, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
        panelTop.add(new JLabel(NbBundle.getMessage(BackTestTab.class, "Lbl_Rejected")), new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        panelTop.add(lblRejected, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
        // The progress panel spans rows 2–3 between the counts and the button; BackTester receives
        // it to show progress.
        panelTop.add(panelProgress, new GridBagConstraints(2, 2, 1, 2, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        panelTop.add(btnBackTest, new GridBagConstraints(3, 2, 1, 2, 0.0, 0.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
        panelTop.add(new JLabel(NbBundle.getMessage(BackTestTab.class, "Lbl_Filtered_Draws")), new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        panelTop.setBorder(Utilities.getToolbarBorder());
        // bottom bar
        JToolBar bottomBar = new JToolBar();
        bottomBar.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        bottomBar.setBorderPainted(false);
        bottomBar.setFloatable(false);
        bottomBar.setRollover(true);
        bottomBar.setOpaque(false);
        bottomBar.add(toggleShowAcceptedOnly);
        bottomBar.addSeparator();

        this.btnAnalyze = new JButton(NbBundle.getMessage(BackTestTab.class, "Btn_Analyze"));
        this.btnAnalyze.setEnabled(false);
        this.btnAnalyze.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Analyzes whichever list the toggle shows, copied into a new list before it goes
                // to the analyze action.
                List<Draw> drawsToAnalyze = new ArrayList<>(toggleShowAcceptedOnly.isSelected() ? acceptedDraws : allDraws);
                ActionFactory.getDefault().createAnalyzeAction(drawsToAnalyze,
                        drawSelector.getDrawFilter(),
                        NbBundle.getMessage(BackTestTab.class, "LBL_AnalyzerTitle")).
                        actionPerformed(e);
            }
        });
        bottomBar.add(btnAnalyze);
        // listens to double-clicks on table and selects failed filter nodes
        this.showFilterListener = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only a left double-click on a real row jumps to the filter; a click below the
                // last row gives -1 and is ignored.
                if (e.getClickCount() > 1 && e.getButton() == MouseEvent.BUTTON1) {
                    int row = tableDraws.rowAtPoint(e.getPoint());
                    if (row < 0) {
                        return;
                    }
                    // A row sorter may reorder rows, so the view index must be converted before
                    // asking the model.
                    row = tableDraws.convertRowIndexToModel(row);
                    // Only the all-draws model carries failing filter nodes; the accepted-only
                    // model is a plain DrawTableModel, and double-clicks on it do nothing.
                    if (tableDraws.getModel() instanceof BackTestTableModel) {
                        BackTestTableModel model = (BackTestTableModel) tableDraws.getModel();
                        Node filterNode = model.getFilterNodeAt(row);
                        if (null == filterNode) {
                            return;
                        }
                        // Navigation happens only if the editor put a FilterNodeSelector into this
                        // tab's lookup.
                        EditorTopComponent.FilterNodeSelector selector = lkp.lookup(EditorTopComponent.FilterNodeSelector.class);
                        if (null != selector) {
                            selector.goToFilter(filterNode);
                        }
                    }
                }
            }
        };
        WinningNumbersImpl wn = WinningNumbersImpl.getInstance();
        this.EMPTY_MODEL = DrawTableModel.createEmptyModel(wn.getDrawConfig());
        this.tableDraws = createDrawsTable(EMPTY_MODEL);

        JPanel panelDraws = new JPanel(new BorderLayout());
        panelDraws.setOpaque(false);
        panelDraws.add(new JLabel(NbBundle.getMessage(BackTestTab.class, "Lbl_Accepted_draws")), BorderLayout.NORTH);
        this.scrollTable = new JScrollPane(tableDraws);
        panelDraws.add(scrollTable, BorderLayout.CENTER);
        panelDraws.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        scrollTable.setBorder(Utilities.getToolbarBorder());
        scrollTable.setBackground(UIManager.getColor("Table.background"));
        scrollTable.getViewport().setBackground(UIManager.getColor("Table.background"));
        add(panelTop, BorderLayout.NORTH);
        add(scrollTable, BorderLayout.CENTER);
        add(bottomBar, BorderLayout.SOUTH);

        this.toggleShowAcceptedOnly.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                switchTableModel();
            }
        });
        // Sets the starting button state, normally disabled until draws are selected and the
        // filter validates.
        this.btnBackTest.setEnabled(isExecutionEnabled());
    }

    @Override
    Action createExecuteAction(Node filterNode) {
        // The enabled state is only a snapshot taken at creation, so actionPerformed checks
        // isExecutionEnabled again before running.
        Action action = new AbstractAction(NbBundle.getMessage(BackTestTab.class, "Action_Back-test")) {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (!isExecutionEnabled()) {
                    return;
                }
                execute(filterNode);
            }
        };
        action.setEnabled(isExecutionEnabled());
        return action;
    }

    @Override
    public void showResults(boolean aborted, TicketConfig newDrawConfig,
            List<Draw> allDraws, List<Draw> acceptedDraws,
            Set<DrawDate> rejectedDates, Map<DrawDate, Node> date2filter) {
        // An aborted run leaves the previous results, labels and table untouched.
        if (aborted) {
            return;
        }
        int acceptedCount = acceptedDraws.size();
        int rejectedCount = rejectedDates.size();
        // Rounds half up, e.g. 37 accepted of 120 gives 30.83 + 0.5 = 31.33, shown as 31%; with no
        // draws at all the division gives NaN, which the int cast turns into 0%.
        int percentage = (int) ((100.0 * acceptedCount / allDraws.size()) + 0.5);
        NumberFormat format = NumberFormat.getIntegerInstance();
        lblAccepted.setText(format.format(acceptedCount) + "  (" + percentage + "%)");
        lblRejected.setText(format.format(rejectedCount));
        // store acceptedDraws
        this.allDraws = allDraws;
        this.acceptedDraws = acceptedDraws;
        this.rejectedDates = rejectedDates;
        this.date2filter = date2filter;
        // A fresh table replaces the old one, so the shared mouse listener is removed first so it
        // does not stay attached to the discarded table.
        if (null != tableDraws) {
            tableDraws.removeMouseListener(showFilterListener);
        }
        this.tableDraws = createDrawsTable(DrawTableModel.createEmptyModel(Lottery.getCurrent().getDrawConfig()));
        scrollTable.setViewportView(tableDraws);
        // Fills the new empty table with either the accepted or the full result model, following
        // the toggle.
        switchTableModel();
        Utilities.playSound();
    }

    private void execute(Node filterNode) {
        // Needs a node whose lookup holds FilterSettings; nodes without it are only logged at FINE
        // and skipped.
        assert null != filterNode;
        FilterSettings settings = filterNode.getLookup().lookup(FilterSettings.class);
        if (null == settings) {
            LOG.log(Level.FINE, "No filter found in node: " + filterNode + ", class=" + filterNode.getClass());
            return;
        }
        if (!License.isValid(System.currentTimeMillis())) {
            LicenseManager.showRegisterNowDialog();
            return;
        }
        lblFilter.setText(getFilterLabel(settings));
        // The sorter is dropped before the model swap so a sorter built for the previous model is
        // not left attached to EMPTY_MODEL.
        tableDraws.setRowSorter(null);
        this.tableDraws.setModel(this.EMPTY_MODEL);
        // The draw filter limits which draws are tested, and this tab receives the start, result
        // and finish callbacks.
        this.currentTask = BackTester.start(filterNode, settings, drawSelector.getDrawFilter(), panelProgress, this);
    }

    private boolean isExecutionEnabled() {
        // All four must hold: some draws selected, no task running, a valid filter, and at least
        // one active filter in the tree.
        return !drawSelector.getSelectedDraws().isEmpty() && !isTaskRunning()
                && isFilterValid() && getComplexFilter().getRoot().getActiveFilterCount() > 0;
    }

    @Override
    protected void filterValidated() {
        // Posts this Runnable so run() updates the button on the event thread.
        SwingUtilities.invokeLater(this);
    }

    @Override
    void close() {
        if (null != currentTask) {
            currentTask.cancel();
        }
    }

    @Override
    boolean canClose() {
        return true;
    }

    @Override
    public void run() {
        //run in EDT
        btnBackTest.setEnabled(isExecutionEnabled());
    }

    @Override
    public void taskStarted() {
        // The running flag is set right away on the calling thread so isExecutionEnabled sees it
        // at once; the widget changes are deferred to the event thread.
        setTaskRunning(true);
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                btnBackTest.setEnabled(isExecutionEnabled());
                toggleShowAcceptedOnly.setEnabled(false);
                // Filter editing stays locked for the whole run and is unlocked in taskFinished.
                complexFilter.lockEditing();
                if (null != findAction) {
                    findAction.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void taskFinished(boolean aborted) {
        setTaskRunning(false);
        currentTask = null;
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                btnBackTest.setEnabled(isExecutionEnabled());
                // The toggle comes back only once some results exist, that is, after the first
                // non-aborted showResults.
                toggleShowAcceptedOnly.setEnabled(null != allDraws);
                complexFilter.unlockEditing();
                if (null != findAction) {
                    findAction.setEnabled(true);
                }
            }
        });
    }

    @Override
    TaskInputSelector getInputSelector() {
        return null;
    }

    private void switchTableModel() {
        // Saves the current table's sort order before the model is replaced; the map call below
        // restores it on the new model.
        prefsMapper.store();
        WinningNumbersImpl wn = WinningNumbersImpl.getInstance();
        DrawTableModel model = null;
        if (toggleShowAcceptedOnly.isSelected()) {
            // Accepted-only view: a plain DrawTableModel with an empty ignored-date set, so no row
            // is marked.
            model = DrawTableModel.createModel(wn.getDrawConfig(), acceptedDraws, new HashSet<DrawDate>(1));
        } else {
            // All-draws view marks rejected dates and links them to the filter node that rejected
            // each one.
            model = BackTestTableModel.createModel(wn.getDrawConfig(), allDraws, rejectedDates, date2filter);
        }
        tableDraws.setModel(model);
        tableDraws.setRowSorter(DrawTableModel.createRowSorter(model));
        prefsMapper.map("sort-order", tableDraws);
        this.toggleShowAcceptedOnly.setEnabled(allDraws.size() > 0);
        // Deselecting an empty result fires the item listener and re-enters this method once in
        // the all-draws mode; after that the state no longer changes.
        if (allDraws.isEmpty()) {
            this.toggleShowAcceptedOnly.setSelected(false);
        }
        // Analysis is offered only when the visible model has rows.
        this.btnAnalyze.setEnabled(model.getRowCount() > 0);
    }

    private void switchCurrentDraw() {
        Ticket selectedTicket = null;
        // Exactly one selected row publishes its ticket; no selection or a multi-row selection
        // leaves the lookup empty.
        if (tableDraws.getSelectedRowCount() == 1) {
            int selRow = tableDraws.getSelectedRow();
            // The cast holds because every table here comes from createDrawsTable.
            selectedTicket = ((DrawTable) tableDraws).getTicketAt(selRow);
        }
        // Re-selecting the same ticket returns early so the lookup does not get a remove-and-add
        // pair for an unchanged value.
        if (null != currentDraw && currentDraw.equals(selectedTicket)) {
            return;
        }
        // remove previous selectedTicket
        if (null != currentDraw) {
            lookupContent.remove(currentDraw);
        }
        currentDraw = selectedTicket;
        if (null != currentDraw) {
            lookupContent.add(currentDraw);
        }
    }

    @Override
    Action getFindTicketAction() {
        if (null == findAction) {
            findAction = new AbstractAction() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // A selected view row is converted to a model index; -1, meaning no selection,
                    // is passed on unchanged.
                    int index = tableDraws.getSelectedRow();
                    if (index >= 0) {
                        index = tableDraws.convertRowIndexToModel(index);
                    }
                    // Both models shown here extend DrawTableModel, so the cast holds in either
                    // toggle state.
                    FindDrawPanel panel = new FindDrawPanel(WinningNumbersImpl.getInstance(), tableDraws, (DrawTableModel) tableDraws.getModel(),
                            index);
                    panel.showDialog();
                }
            };
            // Starts disabled and is first enabled by taskFinished, so finding needs a completed
            // back-test.
            findAction.setEnabled(false);

        }
        return findAction;
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        // Saves the sort preferences when the tab leaves the component hierarchy.
        prefsMapper.store();
    }

    /**
     * Every results table gets the same wiring: selection feeds the lookup, export support, and
     * double-click navigation to failed filters.
     */
    private DrawTable createDrawsTable(DrawTableModel model) {
        DrawTable res = new DrawTable(model.getTicketConfig(), model);
        res.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                switchCurrentDraw();
            }
        });
        ExportsSupport.makeExportable(NbBundle.getMessage(BackTestTab.class, "Export_BACK-TEST_RESULTS"), res);
        res.addMouseListener(showFilterListener);
        return res;
    }

    @Override
    void abortRunningTask() {
        // Same cancellation as close, used when the running task is to stop without closing the
        // tab.
        if (null != currentTask) {
            currentTask.cancel();
        }
    }

}
