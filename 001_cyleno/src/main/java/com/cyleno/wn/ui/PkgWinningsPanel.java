/*
 * Lets the user enter or pick a set of drawn numbers, counts how the tickets of the current
 * package fall into the winning match classes, and shows per-class payouts with total winnings,
 * costs and balance. The constructor builds the draw editor, seeds it from the last stored draw or
 * a running what-if session, and shows a results table with blank counts. The check button runs
 * TaskImpl under a read access of the current ticket package. The task fills per-class counters
 * and the shared payout counter, and when it stops, stateChanged installs a new MyModel and writes
 * the totals. The drop-down button opens a popup list of stored draws, which HideListener closes
 * on Escape, outside clicks, and window moves, resizes or iconifying.
 */
package com.cyleno.wn.ui;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.MatchResult;
import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.TicketBuffer;
import com.cyleno.core.api.io.TicketInputStream;
import com.cyleno.core.api.ticketpackage.PackageAccessor;
import com.cyleno.core.api.ticketpackage.TicketPackage;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawDate;
import com.cyleno.core.api.wn.DrawMatcher;
import com.cyleno.core.impl.Payouts;
import com.cyleno.ui.api.ExtendedTaskExecutor;
import com.cyleno.ui.impl.ExtendedTable;
import com.cyleno.ui.impl.ExtendedTableModel;
import com.cyleno.ui.impl.TableCellDecorator;
import com.cyleno.ui.impl.Utilities;
import com.cyleno.wn.WinningNumbersImpl;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.awt.Mnemonics;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

public class PkgWinningsPanel extends JPanel {

    /**
     * Holds the numbers being checked; its "currentTicket" property drives the check button and
     * clears the draw date label.
     */
    private final DrawTicketEdit editor;
    private final DrawMatcher matcher;
    private final TicketBuffer buffer;
    /**
     * Winning match classes from the matcher. Their list order fixes the table rows and the index
     * into the task's count array, and MyModel adds one "no win" row after them.
     */
    private final List<? extends MatchResult> winningMatches;
    private final Payouts payouts = Payouts.getDefault();
    /**
     * Shared between runs: TaskImpl clears and fills it, while MyModel and the total fields read
     * it, including when a payout is edited after a check.
     */
    private final Payouts.Counter payoutCounter = payouts.createCounter();
    /**
     * Number format of the default locale, used both to display amounts and to parse payouts typed
     * into the table.
     */
    private final NumberFormat moneyFormat = DecimalFormat.getNumberInstance();
    /**
     * Non-null only while the draw list popup is shown; showPopup uses it to toggle, and
     * HideListener ignores events while it is null.
     */
    private Popup popup;
    private final HideListener hideListener = new HideListener();
    /**
     * Set as the name of the popup's scroll pane so HideListener can tell clicks inside the popup
     * from clicks elsewhere.
     */
    private static final String POPUP_NAME = "draw_list_popup";
    /**
     * A date whose compareTo returns 0 for any argument. It is used where a Draw needs a date but
     * none applies: building the default draw and turning the editor contents into a draw for the
     * check.
     */
    private static final DrawDate DUMMY = new DrawDate() {
        public int compareTo(DrawDate o) {
            return 0;
        }
    };

