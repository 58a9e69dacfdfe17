/*
 * Shows a modal dialog with a three-column table: the match count, the number of tickets with that
 * count, and its percentage of all counted. The constructor sizes results from the highlight
 * counts. showDialog restores the window from the lottery's preferences and calls the subclass's
 * execute before making the dialog visible. It stores the preferences after the dialog closes. The
 * table model reads results on every paint, so subclasses only fill the array and fire a change on
 * resultsModel. panelProgress leaves room for a subclass's progress display.
 */
package com.cyleno.ui.impl;

import com.cyleno.core.api.Lottery;
import com.cyleno.ui.api.NumberHighlightProvider;
import com.cyleno.ui.api.NumberMatrixLayout;
import com.cyleno.ui.api.PreferencesMapper;
import com.cyleno.ui.api.ValueSupport;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

/**
 * Dialog panel with a table telling how many tickets (or draws) match 0, 1, 2 ...
 * highlighted numbers. Subclasses count into {@link #results} and refresh {@link #resultsModel}.
 */
public abstract class AbstractNumberHighlightMatchSummaryPanel extends JPanel {

    protected final NumberMatrixLayout matrixLayout;
    protected final NumberHighlightProvider higlightProvider;
    /** results[i] = count of tickets with exactly i highlighted numbers */
    protected final int[] results;
    protected final AbstractTableModel resultsModel;
    protected final JPanel panelProgress;

    public AbstractNumberHighlightMatchSummaryPanel(NumberMatrixLayout matrixLayout, NumberHighlightProvider higlightProvider) {
        super(new GridBagLayout());
        HelpCtx.setHelpIDString(this, AbstractNumberHighlightMatchSummaryPanel.class.getName());
        this.matrixLayout = matrixLayout;
        this.higlightProvider = higlightProvider;
        // Rows are capped at the smaller of the highlighted count and the layout maximum; 8
        // highlights with a maximum of 6 give 7 rows, 0 to 6. A negative count still leaves one
        // row.
        int maxMatches = Math.min(matrixLayout.countHighlights(higlightProvider), matrixLayout.getMaxHighlightCount());
        this.results = new int[Math.max(0, maxMatches) + 1];
        this.resultsModel = new ResultsModel();
        this.panelProgress = new JPanel(new BorderLayout());
        panelProgress.setOpaque(false);

        JTable table = new JTable(resultsModel);
        JScrollPane scroll = new JScrollPane(table);
        // The height fits every row plus two extra row heights and 10 pixels, capped at 300.
        // Example: 7 rows of 16 pixels give 9*16+10 = 154.
        scroll.setPreferredSize(new Dimension(300, Math.min(300, (results.length + 2) * table.getRowHeight() + 10)));
        add(scroll, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(10, 10, 5, 10), 0, 0));
        add(panelProgress, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(5, 10, 10, 10), 0, 0));
    }

    /**
     * Counts the tickets into {@link #results}.
     */
    protected abstract void execute();

    public final void showDialog() {
        DialogDescriptor dd = new DialogDescriptor(this,
                NbBundle.getMessage(AbstractNumberHighlightMatchSummaryPanel.class, "Title_MatchSummary"), true,
                new Object[]{DialogDescriptor.CLOSED_OPTION}, DialogDescriptor.CLOSED_OPTION,
                DialogDescriptor.DEFAULT_ALIGN, HelpCtx.findHelp(this), null);
        PreferencesMapper prefsMapper = PreferencesMapper.forClass(AbstractNumberHighlightMatchSummaryPanel.class,
                Lottery.getCurrent().getPreferences());
        Dialog dlg = DialogDisplayer.getDefault().createDialog(dd);
        prefsMapper.map("window", dlg); // NOI18N
        // execute must start before setVisible, because a modal dialog's setVisible blocks until
        // the dialog closes.
        execute();
        dlg.setVisible(true);
        // Stored after the dialog closes, so the window bounds the user left are remembered.
        prefsMapper.store();
    }

    private class ResultsModel extends AbstractTableModel {

        @Override
        public int getRowCount() {
            return results.length;
        }

        @Override
        public int getColumnCount() {
            return 3;
        }

        @Override
        public String getColumnName(int column) {
            switch (column) {
                case 0:
                    return NbBundle.getMessage(AbstractNumberHighlightMatchSummaryPanel.class, "Col_Matches");
                case 1:
                    return NbBundle.getMessage(AbstractNumberHighlightMatchSummaryPanel.class, "Col_Count");
                default:
                    return NbBundle.getMessage(AbstractNumberHighlightMatchSummaryPanel.class, "Col_Percent");
            }
        }

        @Override
        public Object getValueAt(int row, int column) {
            switch (column) {
                case 0:
                    return row;
                case 1:
                    return results[row];
                default:
                    // The total is summed in a long and recomputed for each percent cell. Example:
                    // results {2, 6, 2} give row 1 the percentage of 6 in 10.
                    long total = 0;
                    for (int r : results) {
                        total += r;
                    }
                    return ValueSupport.percentage(results[row], total);
            }
        }
    }
}
