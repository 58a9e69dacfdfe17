/*
 * Tallies, for every ticket of the current package in every given draw, which winning match result
 * the ticket reaches, and shows the counts, payouts and cost balance in a modal dialog. showDialog
 * builds the dialog and hands a SummaryTask to the package's read access before showing it. The
 * task reads tickets one at a time into a single reusable buffer, matches each against all draws,
 * and fills both its own per-class counters and the shared payoutCounter. When the task stops
 * running, stateChanged swaps in a model holding the collected counts, refreshes the totals label
 * and repacks the window.
 */
package com.cyleno.ui.ticketpackage;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.MatchResult;
import com.cyleno.core.api.TicketBuffer;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.io.TicketInputStream;
import com.cyleno.core.api.ticketpackage.PackageAccessor;
import com.cyleno.core.api.ticketpackage.TicketPackage;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawMatcher;
import com.cyleno.core.impl.Payouts;
import com.cyleno.ui.api.ExtendedTaskExecutor;
import com.cyleno.ui.impl.ExtendedTable;
import com.cyleno.ui.impl.ExtendedTableModel;
import com.cyleno.ui.impl.Utilities;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Window;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

/**
 * Summary of the winnings of all tickets of the package in the given draws:
 * how many times each win class was reached, what it pays, and the balance
 * of the winnings and the costs of playing every ticket in every draw.
 */
class SummaryWinningsPanel extends JPanel {

    private final List<Draw> draws;
    private final DrawMatcher matcher;
    private final List<? extends MatchResult> winningMatches;
    private final Payouts payouts = Payouts.getDefault();
    /**
     * Shared by the task, which fills it, and updateTotals, which reads it; every SummaryTask run
     * clears it first.
     */
    private final Payouts.Counter payoutCounter = payouts.createCounter();
    private final NumberFormat moneyFormat = DecimalFormat.getNumberInstance();
    private final ExtendedTable table = new ExtendedTable();
    private final JLabel lblTotals = new JLabel();
    private final JPanel panelProgress = new JPanel(new BorderLayout());

    SummaryWinningsPanel(TicketConfig drawConfig, List<Draw> draws) {
        this.draws = draws;
        this.matcher = DrawMatcher.createDefault(drawConfig);
        this.winningMatches = matcher.getWinningMatchResults();

        setLayout(new BorderLayout(0, 5));
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JScrollPane scroll = new JScrollPane(table);
        // A zero-filled model gives the table its rows and column widths before any ticket is
        // read; zero counts show as blank cells.
        table.setModel(new SummaryModel(new long[winningMatches.size()], 0L));
        table.setFocusable(false);
        Utilities.adjustPreferredSize(scroll, table, 15);
        add(scroll, BorderLayout.CENTER);
        JPanel panelBottom = new JPanel(new BorderLayout(0, 5));
        lblTotals.setHorizontalAlignment(SwingConstants.RIGHT);
        panelBottom.add(lblTotals, BorderLayout.NORTH);
        panelBottom.add(panelProgress, BorderLayout.CENTER);
        add(panelBottom, BorderLayout.SOUTH);
    }

    void showDialog() {
        TicketPackage pkg = TicketPackage.getCurrent();
        // With no current package, no dialog is shown at all.
        if (null == pkg) {
            return;
        }
        JButton btnClose = new JButton(NbBundle.getMessage(SummaryWinningsPanel.class, "Btn_Close"));
        DialogDescriptor dd = new DialogDescriptor(this,
                NbBundle.getMessage(SummaryWinningsPanel.class, "Title_SummaryWinnings", draws.size()),
                true, new Object[]{btnClose}, btnClose, DialogDescriptor.DEFAULT_ALIGN,
                new HelpCtx(SummaryWinningsPanel.class.getName()), null);
        Dialog dlg = DialogDisplayer.getDefault().createDialog(dd);
        // The task must be handed over before setVisible, because the dialog is modal and
        // setVisible does not return until it is closed.
        pkg.readAccess(new SummaryTask());
        dlg.setVisible(true);
    }

    private void updateTotals() {
        lblTotals.setText(NbBundle.getMessage(SummaryWinningsPanel.class, "Lbl_SummaryTotals",
                moneyFormat.format(payouts.getTotalPayout(payoutCounter)),
                moneyFormat.format(payouts.getTotalCost(payoutCounter)),
                moneyFormat.format(payouts.getTotalBalance(payoutCounter)),
                payouts.getCurrency()));
    }

