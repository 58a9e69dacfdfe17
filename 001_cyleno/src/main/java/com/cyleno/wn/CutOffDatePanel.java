/*
 * Shows a toolbar with a toggle and a combo box of visible draw dates, which sets the cut-off draw
 * on the winning numbers and tells the number coloring which draw comes after it. Adding the panel
 * to a hierarchy registers a lottery listener and attaches; removing it unregisters and detaches.
 * Attaching subscribes to winning-number property changes, and each change rebuilds the combo from
 * the visible draws. Picking a date or flipping the toggle recomputes the cut-off and coloring
 * draws. The isRunning flag makes both updates no-ops while detached.
 */
package com.cyleno.wn;

import com.cyleno.core.api.LotteryListener;
import com.cyleno.core.api.LotteryManager;
import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawDate;
import com.cyleno.ui.api.ControlsFactory;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;

/**
 * Panel containing components to set the cut off date.
 * <p>This class is a singleton.</p>
 */
public final class CutOffDatePanel extends JPanel {

	private final LotteryListener lotteryListener;
	private final PropertyChangeListener wnListener;
	private final JComponent lblNoLottery;
	private final JToggleButton toggle;
	private final JComboBox combo;
	/**
	 * Becomes true only in attach; updateModel and updateDrawDate return early while it is false.
	 */
	private boolean isRunning = false;
	private static CutOffDatePanel theInstance;

