/*
 * Builds the Swing components for editing a ticket and for picking lottery numbers. Each wraps a
 * box-grid proxy in a GridBag panel with small toolbar buttons beside it. The two private adapters
 * forward their public API calls to the grid. They also give the grid their own
 * PropertyChangeSupport, so changes from the grid and from the toolbar actions reach the same
 * listeners. Static helpers build the buttons, a live count label and two actions. One action
 * selects the numbers the current NumberColoring highlights; the other pastes numbers parsed from
 * plain-text clipboard contents into the "main" pool.
 */
package com.cyleno.ui.ticketpanel;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFactory;
import com.cyleno.core.api.TicketSorter;
import com.cyleno.core.api.TicketValidator;
import com.cyleno.ui.api.NumberColoring;
import com.cyleno.ui.api.NumberSelector;
import com.cyleno.ui.api.TicketEditor;
import com.cyleno.ui.impl.InsertTicketsPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

/**
 * Factory to create number selector UI components.
 */
public final class TicketPanelFactory {
    
    /**
     * Only the static factory methods are used; no instance is ever created.
     */
    private TicketPanelFactory () {
    }
    
    /**
     * Creates a ticket editor.
     * @param factory the ticket factory.
     * @param tpc the config.
     * @param setup the user interface setup.
     * @param validator the validator.
     * @param sorter the sorter.
     * @return the editor.
     */
    public static TicketEditor createPanelTicketEditor (TicketFactory factory, TicketConfig tpc, TicketPanelSetup setup, TicketValidator validator,
            TicketSorter sorter) {
        // The grid does the editing work; the wrapper adds a panel with a single clear button and
        // the listener support.
        return new TicketEditorImpl(new TicketEditorBoxGrid(factory, tpc,setup,validator,sorter));
    }
    
    /**
     * Creates a {@link NumberSelector} based on the visualization of tickets.
     * @param config the config of the ticket.
     * @param tickPanelConfig the config of the ticket panel.
     * @param mainPoolsOnly if TRUE, only the main number pools are displayed.
     * @return the number selector.
     */
    public static NumberSelector createPanelNumberSelector (TicketConfig config, 
            TicketPanelSetup tickPanelConfig, boolean mainPoolsOnly) {
        // The same config reaches both the grid and the adapter; the adapter checks only
        // isSingleMainPool to decide whether the paste button and the counter label are added.
        return new NumberSelectorImpl(new NumberSelectorBoxGrid(config,tickPanelConfig,mainPoolsOnly),config,mainPoolsOnly);
    }
    
    /**
     * Adapter that exposes a TicketEditorBoxGrid as a TicketEditor: ticket access goes straight to
     * the grid, and listeners are kept in this object's PropertyChangeSupport.
     */
    private static class TicketEditorImpl extends TicketEditor {

        private final TicketEditorBoxGrid proxy;
        private final PropertyChangeSupport propSupport = new PropertyChangeSupport(this);        
        private final JPanel panel;
        
        public TicketEditorImpl (TicketEditorBoxGrid proxy) {
            this.proxy = proxy;
            // Handing the grid this support means events the grid fires reach listeners added
            // through this adapter, with the adapter as their source.
            proxy.setPropertyChangeSupport(propSupport);
            // The clear button is built from this editor, so clearing runs setTicket(null) through
            // the same path as any other ticket change; there is no tick, paste or counter
            // control.
            panel = createPanel(proxy,createClearButton(this),null,null,null);
        }
        
        @Override
        public JComponent getComponent () {
            return panel;
        }                
        
        @Override
        public void setTicket (Ticket t) {
            proxy.setTicket(t);
        }
        
        @Override
        public Ticket getTicket () {
            return proxy.getTicket();
        }
        
        @Override
        public void addPropertyChangeListener(PropertyChangeListener l) {
            propSupport.addPropertyChangeListener(l);
        }

