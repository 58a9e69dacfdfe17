/*
 * Swing panel that edits an every-nth-draw filter as a sentence laid out in four cells of one row:
 * a leading label, the step spinner, an ordinal suffix and a trailing label. The spinner's upper
 * limit is half the current draw count, with 2 as the lowest limit. Spinner changes update the
 * suffix and fire a DrawFilter property change. getDrawFilter and setDrawFilter convert between
 * the spinner value and an NthDrawFilter.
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

import org.openide.util.NbBundle;

@SuppressWarnings("serial")
class NthDrawCustomizer extends AbstractDrawFilterCustomizer {

	private final JSpinner txtNSize;
	private final SpinnerNumberModel modelSize;
	private final JLabel lblSuffix;

	public NthDrawCustomizer(WinningNumbersImpl wn) {
		super(wn, "nth_draw", NbBundle.getMessage(NthDrawCustomizer.class, "Button_NthDraw"),NbBundle.getMessage(NthDrawCustomizer.class, "Tooltip_NthDraw"));
		int drawCount = wn.getCount();
		int initialValue = 2;
		// Example: 25 draws allow steps 2 to 12; with 3 draws the maximum stays at 2, so the
		// spinner is fixed at its minimum.
		int max = Math.max(initialValue, drawCount / 2);
		modelSize = new SpinnerNumberModel(initialValue, 2, max, 1);
		txtNSize = ControlsFactory.createSpinner(modelSize);

		JLabel lbl = new JLabel(NbBundle.getMessage(NthDrawCustomizer.class, "Lbl_EVERY"));
		lbl.setLabelFor(txtNSize);
				
		add(lbl,
				new GridBagConstraints(
					0, //col
					0, //row
					1,  //grid width
					1, //grid height
					0, //wx
					0, //wy
					GridBagConstraints.WEST, //anchor
					GridBagConstraints.NONE, //fill
					new Insets(0,0,0,2), //insets
					0, //ipadx
					0 //ipady	
		));
		add(txtNSize,
				new GridBagConstraints(
					1, //col
					0, //row
					1,  //grid width
					1, //grid height
					0, //wx
					0, //wy
					GridBagConstraints.EAST, //anchor
					GridBagConstraints.NONE, //fill
					new Insets(0,2,0,2), //insets
					0, //ipadx
					0 //ipady	
		));
		
		lblSuffix = new JLabel(NbBundle.getMessage(NthDrawCustomizer.class, "Lbl_Second"));
		add(lblSuffix,
				new GridBagConstraints(
					2, //col
					0, //row
					1,  //grid width
					1, //grid height
					0, //wx
					0, //wy
					GridBagConstraints.WEST, //anchor
					GridBagConstraints.NONE, //fill
					new Insets(0,2,0,0), //insets
					0, //ipadx
					0 //ipady	
		));
		
		lbl = new JLabel(NbBundle.getMessage(NthDrawCustomizer.class, "Lbl_DRAW"));
		add(lbl,
				new GridBagConstraints(
					3, //col
					0, //row
					1,  //grid width
					1, //grid height
					0, //wx
					0, //wy
					GridBagConstraints.WEST, //anchor
					GridBagConstraints.NONE, //fill
					new Insets(0,2,0,0), //insets
					0, //ipadx
					0 //ipady	
		));
		// Registered after lblSuffix is created, since the listener rewrites that label on every
		// change.
		modelSize.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				updateSuffix();
				// A null old value and a new object make sure the event is delivered even though
				// no real values are compared.
				firePropertyChange("DrawFilter", null, new Object());
			}
		});
	}

	@Override
	public AbstractDrawFilter getDrawFilter(
			int[] days, int[] labels, boolean acceptAllDraws) {

		return new NthDrawFilter(days, labels, acceptAllDraws, getNSize());
	}

	@Override
	public void setDrawFilter(AbstractDrawFilter filter) {
		if (!(filter instanceof NthDrawFilter)) {
			throw new IllegalArgumentException();
		}

		NthDrawFilter f = (NthDrawFilter) filter;
		setNSize(f.getNSize());
	}

	protected final int getNSize() {
		return modelSize.getNumber().intValue();
	}

	/**
	 * Clamps to the same range the constructor gave the model, reading the count again from
	 * getWinningNumbers, so a stored step of 40 with 30 draws is shown as 15.
	 */
	protected final void setNSize(int nSize) {
		nSize = Math.max(2,nSize);
		nSize = Math.min(Math.max(2, getWinningNumbers().getCount() / 2), nSize);
		modelSize.setValue(nSize);
		// Called directly because the model fires no change event when the clamped value equals
		// the current one, which would leave the suffix stale.
		updateSuffix();
	}
	
	private void updateSuffix() {
		int n = getNSize();
		String newLabel;
		
		// Only 2 and 3 get their own suffix keys; 4 and above share the generic nth suffix.
		switch(n) {
			case 2:
				newLabel = NbBundle.getMessage(NthDrawCustomizer.class, "Lbl_SecondSuffix");
				break;
			case 3:
				newLabel = NbBundle.getMessage(NthDrawCustomizer.class, "Lbl_ThirdSuffix");
				break;
			default:
				newLabel = NbBundle.getMessage(NthDrawCustomizer.class, "Lbl_NthSuffix");
				break;
		}
		
		lblSuffix.setText(newLabel);
	}
}
