/*
 * Selects every nth accepted draw, starting from the newest one at the end of the input list and
 * stepping back nSize accepted draws each time. Acceptance by day and label comes from the
 * inherited accept check. This class adds the step, its descriptions and value equality on nSize.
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

class NthDrawFilter extends AbstractDrawFilter {

	private final int nSize;

	public NthDrawFilter(int[] days, int[] labels, boolean acceptAllDraws, int nSize) {
		super(days, labels, acceptAllDraws);
		this.nSize = nSize;
	}

	/**
	 * Picks the message key by step (2, 3, or any other value) and also passes the number of draws
	 * actually selected.
	 */
	@Override
	public String toString(DrawSchedule schedule, int selectedDrawCount) {
		String res;
		switch(nSize) {
			case 2:
				res = NbBundle.getMessage(NthDrawFilter.class, "Descriptions_2nd_draw2",nSize,selectedDrawCount);
				break;
			case 3:
				res = NbBundle.getMessage(NthDrawFilter.class, "Descriptions_3rd_draw2",nSize,selectedDrawCount);
				break;
			default:
				res = NbBundle.getMessage(NthDrawFilter.class, "Descriptions_nth_draw2",nSize,selectedDrawCount);
				break;
		}
		String draws = formatSelectedDrawLabels(schedule);
		if(draws.length() > 0) {
			res = res + " - " + draws;
		}
		return res;
	}

	@Override
	public String toString(DrawSchedule schedule) {
		String res;
		switch(nSize) {
			case 2:
				res = NbBundle.getMessage(NthDrawFilter.class, "Descriptions_2nd_draw",nSize);
				break;
			case 3:
				res = NbBundle.getMessage(NthDrawFilter.class, "Descriptions_3rd_draw",nSize);
				break;
			default:
				res = NbBundle.getMessage(NthDrawFilter.class, "Descriptions_nth_draw",nSize);
				break;
		}
		String draws = formatSelectedDrawLabels(schedule);
		if(draws.length() > 0) {
			res = res + " - " + draws;
		}
		return res;
	}

	@Override
	public List<Draw> filter(List<? extends Draw> draws, TaskController controller) {
		int count = 0;
		List<Draw> res = new ArrayList<>(nSize);

		for (int i = draws.size() - 1; i >= 0; i--) {

			if (controller.isCancelRequested()) {
				break;
			}

			Draw d = draws.get(i);
			DrawDate date = d.getDate();

			if (date instanceof DrawDateImpl) {
				if (accept((DrawDateImpl) date)) {

					// count is zero only before the first accepted draw, so the newest accepted
					// draw is taken; after that, count tracks accepted draws since the last pick.
					// Example with nSize 3: accepted draws 1, 4 and 7 counted from the end are
					// kept.
					if (count == 0 || count == nSize) {
						res.add(d);
						count = 1;
						continue;
					}
					
					count++;
				}
			}
		}
		// Restores Draw's natural order after the backward walk.
		Collections.sort(res);

		return res;

	}

	int getNSize() {
		return nSize;
	}

	@Override
	public String getType() {
		return "nth_draw";
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final NthDrawFilter other = (NthDrawFilter) obj;
		if (this.nSize != other.nSize) {
			return false;
		}
		return isEqual(other);
	}

	@Override
	public int hashCode() {
		// Mixes nSize into the inherited hash, matching the extra field that equals compares.
		int hash = superHashCode();
		hash = 59 * hash + this.nSize;
		return hash;
	}
}
