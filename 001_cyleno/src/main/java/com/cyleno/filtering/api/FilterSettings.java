package com.cyleno.filtering.api;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFilterFactory;
import com.cyleno.filtering.impl.Utils;

import java.awt.Image;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.HelpCtx;
import org.openide.util.Parameters;

/**
 * Configurable settings of ticket filters.
 * This class allows to edit settings of particular filter type. Instances are
 * {@link FilterProvider created} by filter providers.
 */
public abstract class FilterSettings implements TicketFilterFactory {
    /** Human-readable name of the filter in the system. */
    private String displayName;
    /** Help context ID for the filter. */
    private HelpCtx helpCtx;
    /** Icon for filters. */
    public static final java.awt.Image DEFAULT_FILTER_ICON = Utils.IMG_DEFAULT_FILTER;
    /**
     * Ticket config for the lottery that this filter settings worry about.
     * The field may be null before {@link #setTicketConfig(com.cyleno.core.api.TicketConfig) }
     * is called.
     */
    transient TicketConfig config;

    /**
     * Create new filtering settings.
     * @param displayName name of the filter.
     * @param helpCtx help for the table.
     */
    protected FilterSettings(String displayName, HelpCtx helpCtx) {
        Parameters.notNull("displayName", displayName);
        this.displayName = displayName;
        this.helpCtx = helpCtx;
    }

    /**
     * Get display name of the filter.
     * @return name shown as label of the filter.
     */
    public final String getDisplayName() {
        return displayName;
    }

    /**
     * Get help ID of the filter.
     * @return help ID.
     */
    public final HelpCtx getHelpCtx() {
        return helpCtx;
    }

    /**
     * Get ticket configuration.
     * Can be null during initialization of this object.
     *
     * @return current ticket configuration.
     */
    protected final TicketConfig getTicketConfig() {
        if (null == config) {
            Thread.dumpStack();
            Logger.getLogger(FilterSettings.class.getName()).log(Level.FINE, "Ticket configuration not available yet.");
        }
        return config;
    }

    /**
     * Set current ticket configuration.
     * The configuration can be set only once.
     * @param config new ticket config.
     * @throws IllegalStateException if the ticket config is already set.
     */
    void setTicketConfig(TicketConfig config) {
        if (null != this.config) {
            throw new IllegalStateException("Ticket config is already initialized: " + this.config);
        }
        this.config = config;
    }

    /**
     * Initialize the settings for the given lottery.
     * @param config ticket configuration for the lottery.
     */
    protected abstract void initialize(TicketConfig config);

    /**
     * Initialize settings from supplied defaults.
     * This method should try to fill this settings with values corresponding to
     * default contents of {@code defaults}.
     * Default implementation ignores the supplied parameter.
     * @param defaults source of default values for the settings.
     */
    protected void applyDefaults(DefaultFilterSettings defaults) {
    }

    /**
     * Return short description of the filter settings. Description should
     * contain all the relevant information about the settings.
     * @return short description of the filter settings.
     */
    public abstract String describe();

    /**
     * Validate current filter settings.
     * Append all validation messages to the supplied
     * parameter.
     * @param validationResult messages describing validation result.
     * Result should never be cleared by the method, just appended.
     */
    public abstract void validate(FilterValidationResult validationResult);

    /**
     * Create new component that allows users to define entire contents of this
     * filter.
     * @return new customizer.
     */
    public abstract FilterCustomizer createCustomizer();

    /**
     * Check if the filter was licensed for the application.
     * @return always {@code true}.
     */
    public boolean checkLicense() {
        return true;
    }

    /**
     * Set new name of the filter settings as they should be displayed to the
     * user.
     * @param newName text shown to user as filter name.
     */
    void setDisplayName(String newName) {
        Parameters.notEmpty("displayName", newName);
        this.displayName = newName.trim();
    }
}
