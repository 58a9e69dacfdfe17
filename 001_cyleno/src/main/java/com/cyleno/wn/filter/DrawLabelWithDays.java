/*
 * Pairs one draw label index with the schedule day indexes on which it is drawn, one instance per
 * check box in the draw selector. isAccepted asks a filter whether any of those day and label
 * pairs passes. getDays and getLabels return parallel arrays of equal length, which callers
 * concatenate into a filter's day and label arrays.
 */
package com.cyleno.wn.filter;

import com.cyleno.ui.impl.Utilities;
import com.cyleno.wn.DayOfWeek;
import com.cyleno.wn.DrawSchedule;

import java.util.Arrays;
import java.util.List;

class DrawLabelWithDays {

    private int[] dayIndexes;
    private int labelIndex;

    static DrawLabelWithDays create(DrawSchedule schedule,
            int labelIndex, List<DayOfWeek> days) {
        // Each DayOfWeek is matched by identity against the schedule's day array, and its position
        // there is stored in the order the days are given.
        int[] dayIndexes = new int[days.size()];
        int index = 0;
        DayOfWeek[] allDays = schedule.getDaysOfWeek();
        for (DayOfWeek d : days) {
            for (int i = 0; i < allDays.length; i++) {
                if (d == allDays[i]) {
                    dayIndexes[index++] = i;
                    break;
                }
            }
        }
        return new DrawLabelWithDays(labelIndex, dayIndexes);
    }

    static DrawLabelWithDays create(int labelIndex, int dayIndex) {
        return new DrawLabelWithDays(labelIndex, new int[]{dayIndex});
    }

    private DrawLabelWithDays(int labelIndex, int[] dayIndexes) {
        this.dayIndexes = Utilities.copyArray(dayIndexes);
        this.labelIndex = labelIndex;
    }

    /**
     * The result is true when the filter accepts all draws or accepts at least one day of this
     * entry with its label; for example, days {1,3} with label 2 pass if the filter accepts day 3
     * with label 2.
     */
    boolean isAccepted(AbstractDrawFilter filter) {
        if (filter.isAcceptAllDraws()) {
            return true;
        }
        for (int day : this.dayIndexes) {
            if (filter.isAccepted(day, this.labelIndex)) {
                return true;
            }
        }
        return false;
    }

    int getDayCount() {
        return this.dayIndexes.length;
    }

    int[] getDays() {
        return this.dayIndexes;
    }

    /**
     * The single label is repeated once per day so that index i of getLabels pairs with index i of
     * getDays; for example, days {0,2} with label 1 give labels {1,1}.
     */
    int[] getLabels() {
        int[] res = new int[this.dayIndexes.length];
        Arrays.fill(res, this.labelIndex);
        return res;
    }
}
