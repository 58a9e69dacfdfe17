/*
 * Base for a fixed number of extra table columns. Subclasses supply column names and cell values,
 * the column class defaults to Number, and the hints default to the shared read-only
 * PresentationHints.DEFAULT_HINTS.
 */
package com.cyleno.ui.api;

public abstract class TableModelExtension {
    
    private final int colCount;
    
    protected TableModelExtension(int colCount) {
        // Zero or negative counts are rejected, so every extension provides at least one column.
        if (colCount < 1) {
            throw new IllegalArgumentException("Invalid column count: " + colCount);
        }
        this.colCount = colCount;
    }
    
    public final int getColumnCount() {
        return colCount;
    }
    
    public abstract String getColumnName(int columnIndex);
    
    public Class<?> getColumnClass(int colIndex) {
        return Number.class;
    }
    
    public abstract Object getValueAt(int rowIndex, int columnIndex);
    
    public PresentationHints getPresentationHints(int columnIndex) {
        return PresentationHints.DEFAULT_HINTS;
    }

}
