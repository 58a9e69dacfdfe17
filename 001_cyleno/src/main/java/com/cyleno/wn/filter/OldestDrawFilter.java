/*
 * Selects the oldest accepted draws by walking the input list from its first element and keeping
 * the first oldestCount that pass the inherited day and label check. The result keeps input order,
 * so unlike the filters that walk backwards it needs no sort. It also describes itself, noting
 * when fewer draws matched than were requested.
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

class OldestDrawFilter extends AbstractDrawFilter {

	private final int oldestCount;

	public OldestDrawFilter(int[] days, int[] labels, boolean acceptAllDraws, int oldestCount) {
		super(days, labels, acceptAllDraws);
		this.oldestCount = oldestCount;
	}

	@Override
	public String toString(DrawSchedule schedule, int selectedDrawCount) {
		String res;
		// When fewer draws passed than were asked for, for example 30 of 50, the second message
		// reports both numbers.
		if (selectedDrawCount == oldestCount) {
			res = NbBundle.getMessage(OldestDrawFilter.class, "Description_OldestDraws", oldestCount);
		} else {
			res = NbBundle.getMessage(OldestDrawFilter.class, "Description_OldestDraws_2", selectedDrawCount, oldestCount);
		}
		String draws = formatSelectedDrawLabels(schedule);
		if(draws.length() > 0) {
			res = res + " - " + draws;
		}
		return res;
	}

	@Override
	public String toString(DrawSchedule schedule) {
		String res = NbBundle.getMessage(OldestDrawFilter.class, "Description_OldestDraws", oldestCount);
		String draws = formatSelectedDrawLabels(schedule);
		if(draws.length() > 0) {
			res = res + " - " + draws;
		}
		return res;
	}

	@Override
	public List<Draw> filter(List<? extends Draw> draws, TaskController controller) {
		int count = 0;
		List<Draw> res = new ArrayList<>(oldestCount);

		for (int i = 0; i < draws.size(); i++) {

			if (controller.isCancelRequested()) {
				break;
			}

			Draw d = draws.get(i);
			DrawDate date = d.getDate();

			if (date instanceof DrawDateImpl) {
				if (accept((DrawDateImpl) date)) {
					res.add(d);
					count++;
					// The check runs after the add, so an oldestCount of 0 still returns the first
					// accepted draw.
					if (count >= oldestCount) {
						break;
					}
				}
			}
		}

		return res;

	}
	
	int getDrawCount() {
		return oldestCount;
	}

	@Override
	public String getType() {
		return "oldest";
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final OldestDrawFilter other = (OldestDrawFilter) obj;
		if (this.oldestCount != other.oldestCount) {
			return false;
		}
		return isEqual(other);
	}

	@Override
	public int hashCode() {
		int hash = superHashCode();
		// Mixes oldestCount into the inherited hash, matching the extra field that equals
		// compares.
		hash = 61 * hash + this.oldestCount;
		return hash;
	}
}
