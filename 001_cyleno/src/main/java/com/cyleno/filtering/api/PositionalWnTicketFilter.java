package com.cyleno.filtering.api;

import com.cyleno.core.api.TicketNumbers;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.ui.impl.Utilities;

import java.io.IOException;

import org.openide.util.Parameters;

/**
 * The <code>PositionalWnTicketFilter</code> is a subclass of 
 * {@link WnTicketFilter} that must be used by filter services
 * based on the count of those positions in a game ticket that
 * pass a position-specific test.
 */
public abstract class PositionalWnTicketFilter 
extends WnTicketFilter {

    //// FIELDS //////////////////////////////////////////////////////////////
    
    private int minToPass;
    private int maxToPass;
    private boolean[] positionsToUse = new boolean[0];
    private int enabledPositionCount;
    
    //// CONSTRUCTORS ////////////////////////////////////////////////////////
    
    /**
     * Constructs a new <code>PositionalWnTicketFilter</code>
     * object with the given filtering draw filter.
     *
     * @param drawFilter the filter that will be used to determine
     * what draws are considered for selection and what draws
     * are not.
     */
    protected PositionalWnTicketFilter(DrawFilter drawFilter) {
        super(drawFilter);
    }

    //// PACKAGE API /////////////////////////////////////////////////////////
    
    void initialize(int minToPass, int maxToPass, boolean[] positionsToUse) {
        Parameters.notNull("positionsToUse", positionsToUse);
        
        this.minToPass         = minToPass;
        this.maxToPass         = maxToPass;
        this.positionsToUse    = Utilities.copyArray(positionsToUse);
        int posCount = 0;
        for (boolean enabled : positionsToUse) {
            if (enabled) ++posCount;
        }        
        this.enabledPositionCount = posCount;
    }
    
    //// PUBLIC METHODS //////////////////////////////////////////////////////

    @Override
    public boolean accept(TicketNumbers t) throws IOException {
        // pre-condition
        if (!preCondition(t))
            return false;
        
        // positions
        int count = 0; 
        for (int i=0; i<t.getMainNumberCount(); ++i) {
            if (isPositionEnabled(i) && acceptPosition(i, t)) {
                ++count;
                // as soon as too many positions have passed we know
                // this ticket will be rejected, no point in evaluating
                // more positions.
                if (count > maxToPass)
                    return false;
            }
        }
        
        if (count < minToPass)
            return false;
            
        // post-condition
        return postCondition(t);
    }
    
    /** Entry point to implement filter conditions that are 
     * global to the ticket, not position specific, before
     * subclass acceptPosition method is invoked for specific
     * positions.
     * 
     * @param t the ticket numbers being filtered
     * @return true if the conditions are met, false otherwise
     * @throws IOException if data required by the filter
     * cannot be read.
     */
    protected boolean preCondition(TicketNumbers t) throws IOException {
        return true;
    }
    
    /** Performs some tests against a single position of a ticket's 
     * main numbers to determine if the position passes.
     * 
     * @param position the position to filter
     * @param t the ticket numbers being filtered
     * @return true if the conditions are met, false otherwise
     * @throws IOException if data required by the filter
     * cannot be read.
     */
    protected abstract boolean acceptPosition(int position, TicketNumbers t)
        throws IOException;
    
    /** Entry point to implement filter conditions that are 
     * global to the ticket, not position specific, after
     * subclass acceptPosition method is invoked for all 
     * relevant positions.
     * 
     * @param t the ticket numbers being filtered
     * @return true if the conditions are met, false otherwise
     * @throws IOException if data required by the filter
     * cannot be read.
     */
    protected boolean postCondition(TicketNumbers t) throws IOException {
        return true;
    }

    /** Return true if the given position is enabled, that is,
     * used by this filter.
     * 
     * @param pos the position to query
     * @return <code>true</code> if the given position is enabled
     * @see #countEnabledPositions() 
     */
    protected final boolean isPositionEnabled(int pos) {
        return (pos < positionsToUse.length) && positionsToUse[pos];
    }

    /** 
     * Returns the number of positions that are enabled.
     * 
     * @return the number of positions that are enabled.
     * @see #isPositionEnabled(int) 
     */
    protected final int countEnabledPositions() {
        return enabledPositionCount;
    }

    /**
     * Returns the minimum number of positions that must pass
     * for a ticket to be accepted.
     * 
     * @return minimum number of positions that must pass
     * for the ticket to be accepted
     */
    protected final int getMinPositionsToPass() {
        return minToPass;
    }
    
    /** Returns the maximum number of positions that may pass
     * for a ticket to be accepted.
     * 
     * @return the maximum number of positions that may pass
     * for a ticket to be accepted.
     */
    protected final int getMaxPositionsToPass() {
        return maxToPass;
    }
}
