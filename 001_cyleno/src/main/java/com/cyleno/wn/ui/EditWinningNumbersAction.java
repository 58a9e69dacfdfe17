/*
 * A singleton menu action that opens the winning-numbers ManagePanel dialog. It is enabled only
 * when the base action allows it and the winning numbers are not read-only.
 */
package com.cyleno.wn.ui;

import java.awt.event.ActionEvent;

import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

public final class EditWinningNumbersAction extends AbstractWinningNumbersAction {
	
	private EditWinningNumbersAction() {
		super(NbBundle.getMessage(EditWinningNumbersAction.class, "CTL_EditWinningNumbersAction"));
		putValue("SmallIcon", ImageUtilities.loadImageIcon("com/cyleno/wn/resources/edit_wn.png", true));
		putValue("iconBase", "com/cyleno/wn/resources/edit_wn.png");
		putValue("noIconInMenu", true);
	}
    
	/**
	 * Returns one shared instance, which the holder class builds on the first call.
	 */
	public static EditWinningNumbersAction create() {
		return Holder.theInstance;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
    	ManagePanel panel = new ManagePanel(getWinningNumbersImpl());
    	panel.showDialog();
	}

	@Override
	protected boolean _isEnabled() {
		if (super._isEnabled()) {
			return !getWinningNumbersImpl().isReadOnly();
		}
		return false;
	}

	private static class Holder {
		private static final EditWinningNumbersAction theInstance = new EditWinningNumbersAction();
	}
}
