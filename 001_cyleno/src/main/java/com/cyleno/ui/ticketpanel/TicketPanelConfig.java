package com.cyleno.ui.ticketpanel;

import java.util.HashMap;
import java.util.Map;

import org.openide.util.NbBundle;
import org.openide.util.Parameters;

/**
 * This specification controls the behaviour and layout of the ticket panel.
 * An instance of this class is immutable.
 * @see TicketPanelSetup
 */
public final class TicketPanelConfig {
    
    /**
     * This enumeration specifies the ordering of the different ticket numbers. 
     * @see TicketPanelConfig
     */
    public enum Ordering {
        
        leftToRight {
            @Override
            public String toString() {
                return NbBundle.getMessage(
                        TicketPanelConfig.class,
                        "LEFT TO RIGHT"); //NOI18N
            }
        },
        
        topToBottom {
            @Override
            public String toString() {
                return NbBundle.getMessage(
                        TicketPanelConfig.class,
                        "TOP TO BOTTOM"); //NOI18N
            }
        },
        
        rightToLeft {
            @Override
            public String toString() {
                return NbBundle.getMessage(
                        TicketPanelConfig.class,
                        "RIGHT TO LEFT"); //NOI18N                
            }
        },
        
        bottomToTop{
            @Override
            public String toString() {
                return NbBundle.getMessage(
                        TicketPanelConfig.class,
                        "BOTTOM TO TOP"); //NOI18N
            }
        };
        
        /**
         * Returns an ID that represents this object. Use {@link #fromString}
         * to convert this ID back to this class.
         * @see #fromString(java.lang.String) 
         * @return the ID.
         */
        public String id() {
            switch (this) {
                case leftToRight:
                    return "left-to-right"; //NOI18N
                case bottomToTop:
                    return "bottom-to-top"; //NOI18N
                case rightToLeft:
                    return "right-to-left";
                default:
                    return "top-to-bottom"; //NOI18N
            }
        }
        
        /**
         * Translates string IDs, as returned by {@link #id()}, into
         * enumeration values.
         * @see #id() 
         * @param id the id.
         * @return the constant, or NULL if the ID can't be converted.
         */
        public static Ordering fromString (String id) {
            if ("left-to-right".equals(id)) { //NOI18N
                return leftToRight;
            } else if ("top-to-bottom".equals(id)) { //NOI18N
                return topToBottom;
            } else if ("right-to-left".equals(id)) { //NOI18N
                return rightToLeft;
            } else if ("bottom-to-top".equals(id)) { //NOI18N
                return bottomToTop;
            } else {
                return null;
            }
        }        
    }
    
    
    /**
     * This enumeration is used in combination with {@link Ordering}.
     * This attribute specifies the position of the first number.
     * @see TicketPanelConfig
     */
    public enum FirstNumberPosition {
        
        topLeft {
            @Override
            public String toString() {
                return NbBundle.getMessage(
                        TicketPanelConfig.class,
                        "TOP-LEFT"); //NOI18N
            }
        },
        
        topRight {
            @Override
            public String toString() {
                return NbBundle.getMessage(
                        TicketPanelConfig.class,
                        "TOP-RIGHT"); //NOI18N
            }
        },
        
        bottomLeft {
            @Override
            public String toString() {
                return NbBundle.getMessage(
                        TicketPanelConfig.class,
                        "BOTTOM-LEFT"); //NOI18N
            }
        },
        
        bottomRight {
            @Override
            public String toString() {
                return NbBundle.getMessage(
                        TicketPanelConfig.class,
                        "BOTTOM-RIGHT"); //NOI18N                
            }
        };
        
        /**
         * Returns an ID that represents this object. Use {@link #fromString}
         * to convert this ID back to this class.
         * @see #fromString(java.lang.String) 
         * @return the ID.
         */
        public String id() {
            switch (this) {
                case bottomLeft:
                    return "bottom-left"; //NOI18N
                case bottomRight:
                    return "bottom-right"; //NOI18N
                case topRight:
                    return "top-right"; //NOI18N
                default:
                    return "top-left"; //NOI18N
            }
        }
        
