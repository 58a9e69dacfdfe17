/*
 * A draw table model for back-test results that lists every tested draw and appends two read-only
 * text columns: the filter a draw failed in and that filter's description. createModel indexes the
 * draws by date, sorts the dates and passes the rejected dates to the parent as ignored dates
 * while keeping their numbers visible. The extra columns are counted from super.getColumnCount(),
 * so each override hands lower indices to the parent. getFilterNodeAt maps a row's draw date to
 * its failing node; the tooltip decorator and BackTestTab's double-click handler both use it.
 */
package com.cyleno.filtering.complex.ui;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawDate;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.ui.api.PresentationHints;
import com.cyleno.ui.impl.ExtendedTable;
import com.cyleno.ui.impl.ExtendedTableModel;
import com.cyleno.ui.impl.TableCellDecorator;
import com.cyleno.wn.ui.DrawTableModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

import org.openide.nodes.Node;
import org.openide.util.NbBundle;

final class BackTestTableModel extends DrawTableModel {

    /**
     * Rejected draw dates mapped to the filter node that rejected them; a missing date means the
     * row shows blank extra columns and no tooltip.
     */
    private final Map<DrawDate, Node> date2node;
    /**
     * One hints object serves every column, so the tooltip decorator applies across the whole row.
     */
    private final PresentationHints hints = PresentationHints.create();

    public static DrawTableModel createModel(TicketConfig drawConfig, List<Draw> draws, Set<DrawDate> missingDates, Map<DrawDate, Node> date2node) {
        // A duplicate date would be listed twice while the map keeps only the later draw.
        Map<DrawDate, Draw> drawMap = new HashMap<>(draws.size());
        List<DrawDate> availableDates = new ArrayList<>(draws.size());
        for (Draw d : draws) {
            availableDates.add(d.getDate());
            drawMap.put(d.getDate(), d);
        }
        Collections.sort(availableDates);
        // No hidden draws and showHiddenFlag false, so only the given draws appear, with
        // missingDates as the parent's ignored set.
        BackTestTableModel res = new BackTestTableModel(drawConfig, availableDates, drawMap, new HashMap<DrawDate, Draw>(1), missingDates, false,
                date2node);
        // Turns off the parent's hiding for ignored dates so rejected draws still show their
        // numbers.
        res.hideNumbersForIgnoredDates = false;
        return res;
    }

    private BackTestTableModel(TicketConfig drawConfig, List<DrawDate> dates, Map<DrawDate, Draw> visible, Map<DrawDate, Draw> hidden,
            Set<DrawDate> ignoredDates, boolean showHiddenFlag, Map<DrawDate, Node> date2node) {
        super(drawConfig, dates, visible, hidden, ignoredDates, showHiddenFlag);
        this.date2node = date2node;
        // The decorator adds no styling; it only gives a tooltip on rows that have a failing
        // filter node.
        hints.setHint("hint_table_cell_decorator", new TableCellDecorator() {

            public void decorate(JComponent renderer, Object value, int modelRow, int modelCol, ExtendedTableModel model, boolean focused,
                    boolean selected) {
                // nop
            }

            @Override
            public String getTooltipText(ExtendedTable table, ExtendedTableModel model, int modelRow, int modelCol) {
                if (null == getFilterNodeAt(modelRow)) {
                    return null;
                }
                return NbBundle.getMessage(BackTestTableModel.class, "Hint_ShowFailedFilter");
            }
        });
    }

    @Override
    public int getColumnCount() {
        // Adds the "failed in" and description columns after all parent columns.
        return super.getColumnCount() + 2;
    }

    @Override
    public String getColumnName(int columnIndex) {
        if (columnIndex < super.getColumnCount()) {
            return super.getColumnName(columnIndex);
        }
        // Rebases the index: with 8 parent columns, index 8 becomes 0 ("failed in") and index 9
        // becomes 1 (description).
        columnIndex -= super.getColumnCount();
        if (columnIndex == 0) {
            return NbBundle.getMessage(BackTestTableModel.class, "Col_FAILED_IN");
        }
        return NbBundle.getMessage(BackTestTableModel.class, "Col_DESCRIPTION");
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        if (columnIndex < super.getColumnCount()) {
            return super.getColumnClass(columnIndex);
        }
        return String.class;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (columnIndex < super.getColumnCount()) {
            return super.isCellEditable(rowIndex, columnIndex);
        }
        return false;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex < super.getColumnCount()) {
            return super.getValueAt(rowIndex, columnIndex);
        }
        // Accepted rows have no node, so both extra cells are null.
        Node filterNode = getFilterNodeAt(rowIndex);
        if (null == filterNode) {
            return null;
        }
        columnIndex -= super.getColumnCount();
        if (columnIndex == 0) {
            // The two leading spaces pad the left-aligned name away from the cell edge.
            return "  " + filterNode.getDisplayName();
        }
        // The description comes from the node's FilterSettings; a node without settings shows an
        // empty cell.
        FilterSettings filterSettings = filterNode.getLookup().lookup(FilterSettings.class);
        if (null == filterSettings) {
            return null;
        }
        return filterSettings.describe();
    }

    @Override
    public boolean isColumnResizable(int columnIndex) {
        if (columnIndex < super.getColumnCount()) {
            return super.isColumnResizable(columnIndex);
        }
        return true;
    }

    /**
     * Returns null when the row has no draw or its date was not rejected.
     */
    Node getFilterNodeAt(int rowIndex) {
        Draw d = getDrawAt(rowIndex);
        if (null == d) {
            return null;
        }
        DrawDate date = d.getDate();
        return date2node.get(date);
    }

    @Override
    public int getPreferredColumnWidth(int columnIndex) {
        // Only the description column gets a wider default of 150; the "failed in" column keeps
        // the parent's default.
        if (columnIndex == super.getColumnCount() + 1) {
            return 150;
        }
        return super.getPreferredColumnWidth(columnIndex);
    }

    @Override
    public int getHorizontalTextAlignment(int columnIndex) {
        if (columnIndex < super.getColumnCount()) {
            return super.getHorizontalTextAlignment(columnIndex);
        }
        // The extra text columns are left-aligned.
        return SwingConstants.LEFT;
    }

    @Override
    protected boolean isNumberColumn(int columnIndex) {
        if (columnIndex < super.getColumnCount()) {
            return super.isNumberColumn(columnIndex);
        }
        return false;
    }

    /**
     * Returns the shared hints regardless of column, so the failed-filter tooltip shows on every
     * cell of a rejected row.
     */
    protected PresentationHints getPresentationHints(int columnIndex) {
        //tooltip for rows rejected by a filter
        return hints;
    }

}