	/** Creates the panel. */
	private CutOffDatePanel() {
		initComponents();

		// bar is assigned in initComponents, so that call must come first or these lines throw a
		// NullPointerException.
		bar.setBorderPainted(false);
		bar.setBorder(BorderFactory.createEmptyBorder());
		bar.setFocusable(false);
		// The toggle, the no-lottery label and the combo sit in columns 0, 1 and 2, kept
		// left-aligned, with 4-pixel gaps.
		bar.setLayout(new GridBagLayout());

		lblNoLottery = ControlsFactory.createNoLotteryComponent();
		toggle = new JToggleButton(ImageUtilities.loadImageIcon("com/cyleno/wn/resources/cutoffdate.png", true));
		toggle.setToolTipText(NbBundle.getMessage(CutOffDatePanel.class, "Hint_ToggleCutOff"));
		toggle.setFocusable(false);
		toggle.setFocusPainted(false);

		combo = new JComboBox();

		bar.add(toggle,
			new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
		bar.add(lblNoLottery,
			new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 4, 0, 0), 0, 0));
		bar.add(combo,
			new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 4, 0, 0), 0, 0));

		lotteryListener = new LotteryListener() {

			@Override
			public void lotteryOpened() {
				attach();
			}

			@Override
			public boolean lotteryClosing(boolean isAppClosing, String reason) {
				return true;
			}

			@Override
			public void lotteryClosed() {
				detach();
			}
		};

		wnListener = new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				updateModel();
			}
		};

		combo.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				// A selection change fires a DESELECTED event for the old item and a SELECTED
				// event for the new one, so returning early here runs updateDrawDate once per
				// change.
				if (e.getStateChange() == ItemEvent.DESELECTED) {
					// Only care about selected item changes. Deselection
					// triggers selection.
					return;
				}

				updateDrawDate();
			}
		});

		// Both states matter here, because deselecting the toggle must clear the cut-off draw.
		toggle.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				updateDrawDate();
			}
		});
	}

	/**
	 * Return the only instance of this class.
	 */
	public static JComponent create() {
		// Holding the class lock lets concurrent callers share one lazily built instance.
		synchronized (CutOffDatePanel.class) {
			if (null == theInstance) {
				theInstance = new CutOffDatePanel();
			}
			return theInstance;
		}
	}
	
	@Override
	public void addNotify() {
		super.addNotify();
		// Registering first means a lottery opened later still triggers attach; if none is open
		// now, attach falls through to detach.
		LotteryManager.getDefault().addListener(lotteryListener);
		attach();
	}
	
	@Override
	public void removeNotify() {
		super.removeNotify();
		LotteryManager.getDefault().removeListener(lotteryListener);
		detach();
	}

	/**
	 * Creates the tool bar and places it on the left side of the panel.
	 */
	private void initComponents() {

		bar = new JToolBar();

		setLayout(new BorderLayout());

		bar.setFloatable(false);
		bar.setRollover(true);
		add(bar, BorderLayout.WEST);

	}


	private void attach() {
		WinningNumbersImpl wn = WinningNumbersImpl.getInstance();
		if (null != wn) {
			wn.addPropertyChangeListener(wnListener);
			lblNoLottery.setVisible(false);
			// When isRunning is still false, this deselection makes the toggle listener return
			// without touching the cut-off.
			toggle.setSelected(false);
			// Must be set before updateModel, which does nothing while isRunning is false.
			isRunning = true;
			updateModel();
			toggle.setEnabled(combo.getItemCount() > 0);
			// The combo stays disabled until the toggle is selected; updateDrawDate then matches
			// it to the toggle.
			combo.setEnabled(false);
			combo.setVisible(true);
		} else {
			detach();
		}
	}

	private void detach() {
		WinningNumbersImpl wn = WinningNumbersImpl.getInstance();

		if (null != wn) {
			wn.removePropertyChangeListener(wnListener);
			wn.setCutOffDraw(null);
		}
		isRunning = false;
		// With an empty model, the next updateModel compares against zero items, so any visible
		// draws force a rebuild.
		combo.setModel(new DefaultComboBoxModel<>(new Object[0]));
		combo.setVisible(false);
		lblNoLottery.setVisible(true);
		combo.setEnabled(false);
		toggle.setEnabled(false);
		combo.setToolTipText(null);
		CutOffNumberColoring numberColoring = Lookup.getDefault().lookup(CutOffNumberColoring.class);
		if (null != numberColoring) {
			numberColoring.setCurrentDraw(null);
		}
	}

	private void updateModel() {

		if (!isRunning) {
			return;
		}

		WinningNumbersImpl wn = WinningNumbersImpl.getInstance();
		if (null == wn) {
			return;
		}

		// Read before the model is replaced so the same date can be selected again afterwards.
		DrawDate selItem = (DrawDate) combo.getSelectedItem();

		Map<DrawDate, Draw> visibleDraws = wn.getVisibleDraws();

		// Example: three items and three visible dates, each item mapping to a draw, skips the
		// rebuild; if one item has no draw, the list is rebuilt.
		if (visibleDraws.size() == combo.getItemCount()) {
			// It's hard to compare the content of the combo box with the visible draws.
			// To make it fast we just check if each element returns a draw.
			// This sounds like a bad idea but it should work most of the time.
			int count = combo.getItemCount();
			boolean sameContent = true;
			for (int i = 0; i < count; i++) {
				if (null == visibleDraws.get(combo.getItemAt(i))) {
					sameContent = false;
					break;
				}
			}
			if (sameContent) {
				// The content of the combo box corresponds to the visible draws.
				return;
			}
		}

		// Update combo box content.

		List<DrawDate> draws = new ArrayList<>(visibleDraws.keySet());
		// The dates are sorted ascending, the newest 10000 are kept, and the list is reversed so
		// the newest is first; with 10005 dates, the 5 oldest are dropped.
		Collections.sort(draws);
		if (draws.size() > 10000) {
			draws = draws.subList(draws.size() - 10000, draws.size());
		}
		Collections.reverse(draws);
		if ((null == selItem || !draws.contains(selItem)) && visibleDraws.size() > 1) {
			// The selected item might be null on startup or if WN have been deleted
			selItem = draws.get(1); // 0=current date, 1=last draw date
		}

		combo.setModel(new DefaultComboBoxModel<>(draws.toArray()));

		if (null != selItem) {
			combo.setSelectedItem(selItem);
		}

		// The toggle is usable only when there is at least one date to cut off at.
		toggle.setEnabled(combo.getItemCount() > 0);
	}

	private void updateDrawDate() {
		if (!isRunning) {
			return;
		}

		WinningNumbersImpl wn = WinningNumbersImpl.getInstance();

		if (null == wn) {
			return;
		}

		CutOffNumberColoring numberColoring = Lookup.getDefault().lookup(CutOffNumberColoring.class);

		// cut off:   |-----|
		//     wn: O--O--O--O--O--
		// color:              O  (previous drawn numbers are colored)

		Draw coloringDraw = null;
		if (toggle.isSelected()) {
			DrawDate selItem = (DrawDate) combo.getSelectedItem();
			Draw d = wn.getVisibleDraws().get(selItem);
			if (null != d) {
				// The tooltip shows the selected draw as a ticket; when no draw is found, the
				// previous tooltip text stays.
				Ticket t = WinningNumbersImpl.draw2ticket(d);
				combo.setToolTipText(t.toString());
			}
			wn.setCutOffDraw(d);
			// The list is newest first, so the item one index lower is the next later draw. Index
			// 3 colors the draw at index 2; at index 0 nothing is later, so the coloring draw
			// stays null.
			if (combo.getSelectedIndex() > 0) {
				DrawDate nextDate = (DrawDate) combo.getItemAt(combo.getSelectedIndex() - 1);
				coloringDraw = wn.getVisibleDraws().get(nextDate);
			}
		} else {
			wn.setCutOffDraw(null);
		}

		if (null != numberColoring) {
			numberColoring.setCurrentDraw(coloringDraw);
		}

		// The combo can only be changed while the toggle is on.
		combo.setEnabled(toggle.isSelected());
	}

	/**
	 * The field is not final because initComponents assigns it from a method, which a final field
	 * does not allow.
	 */
	private JToolBar bar;
}