        @Override
        public void removePropertyChangeListener(PropertyChangeListener l) {
            propSupport.removePropertyChangeListener(l);
        }
        
    }
    
    /**
     * Adapter that exposes a NumberSelectorBoxGrid as a NumberSelector and adds the clear,
     * tick-selection and, for single-main-pool configs, paste and counter controls.
     */
    private static class NumberSelectorImpl extends NumberSelector {
        
        private final NumberSelectorBoxGrid proxy;
        private final PropertyChangeSupport propSupport = new PropertyChangeSupport(this);        
        private final JPanel panel;
        
        public NumberSelectorImpl (NumberSelectorBoxGrid proxy,
                TicketConfig config, boolean mainPoolsOnly) {
            this.proxy = proxy;
            proxy.setPropertyChangeSupport(propSupport);
          
            
            // create toolbar actions
            Action tickSelection = new AbstractAction () {
                @Override
                public void actionPerformed(ActionEvent e) {
                    selectHighlightedNumbers(proxy,propSupport);                    
                }
            };
            // The enabled state is computed once here; later changes to the number coloring do not
            // update the button.
            tickSelection.setEnabled(isNumberColoringActive());
            
            JComponent pasteButton = null;
            // Paste writes only to the "main" pool, so it is offered only when the config has a
            // single main pool.
            if (config.isSingleMainPool()) {
                Action paste = new AbstractAction () {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        Set<Integer> numbers = readNumbersFromClipboard(config);
                        // An empty set comes back when the clipboard holds no plain text, cannot
                        // be read, or has no number within the config's range.
                        if (numbers.isEmpty()) {
                            // no numbers found => display notification
                            DialogDisplayer.getDefault().notifyLater(new NotifyDescriptor.Message(
                                    NbBundle.getMessage(
                                    TicketPanelFactory.class,
                                    "Err_NoNumbersInClipboard"))); 
                        } else {
                            // The set is copied to an array in HashSet iteration order, which is
                            // not sorted; duplicates were already merged by the set.
                            int[] numbersToSelect = new int[numbers.size()];
                            int index = 0;
                            for (Integer num : numbers) {
                                numbersToSelect[index++] = num;
                            }
                            proxy.setSelectedNumbers("main",numbersToSelect); //NOI18N
                            // With a null old value PropertyChangeSupport always delivers the
                            // event, so listeners learn of every paste.
                            propSupport.firePropertyChange("selectedNumbers",null,proxy); //NOI18N                            
                        }
                    }                    
                };  
                pasteButton = createClipboardPasteButton(paste);
            }
            
            JComponent lblNumberCounter = null;
            if (config.isSingleMainPool()) {
                lblNumberCounter = createNumberCounter(proxy);
            }
            
            // Passing the proxy selects the NumberSelectorBoxGrid overload of createClearButton,
            // whose action calls grid.clear().
            panel = createPanel(proxy,createClearButton(proxy),createTickSelectionButton(tickSelection),
                    pasteButton,lblNumberCounter);
        }
        
        @Override
        public int[] getSelectedNumbers (String id) {
            return proxy.getSelectedNumbers(id);
        }                
        
        @Override
        public void setSelectedNumbers(String id, int[] numbersToSelect) {
            proxy.setSelectedNumbers(id,numbersToSelect);
        }        
        
        @Override
        public void setEnabled (String poolId, boolean enable) {
            proxy.setEnabled(poolId, enable);
        }
        
        @Override
        public void setEnabled (String poolId, boolean enable, int ... poolNumbers) {
            proxy.setEnabled(poolId,enable,poolNumbers);
        }
        
        @Override
        public JComponent getComponent() {
            return panel;
        }                      
        
        @Override
        public void addPropertyChangeListener(PropertyChangeListener l) {
            propSupport.addPropertyChangeListener(l);
        }

