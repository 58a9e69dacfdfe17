package com.cyleno.ui.impl;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TaskExecutor;
import com.cyleno.core.api.TicketBuffer;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.io.TicketFileDescriptor;
import com.cyleno.core.api.io.TicketFileManager;
import com.cyleno.core.api.io.TicketInputStream;
import com.cyleno.core.api.io.TicketOutputStream;
import com.cyleno.core.api.ticketpackage.TicketPackage;
import com.cyleno.core.api.ticketpackage.WritePackageAccessor;
import com.cyleno.util.ProgressHandleWrapper;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.awt.Mnemonics;
import org.openide.awt.StatusDisplayer;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

/**
 * This panel displays a configurable table with selectable positions.
 * It enables the user to
 * <ul>
 * <li>mask selected positions
 * <li>remove tickets which HAVE selected positions masked
 * <li>retain tickets which HAVE selected positions masked
 * </ul>
 * The panel can be displayed in a modal dialog by calling
 * {@link #showDialog }.
 *
 */
public class MaskedPositionsPanel extends JPanel {

    /** The table model used to display positions. **/
    private final PositionsTableModel model;
    /** Ticket configuration of the current lottery. **/
    private final TicketConfig config;

    /** The {@code Dialog} used to display this panel. **/
    private Dialog currentDialog;

    private JButton btnMask;
    private JButton btnRemove;
    private JButton btnRetain;
    private JLabel lbl;
    private JScrollPane scrollTable;
    private JTable tblPositions;

