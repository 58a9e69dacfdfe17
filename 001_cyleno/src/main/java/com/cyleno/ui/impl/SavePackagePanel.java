/*
 * A dialog panel that exports the current ticket package to a chosen file, optionally limited to
 * tagged or untagged tickets. showDialog() opens a modal dialog with Save and Cancel buttons and
 * blocks until the dialog is disposed, then returns `saved`. Save calls exportPackage(), which
 * runs an export executor through the package's readAccess and keeps the returned Cancellable for
 * the Cancel button. With stayVisibleWhileSaving, the dialog stays open with its controls disabled
 * until taskFinished closes it; otherwise Save disposes it before the export starts.
 */
package com.cyleno.ui.impl;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TaskListener;
import com.cyleno.core.api.TicketFactory;
import com.cyleno.core.api.io.TicketFileDescriptor;
import com.cyleno.core.api.ticketpackage.PackageExecutorFactory;
import com.cyleno.core.api.ticketpackage.TicketPackage;
import com.cyleno.core.impl.TicketFactoryImpl;
import com.cyleno.ui.api.ControlsFactory;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.awt.Mnemonics;
import org.openide.util.Cancellable;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

public class SavePackagePanel extends JPanel {
    
    /**
     * Starts as the initial file and follows the file selector's "selectedTicketFile" changes; it
     * is both the export target and the basis for the size estimate.
     */
    private TicketFileDescriptor selectedFile;
    private final boolean stayVisibleWhileSaving;
    /**
     * Set by exportPackage(); Cancel only cancels it while it is non-null.
     */
    private Cancellable cancelTask;
    private final JComponent fileSelector;
    private final JButton btnExport;
    private final JButton btnCancel;
    
    private Dialog currentDialog;
    /**
     * Volatile because taskFinished writes it while showDialog reads it.
     */
    private volatile boolean saved;

