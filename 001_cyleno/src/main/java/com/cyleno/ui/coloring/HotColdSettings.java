/*
 * Reads and writes the hot/cold coloring options in a preferences node for this class, under the
 * current lottery's preferences. The options cover the draw filter, the cold and hot frequency
 * thresholds, and the cold and hot colors. Getters supply a default when nothing is stored, and
 * the package-private setters are called from the options panel's store().
 */
package com.cyleno.ui.coloring;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.serialization.api.Serialization;
import com.cyleno.ui.impl.Utilities;

import java.awt.Color;
import java.util.prefs.Preferences;

/**
 * Created so that settings UI component and the implementation of the
 * NumberColoring can have in common Preferences keys and avoid duplicating
 * this code.
 */
public class HotColdSettings {

    private static final String PROP_MAX_FREQUENCY_COLD = "max_frequency_cold";
    private static final String PROP_MIN_FREQUENCY_HOT = "min_frequency_hot";
    private static final String PROP_COLOR_COLD = "color_cold";
    private static final String PROP_COLOR_HOT = "color_hot";
    private static final String PROP_DRAW_FILTER = "draw_filter";

    /**
     * Created by the first getDefault call and returned by every later call.
     */
    private static HotColdSettings theInstance;

    private HotColdSettings() {
    }

    public static HotColdSettings getDefault() {
        if (null == theInstance) {
            theInstance = new HotColdSettings();
        }
        return theInstance;
    }

    public DrawFilter getDrawFilter() {
        // Falls back to DrawFilter.createDefault() when the serializer returns null, so this
        // method never returns null itself.
        DrawFilter drawFilter =
                Serialization.getDefault().readObject(DrawFilter.class, getPreferences(), PROP_DRAW_FILTER);
        if (null == drawFilter) {
            drawFilter = DrawFilter.createDefault();
        }
        return drawFilter;
    }

    void setDrawFilter(DrawFilter filter) {
        Serialization.getDefault().writeObject(filter, getPreferences(), PROP_DRAW_FILTER);
    }

    /**
     * The defaults of 5 for hot and 2 for cold match the initial values of the options panel
     * spinners.
     */
    public int getMinHotFrequency() {
        return getPreferences().getInt(PROP_MIN_FREQUENCY_HOT, 5);
    }

    public int getMaxColdFrequency() {
        return getPreferences().getInt(PROP_MAX_FREQUENCY_COLD, 2);
    }

    void setMinHotFrequency(int freq) {
        getPreferences().putInt(PROP_MIN_FREQUENCY_HOT, freq);
    }

    void setMaxColdFrequency(int freq) {
        getPreferences().putInt(PROP_MAX_FREQUENCY_COLD, freq);
    }

    Color getColdColor() {
        // The second argument to decode is the default color for this key, a light blue here and a
        // light red for the hot color.
        return Utilities.decode(getPreferences().get(PROP_COLOR_COLD, null),
                new Color(210,210,255));
    }

    void setColdColor(Color col) {
        getPreferences().put(PROP_COLOR_COLD, Utilities.encode(col));
    }

    Color getHotColor() {
        return Utilities.decode(getPreferences().get(PROP_COLOR_HOT, null),
                new Color(255,210,210));
    }

    void setHotColor(Color col) {
        getPreferences().put(PROP_COLOR_HOT, Utilities.encode(col));
    }

    private Preferences getPreferences() {
        // The node is looked up on every call through Lottery.getCurrent(), so reads and writes go
        // to whichever lottery is current at that moment.
        return Utilities.nodeForClass(Lottery.getCurrent().getPreferences(), HotColdSettings.class);
    }
}
