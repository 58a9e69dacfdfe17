/*
 * An options panel for editing the payout of each winning match result, the currency text and the
 * cost of one ticket. The constructor fills `winnings` from the default DrawMatcher for the
 * current lottery's draw configuration. Each load() builds a fresh MyModel whose payouts array
 * holds -1 for every row, so the table shows the stored Payouts value until the user types a new
 * one. store() writes back only the rows that were edited, plus the currency and a positive ticket
 * cost. valid() accepts the panel only with a non-empty currency and a parseable positive cost,
 * and every edit calls changed().
 */
package com.cyleno.ui.impl;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.MatchResult;
import com.cyleno.core.api.wn.DrawMatcher;
import com.cyleno.core.impl.Payouts;
import com.cyleno.ui.api.AbstractOptionsPanel;
import com.cyleno.ui.api.ControlsFactory;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableCellEditor;

import org.netbeans.spi.options.OptionsPanelController;
import org.openide.awt.Mnemonics;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

final class PayoutsOptionsPanel extends AbstractOptionsPanel {
    
    /**
     * Table rows in DrawMatcher order; the index into this list is also the index into
     * MyModel.payouts, so both must keep the same size and order.
     */
    private final List<MatchResult> winnings = new ArrayList<>(20);
    
    /**
     * Replaced on every load(); store() reads it, so store() relies on load() having run first.
     */
    private MyModel model;
    
    /**
     * Used only to render column 1; parsing in this class uses a fresh locale number format each
     * time.
     */
    private final NumberFormat moneyFormat = DecimalFormat.getNumberInstance();
    
    private JLabel lblCurrency;
    private JLabel lblSingleTicketCost;
    private JScrollPane scrollTable;
    private JTable table;
    private JTextField txtCurrency;
    private JTextField txtSingleTicketCost;

