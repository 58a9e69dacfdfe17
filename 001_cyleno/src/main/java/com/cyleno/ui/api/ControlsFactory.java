package com.cyleno.ui.api;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TaskListener;
import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketSorter;
import com.cyleno.core.api.TicketValidator;
import com.cyleno.core.api.io.TicketFileDescriptor;
import com.cyleno.core.api.io.TicketInputStreamProvider;
import com.cyleno.ui.impl.Accessor;
import com.cyleno.ui.impl.DefaultOptionsController;
import com.cyleno.ui.impl.DefaultTicketEdit;
import com.cyleno.ui.impl.DrawSelectorFactory;
import com.cyleno.ui.impl.DummyDrawSelector;
import com.cyleno.ui.impl.ExtendedSplitPane;
import com.cyleno.ui.impl.TicketFileSelector;
import com.cyleno.ui.impl.TicketStreamButton;
import com.cyleno.ui.support.PrefSizeSpinner;
import com.cyleno.ui.ticketpackage.AddTicketButton;
import com.cyleno.ui.ticketpanel.TicketPanelFactory;
import com.cyleno.ui.ticketpanel.TicketPanelSetup;

import java.awt.Color;
import java.awt.Cursor;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

import org.netbeans.spi.options.OptionsPanelController;
import org.openide.util.NbBundle;
import org.openide.util.Parameters;

/**
 * Provides factory methods for creating JDK components customized for lottery api.
 */
public class ControlsFactory {
    private ControlsFactory() {}
    
    static {
        Accessor.DEFAULT = new AccessorImpl();
    }
    
    public static final String PROP_SELECTED_TICKET_FILE = "selectedTicketFile";//NOI18N
    /**
     * Create component for browsing the file system; the component has to broadcast
     * <code>PROP_SELECTED_TICKET_FILE</code> property changes.
     * 
     * @param openFile - true to create open-file selector, otherwise save-file selector
     * @param initialFile - initial file; optional
     * @return file selector component
     */
    public static JComponent createTicketFileSelector (final boolean openFile ,
            final TicketFileDescriptor initialFile) {
        return new TicketFileSelector(openFile, initialFile);
    }
    
    /**
     * Create component for browsing the file system; the component has to broadcast
     * <code>PROP_SELECTED_TICKET_FILE</code> property changes.
     * 
     * @param openFile - true to create open-file selector, otherwise save-file selector
     * @param initialFile - initial file; optional
     * @param label user readable label for the component
     * @param browserWindowTitle title of the file browser window
     * @return file selector component
     */
    public static JComponent createTicketFileSelector (final boolean openFile ,
            final TicketFileDescriptor initialFile, final String label, final String browserWindowTitle) {
        return new TicketFileSelector(openFile, initialFile, label, browserWindowTitle, false);
    }
    
    /**
     * Create component for browsing the file system; the component has to broadcast
     * <code>PROP_SELECTED_TICKET_FILE</code> property changes.
     * 
     * @param openFile - true to create open-file selector, otherwise save-file selector
     * @param initialFile - initial file; optional
     * @param label user readable label for the component
     * @param browserWindowTitle title of the file browser window
     * @param autoOpenFileBrowser - true to open the file browser automatically
     * @return file selector component
     */
    public static JComponent createTicketFileSelector (final boolean openFile ,
            final TicketFileDescriptor initialFile, final String label, final String browserWindowTitle, final boolean autoOpenFileBrowser) {
        return new TicketFileSelector(openFile, initialFile, label, browserWindowTitle, autoOpenFileBrowser);
    }
    
    /**
     * Creates button for inserting tickets from streams.
     * @param streamProvider - the ticket stream
     */
    public static JButton createInsertTicketStreamButton (TicketInputStreamProvider streamProvider) {
        return new TicketStreamButton(streamProvider, null);
    }
    
    /**
     * Creates button for inserting tickets from streams.
     * @param streamProvider - the ticket stream
     * @param completionListener a callback for the insertion task
     */
    public static JButton createInsertTicketStreamButton (TicketInputStreamProvider streamProvider, TaskListener completionListener) {
        return new TicketStreamButton(streamProvider, completionListener);
    }
    
