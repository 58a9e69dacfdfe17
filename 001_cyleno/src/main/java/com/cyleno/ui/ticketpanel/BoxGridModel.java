/*
 * Builds a Swing table model that lays out a lottery ticket's number boxes, with optional
 * masked-position boxes and separate bonus panels, in two precomputed grids: one stacking the
 * panels top to bottom and one placing them side by side. Both grids hold the same box objects, so
 * ticked, armed, rollover and highlight flags survive an orientation switch, and the set of all
 * boxes serves the lookups. Mouse handlers arm, release, tick and roll over boxes and fire cell
 * updates for the grid in use. showTicket copies a ticket onto the boxes, and fill reads the
 * ticked boxes back into number arrays. When a highlight provider is given, clicks toggle
 * highlights pushed to that provider instead of ticks, and provider changes are picked up through
 * a weak listener.
 */
package com.cyleno.ui.ticketpanel;

import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.TicketBuffer;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.ui.api.NumberHighlightProvider;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

import org.openide.util.WeakListeners;

final class BoxGridModel extends AbstractTableModel{
    /**
     * Chooses which grid the table methods use; false means the side-by-side layout.
     */
    private boolean isVerticalOrientation;

    private final TicketConfig ticketConfig;
    private final NumberHighlightProvider highlightProvider;
        
    /**
     * Side-by-side layout: panels placed left to right with one empty spacer column between them,
     * all starting at row 0.
     */
    private final BoxValue[][] horizontalGrid;
    /**
     * Stacked layout: panels placed top to bottom with one empty spacer row between them, all
     * starting at column 0.
     */
    private final BoxValue[][] verticalGrid;

    /**
     * Holds the boxes of both grids; tick, arm, rollover and highlight scans run over this set
     * rather than over a grid.
     */
    private final Set<BoxValue> values;
    private PropertyChangeListener highlightListener;
    
