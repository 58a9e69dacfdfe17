/*
 * Customizer for the oldest-draws filter. The count control and its storage come from
 * AbstractDrawCountCustomizer, and this class only supplies the labels and converts between that
 * count and an OldestDrawFilter.
 */
package com.cyleno.wn.filter;

import com.cyleno.wn.WinningNumbersImpl;

import org.openide.util.NbBundle;

@SuppressWarnings("serial")
class OldestDrawsCustomizer extends AbstractDrawCountCustomizer {

	public OldestDrawsCustomizer(WinningNumbersImpl wn) {
		super(wn,
				"oldest", 
				NbBundle.getMessage(OldestDrawsCustomizer.class, "Button_OldestDraws"),
				NbBundle.getMessage(OldestDrawsCustomizer.class, "Tooltip_OldestDraws"),
				null, 
				NbBundle.getMessage(OldestDrawsCustomizer.class, "Lbl_Oldest_Draws"));
	}

	@Override
	public final AbstractDrawFilter getDrawFilter(int[] days, int[] labels, boolean acceptAllDraws) {
		return new OldestDrawFilter(days, labels, acceptAllDraws, getDrawCount());
	}

	@Override
	public final void setDrawFilter(AbstractDrawFilter filter) {
		// Any other filter type is rejected with IllegalArgumentException rather than ignored.
		if (!(filter instanceof OldestDrawFilter)) {
			throw new IllegalArgumentException();
		}

		OldestDrawFilter f = (OldestDrawFilter) filter;
		setDrawCount(f.getDrawCount());
	}
}