    /**
     * Creates ticket edit control for current lottery.
     * @return control for editing a lottery ticket.
     */
    public static TicketEditor createDefaultTicketEditor() {
        return createDefaultTicketEditor(false);
    }
    
    /**
     * Creates ticket edit control for current lottery.
     * @param readonly - if true the ticket editor is readonly
     * @return control for editing a lottery ticket.
     */
    public static TicketEditor createDefaultTicketEditor(boolean readonly) {
        Lottery lottery = Lottery.getCurrent();
        return new TicketEditorImpl(new DefaultTicketEdit(lottery.getTicketFactory(), 
                lottery.getTicketConfig(), lottery.getLookup().lookup(TicketValidator.class), 
                lottery.getLookup().lookup(TicketSorter.class), readonly));
    }
    
    /**
     * Creates panel based ticket edit control for current lottery.
     * @return control for editing a lottery ticket.
     */
    public static TicketEditor createPanelTicketEditor() {
        Lottery lottery = Lottery.getCurrent();
        return TicketPanelFactory.createPanelTicketEditor(lottery.getTicketFactory(), 
                lottery.getTicketConfig(), lottery.getLookup().lookup(TicketPanelSetup.class), 
                lottery.getLookup().lookup(TicketValidator.class), lottery.getLookup().lookup(TicketSorter.class));
    }
    
    /**
     * Creates component for proportional selection of numbers.
     */
    public static NumberSelector createPanelNumberSelector() {
        return createPanelNumberSelector(Lottery.getCurrent().getTicketConfig(), false);
    }
    
    /**
     * Creates component for proportional selection of numbers.
     */
    public static NumberSelector createPanelNumberSelector(TicketConfig ticketConfig, boolean mainPanelOnly) {
        Lottery lottery = Lottery.getCurrent();
        return TicketPanelFactory.createPanelNumberSelector(ticketConfig,
                lottery.getLookup().lookup(TicketPanelSetup.class), mainPanelOnly);
    }
    
    /**
     * Creates a spinner with the given SpinnerNumberModel.
     * This prevents from spinner getting too wide.
     * @param model model for the spinner
     */
    public static JSpinner createSpinner(SpinnerNumberModel model) {
        return new PrefSizeSpinner(model);
    }
    
    /**
     * Creates a spinner with default model.
     */
    public static JSpinner createSpinner() {
        return new PrefSizeSpinner();
    }
    
    /**
     * Creates a draw selector. When no draw selector factory is registered
     * for the current lottery, a dummy selector is returned.
     */
    public static DrawSelector createDefaultDrawSelector() {
        Lottery lottery = Lottery.getCurrent();
        DrawSelectorFactory factory = lottery.getLookup().lookup(DrawSelectorFactory.class);
        if (null == factory)
            return new DummyDrawSelector();        
        return factory.createDefault(lottery);
    }
    
    /**
     * Creates an extended draw selector. When no draw selector factory is registered
     * for the current lottery, a dummy selector is returned.
     */
    public static DrawSelector createExtendedDrawSelector() {
        Lottery lottery = Lottery.getCurrent();
        DrawSelectorFactory factory = lottery.getLookup().lookup(DrawSelectorFactory.class);
        if (null == factory)
            return new DummyDrawSelector();        
        return factory.createExtended(lottery);
    }
    
    /**
     * Creates a little label to be used as a place holder when there is no current lottery set yet.
     */
    public static JComponent createNoLotteryComponent() {
        return createDisabledLabel(NbBundle.getMessage(ControlsFactory.class, "Lbl_NoLottery"));//NOI18N
    }
    
    /**
     * Creates a little label to be used as a place holder when there is no input data yet.
     */
    public static JComponent createNoDataComponent() {
        return createDisabledLabel(NbBundle.getMessage(ControlsFactory.class, "Lbl_NoData"));//NOI18N
    }
    
