/*
 * Static factories build the Comparable cell values a UI can show and sort: ratios, pairs,
 * triplets and arrays are delegated to impl classes, while decimals, percentages and integers
 * become DecimalNumber objects that keep the raw double and format it with a shared NumberFormat.
 * The movement markers come from MovementValue constants, and number wraps an int with its own
 * display text. NA is a single shared sentinel, and NA, DecimalNumber and CustomNumber each place
 * it below their other values.
 */
package com.cyleno.ui.api;

import com.cyleno.ui.impl.ArrayWrapper;
import com.cyleno.ui.impl.DoubleNumberPair;
import com.cyleno.ui.impl.NumberPair;
import com.cyleno.ui.impl.NumberTriplet;
import com.cyleno.ui.impl.Utilities;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.openide.util.NbBundle;

/**
 * Facade for the different value supports available from implementations.
 */
public class ValueSupport {

    /**
     * The private constructor keeps the class to static use.
     */
    private ValueSupport() {
    }

    /**
     * Custom number representing ratio between num1 and num2.
     */
    public static Comparable ratio(int num1, int num2) {
        return NumberPair.createRatio(num1, num2);
    }

    public static Comparable ratio(int first1, int first2, int second1, int second2) {
        return DoubleNumberPair.create(first1, first2, second1, second2);
    }

    public static Comparable pair(int num1, int num2) {
        return NumberPair.createPair(num1, num2);
    }

    public static Comparable triplet(int num1, int num2, int num3) {
        return NumberTriplet.create(num1, num2, num3);
    }

    public static Comparable array(int... num) {
        return new ArrayWrapper(num);
    }

    /**
     * The decimal place count from Utilities picks an entry in formats, so it must fall within 0
     * to 10.
     */
    public static Comparable decimal(double value) {
        return new DecimalNumber(value, Utilities.getDecimalPlaces());
    }

    /**
     * Value as a percentage of total.
     *
     * @param value part of the total
     * @param total amount being 100%
     */
    public static Comparable percentage(long value, long total) {
        return percentage(value, total, Utilities.getDecimalPlaces());
    }

    /**
     * The accepted range 0 to 10 matches the eleven patterns in formats. A zero total returns a
     * boxed Integer 0 rather than a DecimalNumber, so it shows as "0" whatever the decimal places.
     */
    public static Comparable percentage(long value, long total, int decimalPoints) {
        if (decimalPoints < 0 || decimalPoints > 10) {
            throw new IllegalArgumentException("Invalid count of decimal points: " + decimalPoints);
        }
        if (0 == total) {
            return 0;
        }
        // Multiplying by 100d first makes the division floating point; for value 1, total 3 and
        // two places this gives 33.333… shown as "33.33", where long division would give 0.
        return new DecimalNumber(100d * value / total, decimalPoints);
    }

    public static Comparable integer(long value) {
        // The long becomes a double and uses the shared integer format for display.
        return new DecimalNumber(value, INTEGER_FORMAT);
    }

    public static Comparable increase() {
        return MovementValue.INCREASE;
    }

    public static Comparable decrease() {
        return MovementValue.DECREASE;
    }

    public static Comparable nochange() {
        return MovementValue.NO_CHANGE;
    }

    public static Comparable number(int value, String asString) {
        // A null text falls back to the decimal digits of the value, so 7 shows as "7".
        if (null == asString) {
            asString = String.valueOf(value);
        }
        return new CustomNumber(value, asString);
    }
    /**
     * The sentinel is compared by identity in every compareTo of this class.
     */
    public static final Comparable NA = new NA();

    private static class NA extends Number implements Comparable<Object> {

        @Override
        public int intValue() {
            return Integer.MIN_VALUE;
        }

        @Override
        public long longValue() {
            return Long.MIN_VALUE;
        }

        @Override
        public float floatValue() {
            return Float.MIN_VALUE;
        }

        @Override
        public double doubleValue() {
            return Double.MIN_VALUE;
        }

        @Override
        public int compareTo(Object o) {
            // NA equals only itself and returns -1 for anything else, null included.
            return o == NA ? 0 : -1;
        }

        @Override
        public String toString() {
            // The shown text is looked up under the key "N/A" in this package's message bundle.
            return NbBundle.getMessage(ValueSupport.class, "N/A");
        }
    }

    /**
     * The array index equals the number of fraction digits, so formats[2] uses the pattern "0.00".
     */
    private static final NumberFormat[] formats;

    static {
        formats = new NumberFormat[]{
            new DecimalFormat("0")
            , new DecimalFormat("0.0")
            , new DecimalFormat("0.00")
            , new DecimalFormat("0.000")
            , new DecimalFormat("0.0000")
            , new DecimalFormat("0.00000")
            , new DecimalFormat("0.000000")
            , new DecimalFormat("0.0000000")
            , new DecimalFormat("0.00000000")
            , new DecimalFormat("0.000000000")
            , new DecimalFormat("0.0000000000")};
        // HALF_UP replaces the format's default rounding, so 0.125 with two places shows "0.13"
        // rather than "0.12".
        for (NumberFormat df : formats) {
            df.setRoundingMode(RoundingMode.HALF_UP);
        }
    }

    /**
     * The integer instance follows the default locale.
     */
    private static final NumberFormat INTEGER_FORMAT = DecimalFormat.getIntegerInstance();

    /**
     * Simple utility format for displaying decimal numbers
     */
    private static class DecimalNumber extends Number implements Comparable {

        private final double value;
        private final NumberFormat numberFormat;

        private DecimalNumber(double value, int decimalPoints) {
            this.value = value;
            this.numberFormat = formats[decimalPoints];
        }

        private DecimalNumber(double value, NumberFormat numberFormat) {
            this.value = value;
            this.numberFormat = numberFormat;
        }

        @Override
        public int intValue() {
            return (int) value;
        }

        @Override
        public long longValue() {
            return (long) value;
        }

        @Override
        public float floatValue() {
            return (float) value;
        }

        @Override
        public double doubleValue() {
            return value;
        }

        @Override
        public String toString() {
            // The format only affects display; compareTo uses the unrounded value.
            return numberFormat.format(value);
        }

        @Override
        public int compareTo(Object o) {
            // Null and NA both sort below any DecimalNumber.
            if (null == o || o == NA) {
                return 1;
            }
            // Any Number is compared by its doubleValue, so 2.5 against a CustomNumber with index
            // 3 returns -1. Explicit comparisons avoid the sign loss a cast difference would give
            // for gaps below one.
            if (o instanceof Number) {
                double other = ((Number) o).doubleValue();
                if (value < other) {
                    return -1;
                } else if (value > other) {
                    return 1;
                }
                return 0;
            }
            // Other objects compare by text, so "10" sorts before "9".
            return toString().compareTo(o.toString());
        }
    }

    /**
     * Number which shows any String given to it.
     */
    private static class CustomNumber extends Number implements Comparable<Object> {

        private final int index;
        private final String asString;

        public CustomNumber(int index, String asString) {
            this.index = index;
            this.asString = asString;
        }

        @Override
        public String toString() {
            return asString;
        }

        @Override
        public int intValue() {
            return index;
        }

        @Override
        public long longValue() {
            return index;
        }

        @Override
        public float floatValue() {
            return index;
        }

        @Override
        public double doubleValue() {
            return index;
        }

        @Override
        public int compareTo(Object o) {
            // NA sorts below every CustomNumber.
            if (o == NA) {
                return 1;
            }
            // Any other argument is cast to CustomNumber, and only the index decides order, so
            // index 2 against index 5 gives -3 whatever the strings say.
            return index - ((CustomNumber) o).index;
        }
    }
}
