/*
 * Holds an int array and renders it as its numbers joined by '-'. Other ArrayWrappers are ordered
 * first by length, then element by element. Any other object is compared by its string form.
 */
package com.cyleno.ui.impl;

import com.cyleno.ui.api.ValueSupport;

import java.lang.ref.WeakReference;

import org.openide.util.Parameters;

/**
 * Wraps a number array so that tables display it through toString().
 */
public class ArrayWrapper implements Comparable, NumberArray {

    private final int[] numbers;
    /**
     * The rendered string is held weakly, so the garbage collector may drop it and toString
     * rebuilds it on the next call.
     */
    private WeakReference<String> asString;

    public ArrayWrapper(int[] value) {
        Parameters.notNull("value", value); //NOI18N

        numbers = Utilities.copyArray(value);
    }

    @Override
    public int compareTo(Object o) {
        // A positive result puts null and NA before every wrapper in ascending order.
        if (null == o || o == ValueSupport.NA) {
            return 1;
        } else {
            if (o instanceof ArrayWrapper) {
                int[] other = ((ArrayWrapper) o).numbers;
                // Shorter arrays sort first; for equal lengths the first differing element
                // decides, so {1,2} against {1,3} gives -1.
                int res = numbers.length - other.length;
                if (0 == res) {
                    int i = 0;
                    while (i < numbers.length && 0 == res) {
                        res = numbers[i] - other[i];
                        i++;
                    }
                }
                return res;
            } else {
                // Objects of other types are compared by their text.
                return toString().compareTo(o.toString());
            }
        }
    }

    @Override
    public String toString() {
        String res = null;
        if (null != asString) {
            res = asString.get();
        }

        if (null == res) {
            // For example, {3,14,27} renders as "3-14-27" and an empty array as the empty string.
            StringBuilder buffer = new StringBuilder();
            for (int i = 0; i < numbers.length; i++) {
                buffer.append(numbers[i]);
                if (i < numbers.length - 1) {
                    buffer.append('-');
                }
            }

            res = buffer.toString();
            asString = new WeakReference<>(res);
        }

        return res;
    }

    @Override
    public int getSize() {
        return numbers.length;
    }

    @Override
    public int getNumberAt(int position) {
        return numbers[position];
    }

    @Override
    public String getSeparator() {
        return "-"; //NOI18N
    }
}
