/*
 * Accepts draws whose date lies between two inclusive bounds; dates of the concrete date type must
 * also pass the inherited day and label checks. The two describing methods build a localized
 * message from the bounds, with or without a count, and append the selected draw labels when there
 * are any. Equality and hashing combine the bounds with the inherited state.
 */
package com.cyleno.wn.filter;

import com.cyleno.core.api.TaskController;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawDate;
import com.cyleno.wn.DrawDateImpl;
import com.cyleno.wn.DrawSchedule;

import java.util.ArrayList;
import java.util.List;

import org.openide.util.NbBundle;

/**
 * {@link AbstractDrawFilter} extension accepting draws within a date range
 */
class DateRangeDrawFilter extends AbstractDrawFilter {

    /**
     * Both bounds are inclusive: a draw dated exactly on either one is kept.
     */
    private final DrawDateImpl dateFrom, dateTo;

    /**
     * Creates a new instance of DateRangeDrawFilter
     * @param days the allowed days in week
     * @param labels the allowed draws
     * @param dateFrom starting accepted date
     * @param dateTo final accepted date
     */
    public DateRangeDrawFilter(int[] days, int[] labels, boolean acceptAllDraws,
            DrawDateImpl dateFrom, DrawDateImpl dateTo) {
        super(days, labels, acceptAllDraws);
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
    }

    @Override
    public String toString(DrawSchedule schedule, int selectedDrawCount) {
        String res = NbBundle.getMessage(DateRangeDrawFilter.class, "Descr_DateRangeFilter", selectedDrawCount,
                dateFrom, dateTo);
        String draws = formatSelectedDrawLabels(schedule);
        // An empty label string means no suffix, which leaves just the bounded message.
        if (draws.length() > 0) {
            res += " - " + draws;
        }
        return res;
    }

    @Override
    public String toString(DrawSchedule schedule) {
        String res = NbBundle.getMessage(DateRangeDrawFilter.class, "Descr_DateRangeFilter_no_count",
                dateFrom, dateTo);
        String draws = formatSelectedDrawLabels(schedule);
        if (draws.length() > 0) {
            res += " - " + draws;
        }
        return res;
    }

    @Override
    public List<Draw> filter(List<? extends Draw> draws, TaskController controller) {
        ArrayList<Draw> res = new ArrayList<>(draws.size());

        for (Draw d : draws) {
            // On cancellation the loop stops and the draws accepted so far are returned, not an
            // empty list.
            if (controller.isCancelRequested()) {
                break;
            }
            DrawDate date = d.getDate();
            // Example: a draw dated on dateFrom compares as 0 with it and as negative with a later
            // dateTo, so neither test rejects it and it goes on to the next checks.
            if (date.compareTo(dateFrom) < 0 || date.compareTo(dateTo) > 0) {
                continue;
            }
            // Only the concrete date type can be checked against the allowed days and labels;
            // other dates inside the range are kept without those checks.
            if (date instanceof DrawDateImpl) {
                if (accept((DrawDateImpl) date)) {
                    res.add(d);
                }
            } else {
                res.add(d);
            }
        }
        return res;
    }

    DrawDateImpl getDateFrom() {
        return dateFrom;
    }

    DrawDateImpl getDateTo() {
        return dateTo;
    }

    @Override
    public String getType() {
        return "date_range";
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final DateRangeDrawFilter other = (DateRangeDrawFilter) obj;
        // Null-safe comparison: the bounds match when they are the same reference or equal by
        // equals.
        if (this.dateFrom != other.dateFrom && (this.dateFrom == null || !this.dateFrom.equals(other.dateFrom))) {
            return false;
        }
        if (this.dateTo != other.dateTo && (this.dateTo == null || !this.dateTo.equals(other.dateTo))) {
            return false;
        }
        return isEqual(other);
    }

    @Override
    public int hashCode() {
        // Starts from the inherited hash and folds in each bound with multiplier 79, using 0 for a
        // null bound.
        int hash = superHashCode();
        hash = 79 * hash + (this.dateFrom != null ? this.dateFrom.hashCode() : 0);
        hash = 79 * hash + (this.dateTo != null ? this.dateTo.hashCode() : 0);
        return hash;
    }
}
