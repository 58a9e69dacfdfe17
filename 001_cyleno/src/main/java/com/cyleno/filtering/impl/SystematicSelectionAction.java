/*
 * Opens the systematic selection dialog when run. create() wraps a new instance in a write action
 * that requires tickets, then sets the action's localized name and description.
 */
package com.cyleno.filtering.impl;

import com.cyleno.ui.api.ActionFactory;

import javax.swing.Action;

import org.openide.util.NbBundle;

public final class SystematicSelectionAction implements Runnable {
	
	/**
	 * Private, so instances exist only inside actions built by create().
	 */
	private SystematicSelectionAction() {}

	@Override
	public void run() {
		new SystematicSelectionPanel().showDialog();
	}
	
	public static javax.swing.Action create() {
		Action res = ActionFactory.getDefault().createTicketsAvailableWriteAction(
			new SystematicSelectionAction(), 4
		);
		res.putValue(javax.swing.Action.NAME, NbBundle.getMessage(
			SystematicSelectionAction.class, "ACTION_SYSTEMATIC_SELECTION"));
		res.putValue(javax.swing.Action.SHORT_DESCRIPTION, NbBundle.getMessage(
			SystematicSelectionAction.class, "DESCR_SYSTEMATIC_SELECTION"));
		return res;
	}
}