    static BoxGridModel create(
            TicketPanelSetup panelSetup,
            TicketConfig ticketConfig,
            boolean showMaskedNumbers,
            NumberHighlightProvider highlightProvider,
            boolean mainPanelOnly
    ){
        // The stacked layout is as wide as the widest panel and the side-by-side layout as tall as
        // the tallest, so the loop below takes the maximum over the main panel and every bonus
        // panel.
        int maxCols = panelSetup.getMainPanelConfig().getColumnCount();
        int maxRows = panelSetup.getMainPanelConfig().getRowCount();
        
        if(!mainPanelOnly)
            for(String poolId : ticketConfig.getSeparateBonusPoolIds()){
                TicketPanelConfig panelConfig = panelSetup.getBonusPanelConfig(poolId);
                if(panelConfig.getColumnCount() > maxCols) maxCols = panelConfig.getColumnCount();
                if(panelConfig.getRowCount() > maxRows) maxRows = panelConfig.getRowCount();
            }

                                      
        // Side-by-side width is the main panel's columns, plus one spacer and enough columns for
        // the mask boxes at one per row, plus each bonus panel's columns and a spacer. For a 7x7
        // main panel, 6 masks and one 2-column bonus panel: 7 + 1 + 6/7 (0) + 1 for the remainder
        // = 9, then + 2 + 1 = 12.
        int horizontalWidth = panelSetup.getMainPanelConfig().getColumnCount();
        if(showMaskedNumbers){
            horizontalWidth++;
            horizontalWidth += ticketConfig.getMainNumberCount() / panelSetup.getMainPanelConfig().getRowCount();
            if((ticketConfig.getMainNumberCount() % panelSetup.getMainPanelConfig().getRowCount()) > 0)
                horizontalWidth ++;
        }

        if(!mainPanelOnly)
            for(String poolId : ticketConfig.getSeparateBonusPoolIds()){
                TicketPanelConfig panelConfig = panelSetup.getBonusPanelConfig(poolId);
                horizontalWidth +=  panelConfig.getColumnCount() + 1;
            }
        
        int horizontalHeight = maxRows;
        
        // Stacked height mirrors the width above but counts masks per column. For a 7x7 main
        // panel, 6 masks and a 2-row bonus panel: 7 + 1 + 0 + 1 = 9, then + 2 + 1 = 12.
        int verticalHeight = panelSetup.getMainPanelConfig().getRowCount();
        
        if(showMaskedNumbers){
            verticalHeight++;
            verticalHeight += ticketConfig.getMainNumberCount() / panelSetup.getMainPanelConfig().getColumnCount();
            if((ticketConfig.getMainNumberCount() % panelSetup.getMainPanelConfig().getColumnCount()) > 0)
                verticalHeight++;
        }
                        
        if(!mainPanelOnly)
            for(String poolId : ticketConfig.getSeparateBonusPoolIds()){
                TicketPanelConfig panelConfig = panelSetup.getBonusPanelConfig(poolId);
                verticalHeight +=  panelConfig.getRowCount() + 1;
            }
        
        
        
        int verticalWidth = maxCols;
        
        BoxValue[][] vertical = new BoxValue[verticalHeight][verticalWidth];
        BoxValue[][] horizontal = new BoxValue[horizontalHeight][horizontalWidth];
        
        // Next free row in the stacked grid and next free column in the side-by-side grid. Each
        // placement step advances them past what it wrote plus a spacer.
        int verticalStart = 0;
        int horizontalStart = 0;
        
        TicketPanelConfig panelConfig = panelSetup.getMainPanelConfig();
                
        // A single pool yields one block of numbers. Otherwise each main position gets its own
        // block of the full number range, tagged with that position's pool id.
        if(ticketConfig.isSingleMainPool()){
            // we have a usual TipTop-Slotto single pool draw

            BoxValue[][] grid = createPanelGrid(
                    panelConfig, 
                    ticketConfig.getMinNumber(), ticketConfig.getMaxNumber(), 
                    "main", 
                    false
            );
            // The main panel sits at the top-left corner of both grids, so rows and columns are
            // copied unshifted.
            for(int i = 0 ; i < grid.length ; i++){
                System.arraycopy(grid[i], 0, vertical[i], 0, grid[i].length);
                System.arraycopy(grid[i], 0, horizontal[i], 0, grid[i].length);
            }
            verticalStart += grid.length + 1;
            horizontalStart += grid[0].length + 1;
        }else{
            // we have something like 5/50 + 1/20 Lottoquatsch ...
            // naive impl:
            BoxValue[][] grid = createPickNPanelGrid(
                    panelConfig, 
                    ticketConfig
            );
            for(int i = 0 ; i < grid.length ; i++){
                System.arraycopy(grid[i], 0, vertical[i], 0, grid[i].length);
                System.arraycopy(grid[i], 0, horizontal[i], 0, grid[i].length);
            }
            verticalStart += grid.length + 1;
            horizontalStart += grid[0].length + 1;
            
        }

        if(showMaskedNumbers){
            // show masked main numbers
            BoxValue[] masks = new BoxValue[ticketConfig.getMainNumberCount()];
            for(int i = 0 ; i < masks.length ; i++){
                masks[i] = new BoxValue(i + 1, true); // one based indexes
            }

            int row;
            int col;

            // In the stacked grid, masks run left to right along the row after the main panel and
            // wrap to a new row after the main panel's column count. Each wrap also moves
            // verticalStart down.
            row = verticalStart;
            col = 0;
            for(int i = 0 ; i < masks.length ; i++){
                vertical[row][col] = masks[i];
                if(i < masks.length - 1){
                    col++;
                    if(col >= panelConfig.getColumnCount()){
                        col = 0;
                        row++;
                        verticalStart++;
                    }
                }
            }
            // With 6 masks and 7 columns there is no wrap, so these two increments move
            // verticalStart past the single mask row and one spacer row.
            if(masks.length < panelConfig.getColumnCount())
                verticalStart++;
            verticalStart++;

            // In the side-by-side grid, masks run downward in the column after the main panel and
            // wrap to a new column after the main panel's row count.
            row = 0;
            col = horizontalStart;
            for(int i = 0 ; i < masks.length ; i++){
                horizontal[row][col] = masks[i];
                if(i < masks.length - 1){
                    row++;
                    if(row >= panelConfig.getRowCount()){
                        row = 0;
                        col++;
                        horizontalStart++;
                    }
                }
            }
            // With 6 masks and 7 rows there is no wrap, so horizontalStart advances by 2: the mask
            // column and one spacer column.
            if(masks.length < panelConfig.getRowCount())
                horizontalStart++;
            horizontalStart++;

        }
        
        // Each bonus pool gets its own panel from its min to max bonus number. It goes below the
        // previous content in the stacked grid, and in the side-by-side grid to the right of it,
        // top-aligned at row 0.
        if(!mainPanelOnly){
            List<String> pools = ticketConfig.getSeparateBonusPoolIds();
            for(String poolId : pools){
                panelConfig = panelSetup.getBonusPanelConfig(poolId);
                int minNumber = ticketConfig.getMinBonus(poolId);
                int maxNumber = ticketConfig.getMaxBonus(poolId);
                BoxValue[][] grid = createPanelGrid(panelConfig, minNumber, maxNumber, poolId, true);
                for(int i = 0 ; i < grid.length ; i++){
                    System.arraycopy(grid[i], 0, vertical[i + verticalStart], 0, grid[i].length);
                    System.arraycopy(grid[i], 0, horizontal[i], horizontalStart, grid[i].length);
                }
                verticalStart += grid.length + 1;
                horizontalStart += grid[0].length + 1;
            }
        }

        return new BoxGridModel(
                vertical,
                horizontal,
                ticketConfig, 
                highlightProvider
        );
    }
    
