package com.cyleno.ui.swapnumbers;

/**
 * A number of a number pool and the number that replaces it, or a masked
 * position of the main numbers and the number that replaces the mask.<br>
 * A replacement below zero means "masked": the number gets masked, or the
 * masked position stays masked.
 */
class NumberWithPool {
    static final int MASKED = -1;

    private final int original;
    private final String poolId;
    private final boolean maskingAllowed;
    private final boolean maskedNumber;
    private final int minNumber;
    private final int maxNumber;
    private int replacement;

    /**
     * A number of a pool, replaced by itself until a replacement is set.
     * @param number the number
     * @param poolId id of the number's pool
     * @param maskingAllowed whether the number may be replaced by a mask
     * @param minNumber the lowest possible replacement
     * @param maxNumber the highest possible replacement
     */
    NumberWithPool( int number, String poolId, boolean maskingAllowed, int minNumber, int maxNumber ) {
        this.original = number;
        this.poolId = poolId;
        this.maskingAllowed = maskingAllowed;
        this.maskedNumber = false;
        this.minNumber = minNumber;
        this.maxNumber = maxNumber;
        this.replacement = number;
    }

    /**
     * A masked main number position, masked until a replacement is set.
     * @param position the index of the masked main number
     * @param poolId id of the main pool at that position
     * @param minNumber the lowest possible replacement
     * @param maxNumber the highest possible replacement
     */
    NumberWithPool( int position, String poolId, int minNumber, int maxNumber ) {
        this.original = position;
        this.poolId = poolId;
        this.maskingAllowed = true;
        this.maskedNumber = true;
        this.minNumber = minNumber;
        this.maxNumber = maxNumber;
        this.replacement = MASKED;
    }

    /**
     * @return the number, or the position index for a masked position
     */
    int getOriginal() {
        return original;
    }

    /**
     * @return the replacing number, negative if masked
     */
    int getReplacement() {
        return replacement;
    }

    /**
     * Sets the replacing number; a negative value masks.
     */
    void setReplacement( int replacement ) {
        if( replacement < 0 ) {
            mask();
        } else {
            this.replacement = replacement;
        }
    }

    String getPoolId() {
        return poolId;
    }

    /**
     * @return true if this number or position is (to be) masked
     */
    boolean isMasked() {
        return replacement < 0;
    }

    /**
     * @return true if this is a masked position, not a number
     */
    boolean isMaskedNumber() {
        return maskedNumber;
    }

    boolean isMaskingAllowed() {
        return maskingAllowed;
    }

    /**
     * @return true if the tickets change: a number gets another number or a mask,
     * a masked position gets a number
     */
    boolean isSwap() {
        if( maskedNumber ) {
            return replacement >= 0;
        }
        return replacement != original;
    }

    void mask() {
        if( maskingAllowed ) {
            replacement = MASKED;
        }
    }

    int getMinNumber() {
        return minNumber;
    }

    int getMaxNumber() {
        return maxNumber;
    }
}
