/*
 * Table model for number replacements, flattened into two columns: each pool contributes a header
 * row followed by one row per number. Rows are mapped back to a pool entry by walking the pools in
 * insertion order, which getHeaderAt and getNumberAt both do. The cached row count must be
 * recomputed after any structural change. Editing column 1 either stores an Integer replacement
 * or, given any String, masks the number. The model also persists replacements to Preferences per
 * pool, builds swap arrays, lists replacement values still free, and prunes numbers absent from
 * the package.
 */
package com.cyleno.ui.swapnumbers;

import com.cyleno.core.api.TicketConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.table.AbstractTableModel;

import org.openide.util.NbBundle;

/**
 * Model for table with numbers and swap numbers.
 * 
 */
@SuppressWarnings("serial")
class Model extends AbstractTableModel {

    /**
     * Shown in column 1 for masked numbers; setValueAt treats any String value as a mask request.
     */
    static final String MASK_LABEL = NbBundle.getMessage( Model.class, "Lbl_Masked" );
    
    private final TicketConfig config;
    /**
     * pools and headers are parallel lists, where the same index gives a pool id and its header
     * text; values maps each pool id to its entries in display order.
     */
    private final List<String> pools = new ArrayList<String>();
    private final List<String> headers = new ArrayList<String>();
    private final Map<String,List<NumberWithPool>> values = new HashMap<String,List<NumberWithPool>>();
    
    /**
     * Header count plus all entries, recomputed by updateRowCount.
     */
    private int rowCount;
    
    public Model( TicketConfig config ) {
        this.config = config;
    }
    
    /**
     * Creates one entry per number in [minNumber, maxNumber]. For example, 1..49 gives 49 entries,
     * which with the header make 50 rows. Unlike addMaskPool, this fires a structure change.
     */
    void addPool( String poolId, String header, int minNumber, int maxNumber, boolean maskingAllowed ) {
        pools.add( poolId );
        headers.add( header );
        
        List<NumberWithPool> numbers = new ArrayList<NumberWithPool>( maxNumber-minNumber+1 );
        for( int i=minNumber; i<=maxNumber; i++ ) {
            NumberWithPool nwp = new NumberWithPool( i, poolId, maskingAllowed, minNumber, maxNumber );
            numbers.add(nwp);
        }
        values.put( poolId, numbers );
        
        updateRowCount();
        
        fireTableStructureChanged();
    }
    
    /**
     * Reads key "num_<original>" in a child node per pool; a missing key yields -1 and leaves that
     * entry unchanged.
     */
    public void load( Preferences prefs ) {
        for( String poolId : values.keySet() ) {
            Preferences poolPrefs = prefs.node( poolId );
            
            List<NumberWithPool> numbers = values.get(poolId);
            for( NumberWithPool num : numbers ) {
                int replacement = poolPrefs.getInt( "num_"+num.getOriginal(), -1 );
                if( replacement < 0 ) {
                    continue;
                }
                num.setReplacement( replacement );
            }
        }
    }
    
    /**
     * Writes every entry's replacement, including unswapped ones; pools no longer in the model are
     * not touched.
     */
    public void save( Preferences prefs ) {
        for( String poolId : values.keySet() ) {
            Preferences poolPrefs = prefs.node( poolId );
            
            List<NumberWithPool> numbers = values.get(poolId);
            for( NumberWithPool num : numbers ) {
                poolPrefs.putInt( "num_"+num.getOriginal(), num.getReplacement() );
            }
        }
    }
    
    /**
     * Clears the data but not rowCount and fires no event; the cached count stays stale until the
     * next addPool, addMaskPool or removeMissingNumbers.
     */
    public void reset() {
        pools.clear();
        headers.clear();
        values.clear();
    }

