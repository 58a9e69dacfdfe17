/*
 * Hosts a window for the current ticket package that swaps its centre between subclass-built
 * content and a no-lottery component as lotteries open and close. It keeps a one-node
 * activated-node lookup holding the ticket config, the package and the current selection.
 * Subclasses build the content and report selection through ticketSelectionChanged, while this
 * class keeps the status label ("selected / total") and the replace, find and delete actions in
 * step. Tagging and deleting rewrite the whole package: every ticket is streamed into a temporary
 * file, which becomes the package content unless the task was cancelled. The lottery listener is
 * added in componentOpened and removed in componentClosed, and package listeners are held weakly.
 */
package com.cyleno.ui.ticketpackage;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.LotteryListener;
import com.cyleno.core.api.LotteryManager;
import com.cyleno.core.api.TaskExecutor;
import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.TicketBuffer;
import com.cyleno.core.api.io.TicketFileDescriptor;
import com.cyleno.core.api.io.TicketFileManager;
import com.cyleno.core.api.io.TicketInputStream;
import com.cyleno.core.api.io.TicketInputStreamProvider;
import com.cyleno.core.api.io.TicketOutputStream;
import com.cyleno.core.api.ticketpackage.TicketPackage;
import com.cyleno.core.api.ticketpackage.WritePackageAccessor;
import com.cyleno.core.impl.PkgAccessor;
import com.cyleno.ui.api.ActionFactory;
import com.cyleno.ui.api.ControlsFactory;
import com.cyleno.ui.impl.Utilities;
import com.cyleno.util.ProgressHandleWrapper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.actions.DeleteAction;
import org.openide.actions.FindAction;
import org.openide.actions.ReplaceAction;
import org.openide.awt.StatusDisplayer;
import org.openide.awt.UndoRedo;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.NbBundle;
import org.openide.util.Parameters;
import org.openide.util.WeakListeners;
import org.openide.util.actions.SystemAction;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.windows.TopComponent;

/**
 * Subclasses supply the visible parts through the create* methods and the index/selection hooks,
 * and must call ticketSelectionChanged whenever their selection changes so the lookup, actions and
 * status label stay in step.
 */
public abstract class AbstractPackageTopComponent extends TopComponent {

    /**
     * Attached to the current package whenever content is shown, and detached when the window
     * closes or no lottery is open.
     */
    private final UndoRedoWrapper undoRedo = new UndoRedoWrapper();
    private Action replaceTicketAction;
    private Action findTicketAction;
    private Action deleteTicketAction;
    private LotteryListener lotteryListener;
    /**
     * Created lazily and kept here as a strong reference, because the package only receives a weak
     * wrapper of it; without this field the listener could be collected.
     */
    PropertyChangeListener packageListener;
    /**
     * Only created when the subclass supplies no status bar content; it stays null otherwise, and
     * updateLastStreamName then does nothing.
     */
    private JLabel lastStreamLabel;
    /**
     * Selection state mirrored into activatedNodeContent: currentTicket is set for a single
     * selection, selectedTickets only when multi-selection is enabled, and both are removed from
     * the lookup before each new selection is applied.
     */
    private Ticket currentTicket = null;
    private TicketInputStreamProvider selectedTickets = null;
    private InstanceContent activatedNodeContent = null;
    private JPanel bottomPanel;
    private JSeparator bottomSepator;
    private JPanel mainContent;
    private JPanel statusContent;
    private JLabel statusLabel;
    private JPanel topPanel;