    /**
     * Both grids are expected to hold the same box instances, so a flag set through one grid is
     * visible in the other.
     */
    BoxGridModel(BoxValue[][] verticalGrid, BoxValue[][] horizontalGrid, TicketConfig ticketConfig, NumberHighlightProvider highlightProvider){
        this.ticketConfig = ticketConfig;
        this.highlightProvider = highlightProvider;
        
        this.verticalGrid = verticalGrid;
        this.horizontalGrid = horizontalGrid;

        // The capacity is only a sizing hint for the set.
        values = new HashSet<BoxValue>(ticketConfig.getNumberRange() * ticketConfig.getMainNumberCount());
        
        for(int i = 0 ; i < verticalGrid.length ; i++)
            for(int j = 0 ; j < verticalGrid[i].length ; j++){
                if(null != verticalGrid[i][j])
                    values.add(verticalGrid[i][j]);
            }

        for(int i = 0 ; i < horizontalGrid.length ; i++)
            for(int j = 0 ; j < horizontalGrid[i].length ; j++){
                if(null != horizontalGrid[i][j])
                    values.add(horizontalGrid[i][j]);
            }

        
        // Highlight flags are loaded from the provider before listening begins. The listener is
        // registered weakly with this model as the source, so the provider does not keep the model
        // alive. The strong reference in the highlightListener field keeps the listener alive as
        // long as the model.
        if(null != highlightProvider){
            refreshNumberHighlight();
            highlightProvider.addPropertyChangeListener(
                    WeakListeners.propertyChange(
                    getHighlightListener(), 
                    this
                    )
            );
        }
    }
    
    
    @Override
    public int getRowCount() {
        return getGrid().length;
    }

    @Override
    public int getColumnCount() {
        // Assumes the current grid has at least one row; every row is as long as row 0.
        return getGrid()[0].length;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        BoxValue[][] grid = getGrid();
        // Coordinates outside the current grid give null instead of throwing, like the empty
        // spacer cells.
        if((rowIndex < 0) || (rowIndex >= grid.length)) return null;
        if((columnIndex < 0) || (columnIndex >= grid[0].length)) return null;
        return grid[rowIndex][columnIndex];
    }

    public void setVerticalOrientation(boolean verticalOrientation) {
        if(verticalOrientation == isVerticalOrientation) return;
        isVerticalOrientation = verticalOrientation;
        // The row and column counts differ between the two grids, so a structure change is fired
        // instead of a data change.
        fireTableStructureChanged();
    }
    
