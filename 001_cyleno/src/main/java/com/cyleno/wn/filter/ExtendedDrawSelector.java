/*
 * Adapts DrawSelectorCustomizer to the DrawSelector API. The constructor restores the last used
 * filter, or the schedule's default when none is stored, and the remaining methods forward to the
 * customizer. setDrawFilter accepts only AbstractDrawFilter instances, and only after
 * removeDrawConvertorFrom has been applied. getSelectedDraws returns a read-only view, or null
 * while a count is running. Listeners receive the customizer's "selectedDraws" events.
 */
package com.cyleno.wn.filter;

import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.ui.api.DrawSelector;
import com.cyleno.wn.WinningNumbersImpl;

import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;

import org.openide.util.Parameters;

public class ExtendedDrawSelector extends DrawSelector {

    private final DrawSelectorCustomizer customizer;
    
    public ExtendedDrawSelector(WinningNumbersImpl wn) {
        AbstractDrawFilter filter = DefaultDrawSelector.loadLastUsedFilter(null);
        if (null == filter) {
            filter = AbstractDrawFilter.createDefault(wn.getDrawSchedule());
        }
        this.customizer = new DrawSelectorCustomizer(wn, filter);
    }

    public JComponent getComponent() {
        return this.customizer;
    }

    public void setDrawFilter(DrawFilter filter) {
        Parameters.notNull("filter",filter);
        // removeDrawConvertorFrom is applied before the type check, so a filter that comes back
        // from it as an AbstractDrawFilter is accepted.
        filter = WinningNumbersImpl.removeDrawConvertorFrom(filter);
        if (!(filter instanceof AbstractDrawFilter)) {
            throw new IllegalArgumentException("Unsupported implementation: " + filter.getClass());
        }
        this.customizer.setFilter((AbstractDrawFilter)filter);
    }

    public DrawFilter getDrawFilter() {
        return this.customizer.getFilter();
    }

    public List<Draw> getSelectedDraws() {
        List<Draw>res = this.customizer.getFilteredDraws();
        if (null != res) {
            // A null result means the count is still running and is passed through unchanged.
            res = Collections.unmodifiableList(res);
        }
        return res;
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        this.customizer.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        this.customizer.removePropertyChangeListener(l);
    }

}