    /**
     * Creates new form AbstractPackageTopComponent
     */
    protected AbstractPackageTopComponent() {
        // The components must exist before the Aqua branch below touches bottomPanel.
        initComponents();

        if (Utilities.isAquaLaF()) {
            bottomPanel.setBackground(Utilities.getControlBackground());
        }
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        topPanel = new JPanel();
        bottomPanel = new JPanel();
        bottomSepator = new JSeparator();
        statusContent = new JPanel();
        statusLabel = new JLabel();
        mainContent = new JPanel();

        // The window uses a three-row grid: topPanel in row 0, mainContent in row 1 and
        // bottomPanel in row 2.
        setBackground(UIManager.getDefaults().getColor("TextField.background"));
        setOpaque(true);
        setLayout(new GridBagLayout());

        topPanel.setLayout(new BorderLayout());

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        add(topPanel, gridBagConstraints);

        bottomPanel.setLayout(new GridBagLayout());

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        // The separator spans both columns of the bottom panel, above the status row.
        bottomPanel.add(bottomSepator, gridBagConstraints);

        statusContent.setOpaque(false);
        statusContent.setLayout(new BorderLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        // statusContent takes the spare width in column 0, so statusLabel stays at the right edge
        // in column 1.
        bottomPanel.add(statusContent, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 4);
        bottomPanel.add(statusLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(bottomPanel, gridBagConstraints);

        mainContent.setBackground(UIManager.getDefaults().getColor("TextField.background"));
        mainContent.setLayout(new BorderLayout());

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        // mainContent is the only cell with vertical weight, so it takes all extra height between
        // the top and bottom panels.
        add(mainContent, gridBagConstraints);
    }

    @Override
    public int getPersistenceType() {
        // Always persisted, so the window is restored with the window system.
        return TopComponent.PERSISTENCE_ALWAYS;
    }

    @Override
    public void componentOpened() {
        //bind replace/find/delete actions to this TopComponent:
        ReplaceAction replace = SystemAction.get(ReplaceAction.class);
        // The global replace, find and delete actions act on this window by being keyed under
        // their action map keys.
        getActionMap().put(replace.getActionMapKey(),
                           getReplaceTicketAction());

        FindAction find = SystemAction.get(FindAction.class);
        getActionMap().put(find.getActionMapKey(),
                           getFindTicketAction());

        DeleteAction delete = SystemAction.get(DeleteAction.class);
        getActionMap().put(delete.getActionMapKey(),
                           getDeleteTicketAction());

        // getLotteryListener caches its instance, so the same object is later passed to
        // removeListener in componentClosed.
        LotteryManager.getDefault().addListener(getLotteryListener());
        // Builds the package view right away; if no package is current, the no-lottery component
        // is shown instead.
        switchContent(true);
    }

    @Override
    public void componentClosed() {
        undoRedo.detach();
        LotteryManager.getDefault().removeListener(getLotteryListener());
    }

    @Override
    public UndoRedo getUndoRedo() {
        return undoRedo;
    }

    private LotteryListener getLotteryListener() {
        if (null == lotteryListener) {
            lotteryListener = new LotteryListener() {

                @Override
                public boolean lotteryClosing(boolean isAppClosing, String reason) {
                    // Always allows the lottery to close; the view is swapped in lotteryClosed.
                    return true;
                }

                @Override
                public void lotteryOpened() {
                    switchContent(true);
                }

                @Override
                public void lotteryClosed() {
                    switchContent(false);
                }
            };
        }

        return lotteryListener;
    }

    private void switchContent(boolean lotteryOpened) {

        TicketPackage pkg = TicketPackage.getCurrent();

        // A closed-lottery event forces the no-lottery view even if TicketPackage.getCurrent()
        // still returns a package.
        if (null != pkg && lotteryOpened) {

            mainContent.removeAll();
            mainContent.add(createContent(), BorderLayout.CENTER);

            // The package only gets a weak wrapper, so it does not keep this window reachable; the
            // strong reference lives in packageListener.
            pkg.addPropertyChangeListener(WeakListeners.propertyChange(
                    getPackageListener(), pkg));
            // -1 means no selection, so the label reads "- / N".
            updateStatusLabel(-1);

            undoRedo.attach(pkg);

            Component top = createTopContent();
            topPanel.removeAll();
            // A null top component hides the whole top row instead of leaving an empty panel.
            if (null == top) {
                topPanel.setVisible(false);
            } else {
                topPanel.add(top, BorderLayout.CENTER);
                topPanel.setVisible(true);
            }

            Component status = createStatusBarContent();
            if (null == status) {
                // If the subclass has no status bar content, the last-inserted-stream label is
                // used.
                status = createLastStreamLabel();
            }

            statusContent.removeAll();
            if (null != status) {
                statusContent.add(status, BorderLayout.CENTER);
            }

            bottomPanel.setVisible(true);

            // A fresh lookup is built from the current selection state and exposed through a
            // single leaf node, so context actions see the ticket config, the package and any
            // selected ticket.
            activatedNodeContent = createActivatedNodeContent();
            setActivatedNodes(new Node[]{
                                         new AbstractNode(Children.LEAF,
                                                          new AbstractLookup(activatedNodeContent))});

        } else {

            mainContent.removeAll();
            mainContent.add(ControlsFactory.createNoLotteryComponent(), BorderLayout.CENTER);

            // Undo/redo must not keep pointing at a package that is no longer shown.
            undoRedo.detach();

            topPanel.removeAll();
            topPanel.setVisible(false);

            statusContent.removeAll();
            bottomPanel.setVisible(false);

            // Clearing selection state here keeps a later createActivatedNodeContent from
            // reintroducing a ticket from the closed lottery.
            currentTicket = null;
            activatedNodeContent = null;
            setActivatedNodes(new Node[0]);
        }

        // Children were swapped, so layout is redone and the window repainted.
        invalidate();
        revalidate();
        repaint();
    }

    protected abstract Component createContent();

    /**
     * May return null, in which case the top row is hidden.
     */
    protected abstract Component createTopContent();

    /**
     * May return null, in which case the last-stream label is shown.
     */
    protected abstract Component createStatusBarContent();

    /**
     * Replaces any earlier label, so updateLastStreamName always writes to the label currently
     * shown.
     */
    private JComponent createLastStreamLabel() {
        lastStreamLabel = new JLabel();
        updateLastStreamName();
        return lastStreamLabel;
    }

    private void updateLastStreamName() {
        if (null != lastStreamLabel) {
            // A null stream name clears the label instead of showing the message with an empty
            // name.
            String lastInsert = PkgAccessor.DEFAULT.getLastInsertedStreamName(getPackage());
            if (null != lastInsert) {
                lastStreamLabel.setText(NbBundle.getMessage(AbstractPackageTopComponent.class,
                                                            "Lbl_LastStreamInsert",
                                                            lastInsert));
            } else {
                lastStreamLabel.setText(null);
            }
        }
    }

    /**
     * Needs a current lottery, because its ticket config is read without a null check; the ticket
     * and the selection provider are added only when set.
     */
    protected InstanceContent createActivatedNodeContent() {
        InstanceContent ic = new InstanceContent();
        ic.add(Lottery.getCurrent().getTicketConfig());
        if (null !=currentTicket) {
            ic.add(currentTicket);
        }
        if (null != selectedTickets) {
            ic.add(selectedTickets);
        }
        ic.add(TicketPackage.getCurrent());
        return ic;
    }

    PropertyChangeListener getPackageListener() {
        if (null == packageListener) {
            packageListener = new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // Only changes to the package content refresh the status and the last-stream
                    // label; other property events are ignored.
                    if ("packageContent".equals(evt.getPropertyName())) {
                        packageContentChanged();
                        updateLastStreamName();
                    }
                }
            };
        }

        return packageListener;
    }

