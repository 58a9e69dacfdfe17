/*
 * Asks for a count and an accept or reject mode, then runs SystematicSelectionExecutor on the
 * current ticket package under write access. The constructor caps the spinner's maximum using the
 * package's ticket count. showDialog binds the window geometry, the toggles and the count to the
 * current lottery's preferences. Only after OK does it store the preferences and start the
 * executor. initComponents is form-generated layout.
 */
package com.cyleno.filtering.impl;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.ticketpackage.TicketPackage;
import com.cyleno.ui.api.ControlsFactory;
import com.cyleno.ui.api.PreferencesMapper;

import java.awt.Dialog;

import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

class SystematicSelectionPanel extends JPanel {

	public SystematicSelectionPanel() {
		initComponents();
		// Must run after initComponents, which installs the SpinnerNumberModel that this cast
		// relies on.
		SpinnerNumberModel model = (SpinnerNumberModel)spinCount.getModel();
		// Maximum is half the ticket count, floored at 2: 10 tickets gives 5, 3 tickets gives
		// 3/2=1 and so 2, and 1,000,000 tickets gives 500000, which exceeds the form's 100000.
		int max = Math.max(2, Math.min(Integer.MAX_VALUE,
				(int)TicketPackage.getCurrent().getTicketCount() / 2));
		model.setMaximum(max);
	}
	
       @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        buttonGroup1 = new javax.swing.ButtonGroup();
        toggleAccept = new javax.swing.JToggleButton();
        toggleReject = new javax.swing.JToggleButton();
        spinCount = ControlsFactory.createSpinner();
        lbl = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();

        setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
        setLayout(new java.awt.GridBagLayout());

        // The button group keeps the two toggles mutually exclusive, and accept starts selected.
        buttonGroup1.add(toggleAccept);
        toggleAccept.setSelected(true);
        toggleAccept.setText(org.openide.util.NbBundle.getMessage(SystematicSelectionPanel.class, "SystematicSelectionPanel.toggleAccept.text")); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(toggleAccept, gridBagConstraints);

        buttonGroup1.add(toggleReject);
        toggleReject.setText(org.openide.util.NbBundle.getMessage(SystematicSelectionPanel.class, "SystematicSelectionPanel.toggleReject.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(toggleReject, gridBagConstraints);

        // Start value 2, minimum 2, step 1; the constructor later overwrites the maximum.
        spinCount.setModel(new javax.swing.SpinnerNumberModel(2, 2, 100000, 1));
        gridBagConstraints = new java.awt.GridBagConstraints();
        // Columns run left to right as the two toggles, jLabel1 at 2, the spinner at 3 and lbl at
        // 4, all in row 0.
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        add(spinCount, gridBagConstraints);

        lbl.setText(org.openide.util.NbBundle.getMessage(SystematicSelectionPanel.class, "SystematicSelectionPanel.lbl.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        add(lbl, gridBagConstraints);

        jLabel1.setText(org.openide.util.NbBundle.getMessage(SystematicSelectionPanel.class, "SystematicSelectionPanel.jLabel1.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        add(jLabel1, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

	public void showDialog() {
		// Modal OK/Cancel dialog whose help context is keyed by this class's name.
		DialogDescriptor dd = new DialogDescriptor(this,
				NbBundle.getMessage(SystematicSelectionPanel.class, "TITLE_SYSTEMATIC_SELECTION"),
				true, DialogDescriptor.OK_CANCEL_OPTION, null, 0,
				new HelpCtx(SystematicSelectionPanel.class.getName()),
				null);
		Dialog dlg = DialogDisplayer.getDefault().createDialog (dd);
		PreferencesMapper prefsMapper = PreferencesMapper.forClass(
				SystematicSelectionPanel.class, Lottery.getCurrent().getPreferences());
		prefsMapper.map("window", dlg);
		prefsMapper.map("accept", true, toggleAccept);
		prefsMapper.map("reject", false, toggleReject);
		// The constructor keeps the maximum at 2 or more, so this default is 2.
		int defValue = Math.min(2, ((Number)((SpinnerNumberModel)spinCount.getModel()).getMaximum()).intValue());
		prefsMapper.map("count", defValue, spinCount);
		dlg.setVisible(true);
		// Cancel or closing the window returns without storing preferences or running anything.
		if (dd.getValue() != DialogDescriptor.OK_OPTION) {
			return;
		}
		// Preferences are saved before the executor starts, so the next dialog reopens with these
		// choices.
		prefsMapper.store();
		SystematicSelectionExecutor exec = new SystematicSelectionExecutor(
				((Number)spinCount.getValue()).intValue(), toggleAccept.isSelected());
		TicketPackage.getCurrent().writeAccess(exec);
	}
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel lbl;
    private javax.swing.JSpinner spinCount;
    private javax.swing.JToggleButton toggleAccept;
    private javax.swing.JToggleButton toggleReject;
    // End of variables declaration//GEN-END:variables

}
