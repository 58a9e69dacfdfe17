package com.cyleno.filtering.api;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.filtering.impl.CustomizeFilterPanel;
import com.cyleno.filtering.impl.FilterSelectorPanel;
import com.cyleno.ui.api.TaskInputSelector;

import org.openide.util.Parameters;

/**
 * Displays UI to select filter type,
 * {@link FilterProvider} for the filter.
 * @see #selectTicketFilter(boolean)
 */
public abstract class FilterSelector {

    /**
     * Create new instance of the filter selector for the current application
     * context.
     * @return instance of ticket filter selector.
     */
    public static FilterSelector getDefault() {
        return new DefaultFilterSelector();
    }

    /**
     * Show dialog to select one of available filters.
     * Show descriptive name and short description of available {@link FilterProvider}s
     * and allow user to select one of them. If a filter is selected, it asks
     * the provider to create a {@link FilterSettings template} for the filter.
     * @param allowCreateNewFilter {@code true} if the user may create a new
     * filter in the dialog.
     * @return selected filter or {@code null} if the dialog was cancelled.
     */
    public abstract FilterSettings selectTicketFilter(boolean allowCreateNewFilter);

    /**
     * Ask user to {@link #selectTicketFilter(boolean) select} a filter and
     * {@code FilterCustomizer customize} selected filter.
     * @param previewTickets ticket games used for filter preview
     * @return instance of filter to be used or {@code null} is the user chose
     * not to create a filter.
     */
    public abstract FilterSettings selectAndCustomizeTicketFilter(TaskInputSelector previewTickets);

    /**
     * If {@link #selectTicketFilter(boolean)} has been called previously,
     * return the filter provider that created selected filter.
     * @return provider for the filter or {@code null} if no filter has been
     * selected before because the dialog was cancelled or an exception occurred inside it or
     * before {@link #selectTicketFilter(boolean)} has been called.
     */
    public FilterProvider getSelectedFilterProvider() {
        return null;
    }

    private static class DefaultFilterSelector extends FilterSelector {
        private FilterProvider selectedProvider = null;

        @Override
        public FilterSettings selectTicketFilter(boolean allowCreateNewFilter) {
            final TicketConfig config = Lottery.getCurrent().getTicketConfig();

            selectedProvider = null;

            final FilterSelectorPanel panel = new FilterSelectorPanel(allowCreateNewFilter, config);
            final FilterSettings settings = panel.showDialog();
            selectedProvider = panel.getSelectedFilterProvider();
            return settings;
        }

        @Override
        public FilterSettings selectAndCustomizeTicketFilter(TaskInputSelector previewTickets) {
            Parameters.notNull("preview tickets", previewTickets);
            selectedProvider = null;
            FilterSettings filter = selectTicketFilter(false);
            if (null != filter) {
                final CustomizeFilterPanel panel = new CustomizeFilterPanel(filter, previewTickets,
                        Lottery.getCurrent().getTicketFactory());
                if (!panel.showDialog()) {
                    filter = null;
                } else {
                    filter = panel.getFilterSettings();
                }
            }
            return filter;
        }

        @Override
        public FilterProvider getSelectedFilterProvider() {
            return selectedProvider;
        }
    }
}