    /**
     * Subclasses may override this to reload their view; the default only resets the status label
     * with no selection.
     */
    protected void packageContentChanged() {
        updateStatusLabel(-1);
    }

    /**
     * Example without the multi-selection property: {4} makes the ticket at 4 current, publishes a
     * new node and shows "5 / N"; {1, 3} clears the ticket, publishes no new node, enables delete,
     * disables replace and shows "- / N".
     */
    protected final void ticketSelectionChanged(final int[] selTickets) {
        Parameters.notNull("selTickets", selTickets);  //NOI18N

        int selIndex = -1;

        // Uses the field directly, so getReplaceTicketAction must already have run, as
        // componentOpened does.
        replaceTicketAction.setEnabled(1 == selTickets.length);

        if (null != currentTicket) {
            // activatedNodeContent is non-null whenever currentTicket is, because both are set
            // together and cleared together in switchContent.
            activatedNodeContent.remove(currentTicket);
            currentTicket = null;
        }

        if (null != selectedTickets) {
            activatedNodeContent.remove(selectedTickets);
            selectedTickets = null;
        }

        // Boolean.getBoolean is true only when this system property is set to "true";
        // multi-selection then publishes a SelectedTicketsProvider for one or more rows, and a
        // current ticket only for exactly one.
        if (Boolean.getBoolean("el.package.multiselection.enabled")) {

            // With the property on and an empty selection, no new node is published; the existing
            // lookup simply loses the removed items.
            if (selTickets.length >= 1) {
                if (selTickets.length == 1) {
                    selIndex = selTickets[0];
                    currentTicket = getTicketAt(selTickets[0]);
                }
                selectedTickets = SelectedTicketsProvider.create(selTickets);
                activatedNodeContent = createActivatedNodeContent();
                setActivatedNodes(new Node[]{
                                             new AbstractNode(Children.LEAF,
                                                              new AbstractLookup(activatedNodeContent))});
            }

        } else if (1 == selTickets.length) {
            selIndex = selTickets[0];
            currentTicket = getTicketAt(selTickets[0]);
            // If getTicketAt returns null, the previous node stays active but without a ticket.
            if (null != currentTicket) {
                activatedNodeContent = createActivatedNodeContent();
                setActivatedNodes(new Node[]{
                                             new AbstractNode(Children.LEAF,
                                                              new AbstractLookup(activatedNodeContent))});
            }
        }

        getDeleteTicketAction().setEnabled(selTickets.length > 0);
        getReplaceTicketAction().setEnabled(1 == selTickets.length);
        // Shows the 1-based position only when exactly one row is selected.
        updateStatusLabel(selIndex);
    }

