/*
 * Keeps the one shared choice of number coloring, the list of colorings found in the default
 * Lookup, and the components that must repaint when that choice changes. A coloring can be
 * attached to a window through useColoringFrom. When that window is activated, and the manager is
 * enabled and not locked, its coloring becomes the selected one. Changes of selection or enabled
 * state reach registered components as repaints queued on the Swing event thread, while
 * ChangeSupport tells listeners to refresh. setColoring lets Accessor refuse a coloring before the
 * old one is deactivated.
 */
package com.cyleno.ui.coloring;

import com.cyleno.ui.api.NumberColoring;
import com.cyleno.ui.impl.Accessor;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;

import org.openide.util.ChangeSupport;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;
import org.openide.util.Parameters;
import org.openide.util.WeakSet;
import org.openide.windows.TopComponent;

public class NumberColoringManager {
    /**
     * Holder idiom: the single instance, with its registry and lookup listeners, is built by class
     * loading on the first getDefault call, so this happens once.
     */
    private static class Holder {
        private static NumberColoringManager theInstance = new NumberColoringManager();
    }

    /**
     * Client property key under which a window keeps the coloring attached to it by
     * useColoringFrom.
     */
    private static final String PROP_COLORING = "__number_coloring__";
    protected final ChangeSupport changeSupport = new ChangeSupport(this);
    private final Lookup.Result<NumberColoring> lookupRes;
    /**
     * Last coloring read from an activated or explicitly tagged window. It is recorded even while
     * the manager is locked, so that unlocking can apply it later.
     */
    private NumberColoring tcColoring;
    private String tcDescription;
    /**
     * Starts as NONE and never becomes null, because setCurrentColoring rejects null.
     */
    private NumberColoring selectedColoring = NumberColoring.NONE;
    /**
     * A weak set, so registering does not keep a component alive. Register, unregister and the
     * copy in notifyComponents all synchronize on the set itself.
     */
    private final Set<Component> registeredComponents = new WeakSet<Component>(50);
    /**
     * Kept sorted by display name. Its own monitor guards the rebuild after a lookup change and
     * the copy in getColorings.
     */
    private final ArrayList<NumberColoring> colorings = new ArrayList<NumberColoring>(20);
    private boolean enabled = false;
    private boolean locked = false;
    private String coloringSourceDescription;

