/*
 * A filter that keeps the draws passing the day/label selection and then drops the latestCount
 * draws at the end of that accepted list. Its descriptions come from the bundle, showing the
 * excluded count, the optional selected count, and the formatted selection.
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

class AllDrawsExceptFilter extends AbstractDrawFilter {

    /**
     * The number of accepted draws removed from the end of the list.
     */
    private final int latestCount;

    public AllDrawsExceptFilter(int[] days, int[] labels, boolean acceptAllDraws, int latestCount) {
        super(days, labels, acceptAllDraws);
        this.latestCount = latestCount;
    }

    @Override
    public String toString(DrawSchedule schedule, int selectedDrawCount) {
        String res = NbBundle.getMessage(AllDrawsExceptFilter.class, "Descriptions_all_except2",
                latestCount, selectedDrawCount);
        String draws = formatSelectedDrawLabels(schedule);
        if (draws.length() > 0) {
            res += " - " + draws;
        }
        return res;
    }

    @Override
    public String toString(DrawSchedule schedule) {
        String res = NbBundle.getMessage(AllDrawsExceptFilter.class, "Descriptions_all_except",
                latestCount);
        String draws = formatSelectedDrawLabels(schedule);
        if (draws.length() > 0) {
            res += " - " + draws;
        }
        return res;
    }

    @Override
    public List<Draw> filter(List<? extends Draw> draws, TaskController controller) {
        List<Draw> res = new ArrayList<Draw>(draws.size());
        for (int i = 0; i < draws.size() && !controller.isCancelRequested(); i++) {
            Draw d = draws.get(i);
            DrawDate date = d.getDate();
            // Unlike AllDrawFilter, draws whose date is not a DrawDateImpl are dropped here.
            if (date instanceof DrawDateImpl) {
                if (this.accept((DrawDateImpl) date)) {
                    res.add(d);
                }
            }
        }
        // The last latestCount accepted entries are removed. For example, 12 accepted with
        // latestCount 10 keeps the first 2, and 10 or fewer gives an empty list. The result is a
        // subList view backed by res.
        if (res.size() > latestCount) {
            res = res.subList(0, res.size() - latestCount);
        } else {
            res.clear();
        }
        return res;
    }

    int getDrawCount() {
        return latestCount;
    }

    @Override
    public String getType() {
        return FT_ALL_EXCEPT;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final AllDrawsExceptFilter other = (AllDrawsExceptFilter) obj;
        // Filters with the same selection but different excluded counts are not equal.
        if (this.latestCount != other.latestCount) {
            return false;
        }

        return isEqual(other);
    }

    @Override
    public int hashCode() {
        int hash = superHashCode();
        // The count is folded into the base hash, to match equals.
        hash = 59 * hash + this.latestCount;
        return hash;
    }
}