    /**
     * One entry per main-number position, whose original is the 0-based position index and whose
     * pool id is that position's pool, limited to the config's overall number range.
     * getPossibleReplacementsFor and getMaskedNumbersSwap look this pool up under "__masked__", so
     * only that id makes it visible to them.
     */
    void addMaskPool( String maskId, String header ) {
        pools.add( maskId );
        headers.add( header );
        
        List<NumberWithPool> numbers = new ArrayList<NumberWithPool>( config.getMainNumberCount() );
        for( int i=0; i<config.getMainNumberCount(); i++ ) {
            NumberWithPool nwp = new NumberWithPool( i, config.getMainNumberPoolId( i ), config.getMinNumber(), config.getMaxNumber() );
            numbers.add(nwp);
        }
        values.put( maskId, numbers );
        
        updateRowCount();
    }
    
    public int getRowCount() {
        return rowCount;
    }

    public int getColumnCount() {
        return 2;
    }

    /**
     * Header rows show text only in column 0. Number rows show the 1-based position label for
     * mask-pool entries or the number itself, and column 1 shows the mask label or the
     * replacement.
     */
    public Object getValueAt( int rowIndex, int columnIndex ) {
        String header = getHeaderAt( rowIndex );
        if( null != header ) {
            return 0 == columnIndex ? header : null;
        }
        
        NumberWithPool number = getNumberAt( rowIndex );
        assert null != number;
        
        if( 0 == columnIndex ) {
            if( number.isMaskedNumber() ) {
                return NbBundle.getMessage( Model.class, "Lbl_Position", number.getOriginal() +1 );
            }
            return number.getOriginal();
        }
        
        if( number.isMasked() ) {
            return MASK_LABEL;
        }
        
        return number.getReplacement();
    }

    @Override
    public String getColumnName( int column ) {
        if( 0 == column ) {
            return NbBundle.getMessage( Model.class, "Lbl_Original_Number" );
        }
        return NbBundle.getMessage( Model.class, "Lbl_Replacement_Number" );
    }

    /**
     * Only the replacement column of number rows is editable.
     */
    @Override
    public boolean isCellEditable( int rowIndex, int columnIndex ) {
        if( null != getHeaderAt( rowIndex ) ) {
            return false;
        }
        return columnIndex == 1;
    }

    /**
     * Header rows and column 0 are ignored. A String masks the entry only when masking is allowed,
     * and is ignored otherwise. Any other value is taken as an Integer replacement.
     */
    @Override
    public void setValueAt( Object aValue, int rowIndex, int columnIndex ) {
        String header = getHeaderAt( rowIndex );
        if( null != header ) {
            return;
        }
        
        NumberWithPool number = getNumberAt( rowIndex );
        assert null != number;
        
        if( 0 == columnIndex ) {
            return;
        }
        
        if( aValue instanceof String ) {
            if( number.isMaskingAllowed() ) {
                number.mask();
            }
        } else {
            number.setReplacement( (Integer) aValue );
        }
        fireTableCellUpdated( rowIndex, columnIndex );
    }
    
    /**
     * Walks pools in order, treating each pool's first row as its header. Example: pool A with 3
     * numbers and pool B with 2 give header A at row 0, A's numbers at 1-3, header B at 4, and B's
     * numbers at 5-6, so row 5 returns B's first entry and row 4 returns null.
     */
    NumberWithPool getNumberAt( int rowIndex ) {
        int index = 0;
        for( String id : pools ) {
            if( index == rowIndex ) {
                return null;
            }
            index++;
            
            List<NumberWithPool> numbers = values.get(id);
            if( rowIndex >= index && rowIndex< index+numbers.size() ) {
                return numbers.get( rowIndex-index );
            }
            index += numbers.size();
        }
        
        return null;
    }
    
    /**
     * Same walk: each pool's header sits size+1 rows after the previous one; number rows and rows
     * past the end give null.
     */
    String getHeaderAt( int rowIndex ) {
        int index = 0;
        for( int i=0; i<pools.size(); i++ ) {
            if( index == rowIndex ) {
                return headers.get(i);
            }
            String poolId = pools.get(i);
            index += values.get(poolId).size()+1;
        }
        
        return null;
    }
    
