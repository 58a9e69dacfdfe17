/*
 * Draw-count customizer for the "latest" filter type. getDrawFilter wraps the chosen days, labels
 * and entered count in a LatestDrawFilter, and setDrawFilter copies a LatestDrawFilter's count
 * back into the editor. The type string matches LatestDrawFilter.getType, which
 * DrawSelectorCustomizer compares when choosing the button to select.
 */
package com.cyleno.wn.filter;

import com.cyleno.wn.WinningNumbersImpl;

import org.openide.util.NbBundle;

class LatestDrawsCustomizer extends AbstractDrawCountCustomizer {

    public LatestDrawsCustomizer(WinningNumbersImpl wn) {
        super(wn, "latest",
                NbBundle.getMessage(LatestDrawsCustomizer.class, "Button_LatestDraws"),
                NbBundle.getMessage(LatestDrawsCustomizer.class, "Tooltip_LatestDraws"),
                null,
                NbBundle.getMessage(LatestDrawsCustomizer.class, "Lbl_LatestDraws"));
    }

    public AbstractDrawFilter getDrawFilter(int[] days, int[] labels,
            boolean acceptAllDraws) {

        return new LatestDrawFilter(days, labels, acceptAllDraws, getDrawCount());
    }

    public void setDrawFilter(AbstractDrawFilter filter) {
        // Any other filter class is rejected, since only LatestDrawFilter carries the count this
        // editor shows.
        if (!(filter instanceof LatestDrawFilter)) {
            throw new IllegalArgumentException();
        }
        LatestDrawFilter f = (LatestDrawFilter) filter;
        setDrawCount(f.getDrawCount());
    }
}
