/*
 * Adapts a lazily created options panel to the NetBeans options framework. update loads the panel,
 * applyChanges stores it, and both clear the changed flag. isValid asks the panel. The panel calls
 * changed(), which fires PROP_CHANGED once per edit cycle and PROP_VALID on every call, so the
 * options dialog rechecks validity. getPanel creates the panel on first use and registers this
 * controller with it through Accessor.
 */
package com.cyleno.ui.impl;

import com.cyleno.ui.api.AbstractOptionsPanel;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JComponent;

import org.netbeans.spi.options.OptionsPanelController;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;

/**
 * Options dialog controller that delegates to an {@link AbstractOptionsPanel}
 * created on demand by the given factory.
 */
public final class DefaultOptionsController extends OptionsPanelController {

    private final AbstractOptionsPanel.Factory factory;
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    private AbstractOptionsPanel panel;
    /**
     * Set by changed() and cleared by update and applyChanges.
     */
    private boolean changed;

    private DefaultOptionsController(AbstractOptionsPanel.Factory factory) {
        this.factory = factory;
    }

    public static OptionsPanelController create(AbstractOptionsPanel.Factory factory) {
        return new DefaultOptionsController(factory);
    }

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
        return factory.getHelpCtx();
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

    /**
     * Called by the panel whenever its content or validity changes.
     */
    public void changed() {
        if (!changed) {
            changed = true;
            // Fired only on the change from false to true; further edits do not repeat it.
            pcs.firePropertyChange(OptionsPanelController.PROP_CHANGED, false, true);
        }
        // With null old and new values, PropertyChangeSupport always fires, so listeners recheck
        // validity after every change.
        pcs.firePropertyChange(OptionsPanelController.PROP_VALID, null, null);
    }

    /**
     * Synchronized so that concurrent first callers end up with a single panel.
     */
    private synchronized AbstractOptionsPanel getPanel() {
        if (null == panel) {
            panel = factory.createSettingsPanel();
            // Accessor reaches the panel's controller setter, which the api keeps out of public
            // view.
            Accessor.DEFAULT.setOptionsController(panel, this);
        }
        return panel;
    }
}
