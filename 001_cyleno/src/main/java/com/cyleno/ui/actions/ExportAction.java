/*
 * Swing action that starts an export through the shared ExportsImpl instance. It registers itself
 * as a property listener on that instance and recomputes its enabled state from isExportEnabled on
 * every property change.
 */
package com.cyleno.ui.actions;

import com.cyleno.ui.impl.ExportsImpl;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;

import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

/**
 * Runs the current export when exporting is enabled.
 */
public final class ExportAction extends AbstractAction implements PropertyChangeListener {

	public ExportAction() {
		super(NbBundle.getMessage(ExportAction.class, "Menu_Export"));
		putValue("SmallIcon", ImageUtilities.loadImageIcon("com/cyleno/ui/resources/export.png", true));
		putValue("iconBase", "com/cyleno/ui/resources/export.png");
		ExportsImpl.getDefault().addPropertyChangeListener(this);
		// Starts disabled and only turns on once a property change reports exporting as enabled.
		setEnabled(false);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		ExportsImpl exports = ExportsImpl.getDefault();
		// Checked again here because the action may be invoked while its enabled flag is stale.
		if (!exports.isExportEnabled()) {
			return;
		}
		exports.export();
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		setEnabled(ExportsImpl.getDefault().isExportEnabled());
	}
}
