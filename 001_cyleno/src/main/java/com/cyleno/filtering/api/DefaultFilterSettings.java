package com.cyleno.filtering.api;

import java.util.Map;

/**
 * Default settings that {@link FilterSettings} can use instead of their
 * intrinsic defaults.
 * @see FilterProvider#getDefaultSettingsId()
 * @see FilterSettings#applyDefaults(DefaultFilterSettings)
 */
public final class DefaultFilterSettings {
    private final Map<Integer, int[]> defaults;

    private static final int[] NO_SELECTION = new int[0];

    DefaultFilterSettings(Map<Integer, int[]> defaults) {
        assert null != defaults;
        this.defaults = defaults;
    }

    /**
     * Get selected row indices for a specific visual property.
     * @param property we are looking for selection of.
     * @return selected rows in property matrix or an empty array. Return value
     * is likely shared, and must not be changed.
     */
    public int[] getSelectedRows(int property) {
        int[] res = defaults.get(property);
        if (null == res) {
            res = NO_SELECTION;
        }
        return res;
    }
}
