/*
 * Keeps track of which table, table pair or exportable component was focused last inside each
 * TopComponent, and keeps an enabled flag that is true while the activated TopComponent has a
 * showing tracked component. Each register overload attaches focus, hierarchy and (for tables)
 * popup-menu listeners. On focus gain, a TrackingItem is pushed to the front of a list stored as a
 * client property on the enclosing TopComponent, under the name given to the constructor.
 * getCurrent reads that list for the activated TopComponent, and updateEnabled turns the result
 * into the flag, firing change listeners only when the flag flips. The popup menu offers copy,
 * print and export for the clicked table.
 */
package com.cyleno.ui.impl;

import com.cyleno.ui.api.Exportable;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.ChangeListener;

import org.openide.util.ChangeSupport;
import org.openide.util.NbBundle;
import org.openide.util.Parameters;
import org.openide.windows.TopComponent;

/**
 * Per-window focus tracker shared by the export and print code; its state lives partly in the
 * enabled flag and partly in TopComponent client properties.
 */
class TableTracker
{
    /**
     * Client-property key under which each TopComponent stores its list of TrackingItems, most
     * recently focused first.
     */
    private final String propertyName;
    private boolean enabled = false;
    /**
     * Notifies listeners added through addChangeListener, with this tracker as the event source.
     */
    private final ChangeSupport changeSupport = new ChangeSupport(this);
    
