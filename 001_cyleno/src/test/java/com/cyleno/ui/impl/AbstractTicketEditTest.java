/*
 * Builds a DefaultTicketEdit for a ticket of 3 numbers from 1 to 49 and finds its number fields
 * and message label by walking the component tree. It then types into the fields and reads the
 * result through getTicket, the message text and a count of PROP_TICKET events.
 */
package com.cyleno.ui.impl;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFactory;
import com.cyleno.core.impl.Accessor;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Typing a ticket by hand: a valid ticket is taken (sorted), a bad one gives null and its validation message.
 */
public class AbstractTicketEditTest {

    /**
     * Depth first, adding each child before recursing into it when it is a Container, so nested
     * panels are searched too.
     */
    private static void collect(Container c, List<Component> res) {
        for (Component child : c.getComponents()) {
            res.add(child);
            if (child instanceof Container) {
                collect((Container) child, res);
            }
        }
    }

    @Test
    public void validTicketIsTakenBadTicketShowsMessage() {
        TicketConfig cfg = Accessor.DEFAULT.createTicketConfig(1, 49, 3, true, new int[0], new int[0], new String[0], null, true, false);
        TicketFactory factory = Accessor.DEFAULT.createTicketFactory(cfg);
        DefaultTicketEdit edit = new DefaultTicketEdit(factory, cfg, Accessor.DEFAULT.createTicketValidator(cfg),
                Accessor.DEFAULT.createTicketSorter(cfg), false);
        List<Component> all = new ArrayList<>();
        collect(edit, all);
        List<TicketNumberTextField> fields = new ArrayList<>();
        // If several labels exist, the last one found is taken as the message label.
        JLabel message = null;
        for (Component c : all) {
            if (c instanceof TicketNumberTextField) {
                fields.add((TicketNumberTextField) c);
            } else if (c instanceof JLabel) {
                message = (JLabel) c;
            }
        }
        assertEquals(3, fields.size());
        // An array, so the lambda can increment the count.
        final int[] events = {0};
        edit.addPropertyChangeListener(AbstractTicketEdit.PROP_TICKET, e -> events[0]++);

        // The three edits bring a single event, and the ticket comes back sorted as 7, 12, 30.
        fields.get(0).setText("30");
        fields.get(1).setText("7");
        fields.get(2).setText("12");
        assertNotNull(edit.getTicket());
        assertArrayEquals(new int[]{7, 12, 30}, edit.getTicket().getNumbers(null));
        assertEquals(1, events[0]);

        // 50 exceeds the maximum of 49: the ticket turns null and a second event fires.
        fields.get(2).setText("50"); // out of range
        assertNull(edit.getTicket());
        assertEquals(2, events[0]);
        // The label shows the validator's own message for the same numbers, 30, 7 and 50, in the
        // order typed.
        assertEquals(Accessor.DEFAULT.createTicketValidator(cfg).validate(
                factory.createTicket(new int[]{30, 7, 50}, new int[0])).getMessage(), message.getText());

        fields.get(2).setText("7"); // duplicate
        assertNull(edit.getTicket());
        assertFalse(message.getText().trim().isEmpty());

        // With a field empty, the incomplete-ticket message is shown instead of any validation
        // message.
        fields.get(1).setText(""); // incomplete
        assertNull(edit.getTicket());
        assertEquals(org.openide.util.NbBundle.getMessage(AbstractTicketEdit.class, "Msg_IncompleteTicket"), message.getText());
    }
}
