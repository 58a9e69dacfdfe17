/*
 * Draw filter that keeps the draws whose numbers pass a ticket filter. It builds one ticket filter
 * from its FilterSettings and prepares it with the draw config. It converts each draw with
 * draw2ticket and keeps the accepted ones in their original order. The description strings combine
 * the settings' display name and description. After deserialization, readResolve attaches the
 * current draw config to the settings again.
 */
package com.cyleno.filtering.impl.drawfilter;

import com.cyleno.core.api.TaskController;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFilter;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.filtering.impl.Accessor;
import com.cyleno.wn.DrawSchedule;
import com.cyleno.wn.WinningNumbersImpl;
import com.cyleno.wn.filter.AbstractDrawFilter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.NbBundle;
import org.openide.util.lookup.Lookups;

class TicketFilterFilter extends AbstractDrawFilter {

    private final FilterSettings settings;

    public TicketFilterFilter(FilterSettings settings, int[] days, int[] labels, boolean acceptAllDraws) {
        super(days, labels, acceptAllDraws);
        this.settings = settings;
    }

    public String getType() {
        return TicketFilterCustomizer.TYPE;
    }

    public String toString(DrawSchedule schedule, int selectedDrawCount) {
        return NbBundle.getMessage(TicketFilterFilter.class,
                "Descr_Filter_With_Count", // NOI18N
                selectedDrawCount, settings.getDisplayName(), settings.describe());
    }

    public String toString(DrawSchedule schedule) {
        return NbBundle.getMessage(TicketFilterFilter.class,
                "Descr_Filter_No_Count", settings.getDisplayName(), settings.describe()); // NOI18N
    }

    /**
     * Returns a new list; the input list is never modified.
     */
    public List<Draw> filter(List<? extends Draw> draws, TaskController controller) {
        ArrayList<Draw> res = new ArrayList<Draw>(draws.size());
        // Only one filter is requested, and the single element is used.
        TicketFilter filter = settings.createFilters(1)[0];
        TicketConfig config = WinningNumbersImpl.getInstance().getDrawConfig();
        TicketNumbers tn;
        try {
            // The controller is placed in the lookup so the filter can reach it while it runs.
            filter.prepare(config, Lookups.fixed(new Object[]{controller}));
            for(Draw d : draws) {
                tn = WinningNumbersImpl.draw2ticket(d);
                if(filter.accept(tn)) {
                    res.add(d);
                }
                // Cancellation is checked after each draw is evaluated, so a cancelled run returns
                // the draws accepted up to that point.
                if(controller.isCancelRequested()) {
                    break;
                }
            }
            // finish runs only when every accept call succeeded.
            filter.finish();
            return res;
        }
        catch(IOException ioE) {
            // After an IOException is logged, the draws accepted before the failure are returned.
            Logger.getLogger(TicketFilterFilter.class.getName()).log(
                    Level.INFO, null, ioE);
        }
        return res;
    }

    FilterSettings getFilterSettings() {
        return settings;
    }

    /**
     * Runs on deserialization; it attaches the current draw config to the settings before the
     * restored filter is used.
     */
    private Object readResolve() {
        if(null != settings) {
            Accessor.DEFAULT.setTicketConfig(
                    settings, WinningNumbersImpl.getInstance().getDrawConfig());
        }
        return this;
    }
}
