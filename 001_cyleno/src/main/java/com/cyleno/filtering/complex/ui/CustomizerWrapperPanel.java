/*
 * Wraps a filter's customizer component in a scrollable panel and adds a header with the filter
 * name and a validation hint. When a group is given, the header also shows accept/reject toggles
 * and a notes field. The customizer is created in addNotify and dropped in removeNotify, so it
 * exists only while the panel is in a displayed hierarchy. Edits in the customizer, the toggles or
 * the notes go through applyChanges, which posts run to the event queue. run validates, and only
 * on a valid result writes settings back to the filter and group, refreshes the node, clears the
 * preview counter and notifies the complex filter.
 */
package com.cyleno.filtering.complex.ui;

import com.cyleno.filtering.api.FilterCustomizer;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.filtering.api.FilterValidationResult;
import com.cyleno.filtering.complex.ComplexFilter;
import com.cyleno.filtering.complex.GroupFilterSettings;
import com.cyleno.filtering.complex.PreviewTicketCounter;
import com.cyleno.filtering.impl.Accessor;
import com.cyleno.ui.impl.Utilities;
import com.cyleno.ui.support.ScrollablePanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.openide.nodes.Node;
import org.openide.util.HelpCtx;

/**
 * Implements Runnable so the panel itself can be posted with invokeLater as the deferred apply
 * step.
 */
class CustomizerWrapperPanel extends ScrollablePanel implements Runnable, Scrollable {
    /**
     * Consulted in run: its lookup supplies the PreviewTicketCounter and ComplexFilter, and a
     * FilterSettingsNode gets its description change fired.
     */
    private final Node node;
    private final FilterSettings filter;
    /**
     * May be null; null hides every group-specific control and skips reading and writing the
     * accept flag and notes.
     */
    private final GroupFilterSettings group;
    /**
     * Non-null only between addNotify and removeNotify; run returns early when it is null, so a
     * run still queued after removal does nothing.
     */
    private FilterCustomizer customizer;
    private final PropertyChangeListener changeListener;
    private final boolean isReadonly;
    /**
     * True while addNotify loads group values and while run executes. Events caused by the panel's
     * own updates then queue no further apply, such as setText firing both remove and insert
     * document events.
     */
    private boolean ignoreChanges = false;

