/*
 * The customizer for the "all draws except the latest N" filter. It reuses the count spinner to
 * choose N, builds an AllDrawsExceptFilter from it, and restores N when it loads an existing
 * filter.
 */
package com.cyleno.wn.filter;

import com.cyleno.wn.WinningNumbersImpl;

import org.openide.util.NbBundle;

class AllDrawsExceptCustomizer extends AbstractDrawCountCustomizer {

    public AllDrawsExceptCustomizer(WinningNumbersImpl wn) {
        // The texts come from this package's bundle, resolved through LatestDrawsCustomizer.class.
        super(wn,
                AbstractDrawFilter.FT_ALL_EXCEPT, NbBundle.getMessage(LatestDrawsCustomizer.class, "Button_AllExceptLatestDraws"),
                NbBundle.getMessage(LatestDrawsCustomizer.class, "Tooltip_AllExceptLatestDraws"),
                NbBundle.getMessage(LatestDrawsCustomizer.class, "Lbl_AllExceptLatestDraws1"),
                NbBundle.getMessage(LatestDrawsCustomizer.class, "Lbl_AllExceptLatestDraws2"));
    }

    @Override
    public AbstractDrawFilter getDrawFilter(int[] days, int[] labels, boolean acceptAllDraws) {
        // The spinner value becomes the number of latest draws excluded.
        return new AllDrawsExceptFilter(days, labels, acceptAllDraws, getDrawCount());
    }

    @Override
    public void setDrawFilter(AbstractDrawFilter filter) {
        // Any other filter kind is rejected with an IllegalArgumentException.
        if (!(filter instanceof AllDrawsExceptFilter)) {
            throw new IllegalArgumentException();
        }
        AllDrawsExceptFilter f = (AllDrawsExceptFilter) filter;
        setDrawCount(f.getDrawCount());
    }
}
