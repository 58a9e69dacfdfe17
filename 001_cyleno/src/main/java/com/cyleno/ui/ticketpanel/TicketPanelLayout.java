package com.cyleno.ui.ticketpanel;

/**
 * The layout of the ticket panel.
 * An implementation must be immutable/thread-safe.
 */
public abstract class TicketPanelLayout {
    
    /**
     * Returns the number of rows.
     * @return the number rows.
     */
    public abstract int getRowCount ();
    
    /**
     * Returns the number of columns.
     * @return the number columns.
     */
    public abstract int getColumnCount ();
    
    /**
     * Returns the first visible row for a given number.
     * @param num the number.
     * @param poolId the pool ID.
     * @return the first row to be used (including).
     */
    public abstract int getRowForNumber (int num, String poolId);
    
    /**
     * Returns the first visible column for a given number.
     * @param num the number.
     * @param poolId the pool ID.
     * @return the first column to be used (including).
     */    
    public abstract int getColumnForNumber (int num, String poolId);
    
    /**
     * Returns TRUE if this layout specifies the default positions.
     * @return TRUE in case of default positions.
     */
    public abstract boolean isDefault ();
    
}
