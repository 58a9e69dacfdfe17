/*
 * Dialog content that checks one ticket against the stored draws. The constructor picks the ticket
 * and builds the editor, the Check button, the results table and three read-only money fields;
 * showDialog shows them modally. Each click of Check runs check(). It matches the ticket with
 * every draw of WinningNumbersImpl through one DrawMatcher and collects the winning draws and
 * their results in two parallel lists for a new ResultsModel. It also feeds each result into a
 * Payouts counter, cleared first, from which the winnings, costs and balance are read.
 */
package com.cyleno.wn.ui;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.MatchResult;
import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawMatcher;
import com.cyleno.core.impl.Payouts;
import com.cyleno.ui.api.ControlsFactory;
import com.cyleno.ui.api.TicketEditor;
import com.cyleno.ui.impl.ExtendedTable;
import com.cyleno.ui.impl.ExtendedTableModel;
import com.cyleno.ui.impl.Utilities;
import com.cyleno.wn.WinningNumbersImpl;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.awt.Mnemonics;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

/**
 * Checks one ticket against all past draws: the draws the ticket would have won,
 * with the payouts, the costs of playing it in every draw and the balance.
 */
class PastWinningsPanel extends JPanel {

    private final TicketEditor editor;
    /**
     * Created once from the draw configuration of the winning numbers; every check reuses it.
     */
    private final DrawMatcher matcher;
    private final Payouts payouts = Payouts.getDefault();
    /**
     * Shared by all checks. check() clears it before counting, so the totals cover only the latest
     * check.
     */
    private final Payouts.Counter payoutCounter = payouts.createCounter();
    /**
     * Locale number format for every money value, in the fields and in the payout column.
     */
    private final NumberFormat moneyFormat = DecimalFormat.getNumberInstance();
    private final JButton btnCheck = new JButton();
    private final ExtendedTable tableResults = new ExtendedTable();
    private final JLabel lblResult = new JLabel();
    private final JTextField txtWinnings = createMoneyField();
    private final JTextField txtCosts = createMoneyField();
    private final JTextField txtBalance = createMoneyField();