    public SavePackagePanel(TicketFileDescriptor initialFile, boolean stayVisibleWhileSaving) {
        this.stayVisibleWhileSaving = stayVisibleWhileSaving;
        btnExport = new JButton();
        btnCancel = new JButton();
        Mnemonics.setLocalizedText(btnExport, NbBundle.getMessage(SavePackagePanel.class, "Btn_Save"));
        Mnemonics.setLocalizedText(btnCancel, NbBundle.getMessage(SavePackagePanel.class, "Btn_Cancel"));
        HelpCtx.setHelpIDString(this, SavePackagePanel.class.getName());
        // Must precede updateTicketCount() and panelSelector.add, because both use components
        // created here.
        initComponents();
        selectedFile = initialFile;
        updateTicketCount();
        fileSelector = ControlsFactory.createTicketFileSelector(false, initialFile, NbBundle.getMessage(SavePackagePanel.class, "LBL_FileSelector_Export_to_File"), NbBundle.getMessage(SavePackagePanel.class, "LBL_ExportToFile_BrowserTitle"));
        panelSelector.add(fileSelector, BorderLayout.CENTER);
        fileSelector.addPropertyChangeListener("selectedTicketFile", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                selectedFile = (TicketFileDescriptor)evt.getNewValue();
                // A negative ticket count forces both checkboxes on and locks them, so the whole
                // package is exported to such a file.
                if (selectedFile.getTicketCount() < 0) {
                    checkTagged.setSelected(true);
                    checkUnTagged.setSelected(true);
                    checkTagged.setEnabled(false);
                    checkUnTagged.setEnabled(false);
                }
                else {
                    checkTagged.setEnabled(true);
                    checkUnTagged.setEnabled(true);
                }
                updateTicketCount();
            }
        });
        ItemListener itemListener = new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Save stays disabled while neither tagged nor untagged tickets are chosen.
                btnExport.setEnabled(checkTagged.isSelected() || checkUnTagged.isSelected());
            }
        };
        checkTagged.addItemListener(itemListener);
        checkUnTagged.addItemListener(itemListener);
        btnExport.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // When the dialog does not stay visible, it is disposed before the export even
                // begins.
                if (!stayVisibleWhileSaving) {
                    currentDialog.dispose();
                }
                exportPackage();
            }
        });
        btnCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (null != cancelTask) {
                    cancelTask.cancel();
                }
                currentDialog.dispose();
            }
        });
    }
    
    private void updateTicketCount() {
        StringBuilder buffer = new StringBuilder();
        // Builds text such as "1000 tickets", adding a byte size in parentheses only when the
        // selected descriptor's class name contains "ByteTicketFileDescriptor".
        buffer.append(MessageFormat.format("{0}",TicketPackage.getCurrent().getTicketCount()));
        buffer.append(' ');
        buffer.append(NbBundle.getMessage(TicketFileSelector.class, "LBL_tickets"));
        if (null != selectedFile) {
            if (selectedFile.getClass().getName().contains("ByteTicketFileDescriptor")) {
                buffer.append(' ');
                buffer.append('(');
                TicketFactory tf = Lottery.getCurrent().getTicketFactory();
                TicketFactoryImpl tfImpl = com.cyleno.core.impl.Accessor.DEFAULT.getTicketFactoryImpl(tf);
                // The size is ticket count times bytes per ticket; for example, 1000 tickets at 6
                // bytes each gives 6000, which bytes2String formats.
                long byteSize = TicketPackage.getCurrent().getTicketCount() * tfImpl.getTicketByteSize();
                buffer.append(TicketFileSelector.bytes2String(byteSize));
                buffer.append(')');
            }
        }
        lblTicketCount.setText(buffer.toString());
    }

    /**
     * @return true when the package was saved; the modal form returns once the saving finished
     */
    public boolean showDialog() {
        // A modal descriptor whose own options are the Save and Cancel buttons, with Save as the
        // default.
        DialogDescriptor dd = new DialogDescriptor(this, NbBundle.getMessage(SavePackagePanel.class, "Title_Save_Package_to_File"), true, new Object[]{btnExport, btnCancel}, btnExport, DialogDescriptor.DEFAULT_ALIGN, HelpCtx.findHelp(this), null);
        // An empty closing-options array means pressing a button does not close the dialog; the
        // buttons' listeners dispose it themselves.
        dd.setClosingOptions(new Object[0]);
        currentDialog = DialogDisplayer.getDefault().createDialog(dd);
        // Blocks here because the dialog is modal, and returns once some listener disposes it.
        currentDialog.setVisible(true);
        return saved;
    }
    
    private void exportPackage() {
        TicketPackage pkg = TicketPackage.getCurrent();
        // With no current package, nothing is exported and `saved` keeps its value.
        if (null == pkg)
            return;
        TaskListener callback = new TaskListener() {

            @Override
            public void taskStarted() {
            }

            @Override
            public void taskFinished(boolean aborted) {
                // Records success unless the task reports that it was aborted.
                saved = !aborted;
                // In the non-staying mode currentDialog has already been cleared to null, so there
                // is nothing left to dispose.
                if (null != currentDialog) {
                    currentDialog.dispose();
                }
                com.cyleno.core.api.Utilities.logActivity("Package - save to - "+selectedFile.toString());
            }
        };
        // The checkbox states choose which tickets the executor writes; readAccess returns the
        // handle used by Cancel.
        cancelTask = pkg.readAccess(PackageExecutorFactory.createExportExecutor(selectedFile, checkTagged.isSelected(), checkUnTagged.isSelected()), callback);
        if (stayVisibleWhileSaving) {
            // Leaves only Cancel active while the export runs in the dialog.
            btnExport.setEnabled(false);
            checkTagged.setEnabled(false);
            checkUnTagged.setEnabled(false);
            fileSelector.setEnabled(false);
        }
        else {
            // Clears the references so that the callback does not dispose the dialog a second
            // time.
            currentDialog = null;
            cancelTask = null;
        }
    }
    
    private JCheckBox checkTagged;
    private JCheckBox checkUnTagged;
    private JLabel filler;
    private JLabel lblTicketCount;
    private JLabel lblTickets;
    private JPanel panelSelector;

    /**
     * Row 0 holds the file selector across four columns, row 1 the ticket count, and row 2 a label
     * and both checkboxes. The filler in column 3 takes the spare space, and both checkboxes start
     * selected.
     */
    private void initComponents() {
        GridBagConstraints gridBagConstraints;

        checkUnTagged = new JCheckBox();
        filler = new JLabel();
        lblTickets = new JLabel();
        panelSelector = new JPanel();
        checkTagged = new JCheckBox();
        lblTicketCount = new JLabel();

        setLayout(new GridBagLayout());

        checkUnTagged.setMnemonic('U');
        checkUnTagged.setSelected(true);
        checkUnTagged.setText(NbBundle.getMessage(SavePackagePanel.class, "SavePackagePanel.checkUnTagged.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 0, 10, 10);
        add(checkUnTagged, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(filler, gridBagConstraints);

        lblTickets.setText(NbBundle.getMessage(SavePackagePanel.class, "SavePackagePanel.lblTickets.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 10, 10, 3);
        add(lblTickets, gridBagConstraints);

        panelSelector.setOpaque(false);
        panelSelector.setLayout(new BorderLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        add(panelSelector, gridBagConstraints);

        checkTagged.setMnemonic('T');
        checkTagged.setSelected(true);
        checkTagged.setText(NbBundle.getMessage(SavePackagePanel.class, "SavePackagePanel.checkTagged.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 0, 10, 3);
        add(checkTagged, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 10, 0, 10);
        add(lblTicketCount, gridBagConstraints);
    }

}
