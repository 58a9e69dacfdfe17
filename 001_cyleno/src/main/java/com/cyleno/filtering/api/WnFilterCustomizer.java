package com.cyleno.filtering.api;

import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawFilter;

import java.util.List;

/**
 * The <code>WnFilterCustomizer</code> class is a specific
 * {@link FilterCustomizer} implementation that customizes
 * filter settings beans that derive from {@link WnFilterSettings}
 * and that create filters that derive from 
 * {@link WnTicketFilter}.
 *
 * @param <T> the class of the settings bean to be customized
 * @param <F> the class of the specific filter that is created
 * by this customizer
 */
public abstract class WnFilterCustomizer<T extends WnFilterSettings<F>,
                                         F extends WnTicketFilter> 
extends FilterCustomizer<T, F> {
    
    //// FIELDS //////////////////////////////////////////////////////////////
    
    private DrawFilter drawFilter;
    
    //// CONSTRUCTORS ////////////////////////////////////////////////////////
    
    /**
     * Constructs a new <code>WnFilterCustomizer</code> for the
     * given filter settings bean.
     * 
     * @param filterSettings the bean this customizer will alter
     */
    public WnFilterCustomizer(T filterSettings) {
        super(filterSettings);
        drawFilter = filterSettings.getDrawFilter();
    }

    //// PROTECTED METHODS ///////////////////////////////////////////////////
    
    /** Returns the draw filter currently held by this customizer.
     * 
     * @return the draw filter currently held by this customizer.
     * @see #setDrawFilter(com.cyleno.core.api.wn.DrawFilter) 
     */
    protected final DrawFilter getDrawFilter() {
        return drawFilter;
    }
     
    /** Callback method that is invoked whenever the list
     * of draws that are being included in the process
     * changes.
     * 
     * @param draws the new list of draws.
     */
    protected abstract void onDrawSelectionChange(List<? extends Draw> draws);

    //// PACKAGE METHODS /////////////////////////////////////////////////////
    
    /** Sets the draw filter held by this customizer.
     * 
     * @param newFilter the new draw filter.
     * @see #getDrawFilter() 
     */
    void setDrawFilter(DrawFilter newFilter) {
        drawFilter = newFilter;
    }
    
}