    /**
     * Creates a little label to be used as a place holder when there is no current selection in
     * a master-detail application or there is no way to select anything yet.
     */
    public static JComponent createNoSelectionComponent() {
        return createDisabledLabel(NbBundle.getMessage(ControlsFactory.class, "Lbl_NoSelection"));//NOI18N
    }

    /**
     * Creates a little label to be used as a place holder when the application cannot handle
     * multiple selection of input data.
     */
    public static JComponent createMultipleSelectionComponent() {
        return createDisabledLabel(NbBundle.getMessage(ControlsFactory.class, "Lbl_MultipleSelection"));//NOI18N
    }

    /**
     * Creates a button that looks like clickable link.
     * @param string text for the hyperlink button
     */
    public static JButton createLinkButton (String string) {
        JButton btn = new JButton(string) {
            @Override
            public Color getForeground() {
                if (isEnabled())
                    return Color.blue;
                else return super.getForeground();
            }
        };
        btn.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        btn.setBorderPainted(false);
        btn.setContentAreaFilled(false);
        btn.setOpaque(false);
        btn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        return btn;
    }
    
    /**
     * Creates a  non-editable combo box for selecting ticket numbers for positional filter based on current lottery
     * ticket configuration.
     */
    public static JComboBox createTicketPositionSelector() {
        return createTicketPositionSelector(Lottery.getCurrent().getTicketConfig());
    }
    
    /**
     * Creates a  non-editable combo box for selecting ticket numbers for positional filter ticket configuration.
     */
    public static JComboBox createTicketPositionSelector(TicketConfig config) {
        String[] positions = new String[config.getMainNumberCount()];
        for (int i = 0; i < positions.length; i++)
            positions[i] = NbBundle.getMessage(ControlsFactory.class, "Lbl_TicketPosition", new Integer(i + 1));
        JComboBox res = new JComboBox(positions) {
            @Override
            public int getSelectedIndex() {
                return Math.max(0, super.getSelectedIndex());
            }
        };
        res.setEditable(false);
        res.setSelectedIndex(0);
        res.setMaximumRowCount(Math.min(20, positions.length));
        return res;
    }
    
    /**
     * Creates OptionsPanelController for options dialog for the application and delegates
     * its work to the supplied factory.
     * @param factory - delegate for the controller
     * @return bean for the entire options dialog
     */
    public static OptionsPanelController createOptionsController (AbstractOptionsPanel.Factory factory) {
        return DefaultOptionsController.create(factory);
    }
    
    /**
     * Creates an extended split pane.
     * @param classId a string to be used internally as a prefix for divider location preferences
     */
    public static JSplitPane createSplitPane (int orientation, String classId) {
        Parameters.notEmpty("classId", classId);
        return new ExtendedSplitPane(orientation, classId);
    }
    
    /**
     * Creates a component that adds a ticket to package.
     */
    public static JComponent createAddTicketToPackage (final TicketNumbersProvider numbersProvider) {
        return new AddTicketButton(numbersProvider);
    }
    
    private static JComponent createDisabledLabel (String text) {
        JLabel label = new JLabel(text);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setEnabled(false);
        return label;
    }
    
    private static class TicketEditorImpl extends TicketEditor {
        private final DefaultTicketEdit proxy;
        private final PropertyChangeSupport propSupport = new PropertyChangeSupport(this);
        public TicketEditorImpl (DefaultTicketEdit proxy) {
            this.proxy = proxy;
            this.proxy.setPropertyChangeSupport (propSupport);
        }
        public JComponent getComponent () {
            return proxy;
        }
        public void setTicket(Ticket t) {
            proxy.setTicket(t);
        }
        public Ticket getTicket() {
            return proxy.getTicket();
        }
        public void removePropertyChangeListener(PropertyChangeListener listener) {
            propSupport.removePropertyChangeListener(listener);
        }
        public void addPropertyChangeListener(PropertyChangeListener listener) {
            propSupport.addPropertyChangeListener(listener);
        }
    }
}
