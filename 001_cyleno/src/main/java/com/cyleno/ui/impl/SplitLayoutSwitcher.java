/*
 * Keeps two shared radio menu items, for horizontal and vertical split layout, in step with the
 * split pane inside the activated window, and applies a chosen orientation to every registered
 * pane with the same class id. register and unregister add and remove panes in a map keyed by
 * class id, and each one queues a refresh on the event thread; window activation also triggers a
 * refresh. Selecting a menu item finds the first visible ExtendedSplitPane in the activated
 * TopComponent, reorients every pane that shares its class id, and stores the orientation in
 * module preferences, which getOrientation reads back with a caller default.
 */
package com.cyleno.ui.impl;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;
import org.openide.util.actions.Presenter;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

public final class SplitLayoutSwitcher {
    /**
     * Created lazily under the class lock in getDefault. The constructor adds listeners to the
     * static menu items, so a second instance would attach a second set of listeners.
     */
    private static SplitLayoutSwitcher theInstance;

    /**
     * Maps a class id to its live panes. It is guarded by locking on the map itself, and an entry
     * is dropped once its set becomes empty.
     */
    private final Map<String,Collection<ExtendedSplitPane>> class2split = new HashMap<String, Collection<ExtendedSplitPane>>(5);

    /**
     * Static, so every action and presenter shares these two items, and their selection always
     * mirrors the pane last refreshed.
     */
    private static final JRadioButtonMenuItem menuItemHorizontal = new JRadioButtonMenuItem(NbBundle.getMessage(SplitLayoutSwitcher.class, "Menu_HORIZONTAL")); // NOI18N
    private static final JRadioButtonMenuItem menuItemVertical = new JRadioButtonMenuItem(NbBundle.getMessage(SplitLayoutSwitcher.class, "Menu_VERTICAL")); // NOI18N

    /** Creates a new instance of SplitLayoutSwitcher */
    private SplitLayoutSwitcher() {
        // listen to window activation to find the active split pane
        WindowManager.getDefault().getRegistry().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                // Only the activation property matters here, because the active pane can change
                // only when another window becomes active.
                if ("activated".equals(evt.getPropertyName())) // NOI18N
                    refresh();
            }
        });

        // initial states
        menuItemHorizontal.setEnabled(false);
        menuItemVertical.setEnabled(false);
        // Only SELECTED acts. When refresh changes the selection, this listener also fires, but
        // switchLayout then finds the orientation already matching, so it only rewrites the
        // preference.
        menuItemHorizontal.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED)
                    switchLayout(false);
            }
        });
        menuItemVertical.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(final ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED)
                    switchLayout(true);
            }
        });
    }

    public static SplitLayoutSwitcher getDefault() {
        // The lock keeps two threads from both seeing null and building two instances.
        synchronized (SplitLayoutSwitcher.class) {
            if (null == theInstance)
                theInstance = new SplitLayoutSwitcher();
            return theInstance;
        }
    }

    /**
     * Returns the stored orientation for the class id, or defaultOrientation if none has been
     * stored yet.
     */
    public int getOrientation(final String classId, final int defaultOrientation) {
        return getPreferences().getInt(classId, defaultOrientation);
    }

    void register(final ExtendedSplitPane splitPane) {
        synchronized (class2split) {
            Collection<ExtendedSplitPane> panes = class2split.get(splitPane.classId);
            if (null == panes) {
                panes = new HashSet<ExtendedSplitPane>(20);
                class2split.put(splitPane.classId, panes);
            }
            panes.add(splitPane);
        }
        // The refresh is queued on the event dispatch thread, so the Swing menu items are touched
        // there and only after the map lock is released.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    void unregister(final ExtendedSplitPane splitPane) {
        synchronized (class2split) {
            final Collection<ExtendedSplitPane> panes = class2split.get(splitPane.classId);
            if (null != panes) {
                panes.remove(splitPane);
                // Removing the empty set keeps the map from holding class ids that have no panes
                // left.
                if (panes.isEmpty())
                    class2split.remove(splitPane.classId);
            }
        }
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    private void refresh() {
        refresh(findSplitPane());
    }

    /**
     * A null pane disables both items. Otherwise both are enabled and only the item matching the
     * pane's orientation is selected.
     */
    private void refresh(final ExtendedSplitPane split) {
        boolean enable = false;
        if (null != split) {
            enable = true;
            menuItemHorizontal.setSelected(split.getOrientation() == JSplitPane.HORIZONTAL_SPLIT);
            menuItemVertical.setSelected(split.getOrientation() == JSplitPane.VERTICAL_SPLIT);
        }
        menuItemHorizontal.setEnabled(enable);
        menuItemVertical.setEnabled(enable);
    }

    private ExtendedSplitPane findSplitPane() {
        final TopComponent tc = WindowManager.getDefault().getRegistry().getActivated();
        if (null == tc)
            return null;
        return findSplitPane(tc);
    }

    /**
     * Searches depth first in child order and skips invisible components together with their
     * subtrees. The first match wins, and the search does not look inside a found pane.
     */
    private ExtendedSplitPane findSplitPane(final Container container) {
        for (final Component c : container.getComponents()) {
            if (null != c && c.isVisible()) {
                if (c instanceof ExtendedSplitPane)
                    return (ExtendedSplitPane) c;
                if (c instanceof Container) {
                    final ExtendedSplitPane res = findSplitPane((Container) c);
                    if (null != res)
                        return res;
                }
            }
        }
        return null;
    }

    private void switchLayout(final boolean vertical) {
        final ExtendedSplitPane split = findSplitPane();
        if (null != split) {
            synchronized (class2split) {
                Collection<ExtendedSplitPane> panes = class2split.get(split.classId);
                // The active pane may not be registered. In that case a set holding only that pane
                // is created, so it still gets switched.
                if (null == panes) {
                    panes = new HashSet<ExtendedSplitPane>(20);
                    panes.add(split);
                    class2split.put(split.classId, panes);
                }
                final int orientation = vertical ? JSplitPane.VERTICAL_SPLIT : JSplitPane.HORIZONTAL_SPLIT;
                for (final ExtendedSplitPane splitPane : panes) {
                    if (splitPane.getOrientation() != orientation) {
                        splitPane.setOrientation(orientation);
                        // Only panes that actually change orientation get their divider moved to
                        // the middle; panes already in the target orientation keep their divider
                        // where it is.
                        splitPane.setDividerLocation(0.5d);
                    }
                }
                // Stored under the class id, so later getOrientation calls for that id return the
                // new orientation.
                getPreferences().putInt(split.classId, orientation);
            }
        }
        // Runs even when no pane was found, and in that case disables both items.
        refresh(split);
    }

    private Preferences getPreferences() {
        return NbPreferences.forModule(SplitLayoutSwitcher.class).node("prefSplitterLayout"); // NOI18N
    }

    public static Action createVertical() {
        return new SplitLayoutSwitcherAction(true);
    }

    public static Action createHorizontal() {
        return new SplitLayoutSwitcherAction(false);
    }

    /**
     * actionPerformed does nothing, because the work is done by the item listeners on the shared
     * menu items that getMenuPresenter returns.
     */
    private static class SplitLayoutSwitcherAction extends AbstractAction implements Presenter.Menu {
        private final boolean vertical;

        public SplitLayoutSwitcherAction(final boolean vertical) {
            super();
            this.vertical = vertical;
            // Builds the singleton early, so its listeners are attached before the menu item is
            // first shown.
            SplitLayoutSwitcher.getDefault(); // preload
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
        }

        public JMenuItem getMenuPresenter() {
            return vertical ? menuItemVertical : menuItemHorizontal;
        }
    }
}