    /**
     * initComponents() must run first, because the listeners below attach to text fields created
     * there.
     */
    PayoutsOptionsPanel() {
        initComponents();
        DrawMatcher dm = DrawMatcher.createDefault(Lottery.getCurrent().getDrawConfig());
        winnings.addAll(dm.getWinningMatchResults());
        // One listener is shared by both text fields, so any insert, removal or attribute change
        // in either field calls changed().
        DocumentListener docListener = new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                changed();
            }
            @Override
            public void removeUpdate(DocumentEvent e) {
                changed();
            }
            @Override
            public void changedUpdate(DocumentEvent e) {
                changed();
            }
        };
        txtCurrency.getDocument().addDocumentListener(docListener);
        txtSingleTicketCost.getDocument().addDocumentListener(docListener);
    }
    
    private void initComponents() {
        GridBagConstraints gridBagConstraints;

        scrollTable = new JScrollPane();
        // Built by createTable() so that the cell editor is right-aligned and the payout column
        // shows a tooltip.
        table = createTable();
        lblCurrency = new JLabel();
        txtCurrency = new JTextField();
        lblSingleTicketCost = new JLabel();
        txtSingleTicketCost = new JTextField();

        setOpaque(false);
        setLayout(new GridBagLayout());

        scrollTable.setViewportView(table);

        // The table spans three grid rows in column 0 and takes all spare width and height; the
        // labels and fields sit in columns 1 and 2.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(scrollTable, gridBagConstraints);

        Mnemonics.setLocalizedText(lblCurrency, NbBundle.getMessage(PayoutsOptionsPanel.class, "PayoutsOptionsPanel.lblCurrency.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(10, 10, 0, 0);
        add(lblCurrency, gridBagConstraints);

        txtCurrency.setColumns(5);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 3, 0, 0);
        add(txtCurrency, gridBagConstraints);

        Mnemonics.setLocalizedText(lblSingleTicketCost, NbBundle.getMessage(PayoutsOptionsPanel.class, "PayoutsOptionsPanel.lblSingleTicketCost.text", new Object[0])); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
        add(lblSingleTicketCost, gridBagConstraints);

        txtSingleTicketCost.setColumns(5);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 0);
        add(txtSingleTicketCost, gridBagConstraints);
    }

    @Override
    public void load() {
        // A new model discards any unsaved table edits, because every row starts again at -1.
        model = new MyModel();
        table.setModel(model);
        Utilities.adjustPreferredSize(scrollTable, table, 15);
        txtCurrency.setText(Payouts.getDefault().getCurrency());
        // Formatted with the locale number format, which is the same format valid() and store()
        // use to parse the text back.
        txtSingleTicketCost.setText(DecimalFormat.getNumberInstance().format(Payouts.getDefault().getSingleTicketCost()));
    }

    @Override
    public void store() {
        // Rows still at -1 were never edited and are skipped; with payouts {-1, 250}, only the
        // second match result is written.
        for (int i = 0; i < winnings.size(); i++) {
            MatchResult mr = winnings.get(i);
            double d = model.payouts[i];
            if (d < 0)
                continue;
            Payouts.getDefault().setPayout(mr, d);
        }
        Payouts.getDefault().setCurrency(txtCurrency.getText());
        try {
            // NumberFormat.parse reads a number from the start of the text and ignores what
            // follows, so "2.5x" yields 2.5 in an English locale.
            double costs = DecimalFormat.getNumberInstance().parse(txtSingleTicketCost.getText()).doubleValue();
            // A zero, negative or unparseable cost leaves the stored cost unchanged, and the parse
            // exception is swallowed.
            if (costs > 0) {
                Payouts.getDefault().setSingleTicketCost(costs);
            }
        }
        catch (ParseException ex) {};
    }

    @Override
    public boolean valid() {
        // An empty currency makes the whole panel invalid.
        if (txtCurrency.getText().isEmpty()) {
            return false;
        }
        try {
            double costs = DecimalFormat.getNumberInstance().parse(txtSingleTicketCost.getText()).doubleValue();
            // "0" and "-1" both parse but are rejected, because only a strictly positive cost
            // passes.
            return costs > 0;
        }
        catch (ParseException ex) {
            return false;
        }
    }
    
    private JTable createTable() {
        // The editor's text field is right-aligned to match how column 1 is rendered by
        // getHorizontalTextAlignment.
        ExtendedTable res = new ExtendedTable() {
            @Override
            public Component prepareEditor(TableCellEditor editor, int row, int column) {
                Component c = super.prepareEditor(editor, row, column);
                if (c instanceof JTextField) {
                    JTextField txtField = (JTextField)c;
                    txtField.setHorizontalAlignment(SwingConstants.RIGHT);
                }
                return c;
            }
        };
        // The decorator adds no styling; it only gives the payout column a localized tooltip, and
        // other columns get none.
        res.setCellDecorators(new TableCellDecorator() {
            @Override
            public void decorate(JComponent renderer, Object value, int modelRow, int modelCol, ExtendedTableModel model, boolean focused, boolean selected) {
            }

            @Override
            public String getTooltipText(ExtendedTable table, ExtendedTableModel model, int modelRow, int modelCol) {
                if (modelCol == 1)
                    return NbBundle.getMessage(PayoutsOptionsPanel.class, "Hint_DoubleClickToEdit");
                else
                    return null;
            }
        });
        return res;
    }
    
    /**
     * A two-column model: column 0 returns the MatchResult itself and column 1 returns the
     * formatted payout; only column 1 is editable.
     */
    private class MyModel extends ExtendedTableModel {
        
        /**
         * Sized from winnings when the model is created; -1 marks a row the user has not edited.
         */
        private final double[] payouts = new double[winnings.size()];
        
        private MyModel() {
            Arrays.fill(payouts, -1d);
        }
 
        @Override
        public boolean isColumnResizable(int columnIndex) {
            return true;
        }
        
        @Override
        public int getRowCount() {
            return winnings.size();
        }

        @Override
        public int getColumnCount() {
            return 2;
        }
        
        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return columnIndex == 1;
        }
        
        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // Null, unparseable or negative input is ignored and the cell keeps its previous
            // value. "0" is accepted, and store() will write it because it is not negative.
            if (1 == columnIndex) {
                if (null == aValue) {
                    return;
                }
                try {
                    double d = DecimalFormat.getNumberInstance().parse(aValue.toString()).doubleValue();
                    if (d < 0) {
                        return;
                    }
                    payouts[rowIndex] = d;
                    // Refreshes the whole table, then reports the change to the panel.
                    fireTableDataChanged();
                    changed();
                }
                catch (ParseException ex) {};
            }
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            if (columnIndex == 0)
                return winnings.get(rowIndex);
            // For an unedited row (value -1), the stored payout is shown instead.
            double res = payouts[rowIndex];
            if (res < 0) {
                res = Payouts.getDefault().getPayout(winnings.get(rowIndex));
            }
            return moneyFormat.format(res);
        }
        
        @Override
        public int getHorizontalTextAlignment(int columnIndex) {
            if (0 == columnIndex)
                return SwingConstants.LEFT;
            return SwingConstants.RIGHT;
        }

        @Override
        public String getColumnName(int column) {
            if (0 == column)
                return NbBundle.getMessage(PayoutsOptionsPanel.class, "Col_Winnings");
            if (1 == column)
                return NbBundle.getMessage(PayoutsOptionsPanel.class, "Col_Payouts");
            return super.getColumnName(column);
        }
    }
    
    /**
     * Registers a factory that creates a new PayoutsOptionsPanel on demand, with help keyed by
     * this class name.
     */
    public static OptionsPanelController createController() {
        return ControlsFactory.createOptionsController(new AbstractOptionsPanel.Factory() {

            @Override
            public AbstractOptionsPanel createSettingsPanel() {
                return new PayoutsOptionsPanel();
            }

            @Override
            public HelpCtx getHelpCtx() {
                return new HelpCtx(PayoutsOptionsPanel.class.getName());
            }
        });
    }
}
