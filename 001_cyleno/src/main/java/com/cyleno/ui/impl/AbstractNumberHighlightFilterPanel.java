/*
 * Dialog panel with one check box per possible count of highlighted numbers and a Filter button.
 * The button is enabled only while at least one box is checked. showDialog binds each box and the
 * dialog window to the lottery's preferences under keys prefixed by getPreferencesId(). It then
 * shows the modal dialog and stores the preferences once it closes. Filter calls the subclass's
 * filter. The subclass reports the start and end of its task through stateChanged, which locks the
 * boxes and the button while the task runs.
 */
package com.cyleno.ui.impl;

import com.cyleno.core.api.Lottery;
import com.cyleno.ui.api.NumberHighlightProvider;
import com.cyleno.ui.api.NumberMatrixLayout;
import com.cyleno.ui.api.PreferencesMapper;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

/**
 * Dialog panel that removes the tickets (or draws) which match the selected
 * counts of highlighted numbers. Check <code>i</code> stands for "exactly i highlighted numbers".
 */
public abstract class AbstractNumberHighlightFilterPanel extends JPanel {

    protected final NumberMatrixLayout matrixLayout;
    protected final NumberHighlightProvider higlightProvider;
    protected final JCheckBox[] checks;
    protected final JPanel progressPanel;
    private final JButton btnFilter;

    public AbstractNumberHighlightFilterPanel(NumberMatrixLayout matrixLayout, NumberHighlightProvider higlightProvider) {
        super(new GridBagLayout());
        HelpCtx.setHelpIDString(this, AbstractNumberHighlightFilterPanel.class.getName());
        this.matrixLayout = matrixLayout;
        this.higlightProvider = higlightProvider;

        // The number of boxes is the smaller of the highlighted-number count and the layout's
        // maximum, plus one for zero matches. Example: 8 highlights with a maximum of 6 give 7
        // boxes, 0 to 6. A negative count still leaves one box.
        int maxMatches = Math.min(matrixLayout.countHighlights(higlightProvider), matrixLayout.getMaxHighlightCount());
        checks = new JCheckBox[Math.max(0, maxMatches) + 1];
        btnFilter = new JButton(NbBundle.getMessage(AbstractNumberHighlightFilterPanel.class, "Btn_FilterHighlights"));
        // Zero rows with four columns lets the boxes flow into rows of four; 7 boxes take two
        // rows.
        JPanel checksPanel = new JPanel(new GridLayout(0, 4, 10, 5));
        checksPanel.setOpaque(false);
        // One shared listener keeps the button state in step with every box.
        ItemListener l = new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                updateFilterButton();
            }
        };
        for (int i = 0; i < checks.length; i++) {
            checks[i] = new JCheckBox(NbBundle.getMessage(AbstractNumberHighlightFilterPanel.class, "Lbl_MatchCount", i));
            checks[i].setOpaque(false);
            checks[i].addItemListener(l);
            checksPanel.add(checks[i]);
        }
        progressPanel = new JPanel(new BorderLayout());
        progressPanel.setOpaque(false);

        add(new JLabel(NbBundle.getMessage(AbstractNumberHighlightFilterPanel.class, "Lbl_RemoveMatching")),
                new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(10, 10, 5, 10), 0, 0));
        add(checksPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 20, 5, 10), 0, 0));
        // Only the progress area has weighty 1, so it takes any extra dialog height; subclasses
        // put their progress display in it.
        add(progressPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));

        btnFilter.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                filter();
            }
        });
    }

    /**
     * Removes the tickets whose count of highlighted numbers is checked.
     */
    protected abstract void filter();

    /**
     * @return the id under which the checks are remembered
     */
    protected abstract String getPreferencesId();

    public final void showDialog() {
        DialogDescriptor dd = new DialogDescriptor(this,
                NbBundle.getMessage(AbstractNumberHighlightFilterPanel.class, "Title_FilterHighlights"), true,
                new Object[]{btnFilter, DialogDescriptor.CLOSED_OPTION}, btnFilter,
                DialogDescriptor.DEFAULT_ALIGN, HelpCtx.findHelp(this), null);
        // Only the close option ends the dialog, so pressing Filter leaves it open for the
        // progress display and further runs.
        dd.setClosingOptions(new Object[]{DialogDescriptor.CLOSED_OPTION});

        PreferencesMapper prefsMapper = PreferencesMapper.forClass(AbstractNumberHighlightFilterPanel.class,
                Lottery.getCurrent().getPreferences());
        for (int i = 0; i < checks.length; i++) {
            // Each key joins the subclass's id with the box index, such as prefix + "check3", so
            // each subclass remembers its own selection, defaulting to unchecked.
            prefsMapper.map(getPreferencesId() + "check" + i, false, checks[i]); // NOI18N
        }
        // Mapping may restore saved selections, so the button state is recomputed before the
        // dialog appears.
        updateFilterButton();

        Dialog dlg = DialogDisplayer.getDefault().createDialog(dd);
        prefsMapper.map(getPreferencesId() + "window", dlg); // NOI18N
        dlg.setVisible(true);

        // Runs after the modal dialog returns, saving the box states and window bounds.
        prefsMapper.store();
    }

    /**
     * Called on the event thread when the filtering task starts and ends.
     */
    protected final void stateChanged(boolean isRunning) {
        for (JCheckBox check : checks) {
            check.setEnabled(!isRunning);
        }
        if (isRunning) {
            // The button stays disabled while a task runs, so the filter cannot be started a
            // second time.
            btnFilter.setEnabled(false);
        } else {
            // When the task ends, the button comes back only if a box is still checked.
            updateFilterButton();
        }
    }

    private void updateFilterButton() {
        boolean anyChecked = false;
        for (JCheckBox check : checks) {
            // Every box is checked with a non-short-circuit OR; the result is true if any box is
            // selected.
            anyChecked |= check.isSelected();
        }
        btnFilter.setEnabled(anyChecked);
    }
}