    class SummaryTask extends ExtendedTaskExecutor<PackageAccessor> {
        /**
         * Indexed in the same order as winningMatches, so index i counts the class
         * winningMatches.get(i).
         */
        private final long[] matchCount = new long[winningMatches.size()];
        private long noMatchCount;

        SummaryTask() {
            super(NbBundle.getMessage(SummaryWinningsPanel.class, "Task_SummaryWinnings"),
                    panelProgress, true, null);
        }

        @Override
        protected void execute(PackageAccessor accessor) throws IOException {
            initProgress(accessor.getTicketCount());
            // Clearing here keeps the totals limited to this run's tickets.
            payoutCounter.clear();
            TicketBuffer buffer = Lottery.getCurrent().getTicketFactory().createTicketBuffer();
            TicketInputStream input = accessor.createStream(accessor);
            try {
                // The read comes before the cancel check, so on cancel the ticket just read is not
                // counted.
                while (input.read(buffer) && !accessor.isCancelRequested()) {
                    for (Draw d : draws) {
                        MatchResult mr = matcher.match(d, buffer);
                        // A null result and a result that is not a winning class both land in
                        // noMatchCount, so every ticket/draw pair is counted exactly once: 1000
                        // tickets and 3 draws give row counts summing to 3000.
                        int index = null == mr ? -1 : winningMatches.indexOf(mr);
                        if (index >= 0) {
                            matchCount[index]++;
                        } else {
                            noMatchCount++;
                        }
                        payoutCounter.increment(mr);
                    }
                    incrementProgress();
                }
            } finally {
                // The finally block closes the stream even when a read throws.
                input.close();
            }
            success(null);
        }

        @Override
        protected void stateChanged(boolean isRunning) {
            if (!isRunning) {
                // The counters are shown even when the run was cancelled, and then cover only the
                // tickets read so far.
                table.setModel(new SummaryModel(matchCount, noMatchCount));
                updateTotals();
                // the totals are known only now: make room for them
                Window w = SwingUtilities.getWindowAncestor(SummaryWinningsPanel.this);
                // The panel may have no window, in which case there is nothing to repack.
                if (null != w) {
                    w.pack();
                }
            }
        }
    }

    private class SummaryModel extends ExtendedTableModel {
        private final long[] matches;
        private final long noMatch;

        SummaryModel(long[] matches, long noMatch) {
            this.matches = matches;
            this.noMatch = noMatch;
        }

        @Override
        public boolean isColumnResizable(int columnIndex) {
            return true;
        }

        @Override
        public int getRowCount() {
            // One row per winning class, plus a final row for all ticket/draw pairs without a win.
            return winningMatches.size() + 1;
        }

        @Override
        public int getColumnCount() {
            return 3;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            boolean isNoWin = rowIndex >= winningMatches.size();
            if (0 == columnIndex) {
                return isNoWin ? NbBundle.getMessage(SummaryWinningsPanel.class, "Lbl_NoWin")
                        : winningMatches.get(rowIndex).toString();
            }
            // The no-win row takes its count from noMatch, the other rows from the array slot with
            // the same index.
            long count = isNoWin ? noMatch : matches[rowIndex];
            if (1 == columnIndex) {
                // A zero count shows as an empty cell rather than "0".
                return 0L == count ? "" : NumberFormat.getInstance().format(count);
            }
            // Row total is count times the class payout: 4 hits of a class paying 2.5 give 10. The
            // no-win row has no total.
            return isNoWin ? "" : moneyFormat.format(count * payouts.getPayout(winningMatches.get(rowIndex)));
        }

        @Override
        public String getColumnName(int column) {
            if (0 == column) {
                return NbBundle.getMessage(SummaryWinningsPanel.class, "Col_Win");
            } else if (1 == column) {
                return NbBundle.getMessage(SummaryWinningsPanel.class, "Col_Count");
            }
            return NbBundle.getMessage(SummaryWinningsPanel.class, "Col_Total", payouts.getCurrency());
        }

        @Override
        protected String getPrototypeValue(int columnIndex) {
            if (0 == columnIndex && winningMatches.size() > 0) {
                return winningMatches.get(0).toString();
            }
            // The text of Integer.MAX_VALUE sizes the numeric columns, and also the first column
            // when there are no winning classes.
            return String.valueOf(Integer.MAX_VALUE);
        }

        @Override
        public int getHorizontalTextAlignment(int columnIndex) {
            return 0 == columnIndex ? SwingConstants.LEFT : SwingConstants.RIGHT;
        }
    }
}
