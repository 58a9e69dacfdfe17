package com.cyleno.ui.impl;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.ui.api.NumberMatrixLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;

import org.openide.util.Lookup;

/**
 * Knows the number matrix layouts of the lottery. One instance lives in the lottery's Lookup.
 * The layouts come from the {@link NumberMatrixLayout.Factory} instances in the default Lookup,
 * which get the lottery id (the name of the lottery folder) and the ticket config.
 * With no layouts the API falls back to the plain one-row layout.
 */
public final class NumberMatrixLayoutManager {

    private final Map<TicketConfig, NumberMatrixLayout[]> layouts = new HashMap<>();

    /**
     * @return the manager of the current lottery
     */
    public static NumberMatrixLayoutManager getDefault() {
        Lottery lottery = Lottery.getCurrent();
        NumberMatrixLayoutManager res = null == lottery ? null : lottery.getLookup().lookup(NumberMatrixLayoutManager.class);
        if (null == res) {
            res = new NumberMatrixLayoutManager();
        }
        return res;
    }

    /**
     * @return the layouts for the config, maybe empty
     */
    public synchronized NumberMatrixLayout[] getLayouts(TicketConfig config) {
        NumberMatrixLayout[] res = layouts.get(config);
        if (null == res) {
            List<NumberMatrixLayout> list = new ArrayList<>();
            String lotteryId = getLotteryId();
            for (NumberMatrixLayout.Factory factory : Lookup.getDefault().lookupAll(NumberMatrixLayout.Factory.class)) {
                NumberMatrixLayout[] created = factory.createLayouts(lotteryId, config);
                if (null != created) {
                    list.addAll(Arrays.asList(created));
                }
            }
            res = list.toArray(new NumberMatrixLayout[list.size()]);
            layouts.put(config, res);
        }
        return res.clone();
    }

    /**
     * @return the first layout for the config, null if there is none
     */
    public NumberMatrixLayout getDefaultLayout(TicketConfig config) {
        NumberMatrixLayout[] res = getLayouts(config);
        return res.length > 0 ? res[0] : null;
    }

    /**
     * @return a combo box model of all layouts for the config (at least the fallback one), the first selected
     */
    public ComboBoxModel createLayoutListModel(TicketConfig config) {
        return new DefaultComboBoxModel(NumberMatrixLayout.getLayouts(config));
    }

    private static String getLotteryId() {
        Lottery lottery = Lottery.getCurrent();
        return null == lottery || null == lottery.getLotteryDir() ? null : lottery.getLotteryDir().getName();
    }
}
