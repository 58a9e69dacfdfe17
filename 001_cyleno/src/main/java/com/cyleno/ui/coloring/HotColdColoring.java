/*
 * Colors numbers by how often they appeared in past draws. Per-pool counts are built lazily from
 * the current lottery's winning numbers after the configured draw filter. Each number's count is
 * then compared with the cold and hot limits taken from HotColdSettings. The listener added in
 * initialize, and also needsRefresh, mark the counts stale, and the next getColor call rebuilds
 * them.
 */
package com.cyleno.ui.coloring;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.LotteryService;
import com.cyleno.core.api.TaskController;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.core.api.wn.WinningNumbers;
import com.cyleno.ui.api.NumberColoring;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.openide.util.NbBundle;
import org.openide.util.Parameters;

public class HotColdColoring extends NumberColoring implements LotteryService {
    private Color colorHot;
    private Color colorCold;
    private DrawFilter drawFilter;
    private int maxOccurrenceOfColdNumbers;
    private int minOccurrenceOfHotNumbers;
    /**
     * Maps a pool id to a map from drawn number to the number of draws it appeared in; refresh
     * rebuilds it completely.
     */
    private final Map<String, Map<Integer, Integer>> pool2frequency = new HashMap<String, Map<Integer, Integer>>(5);
    /**
     * Starts true so that the first getColor call loads settings and counts.
     */
    private boolean refreshNeeded = true;

    public HotColdColoring() {
        super(NbBundle.getMessage(HotColdColoring.class, "LBL_HotCold"));
    }

    @Override
    public Color getColor(int number, String poolId) {
        // The refresh runs before the pool id check, so even a call with an empty pool id rebuilds
        // stale counts.
        if (refreshNeeded) {
            refresh();
            refreshNeeded = false;
        }
        // assertion, each panel is expected to contain info about the pools its
        // numbers belong to
        Parameters.notEmpty("pool id", poolId);
        // A number absent from its pool's map was never drawn and is treated as count 0, so it is
        // cold whenever the cold limit is 0 or more.
        int frequency = 0;
        Map<Integer, Integer> frequencies = pool2frequency.get(poolId);
        if (null == frequencies) {
            // no frequencies for this pool, ignore the number
            return null;
        }
        Integer f = frequencies.get(number);
        if (null != f) {
            frequency = f;
        }

        return getColorForFrequency(frequency);
    }

    /**
     * Get color for a number that appeared the specified amount of times:
     * the cold color up to the cold limit, the hot color from the hot limit,
     * no color in between.
     */
    private Color getColorForFrequency(int frequency) {
        // Cold is tested first, so if the limits overlap cold wins; with cold 2 and hot 5, counts
        // 3 and 4 get no color.
        if (frequency <= maxOccurrenceOfColdNumbers) {
            return colorCold;
        } else if (frequency >= minOccurrenceOfHotNumbers) {
            return colorHot;
        }
        return null;
    }

    private void refresh() {
        // Settings are reloaded before the early return, but with no draws the map stays empty and
        // getColor returns null for every pool.
        pool2frequency.clear();
        HotColdSettings utils = HotColdSettings.getDefault();
        maxOccurrenceOfColdNumbers = utils.getMaxColdFrequency();
        minOccurrenceOfHotNumbers = utils.getMinHotFrequency();
        drawFilter = utils.getDrawFilter();
        colorCold = utils.getColdColor();
        colorHot = utils.getHotColor();

        WinningNumbers wn = Lottery.getCurrent().getWinningNumbers();
        List<Draw> draws = wn.getDraws();
        if (draws.isEmpty()) {
            return;
        }
        // The filter runs synchronously with a controller that never asks to cancel and discards
        // progress messages.
        draws = drawFilter.filter(draws, new TaskController() {
            @Override
            public boolean isCancelRequested() {
                return false;
            }
            public void progress(String message) {
            }
        });
        // Number counts and pool ids come from the filter's draw configuration, not from the
        // lottery's ticket configuration.
        TicketConfig config = drawFilter.getDrawConfig();
        for (Draw d : draws) {
            for (int i = 0; i < config.getMainNumberCount(); i++) {
                int num = d.getNumberAt(i);
                String poolId = config.getMainNumberPoolId(i);
                increment(num, poolId);
            }
            for (int i = 0; i < config.getBonusNumberCount(); i++) {
                String poolId = config.getBonusNumberPoolId(i);
                // bonus numbers drawn from the "main" pool are not counted
                if ("main".equals(poolId)) {
                    continue;
                }
                int num = d.getBonusAt(i);
                increment(num, poolId);
            }
        }
    }

    /**
     * Creates a pool's map the first time a number from that pool is counted.
     */
    private void increment(int num, String pool) {
        Map<Integer, Integer> poolFrequencies = pool2frequency.get(pool);
        if (null == poolFrequencies) {
            poolFrequencies = new HashMap<Integer, Integer>(100);
            pool2frequency.put(pool, poolFrequencies);
        }
        Integer currentValue = poolFrequencies.get(num);
        poolFrequencies.put(num, currentValue == null ? 1 : currentValue + 1);
    }


    /**
     * Besides marking the counts stale, this notifies coloring listeners so that views can ask for
     * colors again.
     */
    void needsRefresh() {
        refreshNeeded = true;
        fireColoringChanged();
    }

    public void initialize() {
        Lottery.getCurrent().getWinningNumbers().addPropertyChangeListener(new PropertyChangeListener(){
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Only sets the flag; no change is fired, so colors update the next time getColor
                // is called.
                refreshNeeded = true;
            }
        });
    }

    public void terminate() {
    }


}
