/*
 * A singleton action that runs the winning-numbers import wizard and performs the import only when
 * the wizard is finished. It is disabled while the winning numbers are read-only.
 */
package com.cyleno.wn.ui;

import com.cyleno.wn.importer.ImportWizardIterator;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.io.File;
import java.text.MessageFormat;

import org.openide.DialogDisplayer;
import org.openide.WizardDescriptor;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

public final class ImportWinningNumbersAction extends AbstractWinningNumbersAction {

	private ImportWinningNumbersAction() {
		super(NbBundle.getMessage(ImportWinningNumbersAction.class, "CTL_ImportWinningNumbersAction"));
		putValue("SmallIcon", ImageUtilities.loadImageIcon("com/cyleno/wn/resources/import_wn.png", true));
		putValue("iconBase", "com/cyleno/wn/resources/import_wn.png");
		putValue("noIconInMenu", true);
	}

	public static ImportWinningNumbersAction create() {
		return Holder.theInstance;
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		ImportWizardIterator iterator = new ImportWizardIterator();
		if (null != e) {
			String command = e.getActionCommand();
			// An action command such as "file=draws.csv" preloads the wizard with that file;
			// substring(5) drops the five-character prefix and leaves "draws.csv". A null event or
			// any other command opens the wizard with no file.
			if (null != command && command.startsWith("file=")) {
				String inputFile = command.substring(5);
				iterator = new ImportWizardIterator(new File(inputFile));
			}
		}
		WizardDescriptor wizardDescriptor = new WizardDescriptor(iterator);
				
		// The window title uses only format argument {0}.
		wizardDescriptor.setTitleFormat(new MessageFormat("{0}"));
		wizardDescriptor.setTitle(NbBundle.getMessage(ImportWinningNumbersAction.class, "Title_Import"));
		Dialog dialog = DialogDisplayer.getDefault().createDialog(wizardDescriptor);
		dialog.setVisible(true);
		dialog.toFront();
		// This is read after the modal wizard closes; any ending other than Finish, such as Cancel
		// or closing the window, skips the import.
		boolean cancelled = wizardDescriptor.getValue() != WizardDescriptor.FINISH_OPTION;
		if (!cancelled) {
			iterator.doImport();
		}
	}

	@Override
	protected boolean _isEnabled() {
		if (super._isEnabled()) {
			return !getWinningNumbersImpl().isReadOnly();
		}
		return false;
	}

	private static class Holder {
		private static final ImportWinningNumbersAction theInstance = new ImportWinningNumbersAction();
	}
}