    public void showTicket(Ticket t){
        // Every tick is cleared first, so passing null just empties the panel.
        for(BoxValue bv : values)
            bv.setTicked(false);
        if(null != t){
            // Compares configs by identity; a ticket built for another config leaves all boxes
            // unticked.
            if(t.getConfig() != getTicketConfig()) return;
            for(int i = 0 ; i < t.getMainNumberCount() ; i++){
                BoxValue box = null;
                // A masked main position ticks the mask box numbered position + 1. Otherwise the
                // number is looked up in the pool for that position.
                if(t.isMaskedAt(i)) box = findMaskedBox(i);
                else{
                    int num = t.getNumberAt(i);
                    box = mainNumber2BoxValue(num, i);
                }
                if(null != box) 
                    box.setTicked(true);
            }
            // Bonus numbers are matched by value and by the pool id of their bonus position.
            for(int i = 0 ; i < t.getBonusNumberCount() ; i++){
                int bonus = t.getBonusAt(i);
                BoxValue box = bonusNumber2BoxValue(bonus, i);
                if(null != box) {
                    box.setTicked(true, true);
                }
            }
        }
        fireTableDataChanged();
    }
    
    
    public boolean fill(TicketBuffer buffer){
        return fill(buffer.getMainNumbers(), buffer.getBonusNumbers());
    }
    
    public boolean fill(int[] main, int[] bonus){
        // Both arrays are reset to -1, meaning empty. They are written in place even when the
        // method returns false.
        for(int i = 0 ; i < main.length ; i++) main[i] = -1;
        for(int i = 0 ; i < bonus.length ; i++) bonus[i] = -1;
        
        // first: handle masks
        for(BoxValue box : values){
            if(!box.isMasked()) continue;
            if(!box.isTicked()) continue;
            
            int maskIndex = box.getNumber() - 1;
            assert maskIndex >= 0;
            assert maskIndex < main.length;
            assert main[maskIndex] < 0;
            
            main[maskIndex] = ticketConfig.getMaskedNumber();
        }

        // second: handle usual numbers
        for(BoxValue box : values){
            if(box.isMasked()) continue;
            if(!box.isTicked()) continue;
            
            if(box.isBonus()){
                // fill next free bonus position
                boolean bonusPositionFound = false;
                // A bonus box goes into the first empty bonus slot whose pool matches its own. If
                // no such slot is left, too many boxes in that pool are ticked and the method
                // fails.
                for(int i = 0 ; i < bonus.length ; i++){
                    String poolId = ticketConfig.getBonusNumberPoolId(i);
                    if(!poolId.equals(box.getPoolId())) continue;
                    if(bonus[i] >= 0) continue;
                    bonus[i] = box.getNumber();
                    bonusPositionFound = true;
                    break;
                }
                if(!bonusPositionFound) return false;
                continue;
            }
            // In a multi-pool ticket each pool maps to one fixed main position, so a second ticked
            // box from the same pool fails the fill.
            int index = mainPoolId2mainIndex(box.getPoolId());
            if(index >= 0){
               assert index < main.length;
               if(main[index] >= 0) return false; // position already set
               main[index] = box.getNumber();
            }else{
                // main number has selected from a single pool
                // fill next free position
                int freePosition = -1;
                for(int i = 0 ; i < main.length ; i++){
                    if(main[i] < 0){
                        freePosition = i;
                        break;
                    }
                }
                if(freePosition < 0) return false; // too much numbers ticked
                main[freePosition] = box.getNumber();
            }                
        }
                
        // check filled
        for(int i = 0 ; i < main.length ; i++)
            if(main[i] < 0) return false;
            
        for(int i = 0 ; i < bonus.length ; i++)
            if(bonus[i] < 0) return false;
        
        return true;
    }
    
    private boolean isVertical(){ return isVerticalOrientation; }
    private BoxValue[][] getGrid(){
        return (isVertical())? verticalGrid : horizontalGrid;
    }
    
    /**
     * Mouse press: arms an enabled box. Negative coordinates, an empty cell or a disabled box
     * clear any armed box instead.
     */
    void pressBox(int row, int col){
        if((row < 0) || (col < 0)){
            clearArmed();
            return;        
        }
        BoxValue box = getGrid()[row][col];
        if((null != box) && box.isEnabled()){
            // A box that is already armed is left alone, so repeated presses on it fire no further
            // updates.
            if(box.isArmed()) return;

            // In highlight mode mask boxes cannot be armed, so releasing on them does nothing.
            if(box.isMasked() && (null != highlightProvider))
                return; // masked boxes can't be highlighted!!!

            box.setArmed(true);
            fireTableCellUpdated(row, col);
            return;
        }
        clearArmed();
    }
    
