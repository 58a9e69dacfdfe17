package com.cyleno.ui.coloring;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.ui.api.NumberColoring;
import com.cyleno.ui.impl.NumberArray;
import com.cyleno.ui.impl.Utilities;

import java.awt.Color;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import org.openide.util.Parameters;

/**
 * Assigns colors to numbers based on the frequency of those numbers. By
 * default the color is selected from among 10 colors - first color represents
 * the least frequent numbers, last color represents the most frequent numbers
 * (these numbers may be either extremely rare or common depending on a set of
 * numbers for which this implementation will calculate the frequencies). The
 * default colors from first to last are:
 * <li>no color
 * <li>brighter violet
 * <li>brighter violet
 * <li>brighter violet
 * <li>brighter yellow
 * <li>brighter yellow
 * <li>brighter yellow
 * <li>brighter red
 * <li>brighter red
 * <li>brighter red
 */
public final class FrequencyNumberColoring extends NumberColoring {

    /**
     * Default colors to be used. The user may change the colors and count of
     * colors between 1 and 100, so this is just a list of defaults that is used
     * when no color is stored in the preferences.
     */
    static final Color[] DEFAULT_COLORS = new Color[] {
        null,
        new Color(158, 158, 255),
        new Color(178, 178, 255),
        new Color(198, 198, 255),
        new Color(255, 255, 198),
        new Color(255, 255, 158),
        new Color(255, 255, 118),
        new Color(255, 198, 198),
        new Color(255, 178, 178),
        new Color(255, 158, 158)
    };
    static final String PROP_FREQUENCY_COUNT = "frequency_count";
    static final String PROP_FREQUENCY_COLOR = "frequency_color_";
    static final String PROP_FREQUENCY_ENABLED = "frequency_enable_";
    static final String PROP_FREQUENCY_INCLUDE_BONUS = "frequency_include_bonus";
    /**
     * Current colors to be used, indexed by frequency.
     * </p>
     * This field is changed only by the reloadColors() method, which
     * synchronizes on DEFAULT_COLORS field before making any changes. Readers
     * of the colors array field must also synchronize on DEFAULT_COLORS.
     */
    private static Color[] colors;
    /**
     * Key=pool id, Value=frequency map. Map itself contains values
     * where key represents a number and value represents frequency of that
     * number.
     */
    private final Map<String, Map<Integer, Integer>> pool2frequency = new HashMap<String, Map<Integer, Integer>>(5);

    /**
     * Make an instance. The frequencies are calculated once, so this
     * implementation will provide incorrect data when a set of tickets changes.
     *
     * @param displayName
     *          human readable name of this implementation (will serve for the
     *          combobox when choosing between different implementations).
     * @param tickets
     *          defines the tickets for which the frequencies will be calculated
     *          (may be empty or null).
     */
    public FrequencyNumberColoring(String displayName, TicketNumbers[] tickets) {
        this(displayName, toFrequencies(tickets));
    }

    /**
     * Make an instance. The frequencies are calculated once, so this
     * implementation will provide incorrect data when a set of arrays changes.
     *
     * @param displayName
     *          human readable name of this implementation (will serve for the
     *          combobox when choosing between different implementations).
     * @param poolId
     *          arrays will be applied to this main pool only.
     * @param arrays
     *          arrays for which the frequencies will be calculated (may be empty
     *          or null).
     */
    public FrequencyNumberColoring(String displayName, String poolId, List<? extends NumberArray> arrays) {
        this(displayName, toFrequencies(poolId, arrays));
    }

    /**
     * Constructor taking an already computed frequency map.
     */
    private FrequencyNumberColoring(String displayName, Map<String, Map<Integer, Integer>> frequencies) {
        super(displayName);
        pool2frequency.putAll(frequencies);
        reloadColors();
    }

    @Override
    public Color getColor(int number, String poolId) {
        // assertion, each panel is expected to contain info about the pools its
        // numbers belong to
        Parameters.notEmpty("pool id", poolId);
        int frequency = 0;
        Map<Integer, Integer> frequencies = pool2frequency.get(poolId);
        if (null != frequencies) {
            Integer f = frequencies.get(number);
            if (null != f) {
                frequency = f;
            }
        }
        return getColorForFrequency(frequency);
    }

