/*
 * Static helpers shared by the filtering module: filter icons, a config folder for stored filters,
 * a data flavor for moving filter providers, and a shared request processor for background work.
 * The central path is createFilterSettings. It asks a provider for settings and reports failures
 * to the user. It then records that the provider was used and schedules an icon refresh. After
 * rejecting a cancelled selection, it attaches the ticket config, initializes the settings and
 * applies any stored defaults. wasUsedBefore reads the same preference flag that
 * createFilterSettings writes. isWinningNumbersFilter walks group and reference settings to find a
 * dependency on winning numbers.
 */
package com.cyleno.filtering.impl;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFilter;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.filtering.api.DefaultFilterSettings;
import com.cyleno.filtering.api.FilterProvider;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.filtering.api.WnFilterSettings;
import com.cyleno.filtering.complex.DummyFilterSettings;
import com.cyleno.filtering.complex.GroupFilterSettings;
import com.cyleno.filtering.complex.ReferenceFilterProvider;
import com.cyleno.filtering.complex.ReferenceFilterSettings;
import com.cyleno.ui.support.UserException;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;
import org.openide.util.RequestProcessor;

public class Utils {

    /**
     * Never instantiated; every member is static.
     */
    private Utils() {}

    public static final Image IMG_DEFAULT_FILTER = ImageUtilities.loadImage("com/cyleno/filtering/resources/filter.png"); // NOI18N
    public static final Image IMG_HISTORY_FILTER = ImageUtilities.loadImage("com/cyleno/filtering/resources/history_filter.png"); // NOI18N
    public static final Image IMG_WN_FILTER = ImageUtilities.loadImage("com/cyleno/filtering/resources/wn_filter.png"); // NOI18N
    public static final Image IMG_PKG_FILTER = ImageUtilities.loadImage("com/cyleno/filtering/resources/pkg_filter.png"); // NOI18N
    public static final Image IMG_POS_FILTER = ImageUtilities.loadImage("com/cyleno/filtering/resources/pos_filter.png"); // NOI18N
    public static final Image IMG_POS_WN_FILTER = ImageUtilities.loadImage("com/cyleno/filtering/resources/pos_wn_filter.png"); // NOI18N
    /**
     * Name of the config folder that getFiltersFolder resolves, creating it on first use.
     */
    public static final String FOLDER_TICKET_FILTERS = "TicketFilters";      // NOI18N

    /**
     * Lets a FilterProvider be carried through Swing data transfer under the human-readable name
     * "Filter".
     */
    public static final DataFlavor FILTER_PROVIDER_DATA_FLAVOR =
            new DataFlavor(FilterProvider.class, "Filter");               // NOI18N

    public static final String PROP_FILTER_CONSUMER = "_filter_consumer"; // NOI18N

    /**
     * Never reports a missing folder; getRootFolder creates it, or falls back to the config root
     * if creation fails.
     */
    public static FileObject getFiltersFolder() {
        return getRootFolder(FOLDER_TICKET_FILTERS);
    }

    /**
     * Descends one preference node per package or outer-class segment, splitting the class name on
     * both '.' and '$'; for example a.b.Outer$Inner yields nodes a, b, Outer in that order.
     */
    public static Preferences nodeForClass(Preferences prefs, Class cls) {
        String className = cls.getName();
        String[] split = className.split("\\.|\\$"); // NOI18N
        // Stops before the last segment, so the simple class name itself never becomes a node;
        // empty segments are skipped rather than passed to node().
        for(int i = 0; i < split.length - 1; ++i) {
            String nodeName = split[i].trim();
            if(!nodeName.isEmpty()) {
                prefs = prefs.node(nodeName);
            }
        }
        return prefs;
    }

    /**
     * Uses the current lottery's ticket config.
     */
    public static FilterSettings createFilterSettings(FilterProvider provider) {
        return createFilterSettings(
                provider,
                Lottery.getCurrent().getTicketConfig());
    }

