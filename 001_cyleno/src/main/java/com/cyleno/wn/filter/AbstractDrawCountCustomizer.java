/*
 * A Swing panel base class for filters that need a single draw count. It lays out an optional
 * leading label, a spinner and an optional trailing label in one row. Every change to the
 * spinner's model is re-announced as a PROP_FILTER property change, so listeners can ask the
 * subclass for a rebuilt filter. Subclasses read the count with getDrawCount and restore a saved
 * filter's count with setDrawCount.
 */
package com.cyleno.wn.filter;

import com.cyleno.ui.api.ControlsFactory;
import com.cyleno.wn.WinningNumbersImpl;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

abstract class AbstractDrawCountCustomizer extends AbstractDrawFilterCustomizer {

    private final JSpinner txtDrawCount;
    private final SpinnerNumberModel modelDrawCount;

    public AbstractDrawCountCustomizer(WinningNumbersImpl wn, String type, String displayName,
	    String description, String label1, String label2) {
	super(wn, type, displayName, description);

	int drawCount = wn.getCount();
	// The range is 1..drawCount with a starting value of at most 10; for example, 4 loaded draws
	// give value 4 and range 1..4. With 0 draws, min becomes 0, so min, value and max are all 0
	// and the model's min <= value <= max rule still holds.
	int initialValue = Math.min(10, drawCount);
	int min = Math.min(drawCount, 1);

	modelDrawCount = new SpinnerNumberModel(initialValue, min, drawCount, 1);
	txtDrawCount = ControlsFactory.createSpinner(modelDrawCount);

	if (null != label1) {
	    JLabel lbl = new JLabel(label1);
	    lbl.setLabelFor(txtDrawCount);
	    add(lbl, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 2), 0, 0));
	}
	add(txtDrawCount, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 2, 0, 2), 0, 0));
	if (null != label2) {
	    JLabel lbl = new JLabel(label2);
	    add(lbl, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
	}

	modelDrawCount.addChangeListener(new ChangeListener() {
	    @Override
	    public void stateChanged(ChangeEvent e) {
		// The old value is null and the new value is a fresh object, so firePropertyChange never
		// suppresses the event as "unchanged".
		AbstractDrawCountCustomizer.this.firePropertyChange(
			PROP_FILTER, null, new Object());
	    }
	});
    }

    protected final int getDrawCount() {
	return modelDrawCount.getNumber().intValue();
    }

    protected final void setDrawCount(int drawCount) {
	// A saved count is capped at the number of currently loaded draws; for example, a filter saved
	// with 20 and only 15 draws loaded shows 15.
	drawCount = Math.min(getWinningNumbers().getCount(), drawCount);
	modelDrawCount.setValue(drawCount);
    }

    @Override
    public boolean requestFocusInWindow() {
	// Focus goes to the spinner rather than the panel itself.
	return txtDrawCount.requestFocusInWindow();
    }
}