    /**
     * Get color for a number that appeared the specified amount of times. If
     * frequency is greater than colors field length, use color that is the
     * last one in colors array.
     */
    private Color getColorForFrequency(int frequency) {
        Color color;
        synchronized (DEFAULT_COLORS) {
            frequency = Math.min(frequency, colors.length - 1);
            frequency = Math.max(frequency, 0);
            color = colors[frequency];
        }
        return color;
    }

    /**
     * Refreshes the {@link #colors} field from the preferences.
     */
    static void reloadColors() {
        synchronized (DEFAULT_COLORS) {
            Preferences prefs = Utilities.nodeForClass(Lottery.getCurrent().getPreferences(), FrequencyNumberColoring.class);
            int count = prefs.getInt(PROP_FREQUENCY_COUNT, 10);
            // make sure at least 1 and no more than 100 colors are used
            count = Math.max(count, 1);
            count = Math.min(count, 100);
            colors = new Color[count];
            for (int i = 0; i < colors.length; i++) {
                if (prefs.getBoolean(PROP_FREQUENCY_ENABLED + i, true)) {
                    colors[i] = Utilities.decode(prefs.get(PROP_FREQUENCY_COLOR+i, null),
                                                     i < DEFAULT_COLORS.length ? DEFAULT_COLORS[i] : null);
                }
            }
        }
    }

    /** Converts the set of tickets to frequencies */
    private static Map<String, Map<Integer, Integer>> toFrequencies(TicketNumbers[] tickets) {
        if (null == tickets || tickets.length == 0) {
            return Collections.<String, Map<Integer, Integer>>emptyMap();
        }
        TicketConfig config = tickets[0].getConfig();
        Map<String, Map<Integer, Integer>> result = new HashMap<String, Map<Integer, Integer>>(
            config.getMainNumberCount() + config.getBonusNumberCount());
        // should we include or exclude bonus numbers while calculating frequencies
        Preferences prefs = Utilities.nodeForClass(Lottery.getCurrent().getPreferences(), FrequencyNumberColoring.class);
        boolean includeBonus = prefs.getBoolean(PROP_FREQUENCY_INCLUDE_BONUS, true);
        for (TicketNumbers t : tickets) {
            for (int i = 0; i < config.getMainNumberCount(); i++) {
                int num = t.getNumberAt(i);
                String poolId = config.getMainNumberPoolId(i);
                increment(result, num, poolId);
            }
            if (includeBonus) {
                for (int i = 0; i < config.getBonusNumberCount(); i++) {
                    int num = t.getBonusAt(i);
                    String poolId = config.getBonusNumberPoolId(i);
                    increment(result, num, poolId);
                }
            }
        }
        return result;
    }

    /** Converts the users array to frequencies */
    private static Map<String, Map<Integer, Integer>> toFrequencies(String poolId, List<? extends NumberArray> arrays) {
        if (null == arrays || arrays.isEmpty()) {
            return Collections.<String, Map<Integer, Integer>>emptyMap();
        }
        Map<String, Map<Integer, Integer>> result = new HashMap<String, Map<Integer, Integer>>(1);
        for (NumberArray arr : arrays) {
            int count = arr.getSize();
            for (int i = 0; i < count; i++) {
                int num = arr.getNumberAt(i);
                increment(result, num, poolId);
            }
        }
        return result;
    }

    /** Increments frequency for the specified number by 1 */
    private static void increment(Map<String, Map<Integer, Integer>> frequencies, int num, String pool) {
        Map<Integer, Integer> poolFrequencies = frequencies.get(pool);
        if (null == poolFrequencies) {
            poolFrequencies = new HashMap<Integer, Integer>(100);
            frequencies.put(pool, poolFrequencies);
        }
        Integer currentValue = poolFrequencies.get(num);
        poolFrequencies.put(num, currentValue == null ? 1 : currentValue + 1);
    }
}
