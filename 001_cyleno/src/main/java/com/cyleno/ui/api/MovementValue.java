/*
 * Immutable movement marker whose text comes from the sign of its integer and whose ordering
 * follows that integer.
 */
package com.cyleno.ui.api;

/**
 * Movement direction shown as "+", "-" or "="; compared by its sequential value.
 */
final class MovementValue implements Comparable<Object> {
    private final int value;
    /**
     * Private, so the three constants below are the only instances.
     */
    private MovementValue (int value) {
        this.value = value;
    }
    @Override
    public String toString () {
        if (value < 0)
            return "-";
        if (value > 0)
            return "+";
        return "=";
    }
    public int compareTo (Object o) {
        if (o instanceof MovementValue) {
            MovementValue other = (MovementValue)o;
            // Values lie in -1..1, so the difference stays in -2..2; INCREASE against DECREASE
            // gives 2.
            return value - other.value;
        } else return 1;
    }
    
    static final MovementValue INCREASE = new MovementValue(1);
    static final MovementValue DECREASE= new MovementValue(-1);
    static final MovementValue NO_CHANGE = new MovementValue(0);
}
