/*
 * Shows the imported rows in a read-only table and, below it, a strip with one combo box per table
 * column in which the user picks the field type for that column. loadSettings builds the table
 * model and the combos from the import data and the current FieldMapping. Each combo change writes
 * every selection back through storeSettings and relabels the headers, and column width changes
 * realign the combos. The horizontal positions of the two scroll panes are kept in step.
 * isInputValid shows mapping errors as a hint, and doValidate either shows the defaults panel or
 * converts the rows at once.
 */
package com.cyleno.wn.importer;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

class FieldMapPanel extends AbstractPanel implements TableColumnModelListener {

    /**
     * One combo per displayed model column, where combo i picks the field for column i. Each
     * loadSettings call rebuilds the array, and storeSettings reads it back.
     */
    private JComboBox[] combos;

    /**
     * True while loadSettings sets combo selections itself, so comboListener neither stores nor
     * fires for those programmatic changes.
     */
    private boolean adjustingSelection = false;

    private final ItemListener comboListener;

    /**
     * Guards both viewport listeners. Setting one viewport's position fires the other viewport's
     * listener, which without this flag would copy the position back again.
     */
    private boolean ignoreScrollChanges = false;

    public FieldMapPanel(ImportData importData) {
        super(importData);
        initComponents();

        // sync scrolling
        scrollTable.getViewport().addChangeListener(
                new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                if (ignoreScrollChanges) {
                    return;
                }
                ignoreScrollChanges = true;
                int x = scrollTable.getViewport().getViewPosition().x;
                // Only x is copied, because the mapping strip is a single row and its y stays 0.
                scrollMapping.getViewport().setViewPosition(new Point(x, 0));
                ignoreScrollChanges = false;
            }

        });
        scrollMapping.getViewport().addChangeListener(
                new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                if (ignoreScrollChanges) {
                    return;
                }
                ignoreScrollChanges = true;
                int x = scrollMapping.getViewport().getViewPosition().x;
                int y = scrollTable.getViewport().getViewPosition().y;
                // Keeps the table's own vertical position and takes only the horizontal one from
                // the mapping strip.
                scrollTable.getViewport().setViewPosition(
                        new Point(x, y));
                ignoreScrollChanges = false;
            }

        });

        comboListener = new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                // A selection change fires DESELECTED for the old item and SELECTED for the new
                // one, so skipping DESELECTED handles each change once.
                if (!adjustingSelection && e.getStateChange() != ItemEvent.DESELECTED) {
                    storeSettings();
                    fireChange();
                    // Headers must be refreshed because FieldMappingModel names a mapped column
                    // after its field.
                    updateTableHeader();
                }
            }

        };

    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        scrollTable = new javax.swing.JScrollPane();
        table = new FieldMappingTable();
        scrollMapping = new javax.swing.JScrollPane();
        panelMapping = new MyPanel();
        lblMapping = new javax.swing.JLabel();

        setLayout(new java.awt.GridBagLayout());

        scrollTable.setViewportView(table);

        // The table sits in row 0 and takes all spare space, and the label sits in row 1. The
        // mapping strip in row 2 only grows horizontally, because its weighty stays 0.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(scrollTable, gridBagConstraints);

        scrollMapping.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrollMapping.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        // With a null layout, the combo positions come only from the bounds set in resizeCombos.
        panelMapping.setLayout(null);
        scrollMapping.setViewportView(panelMapping);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        add(scrollMapping, gridBagConstraints);

        lblMapping.setText(org.openide.util.NbBundle.getMessage(FieldMapPanel.class, "FieldMapPanel.lblMapping.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
        add(lblMapping, gridBagConstraints);

    }// </editor-fold>//GEN-END:initComponents

    @Override
    protected boolean isInputValid() {
        // A null message from checkMapping means the mapping is acceptable. Either way, the
        // message or null becomes the hint.
        String message = getFieldMapping().checkMapping();
        setHint(message);
        return (message == null);
    }

    @Override
    protected void initSettings() {
        loadSettings();
    }

    @Override
    protected void loadSettings() {
        // The model reads its header names from this same FieldMapping, so later mapping changes
        // appear once the headers are refreshed.
        FieldMappingModel model = new FieldMappingModel(
                importData.getFields(), getFieldMapping());
        table.setModel(model);
        // Removing the listener first keeps this panel registered only once when loadSettings runs
        // again on the same column model.
        table.getColumnModel().removeColumnModelListener(this);
        table.getColumnModel().addColumnModelListener(this);

        // There is one combo per displayed column. FieldMappingModel caps the column count at 300,
        // so data columns beyond that get no combo.
        combos = new JComboBox[model.getColumnCount()];
        FieldType[] fields = getFieldMapping().getFields();

        panelMapping.removeAll();
        // init comboboxes
        for (int i = 0; i < combos.length; i++) {
            // Each combo gets its own model over the same field list. Item 0 of that list is
            // FieldType.NONE, so a combo starts on NONE.
            combos[i] = new JComboBox(new DefaultComboBoxModel(fields));
            panelMapping.add(combos[i]);
            combos[i].addItemListener(comboListener);
        }
        // Places the combos at the current column widths; the width loop below then triggers
        // another realignment.
        resizeCombos();
        // Until this flag is reset, comboListener ignores the selection events caused by
        // setSelectedItem.
        adjustingSelection = true;
        int firstMappedColumn = -1;
        for (int i = 0; i < combos.length; i++) {
            FieldType ft = getFieldMapping().getFieldTypeAt(i);
            // Remembers the leftmost column with a real mapping so that it can be scrolled into
            // view.
            if (firstMappedColumn < 0 && !FieldType.NONE.equals(ft)) {
                firstMappedColumn = i;
            }
            combos[i].setSelectedItem(ft);
        }
        // set column width to preferred width of mapping combobox
        int minColWidth = Math.max(30, combos[0].getPreferredSize().width);
        for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
            TableColumn tc = table.getColumnModel().getColumn(i);
            // A width change in the table's column model reaches this panel as
            // columnMarginChanged, which calls resizeCombos to move the strip along.
            tc.setWidth(minColWidth);
            tc.setMinWidth(minColWidth);

        }
        if (firstMappedColumn >= 0) {
            // Scrolling the table to row 0 of that column also moves the mapping strip, through
            // the viewport listener.
            Rectangle rect = table.getCellRect(0, firstMappedColumn, true);
            table.scrollRectToVisible(rect);
        }

        // Because the flag was set, fireChange runs once after the whole load instead of once per
        // combo.
        adjustingSelection = false;
        fireChange();
    }

    @Override
    protected void storeSettings() {
        // Column i gets combo i's selection. map() drops NONE and null entries, so unmapped
        // columns leave no entry.
        FieldType[] fields = new FieldType[combos.length];
        for (int i = 0; i < combos.length; i++) {
            FieldType ft = (FieldType) combos[i].getSelectedItem();
            fields[i] = ft;
        }
        getFieldMapping().map(fields);
    }

    /**
     * Lays the combos side by side at the table columns' current widths. For example, widths 80,
     * 80 and 120 put the combos at x 0, 80 and 160 and give the panel a preferred width of 280, so
     * the strip scrolls as far as the table does.
     */
    private void resizeCombos() {
        TableColumnModel tcm = table.getColumnModel();
        int x = 0;
        // This is the height of a default combo, but at least 15 pixels, the same value as
        // MyPanel's preferred viewport height.
        int height = Math.max(15, new JComboBox().getPreferredSize().height);
        for (int i = 0; i < combos.length; i++) {
            int colWidth = tcm.getColumn(i).getWidth();
            combos[i].setBounds(x, 0, colWidth, height);
            combos[i].invalidate();
            combos[i].revalidate();
            combos[i].repaint();
            x += colWidth;
        }
        panelMapping.setPreferredSize(new Dimension(x, height));
    }

    @Override
    public void columnAdded(TableColumnModelEvent e) {
    }

    @Override
    public void columnRemoved(TableColumnModelEvent e) {
    }

    @Override
    public void columnMoved(TableColumnModelEvent e) {
    }

    @Override
    public void columnMarginChanged(ChangeEvent e) {
        // Width changes, including header drags by the user, land here so the combos follow their
        // columns.
        resizeCombos();
    }

    @Override
    public void columnSelectionChanged(ListSelectionEvent e) {
    }

    @Override
    protected boolean doValidate() {
        FieldMapping fm = getFieldMapping();
        // Only a valid mapping that needs no default values skips the defaults panel, and then the
        // result of importData.toDraws() decides this step. In every other case the defaults panel
        // is shown and this step returns true.
        if (fm.checkMapping() == null && !fm.isDefaultsRequired()) {
            // skip defaults panel, convert to draws right away
            importData.setShowDefaultsPanel(false);
            return importData.toDraws();
        } else {
            importData.setShowDefaultsPanel(true);
            return true;
        }
    }

    private void updateTableHeader() {
        TableColumnModel columnModel = table.getTableHeader().getColumnModel();
        TableModel model = table.getModel();
        // The loop is bounded by both counts in case the header's column model and the table model
        // differ in size. The names come from FieldMappingModel.getColumnName.
        for (int i = 0; i < columnModel.getColumnCount() && i < model.getColumnCount(); i++) {
            TableColumn tc = columnModel.getColumn(i);
            tc.setHeaderValue(model.getColumnName(i));
        }
        table.getTableHeader().repaint();
    }

    /**
     * Viewport content for the mapping strip. It follows the viewport's height but keeps its own
     * width, so a row of combos wider than the view scrolls horizontally.
     */
    private static class MyPanel extends JPanel implements Scrollable {

        /**
         * Uses the same height formula as resizeCombos, so the viewport asks for exactly one combo
         * row.
         */
        private final int PREF_HEIGHT = Math.max(15, new JComboBox().getPreferredSize().height);

        public MyPanel() {
            setMinimumSize(new Dimension(15, 15));
        }

        @Override
        public Dimension getPreferredScrollableViewportSize() {
            return new Dimension(100, PREF_HEIGHT);
        }

        @Override
        public int getScrollableUnitIncrement(Rectangle visibleRect,
                int orientation, int direction) {
            // Scrolls 10 pixels per unit and 100 per block, in both orientations and directions.
            return 10;
        }

        @Override
        public int getScrollableBlockIncrement(Rectangle visibleRect,
                int orientation, int direction) {
            return 100;
        }

        @Override
        public boolean getScrollableTracksViewportWidth() {
            return false;
        }

        @Override
        public boolean getScrollableTracksViewportHeight() {
            return true;
        }

    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel lblMapping;
    /**
     * Created as a MyPanel in initComponents, it holds the combos.
     */
    private javax.swing.JPanel panelMapping;
    private javax.swing.JScrollPane scrollMapping;
    private javax.swing.JScrollPane scrollTable;
    private javax.swing.JTable table;
    // End of variables declaration//GEN-END:variables
}
