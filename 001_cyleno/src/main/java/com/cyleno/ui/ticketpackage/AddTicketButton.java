/*
 * Adds the ticket described by a numbers provider to the current ticket package. While the button
 * is shown it listens to the provider. On each change it rebuilds a candidate ticket: a fresh
 * buffer is pre-filled, overwritten by the provider, sorted and validated, and only a valid result
 * is kept. Keeping a valid ticket enables the action, and pressing the button writes that ticket
 * to the package. The listener is registered in addNotify and removed in removeNotify, so tickets
 * are rebuilt only while the button is displayed.
 */
package com.cyleno.ui.ticketpackage;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TicketBuffer;
import com.cyleno.core.api.TicketFactory;
import com.cyleno.core.api.TicketSorter;
import com.cyleno.core.api.TicketValidator;
import com.cyleno.core.api.ticketpackage.TicketPackage;
import com.cyleno.ui.api.ActionFactory;
import com.cyleno.ui.api.TicketNumbersProvider;
import com.cyleno.ui.impl.Utilities;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

public final class AddTicketButton extends JButton {

    private final TicketNumbersProvider numbersProvider;
    private final ChangeListener numbersListener;
    private final Action addAction;
    private final TicketSorter sorter;
    private final TicketValidator validator;
    private final TicketFactory factory;

    /**
     * The last ticket built by createTicket that passed validation. It is null when there is no
     * package, the provider supplied no numbers, or validation failed.
     */
    private TicketBuffer currentTicket;

    public AddTicketButton(TicketNumbersProvider numbersProvider) {
        this.numbersProvider = numbersProvider;
        this.validator = TicketValidator.createDefault();
        this.sorter = TicketSorter.createDefault();
        this.factory = Lottery.getCurrent().getTicketFactory();
        this.numbersListener = new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                createTicket();
            }
        };

        // Clicks run doAddTicket through the action from ActionFactory, and createTicket also sets
        // this action's enabled state.
        this.addAction = ActionFactory.getDefault().createTicketsAvailableWriteAction(new Runnable() {

            public void run() {
                doAddTicket();
            }
        }, 0);
        setAction(addAction);
        // setAction copies the action's name to the button, so clearing the text afterwards leaves
        // only the icon.
        setText(null);
        setIcon(ImageUtilities.loadImageIcon("com/cyleno/ui/resources/add_ticket.png", true));
    }

    private void doAddTicket() {
        TicketPackage pkg = TicketPackage.getCurrent();
        // The package may have been closed, or no valid ticket may exist since the last change, so
        // nothing is written.
        if (null == pkg || null == currentTicket) {
            return;
        }
        try {
            pkg.addTicket(currentTicket);
        } catch (IOException ioE) {
            Logger.getLogger(AddTicketButton.class.getName()).log(Level.INFO, "Error while writing to package file", ioE);
            DialogDisplayer.getDefault().notifyLater(new NotifyDescriptor.Message(NbBundle.getMessage(AddTicketButton.class, "Err_WriteTicketToFile"), NotifyDescriptor.ERROR_MESSAGE));
        }
    }

    @Override
        public void addNotify() {
            super.addNotify();
            numbersProvider.addChangeListener(numbersListener);
            // Provider changes made while the button was detached were not heard, so the ticket is
            // rebuilt as soon as the listener is attached.
            createTicket();
        }

    @Override
        public void removeNotify() {
            super.removeNotify();
            // A detached button no longer rebuilds tickets on provider changes.
            numbersProvider.removeChangeListener(numbersListener);
        }

    private void createTicket() {
        // Resetting first means every early exit below leaves no ticket, the generic tooltip and a
        // disabled action.
        currentTicket = null;
        setToolTipText(NbBundle.getMessage(AddTicketButton.class, "Tooltip_AddTicket"));
        TicketPackage pkg = TicketPackage.getCurrent();
        if (null != pkg) {
            TicketBuffer tb = factory.createTicketBuffer();
            // The buffer gets initial numbers before the provider writes into it.
            Utilities.fillInitialTicketNumbers(tb.getConfig(), tb.getMainNumbers(), tb.getBonusNumbers());
            // A false return means the provider has no ticket to offer, so currentTicket stays
            // null.
            if (numbersProvider.getTicketNumbers(tb)) {
                // Sorting happens before validation, so the ticket that is kept and shown in the
                // tooltip is the sorted one.
                sorter.sort(tb);
                if (validator.isValid(tb)) {
                    currentTicket = tb;
                    setToolTipText(NbBundle.getMessage(AddTicketButton.class, "Tooltip_AddTicketNumbers", tb.toString()));
                }
            }
        }
        // The action is enabled exactly when a validated ticket is held.
        addAction.setEnabled(null != currentTicket);
    }
}
