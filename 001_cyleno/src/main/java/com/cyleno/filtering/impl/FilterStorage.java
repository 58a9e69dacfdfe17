package com.cyleno.filtering.impl;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.filtering.complex.ReferenceFilterSettings;
import com.cyleno.serialization.api.Serialization;

import java.util.prefs.Preferences;

/**
 * Remembers the last applied settings of each kind of filter (class and name),
 * per lottery, so that the filter dialogs can start with them next time.
 *
 */
public final class FilterStorage {

	private static final FilterStorage INSTANCE = new FilterStorage();

	private FilterStorage() {
	}

	public static FilterStorage getDefault() {
		return INSTANCE;
	}

	/**
	 * Returns the stored settings of the same kind as the given ones.
	 *
	 * @param filterSettings new settings of a filter
	 * @return the stored settings, or the given ones when none are stored
	 */
	public FilterSettings load(FilterSettings filterSettings) {
		if (filterSettings instanceof ReferenceFilterSettings) {
			return filterSettings; // a reference is its file, which stored ones come back without
		}
		FilterSettings stored = Serialization.getDefault().readObject(filterSettings.getClass(),
				getPreferences(filterSettings), getKey(filterSettings));
		if (null == stored) {
			return filterSettings;
		}
		TicketConfig config = Accessor.DEFAULT.getTicketConfig(filterSettings);
		if (null != config) {
			Accessor.DEFAULT.setTicketConfig(stored, config);
		}
		return stored;
	}

	/**
	 * Stores the settings for the next {@link #load(FilterSettings)}.
	 *
	 * @param filterSettings settings to store
	 */
	public void store(FilterSettings filterSettings) {
		Serialization.getDefault().writeObject(filterSettings, getPreferences(filterSettings),
				getKey(filterSettings));
	}

	/**
	 * The node of the settings' package in the lottery preferences.
	 */
	private static Preferences getPreferences(FilterSettings filterSettings) {
		Preferences root = Lottery.getCurrent().getPreferences().node("filterStorage"); // NOI18N
		return Utils.nodeForClass(root, filterSettings.getClass());
	}

	/**
	 * Settings of one class are told apart by their names.
	 */
	private static String getKey(FilterSettings filterSettings) {
		String name = filterSettings.getClass().getName();
		name = name.substring(name.lastIndexOf('.') + 1);
		return name + '.' + Integer.toHexString(filterSettings.getDisplayName().hashCode());
	}
}