    public PastWinningsPanel() {
        super(new GridBagLayout());
        WinningNumbersImpl wn = WinningNumbersImpl.getInstance();
        matcher = DrawMatcher.createDefault(wn.getDrawConfig());

        // start with the selected ticket, if it is one of the lottery's tickets
        Lottery lottery = Lottery.getCurrent();
        editor = ControlsFactory.createDefaultTicketEditor();
        Ticket t = org.openide.util.Utilities.actionsGlobalContext().lookup(Ticket.class);
        // The selected ticket is used only if its config is the very same object as the lottery's
        // ticket config. Otherwise, or when no ticket is selected, a freshly initialized ticket
        // from the lottery's factory is shown.
        if (null == t || t.getConfig() != lottery.getTicketConfig()) {
            t = Utilities.createInitializedTicket(lottery.getTicketFactory());
        }
        editor.setTicket(t);
        // The Check button follows the editor: it is enabled only while the editor holds a ticket.
        // The call below the listener sets the first state.
        editor.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                btnCheck.setEnabled(null != editor.getTicket());
            }
        });

        Mnemonics.setLocalizedText(btnCheck, NbBundle.getMessage(PastWinningsPanel.class, "PastWinningsPanel.btnCheck.text"));
        btnCheck.setEnabled(null != editor.getTicket());
        btnCheck.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                check();
            }
        });

        // An empty model, so the column headers show before the first check; check() replaces the
        // whole model later.
        tableResults.setModel(new ResultsModel(new ArrayList<Draw>(), new ArrayList<MatchResult>()));
        tableResults.setFocusable(false);
        JScrollPane scrollTable = new JScrollPane(tableResults);
        Utilities.adjustPreferredSize(scrollTable, tableResults, 15);
        // room for 8 rows before the first check: the dialog keeps its size
        scrollTable.getViewport().setPreferredSize(new Dimension(
                scrollTable.getViewport().getPreferredSize().width, 8 * tableResults.getRowHeight()));
        lblResult.setText(" "); // NOI18N keeps the line's height until the result is shown

        // Grid layout: row 0 holds the label, editor and Check button, and row 1 the result line
        // across three columns. Row 2 holds the table, the only row that grows (weights 1 and 1),
        // and row 3 the totals.
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        add(new JLabel(NbBundle.getMessage(PastWinningsPanel.class, "PastWinningsPanel.lblTicket.text")),
                new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        add(editor.getComponent(),
                new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        add(btnCheck,
                new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        add(lblResult,
                new GridBagConstraints(0, 1, 3, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
        add(scrollTable,
                new GridBagConstraints(0, 2, 3, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));

        JPanel panelPayouts = new JPanel(new GridBagLayout());
        addPayoutRow(panelPayouts, 0, "PastWinningsPanel.lblWinnings.text", txtWinnings);
        addPayoutRow(panelPayouts, 1, "PastWinningsPanel.lblCosts.text", txtCosts);
        addPayoutRow(panelPayouts, 2, "PastWinningsPanel.lblBalance.text", txtBalance);
        add(panelPayouts,
                new GridBagConstraints(0, 3, 3, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
    }

    /**
     * Shows the panel in a modal dialog whose only option is a Close button; setVisible returns
     * once the dialog is closed.
     */
    public void showDialog() {
        JButton btnClose = new JButton(NbBundle.getMessage(PastWinningsPanel.class, "Btn_CLOSE"));
        DialogDescriptor dd = new DialogDescriptor(
                this,
                NbBundle.getMessage(PastWinningsPanel.class, "Title_CHECK_PAST_WINNINGS"),
                true,
                new Object[]{btnClose},
                null,
                DialogDescriptor.DEFAULT_ALIGN,
                new HelpCtx("com.cyleno.wn.ui.PastWinningsPanel"),
                null);
        Dialog dlg = DialogDisplayer.getDefault().createDialog(dd);
        // Making Check the default button lets Enter run a check; this is only done when the
        // dialog is a JDialog.
        if (dlg instanceof JDialog) {
            ((JDialog) dlg).getRootPane().setDefaultButton(btnCheck);
        }
        dlg.setVisible(true);
    }

    /**
     * Matches the ticket with every past draw, the cut-off date applies.
     */
    private void check() {
        Ticket t = editor.getTicket();
        // Without a ticket nothing is matched, and the table and totals keep the last result.
        if (null == t) {
            return;
        }
        List<Draw> draws = WinningNumbersImpl.getInstance().getDraws();
        List<Draw> winningDraws = new ArrayList<Draw>();
        List<MatchResult> wins = new ArrayList<MatchResult>();
        // Counting starts from zero on every check.
        payoutCounter.clear();
        for (Draw d : draws) {
            // The result may be null. Only a non-null result the matcher calls winning adds a row,
            // and the draw and its result are added together so both lists keep the same index.
            MatchResult mr = matcher.match(d, t);
            if (null != mr && matcher.isWinning(mr)) {
                winningDraws.add(d);
                wins.add(mr);
            }
            // The counter gets the result of each draw, winning or not, and the totals below are
            // read from it.
            payoutCounter.increment(mr);
        }
        tableResults.setModel(new ResultsModel(winningDraws, wins));
        // The label gets the number of winning draws and of all draws; for example, 3 wins among
        // 520 draws pass 3 and 520.
        lblResult.setText(NbBundle.getMessage(PastWinningsPanel.class, "Lbl_PastWinningDraws",
                winningDraws.size(), draws.size()));
        txtWinnings.setText(moneyFormat.format(payouts.getTotalPayout(payoutCounter)));
        txtCosts.setText(moneyFormat.format(payouts.getTotalCost(payoutCounter)));
        txtBalance.setText(moneyFormat.format(payouts.getTotalBalance(payoutCounter)));
    }

    /**
     * Builds one totals row: the label right-aligned in column 0, the field in column 1 filling
     * the column's width, and the currency after it. The first row has no top gap, later rows 5
     * pixels.
     */
    private void addPayoutRow(JPanel panel, int row, String key, JTextField field) {
        panel.add(new JLabel(NbBundle.getMessage(PastWinningsPanel.class, key)),
                new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(row == 0 ? 0 : 5, 0, 0, 0), 0, 0));
        panel.add(field,
                new GridBagConstraints(1, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(row == 0 ? 0 : 5, 5, 0, 0), 0, 0));
        panel.add(new JLabel(payouts.getCurrency()),
                new GridBagConstraints(2, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(row == 0 ? 0 : 5, 2, 0, 0), 0, 0));
    }

    /**
     * Eight columns wide, read-only and right-aligned so the amounts line up.
     */
    private static JTextField createMoneyField() {
        JTextField field = new JTextField(8);
        field.setEditable(false);
        field.setHorizontalAlignment(JTextField.RIGHT);
        return field;
    }

    /**
     * The winning draws: date, win class and payout.
     */
    private class ResultsModel extends ExtendedTableModel {

        /**
         * Parallel lists: row i shows draws.get(i) and wins.get(i), so both must have the same
         * size; getRowCount uses draws.
         */
        private final List<Draw> draws;
        private final List<MatchResult> wins;

        ResultsModel(List<Draw> draws, List<MatchResult> wins) {
            this.draws = draws;
            this.wins = wins;
        }

        @Override
        public boolean isColumnResizable(int columnIndex) {
            return true;
        }

        @Override
        public int getRowCount() {
            return draws.size();
        }

        @Override
        public int getColumnCount() {
            return 3;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // Column 0 shows the draw date, column 1 the match result as text, and any other
            // column the formatted payout of that result.
            if (0 == columnIndex) {
                return draws.get(rowIndex).getDate().toString();
            } else if (1 == columnIndex) {
                return wins.get(rowIndex).toString();
            }
            return moneyFormat.format(payouts.getPayout(wins.get(rowIndex)));
        }

        @Override
        public String getColumnName(int column) {
            if (0 == column) {
                return NbBundle.getMessage(PastWinningsPanel.class, "Col_Date");
            } else if (1 == column) {
                return NbBundle.getMessage(PastWinningsPanel.class, "Col_WIN");
            }
            // The payout header takes the currency as its parameter.
            return NbBundle.getMessage(PastWinningsPanel.class, "Col_Payout", payouts.getCurrency());
        }

        @Override
        public int getHorizontalTextAlignment(int columnIndex) {
            // Payouts are right-aligned like the money fields; the other columns keep the
            // superclass alignment.
            if (2 == columnIndex) {
                return JTextField.RIGHT;
            }
            return super.getHorizontalTextAlignment(columnIndex);
        }
    }
}
