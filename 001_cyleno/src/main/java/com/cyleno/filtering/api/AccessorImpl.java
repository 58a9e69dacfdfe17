/*
 * Bridges the filtering impl package to the api package: each override of Accessor forwards its
 * arguments unchanged to the matching method or constructor of the api type it receives, and
 * returns that call's result. Code working only with the Accessor type can thus set up filter
 * settings, read validation messages and build defaults or customizers without naming these api
 * classes.
 */
package com.cyleno.filtering.api;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.filtering.impl.Accessor;
import com.cyleno.filtering.impl.CustomizerCallback;

import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

/**
 * The class has no access modifier, so only code in com.cyleno.filtering.api can create it; other
 * packages reach it through the Accessor type.
 */
class AccessorImpl extends Accessor {

    @Override
    public void initialize(FilterSettings filter, TicketConfig config) {
        filter.initialize(config);
    }

    @Override
    public void setTicketConfig(FilterSettings filter, TicketConfig config) {
        filter.setTicketConfig(config);
    }

    @Override
    public TicketConfig getTicketConfig(FilterSettings filter) {
        return filter.getTicketConfig();
    }

    @Override
    public JComponent toSimpleComponent(FilterValidationResult fvr) {
        return fvr.toSimpleComponent();
    }

    @Override
    public FilterValidationResult createFilterValidationResult() {
        return new FilterValidationResult();
    }

    @Override
    public void setDisplayName(FilterSettings filterSettings, String newName) {
        filterSettings.setDisplayName(newName);
    }

    @Override
    public String getFirstErrorMessage(FilterValidationResult fvr) {
        return fvr.getFirstErrorMessage();
    }

    @Override
    public String getFirstWarningMessage(FilterValidationResult fvr) {
        return fvr.getFirstWarningMessage();
    }

    @Override
    public DrawFilter getDrawFilter(WnFilterSettings filterSettings) {
        return filterSettings.getDrawFilter();
    }

    /**
     * The filter and its already filtered draws go to the settings in one call, so both are set
     * together.
     */
    @Override
    public void setDrawFilter(WnFilterSettings filterSettings, DrawFilter drawFilter, List<Draw> filteredDraws) {
        filterSettings.setDrawFilter(drawFilter, filteredDraws);
    }

    @Override
    public void applyDefaults(FilterSettings filterSettings, DefaultFilterSettings defaults) {
        filterSettings.applyDefaults(defaults);
    }

    @Override
    public String getDefaultSettingsId(FilterProvider provider) {
        return provider.getDefaultSettingsId();
    }

    /**
     * The map, keyed by Integer with int arrays as values, goes to the constructor as given.
     */
    @Override
    public DefaultFilterSettings createDefaultFilterSettings(Map<Integer, int[]> defaults) {
        return new DefaultFilterSettings(defaults);
    }

    /**
     * The settings object builds its own customizer; the callback is handed on untouched.
     */
    @Override
    public FilterCustomizer createCustomizer(WnFilterSettings settings, CustomizerCallback callback) {
        return settings.createCustomizer(callback);
    }
}
