/*
 * A Swing panel edits which match results the mutual-match filter uses, each with an optional
 * minimum and maximum count. The constructor builds a table model with one row per result from the
 * default TicketMatcher, seeded with the selection and bounds already stored in Settings. Each
 * cell edit fires a table event, which the listener turns into fireFilterChanged. validate and
 * applyChanges read only the selected rows from the model and pass three parallel values (matches,
 * minimums, maximums) to Settings. The first column is sized to a square checkbox, and the
 * viewport shows at most fifteen rows.
 */
package com.cyleno.filtering.matchpkg;

import com.cyleno.core.api.MatchResult;
import com.cyleno.core.api.TicketFilter;
import com.cyleno.core.api.TicketMatcher;
import com.cyleno.filtering.api.FilterCustomizer;
import com.cyleno.filtering.api.FilterValidationResult;
import com.cyleno.ui.impl.Utilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import org.openide.util.NbBundle;

class Customizer extends FilterCustomizer<Settings, TicketFilter> {
    private final List<MatchResult> allMatchResults;
    private final MatchTableModel model;

    /** Creates new form Customizer */
    public Customizer(Settings filterSettings) {
        super(filterSettings);
        initComponents();

        // The full result list from the default matcher fixes the row order of the table, whatever
        // order the saved selection uses.
        TicketMatcher tm = TicketMatcher.createDefault();
        allMatchResults = new ArrayList<>(tm.getAllMatchResults());
        // Settings keeps bounds only for selected matches, so the model lines them up with its
        // rows by looking each row up in the selected list.
        model = new MatchTableModel(allMatchResults, filterSettings.getSelectedMatches(), filterSettings.getMinMatch(), filterSettings.getMaxMatch());

        // Any change the model fires, including a checkbox toggle, reaches fireFilterChanged
        // through this listener.
        model.addTableModelListener(
            new TableModelListener() {
                @Override
                public void tableChanged(final TableModelEvent e) {
                    fireFilterChanged();
                }
            }
        );

        tableMatch.setModel(model);
        tableMatch.getTableHeader().setResizingAllowed(false);
        tableMatch.getTableHeader().setReorderingAllowed(false);
        // Column 0 holds the checkbox, so min, max, preferred and current width are all pinned to
        // the row height to keep it square and fixed.
        TableColumn tc = tableMatch.getColumnModel().getColumn(0);
        tc.setMinWidth(tableMatch.getRowHeight());
        tc.setMaxWidth(tableMatch.getRowHeight());
        tc.setPreferredWidth(tableMatch.getRowHeight());
        tc.setWidth(tableMatch.getRowHeight());
        Dimension d = tableMatch.getPreferredSize();
        // The visible height is capped at fifteen rows; for example 20 rows at height 16 gives a
        // 240-pixel viewport, widened by a scroll bar's width.
        final int rowCount = Math.min(15, tableMatch.getRowCount());

        // leave room for the vertical scroll bar when not all rows fit
        if (tableMatch.getRowCount() > rowCount) {
            // This bar is never shown; it is created only to read the preferred width of a
            // vertical scroll bar.
            javax.swing.JScrollBar bar = new javax.swing.JScrollBar(javax.swing.JScrollBar.VERTICAL);
            d.width += bar.getPreferredSize().width;
        }

        d.height = rowCount * tableMatch.getRowHeight();
        scrollTable.getViewport().setPreferredSize(d);
    }


    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        scrollTable = new javax.swing.JScrollPane();
        tableMatch = Utilities.createMultiCheckTable(0);

        setLayout(new java.awt.BorderLayout());

        tableMatch.setCellSelectionEnabled(true);
        scrollTable.setViewportView(tableMatch);