    private NumberColoringManager() {
        // Window activation events drive useColoringFromActiveWindow; they are ignored while the
        // manager is disabled.
        TopComponent.getRegistry().addPropertyChangeListener(createTopComponentListener());
        lookupRes = Lookup.getDefault().lookupResult(NumberColoring.class);
        colorings.addAll(lookupRes.allInstances());
        // The Collator compares names by the rules of the default locale, not by raw char codes.
        final Collator collator = Collator.getInstance();
        Collections.sort(colorings, new Comparator<NumberColoring>() {
            @Override
            public int compare(NumberColoring o1, NumberColoring o2) {
                return collator.compare(o1.getDisplayName(), o2.getDisplayName());
            }
        });
        lookupRes.addLookupListener(new LookupListener() {
            @Override
            public void resultChanged(LookupEvent ev) {
                // The list is rebuilt under its lock, so getColorings never copies a half-filled
                // list.
                synchronized (colorings) {
                    colorings.clear();
                    colorings.addAll(lookupRes.allInstances());
                    Collections.sort(colorings, new Comparator<NumberColoring>() {
                        @Override
                        public int compare(NumberColoring o1, NumberColoring o2) {
                            return collator.compare(o1.getDisplayName(), o2.getDisplayName());
                        }
                    });
                    // Listeners are told on the event thread. Components repaint only if the
                    // selected coloring is still among those offered.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            changeSupport.fireChange();
                            if (colorings.contains(selectedColoring)) {
                                notifyComponents();
                            }
                        }
                    });
                }
            }
        });
    }

    public static NumberColoringManager getDefault() {
        return Holder.theInstance;
    }

    public NumberColoring getCurrentColoring() {
        // While disabled, callers see NONE but selectedColoring keeps the user's choice, so
        // enabling again restores it.
        return enabled ? selectedColoring : NumberColoring.NONE;
    }

    public void notifyColoringChanged(NumberColoring nc) {
        // This is an identity check, so changes to colorings that are not selected are ignored.
        if (nc == selectedColoring) {
            notifyComponents();
            changeSupport.fireChange();
        }
    }

    public void useColoringFrom(Component source, NumberColoring coloring) {
        // The coloring is stored on the window that owns the component, so activating that window
        // later applies it again. A source outside any TopComponent is ignored.
        TopComponent tc = findOwner(source);
        if (null != tc) {
            tc.putClientProperty(PROP_COLORING, coloring);
            useColoringFromWindow(tc);
        }
    }

    /**
     * Register component to be notified about coloring manager.
     * @param componentToNotify component to be notified about coloring manager.
     */
    public void register(Component componentToNotify) {
        // A null component throws. Registering a component that is already registered does
        // nothing.
        Parameters.notNull("componentToNotify", componentToNotify);
        synchronized (registeredComponents) {
            if (registeredComponents.contains(componentToNotify)) {
                return;
            }
            registeredComponents.add(componentToNotify);
        }
    }

    /**
     * Remove component from notification list.
     * @param componentToNotify component to be unregistered.
     */
    public void unregister(Component componentToNotify) {
        Parameters.notNull("componentToNotify", componentToNotify);
        synchronized (registeredComponents) {
            registeredComponents.remove(componentToNotify);
        }
    }

    void setEnabled(boolean _enable) {
        // A repeated value does nothing. Otherwise components repaint, because getCurrentColoring
        // flips between NONE and the selected coloring.
        if (enabled == _enable) {
            return;
        }
        enabled = _enable;
        notifyComponents();
    }

    void setLocked(boolean _locked) {
        if (locked == _locked) {
            return;
        }
        locked = _locked;
        // On unlock, catch up with the coloring of the last window seen while locked, unless it is
        // already selected or no window coloring was recorded.
        if (!locked && selectedColoring != tcColoring && tcColoring != NumberColoring.NONE && null != tcColoring) {
            setColoring(tcColoring);
            changeSupport.fireChange();
        }
    }

    /**
     * Set new coloring.
     * @param newColoring new coloring.
     * @return <code>true</code> if the given coloring is now selected, <code>false</code> if its activation was refused
     */
    boolean setColoring(NumberColoring newColoring) {
        // Selecting the current coloring again succeeds without asking Accessor.
        if (selectedColoring == newColoring) {
            return true;
        }
        if (Accessor.DEFAULT.onActivate(newColoring)) {
            // This is read before the switch, so while the manager is disabled it is NONE rather
            // than the previous selection.
            NumberColoring oldColoring = getCurrentColoring();
            // A coloring that came from a window carries that window's description as its source.
            if (newColoring == tcColoring) {
                // special case
                coloringSourceDescription = tcDescription;
            }
            // The order is: the new coloring is activated, then selected and repainted, and only
            // then is the old one deactivated.
            setCurrentColoring(newColoring);
            Accessor.DEFAULT.onDeactivate(oldColoring);
            return true;
        }
        return false;
    }

    List<? extends NumberColoring> getColorings() {
        ArrayList<NumberColoring> res;
        synchronized (colorings) {
            res = new ArrayList<NumberColoring>(colorings.size() + 1);
            res.addAll(colorings);
            // The selection may be absent from the lookup list, so it goes first so the combo can
            // still show it. For example, if the list is [A, B] and C is selected, the result is
            // [C, A, B].
            if (!res.contains(selectedColoring)) {
                res.add(0, selectedColoring);
            }
        }
        return res;
    }

    private void setCurrentColoring(NumberColoring nc) {
        Parameters.notNull("number coloring", nc);
        if (nc == selectedColoring) {
            return;
        }
        selectedColoring = nc;
        notifyComponents();
    }

    private PropertyChangeListener createTopComponentListener() {
        return new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // While disabled, window activation does not even update tcColoring.
                if (!isEnabled()) {
                    return;
                }
                if (TopComponent.Registry.PROP_ACTIVATED.equals(evt.getPropertyName())) {
                    useColoringFromActiveWindow();
                }
            }
        };
    }

    private void useColoringFromActiveWindow() {
        useColoringFromWindow(TopComponent.getRegistry().getActivated());
    }

    private void useColoringFromWindow(TopComponent tc) {
        if (null == tc) {
            return;
        }
        NumberColoring nc = getColoringFrom(tc);
        // A window with no coloring, or with NONE, leaves every field untouched and fires nothing.
        if (null != nc && NumberColoring.NONE != nc) {
            tcColoring = nc;
            tcDescription = NbBundle.getMessage(NumberColoringManager.class, "TC_Coloring_Descr", tc.getName());
            // When disabled or locked, the window's coloring is only remembered. The change is
            // still fired so that the toolbar refreshes.
            if (isEnabled() && !isLocked()) {
                setCurrentColoring(nc);
                coloringSourceDescription = tcDescription;
            }
            changeSupport.fireChange();
        }
    }

    private NumberColoring getColoringFrom(TopComponent tc) {
        Object value = tc.getClientProperty(PROP_COLORING);
        if (value instanceof NumberColoring) {
            return (NumberColoring) value;
        }
        return null;
    }

    boolean isLocked() {
        return locked;
    }

    boolean isEnabled() {
        return enabled;
    }

    final void addChangeListener(ChangeListener l) {
        changeSupport.addChangeListener(l);
    }

    final void removeChangeListener(ChangeListener l) {
        changeSupport.removeChangeListener(l);
    }

    private void notifyComponents() {
        // Repaints are deferred to the event thread. The set is copied under its lock, so
        // iterating does not race register or unregister.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                ArrayList<Component> toNotify = null;
                synchronized (registeredComponents) {
                    toNotify = new ArrayList<Component>(registeredComponents);
                }
                for (Component c : toNotify) {
                    // Components that are not on screen are skipped, since nothing of theirs is
                    // visible to repaint.
                    if (c.isShowing() && c.isVisible()) {
                        c.repaint();
                        // A table's header is a separate component, so it is repainted explicitly.
                        if (c instanceof JTable) {
                            JTable table = (JTable) c;
                            if (null != table.getTableHeader()) {
                                table.getTableHeader().repaint();
                            }
                        }
                    }
                }
            }
        });
    }

    private TopComponent findOwner(Component c) {
        if (null == c) {
            return null;
        }
        if (c instanceof TopComponent) {
            return (TopComponent) c;
        }
        // Walks up the parent chain and returns null when no TopComponent encloses the component.
        return (TopComponent) SwingUtilities.getAncestorOfClass(TopComponent.class, c);
    }

    String getColoringSourceDescription() {
        if (!enabled) {
            return null;
        }
        // The coloring's own description wins. Otherwise the description of the window it came
        // from is used.
        if (null != getCurrentColoring().getDescription()) {
            return getCurrentColoring().getDescription();
        }
        return coloringSourceDescription;
    }
}
