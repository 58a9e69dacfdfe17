package com.cyleno.core.api.wn;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TaskController;
import com.cyleno.core.api.TicketConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Selects draws from a list of draws (sorted by date).
 */
public abstract class DrawFilter {

    protected DrawFilter() {
    }

    /**
     * @param draws - draws sorted by date
     * @param controller - the filtering stops early when it requests cancelling
     * @return a new list of the accepted draws
     */
    public abstract List<Draw> filter(List<? extends Draw> draws, TaskController controller);

    /**
     * @return the config of the draws this filter returns
     */
    public abstract TicketConfig getDrawConfig();

    /**
     * @return the default draw filter of the current lottery; a filter
     * accepting all draws when the lottery has no winning numbers
     */
    public static DrawFilter createDefault() {
        Lottery lottery = Lottery.getCurrent();
        WinningNumbers wn = null == lottery ? null : lottery.getWinningNumbers();
        if (null != wn) {
            return wn.createDefaultDrawFilter();
        }
        return new DrawFilter() {

            @Override
            public List<Draw> filter(List<? extends Draw> draws, TaskController controller) {
                return new ArrayList<Draw>(draws);
            }

            @Override
            public TicketConfig getDrawConfig() {
                Lottery lottery = Lottery.getCurrent();
                return null == lottery ? null : lottery.getDrawConfig();
            }
        };
    }
}
