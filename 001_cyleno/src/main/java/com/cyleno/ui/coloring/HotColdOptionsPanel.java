/*
 * Options page for hot/cold number coloring. The user picks which draws count, the highest
 * frequency still treated as cold, the lowest frequency treated as hot, and a color for each
 * group. load() copies HotColdSettings into the controls and store() writes them back. Between
 * those calls, listeners on the two color buttons, the draw selector and both spinner models call
 * changed() when the user edits something. The ignoreChanges flag silences those listeners while
 * the panel is built and while load() fills the controls. After storing, any HotColdColoring found
 * in the default Lookup is told to refresh.
 */
package com.cyleno.ui.coloring;

import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.ui.api.AbstractOptionsPanel;
import com.cyleno.ui.api.ControlsFactory;
import com.cyleno.ui.api.DrawSelector;
import com.cyleno.ui.api.NumberSpinnerPair;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.netbeans.spi.options.OptionsPanelController;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;

final class HotColdOptionsPanel extends AbstractOptionsPanel {

    private final DrawSelector drawSelector;
    /**
     * Starts true so that events fired while the constructor sets up the controls do not call
     * changed(); load() clears it, so edits are reported only after the first load.
     */
    private boolean ignoreChanges = true;
    /**
     * The filter last loaded from the settings, used as the baseline for deciding whether a draw
     * selection really differs; it stays null until load(), and the draw selector listener ignores
     * all events while it is null.
     */
    private DrawFilter drawFilter = null;

