/*
 * Read-only table model over a fixed list of draws. toDates keeps the list's order for the rows,
 * and toMap finds each row's draw by its date. The superclass gets an empty map, an empty set and
 * false for its remaining arguments.
 */
package com.cyleno.wn.ui;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawDate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Read-only model showing the given draws in the given order.
 */
class SimpleDrawTableModel extends DrawTableModel {

    public SimpleDrawTableModel(TicketConfig drawConfig, List<? extends Draw> draws) {
        super(drawConfig, toDates(draws), toMap(draws), new HashMap<DrawDate, Draw>(1), new HashSet<DrawDate>(1), false);
    }

    private static List<DrawDate> toDates(List<? extends Draw> draws) {
        List<DrawDate> dates = new ArrayList<DrawDate>(draws.size());
        for (Draw d : draws) {
            dates.add(d.getDate());
        }
        return dates;
    }

    private static Map<DrawDate, Draw> toMap(List<? extends Draw> draws) {
        Map<DrawDate, Draw> map = new HashMap<DrawDate, Draw>(draws.size());
        for (Draw d : draws) {
            // With two draws of the same date the later one replaces the earlier in the map, while
            // toDates still lists that date twice.
            map.put(d.getDate(), d);
        }
        return map;
    }
}