    private void clearArmed(){
        for(BoxValue box : values)
          if(box.isArmed()){
              box.setArmed(false);
              fireBoxUpdated(box);
          }
    }
    
    /**
     * Mouse release: acts only if the release lands on the box that is armed, like a button click.
     * A release anywhere else just disarms.
     */
    void releaseBox(int row, int col){
        if((row < 0) || (col < 0)){
            clearArmed();
            return;        
        }

        BoxValue box = getGrid()[row][col];
        if((null != box) && box.isEnabled()){
            BoxValue armedBox = findArmedBox();
            if(box != armedBox){
                // other box armed or no box at all
                clearArmed();
                return;
            }

            box.setArmed(false);
            if(box.isMasked() && (null != highlightProvider))
                    return; // masked boxes can't be highlighted!!!

            // Without a highlight provider a click toggles the tick. With one, it toggles the
            // highlight and reports it to the provider by number and pool id.
            if(null == highlightProvider)
                box.setTicked(!box.isTicked());
            else{
                if(!box.isMasked()){
                    box.setHighlighted(!box.isHighlighted());
                    highlightProvider.setHighlighted(box.getNumber(), box.getPoolId(), box.isHighlighted());
                }
            }
            fireTableCellUpdated(row, col);
            return;
        }
        clearArmed();
        
    }
    
    /**
     * Sets the tick to the given value, not a toggle. Arming and every rollover are cleared first,
     * and the ticked box then shows rollover.
     */
    void tickBox(int row, int col, boolean tick){
        clearArmed();
        clearRollover();
        if((row < 0) || (col < 0)){
            return;        
        }
        
        BoxValue box = getGrid()[row][col];
        if((null != box) && box.isEnabled()){
            box.setTicked(tick);
            box.setRollover(true);
            fireTableCellUpdated(row, col);
            return;
        }
    }
    
    void invertBox(int row, int col){
        // Negative coordinates are not filtered here before indexing the grid.
        BoxValue box = getGrid()[row][col];
        if((null != box) && box.isEnabled()){
            tickBox(row, col, !box.isTicked());
            return;
        }
    }
    
    /**
     * Returns the first armed box found in the set. Press and release keep at most one box armed.
     */
    private BoxValue findArmedBox(){
        for(BoxValue box : values)
          if(box.isArmed()) return box;
        return null;
    }

    /**
     * Only one box shows rollover at a time; every other rollover is cleared before the new one is
     * set.
     */
    void rolloverBox(int row, int col){
        clearRollover();
        if((row < 0) || (col < 0)){
            return;        
        }
        
        BoxValue box = getGrid()[row][col];
        if((null != box) && box.isEnabled()){            
            if(box.isMasked() && (null != highlightProvider))
                    return; // masked boxes can't be highlighted!!!
            box.setRollover(true);
            fireTableCellUpdated(row, col);
            return;
        }
    }
    
    private void clearRollover(){
        for(BoxValue box : values)
          if(box.isRollover()){
              box.setRollover(false);
              fireBoxUpdated(box);
          }
    }
    
    /**
     * Boxes are shared between the grids, so their cell depends on orientation. The current grid
     * is scanned for the same instance and the first matching cell is repainted.
     */
    private void fireBoxUpdated(BoxValue box){
        BoxValue[][] grid = getGrid();
        for(int row = 0 ; row < grid.length ; row++)
            for(int col = 0 ; col < grid[row].length ; col++)
                if(box == grid[row][col]){
                    fireTableCellUpdated(row, col);
                    return;
                }
    }
    
    private BoxValue mainNumber2BoxValue(int number, int position){
        String poolId = ticketConfig.getMainNumberPoolId(position);
        return findBox(number, poolId);
    }

    private BoxValue bonusNumber2BoxValue(int bonus, int position){
        String poolId = ticketConfig.getBonusNumberPoolId(position);
        return findBox(bonus, poolId);
    }
    
    /**
     * The position is zero-based and the mask box number one-based, so position 2 matches mask box
     * 3.
     */
    private BoxValue findMaskedBox(int position){
        for(BoxValue box : values)
          if(box.isMasked())
            if((position == (box.getNumber() - 1))) return box;
        return null;        
    }
    
