/*
 * Builds a tab that lets the user pick input tickets and past draws and then run a performance
 * test of the current filter. execute builds a PerformanceTester from the filter settings, the
 * draw selector's draw filter and the chosen draws. It hands the tester to the input selector,
 * which runs it with this tab as the listener. taskStarted locks the filter and the controls;
 * taskFinished unlocks them and, unless the run was aborted, loads the tester's results into
 * ResultsModel. Whether a test may start is recomputed from the selectors, the filter's validity
 * and the running flag each time one of them changes.
 */
package com.cyleno.filtering.complex.ui;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.MatchResult;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.impl.Payouts;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.filtering.complex.ComplexFilter;
import com.cyleno.ui.api.ControlsFactory;
import com.cyleno.ui.api.DrawSelector;
import com.cyleno.ui.api.ExportsSupport;
import com.cyleno.ui.api.TaskInputSelector;
import com.cyleno.ui.impl.DefaultTaskInputSelector;
import com.cyleno.ui.impl.DrawSelectorFactory;
import com.cyleno.ui.impl.Utilities;
import com.cyleno.wn.filter.DefaultDrawSelector;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;

import org.openide.explorer.ExplorerManager;
import org.openide.nodes.Node;
import org.openide.util.Cancellable;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;

/**
 * The designer's Performance tab: for each chosen past draw the input tickets
 * are filtered with only the draws before that draw, and the accepted tickets
 * are checked against the draw: the counts of the win classes, the winnings
 * with the lottery's payouts, the cost and the balance.
 */
final class PerformanceTab extends AbstractFilterTab {

    private final TaskInputSelector inputSelector;
    private final DrawSelector drawSelector;
    private final JButton btnExecute;
    private final JPanel panelProgress;
    private final JLabel lblFilter;
    private final ResultsModel model = new ResultsModel();
    /**
     * Kept after the run so that taskFinished can read its results and its draws.
     */
    private PerformanceTester currentTester;
    /**
     * Handle of the running task, used to cancel it and cleared when the task finishes.
     */
    private Cancellable currentTask;

