/*
 * Keeps user-defined ticket panel layouts in the current lottery's Preferences, under the node
 * "panellayouts", as a "count" key plus one serialized entry per "layout" + index. Each change
 * (add, remove, replace) reloads the whole list, edits it in memory, rewrites the whole node and
 * then notifies registered listeners, all while holding the class lock. The listing methods build
 * a default layout from the current TicketPanelSetup and put it ahead of the stored user layouts,
 * so a non-empty result starts with the default entry. The manager dialog may be opened only on
 * the event dispatch thread.
 */
package com.cyleno.ui.ticketpanel;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.serialization.api.Serialization;
import com.cyleno.ui.api.NumberHighlightProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;

import org.openide.util.ChangeSupport;
import org.openide.util.NbBundle;

/**
 * Repository of panel layouts. Layouts can be of several types, from which only one (<code>UserTicketPanelLayout</code>)
 * is persistent.<p>This type maintains <code>UserTicketPanelLayout</code>s in Preferences and provides manipulation
 * functions.
 */
public class LayoutRepository {

    /**
     * Listeners are notified only after a change has been written to Preferences.
     */
    private final ChangeSupport changeSupport = new ChangeSupport(this);
    private static LayoutRepository theInstance;

    /**
     * Creates the shared instance lazily, under the class lock, so that concurrent first callers
     * end up with the same object.
     */
    public static LayoutRepository getDefault() {
        synchronized (LayoutRepository.class) {
            if (null == theInstance) {
                theInstance = new LayoutRepository();
            }
        }
        return theInstance;
    }

    public void addChangeListener(ChangeListener l) {
        changeSupport.addChangeListener(l);
    }

    public void removeChangeListener(ChangeListener l) {
        changeSupport.removeChangeListener(l);
    }

    /**
     * Builds a new list on each call from the stored layouts. With two stored layouts the result
     * has three entries: the default snapshot at index 0, then the two user layouts in stored
     * order.
     */
    public List<TicketPanelLayout> list(TicketConfig config) {
        List<UserTicketPanelLayout> userLayouts = loadUserLayouts();
        List<TicketPanelLayout> res = new ArrayList<TicketPanelLayout>(userLayouts.size() + 1);
        // The default entry is a UserTicketPanelLayout copied from the default grid for the given
        // config and named from the DEFAULT_LAYOUT bundle key, not from Lbl_DefaultPanelLayout.
        TicketPanelLayout defaultLayout = new DefaultModelFactory().createPanelLayout(NbBundle.getMessage(LayoutRepository.class, "DEFAULT_LAYOUT"), config);
        res.add(defaultLayout);
        res.addAll(userLayouts);
        return res;
    }

    public List<TicketPanelLayout> list() {
        return list(Lottery.getCurrent().getTicketConfig());
    }

