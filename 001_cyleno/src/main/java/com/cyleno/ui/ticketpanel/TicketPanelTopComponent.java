/*
 * Shows the ticket held by the single activated node as a grid of boxes whose layout the user can
 * switch. Opening the window registers listeners with the lottery manager, the window registry and
 * number coloring. Each change of activated nodes runs attach(), which follows the node's Ticket
 * lookup and rebuilds the grid only when the ticket configuration or highlight provider changes;
 * otherwise it loads the ticket into the existing model. Closing removes every listener and clears
 * the tracked state. The window is a singleton, and serialization resolves back to that same
 * instance.
 */
package com.cyleno.ui.ticketpanel;

import com.cyleno.core.api.LotteryListener;
import com.cyleno.core.api.LotteryManager;
import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.ui.api.ControlsFactory;
import com.cyleno.ui.api.NumberColoring;
import com.cyleno.ui.api.NumberHighlightProvider;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.Collection;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * A window displaying a ticket panel - a rectangle consisting of boxes where
 * number can be scored. The panel layouts can be switched.<br>
 * The component listens to changes of activated node. The node should define a
 * Ticket object instance in its lookup.
 */
public final class TicketPanelTopComponent extends TopComponent {

    /**
     * Lazily created by getDefault; readResolve of the serialized helper also returns it, so there
     * is one window per application.
     */
    private static TicketPanelTopComponent instance;
    
    /**
     * Used both as preferredID() and as the key findInstance passes to the window manager, so the
     * two must stay equal.
     */
    private static final String PREFERRED_ID = "TicketPanelTopComponent"; // NOI18N
    private LotteryListener lotteryListener;
    private PropertyChangeListener registryListener;
    private Node activatedNode;
    /**
     * The configuration and highlighter the current grid was built for; attach compares against
     * them to decide whether a rebuild is needed.
     */
    private TicketConfig currentConfig;
    private NumberHighlightProvider currentHighlightProvider;
    private Ticket currentTicket;
    /**
     * Lookup result of the activated node; it is replaced whenever the node changes, and the
     * listener is removed from the old result first.
     */
    private Lookup.Result<Ticket> ticketResult;
    private LookupListener lkpListener;
    /**
     * Stays null until switchContent first builds a grid, which is why switchCurrentTicket checks
     * it.
     */
    private BoxGridModel model;
    private BoxGrid grid;
    private final LayoutSelector layoutSelector;

    // Gui components:
    private JPanel bottomPanel;
    private JPanel contentPanel;

