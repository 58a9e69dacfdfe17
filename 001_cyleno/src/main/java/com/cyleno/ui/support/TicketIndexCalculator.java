package com.cyleno.ui.support;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.util.CombinationsConverter;

import java.util.Arrays;

/**
 * Class for converting ticket numbers to array index.
 * <p>
 * Important note: instances of the class are stateful 
 * and are not thread-safe. <code>ThreadLocal</code> 
 * variable is usually the most proper way to hold 
 * <code>TicketIndexCalculator</code> objects so that
 * each thread have its own instance of the calculator.
 * </p>
 * 
 */
public abstract class TicketIndexCalculator {
    /**
     * Reusable buffer filled by toIndex(TicketNumbers); this shared state is why instances are not
     * thread-safe.
     */
    private final int[] numbers;
    protected final int minNumber;
    private final int mainNumberCount;

    /**
     * Private, so only the nested calculators can extend this class.
     */
    private TicketIndexCalculator(TicketConfig config) {
        this.numbers = new int[config.getMainNumberCount()];
        this.minNumber = config.getMinNumber();
        this.mainNumberCount = config.getMainNumberCount();
    }

    public static TicketIndexCalculator create(TicketConfig config) {
        // A single main pool is indexed as combinations; otherwise each position is indexed on its
        // own, as permutations.
        if (config.isSingleMainPool()) {
            return new CombinationsCalculator(config);
        } else {
            return new PermutationsCalculator(config);
        }
    }
    
    /**
     * Returns the maximum index of the passed config.
     * Returns <code>Long.MAX_VALUE</code> if the calculator
     * cannot be created for the config.
     * 
     * @param ticketConfig The config for which to evaluate
     * maximum index.
     * @return Long value no less than 0.
     */
    public static long getMaxIndex (TicketConfig ticketConfig) {
        int[] numbers = new int[ticketConfig.getMainNumberCount()];
        TicketIndexCalculator calc = null;
        // Creation throws IllegalArgumentException when the index space is too large, which is
        // reported as Long.MAX_VALUE.
        try {
            calc = create (ticketConfig);
        } catch (IllegalArgumentException iaE) {
            // Too large number of combinations or permutations
            return Long.MAX_VALUE;
        }
        if (ticketConfig.isSingleMainPool()) {
            // Combinations: the maximum index corresponds
            // to the sequence of maxNumber numbers, first of
            // which starts from maxNumber - (mainNumberCount - 1).
            int maxNumber = ticketConfig.getMaxNumber();
            for (int i = 0; i < numbers.length; i++) {
                // For example, maxNumber 49 and 6 numbers give 44, 45, 46, 47, 48, 49.
                numbers[i] = maxNumber - (numbers.length - i - 1);
            }
        } else {
            // Permutations: a set where all members are equal
            // to max possible number
            Arrays.fill (numbers, ticketConfig.getMaxNumber());
        }
        return calc.toIndex (numbers);        
    }

    /**
     * Calculates index of the given ticket. If the ticket is 
     * not compatible with the config of this calculator, returns 
     * -1.
     * 
     * @param t The ticket to convert to the index.
     * @return Index for this ticket according to this calculator 
     * config or -1 if incompatible ticket passed.
     */
    public final long toIndex (TicketNumbers t) {
        int size = t.getMainNumberCount();
        // A different number count means the ticket belongs to another config.
        if (size != this.mainNumberCount) {
            return -1;
        }
        for (int i = 0; i < size && i < this.numbers.length; i++) {
            if (t.isMaskedAt(i)) {
                // incompatible ticket
                return -1;
            }
            // Each call overwrites the shared buffer.
            this.numbers[i] = t.getNumberAt(i);
        }
        return this.toIndex(this.numbers);
    }

    /**
     * Calculates index for given main numbers. Number of numbers 
     * in the passed array must match main number count of this 
     * calculator config. 
     * 
     * @param numbers Main numbers as int array.
     * @return Index for the given numbers.
     */
    public abstract long toIndex(int[] numbers);

    /**
     * Standard calculator for combinations.
     */
    private static class CombinationsCalculator extends TicketIndexCalculator {
    	
    	private final CombinationsConverter cc;
    	
        public CombinationsCalculator(TicketConfig config) {
            super(config);
            cc = CombinationsConverter.getInstance( config.getMainNumberCount(),
            										config.getNumberRange()  );
        }

        public long toIndex(int[] numbers) {
        	return cc.toIndex(numbers, minNumber);        	
        }
    }

    /**
     * Standard calculator for permutations.
     */
    private static class PermutationsCalculator extends TicketIndexCalculator {
        private final int numberRange;

        public PermutationsCalculator(TicketConfig config) {
            super(config);
            this.numberRange = config.getNumberRange();
        }
        /**
         * Treats the numbers as digits in base numberRange, with the last number as the least
         * significant digit. For example, minNumber 1, numberRange 10 and {4, 8} give (8-1)*1 +
         * (4-1)*10 = 37.
         */
        public long toIndex(int[] numbers) {
            long index = 0;
            for (int i = 0; i < numbers.length; i++) {
                index += (numbers[numbers.length - i - 1] - this.minNumber)
                        * Math.pow(this.numberRange, i);
            }
            return index;
        }
    }

}
