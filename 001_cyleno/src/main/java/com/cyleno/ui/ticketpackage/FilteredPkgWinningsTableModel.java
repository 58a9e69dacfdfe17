package com.cyleno.ui.ticketpackage;

import com.cyleno.core.api.TicketConfig;

/**
 * This class is used when ticket package view is sorted or filtered in any way.
 * It skips ignored winnings and does the mapping of table rows.
 */
class FilteredPkgWinningsTableModel extends AbstractPkgWinningsTableModel {

    private final long[] indexes;
    private final WinResult[] winnings;

    public FilteredPkgWinningsTableModel(TicketConfig drawConfig, long[] indexes, WinResult[] winnings) {
        super(drawConfig);
        this.winnings = winnings;
        this.indexes = indexes;
    }

    protected WinResult getWinnings(int rowIndex) {
        rowIndex = toModelIndex(rowIndex);
        if (rowIndex >= 0 && rowIndex < winnings.length) {
            return winnings[rowIndex];
        }
        return null;
    }

    public int getRowCount() {
        return indexes.length;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        //package indexes beyond int range cannot be shown
        if (indexes[rowIndex] > Integer.MAX_VALUE) {
            return null;
        }
        rowIndex = (int) indexes[rowIndex];
        return super.getValueAt(rowIndex, columnIndex);
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        //package indexes beyond int range cannot be shown
        if (indexes[rowIndex] > Integer.MAX_VALUE) {
            return;
        }
        rowIndex = (int) indexes[rowIndex];
        super.setValueAt(aValue, rowIndex, columnIndex);
    }

    int toModelIndex(long rowIndex) {
        for (int i = 0; i < indexes.length; i++) {
            long modelIndex = indexes[i];
            if (modelIndex == rowIndex) {
                return i;
            }
            if (modelIndex > rowIndex) {
                break;
            }
        }
        return -1;
    }

    int toPackageIndex(int rowIndex) {
        if (rowIndex < indexes.length && indexes[rowIndex] < Integer.MAX_VALUE) {
            return (int) indexes[rowIndex];
        }
        return -1;
    }

    @Override
    void ticketUpdated(long rowIndex) {
        rowIndex = toModelIndex(rowIndex);
        super.ticketUpdated(rowIndex);
    }
}
