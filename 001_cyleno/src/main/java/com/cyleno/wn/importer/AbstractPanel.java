package com.cyleno.wn.importer;

import com.cyleno.wn.DrawSchedule;
import com.cyleno.wn.WinningNumbersImpl;

import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;
import org.openide.WizardValidationException;
import org.openide.util.ChangeSupport;
import org.openide.util.HelpCtx;

/**
 * Base of the import wizard's steps. The panel is the step's visual component;
 * {@link #getPanel()} returns the wizard panel that drives it.
 * <p>
 * The first time a step is shown {@link #initSettings()} is called, later
 * {@link #loadSettings()}. When the user leaves the step (Next, Back, Finish)
 * {@link #storeSettings()} is called. Next and Finish first store the settings
 * and then run {@link #doValidate()} outside the event thread; the step is left
 * only if it returns true.
 */
abstract class AbstractPanel extends JPanel {

    protected final ImportData importData;
    protected final WinningNumbersImpl wn;
    protected final DrawSchedule schedule;

    private final ChangeSupport changeSupport = new ChangeSupport(this);
    private WizardDescriptor wizard;
    private boolean initialized = false;
    private WizardDescriptor.Panel<WizardDescriptor> panel;

    protected AbstractPanel(ImportData importData) {
        this.importData = importData;
        this.wn = WinningNumbersImpl.getInstance();
        this.schedule = wn.getDrawSchedule();
    }

    final synchronized WizardDescriptor.Panel<WizardDescriptor> getPanel() {
        if (null == panel) {
            panel = new PanelImpl();
        }
        return panel;
    }

    protected final ImportSettings getImportSettings() {
        return importData.getImportSettings();
    }

    protected final FieldMapping getFieldMapping() {
        return getImportSettings().getFieldMapping();
    }

    /**
     * Tells the wizard to check the step's input again.
     */
    protected final void fireChange() {
        changeSupport.fireChange();
    }

    /**
     * Shows a hint in the wizard's message line, null clears it.
     */
    protected final void setHint(String message) {
        if (null != wizard) {
            wizard.putProperty(WizardDescriptor.PROP_INFO_MESSAGE, message);
        }
    }

    /**
     * Shows an error in the wizard's message line, null clears it.
     */
    protected final void setError(String message) {
        if (null != wizard) {
            wizard.putProperty(WizardDescriptor.PROP_ERROR_MESSAGE, message);
        }
    }

    /**
     * @return true if the user may go on to the next step
     */
    protected abstract boolean isInputValid();

    /**
     * Called the first time the step is shown.
     */
    protected abstract void initSettings();

    /**
     * Shows the current import settings.
     */
    protected abstract void loadSettings();

    /**
     * Writes the user's choices into the import settings.
     */
    protected abstract void storeSettings();

    /**
     * Processes the step's input; called outside the event thread.
     *
     * @return true if the wizard may leave the step
     */
    protected boolean doValidate() {
        return true;
    }

    private class PanelImpl implements WizardDescriptor.AsynchronousValidatingPanel<WizardDescriptor> {

        @Override
        public Component getComponent() {
            return AbstractPanel.this;
        }

        @Override
        public HelpCtx getHelp() {
            return HelpCtx.DEFAULT_HELP;
        }

        @Override
        public void readSettings(WizardDescriptor settings) {
            wizard = settings;
            if (!initialized) {
                initialized = true;
                initSettings();
            } else {
                loadSettings();
            }
        }

        @Override
        public void storeSettings(WizardDescriptor settings) {
            Object value = settings.getValue();
            if (WizardDescriptor.CANCEL_OPTION.equals(value) || WizardDescriptor.CLOSED_OPTION.equals(value)) {
                return;
            }
            AbstractPanel.this.storeSettings();
        }

        @Override
        public boolean isValid() {
            return isInputValid();
        }

        @Override
        public void addChangeListener(ChangeListener l) {
            changeSupport.addChangeListener(l);
        }

        @Override
        public void removeChangeListener(ChangeListener l) {
            changeSupport.removeChangeListener(l);
        }

        @Override
        public void prepareValidation() {
            AbstractPanel.this.storeSettings();
        }

        @Override
        public void validate() throws WizardValidationException {
            if (!doValidate()) {
                throw new WizardValidationException(AbstractPanel.this, null, null);
            }
        }
    }
}
