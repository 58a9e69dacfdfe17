/*
 * Provides layouts for a ticket's number grid. The static lookups ask the current lottery's
 * registered NumberMatrixLayoutManager and fall back to a built-in one-square-per-number layout,
 * so callers always get a layout. Each layout maps a shape index to a number, description, pools,
 * header and fill state for a ticket. Highlight counting walks the shapes and their pools through
 * a NumberHighlightProvider.
 */
package com.cyleno.ui.api;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.ui.impl.NumberMatrixLayoutManager;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class NumberMatrixLayout {

    public enum ShapeType {Square, Circle};
    
    /**
     * Never returns null or an empty array. If no manager is registered, or it returns null or
     * zero layouts, a single Trivial layout is returned and the fallback is logged at CONFIG
     * level.
     */
    public static final NumberMatrixLayout[] getLayouts(TicketConfig config) {
        NumberMatrixLayout[] result = null;
        NumberMatrixLayoutManager manager =
                Lottery.getCurrent().getLookup().lookup(NumberMatrixLayoutManager.class);
        if (null != manager) {
            result = manager.getLayouts(config);
        }
        if (null == result || result.length == 0) {
            result = new NumberMatrixLayout[] {new Trivial(config)};
            Logger.getLogger(NumberMatrixLayout.class.getName()).log(Level.CONFIG, 
                    "No matrix layouts found for:" + config);
        }
        return result;
    }
    
    /**
     * Falls back to Trivial only when the manager is missing or returns null, logging it the same
     * way as getLayouts.
     */
    public static final NumberMatrixLayout getDefault(TicketConfig config) {
        NumberMatrixLayout result = null;
        NumberMatrixLayoutManager manager =
                Lottery.getCurrent().getLookup().lookup(NumberMatrixLayoutManager.class);
        if (null != manager) {
            result = manager.getDefaultLayout(config);
        }
        if (null == result) {
            result = new Trivial(config);
            Logger.getLogger(NumberMatrixLayout.class.getName()).log(Level.CONFIG, 
                    "No default matrix layout found for:" + config);
        }
        return result;
    }

    /** Get name to be displayed in selection box.
     * Multiple layouts can exist for a game configuration.
     */
    public abstract String getDisplayName();

    public abstract int getShapeCount();

    public abstract ShapeType getShape(int index, Ticket t);

    /** Return true if corresponding shape should be filled (circle or square shape), false otherwise
     */
    public abstract boolean isShapeFilled(int index, Ticket t);
    
    public abstract int[] getSeparators();

    public abstract String getDescriptionAt(int index);
    
    public abstract int getNumberAt(int index);
    
    public abstract String[] getPoolsAt(int index);
    
    public abstract String getHeaderValueAt(int index);
    
    /** Count highlighted numbers of the given ticket.
     */
    public abstract int countHighlights(Ticket t, NumberHighlightProvider highlightProvider);
    
    /** Count highlighted numbers over all shapes and their pools.
     */
    public int countHighlights(NumberHighlightProvider highlightProvider) {
        int result = 0;
        int count = getShapeCount();
        // Shape indexes run from zero up to getShapeCount, and each index is resolved to its
        // number and pools by the subclass.
        for (int i = 0; i < count; i++) {
            int num = getNumberAt(i);
            String[] pools = getPoolsAt(i);
            // Each pool is checked separately, so a number can count more than once. For example,
            // number 7 highlighted in two of its pools adds 2.
            for (String id : pools) {
                if (highlightProvider.isHighlighted(num, id)) {
                    result++;
                }
            }
        }
        return result;
    }
    public abstract int getMaxHighlightCount();
    
    @Override
    public String toString() {
        return getDisplayName();
    }

    /**
     * Maps shape index i to number minNumber + i across getNumberRange squares, with no separators
     * and no headers. For example, with min 1, index 0 is number 1 and index 4 is number 5.
     */
    private static final class Trivial extends NumberMatrixLayout {

        private final TicketConfig config;

        public Trivial(TicketConfig config) {
            this.config = config;
        }

        @Override
        public String getDisplayName() {
            return "Default";
        }

        @Override
        public int getShapeCount() {
            return config.getNumberRange();
        }

        @Override
        public int[] getSeparators() {
            return new int[]{};
        }

        @Override
        public boolean isShapeFilled(int index, Ticket t) {
            // The index is converted to its number before comparing. The shape is filled when any
            // of the ticket's main numbers equals it.
            int num = index + config.getMinNumber();
            for (int i = 0; i < t.getMainNumberCount(); i++) {
                if (num == t.getNumberAt(i)) {
                    return true;
                }
            }
            return false;
        }
        
        @Override
        public ShapeType getShape(int index, Ticket t) {
            return ShapeType.Square;
        }

        @Override
        public String getDescriptionAt(int index) {
            return String.valueOf(index + config.getMinNumber());
        }

        @Override
        public int getNumberAt(int index) {
            return config.getMinNumber() + index;
        }

        @Override
        public String[] getPoolsAt(int index) {
            // The pool id is taken from the config using the shape index as the position.
            return new String[] {config.getMainNumberPoolId(index)};
        }

        @Override
        public int countHighlights(Ticket t, NumberHighlightProvider highlightProvider) {
            int result = 0;
            // Counts only the numbers on the ticket. Each number is paired with the pool id of its
            // position i on the ticket, not with its value.
            for (int i = 0; i < t.getMainNumberCount(); i++) {
                if (highlightProvider.isHighlighted(t.getNumberAt(i), config.getMainNumberPoolId(i))) {
                    result++;
                }
            }
            return result;
        }

        @Override
        public String getHeaderValueAt(int index) {
            // Returns null for every index, so callers must handle a missing header.
            return null;
        }
        
        @Override
        public int getMaxHighlightCount() {
            // The highest possible count equals the number of main numbers in the configuration,
            // matching the ticket-based count above.
            return config.getMainNumberCount();
        }

    }
    
    /**
     * Builds layouts for an id and a ticket configuration, presumably supplying the arrays a
     * manager returns.
     */
    public interface Factory {
        
        public NumberMatrixLayout [] createLayouts(String id, TicketConfig config);
    }
    
}
