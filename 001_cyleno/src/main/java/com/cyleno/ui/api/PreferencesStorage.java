package com.cyleno.ui.api;

public interface PreferencesStorage<T> {
    
    /** Prepare data to be stored to Preferences
     * 
     * @param object
     * @return true if comp provides valid data
     */
    boolean prepare(T object);
    
    /** Store data to defined preferences
     * 
     * @param object
     * @return false if failed for some reason
     */
    boolean store(T object);
    
    void restore(T object);

}
