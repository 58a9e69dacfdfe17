/*
 * Builds the complex-filter designer's Run tab: an ApplyPanel on top starts runs, a table shows
 * the kept tickets, and a bottom bar holds Save and an insert slot. Each run calls
 * createOutputStream for a fresh temporary file, whose random-access view becomes the table model
 * while the run writes to it. taskStarted disables Save, insert and find and locks filter editing;
 * taskFinished unlocks editing, refreshes the table and re-enables them when a result file exists.
 * resultFile and resultsUsed are shared state: a new file clears resultsUsed, a finished save or
 * insert sets it, and askOverwriteResults reads it before results are discarded.
 */
package com.cyleno.filtering.complex.ui;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TaskListener;
import com.cyleno.core.api.io.BatchTicketOutputStream;
import com.cyleno.core.api.io.TicketFileDescriptor;
import com.cyleno.core.api.io.TicketFileManager;
import com.cyleno.core.api.io.TicketRandomAccessFile;
import com.cyleno.filtering.complex.ComplexFilter;
import com.cyleno.ui.api.TaskInputSelector;
import com.cyleno.ui.impl.CopyTicketFileAction;
import com.cyleno.ui.impl.TicketStreamButton;
import com.cyleno.ui.impl.TicketTable;
import com.cyleno.ui.impl.Utilities;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.awt.Mnemonics;
import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;

/**
 * The designer's Run tab: runs the complex filter (or one of its nodes) on the
 * chosen input and shows the kept tickets. The results can be saved to a
 * ticket file or inserted into the ticket package.
 */
final class RunTab extends AbstractFilterTab {

    private static final Logger LOG = Logger.getLogger(RunTab.class.getName());

    private final ApplyPanel applyPanel;
    private final FilterResultsTableModel model;
    private final TicketTable table;
    private final JButton btnSave;
    private final JPanel panelInsert;
    private Action findAction;

    /** The file with the results of the last run. */
    private TicketFileDescriptor resultFile;
    /** True once the results were saved or inserted into the package. */
    private boolean resultsUsed = true;
    /** Marks the results used when they were saved or inserted. */
    private final TaskListener resultsUsedListener = new TaskListener() {
        // Nothing happens when a save or insert starts; only its completion counts.
        @Override
        public void taskStarted() {
        }

        @Override
        public void taskFinished(boolean aborted) {
            // An aborted save or insert leaves the results unused, so askOverwriteResults will
            // still ask.
            if (!aborted) {
                resultsUsed = true;
            }
        }
    };