    public void showManager() {
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new IllegalStateException("This method must be called from EDT.");
        }
        showManager(null);
    }

    /**
     * The editor opens first only for a non-null factory that is not the built-in default; null or
     * the default opens just the manager dialog.
     */
    void showManager(GridModelFactory factory) {
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new IllegalStateException("This method must be called from EDT.");
        }
        ManageLayoutsPanel panel = new ManageLayoutsPanel();
        if ((null != factory) && !(factory instanceof DefaultModelFactory)) {
            panel.showEditor(factory);
        }
        panel.showDialog();
    }

    /**
     * Returns an empty list when the current lottery's lookup has no TicketPanelSetup; otherwise
     * the stored user layouts act as factories after the default one.
     */
    List<GridModelFactory> getFactories() {
        TicketPanelSetup panelSetup = Lottery.getCurrent().getLookup().lookup(TicketPanelSetup.class);
        if (null == panelSetup) {
            return Collections.emptyList();
        }
        List<UserTicketPanelLayout> userLayouts = loadUserLayouts();
        List<GridModelFactory> res = new ArrayList<GridModelFactory>(1 + userLayouts.size());
        res.add(new DefaultModelFactory());
        res.addAll(userLayouts);
        return res;
    }

    /**
     * Null arguments and layouts not found by equals are skipped. The node is rewritten and
     * listeners are fired only if at least one layout was removed.
     */
    boolean remove(UserTicketPanelLayout... toRemove) {
        synchronized (LayoutRepository.class) {
            List<UserTicketPanelLayout> userLayouts = loadUserLayouts();
            boolean isChange = false;
            for (UserTicketPanelLayout layout : toRemove) {
                if ((null != layout) && userLayouts.contains(layout)) {
                    userLayouts.remove(layout);
                    isChange = true;
                }
            }
            if (isChange) {
                _save(userLayouts);
                changeSupport.fireChange();
            }
            return isChange;
        }
    }

    boolean add(UserTicketPanelLayout newLayout) {
        synchronized (LayoutRepository.class) {
            List<UserTicketPanelLayout> userLayouts = loadUserLayouts();
            // ArrayList.add returns true, so each call saves and fires; equal layouts are not
            // rejected, so duplicates can be stored.
            boolean isChange = userLayouts.add(newLayout);
            if (isChange) {
                _save(userLayouts);
                changeSupport.fireChange();
            }
            return isChange;
        }
    }

    boolean replace(UserTicketPanelLayout toRemove, UserTicketPanelLayout toAdd) {
        synchronized (LayoutRepository.class) {
            List<UserTicketPanelLayout> userLayouts = loadUserLayouts();
            // A missing toRemove does not stop the call: toAdd is still appended at the end rather
            // than put in the old position, and the add makes isChange true.
            boolean isChange = userLayouts.remove(toRemove);
            isChange |= userLayouts.add(toAdd);
            if (isChange) {
                _save(userLayouts);
                changeSupport.fireChange();
            }
            return isChange;
        }
    }

    private List<UserTicketPanelLayout> loadUserLayouts() {
        List<UserTicketPanelLayout> res;
        synchronized (LayoutRepository.class) {
            Preferences prefs = Lottery.getCurrent().getPreferences().node("panellayouts");
            // A missing count reads as 0, which gives an empty list.
            int count = prefs.getInt("count", 0);
            res = new ArrayList<UserTicketPanelLayout>(count);
            Serialization ser = Serialization.getDefault();
            for (int i = 0; i < count; i++) {
                UserTicketPanelLayout layout = ser.readObject(UserTicketPanelLayout.class, prefs, "layout" + i);
                // Entries that read back as null or as a serialization substitute are dropped, so
                // the result can be shorter than count; the next save then stores the rest under
                // new, gap-free indices.
                if ((null != layout) && !Serialization.isSubstitute(layout)) {
                    res.add(layout);
                }
            }
        }
        return res;
    }

    private void _save(List<UserTicketPanelLayout> toSave) {
        synchronized (LayoutRepository.class) {
            Preferences prefs = Lottery.getCurrent().getPreferences().node("panellayouts");
            // Remove old preferences:
            try {
                // Clearing first removes stale "layoutN" keys above the new count. A failure is
                // only logged, and the new values are still written.
                prefs.clear();
            } catch (BackingStoreException ex) {
                Logger.getLogger(LayoutRepository.class.getName()).log(Level.INFO, "Error while storing ticket panel layouts.", ex);
            }
            // Store the new info:
            prefs.putInt("count", toSave.size());
            Serialization ser = Serialization.getDefault();
            // Writes keys "layout0" to "layout" + (size - 1), which are the same keys
            // loadUserLayouts reads.
            for (int i = 0; i < toSave.size(); i++) {
                ser.writeObject(toSave.get(i), prefs, "layout" + i);
            }
        }
    }

    /**
     * Built-in layout: it is computed from the current TicketPanelSetup each time and is never
     * stored in Preferences.
     */
    private static class DefaultModelFactory implements GridModelFactory {

        public BoxGridModel createGridModel(TicketConfig config, NumberHighlightProvider highlightProvider) {
            TicketPanelSetup panelSetup = Lottery.getCurrent().getLookup().lookup(TicketPanelSetup.class);
            // The third argument is true only when the given config is the same object as the
            // current lottery's ticket config.
            return BoxGridModel.create(panelSetup, config, Lottery.getCurrent().getTicketConfig() == config, highlightProvider, false);
        }

        @Override
        public String toString() {
            return NbBundle.getMessage(LayoutRepository.class, "Lbl_DefaultPanelLayout");
        }

        public UserTicketPanelLayout createPanelLayout(String newName) {
            return createPanelLayout(newName, Lottery.getCurrent().getTicketConfig());
        }

        /**
         * Copies the default model into a plain grid. Cells with no BoxValue keep -1. For example,
         * a 2x3 model whose last cell is empty gives {{1,2,3},{4,5,-1}} if the other cells hold
         * the numbers 1 to 5.
         */
        private UserTicketPanelLayout createPanelLayout(String newName, TicketConfig config) {
            TicketPanelSetup panelSetup = Lottery.getCurrent().getLookup().lookup(TicketPanelSetup.class);
            BoxGridModel model = BoxGridModel.create(panelSetup, config, false, null, true);
            int newGrid[][] = new int[model.getRowCount()][model.getColumnCount()];
            for (int i = 0; i < newGrid.length; i++) {
                Arrays.fill(newGrid[i], -1);
            }
            for (int row = 0; row < newGrid.length; row++) {
                for (int col = 0; col < newGrid[row].length; col++) {
                    BoxValue value = (BoxValue) model.getValueAt(row, col);
                    if (null != value) {
                        newGrid[row][col] = value.getNumber();
                    }
                }
            }
            // A null name becomes the default's display label followed by the Appendix_COPY text.
            if (null == newName) {
                newName = toString() + NbBundle.getMessage(LayoutRepository.class, "Appendix_COPY");
            }
            return new UserTicketPanelLayout(newName, newGrid);
        }
    }

}
