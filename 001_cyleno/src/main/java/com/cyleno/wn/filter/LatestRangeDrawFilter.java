/*
 * Selects a window of the most recent accepted draws, counted back from the end of the input list,
 * such as the 5th through 10th newest. Day and label acceptance comes from the inherited accept
 * check. This class adds only the positional range, its descriptions and value equality on the two
 * bounds. The customizer builds instances from spinner values and reads the bounds back through
 * getFrom and getTo.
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

class LatestRangeDrawFilter extends AbstractDrawFilter {

	private final int latestFrom;
	private final int latestTo;

	/**
	 * Clamps both bounds to at least 1 and raises the upper bound to at least the lower, so (0,
	 * -3) becomes 1..1 and (8, 3) becomes 8..8. The filter method relies on latestTo >= latestFrom
	 * >= 1.
	 */
	public LatestRangeDrawFilter(int[] days, int[] labels, boolean acceptAllDraws, int latestFrom, int latestTo) {
		super(days, labels, acceptAllDraws);
		latestFrom = Math.max(1, latestFrom);
		latestTo = Math.max(1, latestTo);
		latestTo = Math.max(latestFrom, latestTo);
		this.latestFrom = latestFrom;
		this.latestTo = latestTo;
	}

	@Override
	public String toString(DrawSchedule schedule, int selectedDrawCount) {
		String res = NbBundle.getMessage(LatestRangeDrawFilter.class, "Descriptions_latest_range", latestFrom, latestTo);
		String draws = formatSelectedDrawLabels(schedule);
		if (draws.length() > 0) {
			res = res + " - " + draws;
		}
		return res;
	}

	@Override
	public String toString(DrawSchedule schedule) {
		String res = NbBundle.getMessage(LatestRangeDrawFilter.class, "Descriptions_latest_range", latestFrom, latestTo);
		String draws = formatSelectedDrawLabels(schedule);
		if (draws.length() > 0) {
			res = res + " - " + draws;
		}
		return res;
	}

	@Override
	public List<Draw> filter(List<? extends Draw> draws, TaskController controller) {
		int count = 0;
		// Example: from 5 to 10 gives toSelect 6, so the loop keeps accepted draws numbered 5
		// through 10 and stops at the 10th, since toSelect + latestFrom - 1 equals latestTo.
		int toSelect = latestTo - latestFrom + 1;
		List<Draw> res = new ArrayList<>(toSelect);

		for (int i = draws.size() - 1; i >= 0; i--) {

			if (controller.isCancelRequested()) {
				break;
			}

			Draw d = draws.get(i);
			DrawDate date = d.getDate();
			if (date instanceof DrawDateImpl) {
				if (accept((DrawDateImpl) date)) {
					count++;
					if (count >= latestFrom) {
						res.add(d);
					}
					if (count == toSelect + latestFrom - 1) {
						break;
					}
				}
			}
		}
		// Draws were gathered newest first, so they are put back into Draw's natural order.
		Collections.sort(res);

		return res;
	}

	int getFrom() {
		return latestFrom;
	}

	int getTo() {
		return latestTo;
	}

	@Override
	public String getType() {
		return "latest_range";
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final LatestRangeDrawFilter other = (LatestRangeDrawFilter) obj;
		if (this.latestFrom != other.latestFrom) {
			return false;
		}
		if (this.latestTo != other.latestTo) {
			return false;
		}
		return isEqual(other);
	}

	@Override
	public int hashCode() {
		int hash = superHashCode();
		hash = 59 * hash + this.latestFrom;
		hash = 59 * hash + this.latestTo;
		return hash;
	}
}
