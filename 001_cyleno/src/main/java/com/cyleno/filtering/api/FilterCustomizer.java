package com.cyleno.filtering.api;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFilter;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SpinnerModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.util.HelpCtx;
import org.openide.util.Parameters;

/**
 * Customizes a {@link TicketFilter} settings.
 *
 * <p>Lifecycle of a {@link FilterCustomizer} is as follows:
 * <ol>
 *  <li>Instance is created</li>
 *  <li>The instance is displayed, user is required to make the selection - the
 * user may Cancel the operation in this state</li>
 *  <li>{@link #applyChanges()} method is called and changes are applied</li>
 * </ol>
 * </p>
 * @param <T> type of settings which are edited by this customizer
 * @param <F> type of ticket filters that are created by this customizer.
 * @see FilterSettings#createCustomizer()
 */
public abstract class FilterCustomizer<T extends FilterSettings, F extends TicketFilter> extends JPanel {
    public static final String PROP_FILTER_SETTINGS = "filterSettings";

    /**
     * Filter settings as they were when the customizer was created.
     * This object should not be modified in the instance.
     */
    private final T settings;
    /** Listener that sends notifications of changes to listeners. */
    private ItemListener filterItemListener;
    private ChangeListener filterChangeListener;

    /**
     * This constructor is used by subclasses.
     * @param settings settings which will be customized by this object. The
     * object can alter this settings if the user chooses modification. Otherwise
     * the object must not change the settings.
     */
    protected FilterCustomizer(T settings) {
        Parameters.notNull("settings", settings);
        this.settings = settings;

        setOpaque(false);
        HelpCtx.setHelpIDString(this, settings.getHelpCtx().getHelpID());
    }

    /**
     * Get settings edited by the customizer.
     * Applications of subclass should not rely on the identity of these settings.
     * @return settings edited by the customizer.
     * @see #applyChanges()
     */
    protected final T getFilterSettings() {
        return settings;
    }

    /**
     * Get ticket configuration for easier access.
     * This method can be called anytime after this component was constructed.
     * @return ticket configuration for the current lottery.
     */
    protected final TicketConfig getTicketConfig() {
        return settings.getTicketConfig();
    }

    /**
     * Make changes selected using this customizer
     * permanent in the settings.
     * This method is called only if the user selects "OK" button (ie. commits changes).
     * After that, only the settings returned from this customizer should be
     * used, and not those this customizer was initialized with.
     * @see #getFilterSettings()
     */
    public abstract void applyChanges();

    /**
     * Validate current settings.
     * Add additional messages to the supplied result object.
     * @param result validation result to which validation messages must be
     * appended.
     */
    public abstract void validate(FilterValidationResult result);

    /**
     * Use settings to create implementations of the filter.
     * This  may be called on a completely different instance of filter settings
     * than this customizer. Must not modify filter settings supplied.
     * @param count number of filters to create.
     * @return new ticket filters.
     */
    public abstract F[] createFilters(int count);

    /**
     * Notify all listeners that ticket filter settings have changed.
     */
    protected final void fireFilterChanged() {
        firePropertyChange(PROP_FILTER_SETTINGS, false, true);
    }

    /**
     * Helper method to register all state changes in the toggle button to
     * interested listeners.
     * @param button button in which monitored changes occur.
     */
    protected final void trackChangesIn(JToggleButton button) {
        button.addItemListener(getFilterItemListener());
    }

    /**
     * Helper method to register changes in the provided item to interested listeners.
     * @param item item in which monitored changes occur.
     */
    protected final void trackChangesIn(SpinnerModel item) {
        item.addChangeListener(getFilterChangeListener());
    }

    /**
     * Helper method to register all changes in the item to interested listeners.
     * @param combo item in which monitored changes occur.
     */
    protected final void trackChangesIn(javax.swing.JComboBox combo) {
        combo.addItemListener(getFilterItemListener());
    }

    /** Allocate and return listener that monitors state changes in items list.
     * @return shared item listener.
     */
    private ItemListener getFilterItemListener() {
        if (null == filterItemListener) {
            filterItemListener = new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    // A combo box deselects the old item before selecting the
                    // new one; only the selection event is reported.
                    if (e.getSource() instanceof JComboBox) {
                        JComboBox combo = (JComboBox)e.getSource();
                        int selIndex = combo.getSelectedIndex();
                        if (selIndex >= 0 && e.getStateChange() == ItemEvent.DESELECTED) {
                            return;
                        }
                    }
                    fireFilterChanged();
                }
            };
        }
        return filterItemListener;
    }

    /**
     * Allocate and return change listener that monitors changes in spinner.
     * @return shared change listener.
     */
    private ChangeListener getFilterChangeListener() {
        if (null == filterChangeListener) {
            filterChangeListener = new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                    fireFilterChanged();
                }
            };
        }
        return filterChangeListener;
    }
}
