/*
 * Wraps another draw filter so that its result goes through a draw convertor: filter runs the
 * wrapped filter, then hands that list and the same task controller to the convertor. Both are
 * required at construction and never replaced, and the getters let a selector unwrap them again.
 */
package com.cyleno.wn.filter;

import com.cyleno.core.api.TaskController;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawFilter;

import java.util.List;

import org.openide.util.Parameters;

/**
 * {@link DrawFilter} which applies a conversion transformation (eg bonus merging)
 * after filtering
 */
public final class ConvertingDrawFilter extends DrawFilter {

    private final DrawFilter proxy;
    private final DrawConvertor convertor;

    public ConvertingDrawFilter(DrawFilter proxy, DrawConvertor convertor) {
        Parameters.notNull("proxy", proxy);
        Parameters.notNull("convertor", convertor);
        this.proxy = proxy;
        this.convertor = convertor;
    }

    @Override
    public List<Draw> filter(List<? extends Draw> draws, TaskController controller) {
        // Filtering happens before conversion, so the convertor sees only the draws the wrapped
        // filter kept.
        List<Draw> res = proxy.filter(draws, controller);
        return convertor.convert(res, controller);
    }

    @Override
    public TicketConfig getDrawConfig() {
        return convertor.getDrawConfig();
    }

    public DrawConvertor getDrawConvertor() {
        return convertor;
    }

    public DrawFilter getProxyFilter() {
        return proxy;
    }

    @Override
    public String toString() {
        String res = (null == proxy) ? super.toString() : proxy.toString();
        String conversionDescr = convertor.describe();
        // A null description from the convertor leaves the wrapped filter's text with no bracketed
        // suffix.
        if (null != conversionDescr) {
            res += " [" + conversionDescr + "]";
        }
        return res;
    }
}