    public CustomizerWrapperPanel(final Node node, final FilterSettings filter, final GroupFilterSettings group,
            final boolean isReadonly) {
        // Must come first because every following line uses components that initComponents
        // creates.
        initComponents();

        this.node = node;
        this.filter = filter;
        this.group = group;
        this.isReadonly = isReadonly;

        lblFilterName.setFont(lblFilterName.getFont().deriveFont(Font.BOLD));
        lblFilterName.setText(filter.getDisplayName());

        // Without a group there is no accept flag or notes to edit, so those controls are hidden
        // rather than disabled.
        toggleAccept.setVisible(group != null);
        toggleReject.setVisible(group != null);
        lblMatchingTickets.setVisible(group != null);
        lblNotes.setVisible(group != null);
        txtNotes.setVisible(group != null);

        changeListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                // Only "filterSettings" events from the customizer count; any other property name
                // is ignored.
                if ("filterSettings".equals(evt.getPropertyName()) && !ignoreChanges) {
                    applyChanges();
                }
            }
        };

        // In a ButtonGroup one click fires a deselect on one button and a select on the other. A
        // single switch can therefore queue run twice, and the second pass validates and writes
        // the same state again.
        ItemListener toggleListener = new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                applyChanges();
            }
        };

        toggleAccept.addItemListener(toggleListener);
        toggleReject.addItemListener(toggleListener);
        // Every kind of notes edit queues an apply, so notes are written back on each keystroke
        // once the event queue reaches run.
        txtNotes.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(final DocumentEvent e) {
                applyChanges();
            }

            @Override
            public void removeUpdate(final DocumentEvent e) {
                applyChanges();
            }

            @Override
            public void changedUpdate(final DocumentEvent e) {
                applyChanges();
            }
        });

        // Besides disabling these controls, read-only mode also makes applyChanges return early,
        // so no listener ever writes anything.
        if (isReadonly) {
            toggleAccept.setEnabled(false);
            toggleReject.setEnabled(false);
            txtNotes.setEditable(false);
        }

        HelpCtx.setHelpIDString(this, filter.getHelpCtx().getHelpID());
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // GEN-BEGIN:initComponents
    private void initComponents() {

        buttonGroupMatchingTickets = new javax.swing.ButtonGroup();
        panelTop = new javax.swing.JPanel();
        lblFilterName = new javax.swing.JLabel();
        lblMatchingTickets = new javax.swing.JLabel();
        panelHint = new javax.swing.JPanel();
        toggleAccept = new javax.swing.JToggleButton();
        toggleReject = new javax.swing.JToggleButton();
        lblNotes = new javax.swing.JLabel();
        txtNotes = new javax.swing.JTextField();
        panelCustomizer = new javax.swing.JPanel();

        setLayout(new java.awt.GridBagLayout());

        panelTop.setLayout(new java.awt.GridBagLayout());

        java.awt.GridBagConstraints gridBagConstraints;
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 15);
        panelTop.add(lblFilterName, gridBagConstraints);

        lblMatchingTickets.setText(org.openide.util.NbBundle.getMessage(CustomizerWrapperPanel.class, "CustomizerWrapperPanel.lblMatchingTickets.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        panelTop.add(lblMatchingTickets, gridBagConstraints);

        panelHint.setLayout(new java.awt.BorderLayout());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        panelTop.add(panelHint, gridBagConstraints);

        buttonGroupMatchingTickets.add(toggleAccept);
        toggleAccept.setText(org.openide.util.NbBundle.getMessage(CustomizerWrapperPanel.class, "CustomizerWrapperPanel.toggleAccept.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        panelTop.add(toggleAccept, gridBagConstraints);

        buttonGroupMatchingTickets.add(toggleReject);
        toggleReject.setText(org.openide.util.NbBundle.getMessage(CustomizerWrapperPanel.class, "CustomizerWrapperPanel.toggleReject.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        panelTop.add(toggleReject, gridBagConstraints);

        lblNotes.setText(org.openide.util.NbBundle.getMessage(CustomizerWrapperPanel.class, "CustomizerWrapperPanel.lblNotes.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 3);
        panelTop.add(lblNotes, gridBagConstraints);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        panelTop.add(txtNotes, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        add(panelTop, gridBagConstraints);

        panelCustomizer.setLayout(new java.awt.BorderLayout());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        add(panelCustomizer, gridBagConstraints);
    }//GEN-END:initComponents

    @Override
    public void addNotify() {
        super.addNotify();

        // A new customizer is built on each add, so a panel removed and added again gets a fresh
        // one. stripMnemonics clears the underline display on its buttons and labels.
        customizer = filter.createCustomizer();
        stripMnemonics(customizer);

        // The listener is attached only when editable; in read-only mode every component of the
        // customizer is disabled instead.
        if (!isReadonly) {
            customizer.addPropertyChangeListener(changeListener);
        } else {
            Utilities.disableAll(customizer);
        }

        panelCustomizer.add(customizer, BorderLayout.CENTER);

        // Loading the stored accept flag and notes fires item and document events; ignoreChanges
        // is raised around it so loading is not mistaken for a user edit.
        if (null != group) {
            final boolean accept = group.isAcceptMatchingTickets(filter);
            ignoreChanges = true;
            toggleAccept.setSelected(accept);
            toggleReject.setSelected(!accept);
            txtNotes.setText(group.getNotes(filter));
            ignoreChanges = false;
        }

        // Validates once on display so the hint reflects the current settings before any edit is
        // made.
        final FilterValidationResult fvr = Accessor.DEFAULT.createFilterValidationResult();
        customizer.validate(fvr);
        panelHint.removeAll();
        panelHint.add(Accessor.DEFAULT.toSimpleComponent(fvr), BorderLayout.WEST);
    }

    @Override
    public void removeNotify() {
        super.removeNotify();

        // The customizer is removed from the layout, detached from the listener and dropped; the
        // null check covers a removeNotify without a prior addNotify.
        panelCustomizer.removeAll();

        if (null != customizer) {
            customizer.removePropertyChangeListener(changeListener);
        }

        customizer = null;
    }

    /**
     * Defers the work to the end of the event queue, so run sees the state after the current event
     * has finished, e.g. after the button group has completed its toggle.
     */
    private void applyChanges() {
        if (ignoreChanges || isReadonly) {
            return;
        }

        SwingUtilities.invokeLater(this);
    }

    @Override
    public void run() {
        if (null == customizer) {
            return;
        }

        // Raised for the whole pass so property changes fired by customizer.applyChanges or the
        // group setters do not queue another run.
        ignoreChanges = true;
        final FilterValidationResult fvr = Accessor.DEFAULT.createFilterValidationResult();
        customizer.validate(fvr);

        // An invalid result writes nothing to the filter or group; only the hint below is updated
        // to show the problem.
        if (fvr.isValid() && !isReadonly) {
            customizer.applyChanges();

            if (null != group) {
                group.setAcceptMatchingTickets(filter, toggleAccept.isSelected());
                group.setNotes(filter, txtNotes.getText());
            }

            if (node instanceof FilterSettingsNode) {
                ((FilterSettingsNode)node).fireDescriptionPropertyChange();
            }

            // The cached preview count no longer matches the changed condition, so it is cleared.
            final PreviewTicketCounter ptc = node.getLookup().
                    lookup(PreviewTicketCounter.class);

            if (null != ptc) {
                ptc.clear();
            }

            final ComplexFilter cf = node.getLookup().lookup(ComplexFilter.class);

            // The complex filter is notified on a later queue pass, after this run has refreshed
            // the hint and reset ignoreChanges.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                @SuppressWarnings("synthetic-access")
                public void run() {
                    cf.notifyFilterConditionChanged();
                }
            });
        }

        // Runs whether or not validation passed; the hint is replaced and the layout revalidated
        // because the new hint may differ in size.
        panelHint.removeAll();
        panelHint.add(Accessor.DEFAULT.toSimpleComponent(fvr), BorderLayout.WEST);
        invalidate();
        revalidate();
        repaint();
        ignoreChanges = false;
    }

    /**
     * Walks the component tree depth first. A display index of -1 underlines no character, while
     * the mnemonic key itself is left set.
     */
    private void stripMnemonics(final Component c) {
        if (c instanceof AbstractButton) {
            AbstractButton b = (AbstractButton)c;
            b.setDisplayedMnemonicIndex(-1);
        } else if (c instanceof JLabel) {
            JLabel lbl = (JLabel)c;
            lbl.setDisplayedMnemonicIndex(-1);
        }

        // Buttons and labels are also Containers, so their own children are visited as well as
        // those of plain panels.
        if (c instanceof Container) {
            for (Component child : ((Container)c).getComponents()) {
                stripMnemonics(child);
            }
        }
    }

    /**
     * Asks for a viewport as large as the preferred size; with both tracking methods returning
     * false, the panel keeps that size and scrolls rather than stretching or shrinking to the
     * viewport.
     */
    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        return false;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        return false;
    }


    //GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroupMatchingTickets;
    private javax.swing.JLabel lblFilterName;
    private javax.swing.JLabel lblMatchingTickets;
    private javax.swing.JLabel lblNotes;
    private javax.swing.JPanel panelCustomizer;
    private javax.swing.JPanel panelHint;
    private javax.swing.JPanel panelTop;
    /**
     * Both toggles belong to buttonGroupMatchingTickets, so at most one is selected; only
     * toggleAccept's state is saved as the group's accept flag.
     */
    private javax.swing.JToggleButton toggleAccept;
    private javax.swing.JToggleButton toggleReject;
    private javax.swing.JTextField txtNotes;
    //GEN-END:variables
}