    private TicketPanelTopComponent() {
        initComponents();
        setName(NbBundle.getMessage(TicketPanelTopComponent.class, "CTL_TicketPanelTopComponent"));
        setToolTipText(NbBundle.getMessage(TicketPanelTopComponent.class, "HINT_TicketPanelTopComponent"));
        setIcon(ImageUtilities.loadImage("com/cyleno/ui/resources/ticket_panel_window.png", true));
        // Keeps the preferred size when the window is slid in:
        putClientProperty("netbeans.winsys.tc.keep_preferred_size_when_slided_in", Boolean.TRUE);
        // initComponents added bottomPanel, but it is taken out here so that only switchContent
        // puts it back, next to a real grid; the no-selection view never shows it.
        contentPanel.remove(bottomPanel);
        layoutSelector = LayoutSelector.createDefault();
        // A new layout gets a freshly built model that holds no ticket, so the current ticket is
        // reloaded right after the content switch.
        layoutSelector.addChangeListener (new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                switchContent();
                switchCurrentTicket();
            }
        });
        bottomPanel.add (layoutSelector.getComponent(), BorderLayout.CENTER);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        contentPanel = new javax.swing.JPanel();
        bottomPanel = new javax.swing.JPanel();

        setLayout(new java.awt.BorderLayout());

        contentPanel.setBackground(javax.swing.UIManager.getDefaults().getColor("Table.background"));
        contentPanel.setLayout(new java.awt.BorderLayout(0, 3));

        bottomPanel.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 0, 0, 0, javax.swing.UIManager.getDefaults().getColor("ToolBar.shadow")));
        bottomPanel.setLayout(new java.awt.BorderLayout());
        contentPanel.add(bottomPanel, java.awt.BorderLayout.SOUTH);

        add(contentPanel, java.awt.BorderLayout.CENTER);
    }

    /**
     * Gets default instance. To obtain the singleton instance, use {@link #findInstance}.
     */
    public static synchronized TicketPanelTopComponent getDefault() {
        if (instance == null) {
            instance = new TicketPanelTopComponent();
        }
        return instance;
    }

    /**
     * Obtain the TicketPanelTopComponent instance. Never call {@link #getDefault} directly!
     */
    public static synchronized TicketPanelTopComponent findInstance() {
        // The window system may hold an instance restored from saved state; when none is found, or
        // it has another type, a warning is logged and the lazy singleton is returned instead.
        TopComponent win = WindowManager.getDefault().findTopComponent(PREFERRED_ID);
        if (win == null) {
            Logger.getLogger(TicketPanelTopComponent.class.getName()).warning(
                    "Cannot find " + PREFERRED_ID + " component. It will not be located properly in the window system.");
            return getDefault();
        }
        if (win instanceof TicketPanelTopComponent) {
            return (TicketPanelTopComponent)win;
        }
        Logger.getLogger(TicketPanelTopComponent.class.getName()).warning(
                "There seem to be multiple components with the '" + PREFERRED_ID +
                "' ID. That is a potential source of errors and unexpected behavior.");
        return getDefault();
    }

    @Override
    public int getPersistenceType() {
        // Window state is always saved; writeReplace makes the saved form the small helper class.
        return TopComponent.PERSISTENCE_ALWAYS;
    }

    @Override
    public void componentOpened() {
        // The listener getters return the same lazily created objects each time, so
        // componentClosed removes exactly what was added here.
        LotteryManager.getDefault().addListener(getLotteryListener());
        getRegistry().addPropertyChangeListener(getRegistryListener());
        NumberColoring.register(this);
        // The registry listener only reports later changes, so the current selection is picked up
        // explicitly when the window opens.
        attach();
    }

    @Override
    public void componentClosed() {
        detach();
        getRegistry().removePropertyChangeListener(getRegistryListener());
        LotteryManager.getDefault().removeListener(getLotteryListener());
        NumberColoring.unregister(this);
    }

    private void attach() {
        Node node = null;
        NumberHighlightProvider highlighter = null;
        // Node and highlighter are taken only when exactly one node is activated; with zero or
        // several nodes, both stay null.
        Node[] nodes = getRegistry().getActivatedNodes();
        if (nodes.length == 1) {
            node = nodes[0];
            Lookup lkp = node.getLookup();
            highlighter = lkp.lookup(NumberHighlightProvider.class);
        }
        attach(node, highlighter);
    }

    private void attach(Node node, NumberHighlightProvider highlighter) {
        // The Ticket lookup is subscribed anew only when the node differs; reselecting the same
        // node keeps the existing result and listener.
        if (null == activatedNode || !activatedNode.equals(node)) {
            if (null != ticketResult) {
                ticketResult.removeLookupListener(getLookupListener());
                ticketResult = null;
            }
            activatedNode = node;
            if (null != activatedNode) {
                //A new node has been selected and activatedNodes property changed.
                // Let's see if it has got a Ticket instance in its lookup.
                Lookup lkp = activatedNode.getLookup();
                ticketResult = lkp.lookup(new Lookup.Template<>(Ticket.class));
                ticketResult.addLookupListener(getLookupListener());
                // Queries the result once so that it is initialized and starts reporting changes
                // to the listener just added.
                ticketResult.allInstances();
                currentTicket = lkp.lookup(Ticket.class);
            }
        }

        TicketConfig config = null == currentTicket ? null : currentTicket.getConfig();
        // A rebuild happens when no configuration is known, when the ticket's configuration is a
        // different object (identity, not equals), or when the highlighter differs by both
        // reference and equals. Example: the same node reactivated with an equal highlighter and
        // the same configuration only reloads the ticket.
        if (null == currentConfig || currentConfig != config
                || !(currentHighlightProvider == highlighter
                || null != currentHighlightProvider && currentHighlightProvider.equals(highlighter))) {

            currentConfig = config;
            currentHighlightProvider = highlighter;
            // The selector is refreshed before switchContent reads its selected factory for the
            // new configuration.
            layoutSelector.refresh();
            switchContent();
            switchCurrentTicket();
        } else {
            switchCurrentTicket();
        }
    }

    private void detach() {
        if (null != ticketResult) {
            ticketResult.removeLookupListener(getLookupListener());
            ticketResult = null;
        }
        // With all fields cleared, the next attach treats any node as new and rebuilds the grid.
        activatedNode = null;
        currentConfig = null;
        currentTicket = null;
        currentHighlightProvider = null;
    }

    private LotteryListener getLotteryListener() {
        if (null == lotteryListener) {
            lotteryListener = new LotteryListener() {

                @Override
                public boolean lotteryClosing(boolean isAppClosing, String reason) {
                    // don't stop
                    return true;
                }

                @Override
                public void lotteryOpened() {
                    // A newly opened lottery may change what the selected node provides, so the
                    // window reattaches to the current selection.
                    attach();
                }

                @Override
                public void lotteryClosed() {
                    // Only the tracked state is dropped here; the displayed content is not
                    // rebuilt.
                    detach();
                }
            };
        }
        return lotteryListener;
    }

    private PropertyChangeListener getRegistryListener() {
        if (null == registryListener) {
            registryListener = new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    if ("activatedNodes".equals(evt.getPropertyName())) {
                        attach();
                    }
                }
            };
        }
        return registryListener;
    }

    private LookupListener getLookupListener() {
        if (null == lkpListener) {
            lkpListener = new LookupListener() {

                @Override
                public void resultChanged(LookupEvent ev) {
                    Ticket newTicket = null;
                    // Exactly one ticket is taken; none or two or more give a null ticket, meaning
                    // nothing is selected.
                    Collection<? extends Ticket> tickets = ticketResult.allInstances();
                    if (tickets.size() == 1) {
                        newTicket = tickets.iterator().next();
                    }
                    currentTicket = newTicket;
                    switchCurrentTicket();
                }
            };
        }
        return lkpListener;
    }

    private void switchCurrentTicket() {
        // ticket might be null, which is OK and means no ticket selected
        if (null != currentTicket && currentConfig != currentTicket.getConfig()) {
            currentConfig = currentTicket.getConfig();
            switchContent();
        }
        if (null != model) {
            model.showTicket(currentTicket);
        }
    }

    /**
     * Always replaces the whole content: either a placeholder or a new model and grid built by the
     * selected factory.
     */
    private void switchContent() {
        GridModelFactory modelFactory = layoutSelector.getSelectedFactory();
        contentPanel.removeAll();
        // Without a factory or a configuration there is nothing to lay out, so the placeholder is
        // shown and the existing model is left as it is.
        if (null == modelFactory || null == currentConfig) {
            // the configuration is missing so nothing to display ...
            contentPanel.add(ControlsFactory.createNoSelectionComponent(), BorderLayout.CENTER);
        } else {
            model = modelFactory.createGridModel(currentConfig, currentHighlightProvider);
            grid = new BoxGrid(model);
            // Without a highlight provider the grid is shown but disabled.
            grid.setEnabled(null != currentHighlightProvider);
            contentPanel.add(grid, BorderLayout.CENTER);
            contentPanel.add(bottomPanel, BorderLayout.SOUTH);
            // The layout selector strip is shown only for configurations with a single main pool.
            bottomPanel.setVisible(currentConfig.isSingleMainPool());
        }
    }

    /**
     * Serialization stores the helper instead of the component and its listeners and Swing state.
     */
    public Object writeReplace() {
        return new ResolvableHelper();
    }

    @Override
    protected String preferredID() {
        return PREFERRED_ID;
    }

    @Override
    public HelpCtx getHelpCtx() {
        return new HelpCtx("com.cyleno.ui.ticketpanel.TicketPanelTopComponent");
    }

    final static class ResolvableHelper implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Deserialization yields the shared instance rather than a second window.
         */
        public Object readResolve() {
            return TicketPanelTopComponent.getDefault();
        }
    }
}
