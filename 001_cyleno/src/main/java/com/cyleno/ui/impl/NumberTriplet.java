/*
 * Holds three numbers as one sortable table value that is shown as "2:3:1".
 */
package com.cyleno.ui.impl;

import com.cyleno.ui.api.ValueSupport;

/**
 * Three numbers shown as one table value, e.g. a low:middle:high ratio "2:3:1".
 * Triplets sort by the first number, then by the second and the third.
 */
public class NumberTriplet implements Comparable {
    protected final int a, b, c;

    private NumberTriplet(int a, int b, int c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    public static NumberTriplet create(int num1, int num2, int num3) {
        return new NumberTriplet(num1, num2, num3);
    }

    public int compareTo(Object o) {
        // As in NumberPair, null and the NA marker sort first, and values of other types are
        // compared by their text.
        if (null == o || o == ValueSupport.NA) return 1;
        if (o instanceof NumberTriplet) {
            NumberTriplet other = (NumberTriplet) o;
            // The first number is compared first; b and c are compared only while the earlier
            // numbers are equal.
            int res = Integer.compare(a, other.a);
            if (0 == res) res = Integer.compare(b, other.b);
            if (0 == res) res = Integer.compare(c, other.c);
            return res;
        }
        return toString().compareTo(o.toString());
    }

    @Override
    public String toString() {
        return a + ":" + b + ":" + c; // NOI18N
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final NumberTriplet other = (NumberTriplet) obj;
        return a == other.a && b == other.b && c == other.c;
    }

    @Override
    public int hashCode() {
        // The hash mixes the three numbers in order, so 1:2:3 and 3:2:1 usually get different
        // hashes.
        int hash = 7;
        hash = 67 * hash + this.a;
        hash = 67 * hash + this.b;
        hash = 67 * hash + this.c;
        return hash;
    }
}
