/*
 * Declares a set of abstract operations on filter settings, validation results, default settings
 * and customizers, reached through one shared static instance, DEFAULT. Loading this class first
 * forces FilterProvider to be initialized, so its static initializer has run before any caller
 * reads DEFAULT.
 */
package com.cyleno.filtering.impl;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.filtering.api.DefaultFilterSettings;
import com.cyleno.filtering.api.FilterCustomizer;
import com.cyleno.filtering.api.FilterProvider;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.filtering.api.FilterValidationResult;
import com.cyleno.filtering.api.WnFilterSettings;

import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

public abstract class Accessor {

	/**
	 * Public, non-final and shared by all callers; nothing in this class assigns it, so it stays
	 * null until other code sets it.
	 */
	public static Accessor DEFAULT;

	static {
		// forces the static initialization of FilterProvider.class
		Class providerClass = FilterProvider.class;
		try {
			// Passing true as the initialize flag runs FilterProvider's static initializer now,
			// looked up through the loader that defined that class.
			Class.forName(providerClass.getName(), true, providerClass.getClassLoader());
		} catch (ClassNotFoundException ex) {
			// FilterProvider is already referenced here, so lookup failure is not expected; the
			// assert reports it only when assertions are enabled, and otherwise the exception is
			// ignored.
			assert false : ex;
		}
	}

	public abstract void initialize(FilterSettings filterSettings, TicketConfig config);

	public abstract void applyDefaults(FilterSettings filterSettings,
			DefaultFilterSettings defaultSettings);

	public abstract void setTicketConfig(FilterSettings filterSettings, TicketConfig ticketConfig);

	public abstract TicketConfig getTicketConfig(FilterSettings filterSettings);

	public abstract FilterValidationResult createFilterValidationResult();

	public abstract JComponent toSimpleComponent(FilterValidationResult filterValidationResult);

	public abstract String getFirstErrorMessage(FilterValidationResult filterValidationResult);

	public abstract String getFirstWarningMessage(FilterValidationResult filterValidationResult);

	public abstract void setDisplayName(FilterSettings filterSettings, String displayName);

	public abstract DrawFilter getDrawFilter(WnFilterSettings filterSettings);

	public abstract void setDrawFilter(WnFilterSettings filterSettings, DrawFilter drawFilter, List<Draw> displayedDraws);

	public abstract String getDefaultSettingsId(FilterProvider filterProvider);

	public abstract DefaultFilterSettings createDefaultFilterSettings(Map<Integer, int[]> positions);

	public abstract FilterCustomizer createCustomizer(WnFilterSettings filterSettings, CustomizerCallback customizerCallback);
}
