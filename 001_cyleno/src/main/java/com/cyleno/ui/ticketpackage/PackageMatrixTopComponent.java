/*
 * Shows the tickets of the current package as number matrices in a singleton window, and lets the
 * user highlight numbers and act on those highlights. createContent builds a MatrixTable from the
 * current Lottery's ticket config and its NumberHighlightProvider. createStatusBarContent builds a
 * toolbar with the layout chooser, filter, summary and highlight buttons, and a zoom control.
 * Table selection, highlight changes and layout choices flow back into the table and the enabled
 * state of these controls. The status bar dereferences ticketTable, so it depends on createContent
 * having built the table first.
 */
package com.cyleno.ui.ticketpackage;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.ui.api.ActionFactory;
import com.cyleno.ui.api.ExportsSupport;
import com.cyleno.ui.api.NumberHighlightProvider;
import com.cyleno.ui.api.NumberMatrixLayout;
import com.cyleno.ui.impl.AbstractTicketTableModel;
import com.cyleno.ui.impl.ExportsImpl;
import com.cyleno.ui.impl.MatrixTable;
import com.cyleno.ui.impl.NumberMatrixLayoutManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.openide.util.HelpCtx;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;
import org.openide.util.WeakListeners;
import org.openide.util.lookup.InstanceContent;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * Allows to visualize the package in the form of matrices
 */
public final class PackageMatrixTopComponent extends AbstractPackageTopComponent {

    //private pointer to display content
    private MatrixTable ticketTable;
    /**
     * Scroll pane returned by createContent; it also gets the popup listener, so right-clicks in
     * the empty viewport below the rows open the menu too.
     */
    private JScrollPane tableScroll;

    //actions (reuse common actions)
    private JButton btnFilter;
    /**
     * Buttons are created once and reused if the status bar is rebuilt, while comboLayout is
     * replaced by a new combo on every call to createStatusBarContent.
     */
    private JButton btnSummary;
    private JButton btnHighlightSelection;
    private JComboBox comboLayout;

    /**
     * Both actions are created lazily by their getters; showPopupMenu reads these fields directly
     * rather than through the getters.
     */
    private Action filterAction;
    private Action summaryAction;
    /**
     * Kept in a field because WeakListeners holds only a weak reference to it; this strong
     * reference keeps it alive as long as the component.
     */
    private PropertyChangeListener highlightListener;

    /**
     * Singleton created lazily by getDefault and returned again by ResolvableHelper after
     * deserialization.
     */
    private static PackageMatrixTopComponent instance;
    /**
     * Used both as the window-system ID in preferredID and as the key findInstance searches for.
     */
    private static final String PREFERRED_ID = "PackageMatrixTopComponent";

    private PackageMatrixTopComponent() {
        super();
        setName(NbBundle.getMessage(PackageMatrixTopComponent.class, "CTL_PackageMatrixTopComponent"));
        setToolTipText(NbBundle.getMessage(PackageMatrixTopComponent.class, "HINT_PackageMatrixTopComponent"));
        setIcon(ImageUtilities.loadImage("com/cyleno/ui/resources/pkg_show_matrix.png", true));
        HelpCtx.setHelpIDString(this, PackageMatrixTopComponent.class.getName());

    }

    /**
     * Gets default instance. Do not use directly: reserved for *.settings files only,
     * i.e. deserialization routines; otherwise you could get a non-deserialized instance.
     * To obtain the singleton instance, use {@link #findInstance}.
     */
    public static synchronized PackageMatrixTopComponent getDefault() {
        // Creation happens under the class lock, so concurrent callers share one instance.
        if (instance == null) {
            instance = new PackageMatrixTopComponent();
        }
        return instance;
    }

    /**
     * Obtain the PackageMatrixTopComponent instance. Never call {@link #getDefault} directly!
     */
    public static synchronized PackageMatrixTopComponent findInstance() {
        // Looks the window up by ID first; both fallbacks below log a warning and return the
        // lazily created singleton instead.
        TopComponent win = WindowManager.getDefault().findTopComponent(PREFERRED_ID);
        if (win == null) {
            Logger.getLogger(PackageMatrixTopComponent.class.getName()).warning(
                    "Cannot find " + PREFERRED_ID + " component. It will not be located properly in the window system."); //NOI18N
            return getDefault();
        }
        if (win instanceof PackageMatrixTopComponent) {
            return (PackageMatrixTopComponent) win;
        }
        Logger.getLogger(PackageMatrixTopComponent.class.getName()).warning(
                "There seem to be multiple components with the '" + PREFERRED_ID
                + "' ID. That is a potential source of errors and unexpected behavior."); //NOI18N
        return getDefault();
    }