    /**
     * Starts from every value in n's range, then removes values already taken by other swapped,
     * unmasked entries of the same pool. A mask-pool entry checks against the pool of its
     * position. A regular number also loses values given to mask-pool entries of its pool.
     * Example: pool 1..5 with 2 swapped to 4 leaves 1, 2, 3, 5 for number 3. The (Object) cast
     * removes by value, not by index.
     */
    List<Integer> getPossibleReplacementsFor( NumberWithPool n ) {
        String poolId = n.getPoolId();
        if( n.isMaskedNumber() ) {
            poolId = config.getMainNumberPoolId( n.getOriginal() );
        }
        
        List<NumberWithPool> numbers = values.get( poolId );
        List<Integer> replacements = new ArrayList<Integer>();
        for( int i=n.getMinNumber(); i<=n.getMaxNumber(); i++ ) {
            replacements.add( i );
        }
        
        for( NumberWithPool nwp : numbers ) {
            if( !nwp.isMasked() && nwp.isSwap() && nwp!=n ) {
                replacements.remove( (Object) nwp.getReplacement() );
            }
        }
        
        if( !n.isMaskedNumber() ) {
            poolId = "__masked__";
            numbers = values.get( poolId );
            if( null != numbers ) {
                for( NumberWithPool nwp : numbers ) {
                    if( nwp.isSwap() && nwp.getPoolId().equals( n.getPoolId() ) ) {
                        replacements.remove( (Object) nwp.getReplacement() );
                    }
                }
            }
        }
        
        return replacements;
    }
    
    /**
     * Index is the original number and the value is its replacement, starting as identity.
     * Example: maxNumber 5 with 2 swapped to 4 gives [0, 1, 4, 3, 4, 5].
     */
    int[] getSwapFor( String poolId, int minNumber, int maxNumber ) {
        int[] result = new int[maxNumber+1];
        for( int i=0; i<result.length; i++ ) {
            result[i] = i;
        }
        
        List<NumberWithPool> numbers = values.get( poolId );
        for( NumberWithPool nwp : numbers ) {
            if( !nwp.isSwap() ) {
                continue;
            }
            result[nwp.getOriginal()] = nwp.getReplacement();
        }
        
        return result;
    }
    
    /**
     * One slot per main position; -1 marks positions with no swap or no mask pool.
     */
    int[] getMaskedNumbersSwap() {
        int[] result = new int[config.getMainNumberCount()];
        Arrays.fill( result, -1 );
        
        List<NumberWithPool> swap = values.get( "__masked__" );
        if( null != swap ) {
            for( NumberWithPool nwp : swap ) {
                if( !nwp.isSwap() ) {
                    continue;
                }

                result[nwp.getOriginal()] = nwp.getReplacement();
            }
        }
        
        return result;
    }
    
    /**
     * Drops entries whose number is missing from a pool's available set, then collects pools that
     * became empty and pools absent from the map, including the mask pool unless the map has its
     * id. Removals are collected first so the maps are not changed while being iterated. A pool
     * listed twice is removed once, because indexOf then returns -1. No table event is fired.
     */
    void removeMissingNumbers( Map<String,Set<Integer>> availableNumbers ) {
        ArrayList<String> poolsToRemove = new ArrayList<String>();
        
        for( String poolId : availableNumbers.keySet() ) {
            Set<Integer> available = availableNumbers.get( poolId );
            
            List<NumberWithPool> numbers = values.get(poolId);
            ArrayList<NumberWithPool> toRemove = new ArrayList<NumberWithPool>();
            for( NumberWithPool nwp : numbers ) {
                if( !available.contains( nwp.getOriginal() ) ) {
                    toRemove.add(nwp);
                }
            }
            
            numbers.removeAll( toRemove );
            
            if( numbers.isEmpty() ) {
                poolsToRemove.add(poolId);
            }
        }
        
        for( String poolId : values.keySet() ) {
            if( null == availableNumbers.get( poolId ) ) {
                poolsToRemove.add( poolId );
            }
        }
        
        for( String poolId : poolsToRemove ) {
            int index = pools.indexOf(poolId);
            if( index >= 0 ) {
                headers.remove( index );
                pools.remove( index );
                values.remove( poolId );
            }
        }
        
        updateRowCount();
    }
    
    /**
     * One row per header plus one per entry of every pool.
     */
    private void updateRowCount() {
        rowCount = headers.size();
        
        for( String id : pools ) {
            rowCount += values.get(id).size();
        }
    }

}