    /** Creates new form MaskedPositionsPanel. */
    public MaskedPositionsPanel() {
        initComponents();
        HelpCtx.setHelpIDString(this, MaskedPositionsPanel.class.getName());
        // assemble the tablemodel and the table
        Lottery lot = Lottery.getCurrent();
        config = lot.getTicketConfig();
        model = new PositionsTableModel(config.getMainNumberCount());
        tblPositions.setModel(model);
        int maxRows = Math.min(20, config.getMainNumberCount());
        int prefW = 0;
        TableColumn tc = tblPositions.getColumnModel().getColumn(0);
        prefW = tc.getPreferredWidth();
        tc = tblPositions.getColumnModel().getColumn(1);
        tc.setMinWidth(tblPositions.getRowHeight());
        tc.setWidth(tblPositions.getRowHeight());
        tc.setPreferredWidth(tblPositions.getRowHeight());
        tc.setMaxWidth(tblPositions.getRowHeight());
        prefW += tc.getPreferredWidth();
        Dimension prefSize = new Dimension(prefW, maxRows
                * tblPositions.getRowHeight());
        tblPositions.setTableHeader(null);
        tblPositions.setPreferredScrollableViewportSize(prefSize);

        model.addTableModelListener(new TableModelListener() {

            @Override
            public void tableChanged(TableModelEvent e) {
                int maskCount = model.getSelectedPositionsCount();
                btnMask.setEnabled((maskCount < config.getMainNumberCount())
                        && (maskCount > 0));
            }
        });
        btnMask.setEnabled(false);
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        GridBagConstraints gridBagConstraints;

        lbl = new JLabel();
        scrollTable = new JScrollPane();
        tblPositions = new JTable();
        btnMask = new JButton();
        btnRemove = new JButton();
        btnRetain = new JButton();

        setLayout(new GridBagLayout());

        lbl.setDisplayedMnemonic('P');
        lbl.setLabelFor(tblPositions);
        lbl.setText(NbBundle.getMessage(MaskedPositionsPanel.class, "MaskedPositionsPanel.lbl.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(10, 10, 0, 0);
        add(lbl, gridBagConstraints);

        scrollTable.setViewportView(tblPositions);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.gridheight = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 10, 10, 10);
        add(scrollTable, gridBagConstraints);

        btnMask.setMnemonic('M');
        btnMask.setText(NbBundle.getMessage(MaskedPositionsPanel.class, "MaskedPositionsPanel.btnMask.text")); // NOI18N
        btnMask.setHorizontalAlignment(SwingConstants.LEFT);
        btnMask.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                maskPositions(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 0, 0, 10);
        add(btnMask, gridBagConstraints);

        btnRemove.setMnemonic('R');
        btnRemove.setText(NbBundle.getMessage(MaskedPositionsPanel.class, "MaskedPositionsPanel.btnRemove.text")); // NOI18N
        btnRemove.setHorizontalAlignment(SwingConstants.LEFT);
        btnRemove.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                removeMasked(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 0, 0, 10);
        add(btnRemove, gridBagConstraints);

        btnRetain.setMnemonic('e');
        btnRetain.setText(NbBundle.getMessage(MaskedPositionsPanel.class, "MaskedPositionsPanel.btnRetain.text")); // NOI18N
        btnRetain.setHorizontalAlignment(SwingConstants.LEFT);
        btnRetain.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                retainMasked(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 0, 10, 10);
        add(btnRetain, gridBagConstraints);
    }

	/**
     * This method is invoked when mask positions action is performed. It
     * masks the desired positions in each ticket.
	 *
     * @param evt
     */
    private void maskPositions(ActionEvent evt) {
        if (null != currentDialog) {
            currentDialog.dispose();
        }
        // fetch current package
        TicketPackage pkg = TicketPackage.getCurrent();
        if (null != pkg) {
            pkg.writeAccess(new MaskExecutor(model.positions), null);
        }
    }

	/**
     * This method is invoked when remove tickets with masked positions action
     * is performed. It removes tickets with the selected masked positions
     * from the current package.
	 *
     * @param evt
     */
    private void removeMasked(ActionEvent evt) {
        if (null != currentDialog) {
            currentDialog.dispose();
        }
        // fetch current package
        TicketPackage pkg = TicketPackage.getCurrent();
        if (null != pkg) {
            pkg.writeAccess(new FilterMaskedExecutor(model.positions, true),
                    null);
        }
    }

	/**
     * This method is invoked when retain tickets with masked positions action
     * is performed. It retains only tickets with the selected masked positions
     * in the current package.
	 *
     * @param evt
     */
    private void retainMasked(ActionEvent evt) {
        if (null != currentDialog) {
            currentDialog.dispose();
        }
        // fetch current package
        TicketPackage pkg = TicketPackage.getCurrent();
        if (null != pkg) {
            pkg.writeAccess(new FilterMaskedExecutor(model.positions, false),
                    null);
        }
    }

    /**
     * This method should be called when the panel is initialized. It
     * opens the panel in a modal dialog and blocks the calling thread until
     * closing the dialog.
     */
    public void showDialog() {
        JButton btnCancel = new JButton();
        Mnemonics.setLocalizedText(btnCancel, NbBundle.getMessage(
                MaskedPositionsPanel.class, "Btn_Cancel")); // NOI18N
        DialogDescriptor dd = new DialogDescriptor(this, NbBundle.getMessage(
                MaskedPositionsPanel.class, "Title_Masked_Positions"),
                true, new Object[]{btnCancel}, null, 0, HelpCtx.findHelp(this),
                null);
        currentDialog = DialogDisplayer.getDefault().createDialog(dd);
        currentDialog.setVisible(true);
        currentDialog = null;
    }

    ///////////////////////////////////////////////////////////////////////////
    ////////////////////  PRIVATE INNER CLASSES  //////////////////////////////
    ///////////////////////////////////////////////////////////////////////////

    /**
     * This is the table model containing information about selected positions.
     */
    private static class PositionsTableModel extends AbstractTableModel {

        /** Selected positions. **/
        private final boolean[] positions;

        /**
         * Create a new table model.
         *
         * @param positionCount The count of positions to manage.
         */
        public PositionsTableModel(final int positionCount) {
            positions = new boolean[positionCount];
        }

        @Override
        public int getRowCount() {
            return positions.length;
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            if (0 == columnIndex) {
                return NbBundle.getMessage(MaskedPositionsPanel.class,
                        "Lbl_Position", rowIndex + 1); // NOI18N
            } else {
                return positions[rowIndex];
            }
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            if (0 == columnIndex) {
                // return position label
                return String.class;
            } else {
                return Boolean.class;
            }
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return (1 == columnIndex);
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            if (1 == columnIndex) {
                positions[rowIndex] = (Boolean) aValue;
                fireTableCellUpdated(rowIndex, columnIndex);
            }
        }

        /**
         * Count the selected positions.
         *
         * @return The number of selected positions in this model.
         */
        int getSelectedPositionsCount() {
            int res = 0;
            for (int i = 0; i < positions.length; i++) {
                if (positions[i]) {
                    res++;
                }
            }
            return res;
        }
    }

    /**
     * This {@code TaskExecutor} implementation masks some positions of all
     * tickets contained by a given package.
     */
    private static class MaskExecutor extends TaskExecutor<WritePackageAccessor> {

        private final boolean[] positions;

        /**
         * Create a new {@code MaskExecutor} masking the given positions.
         *
         * @param positions
         */
        public MaskExecutor(final boolean[] positions) {
            super(NbBundle.getMessage(MaskedPositionsPanel.class,
                    "Task_Masking")); //NOI18N
            this.positions = positions;
        }

        @Override
        public void execute(WritePackageAccessor accessor,
                ProgressHandle progress) throws IOException {
            ProgressHandleWrapper progressWrapper =
                    new ProgressHandleWrapper(progress,
                    accessor.getTicketCount());
            TicketInputStream input = null;
            TicketOutputStream output = null;
            try {
                TicketBuffer buffer = Lottery.getCurrent().getTicketFactory().
                        createTicketBuffer();
                // get temporary output file
                TicketFileManager fileManager = Lottery.getCurrent().
                        getLookup().lookup(TicketFileManager.class);
                TicketFileDescriptor result = fileManager.createTempFile();

                // process ticket package
                input = accessor.createStream(accessor);
                output = result.getOutputStream();
                while (input.read(buffer)) {
                    // mask selected positions
                    for (int i = 0; i < positions.length; i++) {
                        if (positions[i]) {
                            buffer.maskAt(i);
                        }
                    }
                    // write modified ticket to result file
                    output.write(buffer);
                    progressWrapper.increment();
                }
                output.close();

                if (null != result &&
                        !accessor.isCancelRequested()) {
                    // set modified content to package
                    accessor.setPackageContent(result);
                    StatusDisplayer.getDefault().setStatusText(
                            NbBundle.getMessage(MaskedPositionsPanel.class,
                            "Task_Masking_Finished",
                            accessor.getTicketCount()));
                }
            } finally {
                // close streams
                try {
                    if (null != input) {
                        input.close();
                    }
                    if (null != output) {
                        output.close();
                    }
                } catch (IOException ioE) {
                    Logger.getLogger(MaskedPositionsPanel.class.getName()).
                            log(Level.FINE,
                            "Error while closing ticket streams.", ioE);
                }
            }
        }
    }

    /**
     * Task for filtering tickets containing masked or not masked
     * positions.
     */
    private static class FilterMaskedExecutor extends
            TaskExecutor<WritePackageAccessor> {
        /**
         * Predicates for positions. {@code true} means the position has
         * masked status.
         */
        private final boolean[] positions;
        /**
         * Indicates if we want to remove the tickets. If {@code false}, we
         * will retain them instead.
         */
        private boolean removeMasked;

        /**
         * Create a new {@code FilterMaskedExecutor} for the given positions.
         *
         * @param positions The positions to check.
         * @param removeMasked {@code true}= remove tickets with masked
         *            positions, {@code false}= retain tickets which HAVE
         *            masked positions.
         */
        public FilterMaskedExecutor(final boolean[] positions,
                final boolean removeMasked) {
            super(removeMasked
                    ? NbBundle.getMessage(MaskedPositionsPanel.class,
                    "Task_RemoveMasked") // NOI18N
                    : NbBundle.getMessage(MaskedPositionsPanel.class,
                    "Task_RetainMasked")); // NOI18N
            this.positions = positions;
            this.removeMasked = removeMasked;
        }

        @Override
        public void execute(WritePackageAccessor accessor,
                ProgressHandle progress) throws IOException {
            ProgressHandleWrapper progressWrapper =
                    new ProgressHandleWrapper(progress,
                    accessor.getTicketCount());
            TicketInputStream input = null;
            TicketOutputStream output = null;
            long counter = 0;
            try {
                TicketBuffer buffer = Lottery.getCurrent().getTicketFactory().
                        createTicketBuffer();
                // get temporary output file
                TicketFileManager fileManager = Lottery.getCurrent().
                        getLookup().lookup(TicketFileManager.class);
                TicketFileDescriptor result = fileManager.createTempFile();

                // process ticket package
                input = accessor.createStream(accessor);
                output = result.getOutputStream();
                while (input.read(buffer)) {
                    // compare the masked status of each position with the selection
                    int i = 0;
                    boolean match = true;
                    for (; (i < positions.length) && match; i++) {
                        match = (buffer.isMaskedAt(i) == positions[i]);
                    }
                    if (removeMasked) {
                        if (match) {
                            counter++;
                        } else {
                            // write ticket to result file
                            output.write(buffer);
                        }
                    } else {
                        if (match) {
                            // write ticket to result file
                            output.write(buffer);
                        } else {
                            counter++;
                        }
                    }
                    progressWrapper.increment();
                }
                output.close();

                if (null != result &&
                        !accessor.isCancelRequested() &&
                        (counter > 0)) {
                    // set modified content to package
                    accessor.setPackageContent(result);
                    StatusDisplayer.getDefault().setStatusText(
                            NbBundle.getMessage(MaskedPositionsPanel.class,
                            "Task_RemoveMasked_Finished", counter)); // NOI18N
                } else if (null != result &&
                        !accessor.isCancelRequested() &&
                        (0 == counter)) {
                    StatusDisplayer.getDefault().setStatusText(
                            NbBundle.getMessage(MaskedPositionsPanel.class,
                            "Task_No_tickets_removed")); // NOI18N
                }
            } finally {
                // close streams
                try {
                    if (null != input) {
                        input.close();
                    }
                    if (null != output) {
                        output.close();
                    }
                } catch (IOException ioE) {
                    Logger.getLogger(MaskedPositionsPanel.class.getName()).
                            log(Level.FINE,
                            "Error while closing ticket streams.", ioE);
                }

            }
        }
    }
}
