/*
 * Keeps the latestCount most recent draws among those whose date passes the inherited day and
 * label check. filter walks the list from its end backwards, stops once it has enough draws or
 * when cancellation is requested, and sorts the chosen draws back into natural order. The toString
 * variants build localized descriptions and append the selected draw labels when there are any.
 * Equality adds the count to the superclass comparison.
 */
package com.cyleno.wn.filter;

import com.cyleno.core.api.TaskController;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawDate;
import com.cyleno.wn.DrawDateImpl;
import com.cyleno.wn.DrawSchedule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.openide.util.NbBundle;

class LatestDrawFilter extends AbstractDrawFilter {

    private final int latestCount;

    public LatestDrawFilter(int[] days, int[] labels,
            boolean acceptAllDraws, int latestCount) {
        super(days, labels, acceptAllDraws);
        this.latestCount = latestCount;
    }

    @Override
    public String toString(DrawSchedule schedule, int selectedDrawCount) {
        String res;
        // When the number of selected draws differs from the requested count, the second message
        // reports both numbers, for example 30 selected out of 50 requested.
        if (selectedDrawCount == this.latestCount) {
            res = NbBundle.getMessage(LatestDrawFilter.class, "Descriptions_latest_draws",
                this.latestCount);
        } else {
            res = NbBundle.getMessage(LatestDrawFilter.class, "Description_latest_draws_2",
                selectedDrawCount, this.latestCount);
        }
        String draws = formatSelectedDrawLabels(schedule);
        if (draws.length() > 0) {
            res += (" - " + draws);
        }
        return res;
    }

    @Override
    public String toString(DrawSchedule schedule) {
        String res = NbBundle.getMessage(LatestDrawFilter.class, "Descriptions_latest_draws",
                this.latestCount);
        String draws = formatSelectedDrawLabels(schedule);
        if (draws.length() > 0) {
            res += (" - " + draws);
        }
        return res;
    }

    @Override
    public List<Draw> filter(List<? extends Draw> draws, TaskController controller) {
        int count = 0;

        ArrayList<Draw> res = new ArrayList<Draw>(this.latestCount);
        // Cancellation is checked on every step, so a cancelled run returns a partial list; the
        // executor drops it because its abort flag is set.
        for (int i = draws.size() - 1; i >= 0 && !controller.isCancelRequested(); i--) {
            Draw d = draws.get(i);
            DrawDate date = d.getDate();
            // A draw whose date is not a DrawDateImpl is skipped and does not count toward
            // latestCount.
            if (date instanceof DrawDateImpl) {
                if (accept((DrawDateImpl) date)) {
                    res.add(d);
                    count ++;
                    // For example, with latestCount 10 the walk stops at the tenth accepted draw
                    // counted from the end of the list.
                    if (count >= this.latestCount) {
                        break;
                    }
                }
            }
        }
        // Sorting uses Draw's natural ordering and so undoes the reversed order produced by the
        // backward walk.
        Collections.sort(res);
        return res;
    }

    int getDrawCount() {
        return this.latestCount;
    }

    @Override
    public String getType() {
        return "latest";
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final LatestDrawFilter other = (LatestDrawFilter) obj;
        if (this.latestCount != other.latestCount) {
            return false;
        }
        return isEqual(other);
    }

    @Override
    public int hashCode() {
        // Mixes the count into the superclass hash, so filters that are equal under equals also
        // hash equally.
        int hash = superHashCode();
        hash = 59 * hash + this.latestCount;
        return hash;
    }

    

}