    public RunTab(ComplexFilter filter, Lookup lkp) {
        super(new BorderLayout(), NbBundle.getMessage(RunTab.class, "Lbl_Run"), filter, lkp);

        applyPanel = new ApplyPanel(filter, this);
        applyPanel.setBorder(BorderFactory.createCompoundBorder(Utilities.getToolbarBorder(),
                BorderFactory.createEmptyBorder(10, 10, 10, 10)));

        model = new FilterResultsTableModel();
        // Columns follow the ticket configuration of the lottery current when the tab is built.
        table = new TicketTable(Lottery.getCurrent().getTicketConfig(), model);
        JScrollPane scrollTable = new JScrollPane(table);
        // The viewport gets the table background so the area below the last row matches the rows.
        scrollTable.getViewport().setBackground(UIManager.getColor("Table.background")); //NOI18N

        JPanel panelResults = new JPanel(new BorderLayout());
        panelResults.setOpaque(false);
        panelResults.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        panelResults.add(new JLabel(NbBundle.getMessage(RunTab.class, "Lbl_FilteredTickets")), BorderLayout.NORTH);
        panelResults.add(scrollTable, BorderLayout.CENTER);

        btnSave = new JButton();
        Mnemonics.setLocalizedText(btnSave, NbBundle.getMessage(RunTab.class, "Btn_SaveResults"));
        btnSave.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                saveResults(e);
            }
        });
        // Save stays disabled until a run finishes with a result file.
        btnSave.setEnabled(false);
        // Holds the insert button that createInsertButton adds after a run; it stays empty until
        // then.
        panelInsert = new JPanel(new BorderLayout());
        panelInsert.setOpaque(false);

        JToolBar bottomBar = new JToolBar();
        bottomBar.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        bottomBar.setBorderPainted(false);
        bottomBar.setFloatable(false);
        bottomBar.setRollover(true);
        bottomBar.setOpaque(false);
        bottomBar.add(btnSave);
        bottomBar.addSeparator();
        bottomBar.add(panelInsert);

        add(applyPanel, BorderLayout.NORTH);
        add(panelResults, BorderLayout.CENTER);
        add(bottomBar, BorderLayout.SOUTH);
    }

    /**
     * Asks the user whether the results of the previous run, which were
     * neither saved nor inserted into the package, may be discarded.
     *
     * @return true when a new run may start
     */
    boolean askOverwriteResults() {
        // Because resultsUsed starts as true, a tab that never ran does not ask, and a run that
        // kept zero tickets leaves an empty table, which needs no confirmation either.
        if (resultsUsed || model.getRowCount() == 0) {
            return true;
        }
        NotifyDescriptor nd = new NotifyDescriptor.Confirmation(
                NbBundle.getMessage(RunTab.class, "Ask_OverwriteResults"),
                NbBundle.getMessage(RunTab.class, "Lbl_Run"),
                NotifyDescriptor.YES_NO_OPTION);
        // Only an explicit Yes allows discarding; No or closing the dialog returns false.
        return NotifyDescriptor.YES_OPTION.equals(DialogDisplayer.getDefault().notify(nd));
    }

    /**
     * Creates a new result file for a run and shows it in the results table.
     *
     * @return the stream the run writes the kept tickets to
     */
    BatchTicketOutputStream createOutputStream() throws IOException {
        // The file and both views are created on the calling thread, so the output stream can be
        // returned at once while the table gets its own random-access view for reading during the
        // run.
        TicketFileManager fileManager = Lottery.getCurrent().getLookup().lookup(TicketFileManager.class);
        final TicketFileDescriptor file = fileManager.createTempFile();
        BatchTicketOutputStream output = file.getBatchOutputStream();
        final TicketRandomAccessFile raf = file.openRandomAccessFile();
        // Field and table changes are deferred to the event thread; the model hands back the
        // previous file's view, which is closed here, and a close failure is only logged.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                resultFile = file;
                resultsUsed = false;
                TicketRandomAccessFile oldFile = model.setFile(raf);
                if (null != oldFile) {
                    try {
                        oldFile.close();
                    } catch (IOException ioE) {
                        LOG.log(Level.FINE, null, ioE);
                    }
                }
                // The insert button and Save refer to the previous results, so they are removed
                // and disabled.
                panelInsert.removeAll();
                panelInsert.revalidate();
                panelInsert.repaint();
                btnSave.setEnabled(false);
            }
        });
        return output;
    }

    /**
     * Shows the tickets written to the result file so far.
     */
    void refreshResults() {
        // taskFinished calls this on the event thread after each run.
        model.refresh();
    }

    private String getResultsDescription() {
        return NbBundle.getMessage(RunTab.class, "Descr_FilterResults", complexFilter.getDisplayName());
    }

    private void saveResults(ActionEvent e) {
        // Before the first run there is nothing to save.
        if (null == resultFile) {
            return;
        }
        // Passing resultsUsedListener makes a completed copy mark the results as used.
        CopyTicketFileAction.create(resultFile, getResultsDescription(),
                NbBundle.getMessage(RunTab.class, "Title_SaveResults"), resultsUsedListener).actionPerformed(e);
    }

    /**
     * Puts a button that inserts the results into the package.
     */
    private void createInsertButton() {
        // The old button is always removed; a new one is added only when a result file exists.
        panelInsert.removeAll();
        if (null != resultFile) {
            // The button reads the result file through a stream provider, and its listener marks
            // the results used once the insert completes.
            TicketStreamButton btnInsert = new TicketStreamButton(
                    resultFile.toInputStreamProvider(getResultsDescription()), resultsUsedListener);
            btnInsert.setTicketFile(resultFile);
            panelInsert.add(btnInsert, BorderLayout.CENTER);
        }
        panelInsert.revalidate();
        panelInsert.repaint();
    }

    @Override
    Action createExecuteAction(Node filterNode) {
        return applyPanel.createExecutionAction(filterNode);
    }

    @Override
    protected void filterValidated() {
        // Runs can start only while the filter validates.
        applyPanel.setExecutionEnabled(isFilterValid());
    }

    @Override
    boolean canClose() {
        // Closing with unsaved results asks the same confirmation as a new run, and a false answer
        // is returned to the caller.
        return askOverwriteResults();
    }

    @Override
    void close() {
        // The running task is aborted before the model closes the result file view it reads from.
        applyPanel.abort();
        model.close();
    }

    @Override
    void abortRunningTask() {
        applyPanel.abort();
    }

    @Override
    TaskInputSelector getInputSelector() {
        return applyPanel.inputSelector;
    }

    @Override
    Action getFindTicketAction() {
        // The action is created once on first request; taskStarted and taskFinished check it for
        // null, so they toggle it only after this was called.
        if (null == findAction) {
            findAction = new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (null == resultFile || model.getRowCount() == 0) {
                        return;
                    }
                    // The search starts from the selected row, which JTable reports as -1 when
                    // nothing is selected.
                    FindTicketPanel panel = new FindTicketPanel(table, resultFile, table.getSelectedRow());
                    panel.showDialog();
                }
            };
            // Find stays disabled until a run finishes with results.
            findAction.setEnabled(false);
        }
        return findAction;
    }

    @Override
    public void taskStarted() {
        // The running flag is set on the calling thread; all Swing updates go through invokeLater
        // so they run on the event thread whichever thread reports the task.
        setTaskRunning(true);
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                applyPanel.setTaskRunning(true);
                btnSave.setEnabled(false);
                panelInsert.removeAll();
                panelInsert.revalidate();
                panelInsert.repaint();
                if (null != findAction) {
                    findAction.setEnabled(false);
                }
                // Filter editing stays locked until taskFinished unlocks it, so the filter cannot
                // change during a run.
                complexFilter.lockEditing();
            }
        });
    }

    @Override
    public void taskFinished(final boolean aborted) {
        setTaskRunning(false);
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                applyPanel.setTaskRunning(false);
                complexFilter.unlockEditing();
                refreshResults();
                // hasResults only checks that a result file exists, so an aborted run that had
                // already created its file still enables Save, insert and find.
                boolean hasResults = null != resultFile;
                btnSave.setEnabled(hasResults);
                if (hasResults) {
                    createInsertButton();
                }
                if (null != findAction) {
                    findAction.setEnabled(hasResults);
                }
                // The sound plays only for a run that was not aborted.
                if (!aborted) {
                    Utilities.playSound();
                }
            }
        });
    }
}
