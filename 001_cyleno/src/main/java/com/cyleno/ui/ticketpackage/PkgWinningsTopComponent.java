/*
 * Shows the tickets of the current package with their results against the draws picked in a draw
 * selector, either all tickets at once or, when the check box is on, only tickets reaching the
 * level chosen in the combo box. Any change to the draws, the check box or the level clears the
 * paging state and calls resetModel. In filtered mode, resetModel starts a FindWinningTicketsTask
 * through the package's readAccess, and showResults installs its model on the Swing thread only if
 * that task is still the current one. firstIndex, lastIndex and the previousIndexes stack drive
 * the Next and Prev buttons, while LOCK guards currentTask and controller, which the task
 * callbacks and window closing share.
 */
package com.cyleno.ui.ticketpackage;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TaskExecutor;
import com.cyleno.core.api.TaskListener;
import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.ticketpackage.TicketPackage;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawMatcher;
import com.cyleno.ui.api.ControlsFactory;
import com.cyleno.ui.api.DrawSelector;
import com.cyleno.ui.api.ExportsSupport;
import com.cyleno.ui.impl.TicketTable;
import com.cyleno.ui.impl.Utilities;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;

import org.jdesktop.swingx.JXBusyLabel;
import org.openide.util.Cancellable;
import org.openide.util.HelpCtx;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

public final class PkgWinningsTopComponent extends AbstractPackageTopComponent {

    private DrawSelector drawSelector;
    private final JCheckBox checkShowWinningOnly;
    private JComboBox comboLowestWinningToShow;
    private final JButton btnPageDown;
    private final JButton btnPageUp;
    private final JButton btnSummary;
    private final PropertyChangeListener drawSelectorListener;
    private TicketTable ticketTable;
    private AbstractPkgWinningsTableModel model;
    private JScrollPane tableScroll;
    /**
     * Both bounds stay at -1 until resetIndexes sets them to 0; since -1 is not above 0, Prev
     * stays disabled until then.
     */
    private long firstIndex = -1;
    private long lastIndex = -1;
    /**
     * Stack of the firstIndex of each earlier page: Next pushes the current start and Prev pops it
     * back.
     */
    private final ArrayList<Long> previousIndexes = new ArrayList<Long>(100);
    /**
     * The most recently started filter task; showResults compares against it to drop results of
     * superseded or cancelled tasks.
     */
    private TaskExecutor currentTask;
    /**
     * Handle returned by readAccess, used to cancel the running filter when the window closes.
     */
    private Cancellable controller;
    private final Object LOCK = new Object();