    public PerformanceTab(ComplexFilter filter, Lookup lkp) {
        super(new BorderLayout(), NbBundle.getMessage(PerformanceTab.class, "Lbl_Performance"), filter, lkp);

        inputSelector = TaskInputSelector.createDefault(NbBundle.getMessage(PerformanceTab.class, "LBL_FilterInput"));
        // A lottery may supply its own draw selector through its lookup; otherwise the default
        // selector is used.
        DrawSelectorFactory factory = Lottery.getCurrent().getLookup().lookup(DrawSelectorFactory.class);
        if (null == factory) {
            drawSelector = ControlsFactory.createDefaultDrawSelector();
        } else {
            drawSelector = factory.createDefault(Lottery.getCurrent(), true);
        }

        lblFilter = new JLabel();
        lblFilter.setHorizontalAlignment(JLabel.CENTER);
        panelProgress = new JPanel(new BorderLayout());
        panelProgress.setOpaque(false);
        btnExecute = new ExecuteButton(this);
        btnExecute.setText(NbBundle.getMessage(PerformanceTab.class, "Btn_Performance_Test"));
        // The button tests the root node of the explorer manager, while createExecuteAction binds
        // whatever node it is given.
        btnExecute.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ExplorerManager em = findExplorerManager();
                execute(em.getRootContext());
            }
        });

        JPanel panelTop = new JPanel(new GridBagLayout());
        panelTop.setOpaque(false);
        // The default selectors are split into label, field and button so their parts line up in
        // the same grid columns; any other selector takes a whole row.
        if (inputSelector.getComponent() instanceof DefaultTaskInputSelector) {
            DefaultTaskInputSelector dts = (DefaultTaskInputSelector) inputSelector.getComponent();
            panelTop.add(dts.getTitleLabel(), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
            panelTop.add(dts.getDescriptionField(), new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));
            panelTop.add(dts.getSelectButton(), new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
        } else {
            panelTop.add(inputSelector.getComponent(), new GridBagConstraints(0, 0, 4, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        }
        panelTop.add(new JLabel(NbBundle.getMessage(PerformanceTab.class, "Lbl_Draws")), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        if (drawSelector.getComponent() instanceof DefaultDrawSelector) {
            DefaultDrawSelector dds = (DefaultDrawSelector) drawSelector.getComponent();
            panelTop.add(dds.getDescriptionField(), new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));
            panelTop.add(dds.getSelectButton(), new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
        } else {
            panelTop.add(drawSelector.getComponent(), new GridBagConstraints(1, 1, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
        }
        panelTop.add(lblFilter, new GridBagConstraints(0, 2, 4, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0));
        panelTop.add(panelProgress, new GridBagConstraints(0, 3, 3, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        panelTop.add(btnExecute, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
        panelTop.setBorder(Utilities.getToolbarBorder());

        // A change of the input or of the draws rechecks whether a test can start, by the same
        // path as a filter validation.
        PropertyChangeListener enabler = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                filterValidated();
            }
        };
        inputSelector.addPropertyChangeListener(enabler);
        drawSelector.addPropertyChangeListener(enabler);

        JTable table = new JTable(model);
        ExportsSupport.makeExportable(NbBundle.getMessage(PerformanceTab.class, "Export_PERFORMANCE_RESULTS"), table);
        JScrollPane scrollTable = new JScrollPane(table);
        scrollTable.setBorder(Utilities.getToolbarBorder());
        scrollTable.getViewport().setBackground(UIManager.getColor("Table.background")); //NOI18N
        JPanel panelResults = new JPanel(new BorderLayout());
        panelResults.setOpaque(false);
        panelResults.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        panelResults.add(new JLabel(NbBundle.getMessage(PerformanceTab.class, "Lbl_Performance_Results")), BorderLayout.NORTH);
        panelResults.add(scrollTable, BorderLayout.CENTER);

        add(panelTop, BorderLayout.NORTH);
        add(panelResults, BorderLayout.CENTER);
        // Sets the initial state; later updates come through filterValidated.
        btnExecute.setEnabled(isExecutionEnabled());
    }

    /**
     * All conditions must hold: input is available, at least one draw is selected, no task is
     * running, the filter is valid and its root has at least one active filter.
     */
    private boolean isExecutionEnabled() {
        return inputSelector.isInputEnabled() && !drawSelector.getSelectedDraws().isEmpty()
                && !isTaskRunning() && isFilterValid()
                && getComplexFilter().getRoot().getActiveFilterCount() > 0;
    }

    private void execute(Node filterNode) {
        FilterSettings settings = filterNode.getLookup().lookup(FilterSettings.class);
        // Checked again here because a button or action enabled earlier may have gone stale.
        if (null == settings || !isExecutionEnabled()) {
            return;
        }
        List<Draw> draws = drawSelector.getSelectedDraws();
        lblFilter.setText(getFilterLabel(settings));
        // Old results are cleared at once, so they are never shown under the new filter label
        // while the test runs.
        model.setResults(null, null);
        // The tester gets this tab's progress panel, and the handle returned by run is kept for
        // cancellation.
        currentTester = PerformanceTester.create(settings, drawSelector.getDrawFilter(),
                draws.toArray(new Draw[draws.size()]), panelProgress);
        currentTask = inputSelector.run(currentTester, this);
    }

    @Override
    Action createExecuteAction(final Node filterNode) {
        Action action = new AbstractAction(NbBundle.getMessage(PerformanceTab.class, "Action_Performance_Test")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                execute(filterNode);
            }
        };
        // The enabled state is taken once, when the action is created; execute checks again when
        // the action fires.
        action.setEnabled(isExecutionEnabled());
        return action;
    }

    @Override
    protected void filterValidated() {
        // Posting to the event queue lets this be called from any thread, since Swing components
        // should be changed only on the event thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                btnExecute.setEnabled(isExecutionEnabled());
            }
        });
    }

    /**
     * A running test does not keep the tab open; close cancels the test instead.
     */
    @Override
    boolean canClose() {
        return true;
    }

    @Override
    void close() {
        abortRunningTask();
    }

    @Override
    void abortRunningTask() {
        // Does nothing when no task is running.
        if (null != currentTask) {
            currentTask.cancel();
        }
    }

    @Override
    TaskInputSelector getInputSelector() {
        return inputSelector;
    }

    @Override
    public void taskStarted() {
        // Set at once rather than in the posted runnable, so isExecutionEnabled returns false
        // before the UI catches up.
        setTaskRunning(true);
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                btnExecute.setEnabled(false);
                inputSelector.getComponent().setEnabled(false);
                // Editing stays locked until taskFinished, so the filter cannot change under the
                // running test.
                complexFilter.lockEditing();
            }
        });
    }

    @Override
    public void taskFinished(final boolean aborted) {
        setTaskRunning(false);
        currentTask = null;
        // The tester and its results are read on the calling thread before posting. An aborted run
        // gives null results and leaves the table empty.
        final PerformanceTester tester = currentTester;
        final PerformanceResult[] results = aborted || null == tester ? null : tester.getResults();
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                inputSelector.getComponent().setEnabled(true);
                complexFilter.unlockEditing();
                // Enablement is rechecked only after the running flag has been cleared.
                btnExecute.setEnabled(isExecutionEnabled());
                if (null != results) {
                    // The sound is played only when a finished test produced results.
                    model.setResults(tester.draws, results);
                    Utilities.playSound();
                }
            }
        });
    }

    /**
     * One row per tested draw and a total row: accepted and tested tickets,
     * the count of each win class, winnings, cost and balance.
     */
    private static class ResultsModel extends AbstractTableModel {

        private Draw[] draws = new Draw[0];
        private PerformanceResult[] results = new PerformanceResult[0];
        /**
         * Win classes used as columns, taken from the first result; every row is read with the
         * same column indexes.
         */
        private List<? extends MatchResult> matchResults = Collections.emptyList();
        private final NumberFormat countFormat = NumberFormat.getIntegerInstance();
        /**
         * Money always shows two decimals, so 1234.5 appears as "1,234.50" in an English locale.
         */
        private final NumberFormat moneyFormat = NumberFormat.getNumberInstance();

        ResultsModel() {
            moneyFormat.setMinimumFractionDigits(2);
            moneyFormat.setMaximumFractionDigits(2);
        }

        void setResults(Draw[] draws, PerformanceResult[] results) {
            // Null or empty input resets the model to no rows and no win-class columns.
            if (null == draws || null == results || results.length == 0) {
                this.draws = new Draw[0];
                this.results = new PerformanceResult[0];
                this.matchResults = Collections.emptyList();
            } else {
                this.draws = draws;
                this.results = results;
                this.matchResults = results[0].getWinningMatchResults();
            }
            // The structure changes, not just the data, because the number of win-class columns
            // depends on the results.
            fireTableStructureChanged();
        }

        @Override
        public int getRowCount() {
            // Adds one row for the total, and shows no rows at all when there are no results.
            return results.length == 0 ? 0 : results.length + 1;
        }

        @Override
        public int getColumnCount() {
            // Draw, accepted and tested come first, then one column per win class, then winnings,
            // cost and balance; with four win classes that makes ten columns.
            return 3 + matchResults.size() + 3;
        }

        @Override
        public String getColumnName(int column) {
            // The currency is read from the default payouts on each call.
            String currency = Payouts.getDefault().getCurrency();
            if (column == 0) {
                return NbBundle.getMessage(PerformanceTab.class, "Col_Draw");
            } else if (column == 1) {
                return NbBundle.getMessage(PerformanceTab.class, "Col_Accepted");
            } else if (column == 2) {
                return NbBundle.getMessage(PerformanceTab.class, "Col_Tested");
            } else if (column < 3 + matchResults.size()) {
                return String.valueOf(matchResults.get(column - 3));
            }
            // Shifts the index onto the three money columns: with four win classes, column 8
            // becomes 1, the cost.
            column -= 3 + matchResults.size();
            if (column == 0) {
                return NbBundle.getMessage(PerformanceTab.class, "Col_Winnings", currency);
            } else if (column == 1) {
                return NbBundle.getMessage(PerformanceTab.class, "Col_Cost", currency);
            } else {
                return NbBundle.getMessage(PerformanceTab.class, "Col_Balance", currency);
            }
        }

        @Override
        public Object getValueAt(int row, int column) {
            // The total row is the one just after the last result.
            boolean total = row == results.length;
            if (column == 0) {
                return total ? NbBundle.getMessage(PerformanceTab.class, "Lbl_Total") : draws[row].toString();
            }
            // The range from inclusive to exclusive spans one result for a draw row and all
            // results for the total row, so with three draws the total sums results 0 to 2.
            int from = total ? 0 : row;
            int to = total ? results.length : row + 1;
            if (column == 1 || column == 2) {
                long sum = 0;
                for (int i = from; i < to; i++) {
                    sum += column == 1 ? results[i].getAcceptedTicketCount() : results[i].getTotalTicketCount();
                }
                return countFormat.format(sum);
            } else if (column < 3 + matchResults.size()) {
                long sum = 0;
                for (int i = from; i < to; i++) {
                    // The win class index in the result is the column minus the three leading
                    // columns.
                    sum += results[i].getMatchCount(column - 3);
                }
                return countFormat.format(sum);
            }
            column -= 3 + matchResults.size();
            // Winnings and cost are summed together because the balance needs both.
            double winnings = 0, cost = 0;
            for (int i = from; i < to; i++) {
                winnings += results[i].getTotalWinnings();
                cost += results[i].getTotalCost();
            }
            if (column == 0) {
                return moneyFormat.format(winnings);
            } else if (column == 1) {
                return moneyFormat.format(cost);
            } else {
                // Balance is winnings minus cost: 12.50 won against 20.00 spent gives -7.50.
                return moneyFormat.format(winnings - cost);
            }
        }
    }
}
