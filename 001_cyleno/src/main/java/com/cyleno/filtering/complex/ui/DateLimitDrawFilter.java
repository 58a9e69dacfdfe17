/*
 * Returns the leading draws dated strictly before a fixed limit, relying on the input being in
 * ascending date order so the scan can stop early.
 */
package com.cyleno.filtering.complex.ui;

import com.cyleno.core.api.TaskController;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawDate;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.wn.WinningNumbersImpl;

import java.util.ArrayList;
import java.util.List;

import org.openide.util.Parameters;

public class DateLimitDrawFilter extends DrawFilter {
    private final DrawDate dateLimit;

    private DateLimitDrawFilter(final DrawDate dateLimit) {
        this.dateLimit = dateLimit;
    }

    /**
     * Fails on a null limit before construction, so filter never compares against null.
     */
    public static DrawFilter create(final DrawDate dateLimit) {
        Parameters.notNull("date limit", dateLimit);
        return new DateLimitDrawFilter(dateLimit);
    }

    @Override
    public List<Draw> filter(List<? extends Draw> draws, TaskController controller) {
        ArrayList<Draw> res = new ArrayList<Draw>(draws.size());

        for (Draw d : draws) {
            // On cancellation the draws collected so far are returned rather than an empty list.
            if (controller.isCancelRequested()) {
                break;
            }

            final DrawDate date = d.getDate();
            //these draws are supposed to be sorted
            if (date.compareTo(dateLimit) >= 0) {
                break;
            }

            res.add(d);
        }

        return res;
    }

    @Override
    public TicketConfig getDrawConfig() {
        return WinningNumbersImpl.getInstance().getDrawConfig();
    }

}
