package com.cyleno.ui.ticketpanel;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.ui.api.NumberHighlightProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.openide.util.NbBundle;
import org.openide.util.Parameters;

/**
 * A ticket panel layout made by the user: a named grid of the main numbers,
 * where each cell holds a number or -1 for an empty cell. The layouts are
 * kept by <code>LayoutRepository</code> in the lottery's preferences.
 * An instance is immutable.
 */
public final class UserTicketPanelLayout extends TicketPanelLayout implements GridModelFactory {
    private final String name;
    private final int[][] grid;

    /**
     * @param name the name of the layout
     * @param grid the numbers, <code>grid[row][column]</code>, -1 for no number
     */
    public UserTicketPanelLayout(String name, int[][] grid) {
        Parameters.notNull("name", name); //NOI18N
        Parameters.notNull("grid", grid); //NOI18N
        this.name = name;
        this.grid = new int[grid.length][];
        for (int i = 0; i < grid.length; i++) {
            this.grid[i] = grid[i].clone();
        }
    }

    @Override
    public int getRowCount() {
        return grid.length;
    }

    @Override
    public int getColumnCount() {
        return grid.length == 0 ? 0 : grid[0].length;
    }

    @Override
    public int getRowForNumber(int num, String poolId) {
        int[] pos = find(num);
        return null == pos ? -1 : pos[0];
    }

    @Override
    public int getColumnForNumber(int num, String poolId) {
        int[] pos = find(num);
        return null == pos ? -1 : pos[1];
    }

    /** @return {row, column} of the number's first cell, null if the grid does not hold it */
    private int[] find(int num) {
        for (int row = 0; row < grid.length; row++) {
            for (int col = 0; col < grid[row].length; col++) {
                if (grid[row][col] == num) {
                    return new int[]{row, col};
                }
            }
        }
        return null;
    }

    @Override
    public boolean isDefault() {
        return false;
    }

    /**
     * Creates a copy of this layout.
     * @param newName the name of the copy, null for this layout's name with a "copy" appendix
     */
    @Override
    public UserTicketPanelLayout createPanelLayout(String newName) {
        if (null == newName) {
            newName = name + NbBundle.getMessage(UserTicketPanelLayout.class, "Appendix_COPY");
        }
        return new UserTicketPanelLayout(newName, grid);
    }

    /**
     * Creates the ticket panel: the main numbers placed as in this layout,
     * followed by the masked positions (for the lottery's ticket config) and
     * the bonus panels of the lottery.
     */
    @Override
    public BoxGridModel createGridModel(TicketConfig config, NumberHighlightProvider highlight) {
        List<BoxValue[][]> blocks = new ArrayList<>();
        BoxValue[][] main = new BoxValue[Math.max(1, getRowCount())][Math.max(1, getColumnCount())];
        for (int row = 0; row < grid.length; row++) {
            for (int col = 0; col < grid[row].length; col++) {
                int num = grid[row][col];
                if (num >= config.getMinNumber() && num <= config.getMaxNumber()) {
                    main[row][col] = new BoxValue(num, TicketConfig.MAIN_POOL, false);
                }
            }
        }
        blocks.add(main);
        BoxValue[] masks = null;
        if (Lottery.getCurrent().getTicketConfig() == config) {
            masks = new BoxValue[config.getMainNumberCount()];
            for (int i = 0; i < masks.length; i++) {
                masks[i] = new BoxValue(i + 1, true); // one based indexes
            }
        }
        TicketPanelSetup panelSetup = Lottery.getCurrent().getLookup().lookup(TicketPanelSetup.class);
        if (null != panelSetup) {
            for (String poolId : config.getSeparateBonusPoolIds()) {
                TicketPanelConfig panelConfig = panelSetup.getBonusPanelConfig(poolId);
                if (null != panelConfig) {
                    blocks.add(BoxGridModel.createPanelGrid(panelConfig, config.getMinBonus(poolId),
                            config.getMaxBonus(poolId), poolId, true));
                }
            }
        }
        return new BoxGridModel(layout(blocks, masks, true), layout(blocks, masks, false), config, highlight);
    }

    /**
     * Places the blocks one below the other (vertical) or side by side, with
     * an empty row/column between them. The masked positions come right after
     * the main numbers, as a row (vertical) or as a column.
     */
    private static BoxValue[][] layout(List<BoxValue[][]> blocks, BoxValue[] masks, boolean vertical) {
        List<BoxValue[][]> all = new ArrayList<>(blocks);
        if (null != masks && masks.length > 0) {
            BoxValue[][] maskBlock = vertical ? new BoxValue[1][masks.length] : new BoxValue[masks.length][1];
            for (int i = 0; i < masks.length; i++) {
                if (vertical) {
                    maskBlock[0][i] = masks[i];
                } else {
                    maskBlock[i][0] = masks[i];
                }
            }
            all.add(1, maskBlock);
        }
        int height = 0;
        int width = 0;
        for (BoxValue[][] b : all) {
            int h = b.length;
            int w = b[0].length;
            if (vertical) {
                height += h + (height > 0 ? 1 : 0);
                width = Math.max(width, w);
            } else {
                width += w + (width > 0 ? 1 : 0);
                height = Math.max(height, h);
            }
        }
        BoxValue[][] res = new BoxValue[height][width];
        int start = 0;
        for (BoxValue[][] b : all) {
            for (int row = 0; row < b.length; row++) {
                for (int col = 0; col < b[row].length; col++) {
                    if (vertical) {
                        res[start + row][col] = b[row][col];
                    } else {
                        res[row][start + col] = b[row][col];
                    }
                }
            }
            start += (vertical ? b.length : b[0].length) + 1;
        }
        return res;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof UserTicketPanelLayout)) {
            return false;
        }
        UserTicketPanelLayout other = (UserTicketPanelLayout) obj;
        return name.equals(other.name) && Arrays.deepEquals(grid, other.grid);
    }

    @Override
    public int hashCode() {
        return 31 * name.hashCode() + Arrays.deepHashCode(grid);
    }

    @Override
    public String toString() {
        return name;
    }
}
