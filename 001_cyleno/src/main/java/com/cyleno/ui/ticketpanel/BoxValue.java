/*
 * Holds one cell of the ticket grid: a number and the pool it belongs to, both fixed at
 * construction, plus transient flags (ticked, armed, rollover, highlight, enabled, bonus mark)
 * that the renderer reads when drawing. Identity covers only the number and the pool, so a box
 * stays equal to itself and keeps the same hash while its flags change.
 */
package com.cyleno.ui.ticketpanel;

final class BoxValue {
    private final int number;
    private final String poolId;
    private transient boolean ticked = false;
    private transient boolean armed = false;
    private transient boolean rollover = false;
    private transient boolean highlight = false;
    private final boolean isBonus;
    private transient boolean enabled = true;
    /**
     * A reserved pool id that marks a masked box; isMasked compares the pool id against it.
     */
    private static final String MASK_POOL_ID = "_maskPool";

    /**
     * Builds a non-bonus box in the mask pool, so isMasked returns true and the box's number is
     * maskIndex.
     */
    public BoxValue(int maskIndex, boolean masked) {
        this(maskIndex, MASK_POOL_ID, false);
    }

    public BoxValue(int number, String poolId, boolean isBonusBox) {
        this.number = number;
        this.poolId = poolId;
        this.isBonus = isBonusBox;
    }

    public boolean isTicked() {
        return ticked;
    }

    public boolean isArmed() {
        return armed;
    }

    public boolean isRollover() {
        return rollover;
    }

    public void setArmed(boolean armed) {
        this.armed = armed;
    }

    public void setTicked(boolean ticked) {
        setTicked(ticked, false);
    }

    /**
     * Passing true for isBonus sets the bonus mark, which makes the renderer draw a filled disc
     * instead of a cross; the one-argument form clears the mark.
     */
    public void setTicked(boolean ticked, boolean isBonus) {
        this.ticked = ticked;
        this.bonusMark = isBonus;
    }

    public void setRollover(boolean rollover) {
        this.rollover = rollover;
    }

    public String getText() {
        return String.valueOf(this.number);
    }

    public boolean isHighlighted() {
        return highlight;
    }

    public void setHighlighted(boolean highlight) {
        this.highlight = highlight;
    }

    public boolean isMasked() {
        return MASK_POOL_ID.equals(poolId);
    }

    public int getNumber() {
        return number;
    }

    public String getPoolId() {
        return poolId;
    }

    public boolean isBonus() {
        return this.isBonus;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    /**
     * Compares only the number and the pool id, treating two null pool ids as equal; the transient
     * flags play no part.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final BoxValue other = (BoxValue) obj;
        if (this.number != other.number) {
            return false;
        }
        if ((this.poolId == null) ? (other.poolId != null) : !this.poolId.equals(other.poolId)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 23 * hash + this.number;
        hash = 23 * hash + (this.poolId != null ? this.poolId.hashCode() : 0);
        return hash;
    }
    private transient boolean bonusMark = false;

    /**
     * True for any bonus box, however it was ticked, or for any box ticked with the bonus flag.
     */
    boolean isBonusMark() {
        return this.isBonus() || this.bonusMark;
    }
}
