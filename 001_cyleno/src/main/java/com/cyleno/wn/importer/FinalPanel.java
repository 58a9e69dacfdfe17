/*
 * Last wizard step: shows the parsed draws that will actually be imported. The user chooses
 * between adding only new draws or also replacing existing ones, whether to keep draws that fall
 * outside the schedule, and a name under which to save the import settings. loadSettings copies
 * settings from the shared ImportData into the controls, each control change rebuilds the table
 * through switchModel, and storeSettings writes the choices back and hands the table's draws to
 * ImportData. The step is valid only while the table shows at least one draw.
 */
package com.cyleno.wn.importer;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawDate;
import com.cyleno.wn.WinningNumbersImpl;
import com.cyleno.wn.ui.DrawTable;
import com.cyleno.wn.ui.DrawTableModel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.openide.util.NbBundle;

class FinalPanel extends AbstractPanel {

    private JScrollPane scrollTable;
    private JTable table;
    private JRadioButton radioAdd;
    private JRadioButton radioAddAndReplace;
    private JPanel panelSettings;
    private JComboBox comboSettings;
    private JLabel lblStoreSettings;
    private JCheckBox includeOutOfSequence;
    private ButtonGroup buttonGroup;

    /**
     * Set while loadSettings changes the controls itself, so their item events do not rebuild the
     * table once per control; loadSettings calls switchModel a single time at the end instead.
     */
    private boolean adjustingValues = false;

