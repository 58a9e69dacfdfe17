package com.cyleno.ui.ticketpanel;

import com.cyleno.core.api.TicketConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * The layout of the main ticket panel as the lottery descriptor defines it
 * (rows, columns, number ordering, position of the first number, offsets).
 * It places the numbers exactly as the default ticket panel does.
 */
final class DefaultTicketPanelLayout extends TicketPanelLayout {
    private final int rows;
    private final int columns;
    /** key: pool id + number, value: {row, column} */
    private final Map<String, int[]> positions = new HashMap<>();

    DefaultTicketPanelLayout(TicketConfig config, TicketPanelConfig panelConfig) {
        this.rows = panelConfig.getRowCount();
        this.columns = panelConfig.getColumnCount();
        BoxValue[][] grid;
        if (config.isSingleMainPool()) {
            grid = BoxGridModel.createPanelGrid(panelConfig, config.getMinNumber(), config.getMaxNumber(), TicketConfig.MAIN_POOL, false);
        } else {
            grid = BoxGridModel.createPickNPanelGrid(panelConfig, config);
        }
        for (int row = 0; row < grid.length; row++) {
            for (int col = 0; col < grid[row].length; col++) {
                BoxValue box = grid[row][col];
                if (null != box) {
                    positions.put(key(box.getNumber(), box.getPoolId()), new int[]{row, col});
                }
            }
        }
    }

    private static String key(int num, String poolId) {
        return poolId + '#' + num;
    }

    @Override
    public int getRowCount() {
        return rows;
    }

    @Override
    public int getColumnCount() {
        return columns;
    }

    @Override
    public int getRowForNumber(int num, String poolId) {
        int[] pos = positions.get(key(num, poolId));
        return null == pos ? -1 : pos[0];
    }

    @Override
    public int getColumnForNumber(int num, String poolId) {
        int[] pos = positions.get(key(num, poolId));
        return null == pos ? -1 : pos[1];
    }

    @Override
    public boolean isDefault() {
        return true;
    }
}
