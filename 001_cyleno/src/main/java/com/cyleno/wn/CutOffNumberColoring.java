package com.cyleno.wn;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.ui.api.NumberColoring;

import java.awt.Color;

import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;

/**
 * Number coloring for the cut off date. If this number coloring is enabled all
 * drawn numbers (main and bonus) of the draw following the cut off date
 * are highlighted. If the cut off date is set to the last visible draw date
 * then no numbers are highlighted.
 */
public class CutOffNumberColoring extends NumberColoring {

	private Draw currentDraw = null;
	private TicketConfig config;
	private static final Color colorHighlightMain = new Color(255, 255, 128);
	private static final Color colorHighlightBonus = new Color(128, 255, 255);

	public CutOffNumberColoring() {
		super(NbBundle.getMessage(CutOffNumberColoring.class, "CutOffNumberColoring"));
	}

	@Override
	public Color getColor(int number, String poolId) {
		synchronized (colorHighlightMain) {
			if (null == currentDraw) {
				return null;
			}
			for (int i = 0; i < currentDraw.getMainNumberCount(); i++) {
				if (currentDraw.getNumberAt(i) == number) {
					if (i < config.getMainNumberCount() && config.getMainNumberPoolId(i).equals(poolId)) {
						// Found it.
						return colorHighlightMain;
					}
				}
			}
			for (int i = 0; i < currentDraw.getBonusNumberCount(); i++) {
				if (currentDraw.getBonusAt(i) == number) {
					if (i < config.getBonusNumberCount() && config.getBonusNumberPoolId(i).equals(poolId)) {
						// Found it.
						return colorHighlightBonus;
					}
				}
			}
			return null; // Number not drawn
		}
	}

	/**
	 * @param draw the draw whose numbers are highlighted. Can be null.
	 */
	void setCurrentDraw(Draw draw) {
		synchronized (colorHighlightMain) {
			this.currentDraw = draw;
			this.config = null == draw ? null : draw.getConfig();
			// Raise event and update UI asynchronously.
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					fireColoringChanged();
				}
			});
		}
	}

	/**
	 * The number coloring is enabled if the current draw is not null.
	 */
	public boolean isEnabled() {
		return null != currentDraw;
	}

	@Override
	public String getDescription() {
		if (null == currentDraw) {
			return NbBundle.getMessage(CutOffNumberColoring.class, "Hint_FirstToggleCutOff");
		}
		return currentDraw.toString();
	}
}
