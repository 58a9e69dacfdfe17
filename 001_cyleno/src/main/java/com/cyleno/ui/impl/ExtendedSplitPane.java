/*
 * Adds remembered orientation to a split pane: its orientation comes from SplitLayoutSwitcher for
 * its classId, and it registers with the switcher while displayable and unregisters when removed.
 */
package com.cyleno.ui.impl;

import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

public class ExtendedSplitPane extends JSplitPane {

	final String classId;
	private boolean resetSplitter = false;


	public ExtendedSplitPane(int orientation, String classId) {
		super( SplitLayoutSwitcher.getDefault().getOrientation(classId, orientation) );
		this.classId = classId;

		// Set when the switcher's orientation differs from the requested one, so that addNotify
		// centres the divider once.
		this.resetSplitter = ( orientation != getOrientation() );
	}

	@Override
	public void addNotify() {
		super.addNotify();

		SplitLayoutSwitcher.getDefault().register(this);

		// the orientation differs from the requested one, so center the divider
		if (resetSplitter) {
			resetSplitter = false;

			// A proportional divider location depends on the current size, so a pane not yet laid
			// out defers centring until after pending layout events.
			if (getWidth() < 10 || getHeight() < 10) {
				// wait for window to pack/validate
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {

						setDividerLocation(0.5);
					}
				});
			} else {
				setDividerLocation(0.5);
			}
		}
	}


	@Override
	public void removeNotify() {
		super.removeNotify();

		SplitLayoutSwitcher.getDefault().unregister(this);
	}
}
