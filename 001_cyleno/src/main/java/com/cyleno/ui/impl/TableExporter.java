/*
 * Shows a modal dialog for exporting one or more JTables to a file, using a format chosen from the
 * TableExportProvider instances found through the default Lookup. The caller sets the tables and
 * calls showExportDialog; pressing Export runs doExport, which asks for a target file, configures
 * the selected provider and posts the provider's export task to a background RequestProcessor.
 * This panel is handed to that task as its TaskListener: taskStarted locks the controls and
 * taskFinished unlocks them, may open the written file and closes the dialog on success. Lazy
 * evaluation on the tables' ExtendedTableModels is turned off before the task is created and
 * turned back on in taskFinished.
 */
package com.cyleno.ui.impl;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TaskAccessor;
import com.cyleno.core.api.TaskListener;
import com.cyleno.core.api.TaskRunnable;
import com.cyleno.license.License;
import com.cyleno.license.LicenseManager;
import com.cyleno.ui.api.ExtendedTaskExecutor;
import com.cyleno.ui.api.PreferencesMapper;

import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.awt.StatusDisplayer;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

public class TableExporter extends javax.swing.JPanel implements TaskListener {
    
    /**
     * Snapshot of the providers found at construction, in Lookup order; it backs the format combo
     * box and is not refreshed later.
     */
    private final List<? extends TableExportProvider> providers;
    private final String title;
    /**
     * Passed to the provider on every export; false unless setIncludeHeaders is called.
     */
    private boolean includeHeaders = false;
    private JTable mainTable;
    private JTable rowTable;
    private JTable bottomTable;
    private JTable bottomRowTable;
    private final JButton btnExport;
    /**
     * The dialog last opened by showExportDialog, which taskFinished disposes after a successful
     * export.
     */
    private Dialog currentDialog;
    /**
     * Target of the running or last export, kept so taskFinished can open it and report its path.
     */
    private File currentFile;
    /**
     * One request processor shared by every TableExporter, so export tasks run off the event
     * thread.
     */
    private static final RequestProcessor RP = new RequestProcessor(TableExporter.class);
        
