/*
 * Registers filter types with the serialization layer when run: AllDrawFilter is set as the
 * substitute for the DrawFilter interface, and each listed filter class plus DayOfWeek gets a
 * short alias name.
 */
package com.cyleno.wn.filter;

import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.serialization.api.Serialization;
import com.cyleno.wn.DayOfWeek;

public class SerializationSetup implements Runnable {

	@Override
	public void run() {
		Serialization.substitute(DrawFilter.class, AllDrawFilter.class);
		Serialization.alias(AllDrawFilter.class, "allDraws");
		Serialization.alias(LatestDrawFilter.class, "latestDraws");
		Serialization.alias(OldestDrawFilter.class, "oldestDraws");
		Serialization.alias(DateRangeDrawFilter.class, "dateRange");
		Serialization.alias(DayOfWeek.class, "dayOfWeek");
	}

}