    protected final TicketPackage getPackage() {
        return TicketPackage.getCurrent();
    }

    protected abstract Ticket getTicketAt(int index);

    /**
     * A negative result means nothing is selected; the replace action beeps in that case.
     */
    protected abstract int getSelectedTicketIndex();

    protected abstract int[] getSelectedTicketsIndexes();

    protected abstract void selectTicketAt(int index);

    protected abstract void selectTickets(int[] indexes);

    /**
     * selTickets holds zero-based positions in the package's ticket stream; tickets at those
     * positions get their tag flag set to tag, and all others are copied unchanged.
     */
    protected final void tagTickets(final int[] selTickets,
            final boolean tag) {

        TaskExecutor<WritePackageAccessor> tagger = new TaskExecutor<WritePackageAccessor>(NbBundle.getMessage(AbstractPackageTopComponent.class,
                                                                                                               "Tagging_Tickets_Progress")) {

                    @Override
                    public void execute(WritePackageAccessor accessor,
                            ProgressHandle progress) throws IOException {

                        TicketInputStream input = null;
                        TicketOutputStream output = null;
                        // One buffer is reused for every ticket read and written.
                        TicketBuffer buffer = Lottery.getCurrent().getTicketFactory().createTicketBuffer();

                        ProgressHandleWrapper progressWrapper = new ProgressHandleWrapper(progress, accessor.getTicketCount());

                        try {

                            Set<Long> indexes = null;

                            try {
                                // Positions are stored as Long to match the long stream counter
                                // below, and a set keeps each lookup cheap even for large
                                // selections.
                                indexes = new HashSet<Long>(selTickets.length);
                                for (int index : selTickets) {
                                    indexes.add((long) index);
                                }
                            } catch (OutOfMemoryError oomE) {
                                // An OutOfMemoryError while building the set is turned into an
                                // IOException, after a garbage collection hint.
                                System.gc();
                                throw new IOException(oomE);
                            }

                            input = accessor.createStream(accessor);
                            TicketFileDescriptor result = Lottery.getCurrent().getLookup().lookup(TicketFileManager.class).createTempFile();
                            output = result.getOutputStream();

                            // Example: five tickets and selTickets {0, 2}: tickets 0 and 2 are
                            // tagged, all five are written, and counter ends at 2.
                            long index = 0;
                            long counter = 0;

                            while (input.read(buffer)) {
                                progressWrapper.increment();
                                if (indexes.contains(index)) {
                                    buffer.setTagged(tag);
                                    counter++;
                                }

                                output.write(buffer);
                                index++;
                            }

                            // Closed before the result is installed, so the temporary file is
                            // complete; the finally block closes it again and only logs any
                            // failure at FINE.
                            output.close();

                            // On cancel, the temporary result is discarded and the package keeps
                            // its old content.
                            if (!accessor.isCancelRequested()) {
                                accessor.setPackageContent(result);

                                StatusDisplayer.getDefault().setStatusText(NbBundle.getMessage(AbstractPackageTopComponent.class,
                                                                                               "Status_TicketsTagged",
                                                                                               counter));
                                // The reselection runs later on the event dispatch thread, because
                                // the rewrite replaces the package content.
                                SwingUtilities.invokeLater(new Runnable() {

                                    @Override
                                    public void run() {
                                        selectTickets(selTickets);
                                    }
                                });
                            }

                        } finally {
                            try {
                                if (null != input) {
                                    input.close();
                                }
                                if (null != output) {
                                    output.close();
                                }
                            } catch (IOException ioE) {
                                Logger.getLogger(AbstractPackageTopComponent.class.getName()).log(
                                        Level.FINE, "Error while closing ticket streams.",
                                        ioE);
                            }
                        }
                    }
                };

        // writeAccess supplies the accessor and progress handle that execute works with.
        getPackage().writeAccess(tagger);
    }

