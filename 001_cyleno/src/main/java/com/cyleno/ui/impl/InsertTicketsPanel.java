/*
 * Modal dialog for entering tickets one at a time. Two editors show the same ticket: the number
 * fields and the clickable ticket panel, and each edit is mirrored to the other editor. The add
 * button, built from EditedTicketProvider, takes the valid ticket from the number fields. This
 * panel then counts it and clears the fields for the next ticket. The dialog's window bounds are
 * kept in the current lottery's preferences.
 */
package com.cyleno.ui.impl;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.TicketBuffer;
import com.cyleno.ui.api.ControlsFactory;
import com.cyleno.ui.api.PreferencesMapper;
import com.cyleno.ui.api.TicketEditor;
import com.cyleno.ui.api.TicketNumbersProvider;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.awt.Mnemonics;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

/**
 * Dialog for typing tickets into the package one by one. The ticket is typed into the number
 * fields or clicked in the ticket panel; a bad ticket shows its validation message and can't be added.
 */
public class InsertTicketsPanel extends JPanel {

    private final TicketEditor ticketEdit;
    private final TicketEditor ticketPanel;
    private final AbstractButton btnAdd;
    private final JLabel lblAdded;
    /**
     * Number of tickets added while this panel exists; it is shown in lblAdded.
     */
    private int addedCount;

    public InsertTicketsPanel() {
        super(new GridBagLayout());
        HelpCtx.setHelpIDString(this, InsertTicketsPanel.class.getName());
        ticketEdit = ControlsFactory.createDefaultTicketEditor();
        ticketPanel = ControlsFactory.createPanelTicketEditor();
        final EditedTicketProvider provider = new EditedTicketProvider();
        ticketEdit.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                Ticket t = ticketEdit.getTicket();
                // A null ticket stands for invalid or incomplete input, so the panel keeps showing
                // the last valid ticket.
                if (null != t) {
                    ticketPanel.setTicket(t);
                }
                // The provider is notified even for null, so its listeners also learn when the
                // ticket turns invalid.
                provider.changed();
            }
        });
        ticketPanel.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                Ticket t = ticketPanel.getTicket();
                // The equality check stops the two listeners from calling each other: setting the
                // fields makes them fire, which would set the panel again.
                if (null != t && !t.equals(ticketEdit.getTicket())) {
                    ticketEdit.setTicket(t);
                }
            }
        });

        btnAdd = (AbstractButton) ControlsFactory.createAddTicketToPackage(provider);
        Mnemonics.setLocalizedText(btnAdd, NbBundle.getMessage(InsertTicketsPanel.class, "Btn_AddTicket"));
        btnAdd.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // runs before the button's own action adds the ticket
                if (null == ticketEdit.getTicket()) {
                    return;
                }
                addedCount++;
                // Clearing is deferred so that the add action still reads the ticket before the
                // fields are emptied.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        lblAdded.setText(NbBundle.getMessage(InsertTicketsPanel.class, "Lbl_TicketsAdded", addedCount));
                        // the focus first: an emptied field can't lose it
                        ticketEdit.getComponent().requestFocusInWindow();
                        ticketEdit.setTicket(null);
                    }
                });
            }
        });
        // A single space keeps the label's height fixed before the first ticket is added.
        lblAdded = new JLabel(" "); // NOI18N

        JLabel lblHint = new JLabel(NbBundle.getMessage(InsertTicketsPanel.class, "Lbl_TypeTicket"));
        JComponent editComponent = ticketEdit.getComponent();
        lblHint.setLabelFor(editComponent);
        add(lblHint, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(10, 10, 5, 10), 0, 0));
        add(editComponent, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(0, 10, 5, 10), 0, 0));
        add(lblAdded, new GridBagConstraints(0, 2, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 10, 10, 10), 0, 0));
        add(ticketPanel.getComponent(), new GridBagConstraints(1, 0, 1, 3, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
    }

    public void showDialog() {
        // The add button is the default option but is not a closing option, so the dialog stays
        // open after each add.
        DialogDescriptor dd = new DialogDescriptor(this,
                NbBundle.getMessage(InsertTicketsPanel.class, "Title_InsertTickets"), true,
                new Object[]{btnAdd, DialogDescriptor.CLOSED_OPTION}, btnAdd,
                DialogDescriptor.DEFAULT_ALIGN, HelpCtx.findHelp(this), null);
        // Only the close option closes the dialog.
        dd.setClosingOptions(new Object[]{DialogDescriptor.CLOSED_OPTION});
        Dialog dlg = DialogDisplayer.getDefault().createDialog(dd);
        PreferencesMapper prefsMapper = PreferencesMapper.forClass(InsertTicketsPanel.class, Lottery.getCurrent().getPreferences());
        prefsMapper.map("window", dlg); // NOI18N
        // Focus is requested later because the modal dialog must be shown before its fields can
        // take focus.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                ticketEdit.getComponent().requestFocusInWindow();
            }
        });
        // The dialog is modal, so this call blocks until it is closed, and the window bounds are
        // stored afterwards.
        dlg.setVisible(true);
        prefsMapper.store();
    }

    /** Gives the add button the ticket being edited. */
    private final class EditedTicketProvider extends TicketNumbersProvider {

        @Override
        public boolean getTicketNumbers(TicketBuffer buffer) {
            // Returns false while the fields hold no valid ticket; otherwise it copies the ticket
            // into the caller's buffer.
            Ticket t = ticketEdit.getTicket();
            if (null == t) {
                return false;
            }
            buffer.set(t);
            return true;
        }

        void changed() {
            // Tells the provider's listeners that the ticket numbers may have changed.
            fireTicketNumbersChanged();
        }
    }
}
