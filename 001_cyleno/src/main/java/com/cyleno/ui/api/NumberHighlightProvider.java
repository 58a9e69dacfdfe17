/*
 * Keeps a set of highlighted (number, pool id) pairs and tells registered listeners whenever that
 * set actually changes. setHighlighted adds or removes one pair, and clear empties the set. Both
 * fire a single PROP_HIGHLIGHT event, and only when the set really changed. isHighlighted checks
 * membership using the same argument rules as setHighlighted. The private pair class gives value
 * equality, so a pair built for a query matches one stored earlier. Events carry no details of
 * what changed, so listeners must read the state again through isHighlighted.
 */
package com.cyleno.ui.api;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashSet;
import java.util.Set;

public final class NumberHighlightProvider {
    
    private final PropertyChangeSupport propertySupport;
    /**
     * Holds every currently highlighted pair; the initial capacity of 200 only sizes the hash
     * table and is not a limit.
     */
    private Set<NumberAndPoolPair> highlights;

    /**
     * Package-private, so only code in com.cyleno.ui.api can create a provider.
     */
    NumberHighlightProvider() {
        propertySupport = new PropertyChangeSupport(this);
        highlights = new HashSet<NumberAndPoolPair>(200);
    }

    public static final String PROP_HIGHLIGHT = "numberHighlight";
    
    /**
     * Rejects negative numbers and null or empty pool ids. The event fires only when add or remove
     * changed the set, so highlighting a pair that is already highlighted, or removing an absent
     * one, stays silent.
     */
    public void setHighlighted(int number, String poolId, boolean highlight) {
        if (number < 0) {
            throw new IllegalArgumentException();
        }
        if (null == poolId || poolId.length() == 0) {
            throw new IllegalArgumentException();
        }
        NumberAndPoolPair pair = new NumberAndPoolPair(number, poolId);
        boolean fireEvent = false;
        if (highlight) {
            fireEvent = highlights.add(pair);
        } else {
            fireEvent = highlights.remove(pair);
        }
        
        if (fireEvent) {
            fireHighlightChanged();
        }
    }
    
    public boolean isHighlighted(int number, String poolId) {
        if (number < 0) {
            throw new IllegalArgumentException();
        }
        if (null == poolId || poolId.length() == 0) {
            throw new IllegalArgumentException();
        }
        NumberAndPoolPair pair = new NumberAndPoolPair(number, poolId);
        return highlights.contains(pair);
    }
    
    public void clear() {
        // Read before clearing, because afterwards the set is always empty; clearing an empty
        // provider fires nothing.
        boolean fireEvent = !highlights.isEmpty();
        highlights.clear();
        if (fireEvent) {
            fireHighlightChanged();
        }
    }
    
    /**
     * Package-private count of highlighted pairs, with no event side effects.
     */
    int size() {
        return highlights.size();
    }
    
    public final void addPropertyChangeListener(PropertyChangeListener l) {
        propertySupport.addPropertyChangeListener(l);
    }
    
    public final void removePropertyChangeListener(PropertyChangeListener l) {
        propertySupport.removePropertyChangeListener(l);
    }
    
    protected final void fireHighlightChanged() {
        // The old value is null and the new value is this provider. PropertyChangeSupport skips an
        // event only when old and new are equal and non-null, so every call here reaches the
        // listeners.
        propertySupport.firePropertyChange(PROP_HIGHLIGHT, null, this);
    }
    
    /**
     * Immutable key combining a number with its pool id, so the set can hold the same number once
     * per pool.
     */
    private static class NumberAndPoolPair {
        
        private final int number;
        private final String pool;

        public NumberAndPoolPair(int number, String pool) {
            this.number = number;
            this.pool = pool;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final NumberAndPoolPair other = (NumberAndPoolPair) obj;
            if (this.number != other.number) {
                return false;
            }
            // Tolerates null pools, even though setHighlighted and isHighlighted never build a
            // pair with one.
            if ((this.pool == null) ? (other.pool != null) : !this.pool.equals(other.pool)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Combines both fields with the usual 31 multiplier, which keeps it consistent with
            // equals: equal pairs always hash alike.
            int hash = 5;
            hash = 31 * hash + this.number;
            hash = 31 * hash + (this.pool != null ? this.pool.hashCode() : 0);
            return hash;
        }
        
    }
    
}
