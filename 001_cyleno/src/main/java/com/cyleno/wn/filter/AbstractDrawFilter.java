/*
 * The common base of the draw filters. It holds parallel arrays of day indexes and label indexes,
 * where pair i selects one scheduled draw, plus a flag that accepts every draw. accept decides,
 * per draw date, whether it passes the selection; subclasses use it inside filter and then apply
 * their own count or range logic. formatSelectedDrawLabels builds the readable selection suffix
 * used by the subclasses' toString methods. isEqual and superHashCode give subclasses a consistent
 * base for equals and hashCode.
 */
package com.cyleno.wn.filter;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.ui.impl.Utilities;
import com.cyleno.wn.DayOfWeek;
import com.cyleno.wn.DrawDateImpl;
import com.cyleno.wn.DrawSchedule;
import com.cyleno.wn.WinningNumbersImpl;

import java.util.ArrayList;

import org.openide.util.NbBundle;

public abstract class AbstractDrawFilter extends DrawFilter {

    /**
     * Type keys that getType returns to tell the filter kinds apart.
     */
    protected static final String FT_ALL = "all";
    protected static final String FT_LATEST = "latest";
    protected static final String FT_LATEST_RANGE = "latest_range";
    protected static final String FT_ALL_EXCEPT = "all_except";
    protected static final String FT_OLDEST = "oldest";
    protected static final String FT_DATE_RANGE = "date_range";
    protected static final String FT_NTH_DRAW = "nth_draw";
    
    /**
     * days[i] and labels[i] form one day/label pair; the constructor enforces equal lengths and
     * non-negative day indexes.
     */
    private final int[] days;
    private final int[] labels;
    private final boolean acceptAllDraws;
    /**
     * Derived, not passed in, so isEqual and superHashCode leave it out.
     */
    private final boolean acceptOutOfOrderDraws;

    protected AbstractDrawFilter(int[] days, int[] labels, boolean acceptAllDraws) {
	if (days.length != labels.length) {
	    throw new IllegalArgumentException("The length of days array doesn't match the length of labels array: days=" + days.length + ", labels=" + labels.length);
	}
	this.days = Utilities.copyArray(days);
	this.labels = Utilities.copyArray(labels);
	for (int d : days) {
	    if (d < 0) {
		throw new IllegalArgumentException("Invalid day index: " + d);
	    }
	}
	this.acceptAllDraws = acceptAllDraws;

	// Out-of-order draws are accepted only when winning numbers are loaded, every pair uses the
	// same label, and the pairs cover as many days as the schedule has draw days. For example,
	// labels {1,1} with two days on a two-day schedule gives true.
	boolean outOfOrder = false;
	WinningNumbersImpl wni = WinningNumbersImpl.getInstance();
	if (null != wni) {
	    DrawSchedule schedule = WinningNumbersImpl.getInstance().getDrawSchedule();

	    if (labels.length > 0) {
		// are all drawings in the filter set on the same label?
		boolean isSameLabel = true;
		for (int i = 0; i < labels.length - 1; i++) {
		    if (labels[i] != labels[i + 1]) {
			isSameLabel = false;
			break;
		    }
		}

		if (isSameLabel) {
		    outOfOrder = schedule.getDrawDayCount() == days.length;
		}
	    }
	}
	this.acceptOutOfOrderDraws = outOfOrder;
    }

    public static AbstractDrawFilter createDefault(DrawSchedule schedule) {
	// The schedule argument is not used; the default is always "latest 10" over all draws.
	return new LatestDrawFilter(new int[0], new int[0], true, 10);
    }

    public abstract String getType();

    public abstract String toString(DrawSchedule schedule, int selectedDrawCount);

    public abstract String toString(DrawSchedule schedule);

    @Override
    public TicketConfig getDrawConfig() {
	WinningNumbersImpl wn = WinningNumbersImpl.getInstance();
	if (null == wn) {
	    // With no winning numbers loaded, the current lottery's configuration is used instead.
	    return Lottery.getCurrent().getDrawConfig();
	}
	return wn.getDrawConfig();
    }

    @Override
    public String toString() {
	WinningNumbersImpl wn = WinningNumbersImpl.getInstance();
	if (null != wn) {
	    DrawSchedule schedule = wn.getDrawSchedule();
	    return toString(schedule);
	}
	return NbBundle.getMessage(AbstractDrawFilter.class, "Descr_Unknown");
    }

    /**
     * Determines if this filter instance accepts the draw date specified by the
     * parameter.
     *
     * @param date the date to be verified
     * @return {@code true} if this filter instance accepts the draw date
     * specified by the parameter; {@code false} otherwise.
     */
    public final boolean accept(DrawDateImpl date) {
	if (acceptAllDraws) {
	    return true;
	}
	if (days.length == 0) {
	    // With no pairs selected, only dates lacking a draw id or a day index pass.
	    return date.getDrawId() < 0 || date.getDayIndex() < 0;
	}
	int dayIndex = date.getDayIndex();
	for (int i = 0; i < days.length; i++) {
	    // A date with a negative day index matches any pair whose label equals its draw id when
	    // out-of-order draws are allowed. For example, pairs (0,1),(2,1) with dayIndex -1 and
	    // drawId 1 gives true.
	    if ((dayIndex == days[i] || (acceptOutOfOrderDraws && dayIndex < 0))
		    && labels[i] == date.getDrawId()) {
		return true;
	    }
	}
	return false;
    }