        /**
         * Translates string IDs, as returned by {@link #id()}, into
         * enumeration values.
         * @see #id() 
         * @param id the id.
         * @return the constant, or NULL if the ID can't be converted.
         */
        public static FirstNumberPosition fromString (String id) {
            if ("top-left".equals(id)) { //NOI18N
                return topLeft;
            } else if ("top-right".equals(id)) { //NOI18N
                return topRight;
            } else if ("bottom-left".equals(id)) { //NOI18N
                return bottomLeft;
            } else if ("bottom-right".equals(id)) { //NOI18N
                return bottomRight;
            } else {
                return null;
            }
        }         
        
    }
    
    private final int rows;
    private final int columns;
    private final Ordering numberOrdering;
    private final FirstNumberPosition firstNumPosition;
    private final Map<Integer,Integer> offsets;
    private final String poolId;
    
    /**
     * Creates a new instance of this class.
     * @param rows the number of rows.
     * @param columns the number of columns.
     * @param numberOrdering the ordering to use.
     * @param firstNumPos the position of the first number.
     * @param offsets the offsets to apply. This map specifies the additional offset for each number; numbers
     * not contained in the map get the offset 0.
     * @param poolId the ID of the pool.
     * @see #getRowCount() 
     * @see #getColumnCount() 
     * @see #getNumberOrdering() 
     * @see #getFirstNumPosition() 
     * @see #getNumberOffset(int) 
     */
    public TicketPanelConfig (int rows, int columns, Ordering numberOrdering, FirstNumberPosition firstNumPos,
            Map<Integer,Integer> offsets, String poolId) {
        Parameters.notNull("numberOrdering", numberOrdering); //NOI18N
        Parameters.notNull("firstNumPosition", firstNumPos); //NOI18N
        Parameters.notNull("offsets", offsets); //NOI18N
        Parameters.notNull("poolId", poolId); //NOI18N
        this.rows = rows;
        this.columns = columns;
        this.numberOrdering = numberOrdering;
        this.firstNumPosition = firstNumPos;
        this.offsets = new HashMap<> (offsets); // defensive copy is important, since this map must never change
        this.poolId = poolId;
    }
        
    /**
     * Returns the number of rows.
     * @return the rows.
     */
    public int getRowCount () {
        return rows;
    }
        
    /**
     * Returns the number of columns.
     * @return the columns.
     */    
    public int getColumnCount () {
        return columns;
    }    
        
    /**
     * Returns the number ordering. This behaviour affects the visual
     * layout of the ticket panel.
     * @return the ordering, not NULL.
     */
    public Ordering getNumberOrdering () {
        return numberOrdering;
    }
    
    /**
     * Returns the position of the first number.
     * @return the position, not NULL.
     */
    public FirstNumberPosition getFirstNumPosition () {
        return firstNumPosition;
    }
    
    /**
     * Returns the offset for the given number. 
     * @param number the original, unmodified number.
     * @return the offset to add, 0 if none is specified.
     */
    public int getNumberOffset (int number) {
        Integer offset = offsets.get(number);
        if (null == offset) {
            return 0;
        } else {
            return offset;
        }
    }
    
    /**
     * Returns the ID of the pool to which this configuration applies.
     * @return the ID, not NULL.
     */
    public String getPoolId () {
        return poolId;
    }
        
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final TicketPanelConfig other = (TicketPanelConfig) obj;
        if (this.rows != other.rows) {
            return false;
        }
        if (this.columns != other.columns) {
            return false;
        }
        if (this.numberOrdering != other.numberOrdering) {
            return false;
        }
        if (this.firstNumPosition != other.firstNumPosition) {
            return false;
        }
        if (this.offsets != other.offsets && (this.offsets == null || !this.offsets.equals(other.offsets))) {
            return false;
        }
        if ((this.poolId == null) ? (other.poolId != null) : !this.poolId.equals(other.poolId)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 61 * hash + this.rows;
        hash = 61 * hash + this.columns;
        hash = 61 * hash + (this.numberOrdering != null ? this.numberOrdering.hashCode() : 0);
        hash = 61 * hash + (this.firstNumPosition != null ? this.firstNumPosition.hashCode() : 0);
        hash = 61 * hash + (this.offsets != null ? this.offsets.hashCode() : 0);
        hash = 61 * hash + (this.poolId != null ? this.poolId.hashCode() : 0);
        return hash;
    }
    
}