    /**
     * Mask boxes are skipped because their numbers 1..n would otherwise match real numbers of the
     * same value.
     */
    private BoxValue findBox(int number, String poolId){
        for(BoxValue box : values)
          if(!box.isMasked())
            if((number == box.getNumber()) && poolId.equals(box.getPoolId())) return box;
        return null;
    }
    
    /**
     * Walks from the starting corner along the panel's ordering, stepping getNumberOffset(number)
     * extra cells before each number and one more for every number after the first. For top-left,
     * left to right, 3 columns and zero offsets: 1 goes to (0,0), 2 to (0,1), 3 to (0,2), and 4
     * wraps to (1,0).
     */
    static BoxValue[][] createPanelGrid(TicketPanelConfig panelConfig, int minNumber, int maxNumber, String poolId, boolean isBonus){
        BoxValue[][] grid = new BoxValue[panelConfig.getRowCount()][panelConfig.getColumnCount()];
        int startCol  = 0;
        int startRow = 0;
        
        switch(panelConfig.getFirstNumPosition()){
            case topLeft -> {
                startCol = 0;
                startRow = 0;
            }
            case topRight -> {
                startCol = panelConfig.getColumnCount() - 1;
                startRow = 0;
            }
            case bottomLeft -> {
                startCol = 0;
                startRow = panelConfig.getRowCount() - 1;
            }
            case bottomRight -> {
                startCol = panelConfig.getColumnCount() - 1;
                startRow = panelConfig.getRowCount() - 1;
            }
        }
        
        int col = startCol;
        int row = startRow;
        for(int number = minNumber ; number <= maxNumber; number++){
            int offset = panelConfig.getNumberOffset(number);
            if(number > minNumber) offset++;
            for(int i = 0 ; i < offset ; i++){
                switch(panelConfig.getNumberOrdering()){
                    case leftToRight -> {
                        col++;
                        // On a wrap, the walk returns to the starting column and moves one row
                        // toward the panel's interior: down when starting in row 0, up otherwise.
                        if(col >= panelConfig.getColumnCount()){
                            col = startCol;
                            if(startRow == 0) row++;
                            else row--;
                        }
                    }
                    case rightToLeft -> {
                        col--;
                        if(col < 0){
                            col = startCol;
                            if(startRow == 0) row++;
                            else row--;
                        }
                    }
                    case topToBottom -> {
                        row++;
                        // On a wrap, the walk returns to the starting row and moves one column
                        // inward: right when starting in column 0, left otherwise.
                        if(row >= panelConfig.getRowCount()){
                            row = startRow;
                            if(startCol == 0) col++;
                            else col--;
                        }
                    }
                    case bottomToTop -> {
                        row--;
                        if(row < 0){
                            row = startRow;
                            if(startCol == 0) col++;
                            else col--;
                        }
                    }
                }
            }
            BoxValue box = new BoxValue(number, poolId, isBonus);
            assert row < grid.length;
            assert col < grid[row].length;
            // With assertions off, a walk that runs past the panel is clamped, and the number
            // lands in the last row or column.
            row = Math.min(row, grid.length - 1);
            col = Math.min(col, grid[row].length - 1);
            grid[row][col] = box;
        }   
        
        return grid;
    }
    