    /**
     * The result is empty when nothing is worth listing; callers then append no " - " suffix.
     */
    protected final String formatSelectedDrawLabels(DrawSchedule schedule) {
	if (acceptAllDraws) {
	    // the filter accepts all drawings
	    StringBuilder buffer = new StringBuilder();
	    DayOfWeek[] week = schedule.getDaysOfWeek();
	    int counter = 0;

	    if (isDrawDayVisibleInCustomizer(schedule)) {
		// the Customizer shows the days on which the drawings occur 
		// as well as the drawing labels
		for (DayOfWeek day : week) {
		    int[] drawLabels = schedule.getDrawsFor(day);
		    // A day that has only one draw is named just by its day, and only in a multi-day week.
		    if (drawLabels.length == 1) {
			if (week.length > 1 && week.length < 7) {
			    if (counter++ > 0) {
				buffer.append(", ");
			    }
			    buffer.append(day.toString());
			}
		    } else {
			for (int lblIndex : drawLabels) {
			    if (counter++ > 0) {
				buffer.append(", ");
			    }
			    if (week.length > 1) {
				buffer.append(day.toString());
				buffer.append(" ");
			    }
			    String lbl = schedule.getDrawLabel(lblIndex);
			    buffer.append(lbl);
			}
		    }
		}
	    } else {
		// the Customizer only shows the drawing labels
		if (schedule.getDrawLabelCount() > 1 && schedule.getDrawLabelCount() <= 70) {
		    String[] drawLabels = schedule.getDrawLabels();
		    for (int i = 0; i < drawLabels.length; i++) {
			buffer.append(drawLabels[i]);
			if (i < drawLabels.length - 1) {
			    buffer.append(", ");
			}
		    }
		}
	    }

	    return buffer.toString();
	} else {
	    StringBuilder res = new StringBuilder();
	    int counter = 0;

	    DayOfWeek[] daysOfWeek = schedule.getDaysOfWeek();
	    String[] drawLabels = schedule.getDrawLabels();
	    int drawLabelCount = schedule.getDrawLabelCount();

	    // the Customizer shows both days and labels
	    if (isDrawDayVisibleInCustomizer(schedule)) {

		for (int i = 0; i < days.length; i++) {

		    // days[i] indexes the schedule's week directly, so it must be below
		    // getDaysOfWeek().length.
		    DayOfWeek day = daysOfWeek[days[i]];
		    String lbl = null;
		    // An out-of-range label index leaves lbl null, and only the day name is printed.
		    if (labels[i] >= 0 && labels[i] < drawLabels.length) {
			lbl = drawLabels[labels[i]];
		    }

		    if (counter++ > 0) {
			res.append(", ");
		    }
		    if (isDrawDayVisibleInCustomizer(schedule)) {
			res.append(day.toString());
			counter++;
		    }
		    if (drawLabelCount > 1 && lbl != null) {
			if (isDrawDayVisibleInCustomizer(schedule)) {
			    res.append(" ");
			}
			res.append(lbl);
			counter++;
		    }
		}
	    } else {
		// Duplicate labels are collapsed while keeping first-seen order; for example, labels
		// {1,0,1} print drawLabels[1], then drawLabels[0].
		ArrayList<Integer> uniqueLabels = new ArrayList<>(labels.length);
		for (int lbl : labels) {
		    if (!uniqueLabels.contains(lbl)) {
			uniqueLabels.add(lbl);
		    }
		}
		for (int lblIndex : uniqueLabels) {
		    if (lblIndex >= 0 && lblIndex < drawLabels.length) {
			String lbl = drawLabels[lblIndex];
			if (counter++ > 0) {
			    res.append(", ");
			}
			res.append(lbl);
		    }
		}
	    }

	    return res.toString();
	}
    }

    final boolean isAcceptAllDraws() {
	return acceptAllDraws;
    }

    /**
     * This is an exact pair match only; it ignores acceptAllDraws and the out-of-order rule used
     * by accept.
     */
    final boolean isAccepted(int dayIndex, int labelIndex) {
	for (int i = 0; i < days.length; i++) {
	    if (dayIndex == days[i] && labelIndex == labels[i]) {
		return true;
	    }
	}
	return false;
    }

    protected final int[] getDays() {
	return Utilities.copyArray(days);
    }

    protected final int[] getLabels() {
	return Utilities.copyArray(labels);
    }

    /**
     * The comparison depends on order: the same pairs in a different order are not equal.
     */
    protected final boolean isEqual(AbstractDrawFilter other) {
	if (this.days.length != other.days.length) {
	    return false;
	}
	for (int i = 0; i < this.days.length; i++) {
	    if (this.days[i] != other.days[i]) {
		return false;
	    }
	}
	if (this.labels.length != other.labels.length) {
	    return false;
	}
	for (int i = 0; i < this.labels.length; i++) {
	    if (this.labels[i] != other.labels[i]) {
		return false;
	    }
	}
	return this.acceptAllDraws == other.acceptAllDraws;
    }

    /**
     * This hash combines exactly the fields isEqual compares, so equal filters hash alike.
     */
    protected final int superHashCode() {
	int hash = 3;
	for (int d : days) {
	    hash = 97 * hash + d;
	}
	for (int lbl : labels) {
	    hash = 97 * hash + lbl;
	}
	hash = 97 * hash + (this.acceptAllDraws ? 1 : 0);
	return hash;
    }

    static boolean isDrawDayVisibleInCustomizer(DrawSchedule schedule) {
        DayOfWeek[] week = schedule.getDaysOfWeek();
        // Days are shown only when the schedule has neither one nor seven draw days and at most
        // six labels; for example, 2 days with 2 labels gives true, and 7 days gives false.
        return (week.length != 1 && week.length != 7) && schedule.getDrawLabelCount() <= 6;
    }

}