        @Override
        public void removePropertyChangeListener(PropertyChangeListener l) {
            propSupport.removePropertyChangeListener(l);
        }
        
    }
    
    /**
     * Lays out the grid in column 0 across rows 0 to 3 with weight 1, so it takes all spare space.
     * The buttons stack in column 1 at rows 0, 1 and 2, and the label sits at row 5 spanning three
     * columns. The clear button is added without a null check, so callers must supply it; each
     * optional control that is null leaves its cell empty.
     */
    private static JPanel createPanel (JComponent ticketPanel, JComponent clearButton, 
            JComponent tickSelectionButton, JComponent pasteButton,
            JComponent lblNumbersSelected) {
        JPanel res = new JPanel(new GridBagLayout());
        res.setOpaque(false);
        res.add(ticketPanel,new GridBagConstraints(0,0,1,4,1,1,
                GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH,
                new Insets(0,0,0,0),0,0));
        res.add(clearButton,new GridBagConstraints(1,0,1,1,0,0,
                GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,
                new Insets(0,10,0,0),0,0));
        if (null != tickSelectionButton)
            res.add(tickSelectionButton,new GridBagConstraints(1,1,1,1,0,0,
                    GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,
                    new Insets(1,10,0,0),0,0));
        if (null != pasteButton)
            res.add(pasteButton,new GridBagConstraints(1,2,1,1,0,0,
                    GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,
                    new Insets(1,10,0,0),0,0));
        if (null != lblNumbersSelected)
            res.add(lblNumbersSelected,new GridBagConstraints(0,5,3,1,0,0,
                    GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,
                    new Insets(3,0,0,0),0,0));
                
        return res;
    }
    
    /**
     * Shared by both clear-button overloads so the icon and tooltip come from one place.
     */
    private static JComponent createClearButton (Action a) {
        return createToolbarButton(
                ImageUtilities.loadImageIcon("com/cyleno/ui/resources/clear.png",true),
                NbBundle.getMessage(TicketPanelFactory.class,"btnClear.toolTipText"),a);
    }
    
    /**
     * Placing the button in a borderless, non-floatable rollover JToolBar gives it the flat
     * toolbar look. Turning focus off keeps a click from taking keyboard focus away from the grid.
     * The icon is set after construction, so it replaces any icon the Action supplies.
     */
    private static JComponent createToolbarButton(Icon icon, String tooltip, Action a) {
        JButton res = new JButton(a);
        res.setIcon(icon);
        res.setFocusable(false);
        res.setFocusPainted(false);
        res.setToolTipText(tooltip);
        JToolBar bar = new JToolBar();
        bar.setBorderPainted(false);
        bar.setFloatable(false);
        bar.setRollover(true);
        bar.setFocusable(false);
        bar.add(res);
        
        return bar;    
    }
    
    private static JComponent createTickSelectionButton (Action a) {
        return createToolbarButton(
                ImageUtilities.loadImageIcon("com/cyleno/ui/resources/tick_selection.png",true),
                NbBundle.getMessage(TicketPanelFactory.class,"btnTickSelection.toolTipText"),a);
    }    
    
    private static JComponent createClipboardPasteButton (Action a) {
        return createToolbarButton(
                ImageUtilities.loadImageIcon("com/cyleno/ui/resources/paste.gif",true), 
                NbBundle.getMessage(TicketPanelFactory.class,"btnClipboardPaste.toolTipText"),a);
    }       
    
    /**
     * Recomputes the text on every table model event, so the label stays blank until the grid's
     * model first reports a change.
     */
    private static JComponent createNumberCounter (final NumberSelectorBoxGrid grid) {
        final JLabel lbl = new JLabel();
        TableModelListener listener = new TableModelListener () {
            @Override
            public void tableChanged(TableModelEvent e) {
                int count = grid.countMainPoolNumbers();
                lbl.setText(NbBundle.getMessage(TicketPanelFactory.class, "hintNumbersSelected", count)); //NOI18N
            }            
        };
        grid.getTableModel().addTableModelListener(listener);
        return lbl;
    }
    
    /**
     * Clear action for the selector: it empties the grid through its own clear method.
     */
    private static JComponent createClearButton (final NumberSelectorBoxGrid grid) {
        Action a = new AbstractAction () {
            @Override
            public void actionPerformed(ActionEvent e) {
                grid.clear();
            }                    
        };
        return createClearButton(a);
    }
    
    /**
     * Clear action for the editor: it goes through setTicket(null) so the editor's normal ticket
     * handling applies.
     */
    private static JComponent createClearButton (final TicketEditor editor) {
        Action a = new AbstractAction () {
            @Override
            public void actionPerformed(ActionEvent e) {
                editor.setTicket(null);
            }                    
        };
        return createClearButton(a);
    }    
    
    /**
     * Reports whether at least one number has a coloring, returning true at the first colored
     * number found. It scans main numbers from min to max; for each number it checks either the
     * "main" pool or every main pool id. It then scans each separate bonus pool over its own
     * range. For example, with a single pool of 1 to 49 where only 7 is colored, it stops after
     * checking 1 through 7.
     */
    private static boolean isNumberColoringActive () {
        NumberColoring nc = NumberColoring.getCurrent();
        if (null == nc || !nc.isEnabled()) {
            return false;
        } else {
            TicketConfig config = Lottery.getCurrent().getTicketConfig();
            for (int i = config.getMinNumber(); i <= config.getMaxNumber(); i++) {
                if (config.isSingleMainPool()) {
                    if (null != nc.getColor(i, "main")) { //NOI18N
                        return true;
                    }
                } else {
                    for (int j = 0; j < config.getMainNumberCount(); j++) {
                        String poolId = config.getMainNumberPoolId(j);
                        if (null != nc.getColor(i, poolId)) {
                            return true;
                        }
                    }
                }
            }
            for (String poolId : config.getSeparateBonusPoolIds()) {
                for (int i = config.getMinBonus(poolId); i <= config.getMaxBonus(poolId); i++) {
                    if (null != nc.getColor(i, poolId)) {
                        return true;
                    }
                }                
            }
            
            return false;
        }
    }
    
    /**
     * Uses the same scan as isNumberColoringActive, but keeps every number that is both colored
     * and enabled in the grid, grouped by pool id. The call does nothing when coloring is absent
     * or disabled.
     */
    private static void selectHighlightedNumbers (NumberSelectorBoxGrid grid, PropertyChangeSupport propSupport) {
        NumberColoring nc = NumberColoring.getCurrent();
        if (null == nc || !nc.isEnabled()) {
            return;
        } else {
            // Sets are created lazily, so only pools with at least one hit get an entry; pools
            // without a hit are left as they are by the loop below.
            Map<String,Set<Integer>> selection = new HashMap<>(4);
            TicketConfig config = Lottery.getCurrent().getTicketConfig();
            for (int i = config.getMinNumber(); i <= config.getMaxNumber(); i++) {
                if (config.isSingleMainPool()) {
                    if (null != nc.getColor(i, "main") && grid.isEnabled("main", i)) { //NOI18N
                        Set<Integer> numbers = selection.get("main"); //NOI18N
                        if (null == numbers) {
                            numbers = new HashSet<> (20);
                            selection.put("main", numbers); //NOI18N
                        }
                        numbers.add(i);
                    }
                } else {
                    for (int j = 0; j < config.getMainNumberCount(); j++) {
                        String poolId = config.getMainNumberPoolId(j);
                        if (null != nc.getColor(i, poolId) && grid.isEnabled(poolId, i)) {
                            Set<Integer> numbers = selection.get(poolId);
                            if (null == numbers) {
                                numbers = new HashSet<> (20);
                                selection.put(poolId, numbers);
                            }
                            numbers.add(i);
                        }
                    }
                }
            }
            for (String poolId : config.getSeparateBonusPoolIds()) {
                for (int i = config.getMinBonus(poolId); i <= config.getMaxBonus(poolId); i++) {
                    if (null != nc.getColor(i, poolId) && grid.isEnabled(poolId, i)) {
                        Set<Integer> numbers = selection.get(poolId);
                        if (null == numbers) {
                            numbers = new HashSet<> (20);
                            selection.put(poolId, numbers);
                        }
                        numbers.add(i);
                    }                    
                }                
            }
            
            // Each collected pool is handed to the grid as an int array in set iteration order,
            // followed by a "poolSize" event whose new value is that pool id.
            for (String poolId : selection.keySet()) {
                Set<Integer> numbers = selection.get(poolId);
                int[] arr = new int[numbers.size()];
                int index = 0;
                for (Integer num : numbers) {
                    arr[index++] = num;
                }
                grid.setSelectedNumbers(poolId,arr);
                propSupport.firePropertyChange("poolSize",null,poolId); //NOI18N
            }
            // A fresh Object as the new value, with a null old value, makes sure this final event
            // is always delivered, even when nothing was selected.
            propSupport.firePropertyChange("selectedNumbers",null,new Object()); //NOI18N      
        }
    }  
    
    /**
     * Reads the system clipboard only when the Unicode plain-text flavor is available, trims each
     * line, skips blank lines and parses the rest. A failure while reading keeps whatever numbers
     * were parsed before it; a failure in getting the clipboard returns an empty set. ThreadDeath
     * is rethrown rather than swallowed by either Throwable catch.
     */
    private static Set<Integer> readNumbersFromClipboard (TicketConfig config) {
        try {
            Clipboard c = Toolkit.getDefaultToolkit().getSystemClipboard();
            if (!c.isDataFlavorAvailable(DataFlavor.getTextPlainUnicodeFlavor())) {
                return Collections.emptySet();
            } else {
                Transferable t = c.getContents(null);
                if (null == t) {
                    return Collections.emptySet();
                } else {
                    Set<Integer> res = new HashSet<> (100);
                    
                    try {
                        // getReaderForText decodes the transferable in the Unicode plain-text
                        // flavor into a character stream.
                        BufferedReader reader = new BufferedReader(DataFlavor.getTextPlainUnicodeFlavor().getReaderForText(t));
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            line = line.trim();
                            if (line.isEmpty())
                                continue;
                            
                            parse(line,res,config);
                        }
                        reader.close();
                        
                    } catch (ThreadDeath td) {
                        throw td;
                    } catch (Throwable ex) {
                        // Read failures are logged at FINEST under the InsertTicketsPanel logger,
                        // so they are normally invisible.
                        Logger.getLogger(InsertTicketsPanel.class.getName()).log(Level.FINEST,null,ex);                        
                    }
                    
                    return res;
                }
            }
        } catch (ThreadDeath td) {
            throw td;
        } catch (Throwable e) {
            // Clipboard access failures, such as an unavailable clipboard, are logged at INFO
            // under the same logger.
            Logger.getLogger(InsertTicketsPanel.class.getName()).log(Level.INFO,null,e);
            return Collections.emptySet();
        }
    }
    
    /**
     * Splits on tab, comma, semicolon, hyphen or any single whitespace character, then keeps each
     * integer token within the config's main number range. Empty or non-numeric tokens throw
     * NumberFormatException and are skipped. For example, with a range of 1 to 49, "3, 12;60-7"
     * gives tokens "3", "", "12", "60" and "7", which yield 3, 12 and 7. A hyphen acts as a
     * separator, so "-5" adds 5, and "1-10" adds 1 and 10, not the numbers between them.
     */
    private static void parse (String line, Set<Integer> res, TicketConfig config) {
        String[] split = line.split("\\t|,|;|-|\\s"); // NOI18N
        for (String s : split) {
            s = s.trim();
            try {
                int num = Integer.parseInt(s);
                if (num >= config.getMinNumber() && num <= config.getMaxNumber()) {
                    res.add(num);
                }
            } catch (NumberFormatException nfe) {
            }
        }
    }
    
    
}