    HotColdOptionsPanel() {
        initComponents();
        // Created after initComponents because its component is placed into panelDrawSelector,
        // which initComponents creates.
        drawSelector = ControlsFactory.createDefaultDrawSelector();
        panelDrawSelector.add(drawSelector.getComponent(), BorderLayout.CENTER);
        // Shared by both color buttons; the chosen color is kept as the button's background, which
        // store() reads, so only "background" property changes count as edits.
        PropertyChangeListener l = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (ignoreChanges) {
                    return;
                }
                if ("background".equals(evt.getPropertyName())) {
                    changed();
                }
            }
        };
        btnColorCold.addPropertyChangeListener(l);
        btnColorHot.addPropertyChangeListener(l);
        drawSelector.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (ignoreChanges || null == drawFilter) {
                    return;
                }
                // Only a selection that is not equal to the loaded filter marks the page as
                // changed; for example, reselecting exactly the draws that load() set yields an
                // equal filter and no changed() call.
                if ("selectedDraws".equals(evt.getPropertyName())) {
                    DrawFilter newFilter = drawSelector.getDrawFilter();
                    if (!drawFilter.equals(newFilter)) {
                        changed();
                    }
                }
            }
        });
        // The casts rely on initComponents having installed SpinnerNumberModel instances: cold
        // starts at 2 with minimum 0, hot starts at 5 with minimum 1, neither has a maximum, and
        // both step by 1.
        NumberSpinnerPair.integerPair(
                (SpinnerNumberModel) spinCold.getModel(),
                (SpinnerNumberModel) spinHot.getModel());
        ChangeListener cl = new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                if (ignoreChanges) {
                    return;
                }
                HotColdOptionsPanel.this.changed();
            }
        };
        // The listener is attached to the models rather than the spinners, so it must be added
        // after initComponents has replaced the spinners' models; a later setModel call would
        // leave it on the old model.
        spinCold.getModel().addChangeListener(cl);
        spinHot.getModel().addChangeListener(cl);
    }

	private void initComponents() {//GEN-BEGIN:initComponents
        java.awt.GridBagConstraints gridBagConstraints;

        panelDrawSelector = new javax.swing.JPanel();
        lblMaxCold = new javax.swing.JLabel();
        spinCold = ControlsFactory.createSpinner();
        btnColorCold = new org.jdesktop.swingx.JXColorSelectionButton();
        lblMinHot = new javax.swing.JLabel();
        spinHot = ControlsFactory.createSpinner();
        btnColorHot = new org.jdesktop.swingx.JXColorSelectionButton();
        lblSpacer = new javax.swing.JLabel();
        lblDraws = new javax.swing.JLabel();

        setOpaque(false);
        // Row 0 holds the draws label and the selector spanning three columns; rows 1 and 2 hold a
        // label, a spinner and a color button for cold and hot. An empty spacer in column 4, row 3
        // takes all extra width and height, so the controls stay at the top left.
        setLayout(new java.awt.GridBagLayout());

        panelDrawSelector.setOpaque(false);
        panelDrawSelector.setLayout(new java.awt.BorderLayout());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 0);
        add(panelDrawSelector, gridBagConstraints);

        org.openide.awt.Mnemonics.setLocalizedText(lblMaxCold, org.openide.util.NbBundle.getMessage(HotColdOptionsPanel.class, "HotColdOptionsPanel.lblMaxCold.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        add(lblMaxCold, gridBagConstraints);

        spinCold.setModel(new javax.swing.SpinnerNumberModel(Integer.valueOf(2), Integer.valueOf(0), null, Integer.valueOf(1)));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        add(spinCold, gridBagConstraints);

        btnColorCold.setToolTipText(org.openide.util.NbBundle.getMessage(HotColdOptionsPanel.class, "Tooltip_ChangeColor")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 20, 0, 0);
        add(btnColorCold, gridBagConstraints);

        org.openide.awt.Mnemonics.setLocalizedText(lblMinHot, org.openide.util.NbBundle.getMessage(HotColdOptionsPanel.class, "HotColdOptionsPanel.lblMinHot.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        add(lblMinHot, gridBagConstraints);

        spinHot.setModel(new javax.swing.SpinnerNumberModel(Integer.valueOf(5), Integer.valueOf(1), null, Integer.valueOf(1)));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        add(spinHot, gridBagConstraints);

        btnColorHot.setToolTipText(org.openide.util.NbBundle.getMessage(HotColdOptionsPanel.class, "Tooltip_ChangeColor")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 20, 0, 0);
        add(btnColorHot, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(lblSpacer, gridBagConstraints);

        org.openide.awt.Mnemonics.setLocalizedText(lblDraws, org.openide.util.NbBundle.getMessage(HotColdOptionsPanel.class, "HotColdOptionsPanel.lblDraws.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        add(lblDraws, gridBagConstraints);
    }//GEN-END:initComponents

    @Override
    public void load() {
        // Set before filling the controls so that the setValue, setDrawFilter and setBackground
        // calls below are not reported as user edits.
        ignoreChanges = true;
        HotColdSettings utils = HotColdSettings.getDefault();
        spinCold.setValue(utils.getMaxColdFrequency());
        spinHot.setValue(utils.getMinHotFrequency());
        // Kept as the baseline that the draw selector listener compares new selections against.
        drawFilter = utils.getDrawFilter();
        drawSelector.setDrawFilter(drawFilter);
        btnColorCold.setBackground(utils.getColdColor());
        btnColorHot.setBackground(utils.getHotColor());
        ignoreChanges = false;
    }

    @Override
    public void store() {
        HotColdSettings utils = HotColdSettings.getDefault();
        // Spinner values are read as Number and converted with intValue, so any numeric value type
        // held by the model is accepted.
        utils.setMaxColdFrequency(((Number)spinCold.getValue()).intValue());
        utils.setMinHotFrequency(((Number)spinHot.getValue()).intValue());
        utils.setDrawFilter(drawSelector.getDrawFilter());
        utils.setColdColor(btnColorCold.getBackground());
        utils.setHotColor(btnColorHot.getBackground());
        // let the hot/cold coloring recompute with the new settings
        HotColdColoring hcColoring = Lookup.getDefault().lookup(HotColdColoring.class);
        // When no HotColdColoring is registered in the default Lookup, the new settings are only
        // written to the preferences.
        if (null != hcColoring) {
            hcColoring.needsRefresh();
        }
    }

    @Override
    public boolean valid() {
        // No combination of values is rejected, so store() always receives whatever the controls
        // hold.
        return true;
    }

    public static OptionsPanelController createController() {
        // Each call to the factory builds a fresh panel; the help context id is the fully
        // qualified name of this class.
        return ControlsFactory.createOptionsController(new AbstractOptionsPanel.Factory() {
            @Override
            public AbstractOptionsPanel createSettingsPanel() {
                return new HotColdOptionsPanel();
            }
            @Override
            public HelpCtx getHelpCtx() {
                return new HelpCtx("com.cyleno.ui.coloring.HotColdOptionsPanel");
            }
        });
    }

	// Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnColorCold;
    private javax.swing.JButton btnColorHot;
    private javax.swing.JLabel lblDraws;
    private javax.swing.JLabel lblMaxCold;
    private javax.swing.JLabel lblMinHot;
    private javax.swing.JLabel lblSpacer;
    private javax.swing.JPanel panelDrawSelector;
    private javax.swing.JSpinner spinCold;
    private javax.swing.JSpinner spinHot;
    // End of variables declaration//GEN-END:variables

}
