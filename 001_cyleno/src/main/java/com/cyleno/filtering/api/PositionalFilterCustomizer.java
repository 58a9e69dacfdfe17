package com.cyleno.filtering.api;

import com.cyleno.core.api.TicketFilter;
import com.cyleno.ui.api.NumberSpinnerPair;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.SpinnerNumberModel;

import org.openide.util.NbBundle;

/**
 * Customizer for a {@link PositionalTicketFilter}.
 * <p>
 *
 * @param <T>   the type of filter settings whose customizer this class
 * represents
 */
public abstract class PositionalFilterCustomizer<T extends PositionalFilterSettings> extends FilterCustomizer<T, TicketFilter> {

    /**
     * One checkbox per main number, where the array index is the position.
     */
    private final JCheckBox[] checkPositions;

    /**
     * Constructor.
     * <p>
     *
     * @param filterSettings    the filter settings
     *
     */
    protected PositionalFilterCustomizer(T filterSettings) {
        super(filterSettings);
        // The spinners must exist before the constructor reads their models below.
        initComponents();

        ItemListener l = new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                // Spinner ranges are adjusted before the subclass hook and before listeners are
                // notified, so both see bounds that match the new selection.
                updateSelectedPositions();
                // Stays -1 if the event came from something other than a position checkbox, in
                // which case the subclass hook is skipped.
                int position = -1;
                for (int i = 0; i < checkPositions.length; i++) {
                    if (e.getSource() == checkPositions[i]) {
                        position = i;
                        break;
                    }
                }
                if (position >= 0) {
                    onPositionsChanged(position);
                }
                fireFilterChanged();
            }
        };

        int posCount = 0;

        checkPositions = new JCheckBox[getTicketConfig().getMainNumberCount()];
        for (int i = 0; i < checkPositions.length; i++) {
            checkPositions[i] = new JCheckBox(NbBundle.getMessage(PositionalFilterCustomizer.class, "LBL_POSITION", i + 1));
            // The selection is set before the listener is attached, so restoring the saved state
            // fires no change events during construction.
            checkPositions[i].setSelected(filterSettings.isPositionEnabled(i));
            checkPositions[i].addItemListener(l);
            if (filterSettings.isPositionEnabled(i)) {
                posCount++;
            }
        }

        SpinnerNumberModel modelMin = (SpinnerNumberModel) spinMinToPass.getModel();
        SpinnerNumberModel modelMax = (SpinnerNumberModel) spinMaxToPass.getModel();

        // This replaces the placeholder maximum of 10 from initComponents with the ticket's main
        // number count.
        modelMin.setMaximum(checkPositions.length);
        modelMax.setMaximum(checkPositions.length);

        // Saved counts are capped at the number of enabled positions. For example, a stored min of
        // 5 with 3 enabled positions shows 3.
        modelMin.setValue(Math.min(filterSettings.getMinPositionsToPass(), posCount));
        modelMax.setValue(Math.min(filterSettings.getMaxPositionsToPass(), posCount));

        trackChangesIn(modelMin);
        trackChangesIn(modelMax);

        NumberSpinnerPair.integerPair(modelMin, modelMax);
    }

    private boolean initialized = false;

    /**
     * {@inheritDoc}
     */
    @Override
    public void addNotify() {
        super.addNotify();
        // addNotify can run each time the component is added to a parent, and the flag keeps the
        // panels and rows from being added twice. Building them here rather than in the
        // constructor also means the subclass factory methods run after the subclass is fully
        // constructed.
        if (!initialized) {
            initialized = true;
            Component c = createTopPanel();
            if (null != c) {
                panelTop.add(c, BorderLayout.CENTER);
            }

            c = createBottomPanel();
            if (null != c) {
                panelBottom.add(c, BorderLayout.CENTER);
            }

            // Each position takes one grid row, with its checkbox in column 0 and the subclass
            // customizer in column 1.
            for (int i = 0; i < checkPositions.length; i++) {
                panelPositions.add(checkPositions[i],
                        new GridBagConstraints(0, i, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
                c = createCustomizer(i);
                panelPositions.add(c,
                        new GridBagConstraints(1, i, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
            }

            // This empty label in an extra column and row takes all spare space, so the position
            // rows stay packed at the top left.
            panelPositions.add(new JLabel(),
                    new GridBagConstraints(2, checkPositions.length, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        }
    }

    /**
     * Creates and returns the customizer panel for the specified position.
     * <p>
     *
     * @param position  the position
     *
     * @return the customizer panel for the specified position
     */
    protected abstract Component createCustomizer(int position);

    /**
     * Creates and returns the top panel which will be added to the top of the
     * filter dialog or {@code null} if the top panel should be empty.
     * <p>
     *
     * @return the top panel
     */
    protected Component createTopPanel() {
        return null;
    }

    /**
     * Creates and returns the bottom panel which will be added to the bottom of
     * the filter dialog or {@code null} if the bottom panel should be empty.
     * <p>
     *
     * @return the bottom panel
     */
    protected Component createBottomPanel() {
        return null;
    }

    /**
     * Determines whether the specified position is currently enabled.
     * <p>
     *
     * @param position  the position
     *
     * @return {@code true} if the specified position is enabled, {@code false}
     * otherwise
     */
    protected final boolean isPositionEnabled(int position) {
        // Positions past the last checkbox report false instead of throwing, but a negative
        // position still throws.
        return position < checkPositions.length ? checkPositions[position].isSelected() : false;
    }

    /**
     * Returns the number of enabled positions.
     * <p>
     *
     * @return the number of enabled positions.
     */
    protected final int countEnabledPositions() {
        int res = 0;
        for (JCheckBox check : checkPositions) {
            if (check.isSelected()) {
                res++;
            }
        }
        return res;
    }

    /**
     * Handles the change of the set of selected positions.
     * <p>
     *
     * @param position  the newly enabled or disabled position
     */
    protected abstract void onPositionsChanged(int position);

    /**
     * Keeps the min and max spinner ranges in step with the number of ticked positions.
     */
    private void updateSelectedPositions() {
        int selPositions = countEnabledPositions();
        SpinnerNumberModel modelMin = (SpinnerNumberModel) spinMinToPass.getModel();
        SpinnerNumberModel modelMax = (SpinnerNumberModel) spinMaxToPass.getModel();

        // Record whether each spinner sits at its upper bound before the bounds change, so a
        // spinner pinned at "all selected positions" keeps following the count. For example, with
        // 3 positions selected and min at 3, selecting a 4th moves min to 4.
        boolean moveMin = modelMin.getValue().equals(modelMin.getMaximum());
        boolean moveMax = modelMax.getValue().equals(modelMax.getMaximum());

        modelMin.setMaximum(selPositions);
        // The max spinner's maximum never drops below 1, because its model was built with a
        // minimum of 1. The min spinner may go down to 0.
        modelMax.setMaximum(Math.max(1, selPositions));

        // Values above the new count are pulled down to it, so unticking a position shrinks both
        // counts to fit.
        if (selPositions < modelMin.getNumber().intValue()) {
            modelMin.setValue(selPositions);
        }

        if (selPositions < modelMax.getNumber().intValue()) {
            modelMax.setValue(selPositions);
        }

        // This runs after the clamping above, so a pinned spinner ends on the new maximum whether
        // the count grew or shrank.
        if (moveMin) {
            modelMin.setValue(modelMin.getMaximum());
        }
        if (moveMax) {
            modelMax.setValue(modelMax.getMaximum());
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        panelTop = new javax.swing.JPanel();
        scrollPositions = new javax.swing.JScrollPane();
        panelPositions = com.cyleno.ui.impl.Utilities.createScrollablePanel();
        panelMinMaxToPass = new javax.swing.JPanel();
        lblAtLeast = new javax.swing.JLabel();
        spinMinToPass = com.cyleno.ui.api.ControlsFactory.createSpinner();
        lblTo = new javax.swing.JLabel();
        spinMaxToPass = com.cyleno.ui.api.ControlsFactory.createSpinner();
        lblMustPass = new javax.swing.JLabel();
        panelBottom = new javax.swing.JPanel();

        setLayout(new java.awt.GridBagLayout());

        panelTop.setLayout(new java.awt.BorderLayout());

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        add(panelTop, gridBagConstraints);

        panelPositions.setLayout(new java.awt.GridBagLayout());
        scrollPositions.setViewportView(panelPositions);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(scrollPositions, gridBagConstraints);

        panelMinMaxToPass.setLayout(new java.awt.GridBagLayout());

        lblAtLeast.setText(org.openide.util.NbBundle.getMessage(PositionalFilterCustomizer.class, "PositionalFilterCustomizer.lblAtLeast.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        panelMinMaxToPass.add(lblAtLeast, gridBagConstraints);

        // Placeholder ranges; the constructor and updateSelectedPositions replace the maxima.
        spinMinToPass.setModel(new javax.swing.SpinnerNumberModel(0, 0, 10, 1));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        panelMinMaxToPass.add(spinMinToPass, gridBagConstraints);

        lblTo.setText(org.openide.util.NbBundle.getMessage(PositionalFilterCustomizer.class, "PositionalFilterCustomizer.lblTo.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        panelMinMaxToPass.add(lblTo, gridBagConstraints);

        spinMaxToPass.setModel(new javax.swing.SpinnerNumberModel(1, 1, 10, 1));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        panelMinMaxToPass.add(spinMaxToPass, gridBagConstraints);

        lblMustPass.setText(org.openide.util.NbBundle.getMessage(PositionalFilterCustomizer.class, "PositionalFilterCustomizer.lblMustPass.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        panelMinMaxToPass.add(lblMustPass, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        add(panelMinMaxToPass, gridBagConstraints);

        panelBottom.setLayout(new java.awt.BorderLayout());

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        add(panelBottom, gridBagConstraints);
    }

    /**
     * Applies the changes made in this customizer.
     */
    @Override
    public final void applyChanges() {
        ((PositionalFilterSettings) getFilterSettings()).setMinPositionsToPass(((Number) spinMinToPass.getValue()).intValue());
        ((PositionalFilterSettings) getFilterSettings()).setMaxPositionsToPass(((Number) spinMaxToPass.getValue()).intValue());

        // Snapshot of the checkbox states, indexed by position.
        boolean[] positionsToUse = new boolean[checkPositions.length];
        for (int i = 0; i < positionsToUse.length; i++) {
            positionsToUse[i] = checkPositions[i].isSelected();
        }
        ((PositionalFilterSettings) getFilterSettings()).setPositionsToUse(positionsToUse);

        // Runs after the base settings are written, so subclasses can rely on them being current.
        onApplyChanges();
    }

    /**
     * Handles changes to the specified filter settings.
     * <p>
     */
    protected abstract void onApplyChanges();

    /**
     * Validates the current filter settings.
     * <p>
     *
     * @param fvr   the validation result
     */
    @Override
    public final void validate(FilterValidationResult fvr) {
        int minToPass = ((Number) spinMinToPass.getValue()).intValue();
        int maxToPass = ((Number) spinMaxToPass.getValue()).intValue();

        int posCount = 0;
        for (int i = 0; i < checkPositions.length; i++) {
            if (isPositionEnabled(i)) {
                // Only enabled positions are checked by the subclass.
                validatePosition(i, fvr);
                posCount++;
            }
        }

        // With no position selected, the count check and other conditions are skipped and only
        // this error is reported.
        if (posCount == 0) {
            fvr.addError(NbBundle.getMessage(PositionalFilterCustomizer.class, "ERR_NO_POSITION_SELECTED"));
            return;
        }

        // Min above max is only a warning and does not block the filter.
        if (minToPass > maxToPass) {
            fvr.addWarning(NbBundle.getMessage(PositionalFilterCustomizer.class, "WARN_INVALID_POS_COUNT"));
        }

        validateOtherConditions(fvr);
    }

    /**
     * Validates the condition for the specified position.
     * <p>
     *
     * @param position  the position
     * @param fvr   the validation result
     */
    protected abstract void validatePosition(int position, FilterValidationResult fvr);

    /**
     * Validates other conditions not related to the selected positions.
     * <p>
     *
     * @param fvr   the validation result
     */
    protected void validateOtherConditions(FilterValidationResult fvr) {
    }

    /**
     * Creates and returns an array of new {@code PositionalTicketFilter}
     * objects fulfilling the criteria configured in this page.
     * <p>
     * The length of the returned array will be the same as the one specified by
     * the {@code filterCount} parameter.
     * <p>
     *
     * @param filterCount   the number of ticket filters to create
     *
     * @return the new {@code PositionalTicketFilter} objects
     */
    @Override
    public final TicketFilter[] createFilters(int filterCount) {
        int minToPass = ((Number) spinMinToPass.getValue()).intValue();
        int maxToPass = ((Number) spinMaxToPass.getValue()).intValue();

        boolean[] positionsToUse = new boolean[checkPositions.length];
        for (int i = 0; i < positionsToUse.length; i++) {
            positionsToUse[i] = checkPositions[i].isSelected();
        }

        // The subclass creates the instances, and every one is then initialized with the same
        // counts and the same positionsToUse array instance.
        PositionalTicketFilter[] res = doCreateFilters(filterCount);

        for (PositionalTicketFilter f : res) {
            f.initialize(minToPass, maxToPass, positionsToUse);
        }

        return res;
    }

    /**
     * Creates and returns an array of new {@code PositionalTicketFilter}
     * objects fulfilling the criteria configured in this page.
     * <p>
     * The length of the returned array will be the same as the one specified by
     * the {@code filterCount} parameter.
     * <p>
     *
     * @param filterCount   the number of ticket filters to create
     *
     * @return the new {@code PositionalTicketFilter} objects
     */
    protected abstract PositionalTicketFilter[] doCreateFilters(int filterCount);

    private javax.swing.JLabel lblAtLeast;
    private javax.swing.JLabel lblMustPass;
    private javax.swing.JLabel lblTo;
    private javax.swing.JPanel panelBottom;
    private javax.swing.JPanel panelMinMaxToPass;
    private javax.swing.JPanel panelPositions;
    private javax.swing.JPanel panelTop;
    private javax.swing.JScrollPane scrollPositions;
    private javax.swing.JSpinner spinMaxToPass;
    private javax.swing.JSpinner spinMinToPass;
}
