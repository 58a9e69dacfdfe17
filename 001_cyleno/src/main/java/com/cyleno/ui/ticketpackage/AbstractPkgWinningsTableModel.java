/*
 * Extends the package table with one count column for each winning match result from the draw
 * matcher. Cells show how many times a row won that result, or stay empty when the count is zero
 * or there is no result. Tooltips name the draw behind the win, and subclasses supply the results
 * and the row-to-package index mapping.
 */
package com.cyleno.ui.ticketpackage;

import com.cyleno.core.api.MatchResult;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawMatcher;

import java.util.List;

import javax.swing.SwingConstants;

/**
 * Columns below super.getColumnCount() are delegated to the parent, and later columns map to
 * winningMatches in order.
 */
abstract class AbstractPkgWinningsTableModel extends PackageTableModel {

    protected final DrawMatcher matcher;
    protected final List<? extends MatchResult> winningMatches;

    public AbstractPkgWinningsTableModel(TicketConfig drawConfig) {
        matcher = DrawMatcher.createDefault(drawConfig);
        // The list of results is fixed at construction, so the column count stays stable.
        winningMatches = matcher.getWinningMatchResults();
    }

    @Override
    public int getColumnCount() {
        return super.getColumnCount() + winningMatches.size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex < super.getColumnCount()) {
            return super.getValueAt(rowIndex, columnIndex);
        }

        // Example: with 3 base columns and 2 winning results, column 4 maps to
        // winningMatches.get(1).
        columnIndex -= super.getColumnCount();

        WinResult wins = this.getWinnings(rowIndex);
        if (null == wins) {
            return null;
        }

        MatchResult mr = winningMatches.get(columnIndex);
        int count = wins.getCount(mr);
        // A zero count returns null, so the cell stays blank instead of showing 0.
        if (0 == count) {
            return null;
        }

        return count;
    }

    @Override
    public boolean isColumnResizable(int columnIndex) {
        if (columnIndex < super.getColumnCount()) {
            return super.isColumnResizable(columnIndex);
        }

        return true;
    }

    @Override
    public String getColumnName(int column) {
        if (column < super.getColumnCount()) {
            // Base columns always get an empty header, whatever the parent names them.
            return "";    //NOI18N
        }

        column -= super.getColumnCount();

        return winningMatches.get(column).toString();
    }

    @Override
    public int getHorizontalTextAlignment(int columnIndex) {
        if (columnIndex < super.getColumnCount()) {
            return super.getHorizontalTextAlignment(columnIndex);
        }

        return SwingConstants.RIGHT;
    }

    @Override
    protected String getPrototypeValue(int columnIndex) {
        if (columnIndex < super.getColumnCount()) {
            return super.getPrototypeValue(columnIndex);
        }

        columnIndex -= super.getColumnCount();

        return winningMatches.get(columnIndex).toString();
    }

    final String getToolTipText(int row,
            int col) {

        if (col < super.getColumnCount()) {
            return null;
        }

        col -= super.getColumnCount();
        // Unlike getValueAt, the row is first turned into a package index before the results are
        // looked up.
        row = toPackageIndex(row);

        WinResult wins = this.getWinnings(row);
        if (null == wins) {
            return null;
        }

        MatchResult mr = winningMatches.get(col);
        Draw d = wins.getDraw(mr);
        if (null != d) {
            return d.toString();
        } else {
            return null;
        }
    }

    protected abstract WinResult getWinnings(int rowIndex);

    abstract int toPackageIndex(int modelIndex);

    abstract int toModelIndex(long packageIndex);
}