    /** Creates new form TableExporter */
    public TableExporter(final String title) {
        this.title = title;
        // Must run first: it creates comboType, checkOpenWhenFinished and the other widgets used
        // below.
        initComponents();
        this.providers = new ArrayList<TableExportProvider>(Lookup.getDefault().lookupAll(TableExportProvider.class));
        this.comboType.setModel(new DefaultComboBoxModel(providers.toArray()));
        if (!providers.isEmpty()) {
            // With no providers the combo stays empty, so checkMaxColAndRow and doExport see a
            // null selection and do nothing.
            this.comboType.setSelectedIndex(0);
        }
        
        this.btnExport = new JButton(NbBundle.getMessage(TableExporter.class, "Btn_Export"));
        btnExport.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                doExport();
            }
        });
        
        // The "open when finished" option is hidden where the Desktop API cannot open files, and
        // taskFinished checks canOpenFiles again before opening.
        this.checkOpenWhenFinished.setVisible(canOpenFiles());
        this.comboType.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // A selection change fires both DESELECTED and SELECTED events; only the SELECTED
                // one rechecks the limits, so the check runs once per change.
                if (e.getStateChange() == ItemEvent.DESELECTED) {
                    return;
                }
                checkMaxColAndRow();
            }
        });
        
        // No table is set yet, so this only clears the warning label for the first provider.
        checkMaxColAndRow();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        buttonGroup = new javax.swing.ButtonGroup();
        lblType = new javax.swing.JLabel();
        comboType = new javax.swing.JComboBox();
        radioAllRows = new javax.swing.JRadioButton();
        radioSelectedRows = new javax.swing.JRadioButton();
        panelProgress = new javax.swing.JPanel();
        checkOpenWhenFinished = new javax.swing.JCheckBox();
        lblWarning = new javax.swing.JLabel();

        // Grid rows: 0 format label and combo, 1 limit warning, 2 and 3 row-scope radio buttons, 4
        // open-when-finished box, 5 progress panel.
        setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
        setPreferredSize(new java.awt.Dimension(300, 150));
        setLayout(new java.awt.GridBagLayout());

        lblType.setText(org.openide.util.NbBundle.getMessage(TableExporter.class, "TableExporter.lblType.text")); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        add(lblType, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        add(comboType, gridBagConstraints);

        buttonGroup.add(radioAllRows);
        // "All rows" is the default scope; showExportDialog forces it when nothing is selected.
        radioAllRows.setSelected(true);
        radioAllRows.setText(org.openide.util.NbBundle.getMessage(TableExporter.class, "TableExporter.radioAllRows.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        add(radioAllRows, gridBagConstraints);

        buttonGroup.add(radioSelectedRows);
        radioSelectedRows.setText(org.openide.util.NbBundle.getMessage(TableExporter.class, "TableExporter.radioSelectedRows.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        add(radioSelectedRows, gridBagConstraints);

        // The progress panel is empty here; doExport hands it to the provider's export task, and
        // it takes all spare space in row 5.
        panelProgress.setMinimumSize(new java.awt.Dimension(30, 30));

        GroupLayout panelProgressLayout = new GroupLayout(panelProgress);
        panelProgress.setLayout(panelProgressLayout);
        panelProgressLayout.setHorizontalGroup(
            panelProgressLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 417, Short.MAX_VALUE)
        );
        panelProgressLayout.setVerticalGroup(
            panelProgressLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 156, Short.MAX_VALUE)
        );
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(15, 0, 0, 0);
        add(panelProgress, gridBagConstraints);

        checkOpenWhenFinished.setText(org.openide.util.NbBundle.getMessage(TableExporter.class, "TableExporter.checkOpenWhenFinished.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        add(checkOpenWhenFinished, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        add(lblWarning, gridBagConstraints);

    }// </editor-fold>//GEN-END:initComponents
    
    public void showExportDialog() {
        // setMainTable must have been called first, because the row selection and the limit check
        // read mainTable.
        if (null == this.mainTable) {
            throw new IllegalStateException();
        }
        if (!SwingUtilities.isEventDispatchThread()) {
            // Re-enters itself on the event dispatch thread, since it builds and shows Swing
            // components.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    showExportDialog();
                }
            });
            return;
        }
        final JButton btnCancel = new JButton(NbBundle.getMessage(TableExporter.class, "BTN_Cancel"));
        assert null != mainTable;
        final int selRows = mainTable.getSelectedRowCount();
        // Nothing is selected, so only "all rows" makes sense: it is forced on and both choices
        // are locked.
        if (0 == selRows) {
            this.radioAllRows.setSelected(true);
            this.radioAllRows.setEnabled(false);
            this.radioSelectedRows.setEnabled(false);
        }
        
        DialogDescriptor dd = new DialogDescriptor(
                this, 
                NbBundle.getMessage(TableExporter.class, "Title_Export", this.title),
                true,
                new Object[] {btnExport, btnCancel},
                (Object)btnExport,
                DialogDescriptor.DEFAULT_ALIGN,
                new HelpCtx("com.cyleno.ui.impl.TableExporter"),
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {}
                });
        // Only Cancel closes the dialog; Export leaves it open while the task runs, and
        // taskFinished disposes it when the export succeeds.
        dd.setClosingOptions(new Object[] {btnCancel});
        Dialog dlg = DialogDisplayer.getDefault().createDialog(dd);
        
        PreferencesMapper prefsMapper = PreferencesMapper.forClass(
                TableExporter.class, Lottery.getCurrent().getPreferences());
        // Restores the window bounds, the open-when-finished flag (default true) and the chosen
        // format index (default 0) from the current lottery's preferences.
        prefsMapper.map("window", dlg);
        prefsMapper.map("openFile", true, checkOpenWhenFinished);
        prefsMapper.map("exportFormat", 0, comboType);
        
        // Runs again now that the tables are set and the restored format may differ from the one
        // checked in the constructor.
        checkMaxColAndRow();
        this.currentDialog = dlg;
        // The dialog is modal, so this blocks until it is closed and the mapped values are stored
        // only afterwards.
        dlg.setVisible(true);
        
        prefsMapper.store();
    }

    /**
     * Must call it once prior to calling showExportDialog()
     * 
     * @param mainTable the results table. Will also be used to see if there 
     * are selected rows. Cannot be <code>null</code>
     */
    public void setMainTable(JTable mainTable) {
        this.mainTable = mainTable;
    }
    
    /**
     * The row table's columns are added to mainTable's when checking the provider's column limit.
     */
    public void setMainRowTable(JTable rowTable) {
        this.rowTable = rowTable;
    }
    
    /**
     * The bottom table's rows are added to mainTable's when checking the provider's row limit.
     */
    public void setBottomTable(JTable bottomTable) {
        this.bottomTable = bottomTable;
    }
    
    /**
     * Passed to the export task and to setLazy but not counted in the limit check.
     */
    public void setBottomRowTable(JTable bottomRowTable) {
        this.bottomRowTable = bottomRowTable;
    }

    public void setIncludeHeaders(boolean includeHeaders) {
        this.includeHeaders = includeHeaders;
    }

// Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroup;
    private javax.swing.JCheckBox checkOpenWhenFinished;
    private javax.swing.JComboBox comboType;
    private javax.swing.JLabel lblType;
    private javax.swing.JLabel lblWarning;
    private javax.swing.JPanel panelProgress;
    private javax.swing.JRadioButton radioAllRows;
    private javax.swing.JRadioButton radioSelectedRows;
    // End of variables declaration//GEN-END:variables
    private void checkMaxColAndRow() {
        // Shows a warning when the tables exceed the selected provider's maximum rows or columns;
        // exporting is still allowed.
        final TableExportProvider provider = (TableExportProvider) comboType.getSelectedItem();
        if (null == provider) {
            return;
        }
        boolean isOutOfLimits = false;
        if (null != this.mainTable) {
            // Example: mainTable with 100 rows and 10 columns, bottomTable with 5 rows and
            // rowTable with 2 columns give 105 rows and 12 columns to compare against the
            // provider's maxima.
            int rowCount = mainTable.getRowCount();
            if (null != this.bottomTable) {
                rowCount += bottomTable.getRowCount();
            }
            int colCount = mainTable.getColumnCount();
            if (null != this.rowTable) {
                colCount += rowTable.getColumnCount();
            }
            // With no main table set, the result stays false and any earlier warning is cleared.
            isOutOfLimits = ((colCount > provider.getMaxColumn()) || (rowCount > provider.getMaxRow()));
        }
        lblWarning.setIcon(isOutOfLimits ? Utilities.ICON_WARNING : Utilities.ICON_EMPTY);
        lblWarning.setText(
                isOutOfLimits ?
                    NbBundle.getMessage(
                        TableExporter.class, 
                        "Warn_TooManyRowsOrCols", 
                        provider.getMaxRow(),
                        provider.getMaxColumn()
                    ) : null
        );        
    }

    
    /**
     * Static, so the last directory chosen is shared by all exporters and reused for the next
     * export; it starts as the current lottery's directory.
     */
    private static File currentDirectory;
    
    private void doExport() {
        // The license is checked against the current time before anything else; an invalid license
        // shows the register dialog and nothing is exported.
        if (! License.isValid(System.currentTimeMillis())) {
            LicenseManager.showRegisterNowDialog();
            return;
        }        
        final TableExportProvider provider = (TableExportProvider) comboType.getSelectedItem();
        if (null == provider) {
            return;
        }
        if (null == currentDirectory) {
            currentDirectory = Lottery.getCurrent().getLotteryDir();
        }
        final JFileChooser chooser = new JFileChooser(currentDirectory);
        chooser.setAcceptAllFileFilterUsed(true);
        chooser.setDialogTitle(NbBundle.getMessage(TableExporter.class, "Title_Export", this.title));
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setMultiSelectionEnabled(false);
        
        final FileFilter filter = provider.getFileFilter();
        chooser.addChoosableFileFilter(filter);
        // The provider's filter is added and preselected, while the accept-all filter stays
        // available.
        chooser.setFileFilter(filter);
        
        String fileName = this.title;
        // Replace Problematic Characters On File Name
        fileName = fileName.replaceAll("\\\\", " ");
        fileName = fileName.replaceAll("\\/", " ");
        
        chooser.setSelectedFile(new File(fileName));
        if (JFileChooser.APPROVE_OPTION != chooser.showSaveDialog(this)) {
            return;
        }
        // Remembered even if the overwrite question below is answered No.
        currentDirectory = chooser.getCurrentDirectory();
        File selFile = chooser.getSelectedFile();
        
        String extension = provider.getDefaultFileExtension();
        // The comparison is on the lower-cased name, so with an extension of ".csv", "Report"
        // becomes "Report.csv" while "REPORT.CSV" is kept as is.
        if (!selFile.getName().toLowerCase().endsWith(extension)) {
            selFile = new File(selFile.getParentFile(), selFile.getName()+extension);
        }
        // An existing file is replaced only after the user answers Yes; any other answer cancels
        // the export.
        if (selFile.exists() && (NotifyDescriptor.YES_OPTION != 
                    DialogDisplayer.getDefault().notify(new NotifyDescriptor.Confirmation(
                        NbBundle.getMessage(TableExporter.class, "Ask_OverWriteFile"),
                        NotifyDescriptor.YES_NO_OPTION
                    )))) {
            return;
        }
        
        // The provider is configured before its task is created, with the row scope from the radio
        // buttons and the header flag from setIncludeHeaders.
        provider.setExportSelectedRowsOnly(radioSelectedRows.isSelected());
        provider.setIncludeHeaders(this.includeHeaders);

        this.currentFile = selFile;
        // Lazy evaluation is turned off before the task reads the tables; taskFinished turns it
        // back on.
        setLazy(false);
        final ExtendedTaskExecutor<TaskAccessor> task = provider.createExporterTask(
                this.title,
                selFile, 
                panelProgress,
                this.mainTable,
                this.rowTable,
                this.bottomTable,
                this.bottomRowTable);
        // This panel is passed as the TaskListener, whose taskStarted and taskFinished update the
        // dialog around the export.
        RP.post(TaskRunnable.create(task, this));
    }
    
    public void taskStarted() {
        // The Swing changes are queued on the event thread whatever thread calls this; export and
        // format choice are locked while the task runs.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                btnExport.setEnabled(false);
                // The row-scope buttons stay usable only when mainTable has a selection.
                radioAllRows.setEnabled(mainTable.getSelectedRowCount() > 0);
                radioSelectedRows.setEnabled(mainTable.getSelectedRowCount() > 0);
                comboType.setEnabled(false);
            }
        });
        
    }

    public void taskFinished(final boolean aborted) {
        // Restores lazy evaluation at once on the calling thread, before the UI updates below run.
        setLazy(true);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // An aborted export skips opening the file and the status message.
                if (! aborted) {
                    if (canOpenFiles() &&
                            checkOpenWhenFinished.isSelected()) {
                        // Opening needs both Desktop OPEN support and the checkbox ticked.
                        openFile(currentFile);
                    }
                    StatusDisplayer.getDefault().setStatusText(
                            NbBundle.getMessage(TableExporter.class, 
                            "Status_Exported", currentFile.getAbsolutePath()));
                }
                // Controls are unlocked in every case, so after an abort the dialog can be used
                // again.
                radioAllRows.setEnabled(mainTable.getSelectedRowCount() > 0);
                radioSelectedRows.setEnabled(mainTable.getSelectedRowCount() > 0);
                comboType.setEnabled(true);
                btnExport.setEnabled(true);
                if (! aborted) {
                    // Only a successful export closes the dialog; after an abort it stays open.
                    TableExporter.this.currentDialog.dispose();
                }
            }
        });
        
    }
    
    /**
     * Can we open files or not? (We need the Desktop API to open files).
     * @return <code>false</code> if we do not have Desktop APIs or 
     * we cannot open files.
     */
    private boolean canOpenFiles() {
        // isDesktopSupported is checked first because Desktop.getDesktop throws when the platform
        // has no Desktop support.
        if (! Desktop.isDesktopSupported()) return false;
        final Desktop d = Desktop.getDesktop();
        return d.isSupported(Desktop.Action.OPEN);
    }

    private void openFile(File fileToOpen) {
        // The file must exist and be readable; otherwise a message with its absolute path is shown
        // instead.
        if (fileToOpen.exists() && fileToOpen.canRead()) {
            final Desktop d = Desktop.getDesktop();
            try {
                d.open(fileToOpen);
            } catch (IOException ioE) {
                DialogDisplayer.getDefault().notifyLater(new NotifyDescriptor.Message(
                        NbBundle.getMessage(TableExporter.class, "Err_OpenDefaultApp")
                ));
            }
        } else {
            DialogDisplayer.getDefault().notifyLater(new NotifyDescriptor.Message(
                    NbBundle.getMessage(TableExporter.class, "Err_CannotFindExportedFile", 
                    fileToOpen.getAbsolutePath())
            ));
        }
    }

    /** Disables/Enables Lazy Evaluation. Must be called with 'false' prior to exporting and
     * with 'true' immediately upon exporting.
     * 
     * @param lazyEvaluation what we're setting the Lazy Evaluation to 
     */
    private void setLazy(boolean lazyEvaluation) {
        // Each of the four tables is switched only if it is set and its model is an
        // ExtendedTableModel; other tables are left alone.
        if ((null != mainTable) && (mainTable.getModel() instanceof ExtendedTableModel)) {
            ((ExtendedTableModel)mainTable.getModel()).setLazy(lazyEvaluation);
        }
        if ((null != rowTable) && (rowTable.getModel() instanceof ExtendedTableModel)) {
            ((ExtendedTableModel)rowTable.getModel()).setLazy(lazyEvaluation);
        }
        if ((null != bottomTable) && (bottomTable.getModel() instanceof ExtendedTableModel)) {
            ((ExtendedTableModel)bottomTable.getModel()).setLazy(lazyEvaluation);
        }
        if ((null != bottomRowTable) && (bottomRowTable.getModel() instanceof ExtendedTableModel)) {
            ((ExtendedTableModel)bottomRowTable.getModel()).setLazy(lazyEvaluation);
        }
    }
    
}