    /** Creates new form PkgWinningsPanel */
    public PkgWinningsPanel() {
        WinningNumbersImpl wn = WinningNumbersImpl.getInstance();
        Draw d = wn.createDefaultDraw(wn.getDrawConfig(), DUMMY);
        Ticket t = WinningNumbersImpl.draw2ticket(d);
        editor = new DrawTicketEdit(wn, wn.getDrawConfig(), false);
        editor.setTicket(t);
        initComponents();
        // panelEditor is created by initComponents, so the editor can only be added after that
        // call.
        panelEditor.add(editor, BorderLayout.CENTER);
        // Any ticket change enables the check button only when a ticket exists, and blanks the
        // date label because the numbers may no longer match a stored draw.
        editor.addPropertyChangeListener("currentTicket",
                new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent evt) {
                        btnCheck.setEnabled(null != editor.getTicket());
                        lblDrawDate.setText(null);
                    }
                });
        // The drop-down button is only useful when stored draws exist, so it starts disabled
        // otherwise.
        btnDropDown.setEnabled(!wn.isEmpty());
        if (!wn.isEmpty()) {
            List<Draw> draws = wn.getDrawsNoCutoff();
            // The last draw of the list is loaded; showPopup reverses the same list so this draw
            // heads the popup. The label is set after setTicket because the property listener
            // blanks it on a ticket change.
            editor.setTicket(WinningNumbersImpl.draw2ticket(draws.get(draws.size() - 1)));
            lblDrawDate.setText(draws.get(draws.size() - 1).getDate().toString()); // the dialog is sized with its line
        }
        WhatIfPanel whatIf = WhatIfPanel.create();
        // A running what-if session's ticket is set last, so it takes precedence over the stored
        // draw.
        if (whatIf.isRunning()) {
            editor.setTicket(whatIf.getTicket());
        }
        Lottery lot = Lottery.getCurrent();
        // One buffer is reused for every ticket that TaskImpl reads.
        buffer = lot.getTicketFactory().createTicketBuffer();
        matcher = DrawMatcher.createDefault(wn.getDrawConfig());
        winningMatches = matcher.getWinningMatchResults();
        // The count array has one zero per winning class. Zero counts render as empty strings, so
        // before any check the table shows the class names and payouts with blank count cells.
        MyModel model = new MyModel(new long[winningMatches.size()], 0L);
        tableResults.setModel(model);
        Utilities.adjustPreferredSize(scrollTable, tableResults, 30);
        Mnemonics.setLocalizedText(btnCheck, btnCheck.getText());
        btnDropDown.setIcon(Utilities.BIG_DROP_DOWN_ICON);
        // The results table takes no focus; only its payout cells are edited, by double click.
        tableResults.setFocusable(false);

        ((ExtendedTable) tableResults).setCellDecorators(new TableCellDecorator[]{
                    new TableCellDecorator() {
                        public void decorate(JComponent renderer,
                                Object value, int modelRow, int modelCol,
                                ExtendedTableModel model, boolean focused,
                                boolean selected) {
                        }

                        public String getTooltipText(ExtendedTable table,
                                ExtendedTableModel model, int modelRow, int modelCol) {
                            if (modelCol == 2) { // care about double click

                                return NbBundle.getMessage(PkgWinningsPanel.class,
                                        "Hint_DoubleClickToEdit");
                            }
                            return null;
                        }
                    }
                });
        // All three total rows show the same currency from the default Payouts.
        lblCurrency1.setText(payouts.getCurrency());
        lblCurrency2.setText(payouts.getCurrency());
        lblCurrency3.setText(payouts.getCurrency());
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {

        btnCheck = new javax.swing.JButton();
        scrollTable = new javax.swing.JScrollPane();
        // Created through createTable, so it is an ExtendedTable; the constructor relies on this
        // when it casts to set the cell decorators.
        tableResults = createTable();
        panelEditor = new javax.swing.JPanel();
        panelProgress = new javax.swing.JPanel();
        btnDropDown = new javax.swing.JButton();
        lblDrawDate = new javax.swing.JLabel();
        panelPayouts = new javax.swing.JPanel();
        lblWinnings = new javax.swing.JLabel();
        txtWinnings = new javax.swing.JTextField();
        lblCurrency1 = new javax.swing.JLabel();
        lblCosts = new javax.swing.JLabel();
        txtCosts = new javax.swing.JTextField();
        lblCurrency2 = new javax.swing.JLabel();
        lblBalance = new javax.swing.JLabel();
        txtBalance = new javax.swing.JTextField();
        lblCurrency3 = new javax.swing.JLabel();

        // Grid rows from top: row 0 holds the draw date, row 1 the editor, drop-down and check
        // buttons, row 2 the results table across three columns, row 3 the totals and row 4 the
        // progress area.
        setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
        setLayout(new java.awt.GridBagLayout());

        btnCheck.setText(org.openide.util.NbBundle.getMessage(PkgWinningsPanel.class, "PkgWinningsPanel.btnCheck.text"));
        btnCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCheckActionPerformed(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        add(btnCheck, gridBagConstraints);

        scrollTable.setViewportView(tableResults);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        add(scrollTable, gridBagConstraints);

        panelEditor.setLayout(new java.awt.BorderLayout(5, 0));

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(panelEditor, gridBagConstraints);

        // Left empty here; TaskImpl receives it as the host for its progress display.
        panelProgress.setLayout(new java.awt.BorderLayout());

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        add(panelProgress, gridBagConstraints);

        btnDropDown.setToolTipText(org.openide.util.NbBundle.getMessage(PkgWinningsPanel.class, "PkgWinningsPanel.btnDropDown.toolTipText"));
        btnDropDown.setFocusable(false);
        btnDropDown.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnDropDownActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        add(btnDropDown, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        add(lblDrawDate, gridBagConstraints);

        panelPayouts.setLayout(new java.awt.GridBagLayout());

        lblWinnings.setText(org.openide.util.NbBundle.getMessage(PkgWinningsPanel.class, "PkgWinningsPanel.lblWinnings.text"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        panelPayouts.add(lblWinnings, gridBagConstraints);

        // The three total fields are read-only and are written only by TaskImpl.stateChanged and
        // MyModel.setValueAt.
        txtWinnings.setEditable(false);
        txtWinnings.setColumns(4);
        txtWinnings.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        panelPayouts.add(txtWinnings, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 0);
        panelPayouts.add(lblCurrency1, gridBagConstraints);

        lblCosts.setText(org.openide.util.NbBundle.getMessage(PkgWinningsPanel.class, "PkgWinningsPanel.lblCosts.text"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 0);
        panelPayouts.add(lblCosts, gridBagConstraints);

        txtCosts.setEditable(false);
        txtCosts.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        panelPayouts.add(txtCosts, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 2, 0, 0);
        panelPayouts.add(lblCurrency2, gridBagConstraints);

        lblBalance.setText(org.openide.util.NbBundle.getMessage(PkgWinningsPanel.class, "PkgWinningsPanel.lblBalance.text"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 0);
        panelPayouts.add(lblBalance, gridBagConstraints);

        txtBalance.setEditable(false);
        txtBalance.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        panelPayouts.add(txtBalance, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 2, 0, 0);
        panelPayouts.add(lblCurrency3, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 0);
        add(panelPayouts, gridBagConstraints);

    }// </editor-fold>//GEN-END:initComponents

    private void btnCheckActionPerformed(ActionEvent evt) {// GEN-FIRST:event_btnCheckActionPerformed
        // Converts the editor's numbers into a Draw dated with DUMMY, then runs a new task under
        // read access of the current package, so every run starts with fresh counts.
        ExtendedTaskExecutor<PackageAccessor> task = new TaskImpl(
                editor.getDraw(DUMMY));
        TicketPackage.getCurrent().readAccess(task);
    }// GEN-LAST:event_btnCheckActionPerformed

    private void btnDropDownActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_btnDropDownActionPerformed
        showPopup();
    }// GEN-LAST:event_btnDropDownActionPerformed

    private JTable createTable() {
        // Right-aligns text-field cell editors to match the right-aligned display of the numeric
        // columns, so an edited payout does not jump to the left.
        return new ExtendedTable() {

            public Component prepareEditor(TableCellEditor editor, int row,
                    int column) {
                Component c = super.prepareEditor(editor, row, column);
                if (c instanceof JTextField) {
                    ((JTextField) c).setHorizontalAlignment(JTextField.RIGHT);
                }
                return c;
            }
        };
    }

    /**
     * Shows this panel in a modal dialog that has only a close button. The check button becomes
     * the default button, so Enter runs a check, but only when the displayer returns a JDialog.
     */
    public void showDialog() {
        final JButton btnClose = new JButton(NbBundle.getMessage(PkgWinningsPanel.class,
                "Btn_CLOSE"));
        DialogDescriptor dd = new DialogDescriptor(
                this,
                NbBundle.getMessage(PkgWinningsPanel.class,
                "Title_CHECK_PACKAGE_WINNINGS"),
                true,
                new Object[]{btnClose},
                null,
                DialogDescriptor.DEFAULT_ALIGN,
                new HelpCtx("com.cyleno.wn.ui.PkgWinningsPanel"),
                null);
        Dialog dlg = DialogDisplayer.getDefault().createDialog(dd);
        if(dlg instanceof JDialog) {
            ((JDialog)dlg).getRootPane().setDefaultButton(btnCheck);
        }
        dlg.setVisible(true);
    }

    private void showPopup() {
        // A second press of the drop-down button while the list is open closes it instead of
        // opening another popup.
        if (null != popup) {
            hidePopup();
            return;
        }
        WinningNumbersImpl wn = WinningNumbersImpl.getInstance();
        List<Draw> draws = wn.getDrawsNoCutoff();
        // Reversed so the draw the constructor treats as latest is in the first row.
        Collections.reverse(draws);
        final DrawTableModel model = DrawTableModel.createModel(wn.getDrawConfig(),
                draws, true);
        final DrawTable table = new DrawTable(wn.getDrawConfig(), model);
        table.setFocusable(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane scroll = new JScrollPane(table);
        Utilities.adjustPreferredSize(scroll, table, 15);
        Point location = btnDropDown.getLocationOnScreen();
        // Aligns the popup's right edge with the button's right edge, just below it. For example,
        // a button at screen x 400 and 30 wide with a 250-wide list gives x = 400 - 250 + 30 =
        // 180, so the list spans 180 to 430.
        popup = PopupFactory.getSharedInstance().getPopup(btnDropDown, scroll,
                location.x - scroll.getPreferredSize().width +
                btnDropDown.getWidth(),
                location.y + btnDropDown.getHeight());
        scroll.setName(POPUP_NAME);
        table.getSelectionModel().addListSelectionListener(
                new ListSelectionListener() {

                    public void valueChanged(ListSelectionEvent e) {
                        // Ignores intermediate selection events and those arriving after the popup
                        // has closed; a negative row means the selection was cleared.
                        if (!e.getValueIsAdjusting() &&
                                null != popup) {
                            int selDraw = table.getSelectedRow();
                            if (selDraw < 0) {
                                return;
                            }
                            Ticket t = model.getTicketAt(selDraw);
                            // The label is set after setTicket because the editor's property
                            // listener blanks it on the ticket change.
                            editor.setTicket(t);
                            lblDrawDate.setText(model.getDrawAt(
                                    selDraw).getDate().toString());
                            hidePopup();
                        }
                    }
                });
        popup.show();
        // A toolkit-wide listener sees key and mouse events for the whole application, so Escape
        // or a click anywhere can close the popup. The window listeners catch iconifying, moves
        // and resizes, and hidePopup removes all of them again.
        Toolkit.getDefaultToolkit().addAWTEventListener(hideListener,
                AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
        Window w = SwingUtilities.getWindowAncestor(this);
        if (null != w) {
            w.addWindowStateListener(hideListener);
            w.addComponentListener(hideListener);
        }
    }

    /**
     * Does nothing when no popup is shown. It unregisters the listeners added by showPopup before
     * hiding, and resetting the field lets the next button press open a new popup.
     */
    private void hidePopup() {
        if (null == popup) {
            return;
        }
        Toolkit.getDefaultToolkit().removeAWTEventListener(hideListener);
        Window w = SwingUtilities.getWindowAncestor(this);
        if (null != w) {
            w.removeWindowStateListener(hideListener);
            w.removeComponentListener(hideListener);
        }
        popup.hide();
        popup = null;
    }

    /**
     * Drops the toolkit-wide listener when the panel leaves its component hierarchy, such as when
     * the dialog is closed.
     */
    public @Override
    void removeNotify() {
        super.removeNotify();
        Toolkit.getDefaultToolkit().removeAWTEventListener(hideListener);
    }

    /**
     * Runs one check of a fixed draw against the package's tickets, counting each winning class
     * and the non-winning tickets separately.
     */
    private class TaskImpl
            extends ExtendedTaskExecutor<PackageAccessor> {

        private final Draw draw;
        private long noMatchCount;
        /**
         * Indexed in parallel with winningMatches.
         */
        private long[] matchCount = new long[winningMatches.size()];

        public TaskImpl(Draw draw) {
            super(
                    NbBundle.getMessage(PkgWinningsPanel.class,
                    "Task_CHECK_PACKAGE_WINNINGS"),
                    panelProgress, true, null);
            this.draw = draw;
        }

        protected void execute(PackageAccessor accessor)
                throws IOException {
            // The progress range is the package's ticket count, and each ticket read advances it
            // by one.
            initProgress(accessor.getTicketCount());
            // Cleared first so the payout totals reflect only this run.
            payoutCounter.clear();
            TicketInputStream input = accessor.createStream(accessor);
            // Each read refills the shared buffer. The loop ends at the end of the stream or on a
            // cancel request, and success is still reported afterwards, so a cancelled run shows
            // the counts gathered so far.
            while (input.read(buffer) && !accessor.isCancelRequested()) {
                MatchResult mr = matcher.match(draw, buffer);
                // A null or non-winning result counts as "no win". Every result, null included,
                // still goes to payoutCounter, so costs cover all tickets read.
                if (null != mr && matcher.isWinning(mr)) {
                    // The row is found by list equality between the match result and the entries
                    // of winningMatches.
                    int matchIndex = winningMatches.indexOf(mr);
                    matchCount[matchIndex]++;
                } else {
                    ++noMatchCount;
                }
                payoutCounter.increment(mr);
                incrementProgress();
            }
            input.close();
            success(null);
        }

        /**
         * Locks the button and editor inputs while running. On stop, it shows this run's counts in
         * a new model and computes the totals from payoutCounter.
         */
        protected void stateChanged(boolean isRunning) {
            btnCheck.setEnabled(!isRunning);
            btnDropDown.setEnabled(!isRunning);
            editor.setEnabled(!isRunning);
            if (!isRunning) {
                ExtendedTableModel model = new MyModel(matchCount, noMatchCount);
                tableResults.setModel(model);
                txtBalance.setText(moneyFormat.format(payouts.getTotalBalance(
                        payoutCounter)));
                txtCosts.setText(moneyFormat.format(payouts.getTotalCost(
                        payoutCounter)));
                txtWinnings.setText(moneyFormat.format(payouts.getTotalPayout(
                        payoutCounter)));
            }
        }
    }

    /**
     * Rows 0 to n-1 are the winning classes in winningMatches order, and row n is "no win".
     * Columns are the class name, ticket count, payout per ticket, and that class's total payout
     * from payoutCounter.
     */
    private class MyModel
            extends ExtendedTableModel {

        private final long[] matches;
        private final long noMatch;

        public MyModel(long[] matches, long noMatch) {
            this.matches = matches;
            this.noMatch = noMatch;
        }

        public boolean isColumnResizable(int columnIndex) {
            return true;
        }

        @Override
        public int getRowCount() {
            return winningMatches.size() + 1;
        }

        @Override
        public int getColumnCount() {
            return 4;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            if (columnIndex == 1) {
                long count = 0;
                if (rowIndex >= winningMatches.size()) {
                    count = noMatch;
                } else {
                    count = matches[rowIndex];
                }
                // A count of zero is shown as an empty cell rather than "0".
                return 0L == count ? "" : NumberFormat.getInstance().format(count);
            } else if (rowIndex < winningMatches.size()) {
                MatchResult match = winningMatches.get(rowIndex);
                if (2 == columnIndex) {
                    return moneyFormat.format(payouts.getPayout(match));
                } else if (3 == columnIndex) {
                    return moneyFormat.format(payouts.getPayout(
                            payoutCounter, match));
                }
                return winningMatches.get(rowIndex).toString();
            } else {
                if (columnIndex == 0) {
                    return NbBundle.getMessage(PkgWinningsPanel.class, "lbl_NO_WIN");
                }
                return "";
            }
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            if (columnIndex == 0) {
                return String.class;
            } else if (columnIndex == 1) {
                return Integer.class;
            }
            return super.getColumnClass(columnIndex);
        }

        @Override
        public String getColumnName(int column) {
            if (column == 0) {
                return NbBundle.getMessage(PkgWinningsPanel.class, "Col_WIN");
            } else if (column == 1) {
                return NbBundle.getMessage(PkgWinningsPanel.class, "Col_COUNT");
            } else if (2 == column) {
                return NbBundle.getMessage(PkgWinningsPanel.class, "Col_Payout",
                        payouts.getCurrency());
            } else if (3 == column) {
                return NbBundle.getMessage(PkgWinningsPanel.class, "Col_Total",
                        payouts.getCurrency());
            }
            return super.getColumnName(column);
        }

        @Override
        protected String getPrototypeValue(int columnIndex) {
            if (columnIndex == 0 && winningMatches.size() > 0) {
                return winningMatches.get(0).toString();
            } else if (columnIndex >= 1) {
                return String.valueOf(Integer.MAX_VALUE);
            }
            return super.getPrototypeValue(columnIndex);
        }

        @Override
        public int getHorizontalTextAlignment(int columnIndex) {
            if (columnIndex >= 1) {
                return JTextField.RIGHT;
            }
            return super.getHorizontalTextAlignment(columnIndex);
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return columnIndex == 2 && rowIndex < winningMatches.size();
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            if (2 == columnIndex &&
                    null != aValue && rowIndex < winningMatches.size()) {
                try {
                    double d = moneyFormat.parse(aValue.toString()).doubleValue();
                    if (d >= 0) {
                        payouts.setPayout(winningMatches.get(rowIndex),
                                d);
                        fireTableDataChanged();
                        txtBalance.setText(moneyFormat.format(payouts.getTotalBalance(
                                payoutCounter)));
                        txtCosts.setText(moneyFormat.format(payouts.getTotalCost(
                                payoutCounter)));
                        txtWinnings.setText(moneyFormat.format(payouts.getTotalPayout(
                                payoutCounter)));
                    }
                } catch (ParseException nfE) {
                }
            }
        }
    }

    /**
     * Closes the draw popup in response to app-wide key and mouse events and to iconifying, moves
     * and resizes of the panel's window; showPopup registers it and hidePopup removes it.
     */
    private class HideListener
            extends ComponentAdapter
            implements AWTEventListener, WindowStateListener {

        public void eventDispatched(AWTEvent e) {
            if (null == popup) {
                return;
            }
            if (e instanceof KeyEvent) {
                KeyEvent ke = (KeyEvent) e;
                // Escape closes the popup, and the key event is consumed.
                if (ke.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    hidePopup();
                    ke.consume();
                }
            } else if (e instanceof MouseEvent) {
                MouseEvent mv = (MouseEvent) e;
                // Only completed clicks count. A source that is not a component closes the popup.
                if (mv.getID() == MouseEvent.MOUSE_CLICKED && mv.getClickCount() > 0) {
                    if (!(e.getSource() instanceof Component)) {
                        hidePopup();
                        return;
                    }
                    Component comp = (Component) e.getSource();
                    // Clicks on the drop-down button are left to its own action, which toggles the
                    // popup.
                    if (comp == btnDropDown) {
                        return;
                    }
                    // Clicks on any component inside the popup's named scroll pane keep it open so
                    // the selection listener can handle them; anything else closes it.
                    Container par = SwingUtilities.getAncestorNamed(POPUP_NAME,
                            comp);
                    if (par == null) {
                        hidePopup();
                    }
                }
            }
        }

        public void windowStateChanged(WindowEvent windowEvent) {
            if (null == popup) {
                return;
            }
            int oldState = windowEvent.getOldState();
            int newState = windowEvent.getNewState();
            // Frame.ICONIFIED is the bit value 1, so the test is true only when the window goes
            // from not iconified to iconified. For example, old state 0 and new state 1 close the
            // popup, while a change to a maximized state does not.
            if (((oldState & Frame.ICONIFIED) == 0) &&
                    ((newState & Frame.ICONIFIED) == 1)) {
                hidePopup();
            }
        }

        public @Override
        void componentResized(ComponentEvent evt) {
            hidePopup();
        }

        public @Override
        void componentMoved(ComponentEvent evt) {
            hidePopup();
        }
    }
    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JButton btnCheck;
    /**
     * Created in initComponents; the constructor and all listeners use them only after that call
     * has run.
     */
    private javax.swing.JButton btnDropDown;
    private javax.swing.JLabel lblBalance;
    private javax.swing.JLabel lblCosts;
    private javax.swing.JLabel lblCurrency1;
    private javax.swing.JLabel lblCurrency2;
    private javax.swing.JLabel lblCurrency3;
    private javax.swing.JLabel lblDrawDate;
    private javax.swing.JLabel lblWinnings;
    private javax.swing.JPanel panelEditor;
    private javax.swing.JPanel panelPayouts;
    private javax.swing.JPanel panelProgress;
    private javax.swing.JScrollPane scrollTable;
    private javax.swing.JTable tableResults;
    private javax.swing.JTextField txtBalance;
    private javax.swing.JTextField txtCosts;
    private javax.swing.JTextField txtWinnings;
    // End of variables declaration//GEN-END:variables
}