    TableTracker(String name)
    {
        // Rejects a null or empty name, because the name is the client-property key used by every
        // lookup.
        Parameters.notEmpty("name", name);
        
        this.propertyName = name;
        
        // Re-evaluates the flag whenever the activated TopComponent changes, since getCurrent only
        // looks at the activated one.
        TopComponent.getRegistry().addPropertyChangeListener(new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                if(TopComponent.Registry.PROP_ACTIVATED.equals(evt.getPropertyName()))
                    updateEnabled();
            }
        });
        
    }
    
    /**
     * Tracks a single table; with printOnly set, the popup's Export item is disabled and the flag
     * is stored in the TrackingItem.
     */
    public void register(final String title, final JTable table, boolean printOnly)
    {
        table.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusGained(FocusEvent e)
            {
                // Focus can arrive before the table is placed in a TopComponent; such focus events
                // are ignored because there is nowhere to store the item.
                TopComponent tc = (TopComponent)SwingUtilities.getAncestorOfClass(TopComponent.class, table);
                if(null == tc)
                {
                    return;
                }
                
                addTrackingItem(tc, new TrackingItem(title, table, null, null, null, printOnly));
                updateEnabled();
            }
        });
        // Rechecks the flag when the table stops showing, so a hidden table no longer keeps
        // actions enabled.
        table.addHierarchyListener(createHierarchyListener(table));
        addPopupListener(table, title, table, null, printOnly);
    }
    
    /**
     * Tracks a main table together with a bottom table that share one TrackingItem; focusing
     * either table records the same pair.
     */
    public void register(final String title, final JTable mainTable, final JTable bottomTable)
    {
        FocusListener fl = new FocusAdapter()
        {
            @Override
            public void focusGained(FocusEvent e)
            {
                // The TopComponent is always resolved from the main table, even when the bottom
                // table received focus.
                TopComponent tc = (TopComponent)SwingUtilities.getAncestorOfClass(TopComponent.class, mainTable);
                if(null == tc)
                {
                    return;
                }

                addTrackingItem(tc, new TrackingItem(title, mainTable, bottomTable, null, null, false));
                updateEnabled();
            }
        };
        mainTable.addFocusListener(fl);
        bottomTable.addFocusListener(fl);
        // Only the main table gets a hierarchy listener, because getCurrent tests only the main
        // table's visibility for table items.
        mainTable.addHierarchyListener(createHierarchyListener(mainTable));
        addPopupListener(mainTable, title, mainTable, bottomTable, false);
        addPopupListener(bottomTable, title, mainTable, bottomTable, false);
    }
    
    /**
     * Tracks any component backed by an Exportable; the item has no tables, so getCurrent judges
     * it by whether focusableComponent is showing.
     */
    public void register(final JComponent focusableComponent, final Exportable exportable)
    {
        focusableComponent.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusGained(FocusEvent e)
            {
                TopComponent tc = (TopComponent)SwingUtilities.getAncestorOfClass(TopComponent.class, focusableComponent);
                if(null == tc)
                {
                    return;
                }

                addTrackingItem(tc, new TrackingItem(null, null, null, exportable, focusableComponent, false));
                updateEnabled();
            }
        });
        focusableComponent.addHierarchyListener(createHierarchyListener(focusableComponent));
    }
    
    public boolean isEnabled()
    {
        return enabled;
    }
    
    public void addChangeListener(ChangeListener l) {
        changeSupport.addChangeListener(l);
    }
    
    public void removeChangeListener(ChangeListener l) {
        changeSupport.removeChangeListener(l);
    }

    /**
     * Returns the first item in the activated TopComponent's list that is still usable, so the
     * most recently focused showing component wins; returns null when nothing qualifies.
     */
    TrackingItem getCurrent()
    {
        TopComponent activeTc = TopComponent.getRegistry().getActivated();
        if(null == activeTc) return null;
        Object obj = activeTc.getClientProperty(propertyName);
        if(null == obj) return null;
        if(!(obj instanceof List))
        {
            Logger.getLogger(ExportsImpl.class.getName()).log(Level.INFO, "Invalid exporter reference in active TopComponent.");
            return null;
        }
        List items = (List)obj;
        for(int i = 0; i < items.size(); i++)
        {
            obj = items.get(i);
            if(!(obj instanceof TrackingItem))
                continue;
            TrackingItem ti = (TrackingItem)obj;
            // Table items whose main table has been removed from every TopComponent are skipped;
            // items with no main table pass this test and are judged by their exportable below.
            if(null == ti.mainTable || null != SwingUtilities.getAncestorOfClass(TopComponent.class, ti.mainTable))
            {
                if(null != ti.mainTable && ti.mainTable.isShowing())
                    return ti;
                // Applies only to items from the Exportable overload, whose focusable component is
                // always set.
                if(null != ti.exportable && ti.focusable.isShowing())
                    return ti;
            }
        }
        return null;
    }

    /**
     * Must run on the event dispatch thread because it queries Swing components; calls from other
     * threads repost themselves there and return at once.
     */
    private void updateEnabled()
    {
        if(!SwingUtilities.isEventDispatchThread())
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    updateEnabled();
                }
            });
            return;
        }
        setEnabled(null != getCurrent());
    }
    
    /**
     * Fires only on a real transition: for example, if the flag is false and getCurrent finds an
     * item, it fires once, and a second true result fires nothing.
     */
    private void setEnabled(boolean enabled)
    {
        boolean wasEnabled = this.enabled;
        this.enabled = enabled;
        if(wasEnabled != enabled)
            changeSupport.fireChange();
    }
    
    /**
     * Popup triggers come on press on some platforms and on release on others, so both events are
     * checked; consuming the event keeps later listeners from acting on the same click.
     */
    private void addPopupListener(JComponent c, final String title, final JTable mainTable, final JTable bottomTable, final boolean printOnly)
    {
        c.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                if (!e.isPopupTrigger()) return;
                e.consume();
                showPopup(e, title, mainTable, bottomTable, printOnly);
            }
            @Override
            public void mouseReleased(MouseEvent e)
            {
                if (!e.isPopupTrigger()) return;
                e.consume();
                showPopup(e, title, mainTable, bottomTable, printOnly);
            }
        });
    }
    
    /**
     * Builds a fresh menu on each trigger; the Copy entry and its separator appear only when the
     * main table has a TransferHandler.
     */
    private void showPopup(MouseEvent e, String title, JTable mainTable, JTable bottomTable, boolean printOnly)
    {
        JPopupMenu popup = new JPopupMenu();

        final TransferHandler th = mainTable.getTransferHandler();
        if(null != th)
        {
            Action copyAction = new AbstractAction(NbBundle.getMessage(TableTracker.class, "Action_COPY"))
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // Copies from the main table only, through its own TransferHandler, to the
                    // system clipboard.
                    th.exportToClipboard(mainTable, Toolkit.getDefaultToolkit().getSystemClipboard(), TransferHandler.COPY);
                }
            };
            popup.add(copyAction);
            popup.add(new JSeparator(SwingConstants.HORIZONTAL));
        }

        Action print = new AbstractAction(NbBundle.getMessage(TableTracker.class, "LBL_Print"))
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                ExportsImpl.getDefault().print(title, mainTable, bottomTable, null);
            }
        };

        Action export = new AbstractAction(NbBundle.getMessage(TableTracker.class, "LBL_Export"))
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                ExportsImpl.getDefault().export(title, mainTable, bottomTable, null);
            }
        };
        // Export stays visible but disabled for print-only tables, while Print is always enabled.
        export.setEnabled(!printOnly);

        popup.add(print);
        popup.add(export);
        
        popup.show(e.getComponent(), e.getX(), e.getY());
    }
    
    /**
     * Finds the scroll pane only when the table is the direct view of that pane's viewport; any
     * other nesting yields null.
     */
    private static JScrollPane findScrollPane(JTable table)
    {
        if(table.getParent() instanceof JViewport && table.getParent().getParent()instanceof JScrollPane)
            return (JScrollPane)table.getParent().getParent();
        return null;
    }
    
    /**
     * Returns the scroll pane's row-header view when that view is a JTable, for example a
     * row-number table shown beside the main one; returns null for a null table or any other
     * arrangement.
     */
    static JTable findRowTable(JTable table)
    {
        if(null == table)
            return null;
        JScrollPane scroll = findScrollPane(table);
        if(null == scroll)
            return null;
        JViewport rowView = scroll.getRowHeader();
        if(null == rowView)
            return null;
        Component c = rowView.getView();
        if(c instanceof JTable)
            return (JTable)c;
        return null;
    }
    
    /**
     * True only when the scroll pane's column header currently shows this table's own header; a
     * table outside a scroll pane counts as having no visible header.
     */
    static boolean isTableHeaderVisible(JTable table)
    {
        JScrollPane scroll = findScrollPane(table);
        if(null == scroll)
            return false;
        JViewport columnView = scroll.getColumnHeader();
        if(null == columnView)
            return false;
        return table.getTableHeader() == columnView.getView();
    }
    
    private HierarchyListener createHierarchyListener(final JComponent comp)
    {
        return new HierarchyListener()
        {
            @Override
            public void hierarchyChanged(HierarchyEvent e)
            {
                // Reacts only to showing-state changes, and only when the component has stopped
                // showing; gaining visibility is left to the focus and activation listeners.
                if(e.getID() == HierarchyEvent.HIERARCHY_CHANGED && (e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0)
                {
                    if(comp.isShowing()) return;
                    // The check is posted to a later event-queue turn, so getCurrent runs after
                    // the current hierarchy change has finished.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            updateEnabled();
                        }
                    });
                }
            }
        };
    }
    
    /**
     * Moves the item to the front of the list, creating and storing the list on the first use for
     * this TopComponent.
     */
    private void addTrackingItem(TopComponent tc, TrackingItem ti)
    {
        List items = null;
        Object obj = tc.getClientProperty(propertyName);
        if(obj instanceof List)
            items = (List)obj;
        else
        {
            items = new ArrayList(5);
            tc.putClientProperty(propertyName, items);
        }
        // The remove relies on TrackingItem.equals, so refocusing the same table or exportable
        // replaces its old entry instead of adding a duplicate.
        items.remove(ti);
        items.add(0, ti);
    }
    
    /**
     * Immutable record of one tracked target: a main table with an optional bottom table, or an
     * Exportable with the component that receives focus.
     */
    static class TrackingItem
    {
        public final JTable mainTable;
        public final JTable bottomTable;
        public final Exportable exportable;
        public final Component focusable;
        public final String title;
        public final boolean printOnly;
        
        private TrackingItem(String title, JTable mainTable, JTable bottomTable, Exportable ex, Component focusable, boolean printOnly)
        {
            this.title = title;
            this.mainTable = mainTable;
            this.bottomTable = bottomTable;
            exportable = ex;
            this.focusable = focusable;
            this.printOnly = printOnly;
        }

        /**
         * Compares tables, exportable, title and printOnly but not focusable, so two items with
         * the same exportable but different focus components count as equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final TrackingItem other = (TrackingItem) obj;
            if (this.mainTable != other.mainTable && (this.mainTable == null || !this.mainTable.equals(other.mainTable))) {
                return false;
            }
            if (this.bottomTable != other.bottomTable && (this.bottomTable == null || !this.bottomTable.equals(other.bottomTable))) {
                return false;
            }
            if (this.exportable != other.exportable && (this.exportable == null || !this.exportable.equals(other.exportable))) {
                return false;
            }
            if ((this.title == null) ? (other.title != null) : !this.title.equals(other.title)) {
                return false;
            }
            if (this.printOnly != other.printOnly) {
                return false;
            }
            return true;
        }

        /**
         * Hashes the same fields that equals compares, keeping it consistent with equals when
         * items are removed from the list.
         */
        @Override
        public int hashCode() {
            int hash = 7;
            hash = 71 * hash + (this.mainTable != null ? this.mainTable.hashCode() : 0);
            hash = 71 * hash + (this.bottomTable != null ? this.bottomTable.hashCode() : 0);
            hash = 71 * hash + (this.exportable != null ? this.exportable.hashCode() : 0);
            hash = 71 * hash + (this.title != null ? this.title.hashCode() : 0);
            hash = 71 * hash + (this.printOnly ? 1 : 0);
            return hash;
        }
    }
}