        add(scrollTable, java.awt.BorderLayout.CENTER);

    }

    private javax.swing.JScrollPane scrollTable;
    private javax.swing.JTable tableMatch;

    @Override
    public void validate(FilterValidationResult fvr) {
        // Validation checks the unsaved state in the model rather than what Settings currently
        // stores.
        Settings.validate(fvr, model.getSelection(), model.getMin(), model.getMax());
    }

    @Override
    public void applyChanges() {
        // The three values stay aligned because getMin and getMax walk the rows in the same order
        // as getSelection.
        getFilterSettings().setMatch(model.getSelection(), model.getMin(), model.getMax());
    }

    @Override
    public TicketFilter[] createFilters(int filterCount) {
        TicketFilter[] res = new TicketFilter[filterCount];

        for (int i = 0; i < res.length; i++) {
            // Every slot receives the same shared instance from Settings.
            res[i] = Settings.getFilter();
        }

        return res;
    }

    /**
     * Keeps one row per match result in four parallel structures indexed by row: the result, its
     * checkbox, its minimum (-1 meaning none) and its maximum (Integer.MAX_VALUE meaning none).
     */
    private static class MatchTableModel extends AbstractTableModel {
        private final List<MatchResult> results;
        private final boolean[] selection;
        private final int[] min;
        private final int[] max;

        /**
         * For example, all results [A, B, C] with selected [C, A], min [2, 0] gives row A min 0,
         * row C min 2, and row B unselected with min -1.
         */
        public MatchTableModel(final List<MatchResult> allResults, final List<MatchResult> selResults, final int[] min, final int[] max) {
            results = new ArrayList<>(allResults);
            selection = new boolean[ results.size() ];
            this.min = new int[results.size()];
            Arrays.fill(this.min, -1);
            this.max = new int[results.size()];
            Arrays.fill(this.max, Integer.MAX_VALUE);

            for (int i = 0; i < results.size(); i++) {
                // Both contains and indexOf depend on MatchResult equality; if a result appears
                // twice in the selected list, indexOf takes the bounds from its first entry.
                selection[i] = selResults.contains(results.get(i));
                int index = selResults.indexOf(results.get(i));

                if (index >= 0) {
                    this.min[i] = min[index];
                    this.max[i] = max[index];
                }
            }
        }

        @Override
        public int getRowCount() {
            return selection.length;
        }

        @Override
        public int getColumnCount() {
            return 4;
        }

        @Override
        public Object getValueAt(final int rowIndex, final int columnIndex) {
            if (columnIndex == 0) {
                return selection[rowIndex];
            } else if (columnIndex == 1) {
                return results.get(rowIndex).toString();
            } else if (columnIndex == 2) {
                // A missing minimum is shown as an empty cell rather than -1.
                if (min[rowIndex] < 0) {
                    return "";
                }

                return min[rowIndex];
            } else if (columnIndex == 3) {
                if (max[rowIndex] == Integer.MAX_VALUE) {
                    return "";
                }

                return max[rowIndex];
            }

            return null;
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            if (0 == columnIndex) {
                return Boolean.class;
            }

            if (1 == columnIndex) {
                return String.class;
            }

            return Integer.class;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Only the result name in column 1 is read-only; the checkbox and both bounds can be
            // edited.
            return (columnIndex != 1);
        }

        @Override
        public String getColumnName(int column) {
            if (column == 0) {
                return "";
            } else if (column == 1) {
                return NbBundle.getMessage(Customizer.class, "LBL_MATCH");
            } else if (column == 2) {
                return NbBundle.getMessage(Customizer.class, "LBL_MIN");
            } else if (column == 3) {
                return NbBundle.getMessage(Customizer.class, "LBL_MAX");
            }

            return super.getColumnName(column);
        }

        @Override
        public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
            if (0 == columnIndex) {
                // The checkbox column is declared as Boolean, so the value stored here is cast
                // directly.
                selection[rowIndex] = (Boolean) aValue;
            }

            if (2 == columnIndex) {
                try {
                    // The cell value is parsed from its text; empty or non-numeric text, or a null
                    // value, lands in the catch block and clears the bound.
                    min[rowIndex] = Integer.parseInt(aValue.toString());
                } catch (final Throwable t) {
                    min[rowIndex] = -1;
                }
            }

            if (3 == columnIndex) {
                try {
                    max[rowIndex] = Integer.parseInt(aValue.toString());
                } catch (final Throwable t) {
                    max[rowIndex] = Integer.MAX_VALUE;
                }
            }

            // The event is fired even when a column changes nothing, and the constructor's
            // listener turns it into a filter-changed notice.
            fireTableCellUpdated(rowIndex, columnIndex);
        }

        List<MatchResult> getSelection() {
            ArrayList<MatchResult> res = new ArrayList<>(selection.length);

            for (int i = 0; i < selection.length; i++) {
                if (selection[i]) {
                    res.add(results.get(i));
                }
            }

            return res;
        }

        int[] getMin() {
            // getSelection is called only to count the selected rows; for example selection [true,
            // false, true] with min [1, -1, 3] gives [1, 3].
            int[] res = new int[getSelection().size()];
            int index = 0;

            for (int i = 0; i < selection.length; i++) {
                if (selection[i]) {
                    res[index++] = min[i];
                }
            }

            return res;
        }

        int[] getMax() {
            int[] res = new int[getSelection().size()];
            int index = 0;

            for (int i = 0; i < selection.length; i++) {
                if (selection[i]) {
                    res[index++] = max[i];
                }
            }

            return res;
        }
    }

}
