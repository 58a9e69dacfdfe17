/*
 * Keeps two SpinnerNumberModel values in a fixed relation by attaching one shared ChangeListener
 * to both models. In the difference pairs, second minus first stays at least the given difference.
 * Changing first can push second up, and changing second can push first down. In the sum pair,
 * first plus second stays equal to the sum, and the model that was not edited absorbs the change.
 * A reentry flag makes the listener ignore the change events caused by its own setValue calls. The
 * returned object keeps no reference to the models; the link lasts as long as the listeners stay
 * attached.
 */
package com.cyleno.ui.api;

import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Realizes invariant between two spinners */
public class NumberSpinnerPair {
    
    /**
     * Reentry guard shared by the listener that the difference constructors create; sumPair keeps
     * its own flag inside its listener.
     */
    private boolean ignoreChanges;

    private NumberSpinnerPair(final SpinnerNumberModel first, final SpinnerNumberModel second, final int difference) {
        ignoreChanges = false;
        ChangeListener cl = new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                if (ignoreChanges) {
                    return;
                }
                ignoreChanges = true;
                if (e.getSource() == first) {
                    int value = first.getNumber().intValue();
                    int otherValue = second.getNumber().intValue();
                    // Acts only when the gap is too small. With difference 2, setting first to 10
                    // while second is 11 gives 11 - 10 = 1 < 2, so second becomes 12; larger gaps
                    // are left as they are.
                    if (otherValue - value < difference) {
                        second.setValue(value + difference);
                    }
                } else if (e.getSource() == second) {
                    int value = second.getNumber().intValue();
                    int otherValue = first.getNumber().intValue();
                    // Mirror case: with difference 2, setting second to 5 while first is 4 gives 1
                    // < 2, so first is lowered to 3.
                    if (value - otherValue < difference) {
                        first.setValue(value - difference);
                    }
                }
                ignoreChanges = false;
            }
        };
        first.addChangeListener(cl);
        second.addChangeListener(cl);
    }
    
    /**
     * Same rule with long arithmetic. The adjusted value is boxed as a Long, so the changed model
     * then holds a Long.
     */
    private NumberSpinnerPair(final SpinnerNumberModel first, final SpinnerNumberModel second, final long difference) {
        ignoreChanges = false;
        ChangeListener cl = new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                if (ignoreChanges) {
                    return;
                }
                ignoreChanges = true;
                if (e.getSource() == first) {
                    long value = first.getNumber().longValue();
                    long otherValue = second.getNumber().longValue();
                    if (otherValue - value < difference) {
                        second.setValue(value + difference);
                    }
                } else if (e.getSource() == second) {
                    long value = second.getNumber().longValue();
                    long otherValue = first.getNumber().longValue();
                    if (value - otherValue < difference) {
                        first.setValue(value - difference);
                    }
                }
                ignoreChanges = false;
            }
        };
        first.addChangeListener(cl);
        second.addChangeListener(cl);
    }
    
    
    /**
     * Only attaches a listener built elsewhere; sumPair uses it because its rule differs from the
     * difference rule.
     */
    private NumberSpinnerPair(final SpinnerNumberModel first, final SpinnerNumberModel second, final ChangeListener cl) {
        first.addChangeListener(cl);
        second.addChangeListener(cl);
    }
    
    
    public static NumberSpinnerPair sumPair(final SpinnerNumberModel first, final SpinnerNumberModel second, final int sum) {
        ChangeListener cl = new ChangeListener() {

            // Per-listener guard, so the setValue below does not start a second adjustment.
            private boolean ignoreChanges = false;

            @Override
            public void stateChanged(ChangeEvent e) {
                if (ignoreChanges) {
                    return;
                }
                ignoreChanges = true;
                if (e.getSource() == first) {
                    int value = first.getNumber().intValue();
                    int otherValue = second.getNumber().intValue();
                    // diff is how far the total is from sum. With sum 10, setting first to 7 while
                    // second is 5 gives diff 2, so second becomes 3.
                    int diff = value + otherValue - sum;
                    if (diff != 0) {
                        second.setValue(otherValue - diff);
                    }
                } else if (e.getSource() == second) {
                    int value = second.getNumber().intValue();
                    int otherValue = first.getNumber().intValue();
                    int diff = value + otherValue - sum;
                    if (diff != 0) {
                        first.setValue(otherValue - diff);
                    }
                }
                ignoreChanges = false;
            }
        };
        return new NumberSpinnerPair(first, second, cl);
    }

    /** Create pair which provides only restriction on minimal difference between values.
     */
    public static NumberSpinnerPair integerPair(SpinnerNumberModel first, SpinnerNumberModel second) {
        // A minimum difference of 0 means only that second is never allowed below first.
        return integerPair(first, second, 0);
    }

    public static NumberSpinnerPair integerPair(SpinnerNumberModel first, SpinnerNumberModel second, int minDifference) {
        // The int argument picks the int constructor, so the values are read and written as
        // Integer.
        return new NumberSpinnerPair(first, second, minDifference);
    }
    
    public static NumberSpinnerPair longPair(SpinnerNumberModel first, SpinnerNumberModel second) {
        // The 0L literal picks the long overload rather than the int one.
        return longPair(first, second, 0L);
    }

    public static NumberSpinnerPair longPair(SpinnerNumberModel first, SpinnerNumberModel second, long minDifference) {
        return new NumberSpinnerPair(first, second, minDifference);
    }
    
}