    public PkgWinningsTopComponent() {
        setName(NbBundle.getMessage(PkgWinningsTopComponent.class, "CTL_PkgWinningsTopComponent"));
        setDisplayName(NbBundle.getMessage(PkgWinningsTopComponent.class, "CTL_PkgWinningsTopComponent"));
        setToolTipText(NbBundle.getMessage(PkgWinningsTopComponent.class, "HINT_PkgWinningsTopComponent"));
        setIcon(ImageUtilities.loadImage("com/cyleno/ui/resources/pkg_show_winnings.png", true));
        checkShowWinningOnly = new JCheckBox(NbBundle.getMessage(PkgWinningsTopComponent.class, "LBL_ShowWinningAtLeast"));
        btnPageDown = new JButton(NbBundle.getMessage(PkgWinningsTopComponent.class, "BTN_Next"));
        btnPageDown.setToolTipText(NbBundle.getMessage(PkgWinningsTopComponent.class, "BTN_ShowNext100"));
        btnPageUp = new JButton(NbBundle.getMessage(PkgWinningsTopComponent.class, "BTN_Prev"));
        btnPageUp.setToolTipText(NbBundle.getMessage(PkgWinningsTopComponent.class, "BTN_ShowPrev100"));
        btnSummary = new JButton(NbBundle.getMessage(PkgWinningsTopComponent.class, "BTN_Summary"));
        btnSummary.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                showSummaryWinnings();
            }
        });
        // A different set of draws changes which tickets win, so paging restarts from the first
        // ticket.
        drawSelectorListener = new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                resetIndexes();
                resetModel();
            }
        };

        // set listeners
        checkShowWinningOnly.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                resetIndexes();
                resetModel();
            }
        });
        btnPageDown.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Example: if the page started at 0 and its last matching ticket was 137, then 0
                // is pushed and the next search starts at 138.
                previousIndexes.add(firstIndex);
                // select with next ticket = lastIndex + 1L
                firstIndex = lastIndex + 1L;
                resetModel();
            }
        });
        btnPageUp.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Prev is enabled only while firstIndex > 0, which only a Next step can cause
                // after pushing an entry, so the stack is not empty here. Popping the last entry
                // restores firstIndex 0 and disables Prev again.
                firstIndex = previousIndexes.remove(previousIndexes.size() - 1);
                resetModel();
            }
        });
    }

    private void initComponents() {
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 704, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 300, Short.MAX_VALUE));
    }

    /**
     * Gets default instance. Do not use directly: reserved for *.settings files only, i.e.
     * deserialization routines; otherwise you could get a non-deserialized instance. To obtain the
     * singleton instance, use {@link #findInstance}.
     */
    public static synchronized PkgWinningsTopComponent getDefault() {
        if (instance == null) {
            instance = new PkgWinningsTopComponent();
        }
        return instance;
    }

    /**
     * Obtain the PkgWinningsTopComponent instance. Never call {@link #getDefault} directly!
     */
    public static synchronized PkgWinningsTopComponent findInstance() {
        TopComponent win = WindowManager.getDefault().findTopComponent(PREFERRED_ID);
        if (win == null) {
            Logger.getLogger(PkgWinningsTopComponent.class.getName()).warning(
                    "Cannot find " + PREFERRED_ID + " component. It will not be located properly in the window system.");
            return getDefault();
        }
        // The window system may hold another component under the same ID; in that case, and when
        // none is found, the shared default instance is used.
        if (win instanceof PkgWinningsTopComponent) {
            return (PkgWinningsTopComponent) win;
        }
        Logger.getLogger(PkgWinningsTopComponent.class.getName()).warning(
                "There seem to be multiple components with the '" + PREFERRED_ID
                + "' ID. That is a potential source of errors and unexpected behavior.");
        return getDefault();
    }

    @Override
    public int getPersistenceType() {
        // The window system always stores this window; readProperties returns the singleton, so
        // restoring it yields the same instance findInstance hands out.
        return TopComponent.PERSISTENCE_ALWAYS;
    }

    @Override
    public void componentClosed() {
        // cancel currently running filtering
        synchronized (LOCK) {
            if (null != controller) {
                controller.cancel();
            }
            controller = null;
            currentTask = null;
        }
        super.componentClosed();
    }

    void writeProperties(Properties p) {
    }

    /**
     * Deserialization resolves to the shared instance rather than a new one; writeProperties
     * stores nothing, so no state survives a restart.
     */
    Object readProperties(Properties p) {
        return PkgWinningsTopComponent.getDefault();
    }

    @Override
    protected String preferredID() {
        return PREFERRED_ID;
    }
    private static PkgWinningsTopComponent instance;
    private static final String PREFERRED_ID = "PkgWinningsTopComponent";

    @Override
    protected Component createContent() {
        // The first model covers all draws of the current lottery; resetModel, queued below,
        // replaces it with one based on the draw selector's choice.
        List<Draw> draws = Lottery.getCurrent().getWinningNumbers().getDraws();
        model = new DefaultPkgWinningsTableModel(Lottery.getCurrent().getDrawConfig(), draws);
        ticketTable = new MyTicketTable(model, this);
        tableScroll = new JScrollPane(ticketTable);
        tableScroll.setBorder(BorderFactory.createEmptyBorder());
        tableScroll.getViewport().setBackground(UIManager.getColor("Table.background"));
        ticketTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                // ignore adjustment events
                if (e.getValueIsAdjusting()) {
                    return;
                }
                // get selected row indexes
                int[] selRows = ticketTable.getSelectedRows();
                // convert rows to package indexes
                for (int i = 0; i < selRows.length; i++) {
                    // Table rows are positions in the current model and may differ from package
                    // positions when a filtered page is shown, so each row is mapped back before
                    // notifying.
                    selRows[i] = model.toPackageIndex(selRows[i]);
                }
                // notify ticket selection changed
                ticketSelectionChanged(selRows);
            }
        });

        // set exportable
        ExportsSupport.makeExportable(getDisplayName(), ticketTable);
        // create default actions
        bindDefaultActions(ticketTable);
        // resetModel reads drawSelector and the check box; posting it to the event queue runs it
        // after the current event completes instead of inside createContent.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                resetModel();
            }
        });
        return tableScroll;
    }

    @Override
    protected Component createTopContent() {
        JPanel panel = new JPanel(new GridBagLayout());
        drawSelector = ControlsFactory.createDefaultDrawSelector();
        drawSelector.addPropertyChangeListener(drawSelectorListener);
        panel.add(drawSelector.getComponent(),
                new GridBagConstraints(0, 0, 7, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(checkShowWinningOnly,
                new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        // The combo lists the winning match results the matcher reports for the selector's draw
        // config; its selected index is passed to the filter task as the lowest level to show.
        DrawMatcher matcher = DrawMatcher.createDefault(drawSelector.getDrawConfig());
        comboLowestWinningToShow = new JComboBox(new DefaultComboBoxModel(matcher.getWinningMatchResults().toArray()));
        if (comboLowestWinningToShow.getItemCount() > 0) {
            // Preselects the last entry as the initial level; an empty list leaves nothing
            // selected.
            comboLowestWinningToShow.setSelectedIndex(comboLowestWinningToShow.getItemCount() - 1);
        }
        comboLowestWinningToShow.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                // Changing the selection fires DESELECTED for the old item and SELECTED for the
                // new one; reacting to only one keeps a single reset and filter run per change.
                if (e.getStateChange() == ItemEvent.DESELECTED) {
                    return;
                }
                resetIndexes();
                resetModel();
            }
        });
        panel.add(comboLowestWinningToShow,
                new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
        JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 0, 0));
        buttonPanel.add(btnPageDown);
        buttonPanel.add(btnPageUp);
        buttonPanel.setOpaque(false);
        panel.add(buttonPanel,
                new GridBagConstraints(2, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        panel.add(new JSeparator(JSeparator.VERTICAL),
                new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.VERTICAL, new Insets(0, 5, 5, 5), 0, 0));
        panel.add(btnSummary,
                new GridBagConstraints(5, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        panel.setBorder(Utilities.getToolbarBorder());
        // Starts in unfiltered mode, so no filter task runs until the user ticks the box, and
        // doing so first resets the indexes.
        checkShowWinningOnly.setSelected(false);
        enableButtons();
        if (Utilities.isAquaLaF()) {
            panel.setBackground(Utilities.getControlBackground());
        }
        return panel;
    }

    @Override
    protected Component createStatusBarContent() {
        return null;
    }

    @Override
    protected Ticket getTicketAt(int ticketIndex) {
        if (null != ticketTable) {
            return ticketTable.getTicketAt(ticketIndex);
        }
        return null;
    }

    @Override
    protected int getSelectedTicketIndex() {
        int res = -1;
        // -1 stands for "not exactly one row selected" and is still passed through the model's
        // index mapping.
        if (ticketTable.getSelectedRowCount() == 1) {
            res = ticketTable.getSelectedRow();
        }
        res = model.toPackageIndex(res);
        return res;
    }

    @Override
    protected int[] getSelectedTicketsIndexes() {
        int[] res = ticketTable.getSelectedRows();
        for (int i = 0; i < res.length; i++) {
            res[i] = model.toPackageIndex(res[i]);
        }
        return res;
    }

    @Override
    protected void selectTicketAt(int index) {
        // The package index is mapped to a row of the current model; only a non-negative row is
        // scrolled into view.
        index = model.toModelIndex(index);
        ticketTable.getSelectionModel().setSelectionInterval(index, index);
        if (index >= 0) {
            ticketTable.scrollRectToVisible(ticketTable.getCellRect(index, 0, true));
        }
    }

    @Override
    protected void selectTickets(int[] ticketIndexes) {
        ListSelectionModel selModel = ticketTable.getSelectionModel();
        // Marking the changes as adjusting keeps the selection listener, which skips adjusting
        // events, from firing once per added row; it fires once when adjusting is cleared.
        selModel.setValueIsAdjusting(true);
        selModel.clearSelection();
        for (int index : ticketIndexes) {
            index = model.toModelIndex(index);
            if (index >= 0) {
                selModel.addSelectionInterval(index, index);
            }
        }
        selModel.setValueIsAdjusting(false);
    }

    private void resetModel() {
        // Filtering can be slow, so a busy label replaces the table until showResults puts the
        // table back.
        if (checkShowWinningOnly.isSelected()) {
            JXBusyLabel label = new JXBusyLabel(new Dimension(42, 42));
            label.setHorizontalAlignment(SwingConstants.CENTER);
            label.setBusy(true);
            tableScroll.setViewportView(label);
            startFiltering();
        } else {
            // Unfiltered mode builds the model right away from the selected draws, with no
            // background work.
            model = new DefaultPkgWinningsTableModel(
                    drawSelector.getDrawConfig(), drawSelector.getSelectedDraws());
            ticketTable.setModel(model);
            tableScroll.setViewportView(ticketTable);
        }
        // Recomputed here because the mode and isWorking may have just changed.
        enableButtons();
    }

    /**
     * Zero for both bounds means the next search starts at the first ticket with no earlier pages
     * to return to.
     */
    private void resetIndexes() {
        firstIndex = 0;
        lastIndex = 0;
        previousIndexes.clear();
    }

    private void startFiltering() {
        synchronized (LOCK) {
            // The task captures the draw config, draws, level index and start index at launch, so
            // later control changes affect only the next task.
            final FindWinningTicketsTask task =
                    new FindWinningTicketsTask(drawSelector.getDrawConfig(),
                    drawSelector.getSelectedDraws(),
                    comboLowestWinningToShow.getSelectedIndex(), firstIndex);
            // Replacing currentTask makes showResults ignore an earlier task that is still
            // running; that task is not cancelled here.
            currentTask = task;
            controller = getPackage().readAccess(task, new TaskListener() {

                public void taskStarted() {
                    // Listener callbacks only post work to the Swing event thread, where every
                    // component update happens.
                    SwingUtilities.invokeLater(new Runnable() {

                        public void run() {
                            enableButtons();
                        }
                    });
                }

                // The aborted flag is not used; showResults decides by comparing tasks, so an
                // aborted task that is no longer current is dropped.
                public void taskFinished(boolean aborted) {
                    SwingUtilities.invokeLater(new Runnable() {

                        public void run() {
                            showResults(task);
                        }
                    });
                }
            });
        }
    }

    private void enableButtons() {
        // isWriting covers both a write in progress on the package and a running filter task of
        // this window, either of which disables all controls.
        long ticketCount = getPackage().getTicketCount();
        boolean isWriting = getPackage().isWritingInProgress() || isWorking();
        checkShowWinningOnly.setEnabled(!isWriting && ticketCount > 0);
        btnSummary.setEnabled(!isWriting && ticketCount > 0);
        comboLowestWinningToShow.setEnabled(checkShowWinningOnly.isEnabled()
                && checkShowWinningOnly.isSelected());
        // Example: with 500 tickets and a page ending at index 499, Next is disabled; if it ended
        // at 300, Next stays enabled. Paging exists only in filtered mode.
        btnPageDown.setEnabled(btnSummary.isEnabled()
                && lastIndex < (ticketCount - 1L)
                && checkShowWinningOnly.isSelected());
        btnPageUp.setEnabled(btnSummary.isEnabled() && firstIndex > 0L
                && checkShowWinningOnly.isSelected());
    }

    @Override
    PropertyChangeListener getPackageListener() {
        if (null == packageListener) {
            packageListener = new PropertyChangeListener() {

                public void propertyChange(PropertyChangeEvent evt) {
                    // A content change refreshes the shown tickets through packageContentChanged;
                    // a write-lock change only affects which controls are enabled.
                    if ("packageContent".equals(evt.getPropertyName())) {
                        packageContentChanged();
                        enableButtons();
                    } else if ("writeAccessLocked".equals(evt.getPropertyName())) {
                        enableButtons();
                    }
                }
            };
        }
        return packageListener;
    }

    private void showSummaryWinnings() {
        // create summary winnings
        TicketPackage pkg = getPackage();
        // Without an open package there is nothing to summarize, so the button does nothing.
        if (null == pkg) {
            return;
        }
        // The summary is computed for the same draw config and draws as the table, independent of
        // the filter and paging.
        SummaryWinningsPanel summary = new SummaryWinningsPanel(
                drawSelector.getDrawConfig(), drawSelector.getSelectedDraws());
        summary.showDialog();
    }

    private void showResults(FindWinningTicketsTask task) {
        synchronized (LOCK) {
            // still current task?
            if (task != currentTask) {
                enableButtons();
                return;
            }
            // Clearing these first makes isWorking false before enableButtons runs below.
            controller = null;
            currentTask = null;
            // get result index
            lastIndex = task.getLastIndex();
            // retrieve task result model
            model = task.createModel();
            ticketTable.setModel(model);
            tableScroll.setViewportView(ticketTable);
            // set scroll at top left
            tableScroll.getViewport().setViewPosition(new Point(0, 0));
            enableButtons();
        }
    }

    /**
     * currentTask is written under LOCK by startFiltering, showResults and componentClosed, so it
     * is read under the same lock.
     */
    private boolean isWorking() {
        boolean z;
        synchronized (LOCK) {
            z = null != currentTask;
        }
        return z;
    }

    public HelpCtx getHelpCtx() {
        // Help topic ID under which this window's help page is looked up.
        return new HelpCtx("com.cyleno.ui.ticketpackage.PkgWinningsTopComponent");

    }

    // inner classes
    private static class MyTicketTable extends MultiEditTicketTable {

        /**
         * Tooltips appear only for components registered with the shared ToolTipManager; that is
         * what makes the overridden getToolTipText(MouseEvent) get called.
         */
        public MyTicketTable(PackageTableModel model, AbstractPackageTopComponent tc) {
            super(Lottery.getCurrent().getTicketConfig(), model, tc);
            ToolTipManager.sharedInstance().registerComponent(this);
        }

        @Override
        protected JTableHeader createTableHeader() {
            JTableHeader header = createDefaultTableHeader();
            // Fixed column order keeps the header in step with the model's column layout.
            header.setReorderingAllowed(false);
            return header;
        }

        @Override
        public String getToolTipText(MouseEvent me) {
            int col = columnAtPoint(me.getPoint());
            int row = rowAtPoint(me.getPoint());
            // Tooltips per cell come from the winnings model when one is installed; otherwise, or
            // outside any cell, the default table tooltip is used.
            if ((col >= 0) && (row >= 0) && (getModel() instanceof AbstractPkgWinningsTableModel)) {
                col = convertColumnIndexToModel(col);
                return ((AbstractPkgWinningsTableModel) getModel()).getToolTipText(row, col);
            }
            return super.getToolTipText(me);
        }
    }
}