    public FinalPanel(ImportData importData) {
        super(importData);
        initComponents();

        // Setup listeners
        ItemListener il = new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (adjustingValues) {
                    return;
                }

                switchModel();
            }
        };

        // One listener serves all three controls; switching the radio choice fires a deselect
        // event on one button and a select event on the other, so one click can rebuild the table
        // twice.
        includeOutOfSequence.addItemListener(il);
        radioAdd.addItemListener(il);
        radioAddAndReplace.addItemListener(il);
    }

    private void initComponents() {

        buttonGroup = new ButtonGroup();
        scrollTable = new JScrollPane();
        table = createTable();
        radioAdd = new JRadioButton();
        radioAddAndReplace = new JRadioButton();
        includeOutOfSequence = new JCheckBox();
        panelSettings = new JPanel();
        comboSettings = new JComboBox();
        lblStoreSettings = new JLabel();

        setLayout(new GridBagLayout());

        scrollTable.setPreferredSize(new Dimension(100, 100));
        scrollTable.setViewportView(table);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(scrollTable, gridBagConstraints);

        buttonGroup.add(radioAdd);
        radioAdd.setSelected(true);
        radioAdd.setText(NbBundle.getMessage(FinalPanel.class, "FinalPanel.radioAdd.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        add(radioAdd, gridBagConstraints);

        buttonGroup.add(radioAddAndReplace);
        radioAddAndReplace.setText(NbBundle.getMessage(FinalPanel.class, "FinalPanel.radioAddAndReplace.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        add(radioAddAndReplace, gridBagConstraints);

        includeOutOfSequence.setSelected(true);
        includeOutOfSequence.setText(NbBundle.getMessage(FinalPanel.class, "FinalPanel.includeOutOfSequence.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        add(includeOutOfSequence, gridBagConstraints);

        panelSettings.setLayout(new GridBagLayout());

        // Editable so the user can type a new profile name as well as pick a stored one;
        // storeSettings saves under the trimmed text that is selected.
        comboSettings.setEditable(true);
        comboSettings.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        panelSettings.add(comboSettings, gridBagConstraints);

        lblStoreSettings.setText(NbBundle.getMessage(FinalPanel.class, "FinalPanel.lblStoreSettings.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        panelSettings.add(lblStoreSettings, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        add(panelSettings, gridBagConstraints);

    }

    @Override
    protected boolean isInputValid() {
        // Depends on switchModel having run: if the filtered list is empty, for example because
        // every parsed draw already exists and only new draws are to be added, the wizard cannot
        // finish.
        return table.getRowCount() > 0;
    }

    @Override
    protected void initSettings() {
        // Stored profile names are sorted with the default locale's Collator, so the order follows
        // language rules rather than raw character codes.
        Map<String, ImportSettings> profiles = new ImportSettings().list();
        List<String> names = new ArrayList<String>(profiles.keySet());

        final Collator collator = Collator.getInstance();

        Collections.sort(names, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return collator.compare(o1, o2);
            }
        });

        comboSettings.setModel(new DefaultComboBoxModel(names.toArray()));

        // Set the name of the current lottery as the default profile name
        comboSettings.setSelectedItem(Lottery.getCurrent().getDisplayName() + " (" + Lottery.getCurrent().getDescription().getCountry() + ")");

        // Runs after the default name is chosen so that a profile name already held by ImportData
        // replaces it.
        loadSettings();
    }

    @Override
    protected void loadSettings() {


        if (null != importData.getProfileName()) {
            comboSettings.setSelectedItem(importData.getProfileName());
        }

        adjustingValues = true;

        // The checkbox only matters when ImportData found draws outside the schedule; otherwise it
        // is disabled and cleared, which filters nothing because no such draws exist.
        includeOutOfSequence.setEnabled(importData.hasOutOfSequenceDraws());

        // Do not add draws that are out of sequence
        if (!importData.hasOutOfSequenceDraws()) {
            includeOutOfSequence.setSelected(false);
        } else {
            // Reverse value
            includeOutOfSequence.setSelected(!getImportSettings().isIgnoreOutOfSequenceDraws());
        }

        // Exactly one radio ends up selected, taken from the stored add-new-draws-only flag, and
        // both calls stay inside the adjusting guard.
        radioAdd.setSelected(getImportSettings().isAddNewDrawsOnly());
        radioAddAndReplace.setSelected(!getImportSettings().isAddNewDrawsOnly());

        switchModel();

        adjustingValues = false;
    }

    @Override
    protected void storeSettings() {
        // The checkbox means include while the stored setting means ignore, so its value is
        // negated when written back.
        getImportSettings().setAddNewDrawsOnly(radioAdd.isSelected());

        // Reverse value
        getImportSettings().setIgnoreOutOfSequenceDraws(!includeOutOfSequence.isSelected());

        // ImportData receives exactly the draws the user saw in the filtered table, not the full
        // parsed list.
        DrawTableModel model = (DrawTableModel) table.getModel();
        importData.setDrawsToImport(model.getVisibleDraws());

        Object profileName = comboSettings.getSelectedItem();
        // Blank or whitespace-only names are not stored; leading and trailing spaces are dropped
        // before saving.
        if (null != profileName && !profileName.toString().trim().isEmpty()) {
            getImportSettings().storeAs(profileName.toString().trim());
        }
    }

    private JTable createTable() {
        return new DrawTable(wn.getDrawConfig(), DrawTableModel.createEmptyModel(wn.getDrawConfig()));
    }

    /**
     * Rebuilds the table from ImportData's parsed draws. A draw is dropped if the checkbox is
     * cleared and its date is out of schedule. It is also dropped if add-only is selected and its
     * date is among the visible draws, the hidden draws or the ignored dates; with
     * add-and-replace, existing dates pass through. For example, three parsed draws where one date
     * is already visible and add-only is set leave two rows.
     */
    private void switchModel() {
        Map<DrawDate, Draw> visibleDraws = wn.getVisibleDraws();
        Map<DrawDate, Draw> hiddenDraws = wn.getHiddenDraws();
        Set<DrawDate> ignored = wn.getIgnoredDates();
        List<Draw> drawsToShow = new ArrayList<Draw>(importData.getDraws().size());

        for (Draw d : importData.getDraws()) {

            DrawDate date = d.getDate();

            // Don't import out of sequence draws
            if (!includeOutOfSequence.isSelected() && schedule.isOutOfSchedule(date)) {
                continue;
            }

            if (radioAdd.isSelected()) {
                // Add new draws only
                if (visibleDraws.containsKey(date) || hiddenDraws.containsKey(date) || ignored.contains(date)) {
                    // Draw already exists
                    continue;
                }
            }

            drawsToShow.add(d);
        }

        DrawTableModel model = DrawTableModel.createModel(WinningNumbersImpl.getInstance().getDrawConfig(), drawsToShow);

        table.setModel(model);

        // The hint shows the row count only when something will be imported and is cleared
        // otherwise; fireChange then lets the wizard check isInputValid again.
        int count = model.getRowCount();
        if (count > 0) {
            setHint(NbBundle.getMessage(FinalPanel.class, "Lbl_DrawCount", table.getRowCount()));
        } else {
            setHint(null);
        }

        fireChange();
    }
}
