package com.cyleno.ui.api;

/**
 * A component that supports exporting and printing its data
 * has to implement this interface. The component has to be registered by calling
 * <code>ExportsSupport.makeExportable</code> on it.
 * 
 * @see ExportsSupport
 */
public interface Exportable {
    /**
     * Do we support exporting the data.
     */
    public boolean isExportSupported();
    
    /**
     * Exports the data.
     * @see ExportsSupport
     */
    public void export();
    
    /**
     * Do we support printing the data.
     */
    public boolean isPrintSupported();
    
    /**
     * Asks client to print the data.
     */
    public void print();
}
