/*
 * Import wizard step that previews the loaded lines as a field-mapping table and lets the user
 * choose how many lines are joined together. A change to either checkbox or to the count spinner
 * calls joinLines, which rebuilds the table model from importData. loadSettings pushes the stored
 * join count into the controls while adjustingValues is raised, so those writes cause no rebuilds,
 * and then rebuilds once. storeSettings writes the chosen count back, or 0 when joining is off,
 * and doValidate rejects the step when the joined data gives no field rows.
 */
package com.cyleno.wn.importer;

import com.cyleno.ui.api.ControlsFactory;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.NbBundle;

class LinesPanel extends AbstractPanel {

    public LinesPanel(ImportData importData) {
        super(importData);
        initComponents();
        
        // One listener instance serves both checkboxes, so toggling either one rebuilds the
        // preview the same way.
        ItemListener il = new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                joinLines();
            }
        };
        
        checkJoinLines.addItemListener(il);
        checkImportableOnly.addItemListener(il);
        // Each spinner step also rebuilds the preview; with joining off, the rebuild ignores the
        // spinner value.
        spinJoinLines.addChangeListener(new ChangeListener(){
            
            @Override
            public void stateChanged(ChangeEvent e) {
                joinLines();
            }
        });
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        checkJoinLines = new javax.swing.JCheckBox();
        spinJoinLines = ControlsFactory.createSpinner();
        lblJoinLines = new javax.swing.JLabel();
        scroll = new javax.swing.JScrollPane();
        table = new FieldMappingTable();
        checkImportableOnly = new javax.swing.JCheckBox();

        setLayout(new java.awt.GridBagLayout());

        checkJoinLines.setText(org.openide.util.NbBundle.getMessage(LinesPanel.class, "LinesPanel.checkJoinLines.text")); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        add(checkJoinLines, gridBagConstraints);

        // Starts at 2 and stays within 2 to 100 in steps of 1.
        spinJoinLines.setModel(new javax.swing.SpinnerNumberModel(2, 2, 100, 1));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        add(spinJoinLines, gridBagConstraints);

        lblJoinLines.setText(org.openide.util.NbBundle.getMessage(LinesPanel.class, "LinesPanel.lblJoinLines.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        add(lblJoinLines, gridBagConstraints);

        // The table sits in row 0 across four columns and takes all spare space; the join controls
        // sit in row 1 and the importable-only box in row 2.
        scroll.setViewportView(table);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(scroll, gridBagConstraints);

        // Checked by default, so the first preview passes false as the toField flag, the same
        // value doValidate passes.
        checkImportableOnly.setSelected(true);
        checkImportableOnly.setText(org.openide.util.NbBundle.getMessage(LinesPanel.class, "LinesPanel.checkImportableOnly.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        add(checkImportableOnly, gridBagConstraints);
    }

    @Override
    protected boolean isInputValid() {
        //we need no user input here, no need to signal anything
        return true;
    }
    
    @Override
    protected void initSettings() {
        // The first display of the step uses the same path as a later reload.
        loadSettings();
    }
    
    @Override
    protected void loadSettings() { 
        
        // Setting the checkbox and spinner below fires their listeners; the flag makes joinLines
        // return at once until both controls hold their final state.
        adjustingValues = true;
        // Only counts above 1 are shown as active joining, since the spinner minimum is 2; a
        // stored 0 or 1 unchecks the box and leaves the spinner value as it was.
        if(getImportSettings().getLinesToJoin()>1) {
            spinJoinLines.setValue(getImportSettings().getLinesToJoin());
            checkJoinLines.setSelected(true);
        }
        else
            checkJoinLines.setSelected(false);
        adjustingValues = false;
        
        joinLines();
        // Joining needs at least two rows, so a one-row or empty preview disables both join
        // controls.
        checkJoinLines.setEnabled(table.getRowCount()>1);
        spinJoinLines.setEnabled(table.getRowCount()>1);
    }
    
    @Override
    protected boolean doValidate() {
        
        // The result depends on the join count that joinLines has already written into the import
        // settings while the box was checked.
        String[] lines = importData.join();
        String[][] fields = importData.toFields(lines, false);
        
        // An empty field array, for example from empty input, blocks the step; notifyLater shows
        // the message without waiting for it.
        if(fields.length==0) {
            DialogDisplayer.getDefault().notifyLater(new NotifyDescriptor.Message(NbBundle.getMessage(LinesPanel.class, "Err_NotEnoughFields")));
            return false;
        }
        return true;
    }
    
    @Override
    protected void storeSettings() {
        
        if(checkJoinLines.isSelected())
            getImportSettings().setLinesToJoin(getLinesToJoin());
        else
            getImportSettings().setLinesToJoin(0);
    }
                
    private javax.swing.JCheckBox checkImportableOnly;
    private javax.swing.JCheckBox checkJoinLines;
    private javax.swing.JLabel lblJoinLines;
    private javax.swing.JScrollPane scroll;
    private javax.swing.JSpinner spinJoinLines;
    private javax.swing.JTable table;

    /**
     * Returns 0 when joining is off, otherwise the spinner value, for example 3.
     */
    private int getLinesToJoin() {
        
        if(!checkJoinLines.isSelected())
            return 0;
        return (Integer)spinJoinLines.getValue();
    }

    private void joinLines() {
        
        // Skipped while loadSettings is still writing controls; loadSettings calls this again once
        // it is done.
        if(adjustingValues)
            return;
        
        String[][] fields = (String[][])null;
        if(!checkJoinLines.isSelected())
            fields = importData.toFields(importData.getLines(), !checkImportableOnly.isSelected());
        else {
            // The count is written to the settings before join() runs, so the preview reflects the
            // spinner value at once rather than only after storeSettings.
            getImportSettings().setLinesToJoin(getLinesToJoin());
            String[] lines = importData.join();
            // The flag is the inverse of the importable-only box: checked passes false, unchecked
            // passes true.
            fields = importData.toFields(lines, !checkImportableOnly.isSelected());
        }
        FieldMappingModel model = new FieldMappingModel(fields, null);
        table.setModel(model);
        // The spinner is editable only while joining is on.
        spinJoinLines.setEnabled(checkJoinLines.isSelected());
        checkJoinLines.setEnabled(table.getRowCount()>1);
    }
    
    /**
     * Raised only inside loadSettings, around the control writes.
     */
    private boolean adjustingValues = false;

}