    /**
     * Lays out one full block of numbers per main position, each tagged with that position's pool
     * id, inside a single panel. The panel's rows and columns must fit all the blocks, because
     * positions are not clamped here.
     */
    static BoxValue[][] createPickNPanelGrid(TicketPanelConfig panelConfig, TicketConfig ticketConfig){
        BoxValue[][] grid = new BoxValue[panelConfig.getRowCount()][panelConfig.getColumnCount()];
        int startCol  = 0;
        int startRow = 0;
        
        switch(panelConfig.getFirstNumPosition()){
            case topLeft -> {
                startCol = 0;
                startRow = 0;
            }
            case topRight -> {
                startCol = panelConfig.getColumnCount() - 1;
                startRow = 0;
            }
            case bottomLeft -> {
                startCol = 0;
                startRow = panelConfig.getRowCount() - 1;
            }
            case bottomRight -> {
                startCol = panelConfig.getColumnCount() - 1;
                startRow = panelConfig.getRowCount() - 1;
            }
        }
        
        // The original corner is kept because startRow and startCol move per block, while the wrap
        // direction must keep following the first corner.
        int firstRow = startRow;
        int firstCol = startCol;
        
        int minNumber = ticketConfig.getMinNumber();
        int maxNumber = ticketConfig.getMaxNumber();

        for(int pos = 0 ; pos < ticketConfig.getMainNumberCount() ; pos++){
            int col = startCol;
            int row = startRow;
            String poolId = ticketConfig.getMainNumberPoolId(pos);
      
            for(int number = minNumber ; number <= maxNumber ; number++){
                int offset = panelConfig.getNumberOffset(number);
                if(number > minNumber) offset++;
                for(int i = 0 ; i < offset ; i++){
                    switch(panelConfig.getNumberOrdering()){
                        case leftToRight -> {
                            col++;
                            if(col >= panelConfig.getColumnCount()){
                                col = startCol;
                                if(firstRow == 0) row++;
                                else row--;
                            }
                        }
                        case rightToLeft -> {
                            col--;
                            if(col < 0){
                                col = startCol;
                                if(firstRow == 0) row++;
                                else row--;
                            }
                        }
                        case topToBottom -> {
                            row++;
                            if(row >= panelConfig.getRowCount()){
                                row = startRow;
                                if(firstCol == 0) col++;
                                else col--;
                            }
                        }
                        case bottomToTop -> {
                            row--;
                            if(row < 0){
                                row = startRow;
                                if(firstCol == 0) col++;
                                else col--;
                            }
                        }
                    }
                }
                BoxValue box = new BoxValue(number, poolId, false);
                grid[row][col] = box;
            }
        
            // the next position's block starts next to the current one
            switch(panelConfig.getFirstNumPosition()){
                case topLeft -> {
                    if(panelConfig.getNumberOrdering() == TicketPanelConfig.Ordering.leftToRight){
                        startRow = row + 1;
                    }else{
                        startCol = col + 1;
                    }
                }
                case topRight -> {
                    if(panelConfig.getNumberOrdering() == TicketPanelConfig.Ordering.rightToLeft){
                        startRow = row + 1;
                    }else{
                        startCol = col - 1;
                    }
                }
                case bottomLeft -> {
                    if(panelConfig.getNumberOrdering() == TicketPanelConfig.Ordering.leftToRight){
                        startRow = row - 1;
                    }else{
                        startCol = col + 1;
                    }
                }
                case bottomRight -> {
                    if(panelConfig.getNumberOrdering() == TicketPanelConfig.Ordering.rightToLeft){
                        startRow = row - 1;
                    }else{
                        startCol = col - 1;
                    }
                }
            }
        }
        
        return grid;
    }
    
    /**
     * Multi-pool tickets give each main position its own pool, so the first position with the
     * matching pool id is returned. A single pool returns -1, which makes fill use the next free
     * slot.
     */
    private int mainPoolId2mainIndex(String poolId){
        if(ticketConfig.isSingleMainPool()) return -1;
        for(int i = 0 ; i < ticketConfig.getMainNumberCount() ; i++){
            if(ticketConfig.getMainNumberPoolId(i).equals(poolId)) return i;
        }
        return -1;
    }

    TicketConfig getTicketConfig() {
        return ticketConfig;
    }

    /**
     * Created lazily and kept in a field. The weak registration in the constructor holds it only
     * as long as this model does.
     */
    private PropertyChangeListener getHighlightListener() {
        if(null == highlightListener){
            highlightListener = new PropertyChangeListener(){
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // Any provider change reloads every highlight flag and repaints the whole
                    // table, whatever property changed.
                    refreshNumberHighlight();
                    fireTableDataChanged();
                }
            };
        }
        return highlightListener;
    }
    
    private void refreshNumberHighlight(){
        for(BoxValue box : values){
            // Mask boxes have no number in a pool, so they keep their highlight flag unchanged.
            if(box.isMasked()) continue;
            box.setHighlighted(highlightProvider.isHighlighted(box.getNumber(), box.getPoolId()));
        }
    }
    
    void clear(){
        // Disabled boxes keep their tick state.
        for(BoxValue box : values)
            if(box.isEnabled()) box.setTicked(false);
        fireTableDataChanged();
    }

}
