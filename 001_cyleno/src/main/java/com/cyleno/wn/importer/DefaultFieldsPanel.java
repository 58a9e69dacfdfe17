/*
 * Wizard step for the values the imported text does not hold. Each time the step is shown,
 * loadSettings rebuilds every row from the current FieldMapping and DrawSchedule. It then stores
 * the shown values once and asks the wizard to check the step again. Every later edit reaches
 * changed(), which writes all rows back into the FieldMapping and ImportSettings and fires a
 * change, so isInputValid judges the stored values through checkDefaults. Next or Finish then runs
 * doValidate, which turns the import data into draws outside the event thread.
 */
package com.cyleno.wn.importer;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import org.openide.util.NbBundle;

/**
 * Wizard step for the values the imported text does not hold: default values
 * of the optional fields that have no column, the pattern of a full date column
 * and the text that names each draw of a day.
 */
class DefaultFieldsPanel extends AbstractPanel {

    private static final String[] DATE_PATTERNS = {
        "yyyy-MM-dd", "dd.MM.yyyy", "MM/dd/yyyy", "dd/MM/yyyy", "yyyyMMdd"}; // NOI18N

    /**
     * Default value combos keyed by field. The LinkedHashMap keeps the order in which the rows
     * were added, which follows fm.getFields(). It is cleared and refilled on every rebuild.
     */
    private final Map<FieldType, JComboBox> defaultCombos = new LinkedHashMap<FieldType, JComboBox>(5);
    /**
     * Set only when a full date column is mapped. While it is null there is no pattern row, and
     * storeSettings leaves the stored pattern as it is.
     */
    private JComboBox comboDatePattern;
    /**
     * One text field per draw of the day. It stays empty when the schedule has at most one draw
     * label, and then storeSettings writes no draw labels.
     */
    private JTextField[] txtDrawLabels = new JTextField[0];
    /**
     * True while loadSettings builds the rows; changed() ignores events meanwhile so a half-built
     * form is not stored.
     */
    private boolean adjustingValues = false;

    private final ItemListener itemListener = new ItemListener() {

        @Override
        public void itemStateChanged(ItemEvent e) {
            changed();
        }
    };

    private final DocumentListener documentListener = new DocumentListener() {

        @Override
        public void insertUpdate(DocumentEvent e) {
            changed();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            changed();
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            changed();
        }
    };

    public DefaultFieldsPanel(ImportData importData) {
        super(importData);
        setLayout(new GridBagLayout());
    }

    @Override
    protected boolean isInputValid() {
        // checkDefaults gives a message or null. The message goes to the hint line; null both
        // clears the hint and lets the user go on.
        String message = getFieldMapping().checkDefaults(getImportSettings().getFullDatePattern());
        setHint(message);
        return null == message;
    }

    @Override
    protected void initSettings() {
        // The first showing builds the same rows as any later one.
        loadSettings();
    }

