/*
 * Draw selector that keeps a draw convertor beside the plain filter held by its superclass.
 * Converting filters passed in are split into their wrapped filter and convertor. Filters,
 * executors and descriptions passed out put the two back together.
 */
package com.cyleno.wn.filter;

import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.wn.WinningNumbersImpl;

import java.util.List;

/**
 * {@link DrawSelector} which allows selecting other transformations apart from
 * filter : bonus merging.
 */
public final class ConvertorDrawSelector extends DefaultDrawSelector {

    /**
     * Starts as the default convertor and is replaced by setDrawFilter when it is given a
     * converting filter, or by applyChanges when the customizer carries one.
     */
    private DrawConvertor convertor;

    /**
     * @param wn the parent winning numbers
     */
    public ConvertorDrawSelector(WinningNumbersImpl wn) {
        super(wn);
        convertor = DrawConvertor.getDefault();
    }

    @Override
    public void setDrawFilter(DrawFilter filter) {
        // Unwrapping here keeps getDrawFilter from wrapping an already wrapped filter a second
        // time.
        if (filter instanceof ConvertingDrawFilter) {
            ConvertingDrawFilter cdf = (ConvertingDrawFilter) filter;
            filter = cdf.getProxyFilter();
            convertor = cdf.getDrawConvertor();
        }
        super.setDrawFilter(filter);
    }

    @Override
    public DrawFilter getDrawFilter() {
        DrawFilter filter = super.getDrawFilter();
        if (null == filter) {
            filter = AbstractDrawFilter.createDefault();
        }
        // A new wrapper is built on each call, pairing the stored filter, or the default one, with
        // the current convertor.
        return new ConvertingDrawFilter(filter, convertor);
    }

    @Override
    DrawFilterExecutor createFilterExecutor(DrawFilter filter, List<Draw> draws, DrawFilterExecutor.Callback callback) {
        return DrawFilterExecutor.create(new ConvertingDrawFilter(filter, convertor), draws, callback);
    }

    @Override
    DrawSelectorCustomizer createCustomizer(AbstractDrawFilter filter) {
        return new ConvertorDrawSelectorCustomizer(wn, filter, convertor);
    }

    @Override
    void applyChanges(DrawSelectorCustomizer customizer) {
        if (customizer instanceof ConvertorDrawSelectorCustomizer) {
            // The convertor is taken before the superclass applies the rest of the customizer's
            // changes.
            convertor = ((ConvertorDrawSelectorCustomizer) customizer).getDrawConvertor();
        }
        super.applyChanges(customizer);
    }

    @Override
    protected String describe(int matchingDraws) {
        String res = super.describe(matchingDraws);
        String convDescription = convertor.describe();
        if (null != convDescription) {
            res += " [" + convDescription + "]";
        }
        return res;
    }
}
