/*
 * Connects the import/export settings panel to the options dialog of the platform. update loads
 * the stored values into the panel and applyChanges stores them, and both clear the changed flag.
 * The panel is created lazily and calls changed() on every edit, which fires the property events
 * the dialog listens to.
 */
package com.cyleno.ui.impl;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JComponent;

import org.netbeans.spi.options.OptionsPanelController;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;

/**
 * Options dialog controller of the import/export settings (separators, leading zeros).
 */
public final class ImportExportSettingsOptionsPanelController extends OptionsPanelController {

    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    private ImportExportSettingsPanel panel;
    private boolean changed;

    @Override
    public void update() {
        getPanel().load();
        changed = false;
    }

    @Override
    public void applyChanges() {
        getPanel().store();
        changed = false;
    }

    @Override
    public void cancel() {
        // nothing is stored until applyChanges
    }

    @Override
    public boolean isValid() {
        return getPanel().valid();
    }

    @Override
    public boolean isChanged() {
        return changed;
    }

    @Override
    public HelpCtx getHelpCtx() {
        return new HelpCtx(ImportExportSettingsPanel.class.getName());
    }

    @Override
    public JComponent getComponent(Lookup masterLookup) {
        return getPanel();
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener l) {
        pcs.addPropertyChangeListener(l);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener l) {
        pcs.removePropertyChangeListener(l);
    }

    void changed() {
        // PROP_CHANGED fires only on the first edit after a load or store. PROP_VALID fires on
        // every edit so that the dialog asks isValid again.
        if (!changed) {
            changed = true;
            pcs.firePropertyChange(OptionsPanelController.PROP_CHANGED, false, true);
        }
        // PropertyChangeSupport fires even when old and new values are both null, so this event
        // always reaches listeners.
        pcs.firePropertyChange(OptionsPanelController.PROP_VALID, null, null);
    }

    /**
     * Made synchronized so the panel is created once even if two threads ask for it at the same
     * time.
     */
    private synchronized ImportExportSettingsPanel getPanel() {
        if (null == panel) {
            panel = new ImportExportSettingsPanel(this);
        }
        return panel;
    }
}