    /**
     * Builds the rows anew, the column mapping may have changed since the step
     * was shown last.
     */
    @Override
    protected void loadSettings() {
        adjustingValues = true;
        FieldMapping fm = getFieldMapping();

        // Old rows are dropped and the map and arrays are reset, so storeSettings never reads a
        // component that is no longer shown.
        removeAll();
        defaultCombos.clear();
        comboDatePattern = null;
        txtDrawLabels = new JTextField[0];
        int row = 0;

        add(new JLabel(NbBundle.getMessage(DefaultFieldsPanel.class, "DefaultFieldsPanel.lblInfo.text")),
                new GridBagConstraints(0, row++, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));

        // the text of each draw of a day, a NumberSet column holds one of them
        if (schedule.getDrawLabelCount() > 1) {
            add(new JLabel(NbBundle.getMessage(DefaultFieldsPanel.class, "DefaultFieldsPanel.lblDrawLabels.text")),
                    new GridBagConstraints(0, row++, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
            txtDrawLabels = new JTextField[schedule.getDrawLabelCount()];
            for (int i = 0; i < txtDrawLabels.length; i++) {
                // With no draw label stored yet, the field starts with the schedule's label.
                // getSeparators() is used there as a regular expression, and every match is
                // removed.
                String label = fm.getDrawLabel(i);
                // offered as the importer reads the label: without the separators
                txtDrawLabels[i] = new JTextField(null == label ? schedule.getDrawLabel(i).replaceAll(getImportSettings().getSeparators(), "") : label, 15); // NOI18N
                txtDrawLabels[i].getDocument().addDocumentListener(documentListener);
                addRow(schedule.getDrawLabel(i), txtDrawLabels[i], row++);
            }
        }

        // optional fields without a column need a default value
        for (FieldType field : fm.getFields()) {
            // A default row is added only for an optional field with a field count of 1 that has
            // no column. NONE is skipped, and so is the full date, which gets the pattern row
            // below.
            if (FieldType.NONE.equals(field) || field.getFieldCount() != 1 || field.isMandatory()
                    || FieldType.Date_YearMonthDay.equals(field) || fm.hasMapping(field)) {
                continue;
            }
            // The combo's selection is set before the listener is added, so building it fires no
            // change.
            JComboBox combo = createDefaultValueCombo(field);
            combo.addItemListener(itemListener);
            defaultCombos.put(field, combo);
            addRow(field.getDisplayName(), combo, row++);
        }

        // a full date column needs its pattern
        if (fm.hasMapping(FieldType.Date_YearMonthDay)) {
            comboDatePattern = new JComboBox(new DefaultComboBoxModel(DATE_PATTERNS));
            comboDatePattern.setEditable(true);
            String pattern = getImportSettings().getFullDatePattern();
            // Shows the stored pattern, or when there is none the first entry of DATE_PATTERNS.
            comboDatePattern.setSelectedItem(null == pattern ? DATE_PATTERNS[0] : pattern);
            comboDatePattern.addItemListener(itemListener);
            // Typing in the editable combo changes only the editor's document until the edit is
            // committed; listening to that document stores each keystroke.
            Component editor = comboDatePattern.getEditor().getEditorComponent();
            if (editor instanceof JTextComponent) {
                ((JTextComponent) editor).getDocument().addDocumentListener(documentListener);
            }
            addRow(NbBundle.getMessage(DefaultFieldsPanel.class, "DefaultFieldsPanel.lblDatePattern.text"), comboDatePattern, row++);
        }

        // An empty filler takes all spare space (weights 1 and 1), so the rows stay at the top
        // left.
        add(new JPanel(), new GridBagConstraints(0, row, 2, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        revalidate();
        repaint();

        // Listening resumes, then the shown values are written once. This stores the values
        // offered here, such as draw labels without separators, even if the user changes nothing.
        adjustingValues = false;
        storeSettings();
        fireChange();
    }

    @Override
    protected void storeSettings() {
        FieldMapping fm = getFieldMapping();
        // Draw labels are stored first because the NumberSet default below is read back through
        // fm.getDrawLabel and must see the text just typed.
        for (int i = 0; i < txtDrawLabels.length; i++) {
            fm.setDrawLabel(i, txtDrawLabels[i].getText().trim());
        }
        for (Map.Entry<FieldType, JComboBox> e : defaultCombos.entrySet()) {
            FieldType field = e.getKey();
            JComboBox combo = e.getValue();
            String value = null;
            if (FieldType.NumberSet.equals(field)) {
                // the default draw is stored as its text
                int drawId = combo.getSelectedIndex();
                // The combo index is the draw's index. For example, index 1 stores the text of the
                // second draw-label field, and no selection (-1) stores null.
                value = drawId < 0 ? null : fm.getDrawLabel(drawId);
            } else if (null != combo.getSelectedItem()) {
                // Other combos store the trimmed text of the selection; with nothing selected they
                // store null.
                value = combo.getSelectedItem().toString().trim();
            }
            fm.setDefaultValue(field, value);
        }
        if (null != comboDatePattern) {
            // the typed text, even if not committed yet
            Object pattern = comboDatePattern.getEditor().getItem();
            getImportSettings().setFullDatePattern(null == pattern ? null : pattern.toString().trim());
        }
    }

    @Override
    protected boolean doValidate() {
        // The step is left only if the import data could be turned into draws.
        return importData.toDraws();
    }

    /**
     * Handler of every item and document event of the rows.
     */
    private void changed() {
        if (adjustingValues) {
            return;
        }
        storeSettings();
        fireChange();
    }

    /**
     * Puts the bundle text, formatted with the given name, in column 0 and the component in column
     * 1 of the row, 5 pixels below the row above.
     */
    private void addRow(String label, Component c, int row) {
        add(new JLabel(NbBundle.getMessage(DefaultFieldsPanel.class, "DefaultFieldsPanel.lblField.text", label)),
                new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
        add(c, new GridBagConstraints(1, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
    }

    private JComboBox createDefaultValueCombo(FieldType field) {
        FieldMapping fm = getFieldMapping();
        String value = fm.getDefaultValue(field);
        JComboBox combo;
        if (FieldType.NumberSet.equals(field)) {
            // one of the draws of the day
            String[] labels = new String[schedule.getDrawLabelCount()];
            // Stays -1, leaving the combo unselected, when no draw label matches the stored
            // default.
            int selected = -1;
            for (int i = 0; i < labels.length; i++) {
                labels[i] = schedule.getDrawLabel(i);
                // The default is compared, ignoring case, with the draw label text from the
                // FieldMapping, while the list shows the schedule's own labels.
                if (null != value && value.equalsIgnoreCase(fm.getDrawLabel(i))) {
                    selected = i;
                }
            }
            combo = new JComboBox(new DefaultComboBoxModel(labels));
            combo.setSelectedIndex(selected);
        } else if (FieldType.Date_DayOfWeek.equals(field)) {
            // short day names, the form the importer reads
            String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
            // getShortWeekdays is indexed by the Calendar day constants 1 (Sunday) to 7
            // (Saturday); index 0 is unused. The list starts at the locale's first weekday. With
            // first = 2 (Monday), i = 0 gives (2 - 1 + 0) % 7 + 1 = 2, Monday, and i = 6 gives (1
            // + 6) % 7 + 1 = 1, Sunday.
            int first = Calendar.getInstance().getFirstDayOfWeek();
            String[] days = new String[7];
            for (int i = 0; i < 7; i++) {
                days[i] = names[(first - 1 + i) % 7 + 1];
            }
            combo = new JComboBox(new DefaultComboBoxModel(days));
            // Starts with no day selected; on this non-editable combo setSelectedItem only selects
            // a value that is one of the names.
            combo.setSelectedIndex(-1);
            if (null != value) {
                combo.setSelectedItem(value);
            }
        } else {
            // Any other field takes free text; a null stored value leaves the editor empty.
            combo = new JComboBox();
            combo.setEditable(true);
            combo.setSelectedItem(value);
        }
        return combo;
    }
}
