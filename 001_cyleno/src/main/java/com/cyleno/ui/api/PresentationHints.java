/*
 * Holds named presentation hints as string keys mapped to arbitrary values, with public constants
 * for the key names and for some hint values. create returns an empty hint set that can be
 * changed, and setting a hint to null removes it. DEFAULT_HINTS is one shared instance whose
 * setHint always throws. Its map is private to the base class and starts empty, so getHint on it
 * always returns null.
 */
package com.cyleno.ui.api;

import java.util.HashMap;
import java.util.Map;

import org.openide.util.Parameters;

public class PresentationHints {
    
    public static final String KEY_PROTOTYPE_VALUE = "hint_prototype";
    public static final String KEY_COLUMN_WIDTH = "hint_col_width";
    public static final String KEY_COLUMN_RESIZABLE = "hint_col_resizable";
    public static final String KEY_HORIZONTAL_ALIGNMENT = "hint_horizontal_alignment";
    public static final String KEY_MONOSPACED_FONT = "hint_monospaced_font";
    public static final String KEY_CELL_RENDERER = "hint_cell_renderer";
    public static final String KEY_VALUE_TYPE = "hint_value_type";
    public static final String KEY_COLUMN_TITLE = "hint_title";

    /**
     * These are possible hint values, not keys, typed as Object so they can be compared against
     * what getHint returns.
     */
    public static final Object VALUE_TYPE_TICKET_NUMBER = "value_ticket_number";
    public static final Object VALUE_TYPE_TICKET_NUMBER_ARRAY = "value_ticket_number_array";
    public static final Object VALUE_TYPE_NUMBER_PAIR = "value_number_pair";
    
    public static final String KEY_NUMBER_POOL_ID = "hint_number_pool_id";
    
    private final Map<String, Object> hints;
    
    private PresentationHints() {
        hints = new HashMap<String, Object>(10);
    }
    
    public static PresentationHints create() {
        return new PresentationHints();
    }
    
    /** Set hint value
     * 
     * @param hintName
     * @param hintValue - set to null to remove
     * @throws NullPointerException if hintName is null
     * @throws IllegalArgumentException if hintName is empty string
     */
    public void setHint(String hintName, Object hintValue) {
        Parameters.notEmpty("hintName", hintName);
        // Because null removes the entry, getHint returns null both for a removed hint and for one
        // never set.
        if (null != hintValue) {
            hints.put(hintName, hintValue);
        } else {
            hints.remove(hintName);
        }
    }
    
    public Object getHint(String hintName) {
        // Reads apply the same name check as writes, so a null or empty name fails here too rather
        // than returning null.
        Parameters.notEmpty("hintName", hintName);
        return hints.get(hintName);
    }
    
    /**
     * Shared by every caller that has no hints of its own; treat it as read-only.
     */
    public final static PresentationHints DEFAULT_HINTS = new DefaultRenderingHints();
    
    /**
     * Subclassing lets the default pass as an ordinary PresentationHints while blocking every
     * change to it.
     */
    private static class DefaultRenderingHints extends PresentationHints {
        private DefaultRenderingHints() {}

        @Override
        public void setHint(String hintName, Object hint) {
            throw new IllegalStateException("Cannot modify default rendering hints");
        }
    }

}