    /**
     * Example: selIndex 4 with 1200 tickets gives "5 / 1,200" in a locale that groups digits; with
     * no package the label is "- / -".
     */
    private void updateStatusLabel(int selIndex) {
        TicketPackage pkg = getPackage();

        if (null == pkg) {
            statusLabel.setText("- / -");
        } else {
            StringBuilder status = new StringBuilder(30);
            if (selIndex < 0) {
                status.append('-');
            } else {
                status.append(NumberFormat.getInstance().format(selIndex + 1));
            }
            status.append(" / ");
            status.append(NumberFormat.getInstance().format(pkg.getTicketCount()));

            statusLabel.setText(status.toString());
        }
    }

    /**
     * Binds the Delete key to the delete action while c has focus.
     */
    protected final void bindDefaultActions(final JComponent c) {
        //Bind Keyboard keys to actions:
        c.getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(
                KeyEvent.VK_DELETE, 0), "delete");
        c.getActionMap().put("delete", getDeleteTicketAction());
    }

    private Action getReplaceTicketAction() {
        if (null == replaceTicketAction) {
            // The action starts disabled and is enabled by ticketSelectionChanged only when
            // exactly one row is selected.
            replaceTicketAction = ActionFactory.getDefault().createTicketsAvailableWriteAction(new Runnable() {

                @Override
                public void run() {
                    int selTicket = getSelectedTicketIndex();

                    // A beep signals that no single ticket is selected.
                    if (selTicket < 0) {
                        Toolkit.getDefaultToolkit().beep();
                        return;
                    }

                    ReplaceTicketPanel panel = new ReplaceTicketPanel(AbstractPackageTopComponent.this,
                                                                      getSelectedTicketIndex());
                    panel.showDialog();
                }
            }, 1);

            replaceTicketAction.setEnabled(false);

        }

        return replaceTicketAction;
    }

    private Action getFindTicketAction() {
        if (null == findTicketAction) {
            // Unlike replace and delete, find is not disabled at creation.
            findTicketAction = ActionFactory.getDefault().createTicketsAvailableAction(new Runnable() {

                @Override
                public void run() {
                    FindTicketPanel panel = new FindTicketPanel(AbstractPackageTopComponent.this,
                                                                getSelectedTicketIndex());
                    panel.showDialog();
                }
            }, 1);
        }

        return findTicketAction;
    }

    /**
     * Delete is enabled by ticketSelectionChanged for any non-empty selection; when run it reads
     * the selected indexes afresh and beeps if there are none.
     */
    protected Action getDeleteTicketAction() {
        if (null == deleteTicketAction) {
            deleteTicketAction = ActionFactory.getDefault().createTicketsAvailableWriteAction(new Runnable() {

                @Override
                public void run() {

                    final int[] selTickets = getSelectedTicketsIndexes();

                    if (selTickets.length == 0) {
                        Toolkit.getDefaultToolkit().beep();
                        return;
                    }

                    TaskExecutor<WritePackageAccessor> deleter = new TaskExecutor<WritePackageAccessor>(NbBundle.getMessage(AbstractPackageTopComponent.class,
                                                                                                                            "Removing_Tickets_Progress")) {

                                @Override
                                public void execute(WritePackageAccessor accessor,
                                        ProgressHandle progress) throws IOException {

                                    TicketInputStream input = null;
                                    TicketOutputStream output = null;
                                    TicketBuffer buffer = Lottery.getCurrent().getTicketFactory().createTicketBuffer();
                                    ProgressHandleWrapper progressWrapper = new ProgressHandleWrapper(progress, accessor.getTicketCount());

                                    long deleteCounter = 0;

                                    try {

                                        Set<Long> indexes = null;

                                        try {
                                            // Same zero-based position set as in tagTickets;
                                            // running out of memory becomes an IOException.
                                            indexes = new HashSet<Long>(selTickets.length);
                                            for (int index : selTickets) {
                                                indexes.add((long) index);
                                            }
                                        } catch (OutOfMemoryError oomE) {
                                            System.gc();
                                            throw new IOException(oomE);
                                        }

                                        input = accessor.createStream(accessor);
                                        TicketFileDescriptor result = Lottery.getCurrent().getLookup().lookup(TicketFileManager.class).createTempFile();
                                        output = result.getOutputStream();

                                        // Example: five tickets and selection {1, 3}: tickets 0, 2
                                        // and 4 are written, and deleteCounter ends at 2.
                                        long index = 0;

                                        while (input.read(buffer)) {
                                            progressWrapper.increment();
                                            boolean delete = indexes.contains(index);

                                            if (!delete) {
                                                output.write(buffer);
                                            } else {
                                                deleteCounter++;
                                            }
                                            index++;
                                        }

                                        // Closed before the new content is installed; the finally
                                        // block closes it again and only logs any failure.
                                        output.close();

                                        // On cancel, nothing is deleted, because the temporary
                                        // file is never installed.
                                        if (!accessor.isCancelRequested()) {
                                            accessor.setPackageContent(result);

                                            StatusDisplayer.getDefault().setStatusText(NbBundle.getMessage(AbstractPackageTopComponent.class,
                                                                                                           "Status_TicketsRemoved",
                                                                                                           deleteCounter));
                                        }
                                    } finally {
                                        try {
                                            if (null != input) {
                                                input.close();
                                            }
                                            if (null != output) {
                                                output.close();
                                            }
                                        } catch (IOException ioE) {
                                            Logger.getLogger(AbstractPackageTopComponent.class.getName()).log(
                                                    Level.FINE, "Error while closing ticket streams.",
                                                    ioE);
                                        }
                                    }
                                }
                            };

                    // Unlike tagging, no reselection follows, since the removed positions no
                    // longer exist.
                    getPackage().writeAccess(deleter);
                }
            }, 1);

            deleteTicketAction.setEnabled(false);
        }

        return deleteTicketAction;
    }
}
