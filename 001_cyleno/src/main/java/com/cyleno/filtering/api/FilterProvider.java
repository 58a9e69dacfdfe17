package com.cyleno.filtering.api;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.filtering.impl.Accessor;
import com.cyleno.filtering.impl.Utils;
import com.cyleno.ui.support.UserException;

import java.awt.Image;
import java.io.IOException;

import org.openide.util.HelpCtx;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;
import org.openide.util.Parameters;

/**
 * Creates {@link FilterSettings templates} for new filters.
 */
public abstract class FilterProvider {
    private final String displayName;
    private final String description;
    private final java.awt.Image icon;
    private final HelpCtx helpCtx;

    /** Default help context for filters. */
    private static final HelpCtx DEFAULT_HELP = new HelpCtx("com.cyleno.filtering.api.FilterProvider");
    /**
     * Icon that is displayed for each new filter which was not used yet - it
     * indicates to the user that this is a new feature.
     */
    private static final java.awt.Image NEW_FILTER_BADGE = ImageUtilities.loadImage("com/cyleno/filtering/resources/new_filter_badge.png"); // NOI18N
    static {
        Accessor.DEFAULT = new AccessorImpl();
    }

    protected FilterProvider(String displayName, String description) throws NullPointerException {
        this(displayName, description, DEFAULT_HELP, Utils.IMG_DEFAULT_FILTER);
    }

    protected FilterProvider(String displayName, String description, HelpCtx helpCtx)
            throws NullPointerException {
        this(displayName, description, helpCtx, Utils.IMG_DEFAULT_FILTER);
    }

    /**
     * Allow an implementation of a filter to {@link FilterProvider provide}
     * instances of itself.
     * @param displayName text that identifies the filter to the user
     * @param description short description of the filter
     * @param helpCtx help id for the filter.
     * @param icon image displayed nearby to identify the filter.
     * @throws NullPointerException if any of the parameters is {@code null}.
     */
    protected FilterProvider(String displayName, String description, HelpCtx helpCtx, java.awt.Image icon)
            throws NullPointerException {
        Parameters.notNull("displayName", displayName);
        Parameters.notNull("description", description);
        Parameters.notNull("helpCtx", helpCtx);
        Parameters.notNull("icon", icon);
        this.displayName = displayName;
        this.description = description;
        this.icon = icon;
        this.helpCtx = helpCtx;
    }

    /**
     * Get the name of the filter as it should be displayed to the user.
     * @return the name
     */
    public final String getDisplayName() {
        return displayName;
    }

    /**
     * Get short description of the filter.
     * @return short description.
     */
    public final String getShortDescription() {
        return description;
    }

    /**
     * Get image that identifies this type of filters.
     * @return image identifying filters.
     */
    public final java.awt.Image getIcon() {
        if (Utils.wasUsedBefore(this)) {
            return icon;
        }
        return ImageUtilities.mergeImages(icon, NEW_FILTER_BADGE, -1, 6);
    }

    public final HelpCtx getHelpCtx() {
        return helpCtx;
    }

    /**
     * Get id of default settings to use for newly created filter settings.
     * @return id to use or {@code null} if none should be used.
     */
    protected String getDefaultSettingsId() {
        return null;
    }

    /**
     * Check if the filter is supported for the given lottery.
     * @param config configuration for the lottery.
     * @return {@code true} if an instance of the filter can work with tickets
     * for this lottery.
     */
    public abstract boolean isSupported(TicketConfig config);

    /**
     * Create general
     * settings asociated with the filter.
     *
     * @param config configuration for the lottery to use for the filter.
     * @return new settings to edit.
     * @throws IOException if configuration files cannot be accessed
     */
    public abstract FilterSettings createFilterSettings(TicketConfig config) throws IOException;

    /**
     * Check whether this filter provider supports specified ticket configuration
     * or fail if it does not.
     * @param config ticket configuration to check
     * @throws UserException if the filter does not support the ticket config.
     */
    protected final void checkIsSupported(TicketConfig config) throws UserException {
        if (!isSupported(config)) {
            throw new UserException(NbBundle.getMessage(FilterProvider.class,
                    "Err_CannotUseFilterInCurrentLottery", getDisplayName()));
        }
    }
}
