/*
 * A filter that keeps every draw whose date passes the day/label selection, with no count limit.
 * Its descriptions come from the bundle, with the formatted selection appended.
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

class AllDrawFilter extends AbstractDrawFilter {

    private AllDrawFilter() {
        super(new int[0], new int[0], true);
    }

    public AllDrawFilter(int[] days, int[] labels, boolean acceptAllDraws) {
        super(days, labels, acceptAllDraws);
    }

    @Override
    public String toString(DrawSchedule schedule, int selectedDrawCount) {
        // The count argument fills the bundle message's placeholder; the selection suffix is added
        // only when it is non-empty.
        String res = NbBundle.getMessage(AllDrawFilter.class, "Descr_All_draws", selectedDrawCount);
        String draws = formatSelectedDrawLabels(schedule);
        if (draws.length() > 0) {
            res += " - " + draws;
        }
        return res;
    }

    @Override
    public String toString(DrawSchedule schedule) {
        String res = NbBundle.getMessage(AllDrawFilter.class, "Descr_All_draws_no_count");
        String draws = formatSelectedDrawLabels(schedule);
        if (draws.length() > 0) {
            res += " - " + draws;
        }
        return res;
    }

    @Override
    public String getType() {
        return FT_ALL;
    }

    @Override
    public List<Draw> filter(List<? extends Draw> draws, TaskController controller) {
        List<Draw> res = new ArrayList<Draw>(draws.size());
        for (Draw d : draws) {
            // On cancellation, the draws gathered so far are returned.
            if (controller.isCancelRequested()) {
                break;
            }
            DrawDate date = d.getDate();
            if (date instanceof DrawDateImpl) {
                if (this.accept((DrawDateImpl) date)) {
                    res.add(d);
                }
            } else {
                // Draws whose date is not a DrawDateImpl cannot be checked and are kept.
                res.add(d);
            }
        }
        return res;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Comparing exact classes means an instance never equals a different filter subclass, even
        // one with the same pairs.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final AllDrawFilter other = (AllDrawFilter) obj;
        return this.isEqual(other);
    }

    @Override
    public int hashCode() {
        return superHashCode();
    }
}
