/*
 * Supplies filter settings that point at stored filters, either one fixed reference given at
 * creation or, when none is fixed, whatever the user picks by browsing the filter repository. The
 * two static factories build these two kinds. createFilterSettings turns the reference or the
 * picks into settings, and falls back to dummy settings when nothing is picked or the fixed filter
 * fails to load.
 */
package com.cyleno.filtering.complex;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.filtering.api.FilterProvider;
import com.cyleno.filtering.api.FilterSettings;

import java.io.IOException;

import javax.swing.SwingUtilities;

import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataShadow;
import org.openide.util.HelpCtx;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;
import org.openide.util.Parameters;

public class ReferenceFilterProvider extends FilterProvider {

    private final DataObject filterRef;

    protected ReferenceFilterProvider() {
        this(null, NbBundle.getMessage(ReferenceFilterProvider.class, "LBL_LoadFilterFromFile"),
                NbBundle.getMessage(ReferenceFilterProvider.class, "Descr_LoadFilterFromFile"));
    }

    private ReferenceFilterProvider(DataObject filterRef, String name, String description) {
        super(name, description, new HelpCtx(ReferenceFilterProvider.class),
                ImageUtilities.loadImage("com/cyleno/filtering/resources/open_filter.png", true));
        this.filterRef = filterRef;
    }

    public static ReferenceFilterProvider create() {
        return new ReferenceFilterProvider();
    }

    public static ReferenceFilterProvider create(DataObject dob) {
        Parameters.notNull("dob", dob);
        // Shadows are unwrapped so the name, path and stored reference all come from the original
        // object rather than the link.
        if (dob instanceof DataShadow) {
            dob = ((DataShadow) dob).getOriginal();
        }
        FileObject file = dob.getPrimaryFile();
        // The file's base name becomes the display name and its full path the description.
        return new ReferenceFilterProvider(dob, file.getName(), file.getPath());
    }

    @Override
    public boolean isSupported(TicketConfig config) {
        return true;
    }

    @Override
    public FilterSettings createFilterSettings(TicketConfig config) throws IOException {
        DataObject dob = filterRef;
        if (null == dob) {
            // With no fixed reference, the user is asked to choose on every call.
            DataObject[] selection = FilterRepository.getDefault().browse(true);
            if (null == selection || selection.length == 0) {
                return new DummyFilterSettings();
            }
            // Several picks become a group, with each member wrapping one picked object.
            if (selection.length > 1) {
                GroupFilterSettings group = GroupFilterSettings.createUninitialized();
                for (DataObject filterDO : selection) {
                    FilterSettings settings = new ReferenceFilterSettings(filterDO);
                    group.add(settings);
                }
                return group;
            } else {
                dob = selection[0];
            }
        }

        // The load check runs only for a fixed reference, so a single browsed pick is wrapped
        // without it; the flag tells the load whether it runs on the event dispatch thread.
        if (null != filterRef && !FilterRepository.getDefault().loadFrom(dob, SwingUtilities.isEventDispatchThread())) {
            return new DummyFilterSettings();
        }
        return new ReferenceFilterSettings(dob);
    }

    /**
     * Empty means no fixed reference, so each call browses instead.
     */
    public boolean isEmpty() {
        return null == filterRef;
    }
}
