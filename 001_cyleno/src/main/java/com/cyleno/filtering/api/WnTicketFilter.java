package com.cyleno.filtering.api;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TaskController;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFilter;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.core.api.wn.WinningNumbers;
import com.cyleno.wn.WinningNumbersImpl;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.openide.util.Lookup;

/**
 * Represents a filter that uses a set of winning numbers as an input for the filtering algorithm.
 * Derives from {@link TicketFilter} and manages the matching draws.
 */
public abstract class WnTicketFilter implements TicketFilter {
    private final DrawFilter drawFilter;
    private List<Draw> matchingDraws;
    private DrawFilter drawConvertor;

    /**
     * Creates the filter.
     *
     * @param drawFilter filter instance to apply to the winning numbers.
     */
    protected WnTicketFilter(DrawFilter drawFilter) {
        this.drawFilter = drawFilter;
    }

    @Override
    public final void prepare(TicketConfig config, Lookup lkp) throws IOException {
        TaskController controller = lkp.lookup(TaskController.class);
        DrawFilter preFilter = lkp.lookup(DrawFilter.class);

        List<Draw> draws = getAllDraws();

        if (null != preFilter) {
            draws = preFilter.filter(draws, controller);
            drawConvertor = WinningNumbersImpl.createDrawConvertorFrom(preFilter, drawFilter);
        }

        matchingDraws = Collections.unmodifiableList(drawFilter.filter(draws, controller));
        prepare(config, lkp, matchingDraws);
    }

    /**
     * Returns the draw convertor created for pre-filtered draws, or the drawFilter
     * instance set from the constructor if there is none.
     *
     * @return draw filter.
     */
    protected final DrawFilter getDrawFilter() {
        if (null != drawConvertor)
            return drawConvertor;
        return drawFilter;
    }

    /**
     * Returns {@link TicketConfig} describing the matching draws.
     * This may differ from the draw config of the filter, if pre-selected draws
     * were used as the input.
     *
     * @return draw config
     */
    protected final TicketConfig getDrawConfig() {
        return null == drawConvertor ? drawFilter.getDrawConfig() : drawConvertor.getDrawConfig();
    }

    /**
     * Called by {@link #prepare}. Initialize or reset the filter state.
     *
     * @param config ticket config for the current Lottery
     * @param lkp lookup with {@link TaskController}
     * @param matchingDraws list of {@link Draw} instances that the filter takes as the input
     * @throws IOException if there is an error condition that prevents the filter from running
     */
    protected abstract void prepare(TicketConfig config, Lookup lkp, List<Draw> matchingDraws) throws IOException;

    @Override
    public final void finish() {
        onFinish();
        matchingDraws = null;
        drawConvertor = null;
    }

    /**
     * Called from {@link #finish finish} method. Subclasses can clean up any resources here.
     * Default implementation does nothing.
     */
    protected void onFinish() {
    }

    List<Draw> getAllDraws() {
        WinningNumbers wn = Lottery.getCurrent().getWinningNumbers();
        return wn.getDraws();
    }
}
