package com.cyleno.filtering.api;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.filtering.impl.CustomizerCallback;
import com.cyleno.filtering.impl.Utils;

import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.Parameters;

/**
 * Base class for filter settings that are based on winning numbers database.
 * Manages the draw filter selecting the draws the filter works with.
 * Deriving classes add their own validation in the {@link #onValidate} method.
 *
 * @param <T> type of {@link WnTicketFilter} created when lottery tickets are filtered
 */
public abstract class WnFilterSettings <T extends WnTicketFilter> extends FilterSettings {
    private DrawFilter drawFilter = DrawFilter.createDefault();
    private transient List<Draw> matchingDraws;
    /** Icon for the winning numbers filters. */
    public static final Image WINNING_NUMBERS_FILTER_ICON = Utils.IMG_WN_FILTER;

    /**
     * Called by deriving classes to set the filter display name and help.
     *
     * @param displayName display name of this filter
     * @param helpCtx Help context for this filter
     */
    protected WnFilterSettings(String displayName, HelpCtx helpCtx) {
        super(displayName, helpCtx);
    }

    void setDrawFilter(DrawFilter drawFilter, List<Draw> matchingDraws) {
        Parameters.notNull("drawFilter", drawFilter);
        this.drawFilter = drawFilter;
        this.matchingDraws = null == matchingDraws ? null : new ArrayList<Draw>(matchingDraws);
    }

    /**
     * Gets draw filter set with the {@link #setDrawFilter} method.
     *
     * @return current draw filter
     */
    protected final DrawFilter getDrawFilter() {
        return drawFilter;
    }

    List<Draw> getMatchingDraws() {
        return matchingDraws;
    }

    /**
     * Gets a description of the currently selected draws. It is not necessarily
     * the same as {@link #getMatchingDraws}, because many different filter
     * definitions can match the same list of draws.
     *
     * @return string description of the draw filter
     */
    protected final String describeDrawFilter() {
        return null == drawFilter ? null : drawFilter.toString();
    }

    /**
     * Gets the {@link TicketConfig} associated with the selected draws.
     *
     * @return draw config or <code>Lottery.getCurrent().getDrawConfig()</code> if no draw filter is set
     */
    protected final TicketConfig getDrawConfig() {
        return null == drawFilter ? Lottery.getCurrent().getDrawConfig() : drawFilter.getDrawConfig();
    }

    @Override
    public final void validate(FilterValidationResult vr) {
        if (Lottery.getCurrent().getWinningNumbers().isEmpty())
            vr.addWarning(NbBundle.getMessage(WnFilterSettings.class, "Warn_EmptyWnDatabase"));
        if (null != matchingDraws && matchingDraws.isEmpty())
            vr.addWarning(NbBundle.getMessage(WnFilterSettings.class, "Warn_NoDrawsSelected"));
        onValidate(vr);
    }

    /**
     * Called by {@link #validate} method.
     *
     * @param vr validation result instance that can be used to create errors and warnings
     */
    protected abstract void onValidate(FilterValidationResult vr);

    @Override
    public final FilterCustomizer createCustomizer() {
        return createCustomizer(null);
    }

    final FilterCustomizer createCustomizer(CustomizerCallback callback) {
        WnFilterCustomizer<? extends WnFilterSettings, T> inner = doCreateCustomizer();
        return new WnFilterCustomizerWrapper<T>(this, inner, callback);
    }

    /**
     * Called by {@link #createCustomizer} method.
     *
     * @return {@link WnFilterCustomizer} to present the filter properties.
     */
    protected abstract WnFilterCustomizer<? extends WnFilterSettings, T> doCreateCustomizer();
}