    /**
     * Returns null whenever the provider fails, returns null, or signals cancellation; otherwise
     * returns settings that have their config set, have been initialized and have defaults
     * applied, in that order.
     */
    public static FilterSettings createFilterSettings(
            FilterProvider provider,
            TicketConfig config) {
        FilterSettings settings = null;
        // Start the customization, i.e. let the provider create the settings
        try {
            settings = provider.createFilterSettings(config);
        }
        catch(UserException uE) {
            // A UserException carries its own presentation, so it is shown as is and not logged.
            uE.showPresenter();
            return null;
        }
        catch(IOException ioE) {
            Logger.getLogger(Utils.class.getName()).log(
                    Level.INFO,
                    "Cannot create filter from " // NOI18N
                    + provider.getDisplayName()
                    + " (class=)"
                    + provider.getClass().getName(),
                    ioE);
            // The IOException message is inserted into the localized error text shown in the
            // dialog.
            NotifyDescriptor nd =
                    new NotifyDescriptor.Message(
                    NbBundle.getMessage(
                    Utils.class,
                    "ERR_InitializeFilter", // NOI18N
                    ioE.getMessage()),
                    NotifyDescriptor.ERROR_MESSAGE);
            DialogDisplayer.getDefault().notify(nd);
            return null;
        }

        // Marks the provider as used before the cancellation check, so wasUsedBefore becomes true
        // even if the user then cancels.
        NbPreferences.forModule(Utils.class).putBoolean("used-" + provider.getClass().getName(), true); // NOI18N
        // Deferred with invokeLater so the Swing view is refreshed on the event dispatch thread,
        // whichever thread called this method.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                refreshFilterViews();
            }
        });
        // When user cancels the filter creation, we should end.
        if(isFilterSelectionAborted(provider, settings)) {
            return null;
        }

        // ensure the validity of the TicketConfig
        Accessor.DEFAULT.setTicketConfig(settings, config);

        // Initialize the filter
        Accessor.DEFAULT.initialize(settings, config);

        // read defaults from the provider
        String defaultsId = Accessor.DEFAULT.getDefaultSettingsId(provider);
        // Defaults are applied only when the provider names an id and the manager finds settings
        // for it; otherwise the initialized settings are returned unchanged.
        if(null != defaultsId) {
            DefaultFilterSettings defaults = DefaultSettingsManager.getDefault().find(defaultsId);
            if(null != defaults) {
                Accessor.DEFAULT.applyDefaults(settings, defaults);
            }
        }

        return settings;
    }

    /**
     * Returns true for winning-number settings, for a group with any such active member (checked
     * recursively), or for a reference that reports the dependency itself; for null and all other
     * types it returns false.
     */
    public static boolean isWinningNumbersFilter(FilterSettings settings) {
        if(settings instanceof WnFilterSettings) {
            return true;
        }
        else if(settings instanceof GroupFilterSettings) {
            GroupFilterSettings g = (GroupFilterSettings) settings;
            for(FilterSettings fs: g.getActiveFilters()) {
                if(isWinningNumbersFilter(fs)) {
                    return true;
                }
            }
        }
        else if(settings instanceof ReferenceFilterSettings) {
            ReferenceFilterSettings ref = (ReferenceFilterSettings) settings;
            return ref.isWinningNumbersFilter();
        }
        return false;
    }

    /**
     * Resolves file for given filter names - relative names are resolved
     * against the current folder.
     */
    public static FileObject findFilterFile(String fileName, FileObject
            currentFolder) {
        // An absolute name is normalized and mapped directly. A relative name is looked up under
        // currentFolder. Either way the result is null when nothing exists there.
        File file = new File(fileName);
        if(file.isAbsolute()) {
            file = FileUtil.normalizeFile(file);
            return FileUtil.toFileObject(file);
        }
        return currentFolder.getFileObject(fileName);
    }

    /**
     * Creates filters that reject every ticket.
     */
    public static TicketFilter[] createRejectAllFilters(int filterCount) {
        TicketFilter[] res = new TicketFilter[filterCount];
        Arrays.fill(res, REJECT_ALL_FILTER);
        return res;
    }
    /**
     * Stateless, so one instance can be shared by any number of callers; prepare and finish do
     * nothing.
     */
    public static final TicketFilter REJECT_ALL_FILTER = new TicketFilter() {

        @Override
        public void prepare(TicketConfig config, Lookup lkp) throws IOException {
        }

        @Override
        public boolean accept(TicketNumbers t) throws IOException {
            return false;
        }

        @Override
        public void finish() {
        }
    };

    //
    // RP handling
    //
    private static final RequestProcessor RP = new RequestProcessor("Filter", 20); // NOI18N

    public static RequestProcessor.Task post(Runnable task) {
        return RP.post(task);
    }

    /**
     * timeToWait is the delay in milliseconds before the task starts.
     */
    public static RequestProcessor.Task post(Runnable task, int timeToWait) {
        return RP.post(task, timeToWait);
    }

    /**
     * Returns root folder with the given name, while logging the events.
     */
    private static FileObject getRootFolder(String folderName) {
        // When the folder is missing, it is created under the config root. If that fails, the
        // config root itself is returned instead, and the error is logged only at FINE level.
        FileObject root =
                FileUtil.getConfigFile(folderName);
        if(null == root) {
            Logger.getLogger(Utils.class.getName()).log(
                    Level.CONFIG,
                    folderName + " folder not found."); // NOI18N
            try {
                root = FileUtil.getConfigRoot().createFolder(folderName);
            }
            catch(IOException ioE) {
                Logger.getLogger(Utils.class.getName()).log(
                        Level.FINE,
                        "Error while creating " // NOI18N
                        + folderName + " folder.", // NOI18N
                        ioE);
                root = FileUtil.getConfigRoot();
            }
        }
        return root;
    }

    /**
     * Two cases count as cancellation: a null result, or a reference provider returning
     * DummyFilterSettings.
     */
    private static boolean isFilterSelectionAborted(FilterProvider provider, FilterSettings filter) {
        if(null == filter) {
            Logger.getLogger(Utils.class.getName()).log(
                    Level.INFO,
                    "Filter provider returns null from createFilterSettings: " // NOI18N
                    + provider.getDisplayName()
                    + ", class="
                    + provider.getClass().getName());
            return true;
        }
        if(provider instanceof ReferenceFilterProvider
                && filter instanceof DummyFilterSettings) {
            return true;
        }
        return false;
    }

    /**
     * False until createFilterSettings has run for a provider of this class; the flag is keyed by
     * class name, so all instances of one class share it.
     */
    public static boolean wasUsedBefore(FilterProvider provider) {
        return NbPreferences.forModule(Utils.class).getBoolean("used-" + provider.getClass().getName(), false); // NOI18N
    }

    private static void refreshFilterViews() {
        // Skips the refresh when the filters window is not open.
        FiltersTopComponent tc = FiltersTopComponent.findInstance();
        if(tc.isOpened()) {
            tc.refreshNodeIcons();
        }
    }
}