    @Override
    public boolean requestFocusInWindow() {
        // Gives focus to the table once it exists, but still returns the result of the superclass
        // call.
        if (null != ticketTable) {
            ticketTable.requestFocusInWindow();
        }
        return super.requestFocusInWindow();
    }

    /**
     * replaces this in object stream
     */
    @Override
    public Object writeReplace() {
        // Serializes a small helper instead of the component, so reading it back yields the
        // singleton rather than a second window.
        return new ResolvableHelper();
    }

    @Override
    protected String preferredID() {
        return PREFERRED_ID;
    }

    //Creates visual content. Returning null means a failure to initialize because
    //the panel does not have needed elements
    @Override
    protected Component createContent() {
        Lottery l = Lottery.getCurrent();
        NumberHighlightProvider highlighter = getNumberHighlighter();
        // Without a highlight provider no table is built and null is returned, so every later use
        // of ticketTable depends on this branch having run.
        if (null != highlighter) {
            // The weak wrapper is tied to this component, so the provider does not keep the window
            // alive.
            highlighter.addPropertyChangeListener(
                    WeakListeners.propertyChange(getNumberHighlightListener(), this));
            // Starts with the default layout for the current ticket config; the status bar combo
            // can change it later.
            ticketTable = new MultiEditTicketTable(l.getTicketConfig(),
                    NumberMatrixLayout.getDefault(l.getTicketConfig()), highlighter, new MatrixPackageTableModel());
            tableScroll = new JScrollPane(ticketTable);
            tableScroll.setBorder(BorderFactory.createEmptyBorder());
            // Paints the viewport in the table background colour, so the area below the last row
            // matches the rows.
            tableScroll.getViewport().setBackground(javax.swing.UIManager.getColor("Table.background"));

            ticketTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

                @Override
                public void valueChanged(ListSelectionEvent e) {
                    // Skips intermediate events; selectTickets marks its whole batch as adjusting,
                    // so only the final event reaches this code.
                    if (e.getValueIsAdjusting()) {
                        return;
                    }
                    ticketSelectionChanged(ticketTable.getSelectedRows());
                    // The highlight button is created in createStatusBarContent and enabled only
                    // while at least one row is selected.
                    btnHighlightSelection.setEnabled(ticketTable.getSelectedRowCount() > 0);
                }
            });
            // Registers the table for printing only, which the Print item in the popup relies on.
            ExportsSupport.makePrintableOnly(NbBundle.getMessage(PackageMatrixTopComponent.class, "Export_PackageMatrix"),
                    ticketTable);
            //add popup menu support
            MouseAdapter popupAdapter = new MouseAdapter() {

                @Override
                public void mouseReleased(MouseEvent e) {
                    // Swing reports the popup trigger on press on some platforms and on release on
                    // others, so both handlers check it.
                    if (e.isPopupTrigger()) {
                        e.consume();
                        // The point is converted to this component's coordinates because
                        // showPopupMenu shows the menu relative to this.
                        showPopupMenu(SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), PackageMatrixTopComponent.this));
                    }
                }

                @Override
                public void mousePressed(MouseEvent e) {
                    if (e.isPopupTrigger()) {
                        e.consume();
                        showPopupMenu(SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), PackageMatrixTopComponent.this));
                    }
                }
            };
            ticketTable.addMouseListener(popupAdapter);
            tableScroll.addMouseListener(popupAdapter);
            //important! binding default actions
            bindDefaultActions(ticketTable);
            return tableScroll;
        }
        return null;
    }

    @Override
    protected com.cyleno.core.api.Ticket getTicketAt(int ticketIndex) {
        // Returns null until createContent has built the table.
        if (null != ticketTable) {
            return ticketTable.getTicketAt(ticketIndex);
        }
        return null;
    }

    /**
     * @return 0-based index or -1 unless exactly one ticket is selected
     */
    @Override
    protected int getSelectedTicketIndex() {
        int res = -1;
        // Example: with rows 2 and 5 selected the count is 2, so -1 is returned; with only row 2
        // selected the result is 2.
        if (ticketTable.getSelectedRowCount() == 1) {
            res = ticketTable.getSelectedRow();
        }
        return res;
    }

    @Override
    protected int[] getSelectedTicketsIndexes() {
        return ticketTable.getSelectedRows();
    }

    @Override
    protected void selectTicketAt(int index) {
        // Replaces any selection with the single row; a negative index has no cell, so scrolling
        // is skipped below.
        ticketTable.getSelectionModel().setSelectionInterval(index, index);
        if (index >= 0) {
            // Uses the rect of column 0 only, which is enough to scroll the row vertically into
            // view.
            ticketTable.scrollRectToVisible(ticketTable.getCellRect(index, 0, true));
        }
    }

    @Override
    protected void selectTickets(int[] ticketIndexes) {
        ListSelectionModel selModel = ticketTable.getSelectionModel();
        // Bracketing the changes as adjusting makes the listener ignore them, so one final event
        // fires after the loop. Example: {1,4,7} adds three one-row intervals and the listener
        // runs once.
        selModel.setValueIsAdjusting(true);
        selModel.clearSelection();

        for (int index : ticketIndexes) {
            selModel.addSelectionInterval(index, index);
        }
        selModel.setValueIsAdjusting(false);
    }

    //creates status bar with layout selection and highlight controls
    @Override
    protected Component createStatusBarContent() {
        if (null == btnFilter) {
            btnFilter = new JButton(getFilterAction());
            btnFilter.setFocusable(false);
        }
        if (null == btnSummary) {
            btnSummary = new JButton(getSummaryAction());
            btnSummary.setFocusable(false);
        }
        if (null == btnHighlightSelection) {
            btnHighlightSelection = new JButton(NbBundle.getMessage(
                    PackageMatrixTopComponent.class,
                    "Btn_HighlihgtSelection"));
            // Starts disabled; the table selection listener enables it once rows are selected.
            btnHighlightSelection.setEnabled(false);
            btnHighlightSelection.setFocusable(false);
            btnHighlightSelection.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    higlightCurrentSelection();
                }
            });
        }
        comboLayout = new JComboBox(createLayoutModel());
        comboLayout.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                // Each change also fires a DESELECTED event for the old item, which is ignored
                // here.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    NumberMatrixLayout l = (NumberMatrixLayout) comboLayout.getSelectedItem();
                    // A null selection is reset to the default layout; setSelectedItem fires a
                    // nested SELECTED event that applies it too, and then this call applies the
                    // same layout again.
                    if (null == l) {
                        l = NumberMatrixLayout.getDefault(Lottery.getCurrent().getTicketConfig());
                        comboLayout.setSelectedItem(l);
                    }
                    ticketTable.setMatrixLayout(l);
                }
            }
        });


        JToolBar toolbar = new JToolBar();
        toolbar.setFocusable(false);
        toolbar.setFloatable(false);
        toolbar.add(new JLabel(NbBundle.getMessage(PackageMatrixTopComponent.class, "Lbl_MatrixLayout")));
        toolbar.add(comboLayout);
        toolbar.addSeparator(new Dimension(5, 5));
        toolbar.addSeparator();
        toolbar.add(btnFilter);
        toolbar.add(btnSummary);
        toolbar.add(btnHighlightSelection);
        toolbar.addSeparator();
        toolbar.addSeparator(new Dimension(5, 5));
        // Requires ticketTable, so this fails if createContent returned null.
        toolbar.add(ticketTable.createZoomControl());
        toolbar.setOpaque(false);

        return toolbar;

    }

    private ComboBoxModel createLayoutModel() {
        TicketConfig config = Lottery.getCurrent().getTicketConfig();
        // The combo lists the layouts that NumberMatrixLayoutManager offers for the current ticket
        // config.
        return NumberMatrixLayoutManager.getDefault().createLayoutListModel(config);

    }

    @Override
    protected Component createTopContent() {
        // No content above the table.
        return null;
    }

    /**
     * Prepare activated node content
     */
    @Override
    protected InstanceContent createActivatedNodeContent() {
        // Publishes the highlight provider in the activated node's content, alongside whatever the
        // superclass adds.
        InstanceContent ic = super.createActivatedNodeContent();
        NumberHighlightProvider highlighter = getNumberHighlighter();
        if (null != highlighter) {
            ic.add(highlighter);
        }
        return ic;
    }

    private NumberHighlightProvider getNumberHighlighter() {
        // Looked up fresh on each call from the current lottery, so callers must handle a null
        // result.
        return Lottery.getCurrent().getLookup().lookup(NumberHighlightProvider.class);
    }

    private PropertyChangeListener getNumberHighlightListener() {
        if (null == highlightListener) {
            highlightListener = new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // Recounts on any property change; both actions are enabled only when the
                    // current layout shows at least one highlight.
                    int currentHighlight = getCurrentHighlightCount();
                    getFilterAction().setEnabled(currentHighlight > 0);
                    getSummaryAction().setEnabled(currentHighlight > 0);
                }
            };
        }
        return highlightListener;
    }

    private Action getFilterAction() {
        if (null == filterAction) {
            // The work is posted to the event dispatch thread with invokeLater, so the dialog runs
            // there whichever thread invokes the runnable.
            filterAction = ActionFactory.getDefault().createTicketsAvailableWriteAction(new Runnable() {

                @Override
                public void run() {
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            filterTickets();
                        }
                    });
                }
            }, 1);

            // Disabled until the highlight listener sees a positive highlight count.
            filterAction.setEnabled(false);
            filterAction.putValue(Action.NAME,
                    NbBundle.getMessage(PackageMatrixTopComponent.class, "Ctl_Filter"));
        }
        return filterAction;
    }

    private Action getSummaryAction() {
        if (null == summaryAction) {
            summaryAction = ActionFactory.getDefault().createTicketsAvailableWriteAction(new Runnable() {

                @Override
                public void run() {
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            calculateSummary();
                        }
                    });
                }
            }, 1);

            summaryAction.setEnabled(false);
            summaryAction.putValue(Action.NAME,
                    NbBundle.getMessage(PackageMatrixTopComponent.class, "Ctl_MatchSummary"));
        }
        return summaryAction;
    }

    private void filterTickets() {
        Lottery.getCurrent();
        NumberHighlightProvider highlightProvider = getNumberHighlighter();
        // Beeps and does nothing when the current lottery has no highlight provider.
        if (null == highlightProvider) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        // The dialog works with the layout currently chosen in the combo.
        NumberHighlightFilterPanel filterPanel = new NumberHighlightFilterPanel(
                (NumberMatrixLayout) comboLayout.getSelectedItem(), highlightProvider);
        filterPanel.showDialog();
    }

    private void calculateSummary() {
        Lottery.getCurrent();
        NumberHighlightProvider highlightProvider = getNumberHighlighter();
        if (null == highlightProvider) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        NumberHighlightMatchSummaryPanel summaryPanel = new NumberHighlightMatchSummaryPanel(
                (NumberMatrixLayout) comboLayout.getSelectedItem(), highlightProvider);
        summaryPanel.showDialog();
    }

    private void higlightCurrentSelection() {
        int[] selIndexes = getSelectedTicketsIndexes();
        NumberHighlightProvider highlighter = getNumberHighlighter();
        NumberMatrixLayout layout = (NumberMatrixLayout) comboLayout.getSelectedItem();
        // Beeps and leaves the highlights unchanged if there is no provider, no layout, or nothing
        // selected.
        if (null == highlighter || selIndexes.length == 0 || null == layout) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        // Clears first, so the result is exactly the union of the numbers filled in the selected
        // tickets.
        highlighter.clear();
        for (int i = 0; i < selIndexes.length; i++) {
            Ticket t = getTicketAt(selIndexes[i]);
            for (int j = 0; j < layout.getShapeCount(); j++) {
                // Example: if shape j is filled in the ticket and holds number 7 in pools
                // {"A","B"}, the loop highlights 7 in both pools.
                if (layout.isShapeFilled(j, t)) {
                    int number = layout.getNumberAt(j);
                    String[] pools = layout.getPoolsAt(j);
                    for (int k = 0; k < pools.length; k++) {
                        highlighter.setHighlighted(number, pools[k], true);
                    }
                }
            }
        }
    }

    /**
     * Returns 0 when no layout is chosen or no provider exists; otherwise the layout does the
     * counting.
     */
    private int getCurrentHighlightCount() {
        int result = 0;
        NumberMatrixLayout layout = (NumberMatrixLayout) comboLayout.getSelectedItem();
        if (null != layout) {
            NumberHighlightProvider highlighter = getNumberHighlighter();
            if (null != highlighter) {
                result = layout.countHighlights(highlighter);
            }
        }
        return result;
    }

    private void showPopupMenu(Point p) {
        JPopupMenu menu = new JPopupMenu();
        // Builds one radio item per layout available for the current ticket config.
        NumberMatrixLayout[] layouts =
                NumberMatrixLayout.getLayouts(Lottery.getCurrent().getTicketConfig());
        JMenu layoutsMenu = new JMenu(NbBundle.getMessage(PackageMatrixTopComponent.class, "Popup_MatrixLayout"));
        for (int i = 0; i < layouts.length; i++) {
            final NumberMatrixLayout nml = layouts[i];
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(nml.getDisplayName());
            item.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    ticketTable.setMatrixLayout(nml);
                    // Setting the combo model also fires the combo's item listener, which applies
                    // the same layout to the table again.
                    comboLayout.getModel().setSelectedItem(nml);
                }
            });
            // An item is checked when its display name equals the string form of the combo's
            // current selection.
            item.setSelected(nml.getDisplayName().equals(comboLayout.getSelectedItem().toString()));
            layoutsMenu.add(item);
        }
        menu.add(layoutsMenu);
        // Reuses the status bar actions, so their enabled state is shared; only the menu item text
        // differs.
        menu.add(filterAction).setText(NbBundle.getMessage(PackageMatrixTopComponent.class, "Popup_RemoveMatchingTickets"));
        menu.add(summaryAction).setText(NbBundle.getMessage(PackageMatrixTopComponent.class, "Popup_MatchSummary"));
        Action a = new AbstractAction(NbBundle.getMessage(PackageMatrixTopComponent.class, "Popup_HighlightSelection")) {

            @Override
            public void actionPerformed(ActionEvent e) {
                higlightCurrentSelection();
            }
        };
        // Enabled only while at least one row is selected.
        a.setEnabled(ticketTable.getSelectedRowCount() > 0);
        menu.add(a);
        a = new AbstractAction(NbBundle.getMessage(PackageMatrixTopComponent.class, "Popup_ClearHighlight")) {

            @Override
            public void actionPerformed(ActionEvent e) {
                getNumberHighlighter().clear();
            }
        };
        // Clearing is offered only when the current layout shows at least one highlight.
        a.setEnabled(getCurrentHighlightCount() > 0);
        menu.add(a);
        menu.addSeparator();
        menu.add(new AbstractAction(NbBundle.getMessage(PackageMatrixTopComponent.class, "LBL_Print")) {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Prints through the export support registered for the table in createContent.
                ExportsImpl.getDefault().print();
            }
        });

        // The point is already in this component's coordinates.
        menu.show(this, p.x, p.y);
    }

    //multi-tagging support =============
    private class MultiEditTicketTable extends MatrixTable {

        /**
         * Passes its arguments unchanged to MatrixTable; it adds bulk tagging and keeps column 0
         * out of the selection.
         */
        public MultiEditTicketTable(TicketConfig config, NumberMatrixLayout defaultLayout,
                NumberHighlightProvider highlighter, AbstractTicketTableModel model) {
            super(config, defaultLayout, highlighter, model);
        }

        @Override
        public void setValueAt(Object aValue, int row, int column) {
            // A Boolean written to column 0 of a selected row, while several rows are selected,
            // tags every selected row. Example: rows {1,3,4} selected and row 3 ticked gives
            // tagTickets({1,3,4}, true); ticking unselected row 2 changes only row 2.
            if (column == 0 && isRowSelected(row) && getSelectedRowCount() > 1
                    && aValue instanceof Boolean) {
                tagTickets(getSelectedRows(), (Boolean) aValue);
            } else {
                super.setValueAt(aValue, row, column);
            }

        }

        @Override
        public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
            //don't allow to select Include box
            if (0 == columnIndex) {
                // Clicks in column 0 leave the selection unchanged, so ticking a box keeps the
                // multi-row selection that setValueAt relies on.
                return;
            }
            super.changeSelection(rowIndex, columnIndex, toggle, extend);
        }
    }
    //end multitagging support

    /**
     * Resolves deserialized instances to the singleton.
     */
    final static class ResolvableHelper implements Serializable {

        /**
         * Fixed version ID, so serialized window settings stay readable as long as this class is
         * compatible.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Called during deserialization; it swaps the helper for the singleton, creating it if
         * needed.
         */
        public Object readResolve() {
            return PackageMatrixTopComponent.getDefault();
        }
    }
}
