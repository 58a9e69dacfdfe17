/*
 * Holds two numbers as a sortable table value that is shown as a ratio "3:2" or a pair "3-2", with
 * the factory method choosing the separator.
 */
package com.cyleno.ui.impl;

import com.cyleno.ui.api.ValueSupport;

/**
 * Two numbers shown as one table value, either as a ratio ("3:2") or as a pair ("3-2").
 * Pairs sort by the first number, then by the second.
 */
public class NumberPair implements Comparable {
    protected final int first, second;
    private final String separator;

    private NumberPair(int first, int second, String separator) {
        this.first = first;
        this.second = second;
        this.separator = separator;
    }

    public static NumberPair createRatio(int num1, int num2) {
        return new NumberPair(num1, num2, ":"); // NOI18N
    }

    public static NumberPair createPair(int num1, int num2) {
        return new NumberPair(num1, num2, "-"); // NOI18N
    }

    public int compareTo(Object o) {
        // Null and the NA marker sort before this value, since a positive result is returned.
        if (null == o || o == ValueSupport.NA) return 1;
        if (o instanceof NumberPair) {
            NumberPair other = (NumberPair) o;
            // This comparison ignores the separator, so a ratio and a pair with the same numbers
            // compare as 0, while equals tells them apart.
            int res = Integer.compare(first, other.first);
            if (0 == res) res = Integer.compare(second, other.second);
            return res;
        }
        // Values of other types are compared by their text.
        return toString().compareTo(o.toString());
    }

    @Override
    public String toString() {
        return first + separator + second;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final NumberPair other = (NumberPair) obj;
        return first == other.first && second == other.second && separator.equals(other.separator);
    }

    @Override
    public int hashCode() {
        // For the ratio 3:2 this gives 7*67+3 = 472, then 472*67+2 = 31626, then 31626*67 plus the
        // hash of ":" (58) = 2119000.
        int hash = 7;
        hash = 67 * hash + this.first;
        hash = 67 * hash + this.second;
        hash = 67 * hash + this.separator.hashCode();
        return hash;
    }
}
