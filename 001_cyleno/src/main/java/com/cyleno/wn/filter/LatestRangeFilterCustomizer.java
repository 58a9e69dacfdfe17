/*
 * Swing panel that edits a latest-range filter with two spinners, one for the lower count and one
 * for the upper count. getDrawFilter turns the spinner values into a LatestRangeDrawFilter, and
 * setDrawFilter loads one back. Each spinner change fires a DrawFilter property change so
 * listeners can rebuild the filter. The spinner models must exist before they are paired and
 * observed, so the constructor runs initComponents first.
 */
package com.cyleno.wn.filter;

import com.cyleno.ui.api.ControlsFactory;
import com.cyleno.ui.api.NumberSpinnerPair;
import com.cyleno.wn.WinningNumbersImpl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.util.NbBundle;

@SuppressWarnings("serial")
class LatestRangeFilterCustomizer extends AbstractDrawFilterCustomizer {

	public LatestRangeFilterCustomizer(WinningNumbersImpl wn) {
		super(wn, "latest_range", NbBundle.getMessage(LatestDrawsCustomizer.class, "Button_LatestRange"), NbBundle.getMessage(LatestDrawsCustomizer.class, "Tooltip_LatestRange"));
		initComponents();
		// Runs after initComponents, which installs the SpinnerNumberModel instances cast here;
		// calling it earlier would pair the spinners' default models, which get replaced.
		NumberSpinnerPair.integerPair((SpinnerNumberModel) spinMin.getModel(), (SpinnerNumberModel) spinMax.getModel());
		ChangeListener cl = new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// The old value is null and the new one is a fresh object, so
				// PropertyChangeSupport does not drop the event as unchanged.
				firePropertyChange("DrawFilter", null, new Object());
			}
		};
		spinMax.getModel().addChangeListener(cl);
		spinMin.getModel().addChangeListener(cl);
	}

	@SuppressWarnings({"unchecked", "Convert2Diamond"})
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		lblRange = new JLabel();
		spinMin = ControlsFactory.createSpinner();
		lblTo = new JLabel();
		spinMax = ControlsFactory.createSpinner();

		setLayout(new GridBagLayout());

		lblRange.setText(NbBundle.getMessage(LatestRangeFilterCustomizer.class, "LatestRangeFilterCustomizer.lblRange.text")); // NOI18N
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		add(lblRange, gridBagConstraints);

		// The lower spinner starts at 5 and allows 1 to 99999, and the upper spinner starts at 10,
		// so a fresh panel describes the 5th through 10th newest draws.
		spinMin.setModel(new SpinnerNumberModel(5, 1, 99999, 1));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(0, 5, 0, 0);
		add(spinMin, gridBagConstraints);

		lblTo.setText(NbBundle.getMessage(LatestRangeFilterCustomizer.class, "LatestRangeFilterCustomizer.lblTo.text")); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 5, 0, 0);
		add(lblTo, gridBagConstraints);

		spinMax.setModel(new SpinnerNumberModel(10, 1, 99999, 1));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 5, 0, 0);
		add(spinMax, gridBagConstraints);

	}// </editor-fold>//GEN-END:initComponents


	/**
	 * Passes the raw spinner values on; the filter's constructor still clamps them, so an upper
	 * value below the lower one yields a single-position range.
	 */
	@Override
	public AbstractDrawFilter getDrawFilter(int[] days, int[] labels, boolean acceptAllDraws) {
		int fromCount = ((Number) spinMin.getValue()).intValue();
		int toCount = ((Number) spinMax.getValue()).intValue();

		return new LatestRangeDrawFilter(days, labels, acceptAllDraws, fromCount, toCount);
	}

	@Override
	public void setDrawFilter(AbstractDrawFilter filter) {
		if (!(filter instanceof LatestRangeDrawFilter)) {
			throw new IllegalArgumentException();
		}
		LatestRangeDrawFilter f = (LatestRangeDrawFilter) filter;

		int from = f.getFrom();
		// Loaded bounds are clamped to 1..1000 before display, so a stored bound of 5000 shows as
		// 1000. Any setValue that changes a spinner fires the change listener, so loading a filter
		// also announces a new DrawFilter.
		from = Math.min(Math.max(1, from), 1000);
		int to = f.getTo();
		to = Math.min(Math.max(1, to), 1000);
		spinMin.setValue(from);
		spinMax.setValue(to);
	}
	// Variables declaration - do not modify//GEN-BEGIN:variables
	private JLabel lblRange;
	private JLabel lblTo;
	private JSpinner spinMax;
	private JSpinner spinMin;
	// End of variables declaration//GEN-END:variables
}
