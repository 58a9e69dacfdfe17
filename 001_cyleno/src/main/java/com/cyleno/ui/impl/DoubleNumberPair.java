/*
 * Holds four ints as two pairs, a1:a2 and b1:b2, with value equality, a matching hash and an order
 * that compares a1, then a2, then b1, then b2. The constructor is private, so instances come only
 * from create, and the final fields keep a pair unchanged after creation.
 */
package com.cyleno.ui.impl;

import com.cyleno.ui.api.ValueSupport;

/**
 * Object containing unique sets of values used by some lotteries.
 */
public class DoubleNumberPair implements Comparable {
    protected final int a1, a2, b1, b2;

    private DoubleNumberPair(int a1, int a2, int b1, int b2) {
        this.a1 = a1;
        this.a2 = a2;
        this.b1 = b1;
        this.b2 = b2;
    }

    public static DoubleNumberPair create(int a1, int a2, int b1, int b2) {
        return new DoubleNumberPair(a1, a2, b1, b2);
    }

    /**
     * Returns the first nonzero field difference. For example, (1,5,2,3) against (1,7,0,0) gives
     * 5-7 = -2. Against the ValueSupport.NA marker it returns 1, and against any other type it
     * returns 0.
     */
    public int compareTo(Object o) {
        if (o == ValueSupport.NA) return 1;
        if (o instanceof DoubleNumberPair) {
            int res = a1 - ((DoubleNumberPair) o).a1;
            if (0 == res) res = a2 - ((DoubleNumberPair) o).a2;
            if (0 == res) res = b1 - ((DoubleNumberPair) o).b1;
            if (0 == res) res = b2 - ((DoubleNumberPair) o).b2;
            return res;
        }
        return 0;
    }

    @Override
    public String toString() {
        // Formats as "a1:a2 - b1:b2", so (1,2,3,4) becomes "1:2 - 3:4".
        StringBuilder buffer = new StringBuilder(30);
        buffer.append(a1);
        buffer.append(":");
        buffer.append(a2);
        buffer.append(" - ");
        buffer.append(b1);
        buffer.append(":");
        buffer.append(b2);
        return buffer.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final DoubleNumberPair other = (DoubleNumberPair) obj;
        if (this.a1 != other.a1) {
            return false;
        }
        if (this.a2 != other.a2) {
            return false;
        }
        if (this.b1 != other.b1) {
            return false;
        }
        if (this.b2 != other.b2) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the fields in the same order as equals, with multiplier 67 from seed 7. For
        // example, (1,2,3,4) gives 470, 31492, 2109967 and then 141367793.
        int hash = 7;
        hash = 67 * hash + this.a1;
        hash = 67 * hash + this.a2;
        hash = 67 * hash + this.b1;
        hash = 67 * hash + this.b2;
        return hash;
    }


}
